/*
 * Holds global mutable state shared by the UI classes: the app context, the main handler, the
 * activity, fonts, the gson instance, display metrics, and the factors that convert layout units
 * to pixels. dp multiplies by DISPLAY_RATIO and dpiRate, and px divides by both, so px(dp(v))
 * gives back v. These statics must hold values before any view that reads them is constructed.
 */
package com.welrolor.wordsandmagic.function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.welrolor.category.UIView;

public class Const {

    /**
     * Negative values cannot clash with real sizes; UIScrollView.getLayoutDp maps them to the
     * platform's constants.
     */
    public static final int MATCH_PARENT = -2;
    public static final int WRAP_CONTENT = -1;

    public static Context context;
    public static Gson gson = new Gson();

    public static int DISPLAY_WIDTH, DISPLAY_HEIGHT;
    public static float DISPLAY_RATIO;
    public static int SCREEN_WIDTH = 360;
    public static int SCREEN_HEIGHT = 568;
    public static int WINDOW_WIDTH = 320;
    public static int CONTENT_WIDTH = 300;

    public static float dpiRate;
    public static int batteryLevel;
    public static UIView rootView;
    public static Handler handler;
    public static Activity activity;
    public static Typeface marugo,molot;

    public static boolean soundWait = false;
    public static int adPos = 0;

    /**
     * With DISPLAY_RATIO 1.5 and dpiRate 2, px(30) is 10 and dp(10) is 30.
     */
    public static float px(float px) {
        return px / DISPLAY_RATIO / dpiRate;
    }

    public static float dp(float dp) {
        return dp * DISPLAY_RATIO * Const.dpiRate;
    }
    /**
     * Divides by dpiRate only, ignoring DISPLAY_RATIO.
     */
    public static float convertPx(float px){
        return px/dpiRate;
    }

    final String TAG = "Const";

    /**
     * Returns 0 when no resource of that name and type exists in the package.
     */
    public static int getResourceId(String filename, String type) {
        Log.v("Const","fileName : " + filename + ", type : " + type + ", package : " + context.getPackageName() );
        return context.getResources().getIdentifier(filename, type, context.getPackageName());
    }

}
