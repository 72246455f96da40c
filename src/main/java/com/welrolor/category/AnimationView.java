/*
 * Slices a horizontal strip image into equal-width frames and plays them once as the view's
 * background animation. Call setImage before start or delay. The delay method hides the view, then
 * after the given milliseconds shows it and starts playback.
 */
package com.welrolor.category;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;

public class AnimationView extends UIView {
	String TAG = "AnimationView";
	public AnimationView() {
	}
	public AnimationView(float x, float y, float w, float h) {
		super(x, y, w, h);
	}
	/**
	 * Frames accumulate in this one drawable, so each setImage call appends more frames after the
	 * existing ones.
	 */
	AnimationDrawable anim = new AnimationDrawable();
	CustomImage srcImage = new CustomImage();
	int frameCount;
	/**
	 * Total play time in milliseconds, split evenly over the frames; a 600-wide strip at size 120
	 * gives 5 frames of 100 ms each.
	 */
	int duration = 500;
	Handler handler = new Handler();
	public void setImage(String imageName) {
		setImage(imageName,120);
	}
	public void setImage(String imageName, int size) {
		srcImage.setImage(imageName);
		srcImage.setToScale(1);
		float iw = srcImage.width;
		float ih = srcImage.height;
		// The division truncates, so a partial frame is dropped: 650 / 120 gives 5 frames and the
		// last 50 pixels are unused.
		frameCount = (int)iw/size;

		Bitmap bitmap = ((BitmapDrawable) srcImage.getDrawable()).getBitmap();
		// The guard avoids dividing by zero when the strip is narrower than one frame; the loop
		// then adds nothing.
		int frameDuration = frameCount > 0 ? duration / frameCount : 0;
		int posx = 0;
		for(int i=0; i<frameCount; i++) {
			Bitmap bm = Bitmap.createBitmap(
					bitmap, posx, 0, size, (int)ih);
			Drawable frame = new BitmapDrawable(
					getResources(), bm);
			anim.addFrame(frame, frameDuration);
			posx += size;
		}
		// One-shot playback stops and stays on the last frame.
		anim.setOneShot(true);
		// For Android Version under 4.1
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(anim);
		}
		// For Android Version 4.1 or over
		else {
			setBackground(anim);
		}

	}
	public void delay(int delay) {
		setAlpha(0);
		handler.postDelayed(new Runnable() {
			public void run() {
				setAlpha(1);
				start();
			}
		}, delay);
	}
	public void start() {
		anim.start();
	}
}
