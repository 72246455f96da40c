/*
 * Base Activity that sets up a root view scaled to a fixed design width and gives callers shared
 * services: modal dialogs and timed messages, tap blocking, sound effects through a SoundPool,
 * looping background music through a MediaPlayer, ad loading, and saving and loading the game
 * state as JSON. onCreate publishes the activity, context, handler and root view through Const
 * statics and fills the message tables. loadData must run before anything that reads gameData,
 * because it sets that field and the GameData singleton. Music is released on pause, stop and
 * destroy, and the battery receiver is registered on resume and removed on pause.
 */
package com.welrolor.wordsandmagic.scene;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.welrolor.category.Button;
import com.welrolor.category.Colors;
import com.welrolor.category.FrameView;
import com.welrolor.category.Label;
import com.welrolor.category.UIView;
import com.welrolor.wordsandmagic.R;
import com.welrolor.wordsandmagic.function.Basic;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.function.DBAdapter;
import com.welrolor.wordsandmagic.function.Message;
import com.welrolor.wordsandmagic.gamedata.GameData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BaseScene extends Activity {

    final String TAG = "BaseScene";
	LinearLayout screen;

	HashMap<String, String> messageData;
	HashMap<String, String> messageText;

    /**
     * baseView is the layout root from activity_main; rootView is the game canvas inside it, and
     * adView is a 50-unit strip at the bottom that stays hidden until shown.
     */
    RelativeLayout baseView = null;
    UIView rootView = null;
    FrameView adView = null;

	Context context;

    AdLayout amazonAd;
    MediaPlayer mediaPlayer = null;
    SoundPool soundPool;
    List<String> soundFiles;
    boolean musicOn = false;
    float musicVol;
    float volume = 1.0f;
    /**
     * Set while tapCancel's overlay is up; dialog buttons ignore clicks while it is true.
     */
    boolean tapDisabled = false;

    AdView admobView = null;
	AdRequest adRequest = null;
    /**
     * When true, blackIn also resets the ad strip and fades it in.
     */
    boolean adDisp = false;

    /**
     * Current or pending background track, without the bgm_ prefix; it is kept even when sound is
     * off so startMusic can play it later.
     */
    String musicName = "";

    Handler handler = new Handler();
    Gson gson = new Gson();

    long pauseTime = 0;

    Runnable dialogDummy;
	GameData gameData;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Const.activity = this;

        context = getApplicationContext();
        Const.context = context;
        Const.handler = handler;

        // The installer's package name decides which ad network is enabled. A name starting with
        // com.amazon sets isAmazon and registers the Amazon ad SDK, and the Play Store installer
        // sets isGoogle. A null name, as for a side-loaded install, leaves both false, which
        // loadData turns into noAd.
        PackageManager pkgManager = context.getPackageManager();
        String installerPackageName = pkgManager.getInstallerPackageName(context.getPackageName());
        Log.v(TAG, "installerPackageName : " + installerPackageName);

	    if (installerPackageName != null) {
	        if (installerPackageName.startsWith("com.amazon")) {
	            isAmazon = true;
	            AdRegistration.enableLogging(true);
	            AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
	        } else if ("com.android.vending".equals(installerPackageName)) {
	        	isGoogle = true;
	        }
	    }
        
        // Screen pixels are converted to dp by dividing by densityDpi/160, and DISPLAY_RATIO then
        // maps the fixed design width SCREEN_WIDTH onto that dp width.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();

		int dpi = getResources().getDisplayMetrics().densityDpi;
		float dpiRate = dpi/160f;
		int wdp = (int) (width/dpiRate);
		int hdp = (int) (height/dpiRate);
		Const.dpiRate = dpiRate;
		Const.DISPLAY_WIDTH = wdp;
		Const.DISPLAY_HEIGHT = hdp;
		Const.DISPLAY_RATIO = (float)wdp/Const.SCREEN_WIDTH;

		// contentWidth works back to SCREEN_WIDTH up to float rounding, and contentHeight is the
		// dp height in design units. For example, a 1080x1920 screen at 480 dpi gives dpiRate 3,
		// wdp 360 and hdp 640, so contentHeight is 640*SCREEN_WIDTH/360.
		float contentHeight = hdp/Const.DISPLAY_RATIO;
		float contentWidth = wdp/Const.DISPLAY_RATIO;

		Log.v(TAG, "height:" + height + ", width:" + width + ", dpi:" + dpi + ", dpiRate:" + dpiRate +
			", wdp:" + wdp + ", hdp:" + hdp + ", ratio:" + Const.DISPLAY_RATIO +
			", ch:" + contentHeight + ", cw:" + contentWidth);

        baseView = (RelativeLayout) findViewById(R.id.baseView);
        baseView.setGravity(Gravity.CENTER);

		// SCREEN_HEIGHT is set per device while SCREEN_WIDTH stays fixed; the root view and the ad
		// strip below are sized and placed with it.
		Const.SCREEN_HEIGHT = (int) contentHeight;

		rootView = new UIView();
		rootView.setBackgroundColor(Colors.Black);
		rootView.setSize(Const.SCREEN_WIDTH, Const.SCREEN_HEIGHT);
		Const.rootView = rootView;

		// The root view is shrunk only when the content is wider than the design width. Scaling
		// happens around the view's centre pivot, and diff lifts it back up: with contentHeight
		// 600 and ratio 0.9, diff is (600-540)*0.9/2+2 = 29.
		if (contentWidth > Const.SCREEN_WIDTH) {
			float ratio = Const.SCREEN_WIDTH/contentWidth;
			rootView.setScaleX(ratio);
			rootView.setScaleY(ratio);

			// 解像度の大きい端末にも対応
			float diff = ((contentHeight-contentHeight*ratio)*ratio)/2+2;
			Log.v(TAG, "diff:" + diff + ", ratio:" + ratio);
			rootView.moveTo(0, -diff);
		}

		baseView.addView(rootView);

        Log.v(TAG, "rootView w:h " + rootView.width + ":" + rootView.height);

        // soundFiles holds only se_tap; loadSoundData takes a list of raw resource names like this
        // one.
        String[] files = new String[] {"se_tap"};
        soundFiles = Arrays.asList(files);

        // The ad strip is a sibling of rootView in baseView, so it is not scaled with the game
        // canvas. It is placed so that its 50-unit height ends at SCREEN_HEIGHT.
        adView = new FrameView();
        adView.setSize(Const.SCREEN_WIDTH, 50);
        adView.moveTo(0, Const.SCREEN_HEIGHT-adView.height);
        adView.setVisibility(View.INVISIBLE);
        baseView.addView(adView);

        dialogDummy = new Runnable() {
        	public void run() {
        	}
        };

        makeMessageData();
    }

	/**
	 * Extracts the bundled word database only when its file is missing from the app's files
	 * directory, so an existing database is not overwritten here.
	 */
	void checkDatabase() {
		if (!IsFileExist(getFilesDir() + "/" + DBAdapter.DB_NAME)) {
			extractZipFiles("words.zip");
		}
	}

	/**
	 * The choice of marugo depends on the language flag of the current GameData singleton, so this
	 * runs again after loadData replaces that singleton and on every resume.
	 */
	void setupFont() {
		Const.molot = Typeface.createFromAsset(getAssets(), "Molot.otf");
		if (GameData.getInstance().isEnglish) {
			Log.v(TAG, "setupFont : English");
			Const.marugo = Typeface.createFromAsset(getAssets(), "DroidSans.ttf");
		} else {
			Const.marugo = Typeface.DEFAULT;
		}
	}

	/**
	 * An AlphaAnimation only changes how the view is drawn, not its alpha property, so the view
	 * would pop back once the animation ends. The delayed setAlpha(0), at the same duration, keeps
	 * it hidden.
	 */
	public void fadeOut(final View v, int duration) {
        AlphaAnimation al=new AlphaAnimation(1,0);
        al.setDuration(duration);
        v.startAnimation(al);
		handler.postDelayed(new Runnable() {public void run() {
			v.setAlpha(0);
		}}, duration);
	}

	public void fadeIn(final View v, int duration) {
		Log.v("", "fadeIn called");
		// Alpha is restored first because the animation's alpha is applied on top of it; at alpha
		// 0 the fade would stay invisible.
		v.setAlpha(1.0f);
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(duration);
		v.startAnimation(anim);
        handler.postDelayed(new Runnable() {public void run() {
            v.setAlpha(1);
        }}, duration);
	}

	/**
	 * With fade set, the view fades over 500 ms and is removed from its parent once the fade ends.
	 * It must still have a parent then, because getParent is cast and used directly.
	 */
	public void dismiss(final View v, boolean fade) {
        if (fade) {
            fadeOut(v, 500);
            handler.postDelayed(new Runnable() {public void run() {
                ViewGroup parent = (ViewGroup) v.getParent();
                parent.removeView(v);
            }}, 500);
        }
	}
	
	LinearLayout dialogView;
	boolean dialogFadeCancel;

	public void showDialog(String str) {
	    showDialog(str, null, null, null);
	}

	/**
	 * Wraps the text in a label 268 units wide, which fits the 280-wide dialog window, and hands
	 * it to showDialogView.
	 */
	public void showDialog(String str, Runnable ok, Runnable cancel, Object obj) {
		Label label = new Label();
		label.setTextColor(Colors.White);
		label.setText(str);
		label.setSize(268, 0);
		label.setHeightContent();

        UIView view = new UIView();
        view.setSizeContent();
        view.addView(label);

        showDialogView(view, ok, cancel, obj);
	}

	Runnable okRunnable, cancelRunnable;
	
	/**
	 * One overlay holds the dialog; it is created on first use and reused. Each call clears the
	 * overlay's content, brings it to the front, and rebuilds the window and buttons. The overlay
	 * is clickable so taps don't reach the views below it.
	 */
	public void showDialogView(View view, final Runnable okMethod, final Runnable cancelMethod, Object obj) {
		if (dialogView == null) {
			dialogView = new LinearLayout(context);
			dialogView.setOrientation(LinearLayout.VERTICAL);
			dialogView.setGravity(Gravity.CENTER);
	        dialogView.setBackgroundColor(Colors.argb(200, 0, 0, 0));
	        dialogView.setClickable(true);
	        rootView.addView(dialogView);
		}

		dialogView.setAlpha(1);
		dialogView.setVisibility(View.VISIBLE);
		dialogView.bringToFront();
		dialogView.removeAllViews();
		// dialogFadeCancel stays true until a button is pressed. If a new dialog opens before
		// dismissDialog's timer fires, the timer sees true again and leaves the new dialog up.
		dialogFadeCancel = true;

		if (Const.adPos != 0) {
		}

        UIView window = new UIView();
        window.setSize(280, 0);
        window.setHeightContent();
        window.setBorder();
        window.setColor(Colors.WindowBlue);
        window.addView(view);
		dialogView.addView(window);

		// Each button is 140 by 48 with margins of 5 and 10, converted through Const.dp.
		LayoutParams params = getLayoutMargin(140, 48, 5, 10, 5, 10);

		LinearLayout buttonView = new LinearLayout(context);
		buttonView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// The callbacks are kept in fields and read at click time, so they always belong to the
		// dialog shown last.
		okRunnable = okMethod;
		cancelRunnable = cancelMethod;
		
		Button okButton = new Button();
		okButton.setColor(Colors.Green);
		okButton.setText("OK");
		// When obj is given, it must be a HashMap; it is attached to the OK button as its args.
		if (obj != null) {
			okButton.args = (HashMap) obj;
		}

        buttonView.addView(okButton, params);
		okButton.setOnClickListener(new OnClickListener() {public void onClick(View v) {
			Log.v(TAG, "okButton clicked");
			// Clicks are ignored during a tap block. A valid click clears dialogFadeCancel so the
			// delayed hide goes ahead, and it blocks taps for 500 ms against double presses. The
			// callback then runs right away, before the dialog has faded.
			if (!tapDisabled) {
				dialogFadeCancel = false;
				tapCancel(500);
				dismissDialog();
				if (okRunnable != null) okRunnable.run();
			}
		}});

		// A Cancel button is added only when a cancel callback is given; otherwise the dialog
		// shows OK alone.
		if (cancelRunnable != null) {
			Button button = new Button();
			button.setColor(Colors.Firebrick);
			button.setText("Cancel");
	        buttonView.addView(button, params);
	        button.setOnClickListener(new OnClickListener() {public void onClick(View v) {
	            if (!tapDisabled) {
	            	dialogFadeCancel = false;
					tapCancel(500);
	            	dismissDialog();
	            	cancelRunnable.run();
	            }
	        }});
		}
		
		dialogView.addView(buttonView);
	}
	
	/**
	 * The hide runs 300 ms later, and only if no new dialog has opened since the button press.
	 * When adPos is non-zero, the ad strip is moved back as well.
	 */
	void dismissDialog() {
		handler.postDelayed(new Runnable() {public void run() {
			if (!dialogFadeCancel) {
				fadeOut(dialogView, 300);
				dialogView.setVisibility(View.GONE);
				if (Const.adPos != 0) {
					adView.moveTo(0, Const.SCREEN_HEIGHT-93);
				}
			}
		}}, 300);
	}
	
	/**
	 * The content scrolls inside a fixed 260 by 360 box, so content taller than the dialog window
	 * can still be read.
	 */
	public void showScrollDialog(UIView contentView, Runnable ok, Runnable cancel, Object obj) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(
		            			FrameLayout.LayoutParams.MATCH_PARENT,
		            			FrameLayout.LayoutParams.MATCH_PARENT));
		scrollView.addView(contentView);
		
		UIView view = new UIView();
		view.setSize(260, 360);
		view.addView(scrollView);
		
		showDialogView(view, ok, cancel, obj);
	}

	int rand(int min, int max) {
		return Basic.getRandom(min, max); 
	}
	
	public void showMessage(int num) {
		showMessage(Message.msg(num));
	}

	public void showMessage(String str) {
		showMessage(str, 2000);
	}
	
	/**
	 * Shows a bordered box 272 wide, centred by placing it at SCREEN_WIDTH/2-136, one third of the
	 * way down. It fades in over 300 ms. fadeOutDelay is given delay, and removeDelay is given
	 * delay+500, so a default 2000 ms message is removed at 2500 ms.
	 */
	public void showMessage(String str, int delay) {
		Label label = new Label();
		label.setTextColor(Colors.White);
		label.setText(str);
		label.setSize(260, 0);
		label.moveTo(6, 0);
		label.setHeightContent();

		UIView messageView = new UIView();
		messageView.setSize(272, 0);
		messageView.setHeightContent();
		messageView.setBorder();
		messageView.setColor(Colors.WindowBlue);
		messageView.moveTo(Const.SCREEN_WIDTH/2-136, Const.SCREEN_HEIGHT/3);
		messageView.addView(label);

		rootView.addView(messageView);

		messageView.fadeIn(300);
		messageView.fadeOutDelay(delay, 300);
		rootView.removeDelay(messageView, delay+500);
	}

	/**
	 * Width, height and margins are given in design units, converted with Const.dp and truncated
	 * to whole pixels.
	 */
	LayoutParams getLayoutMargin(int width, int height, int mleft, int mtop, int mright, int mbottom) {
		LayoutParams layoutParams = new LayoutParams((int)Const.dp(width), (int)Const.dp(height));
		layoutParams.setMargins((int)Const.dp(mleft), (int)Const.dp(mtop), (int)Const.dp(mright), (int)Const.dp(mbottom));
		return layoutParams;
	}

    public static boolean IsFileExist(String filepath){
        File file = new File(filepath);
        return file.exists();
    }
    
    /**
     * Only the first entry of the zip is written out, under its own name in the files directory,
     * replacing any file already there. Any exception is printed and the method returns normally.
     */
    private void extractZipFiles(String filename){
  	  try{
  	    //  AssetManagerを使ってアセットフォルダのzipファイルにアクセス
  	    InputStream is = getResources().getAssets().open(filename, AssetManager.ACCESS_STREAMING);
  	    ZipInputStream zis = new ZipInputStream(is);
  	    ZipEntry ze = zis.getNextEntry();
  	    if(ze != null){
  	      //  内部ストレージに作成されるファイルのパスを指定
  	      String path = getFilesDir().toString() + "/" + ze.getName(); 
  	      FileOutputStream fos = new FileOutputStream(path, false);

  	      byte[] buf = new byte[1024];
  	      int size;
  	      // read returns -1 at the end of the current entry, which ends the copy.
  	      while ((size = zis.read(buf, 0, buf.length)) > -1) {
  	        fos.write(buf, 0, size);
  	      }

  	      fos.close();
  	      zis.closeEntry();
  	     }
  	     zis.close();
  	   }
  	   catch(Exception e){
         e.printStackTrace();
  	   }
    }
    
    int getImageResource(String name) {
    	return getResourceId(name, "drawable");
    }
    
    /**
     * Returns 0 when no resource of that name and type exists, as Resources.getIdentifier does.
     */
    public int getResourceId(String name, String kind) {
  	  return context.getResources().getIdentifier(name, kind, context.getPackageName());
    }
    
    boolean isGoogle = false;
    boolean isAmazon = false;

    void tapCancel() {
        tapCancel(500);
    }

    /**
     * Lays a full-screen clickable overlay on baseView and sets tapDisabled for sec milliseconds,
     * so no view underneath gets taps until the timer clears both. The overlay is created once and
     * reused.
     */
    void tapCancel(int sec) {
    	tapDisabled = true;
    	if (tapCancelView == null) {
			tapCancelView = new UIView();
			tapCancelView.setSizeParent();
			tapCancelView.setClickable(true);
            baseView.addView(tapCancelView);
    	}
    	tapCancelView.setVisibility(View.VISIBLE);
    	
    	handler.postDelayed(new Runnable() {public void run() {
    		tapDisabled = false;
    		tapCancelView.setVisibility(View.GONE);
    	}}, sec);
    }
    
    UIView tapCancelView;

	/**
	 * Does nothing when gameData.noAd is set, so gameData must be loaded first. While an Amazon ad
	 * view exists, the method reschedules itself every 20 seconds, and each run also reloads the
	 * Google ad view if that exists.
	 */
	void loadAd() {
		Log.v("BaseScene", "loadAd called");
		if (!gameData.noAd) {
			// Google広告
			if (admobView != null) {
				admobView.loadAd(adRequest);
			}

			// Amazon広告
			if (amazonAd != null) {
				handler.postDelayed(new Runnable() {public void run() {
					loadAd();
				}}, 20000);
			}
		}
	}

    /**
     * The pool is created on the first call, with as many streams as there are files in that first
     * list, and later calls reuse it. Each sample id is stored under its raw resource name, so
     * playSound finds se_ names here without loading them again.
     */
    public void loadSoundData(List<String> files) {
    	System.out.println("loadSoundData called");

    	if (soundPool == null) {
	        soundPool = new SoundPool(files.size(), AudioManager.STREAM_MUSIC, 0);
	        soundMap = new HashMap<String, Integer>();
    	}

        soundMap.clear();
        // These loads are not played, so the on-demand listener of playSound is removed.
        soundPool.setOnLoadCompleteListener(null);

        for (String file : files) {
        	int res = Const.getResourceId(file, "raw");
        	int soundId = soundPool.load(this, res, 1);
	        Log.v("BaseScene", "soundFile : " + file + ", soundId : " + soundId + ", res : " + res);
	        soundMap.put(file, soundId);
        }
    }

    HashMap<String, Integer> soundMap;

    /**
     * Sound names are given without the se_ prefix. A known sound plays at once at volume 0.8. An
     * unknown one is loaded and recorded, then played by the completion listener once loading
     * finishes. soundPool and soundMap must already exist, so loadSoundData has to run first.
     */
    public void playSound(String name) {
    	if (!GameData.getInstance().isSoundOff) {
	    	final String soundFile = "se_" + name;
	    	
	    	if (!soundMap.containsKey(soundFile)) {
	        	int res = Const.getResourceId(soundFile, "raw");
	        	int soundId = soundPool.load(getApplicationContext(), res, 1);
		        Log.v("BaseScene", "soundFile : " + soundFile + ", soundId : " + soundId + ", res : " + res);
	    		
	    		// The listener plays the loaded sample, so two sounds loaded in quick succession
	    		// each play once; loadSoundData removes it.
		        soundMap.put(soundFile, soundId);

		        soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
		    		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			 	        Log.v("BaseScene", "soundFile : " + soundFile + "status : " + status);
			 	        soundPool.play(sampleId, 0.8f, 0.8f, 0, 0, 1.0f);
		    		}
		        });
	    	} else {
		        int soundId = soundMap.get(soundFile);
		        Log.v("BaseScene", "soundName : " + name + ", soundId : " + soundId);
		        soundPool.play(soundId, 0.8f, 0.8f, 0, 0, 1.0f);
	    	}
    	}
    }

    /**
     * Resumes the existing player, pausing it again at once if sound is off. With no player, it
     * starts musicName through playMusic, which builds a new one after stopMusic has released the
     * old one.
     */
    void startMusic() {
		Log.v(TAG, "startMusic called");
		if (mediaPlayer != null) {
			mediaPlayer.start();
			if (GameData.getInstance().isSoundOff) {
				mediaPlayer.pause();
			}
		} else {
			Log.v(TAG, "mediaPlayer is null");
			if (musicName != null) {
				playMusic(musicName);
			}
		}
    }

	/**
	 * Releases the player rather than just pausing it, so the next start builds a new one from
	 * musicName.
	 */
	void stopMusic() {
		if (mediaPlayer!= null) {
			mediaPlayer.pause();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

    /**
     * Schedules ten volume steps 100 ms apart: 0.9, 0.8 and so on down to about 0 at 1000 ms. Each
     * step checks the player, because it may have been released in the meantime.
     */
    void musicFadeout() {
        if (!GameData.getInstance().isSoundOff && mediaPlayer != null && mediaPlayer.isPlaying()) {
            for (int i = 1; i <= 10; i++) {
            	musicVol = 1.0f-0.1f*i;
            	final float vol = musicVol;
                handler.postDelayed(new Runnable() { public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(vol, vol);
                    }
                }}, 100 * i);
            }
        }
    }

	/**
	 * With sound off, only the name is recorded. If the same track is already loaded, it is left
	 * playing or restarted from the beginning. A different track fades the current one out; after
	 * 1000 ms, once the fade has ended, the old player is released and the method calls itself
	 * with musicName, which by then holds the latest request.
	 */
	void playMusic(String filename) {
		Log.v("BaseScene", "playMusic  : " + filename);

        if (GameData.getInstance().isSoundOff) {
			musicName = filename;
            return;
        }

        if (musicName != null && filename.equals(musicName)) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					return;
				}
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
				return;
			}
		}
		musicName = filename;

		if (mediaPlayer != null && mediaPlayer.isPlaying()) {

            musicFadeout();

            handler.postDelayed(new Runnable() { public void run() {
				if (mediaPlayer != null)  {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}

				playMusic(musicName);
            }}, 1000);
		} else {
			// A null or empty name stops here and leaves no player.
			if (musicName == null || musicName.length() == 0) return;

			Log.v("BaseScene", "bgm : " + musicName);

			// Tracks are raw resources named bgm_ plus the name; they loop from the start at full
			// volume.
			mediaPlayer = MediaPlayer.create(getApplicationContext(), getResourceId("bgm_" + musicName, "raw"));
			mediaPlayer.setLooping(true);
			mediaPlayer.seekTo(0);

			mediaPlayer.setVolume(1.0f, 1.0f);
			mediaPlayer.start();

			if (GameData.getInstance().isSoundOff) {
				mediaPlayer.pause();
			}
		}
    }
    
    /**
     * Writes gameData as UTF-8 JSON to saveData.dat in private app storage, replacing the previous
     * file; any failure is reported through showMessage.
     */
    void saveData() {
    	Log.v("BaseScene", "saveData called");
		Log.v(TAG, "stage : " + gameData.stage);

		// tmpData is emptied so it stays out of the saved JSON, then put back whether or not the
		// save succeeds.
		Object tmp = gameData.tmpData.clone();
		gameData.tmpData.clear();

		String dataStr = gameData.toJsonString();

		if (dataStr == null || dataStr.length() == 0) {
			showMessage("Error occurred on saving data.");
		} else {
			Gson gson = new Gson();

            gson.fromJson(dataStr, GameData.class);
		    
			try {
				OutputStream out;
				out = openFileOutput("saveData.dat", MODE_PRIVATE);
	
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
				pw.write(dataStr);
				pw.close();
				// PrintWriter hides write errors, so a failed write only shows up through
				// checkError after close.
				if (pw.checkError()) showMessage("Error occurred on saving data.");
			}
			catch (IOException e) {
				e.printStackTrace();
				showMessage("Error occurred on saving data.");
			}
		}
		gameData.tmpData = (HashMap) tmp;
    }
    
	/**
	 * Reads saveData.dat back into gameData. A missing or unreadable file, or one that parses to
	 * null such as an empty file, falls back to the current GameData singleton.
	 */
	void loadData() {

		try {
			InputStream inputStream = openFileInput("saveData.dat");
			JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));

			Gson gson = new Gson();

			gameData = gson.fromJson(jsonReader, GameData.class);
			jsonReader.close();

			Log.v("BaseScene", "gameData from file");

			if (gameData == null) {
	        	Log.v("BaseScene", "read failed");
				gameData  = GameData.getInstance();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			gameData  = GameData.getInstance();
		}

        Log.v(TAG, "stage : " + gameData.stage);

        // Builds from neither known installer run without ads.
        if (!isAmazon && !isGoogle) {
        	gameData.noAd = true;
        }

        // The loaded object becomes the singleton, so GameData.getInstance, including in setupFont
        // just below, returns the saved state.
        GameData.instance = gameData;
		
		setupFont();

        // A stage below 1 is treated as a fresh game and initialised.
        if (gameData.stage < 1) {
            gameData.initData();
        }

        gameData.tmpData.clear();
    }

	/**
	 * Each line of messages.txt that does not start with // and contains <> is split into a key, a
	 * default text and an English text. The local maps hide the fields of the same names, and only
	 * Message's static fields receive them. If the asset can't be read, both tables end up empty.
	 */
	void makeMessageData() {
		String str;

		ArrayList<String> lines = new ArrayList<String>();
		
		try {
			InputStream in = getResources().getAssets().open("messages.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			while ((str = br.readLine()) != null) {
				// #n in the file stands for a line break.
				lines.add(str.replace("#n", "\n"));
			}
		  	br.close();
		} catch (Exception e) {
		}

		HashMap<String, String> messageData = new HashMap<String, String>();
		HashMap<String, String> messageDataEng = new HashMap<String, String>();

		for (String line : lines) {
            if (line.startsWith("//")) {
            } else {
				if (line.contains("<>")) {
					String[] tmp = line.split("<>");
					messageData.put(tmp[0], tmp[1]);
					// k<>A<>B maps k to A, and to B in English. k<>A, or k<>A<> (since split drops
					// trailing empty parts), gives an empty English text.
					messageDataEng.put(tmp[0], tmp.length > 2 ? tmp[2] : "");
				}
            }
		}
		
		Message.messageData = messageData;
		Message.messageDataEng = messageDataEng;
    }
    
    /**
     * Fades the game canvas in over 500 ms. When adDisp is set, the ad strip is made transparent,
     * and it fades back in only when ads are enabled.
     */
    void blackIn() {
		rootView.setAlpha(0);
		rootView.fadeIn(500);
        if (adDisp) {
            adView.setAlpha(0);
            if (!gameData.noAd) {
                adView.fadeIn(300);
            }
        }
    }
    
    void blackOut() {        
        rootView.fadeOut(500);
        if (!gameData.noAd) {
            adView.fadeOut(300);
        }
    }

    /**
     * Keeps Const.batteryLevel at the level extra of battery broadcasts, or 0 if the extra is
     * missing. The broadcast is sticky, so registering in onResume delivers the current level at
     * once; the receiver is unregistered in onPause, so the two calls must stay paired.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
	      Const.batteryLevel = intent.getIntExtra("level", 0);
	    }
	  }
	};

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume called");
        super.onResume();

        setupFont();

        if (admobView != null) {
            admobView.resume();
		}

	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	    registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

		pauseTime = new Date().getTime();
		Log.v(TAG, "onPause called : " + pauseTime);
        
        // Music is released, not paused, while the activity is in the background.
        stopMusic();

        if (admobView != null) {
            admobView.pause();
        }

	    unregisterReceiver(myReceiver);
	}

	@Override
	protected void onStop() {
        stopMusic();
		super.onStop();
	}

	@Override
    protected void onDestroy() {
    	Log.v(TAG, "onDestroy called");
		stopMusic();
		
        if (admobView != null) {
            admobView.destroy();
        }
        
        super.onDestroy();
        System.gc();
    }

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * A Back key press opens a quit confirmation instead of going to the default handling. OK
	 * finishes the activity, and Cancel just closes the dialog. Other keys and key releases go to
	 * super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    if(event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch(event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:
					Log.v(TAG, "back button pressed");

	            	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    			alertDialog.setMessage((GameData.getInstance().isEnglish) ? "Do you want to quit the game?" : "ゲームを終了しますか？");
	    			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
	    				finish();
	    			}});
	    			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {
	    			}});
	    			alertDialog.show();
	            	return false;
	        }
	    }
	    
	    return super.dispatchKeyEvent(event);
	}
}
