/*
 * A clickable view with a centered, stroked text label and an optional Iconify icon label. While
 * pressed, it shrinks and optionally fades. name, message, target, args and objects are public
 * fields carried for callers, and args starts with "name" mapped to "button". setIcon must run
 * before setIconPos, setIconColor or setIconSize, because those use the icon label directly.
 */
package com.welrolor.category;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.android.iconify.Iconify;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.function.GoldView;

import java.util.HashMap;

public class Button extends UIView {
    /**
     * iconPos starts at 0, which matches neither constant, so by default setIcon leaves the icon
     * at CENTER_VERTICAL.
     */
    public static int ICON_POS_CENTER = 1, ICON_POS_LEFT = 2;
	/**
	 * SIZE_SMALL gives 12-point text and SIZE_LARGE 20; SIZE_MEDIUM keeps the default 16.
	 */
	public final static int SIZE_SMALL = 2;
    public final static int SIZE_MEDIUM = 1;
    public final static int SIZE_LARGE = 3;
    /**
     * This is the only position setTextPosition acts on; other values leave the label unchanged.
     */
    public final static int TEXT_POS_LEFT = 2;

    public GoldView goldView;
    public Label label, icon;
    public LinearView effectView;
	public boolean clickable;
	public String soundName;
	public String name, message, target;
	public HashMap<String, String> args;
    public HashMap<String, Object> objects;
    public int iconPos;

	public Button() {
        init();
	}
    public Button(float x, float y, float w, float h) {
        super(x, y, w, h);
        init();
    }
    void init() {
        setClickable(true);
        // Java runs field initializers before the constructor body, so touched and clickAlpha are
        // already set when init runs.
        setOnTouchListener(touched);
        setBorder();
        setPadding(4);
        clickable = true;
        soundName = "tap";
        name = "";
        message = "";
        target = "";

        label = new Label();
        addView(label);
        label.setFont("molot");
        label.setStroke(2, Colors.Black);
        label.clearDropShadow();
        label.setTextSize(16);
        label.setTextColor(Colors.White);
        label.setGravity(Gravity.CENTER);

        args = new HashMap<String, String>();
		args.put("name", "button");
        objects = new HashMap<String, Object>();
    }
    public void setClear() {
        setColor(Colors.Clear);
        setStroke(0, Colors.Clear);
        setBackgroundColor(Colors.Clear);
    }
    public void setFont(String str) {
        // Any name other than "bold" or "molot" falls back to "maru"; a null name throws from
        // equals.
        if(str.equals("bold")) {
            label.setFont("bold");
        } else if(str.equals("molot")) {
            label.setFont("molot");
        } else {
            label.setFont("maru");
        }
    }
    /**
     * SIZE_MEDIUM and any unrecognized value keep 16-point text.
     */
    public void setButtonSize(int buttonSize) {
        int textSize = 16;
        if(buttonSize==SIZE_LARGE) {
            textSize = 20;
        }
        if(buttonSize==SIZE_SMALL) {
            textSize = 12;
        }
        label.setTextSize(textSize);
        // the icon exists only after setIcon has been called
        if(icon!=null) icon.setTextSize(textSize);
    }
    public void setTextPosition(int pos) {
        if(pos==TEXT_POS_LEFT) {
            label.setGravity(Gravity.TOP | Gravity.LEFT);
            label.moveTo(24, -1);
            label.setSize(244, 36);
        }
    }
	public void setText(String text) { label.setText(text); }
    public void setIcon(String iconName) {
        if(icon==null) {
            icon = new Label();
            addView(icon);
            icon.setTextColor(Colors.White);
            icon.setTextSize(16);
        }
        // Iconify replaces the {name} token in the label text with the matching icon glyph.
        icon.setText("{"+iconName+"}"); Iconify.addIcons(icon);
        icon.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int)Const.dp(4);
        icon.setPadding(pad, 0, pad, 0);
        // CENTER_VERTICAL was just set on every call, so a centered icon must be re-centered here.
        if(iconPos==ICON_POS_CENTER) {
            icon.setGravity(Gravity.CENTER);
        }
    }
    public void setIconPos(int pos) {
        iconPos = pos;

        // Call this after setIcon; until then icon is null.
        if(pos==ICON_POS_CENTER) {
            icon.setGravity(Gravity.CENTER);
        }
        if(pos==ICON_POS_LEFT) {
            icon.setGravity(Gravity.LEFT);
        }
    }
    public void setIconColor(int color) {
        icon.setTextColor(color);
    }
    public void setIconSize(float size) {
        icon.setTextSize(size);
    }
	public boolean clickAlpha = true;
	View.OnTouchListener touched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
			// With clickable false, no press feedback is drawn, but the event is still passed on.
			if (clickable) {
                int act = ev.getAction();
                if(act==MotionEvent.ACTION_DOWN) {
					// Pressed look: 97% scale and, when clickAlpha is set, 0.9 alpha.
					if(clickAlpha) v.setAlpha(0.9f);
                    v.setScaleX(0.97f);
                    v.setScaleY(0.97f);
				} else if(act==MotionEvent.ACTION_UP
                        || act==MotionEvent.ACTION_CANCEL
                        || act==MotionEvent.ACTION_OUTSIDE) {
                    // Release, cancel and outside events all restore full scale and alpha, so an
                    // interrupted press does not stay shrunk.
                    v.setScaleX(1);
                    v.setScaleY(1);
                    if(clickAlpha) v.setAlpha(1);
                }
			}

			// Returning false leaves the event unconsumed, so the view's normal click handling
			// still runs after the feedback.
			return false;
        }

    };
}
