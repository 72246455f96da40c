/*
 * Places and sizes a FrameLayout from numbers passed through Const.dp, with an optional bordered
 * background, timed fades and a hand-built vertical stack of children. Every sizing method ends in
 * setSize, which stores width and height in fields that moveToCenter and addVerticalContent later
 * read instead of the measured size. setStroke and setRadius edit the drawable that setBorder
 * creates, so setBorder must run first. Fades and delayed removals post to this view's own
 * Handler.
 */
package com.welrolor.category;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.welrolor.wordsandmagic.function.Const;

public class FrameView extends FrameLayout {
    final String TAG = "CustomLayout";
    int MP = LayoutParams.MATCH_PARENT;
    int WC = LayoutParams.WRAP_CONTENT;

    GradientDrawable bgShape; // shape of background.
    /**
     * posx and posy keep the last moveTo arguments; width and height keep the last setSize
     * arguments, wrap and match sentinels included.
     */
    public float posx = 0, posy = 0, height, width;
    Context context;
    public int viewId;
    public Handler handler = new Handler();
    /**
     * Holds the end step of the latest fadeOut so that fadeIn can cancel it before it runs.
     */
    Runnable fadeOutEnd;
    public boolean hidden;

    public FrameView() {
        super(Const.context);
        init();
    }

    public FrameView(float x, float y, float width, float height) {
        super(Const.context);
        init();
        moveTo(x, y);
        setSize(width, height);
    }

    void init() {
        this.context = context;
    }

    /**
     * Replaces the background with a new stroked, rounded shape and pads each side so content
     * clears the stroke; any colour set on an earlier shape is lost.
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
        setPadding(4);
    }

    public void setPadding(int padding) {
        int pad  = (int)Const.dp(padding);
        setPadding(pad, pad, pad, pad);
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

    /**
     * Only correct after setSize with explicit sizes: a screen width of 360 and a width of 200
     * give x = 180 - 100 = 80.
     */
    public void moveToCenter() {
        float  x, y;
        x = Const.SCREEN_WIDTH / 2 - width / 2f;
        y = Const.SCREEN_HEIGHT / 2 - height / 2f;
        moveTo(x, y);
    }

    public void moveTo(float x, float y) {
        posx = x;
        posy = y;
        setX(Const.dp(x));
        setY(Const.dp(y));
    }

    public void moveBy(float x, float y) {
        // Reads the position back through Const.px, so the offset only adds correctly if Const.px
        // undoes Const.dp.
        float diffX = Const.px(getX()) + x;
        float diffY = Const.px(getY()) + y;
        moveTo(diffX, diffY);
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

    // -1: wrap content, -2: match parent, otherwise size in dp
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;

        // Each axis maps on its own: the wrap sentinel to WRAP_CONTENT, the match sentinel to
        // MATCH_PARENT, anything else through Const.dp truncated to whole pixels; the new params
        // drop any earlier margins or gravity.
        int lw, lh;
        if (width == Const.WRAP_CONTENT) lw = WC;
        else if (width == Const.MATCH_PARENT) lw = MP;
        else lw = (int)Const.dp(width);

        if (height == Const.WRAP_CONTENT) lh = WC;
        else if (height == Const.MATCH_PARENT) lh = MP;
        else lh = (int)Const.dp(height);

        setLayoutParams(new LayoutParams(lw, lh));
    }

    // set rectangle color only used for not label
    public void setColor(int color) {
        // With a border the fill goes into the shape, so the stroke and corners are kept.
        if (bgShape != null) bgShape.setColor(color);
        else setBackgroundColor(color);
    }

    // set frame stroke
    public void setStroke(float width, int color) {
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
        // After the animation ends, alpha 0 and GONE are set so the view stays hidden and stops
        // taking space. A fadeIn called before then cancels this.
        handler.postDelayed(fadeOutEnd = new Runnable() {
            @Override
            public void run() {
                setAlpha(0f);
                setVisibility(GONE);
            }
        }, milisec);
    }

    public void fadeIn(final int milisec) {
        // Cancels a fadeOut end step that is still pending, so a fade-in started during a fade-out
        // is not set GONE afterwards; alpha goes back to 1 because fadeOut left it at 0 and the
        // animation's alpha is multiplied by it.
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
        // fadeOutEnd is only set once the delayed fadeOut runs, so a fadeIn during the delay
        // cannot stop this fade-out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOut(overTime);
            }
        }, delayTime);
    }

    public void fadeInDelay(int delayTime, final int overTime) {
        // GONE keeps the view hidden and out of the layout until the delayed fadeIn makes it
        // visible.
        setVisibility(GONE);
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
     * Stacks by explicit y, not by layout order: with a stored height of 10, a child height of 30
     * and margins of 5 and 5, the child sits at Const.dp(15) and the frame height becomes 50. The
     * stored height must be an explicit size here, not a sentinel.
     */
    public void addVerticalContent(View view, float width, float height, float topMargin, float bottomMargin) {
        addView(view);
        float posy = Const.dp(this.height + topMargin);
        view.setY(posy);
        this.height += height + topMargin + bottomMargin;
        setSize(this.width, this.height);
    }

    // add height by the amount
    public void addScrollMargin(float margin) {
        this.height += margin;
        setSize(width, height);
    }
}
