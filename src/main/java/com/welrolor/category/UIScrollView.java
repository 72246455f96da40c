/*
 * A ScrollView that is positioned and sized in layout units, and can fade, hide, and carry a
 * rounded background it can edit. Sizes are stored as units or as Const's MATCH_PARENT and
 * WRAP_CONTENT sentinels; every sizing call goes through setSize, which builds FrameLayout params
 * via getLayoutDp. The fade methods play an AlphaAnimation and post a Runnable on the shared
 * Const.handler to settle the final alpha. fadeIn cancels a pending fade-out end. setColor,
 * setStroke and setRadius edit bgShape, which setBorder creates.
 */
package com.welrolor.category;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.welrolor.wordsandmagic.R;
import com.welrolor.wordsandmagic.function.Const;

public class UIScrollView extends ScrollView {
    final String TAG = "ScrollView";

    float width,height;
    /**
     * The platform's layout constants, which getLayoutDp substitutes for Const's sentinel values.
     */
    int MP = LayoutParams.MATCH_PARENT;
    int WC = LayoutParams.WRAP_CONTENT;
    GradientDrawable bgShape;
    public Handler handler;
    Runnable fadeOutEnd;
    public boolean hidden;

    public UIScrollView(){
        super(Const.context);
        // Const.handler must already be set, because every delayed fade and removal posts on it.
        handler = Const.handler;
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setBorder(){
        setBackgroundResource(R.drawable.border);
        // mutate keeps colour, stroke and radius edits on this view's own copy of the border
        // drawable.
        bgShape = (GradientDrawable) getBackground().mutate();
        bgShape.setCallback(null);
    }
    /**
     * The hidden flag mirrors the visibility so that fadeIn knows to make the view visible again.
     */
    public void setHidden(boolean bool){
        if(bool){
            hidden = true;
            setVisibility(View.INVISIBLE);
        }else{
            hidden = false;
            setVisibility(View.VISIBLE);
        }
    }

    public void moveTo(float x, float y){
        setX(Const.dp(x));
        setY(Const.dp(y));
    }
    public void moveBy(float x, float y){
        // Converts the current pixel position back to units before adding the offset, as moveTo
        // scales again.
        float diff_x = Const.px(getX()) + x;
        float diff_y = Const.px(getY()) + y;
        moveTo(diff_x, diff_y);
    }
    public void removeFromParent(){
        ViewGroup parent = (ViewGroup) getParent();
        if(parent!=null){
            parent.removeView(this);
        }
    }

    /**
     * Only the width becomes the sentinel; the stored height is reused.
     */
    public void setWidthParent(){
        width = Const.MATCH_PARENT;
        setSize(width, height);
    }
    public void setHeightParent(){
        height = Const.MATCH_PARENT;
        setSize(width, height);
    }
    public void setSizeParent(){
        width = Const.MATCH_PARENT;
        height = Const.MATCH_PARENT;
        setSize(width, height);
    }
    public void setWidthContent(){
        width = Const.WRAP_CONTENT;
        setSize(width, height);
    }
    public void setHeightContent(){
        height = Const.WRAP_CONTENT;
        setSize(width, height);
    }
    public void setSizeContent(){
        height = Const.WRAP_CONTENT;
        width = Const.WRAP_CONTENT;
        setSize(width, height);
    }

    public void setSize(float width, float height){
        this.width = width;
        this.height = height;
        int gw = getLayoutDp(width);
        int gh = getLayoutDp(height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(gw, gh);
        setLayoutParams(lp);
    }

    /**
     * Checks the sentinels before scaling: Const.WRAP_CONTENT (-1) gives WC, Const.MATCH_PARENT
     * (-2) gives MP, and any other value such as 10 becomes Const.dp(10), truncated to int.
     */
    int getLayoutDp(float size){
        int ret;
        if(size==Const.WRAP_CONTENT){
            ret = WC;
        }else if(size==Const.MATCH_PARENT){
            ret = MP;
        }else{
            ret = (int) Const.dp( size);
        }
        return ret;
    }

    /**
     * bgShape is assigned only in setBorder, so call that first.
     */
    public void setColor(int color){
        bgShape.setColor(color);
    }

    public void setStroke(int width,int color){
        bgShape.setStroke((int) Const.dp(width), color);
    }


    public void setRadius(float radius){
        bgShape.setCornerRadius(Const.dp(radius));
    }

    /**
     * An AlphaAnimation does not change the view's alpha property; the posted Runnable sets alpha
     * 0 after ms so the view stays faded once the animation ends. It is kept in fadeOutEnd so
     * fadeIn can cancel it.
     */
    public void fadeOut(int ms){
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(ms);
        startAnimation(animation);
        handler.postDelayed(fadeOutEnd = new Runnable() {
            @Override
            public void run() {
                setAlpha(0.0f);
            }
        }, ms);
    }
    public void fadeIn(int ms){
        // Stops a pending fade-out end from zeroing alpha after this fade-in has started.
        handler.removeCallbacks(fadeOutEnd);
        Log.v(TAG, "fadeIn called");
        if(hidden){
            setHidden(false);
        }
        // Restores the alpha property so the 0-to-1 animation shows on a view that a previous
        // fade-out left at 0.
        setAlpha(1.0f);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(ms);
        startAnimation(animation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAlpha(1.0f);
            }
        }, ms);
    }

    /**
     * The fade starts after delay ms and ends after delay + ms in total.
     */
    public void fadeOutDelay(int delay,final int ms){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOut(ms);
            }
        }, delay);
    }
    public void fadeInDelay(int delay,final int ms){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(ms);
            }
        },delay);
    }

    /**
     * Removes child v from this ScrollView once delay ms have passed.
     */
    public void removeDelay(final View v, int delay){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(v);
            }
        }, delay);
    }



}
