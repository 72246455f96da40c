/*
 * An EditText with no background and no padding, so its text starts at the given position, that
 * takes sizes and positions through Const.dp like the other views here. setSize stores width and
 * height and maps the wrap and match sentinels to FrameLayout params, and moveBy reads the
 * position back through Const.px.
 */
package com.welrolor.category;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.welrolor.wordsandmagic.function.Const;

public class UIEditText extends EditText {

    final String TAG = "UIEditText";
    int MP = FrameLayout.LayoutParams.MATCH_PARENT;
    int WC = FrameLayout.LayoutParams.WRAP_CONTENT;
    float height, width;

    public UIEditText() {
        super(Const.context);
        init();
    }

    public UIEditText(float x, float y, float width, float height) {
        super(Const.context);
        init();
        moveTo(x, y);
        setSize(width, height);
    }

    void init() {
        // Goes through the override below, so 12 is applied as Const.dp(12) pixels.
        setTextSize(12);
        setTextColor(Colors.White);
        setTypeface(Const.marugo);
        setBackgroundColor(Color.TRANSPARENT);
        setPadding(0, 0, 0, 0);
    }

    /**
     * Sizes use the same units as setSize, and getTextSize returns the converted pixel value.
     */
    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.dp(size));
    }

    // get text width in case of set automatically
    public float getTextWidth() {
        // Measures the current text at its pixel size and returns the width through Const.px,
        // after truncating it to whole pixels.
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        float width = paint.measureText(getText().toString());
        return Const.px((int)width);
    }

    /**
     * Takes the size in setTextSize units and returns the raw measured width, not passed through
     * Const.px.
     */
    float getTextWidth(float textSize, String str) {
        Paint paint = new Paint();
        paint.setTextSize(Const.dp(textSize));
        return paint.measureText(str);
    }

    // dropshadow
    public void setDropShadow() {
        setShadowLayer(1, 1, 1, Colors.Darkgray);
    }

    // set dropshadow color
    public void setOutlineColor(int color) {
        // Changes the shadow layer's colour at radius 1 and offset 1, 1; no outline stroke is
        // drawn.
        setShadowLayer(1, 1, 1, color);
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
        // Each axis maps on its own: the sentinels go to the matching layout constants, and
        // anything else goes through Const.dp, truncated to whole pixels.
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

}
