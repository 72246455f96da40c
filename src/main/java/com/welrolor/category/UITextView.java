/*
 * A TextView whose setTextSize(float) takes layout units, scales them with Const.dp, and applies
 * the result as raw pixels.
 */
package com.welrolor.category;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.welrolor.wordsandmagic.function.Const;

public class UITextView extends TextView{

    public UITextView(Context context) {
        super(context);
    }

    @Override
    public void setTextSize(float size){
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.dp(size));
    }

}
