/*
 * Builds the top bar: a clock and battery gauge on the left, a right-aligned gold count, and a
 * fairy icon with a two-line speech window. A Handler-run timer refreshes the clock and battery
 * from Const.batteryLevel once at construction and then every 30 seconds until
 * onDetachedFromWindow removes it. Other code calls updateGold and setSerif to change the gold
 * figure and the speech text.
 */
package com.welrolor.wordsandmagic.window;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;

import com.welrolor.category.Colors;
import com.welrolor.category.CustomImage;
import com.welrolor.category.Label;
import com.welrolor.category.UIImageView;
import com.welrolor.category.UIView;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.gamedata.GameData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpperView extends UIView {

    final String TAG = "UpperView";

    Label timeLabel;
    SimpleDateFormat simpleDateFormat;
    UIView batteryView;
    Label batteryLabel;
    CustomImage batteryImage;
    int batteryLevel;

    Label goldLabel;
    UIImageView goldImage;

    Handler handler;

    CustomImage iconView;
    UIView serifWindow;

    Label serifLabel;

    Runnable timer = new Runnable() {
        @Override
        public void run() {
            // 時刻
            Date date = new Date();
            timeLabel.setText(simpleDateFormat.format(date));

            // バッテリー
            int batteryLevel = Const.batteryLevel;
            batteryLabel.setText("" + batteryLevel);


            int color = Colors.Limegreen;
            // Below 20 is red, 20–49 dark orange, and 50 or more lime green.
            if (batteryLevel < 20) {
                color = Colors.Red;
            } else if (batteryLevel < 50) {
                color = Colors.Darkorange;
            }
            batteryView.setBackgroundColor(color);

            int scale = 17;
            // Integer arithmetic happens before the float store: at 75% this gives 17*75/100 = 12,
            // not 12.75.
            float batVal = scale * batteryLevel / 100;
            batteryView.setSize(batVal, batteryView.height);
            // Keeps the right edge fixed at x 26 so the fill shrinks from the left; at 50% the
            // width is 8 and x is 18.
            batteryView.moveTo(9 + scale - batVal, 4);

            // Reschedules itself every 30 seconds until the view is detached.
            handler.postDelayed(timer, 30000);
        }
    };

    public UpperView() {
        super();


        setSize(Const.SCREEN_WIDTH, 70);

        // 所持金
        goldImage = new UIImageView();
        goldImage.setImage("gold");
        goldImage.setSize(20, 20);
        goldImage.moveTo(220, 2);
        addView(goldImage);

        goldLabel = new Label();
        goldLabel.setFont("molot");
        goldLabel.setTextSize(18);
        goldLabel.setSizeContent();
        goldLabel.setText("0");
        addView(goldLabel);
        // Places the label and icon for the current gold right away.
        updateGold(GameData.getInstance().gold);

        // 妖精アイコン
        iconView = new CustomImage();
        iconView.setImage("icon_fairy");
        iconView.setSize(20, 20);
        iconView.setBorder();
        iconView.moveTo(20, 20);
        addView(iconView);

        // 吹き出し
        serifWindow = new UIView();
        serifWindow.setBorder();

        serifWindow.setColor(Colors.WindowBrown);
        // width is already the screen width here, so the window spans from x 46 to 20 pixels short
        // of the right edge.
        serifWindow.setSize(width - 40 - 26, 44);
        serifWindow.setPadding(2);
        serifWindow.moveTo(46, 20);
        addView(serifWindow);

        serifLabel = new Label();
        serifLabel.setMaxLines(2);
        serifLabel.setGravity(Gravity.CENTER_VERTICAL);
        serifLabel.setSize(serifWindow.width - 10, 36);

        serifLabel.setTextSize(13);
        // English gets a smaller default size, and setSerif may resize it per line.
        if (GameData.getInstance().isEnglish) {
            serifLabel.setTextSize(12);
        }

        serifLabel.moveTo(4, 0);
        serifWindow.addView(serifLabel);

        // 電池
        UIView batteryDisp = new UIView(15, 1, 70, 16);
        addView(batteryDisp);
        batteryImage = new CustomImage(4, 2, 24, 12);
        batteryImage.setImage("battery");
        batteryDisp.addView(batteryImage);
        batteryView = new UIView(9, 4, 17, 8);
        batteryView.setBackgroundColor(Colors.Limegreen);
        batteryDisp.addView(batteryView);

        batteryLabel = new Label(8, 3, 18, 8);
        batteryLabel.setTextSize(7);
        batteryLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        batteryLabel.setTypeface(Typeface.SANS_SERIF);
        batteryLabel.setText("100");
        batteryDisp.addView(batteryLabel);

        // 時間
        timeLabel = new Label(32, 1, 40, 16);

        timeLabel.setTextSize(11);
        timeLabel.setTypeface(Typeface.SANS_SERIF);
        timeLabel.setGravity(Gravity.TOP);

        timeLabel.setText("12:34");
        batteryDisp.addView(timeLabel);

        // Uses a 24-hour hour without zero padding, such as 9:05, in the default locale.
        simpleDateFormat = new SimpleDateFormat("H:mm");

        // 30秒ごとに時刻を更新
        handler = new Handler();
        // Runs last because the runnable uses every label and the handler created above; this
        // first run also schedules the next one.
        timer.run();
    }

    // 意味ありげな言葉を設定
    public void setSerif(String serif){

        // Only English text is resized: over 100 characters gets 10, over 60 gets 11, and anything
        // else 12, so an 80-character line gets 11. Other languages keep the size set in the
        // constructor.
        if (GameData.getInstance().isEnglish) {
            float size = 12;
            if( serif.length() > 100){
                size = 10;
            }else if ( serif.length() > 60) {
                size = 11;
            }
            serifLabel.setTextSize(size);
        }

        serifLabel.setText(serif);

    }

    public void updateGold(int gold) {
        goldLabel.setText(String.valueOf(gold));
        // Width is measured after the text is set, so the number's right edge ends 20 pixels from
        // the screen edge and the 20-pixel icon sits 2 pixels to its left.
        float baseWidth = goldLabel.getTextWidth();
        goldLabel.moveTo(Const.SCREEN_WIDTH - 20 - baseWidth, 0);
        goldImage.moveTo(Const.SCREEN_WIDTH - 20 - baseWidth - 22, 2);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending run breaks the timer's self-rescheduling chain.
        handler.removeCallbacks(timer);
    }
}
