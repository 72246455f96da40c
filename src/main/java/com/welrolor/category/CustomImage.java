/*
 * Extends ImageView to load a drawable by resource name and to size and place it in dp, converted
 * through Const.dp, using FrameLayout parameters. setSize is the one place that turns the width
 * and height fields into layout params; the other sizing helpers set one or both fields and then
 * call it. The fade methods run an AlphaAnimation and then use the view's own Handler to set the
 * real alpha and visibility once the fade time has passed.
 */
package com.welrolor.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrolor.wordsandmagic.function.Const;

public class CustomImage extends ImageView {
	
	final String TAG = "CustomImage";
	public int resId;
	public float width;
	public float height;
	Context context;
	
	/**
	 * new Handler() binds to the looper of the constructing thread, so the delayed fade callbacks
	 * run on the thread that created the view, which must have a looper.
	 */
	public Handler handler = new Handler();
	Runnable fadeOutEnd;
	
	GradientDrawable bgShape;
	
	public CustomImage()
	{
		// Both constructors read Const.context, so it must be set before any CustomImage is built.
		super(Const.context);
		init();
	}
	
	/**
	 * コンストラクタ：位置x,y,サイズw,h
	 */
	public CustomImage(float xx, float yy, float w, float h)
	{
		super(Const.context);
		init();
		
		moveTo(xx, yy);
		setSize(w, h);
	}
	
	void init()
	{
		context = Const.context;
		setScaleType(ScaleType.FIT_START);
	}
	
	/**
	 * 画像のリソース名からセットする
	 */
	public void setImage(String imageName)
	{
		// getIdentifier returns 0 when no drawable has this name, and resId then holds 0.
		resId = getResourceId(imageName, "drawable");
		Log.v(TAG, "setImage : "+imageName+", id :"+resId);
		setImageResource(resId);
	}
	
	/**
     * リソースIDから見つける
     */
    private int getResourceId(String name, String type)
    {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
	
	/**
	 * 左右反転
	 */
	public void reverse()
	{
		// Requires the current drawable to be a BitmapDrawable; another type throws
		// ClassCastException, and having no drawable throws NullPointerException at getBitmap.
		BitmapDrawable bd = (BitmapDrawable)getDrawable();
		Bitmap bmp = bd.getBitmap();
		// 左右反転
        Matrix matrix = new Matrix();
        // A scale of -1 on x mirrors the bitmap left to right into a new bitmap; resId is left
        // unchanged.
        matrix.setScale(-1f,  1f);
        Bitmap reb = Bitmap.createBitmap(bmp,  0,  0,  bmp.getWidth(),  bmp.getHeight(),  matrix,  false);
        setImageDrawable(new BitmapDrawable(reb));
	}
	
	/**
	 * 画像サイズの1/4にセットする
	 */
	public void setImageSizeContent()
	{
		int[] size = getImageResourceSize();
		// For a 400 by 200 bitmap this gives setSize(100, 50), which then converts the values as
		// dp.
		float w = size[0]*0.25f;
		float h = size[1]*0.25f;
		setSize(w, h);
	}
	
	/**
	 *  このレイヤの画像データの幅と高さを取得する
	 *  @return: 0:width 1:height
	 */
	public int[] getImageResourceSize()
	{ 
		Bitmap bitmap = ((BitmapDrawable)getDrawable()).getBitmap();
	    int ImageWidth = bitmap.getWidth();
	    int ImageHeight = bitmap.getHeight();
	    return new int[]{ImageWidth, ImageHeight};
	}
	
	/**
	 * 枠線を付け再セット
	 */
	public void setBorder()
	{
		//背景に枠線
		bgShape = new GradientDrawable();
		bgShape.setStroke((int)Const.dp(1), Colors.Black);
		bgShape.setCornerRadius(0);
		bgShape.setColor(Colors.White);
		bgShape.setCallback(null);
		//API 16未満はsetBackgroundDrawableを使う
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			setBackgroundDrawable(bgShape);
		}else{
			setBackground(bgShape);
		}
		
		int p = (int)Const.dp(1);
		// The 1 dp padding matches the stroke width, so the image is drawn inside the border
		// rather than over it.
		setPadding(p, p, p, p);
	}
	
	public void setRadius(float rad)
	{
		// bgShape is created only by setBorder, so calling this first throws NullPointerException.
		bgShape.setCornerRadius(Const.dp(rad));
	}
	
	public void setWidthParent()
	{
		// Storing -2 in the field means later calls that reuse width, such as setHeightContent,
		// keep it.
		width = -2f;
		setSize(width, height);
	}

	public void setHeightParent()
	{
		height = -2f;
		setSize(width, height);
	}
	
	public void setSizeParent()
	{
		width = -2f;
		height = -2f;
		setSize(width, height);
	}
	
	public void setWidthContent()
	{
		width = -1f;
		setSize(width, height);
	}

	public void setHeightContent()
	{
		height = -1f;
		setSize(width, height);
	}
	
	public void setSizeContent()
	{
		height = -1f;
		width = -1f;
		setSize(width, height);
	}
	
	/**
	 * （リソースの実サイズに）等倍数
	 */
	public void setToScale(float ratio)
	{
		int[] size = getImageResourceSize();
		float w = size[0]*ratio;
		float h = size[1]*ratio;
		setSize(w, h);
	}
	public void setToSize(float ratio, float w, float h)
	{
		// Shrinks to fit the w by h box and never enlarges. For example, a 400 by 200 bitmap with
		// ratio 0.5 gives 200 by 100; in a 150 by 80 box the height scale is 0.8 and the width
		// scale is 0.75, so the result is 150 by 75.
		int[] size = getImageResourceSize();
		float ww = size[0]*ratio;
		float hh = size[1]*ratio;
		float scale = h/hh;
		if(ww > w){
			float widthScale = w/ww;
			if(widthScale < scale)
			{
				scale = widthScale;
			}
		}
		if(scale < 1.0f)
		{
			ww *= scale;
			hh *= scale;
		}
		setSize(ww, hh);
	}
	
	/**
	 * サイズをセットする
	 * -1,-2の場合はdp変換せずそのままレイアウトに渡す
	 */
	public void setSize(float ww, float hh)
	{
		width = ww;
		height = hh;
		// Any other value, including other negatives, is converted with Const.dp and truncated to
		// int.
		int w = width==-1f ? -1 :
						width==-2f ? -2 :
						(int)Const.dp(width);
		int h =	height==-1f ? -1 :
						height==-2f ? -2 :
						(int)Const.dp(height);
		setLayoutParams(new FrameLayout.LayoutParams(w, h));
	}
	
	public void moveTo(float xx, float yy)
	{
		setX(Const.dp(xx));
		setY(Const.dp(yy));

	}
	
	public void moveBy(float xx, float yy)
	{
		// The pixel position is converted back with Const.px, so the offsets add in the same units
		// that moveTo takes.
		float x = Const.px(getX()) + xx;
		float y = Const.px(getY()) + yy;
		moveTo(x, y);
	}
	
	
	/**
	 * フェードアウトさせる
	 * @param fadeTime ミリ秒
	 */
	public void fadeOut(final int fadeTime)
	{
		//フェードアウト
		AlphaAnimation anime = new AlphaAnimation(1.0f, 0.0f);
		anime.setDuration(fadeTime);
		this.startAnimation(anime);
		
		// The animation does not change the view's real alpha. After the fade time, alpha is set
		// to 0 and the view is hidden so it stays hidden once the animation ends. A fadeIn started
		// in the meantime cancels this pending callback.
		handler.postDelayed(fadeOutEnd = new Runnable() {
			@Override
			public void run()
			{
				setAlpha(0f);
				setVisibility(View.GONE);
			}
		}, fadeTime);
	}
	
	public void fadeIn(final int fadeTime)
	{
		handler.removeCallbacks(fadeOutEnd);
		setVisibility(View.VISIBLE);
		setAlpha(1f);
		//フェードイン
		AlphaAnimation anime = new AlphaAnimation(0.0f, 1.0f);
		anime.setDuration(fadeTime);
		this.startAnimation(anime);
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				setAlpha(1f);
			}
		}, fadeTime);
	}
	
	public void fadeOutDelay(final int delay, final int fadeTime)
	{
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				CustomImage.this.fadeOut(fadeTime);
			}
		}, delay);
	}
	public void fadeInDelay(final int delay, final int fadeTime)
	{
		// Hiding the view at once keeps it from showing during the delay; fadeIn makes it visible
		// again.
		setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				CustomImage.this.fadeIn(fadeTime);
			}
		}, delay);
	}
}
