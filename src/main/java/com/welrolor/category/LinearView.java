/*
 * A vertical LinearLayout, centred horizontally, that sizes itself with params meant for a
 * FrameLayout parent, following the same wrap, match and scaled rules as the other views here.
 * Children added through addVerticalContent and addHorizontalContent get LinearLayout params whose
 * sizes and margins go through getLayoutDp and Const.dp, and their place comes from the order in
 * which they are added. setColor, setStroke and setRadius edit the shape built by setBorder, so
 * setBorder must be called first. Fades and delayed removal post to the shared Const.handler.
 */
package com.welrolor.category;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrolor.wordsandmagic.function.Const;

public class LinearView extends LinearLayout {
    final String TAG = "LayoutView";
    int MP = LayoutParams.MATCH_PARENT;
    int WC = LayoutParams.WRAP_CONTENT;

    GradientDrawable bgShape; // shape of background.
    /**
     * Last setSize arguments, sentinels included; moveToCenter reads them.
     */
    float width, height;
    public boolean hidden;

    public LinearView() {
        super(Const.context);
        init();
    }

    public LinearView(float x, float y, float width, float height) {
        super(Const.context);
        init();
        moveTo(x, y);
        setSize(width, height);
    }

    public Handler handler;
    Runnable fadeOutEnd;
    void init() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        handler = Const.handler;
    }

    /**
     * Unlike FrameView.setBorder, this adds no padding, so children can sit on the stroke.
     */
    public void setBorder() {
        bgShape = new GradientDrawable();
        bgShape.setStroke((int)Const.dp(1.2f), Colors.White);
        bgShape.setCornerRadius(Const.dp(1.5f));
        bgShape.setCallback(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(bgShape);
        } else {
            setBackground(bgShape);
        }
    }

    public void setHidden(boolean b) {
        if (b) {
            hidden = true;
            setVisibility(INVISIBLE);
        } else {
            hidden = false;
            setVisibility(VISIBLE);
        }
    }

    public void moveToCenter() {
        float x, y;
        x = Const.SCREEN_WIDTH / 2 - width / 2f;
        y = Const.SCREEN_HEIGHT / 2 - height / 2f;
        moveTo(x, y);
    }

    /**
     * Unlike FrameView, no position is stored; moveBy reads it back from getX and getY through
     * Const.px.
     */
    public void moveTo(float x, float y) {
        setX(Const.dp(x));
        setY(Const.dp(y));
    }

    public void moveBy(float x, float y) {
        float diffX = Const.px(getX()) + x;
        float diffY = Const.px(getY()) + y;
        moveTo(diffX, diffY);
    }

    public void removeFromParent() {
        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) parent.removeView(this);
    }

    public void setWidthParent() {
        width = Const.MATCH_PARENT;
        setSize(width, height);
    }

    public void setHeightParent() {
        height = Const.MATCH_PARENT;
        setSize(width, height);
    }

    public void setSizeParent() {
        width = Const.MATCH_PARENT;
        height= Const.MATCH_PARENT;
        setSize(width, height);
    }

    public void setWidthContent() {
        width = Const.WRAP_CONTENT;
        setSize(width, height);
    }

    public void setHeightContent() {
        height = Const.WRAP_CONTENT;
        setSize(width, height);
    }

    public void setSizeContent() {
        height= Const.WRAP_CONTENT;
        width = Const.WRAP_CONTENT;
        setSize(width, height);
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;

        int lw = getLayoutDp(width);
        int lh = getLayoutDp(height);

        // FrameLayout params are named explicitly, since a bare LayoutParams here would mean
        // LinearLayout's; they replace any margins set before.
        setLayoutParams(new FrameLayout.LayoutParams(lw, lh));
    }

    // -1: wrap content, -2: match parent, otherwise size in dp
    int getLayoutDp(float num) {
        // Shared by setSize and the add methods: 40 becomes (int)Const.dp(40), while the two
        // sentinels map to the layout constants without scaling.
        int size;
        if (num == Const.WRAP_CONTENT) size = WC;
        else if (num == Const.MATCH_PARENT) size = MP;
        else size= (int)Const.dp(num);
        return size;
    }

    // set rectangle color only used for not label
    public void setColor(int color) {
        // Requires setBorder first; there is no plain-colour fallback as in FrameView.
        bgShape.setColor(color);
    }

    // set frame stroke
    public void setStroke(int width, int color) {
        bgShape.setStroke((int)Const.dp(width), color);
    }

    // set radius of frame
    public void setRadius(float radius) {
        bgShape.setCornerRadius(Const.dp(radius));
    }

    public void fadeOut(final int milisec) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(milisec);
        startAnimation(anim);
        handler.postDelayed(fadeOutEnd = new Runnable() {
            @Override
            public void run() {
                setAlpha(0f);
                setVisibility(GONE);
            }
        }, milisec);
    }

    public void fadeIn(final int milisec) {
        // Cancels a pending fadeOut end step, so the view is not set GONE after fading in.
        handler.removeCallbacks(fadeOutEnd);
        hidden = false;
        setVisibility(VISIBLE);
        setAlpha(1f);
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(milisec);
        startAnimation(anim);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAlpha(1f);
            }
        }, milisec);
    }

    public void fadeOutDelay(int delayTime, final int overTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOut(overTime);
            }
        }, delayTime);
    }

    public void fadeInDelay(int delayTime, final int overTime) {
        // Unlike FrameView.fadeInDelay, the view keeps its current visibility during the delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(overTime);
            }
        }, delayTime);
    }

    public void removeDelay(final View v, int time) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(v);
            }
        }, time);
    }

    /**
     * The view must be a UIView, as the cast requires; its stored width and height become its
     * layout size.
     */
    public void addScrollItem(View view, int bottomMargin) {
        addScrollItemContent((UIView)view, bottomMargin);
    }

    public void addScrollPadding(int margin) {
        // An empty UIView with width 0 and the given height acts as a spacer between stacked
        // items.
        UIView view = new UIView();
        addVerticalContent(view, 0, margin, 0, 0);
    }

    public void addScrollItemContent(UIView view, int bottomMargin) {
        // The stored sizes are cast to int before scaling, so 40.5 becomes 40.
        addVerticalContent(view, (int)view.width, (int)view.height, 0, bottomMargin);
    }

    public void addVerticalContent(View view, int width, int height, int topMargin, int bottomMargin) {
        // Position comes from the order of addView calls in this vertical layout; the margins add
        // space above and below, both scaled by Const.dp.
        LayoutParams layoutParams = new LayoutParams(getLayoutDp(width), getLayoutDp(height));
        layoutParams.setMargins(0, (int)Const.dp(topMargin), 0, (int)Const.dp(bottomMargin));
        addView(view, layoutParams);
    }

    public void addVerticalContent(UIView view, int topMargin, int bottomMargin) {
        addVerticalContent(view, (int)view.width, (int)view.height, topMargin, bottomMargin);
    }


    /**
     * Sets left and right margins only; because init sets VERTICAL, children still stack one per
     * row unless the orientation is changed.
     */
    public void addHorizontalContent(View view, int width, int height, int leftMargin, int rightMargin) {
        LayoutParams layoutParams = new LayoutParams(getLayoutDp(width), getLayoutDp(height));
        layoutParams.setMargins((int)Const.dp(leftMargin), 0, (int)Const.dp(rightMargin), 0);
        addView(view, layoutParams);
    }

}
