/*
 * A TextView that takes sizes and positions as numbers run through Const.dp, can draw its text
 * with an outline, and can shrink its font to fit a stored width. adjustTextSize depends on width
 * from setSize and maxLines from setMaxLines, and onDraw on the values from setStroke. onDraw
 * paints the outline first and the fill over it. Fades and delayed removal post to the shared
 * Const.handler.
 */
package com.welrolor.category;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrolor.wordsandmagic.function.Const;

// label with border

public class Label extends TextView {

    final String TAG = "Label";
    /**
     * Because the handler is shared, removeCallbacks in fadeIn cancels only this label's own
     * fadeOutEnd runnable.
     */
    Handler handler = Const.handler;
    Runnable fadeOutEnd;
    int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    public float height, width;

    public Label() {
        super(Const.context);
        init();
    }

    public Label(float x, float y, float width, float height) {
        super(Const.context);
        init();
        moveTo(x, y);
        setSize(width, height);
    }

    void init() {
        setTextSize(14);
        setTextColor(Colors.White);
        setTypeface(Const.marugo);
    }

    /**
     * The result of Const.dp is applied as a pixel size, so getTextSize returns that value, which
     * adjustTextSize turns back with Const.px.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.dp(size));
    }

    /**
     * "molot" also adds a drop shadow, "bold" selects the platform sans-serif typeface, and any
     * other string falls back to Const.marugo.
     */
    public void setFont(String str) {
        if (str.equals("molot")) {
            setTypeface(Const.molot);
            setDropShadow();
        }
        else if (str.equals("bold"))  {
            setTypeface(Typeface.SANS_SERIF);
        }
        else setTypeface(Const.marugo);
    }

    // get text width in case of set automatically
    public float getTextWidth() {
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        float width = paint.measureText(getText().toString());
        return Const.px((int)width);
    }

    /**
     * Takes the size in setTextSize units and returns the raw measured width, not passed through
     * Const.px as in the method above.
     */
    float getTextWidth(float textSize, String str) {
        Paint paint = new Paint();
        paint.setTextSize(Const.dp(textSize));
        return paint.measureText(str);
    }

    // dropshadow
    public void setDropShadow() {
        setShadowLayer(1, 1, 1, Colors.Black);
    }

    // set color
    public void setShadowColor(int color) {
        setShadowLayer(1, 1, 1, color);
    }

    // clear shadow
    public void clearDropShadow() {
        setShadowLayer(0, 0, 0, 0);
    }

    // set stroke color
    public void setStrokeColor(int color) {
        setStroke(strokeWidth, color);
    }

    // stroke
    private float strokeWidth;
    private int strokeColor;
    /**
     * Only stores the values; onDraw applies them and uses the width as a stroke width without
     * Const.dp scaling. A width of 0 or less turns the outline off.
     */
    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
    }

    /**
     * Cached because getMaxLines returns this field; it stays 0 until setMaxLines is called, and
     * adjustTextSize reads 0 as unset.
     */
    private int maxLines;
    @Override
    public void setMaxLines(int lines) {
        super.setMaxLines(lines);
        maxLines = lines;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    // set text size within width
    public void adjustTextSize() {
        // A negative stored width leaves nothing to fit against.
        if (width < 0) return;

        String string = getText().toString();
        String compareStr;
        float limitWidth = width;

        int lines = getMaxLines();
        // Single-line text is only fitted once setMaxLines has set a non-zero value; multi-line
        // text is always fitted, using the line with the most characters, which may not be the
        // widest one when drawn.
        if (!string.contains("\n")) {
            if (lines == 0) return;
            compareStr = string;
        }
        else {
            String[] strs = string.split("\n");
            compareStr = strs[0];
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].length() > compareStr.length()) {
                    compareStr = strs[i];
                }
            }
        }

        float ts = Const.px(getTextSize());
        float tw = Const.px((int)getTextWidth(ts, compareStr)); // text width

        // Shrinks by 0.3 per step until the text fits or the size drops below 3: at size 14 with a
        // fit at 12.8 it tries 13.7, 13.4 and 13.1, then stops at 12.8. Both widths are compared
        // after Const.px.
        while (tw > limitWidth) {
            ts -= 0.3f;
            tw = Const.px((int)getTextWidth(ts, compareStr));
            if (ts < 3) break;
        }
        setTextSize(ts);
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

        int lw, lh;
        if (width == Const.WRAP_CONTENT) lw = WC;
        else if (width == Const.MATCH_PARENT) lw = MP;
        else lw = (int)Const.dp(width);

        if (height == Const.WRAP_CONTENT) lh = WC;
        else if (height == Const.MATCH_PARENT) lh = MP;
        else lh = (int)Const.dp(height);

        setLayoutParams(new FrameLayout.LayoutParams(lw, lh));
    }

    public void moveTo(float x, float y) {
        setX(Const.dp(x));
        setY(Const.dp(y));
    }

    public void moveBy(float x, float y) {
        float diffX = Const.px(getX()) + x;
        float diffY = Const.px(getY()) + y;
        moveTo(diffX, diffY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is stroked in strokeColor and then filled in its saved colours on top; the
        // colours are saved first because setTextColor replaces them, and the style returns to
        // FILL for later draws.
        if (strokeWidth > 0) {
            ColorStateList textColor = getTextColors();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE); // 描画スタイルセット
            paint.setStrokeWidth(strokeWidth); // 描画スタイルセット
            setTextColor(strokeColor); // 描画文字色セット
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL); // 描画スタイルセット
            setTextColor(textColor); // 描画文字色セット
            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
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
        // Cancels a pending fadeOut end step, and resets alpha from the 0 that fadeOut leaves,
        // because the animation's alpha is multiplied by it.
        handler.removeCallbacks(fadeOutEnd);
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
        setVisibility(GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeIn(overTime);
            }
        }, delayTime);
    }

    public void dismissDelay(int delay) {
        final Label label = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent is looked up when the delay ends, so the label is removed from
                // wherever it sits then; a label that is already detached is skipped.
                ViewGroup parent = (ViewGroup)getParent();
                if (parent != null) parent.removeView(label);
            }
        }, delay);
    }

}
