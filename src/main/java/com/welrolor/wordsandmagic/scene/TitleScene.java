/*
 * Runs the title screen. It loads the database, saved data and two sound effects, then shows the
 * title image with enter, volume and config buttons and plays the opening music. It also builds a
 * hidden config window for switching language and resetting data. A single click listener serves
 * every button and tells them apart by comparing the tapped view with the stored button fields.
 * Enter fades the screen and music out, then opens TownScene.
 */
package com.welrolor.wordsandmagic.scene;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.welrolor.category.Button;
import com.welrolor.category.Colors;
import com.welrolor.category.Label;
import com.welrolor.category.LinearView;
import com.welrolor.category.UIImageView;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.function.Message;

import java.util.Arrays;

public class TitleScene extends BaseScene {
	private static String TAG = "TitleScene";
	Button enterButton;
	Button configButton;
	Button volumeButton;
	
	LinearView configWindow;
	Label langLabel;
	Button langButton;
	Label resetLabel;
	Button resetButton;
	Button closeButton;
	
	boolean isEnterClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Data is loaded before any widget is made, because the buttons and the config window read
		// gameData flags such as isSoundOff and isEnglish.
		checkDatabase();
		loadData();
		
		// The effects are loaded once, before any button can be pressed.
		String files[] = {"se_tap", "se_enter"};
		soundFiles = Arrays.asList(files);
		loadSoundData(soundFiles);
		
        UIImageView imageView = new UIImageView();
        imageView.setImage("title");
        imageView.setSizeParent();
        rootView.addView(imageView);
        
        // ボタン
        enterButton = new Button();
        enterButton.setText("enter");
        enterButton.setSize(160,48);
        enterButton.soundName = "enter";
        rootView.addView(enterButton);
        // Centres the 160-wide button by starting it 80 left of the middle. On a 320-wide screen,
        // for example, x would be 80.
        enterButton.moveTo(Const.SCREEN_WIDTH/2 - 80, Const.SCREEN_HEIGHT - 168);
        enterButton.setOnClickListener(clicked);

        volumeButton = new Button();
        volumeButton.setSize(40,40);
        String icon = "fa-volume-up";
        // The starting icon matches the saved sound setting, so the first tap toggles from the
        // right state.
        if (gameData.isSoundOff) {
        	icon = "fa-volume-off";
        }
        volumeButton.setIcon(icon);
        volumeButton.setIconPos(Button.ICON_POS_CENTER);
        volumeButton.args.put("name", "volume");
        rootView.addView(volumeButton);
        volumeButton.moveTo(20, Const.SCREEN_HEIGHT - 60);
        volumeButton.setOnClickListener(clicked);
        
        configButton = new Button();
        configButton.setSize(40,40);
        configButton.setIcon("fa-cog");
        configButton.setIconPos(Button.ICON_POS_CENTER);
        rootView.addView(configButton);
        configButton.args.put("name", "config");
        configButton.moveTo(Const.SCREEN_WIDTH - 60, Const.SCREEN_HEIGHT - 60);
        configButton.setOnClickListener(clicked);
        
        // 音楽
        playMusic("opening");
        
        // The window is built hidden here; the config and close buttons only fade it in and out.
        makeConfigWindow();
	}
	
	/**
	 * The branches are separate ifs, not else-ifs, so the tapped button is checked against each
	 * field in turn.
	 */
	private View.OnClickListener clicked = new View.OnClickListener() {
		public void onClick(View view) {
			Button button = (Button) view;
			// While tapDisabled is set, the tap is dropped before any sound plays.
			if (tapDisabled) {
				return;
			}
			tapCancel();
			playSound(button.soundName);
	        if (button == enterButton) {
	        	// isEnterClicked is never reset, so a second tap during the fade cannot start
	        	// TownScene twice.
	        	if (isEnterClicked) return;
	        	isEnterClicked = true;
	        	Log.v(TAG, "enterButton clicked");
	        	rootView.fadeOut(500);
	        	musicFadeout();
	        	// The 500 ms delay matches the fadeOut length, so the scene changes once the
	        	// screen has gone dark.
	        	handler.postDelayed(new Runnable() {
	        		public void run() {
	        			Intent intent = new Intent(getApplicationContext(), TownScene.class);
	        			startActivity(intent);
	        			finish();
	        		}
	        	}, 500);
	        }
	        
	        if (button == configButton) {
	        	new Runnable() {
    				public void run() {
    					testMethod();
    				}
    			};
	        	showConfigWindow();
	        }
	        
	        if (button == volumeButton) {
	        	// Turning sound on resumes the current musicName and turning it off stops
	        	// playback. In both cases saveData stores the choice.
	        	if (gameData.isSoundOff) {
	        		gameData.isSoundOff = false;
	        		volumeButton.setIcon("fa-volume-up");
	        		playMusic(musicName);
	        	} else {
	        		gameData.isSoundOff = true;
	        		volumeButton.setIcon("fa-volume-off");
	        		stopMusic();
	        	}
	        	saveData();
	        }
	        // Flips the language, then reruns setupFont and reloads both labels so the open window
	        // updates at once. The button always names the other language, the one it would switch
	        // to.
	        if (button == langButton) {
	        	if (gameData.isEnglish) {
	        		gameData.isEnglish = false;
	        		showMessage(Message.msg("10033"));
					langButton.setText("English");
				} else {
					gameData.isEnglish = true;
					showMessage(Message.msg("10032"));
					langButton.setText("Japanese");
				}
	    		setupFont();
	    		langLabel.setText(Message.msg("10091"));
	    		resetLabel.setText(Message.msg("10028"));
	    		saveData();
	    	}
	        if (button == resetButton) {
	        	Log.v(TAG, "resetButton clicked");
	        	// Any string other than the two confirm keys starts the chain at its first dialog.
	        	dataReset("0");
	        }
	        if (button == closeButton) {
	        	configWindow.fadeOut(300);
	        }
		}
	};	
	
	/**
	 * Resets data in three steps driven by the argument. The first call shows a dialog whose OK
	 * calls back with confirm1. That shows a second dialog whose OK calls with confirm2, and only
	 * confirm2 wipes the data.
	 */
	void dataReset(String confirm) {
		Log.v(TAG, "dataReset called : " + confirm);
		if (confirm.equals("confirm2")) {
			// checkDatabase runs again after initData, as at start-up, before the reinitialised
			// state is saved.
			gameData.initData();
			checkDatabase();
			saveData();
			showMessage(Message.msg("10031"));
		} else if (confirm.equals("confirm1")) {
			Runnable okMethod = new Runnable() {
				public void run() {
					dataReset("confirm2");
				}
			};
			showDialog(Message.msg("10030"), okMethod, dialogDummy, null);
		} else {
			Runnable okMethod = new Runnable() {
				public void run() {
					dataReset("confirm1");
				}
			};
			showDialog(Message.msg("10029"), okMethod, dialogDummy, null);
		}
	}
	
	void testMethod() {
		Log.v(TAG, "testMethod ok");
	}
	
	void showConfigWindow() {
		configWindow.fadeIn(300);
	}
	
	void makeConfigWindow() {
		configWindow = new LinearView();
		configWindow.setBackgroundColor(Colors.Screen);
		configWindow.setGravity(Gravity.CENTER);
		// Alpha starts at 0 so that fadeIn rises from fully transparent.
		configWindow.setAlpha(0);
		// Gone until opened, as after closing, so its unseen buttons take no taps.
		configWindow.setVisibility(View.GONE);
		rootView.addView(configWindow);
		
		LinearView window = new LinearView();
		window.setBorder();
		window.setSize(300, Const.WRAP_CONTENT);
		window.setColor(Colors.WindowBlue);
		configWindow.addView(window);
		
		langLabel = new Label();
		langLabel.setText(Message.msg("10091"));
		langLabel.setSize(280,Const.WRAP_CONTENT);
		window.addView(langLabel);
		
		langButton = new Button();
		String str;
		if (gameData.isEnglish) {
			str = "Japanese";
		} else {
			str = "English";
		}
		langButton.setText(str);
		langButton.setColor(Colors.Red);
		langButton.setOnClickListener(clicked);
		window.addVerticalContent(langButton, 140, 42, 6, 36);

		resetLabel = new Label();
		resetLabel.setText(Message.msg("10028"));
		window.addVerticalContent(resetLabel, 280, Const.WRAP_CONTENT, 0, 0);
		
		resetButton = new Button();
		resetButton.setText("Data reset");
		resetButton.setColor(Colors.Red);
		resetButton.setOnClickListener(clicked);
		window.addVerticalContent(resetButton, 140, 42, 6, 12);
		
		// Sits below the bordered window inside configWindow, right-aligned, and holds only the
		// close button.
		final LinearView buttonView = new LinearView();
		buttonView.setSize(300,Const.WRAP_CONTENT);
		buttonView.setGravity(Gravity.RIGHT);
		configWindow.addVerticalContent(buttonView,300,Const.WRAP_CONTENT,12,0);
		
		closeButton = new Button();
		closeButton.setIcon("fa-times-circle");
		closeButton.setSize(72,28);
		closeButton.setText(" close");
		closeButton.setButtonSize(Button.SIZE_SMALL);
		closeButton.setOnClickListener(clicked);
		buttonView.addView(closeButton);
	}

    @Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume called");
		// An empty musicName means no track has been started, so nothing is resumed.
		if (musicName.length() > 0) {
			playMusic(musicName);
		}
	}

}
