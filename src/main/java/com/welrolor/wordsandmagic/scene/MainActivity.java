package com.welrolor.wordsandmagic.scene;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.welrolor.category.Colors;
import com.welrolor.category.UIImageView;
import com.welrolor.category.UIView;

public class MainActivity extends BaseScene {
	UIView layout;
	Runnable showTitle;
	private final String TAG = "MainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		Crashlytics.start(this);

		layout = new UIView();
		layout.setSizeParent();
		rootView.addView(layout);
    	
		dispSplashScreen();
		// The fade starts after 2000 ms and lasts 500 ms, ending at 2500 ms, the same moment the
		// handler below switches scenes, unless the splash is closed first.
		layout.fadeOutDelay(2000, 500);
        
		handler.postDelayed(showTitle = new Runnable() {
			public void run() {
				// The layout is hidden before the title scene starts, and finish() keeps the
				// splash off the back stack.
				layout.setAlpha(0);
				Intent i = new Intent(MainActivity.this, TitleScene.class);
				startActivity(i);
				finish();
			}
		}, 2500);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(showTitle);
		super.onDestroy();
	}
	
	void dispSplashScreen() {
		UIImageView image = new UIImageView();
		image.setImage("splash");
		image.setScaleType(UIImageView.FIT_CENTER);
		image.setBackgroundColor(Colors.White);
		layout.addView(image);
	}

}
