/*
 * Builds a five-column, four-row on-screen kana keyboard and turns touches into text sent to
 * inputWindow. init lays out the keys in the lower four rows of a six-row-tall view, which leaves
 * the top rows for the subKey popup, and colours them from the theme stored in GameData. Character
 * keys use touched: a press starts a timer chain through watchTime and touchTest that shows the
 * popup after a short hold, moves choose a flick direction into keyStr, and the release commits
 * keyStr. The pass and change buttons use clicked, which either passes the input or cycles the
 * colour theme and repaints every key.
 */
package com.welrolor.wordsandmagic.function;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.android.iconify.Iconify;
import com.welrolor.category.Colors;
import com.welrolor.category.KeyView;
import com.welrolor.category.Label;
import com.welrolor.category.UIView;
import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.scene.BaseScene;
import com.welrolor.wordsandmagic.window.InputWindow;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * キーボード
 * 入力があるごとにinputWindowへ値を送る
 *
 */
public class KeyboardView extends UIView {

    String TAG = "KeyboardView"; // ログ用
    public InputWindow inputWindow;
    /**
     * Height of one row; the view is six of these tall and the keys take the lower four.
     */
    public float keyHeight = (Const.SCREEN_HEIGHT - 360) / 4;
    /**
     * Five columns of this width span 360 units; the same width sizes the popup and sets the flick
     * dead zone.
     */
    public float keyWidth = 72;
    /**
     * target is the key currently held, or null; while it is set, touches on any other key are
     * ignored. subKey is the single popup that shows the held key's characters.
     */
    KeyView target, subKey;
    Label textLabel;
    ArrayList<KeyView> keys;    // キーボードのview
    ArrayList<ArrayList<String>> keyColors; // カラー用の配列
    BaseScene scene;
    /**
     * Character to commit on release; it is set to the key's centre character on press and
     * replaced by a flick direction on move.
     */
    String keyStr = "";
    /**
     * Counts touchTest ticks since the press; the popup appears on the fourth.
     */
    int touchTime = 0;
    /**
     * Set on release so that a pending touchTest returns before it can show the popup after the
     * finger is up.
     */
    boolean isCanceled = false;

    /**
     * 初期化
     */
    public KeyboardView(BaseScene scene) {
        this.scene = scene;
        init();
    }

    public void init() {
        this.setBackgroundColor(Colors.Clear);
        // Full screen width and six rows tall; rows 0 and 1 hold no keys, so the popup raised
        // above a key has room.
        this.setSize(Const.SCREEN_WIDTH, keyHeight * 6);

        // With clipping off, children may draw past their own bounds.
        this.setClipToPadding(false);
        this.setClipChildren(false);

        // keyviewの初期化
        keys = new ArrayList<>();
        // キーカラー用の配列
        keyColors = new ArrayList<>();
        // Three colour themes, one row each, indexed by GameData keyColor; every row needs all
        // eight entries, because index 7 is read for text colour.
        String[][] colors = {
                /*
                keyColor[0] : blank-key-color, keyColor[1] : key-color, keyColor[2] : key-color-bottom
                keyColor[3] : change-button-color, keyColor[4] : change-button-color-bottom
                keyColor[5] : pass-button-color, keyColor[6] : pass-button-bottom
                keyColor[7] : text-color
                 */
                {"303030", "2b4055", "5580aa", "2b5555", "55aa80", "aa0055", "ff0080", "ffffff"},
                {"c9c9c9", "ffffff", "e9e9e9", "ffaa55", "ffead5", "80bfff", "d5eaff", "303030"},
                {"a0a0a0", "505050", "808080", "303030", "606060", "ff3030", "ff6060", "ffffff"},
        };

        Log.v(TAG, "keycolor setting");
        // Copying each row into an ArrayList lets keyColors.get(theme).get(slot) read any colour.
        for (String[] color : colors) {
            ArrayList<String> keyColor = new ArrayList<>(Arrays.asList(color));
            keyColors.add(keyColor);
        }

        // キー上の文字列
        String[] charaStrs =
                "あいうえお,かきくけこ,さしすせそ,たちつてと,なにぬねの,はひふへほ,まみむめも,や　ゆ　よ,らりるれろ,゛゛　゜　,わをんー　,、。？！　".split(",");
        // charaStrs has twelve groups, one for each character key (columns 1 to 3 of four rows),
        // read in row-major order; each group's five characters are centre, left, up, right and
        // down, with a full-width space meaning no character in that direction.
        int ptr = 0; // keystrsへアクセスするときのポインター
        int keyId = 1; // viewにつけるID
        // Must be 0, 1 or 2, the indexes of keyColors; any other value makes get throw
        // IndexOutOfBoundsException.
        int colorNum = GameData.getInstance().keyColor;
        // カラーの設定
        ArrayList<String> keyColor = keyColors.get(colorNum);

        // キーボード部分の生成
        for (int row = 2; row < 6; row++) {
            // Rows start at 2, so keys sit in the lower four rows; keyId runs from 1 to 20 across
            // the 20 keys.
            for (int i = 0; i < 5; i++) {

                float posx = keyWidth * i;
                float posy = keyHeight * row;
                KeyView key = new KeyView(posx, posy, keyWidth, keyHeight);
                key.setTextColor(Colors.strRgb(keyColor.get(7)));
                key.setKeyColor(Colors.strRgb(keyColor.get(1)),
                        Colors.strRgb(keyColor.get(2)));
                key.viewId = keyId;
                // Every key starts as a character key; the button and blank branches below
                // overwrite the type, which clicked later uses to choose colours.
                key.type = "se_keytap";
                this.addView(key);

                // リストの途中
                if ((i > 0 && i < 4)) {
                    // 文字を設定
                    char[] charaStr = charaStrs[ptr].toCharArray();
                    // Index 0 is the centre character shown on the key; indexes 1 to 4 feed the
                    // flick directions in touched.
                    key.string = String.valueOf(charaStr[0]);

                    // 各方向に対して文字を設定
                    for (int n = 0; n <= 4; n++) {
                        // Exactly five characters are read per group, so each group in charaStrs
                        // must hold at least five.
                        key.strings.add("" + charaStr[n]);
                    }
                    key.setText(key.string);
                    // The group whose centre is ゛ gets a two-character label instead of its centre
                    // character.
                    if (String.valueOf(charaStr[0]).equals("゛")) {
                        key.setText("゛小");
                    }
                    ptr++;
                    // Being clickable makes the key's own touch handling consume ACTION_DOWN, so
                    // later move and up events still reach touched even though it returns false.
                    key.setClickable(true);
                    key.setOnTouchListener(touched);
                } else if (i == 4 && row == 5) {
                    // パスボタン
                    key.setClickable(true);
                    key.setOnClickListener(clicked);
                    key.setText("{fa-rotate-right}");
                    // Iconify.addIcons turns the {fa-...} token in the label into its icon glyph.
                    Iconify.addIcons(key.label);
                    key.type = "pass";
                    key.setKeyColor(
                            Colors.strRgb(keyColor.get(5)),
                            Colors.strRgb(keyColor.get(6)));
                } else if (i == 0 && row == 5) {
                    // スタイル変更ボタン
                    key.setClickable(true);
                    key.setOnClickListener(clicked);
                    key.setText("{fa-keyboard-o}");
                    Iconify.addIcons(key.label);
                    key.type = "change";
                    key.setKeyColor(
                            Colors.strRgb(keyColor.get(3)),
                            Colors.strRgb(keyColor.get(4)));
                } else {
                    // Apart from the two buttons, columns 0 and 4 are blank keys with no listener,
                    // coloured with index 0.
                    key.type = "none";
                    key.setColor(Colors.strRgb(keyColor.get(0)));
                }
                keyId++;
                keys.add(key);
            }
        }

        // One popup serves all keys; it stays hidden until touchTest shows it over the held key.
        subKey = new KeyView(0, 0, keyWidth, keyHeight);
        subKey.setColor(Colors.strRgb(keyColor.get(1)));
        subKey.setTextColor(Colors.strRgb(keyColor.get(7)));
        this.addView(subKey);
        subKey.setVisibility(View.GONE);
    }

    /**
     * タッチイベント用関数
     */
    View.OnTouchListener touched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            KeyView keyView = (KeyView) v;
            // Only the key pressed first is tracked; touches on another key are ignored until that
            // key is released.
            if ((target != null) && (target != keyView))
                return false;
            if (keyView.string == null)
                return false;

            int act = event.getAction();
            switch (act) {
                case MotionEvent.ACTION_DOWN: {
                    // サブキーの出力用のスレッドを走らせる
                    target = keyView;
                    target.setHighlight(true);
                    touchTime = 0;

                    isCanceled = false;
                    if (target.string.length() > 0) {
                        // Removing any pending watchTime first keeps a single timer chain running.
                        handler.removeCallbacks(watchTime);
                        // touchTest runs one tick now and schedules the rest. Example: ticks at
                        // about 0, 50, 100 and 150 ms bring touchTime to 4, so the popup shows
                        // after roughly 150 ms of holding.
                        touchTest();
                    }
                    keyStr = target.string;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // タッチした座標から選択すべきキーの位置を見る
                    if (target != null && target.string != null && target.strings.size() > 0) {
                        String str = null;
                        // Coordinates are relative to the pressed key, so after Const.px the key's
                        // centre lies at half keyWidth and half keyHeight.
                        float posx = Const.px(event.getX());
                        float posy = Const.px(event.getY());
                        float tx = Math.abs(posx - keyWidth * 0.5f);
                        float ty = Math.abs(posy - keyHeight * 0.5f);

                        // Dead zone around the centre: with keyWidth 72 it reaches 25.2 units each
                        // way, so posx from 10.8 to 61.2 keeps the centre character; a positive
                        // sensitivity narrows it to 18, that is 18 to 54.
                        float lightTouchSize = keyWidth * 0.35f;
                        float lightTouchSizeY = keyHeight * 0.35f;
                        if (GameData.getInstance().sensitivity > 0) {
                            lightTouchSize = keyWidth * 0.25f;
                            lightTouchSizeY = keyHeight * 0.25f;
                        }

                        // 正面のキーを選択
                        if (tx <= lightTouchSize && ty <= lightTouchSizeY) {
                            keyStr = target.string;
                            subKey.setText(target.string);
                            subKey.dispSubLabel(true);
                        } else {
                            // 縦横比較
                            if (tx > ty) {
                                // 横向きの選択(左右)
                                if (posx < keyWidth * 0.5f
                                        && !target.strings.get(1).equals("　")) {
                                    // 左向きキー
                                    str = target.strings.get(1);
                                    Log.v(TAG, "str : " + str);
                                } else if (posx > keyWidth * 0.5f
                                        && !target.strings.get(3).equals("　")) {
                                    // 右向きキー
                                    str = target.strings.get(3);
                                }
                            } else {
                                // 縦向きの選択
                                if (posy < keyHeight * 0.5f
                                        && !target.strings.get(2).equals("　")) {
                                    str = target.strings.get(2);
                                } else if (posy > keyHeight * 0.5f
                                        && !target.strings.get(4).equals("　")) {
                                    str = target.strings.get(4);
                                }
                            }
                            // The larger of tx and ty picks the axis, and the side of the centre
                            // picks the direction; for example, posx 5 with posy at the centre
                            // gives tx 31 > ty 0, so left, index 1. If that direction holds a
                            // full-width space, str stays null and keyStr keeps its previous
                            // choice.
                            if (str != null) {
                                subKey.setText(str);
                                keyStr = str;
                                subKey.dispSubLabel(false);
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Commits on both up and cancel, so a cancelled gesture still types keyStr.
                    if (target != null && target.string != null) {
                        subKey.setVisibility(View.GONE);
                        target.setHighlight(false);
                        target = null;
                        touchTime = 0;
                        // Makes any pending touchTest return before it reads target, which is now
                        // null.
                        isCanceled = true;

                        // inputWindow must be assigned before the first key is released.
                        inputWindow.keyInput(keyStr);
                        keyStr = "";
                        scene.playSound("keytap");
                    }
                    break;
                }
            }
            return false;
        }
    };

    /**
     * ボタン用関数
     */
    private View.OnClickListener clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyView key = (KeyView) v;
            if (key.type.equals("pass")) {
                // パスボタン
                Log.v(TAG, "pass called");
                inputWindow.textPass();
            }
            if (key.type.equals("change")) {
                Log.v(TAG, "change color called");

                // Cycles the theme 0 → 1 → 2 → 0: from 2 the increment gives 3, which exceeds size
                // - 1 = 2 and wraps to 0.
                int colorNum = GameData.getInstance().keyColor;
                colorNum++;
                if (colorNum > keyColors.size() - 1) {
                    colorNum = 0;
                }

                // Saving the theme to GameData makes init and touchTest use it too.
                GameData.getInstance().keyColor = colorNum;

                ArrayList<String> keyColor = keyColors.get(colorNum);


                // The popup is rebuilt in the new colours and left hidden, as in init.
                removeView(subKey);
                subKey = new KeyView(0, 0, keyWidth, keyHeight);
                subKey.setColor(Colors.strRgb(keyColor.get(1)));
                subKey.setTextColor(Colors.strRgb(keyColor.get(7)));
                addView(subKey);
                subKey.setVisibility(View.GONE);

                // Each key is repainted according to the type set in init, so these branches must
                // match the types assigned there.
                for (KeyView view : keys) {
                    view.setTextColor(Colors.strRgb(keyColor.get(7)));
                    if (view.type.equals("se_keytap")) {
                        view.setKeyColor(
                                Colors.strRgb(keyColor.get(1)),
                                Colors.strRgb(keyColor.get(2)));
                    } else if (view.type.equals("pass")) {
                        view.setKeyColor(
                                Colors.strRgb(keyColor.get(5)),
                                Colors.strRgb(keyColor.get(6)));
                    } else if (view.type.equals("change")) {
                        view.setKeyColor(
                                Colors.strRgb(keyColor.get(3)),
                                Colors.strRgb(keyColor.get(4)));
                    } else {
                        view.setColor(Colors.strRgb(keyColor.get(0)));
                    }
                }
            }
        }
    };

    /**
     * keyviewのサブラベルを出力するスレッド
     */
    Runnable watchTime = new Runnable() {
        @Override
        public void run() {
            touchTest();
        }
    };

    /**
     * One timer tick: it returns at once after release, shows the popup over the held key once
     * touchTime passes 3, and otherwise reschedules itself through watchTime in 50 ms.
     */
    void touchTest() {
        if (isCanceled)
            return;
        touchTime++;
        if (touchTime > 3) {
            int colorNum = GameData.getInstance().keyColor;
            // The popup is placed at the held key's x, 20 units above the top of row 1.
            subKey.moveTo(target.posx, keyHeight - 20);
            subKey.setVisibility(View.VISIBLE);
            subKey.setText(target.string);
            subKey.setTextColor(Colors.strRgb(keyColors.get(colorNum).get(7)));
            subKey.setColor(Colors.strRgb(keyColors.get(colorNum).get(1)));
            // サブラベルに文字をセット
            subKey.strings = target.strings;
            subKey.dispSubLabel(true);
        } else {
            if (!isCanceled)
                handler.postDelayed(watchTime, 50);
        }
    }

}
