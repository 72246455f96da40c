/*
 * Shows up to six party members in two panels, with sprites in a left grid and name, level, HP and
 * experience rows in a right grid, and lets the player rearrange slots by tapping. Transparent
 * buttons over the sprite grid drive a two-tap select-then-swap-or-move on GameData's party map.
 * After each change, updatePartyStatus rebuilds every child view from that map and the character
 * data. It also refills the HP and experience bar maps keyed by character id, so updateCharaHp and
 * updateCharaExp work only on bars made by its last run.
 */
package com.welrolor.wordsandmagic.window;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.welrolor.category.BarView;
import com.welrolor.category.Button;
import com.welrolor.category.Colors;
import com.welrolor.category.CustomImage;
import com.welrolor.category.Label;
import com.welrolor.category.UIView;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.function.Data;
import com.welrolor.wordsandmagic.gamedata.Chara;
import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.gamedata.QuestData;
import com.welrolor.wordsandmagic.scene.BaseScene;

import java.util.HashMap;
import java.util.Map;

public class PartyView extends UIView {

    final String TAG = "PartyView";

    BaseScene scene;

    /**
     * Indexed by slot number 1 to 6, with row 0 unused; slots 1–3 form the left column and 4–6 the
     * right, and rows are 35 pixels apart in the sprite grid.
     */
    int[][] posArray = {{0, 0}, {0, 2}, {0, 37}, {0, 72}, {42, 2}, {42, 37}, {42, 72}};
    /**
     * Uses the same slot indexing for the status grid: rows are 36 pixels apart and the right
     * column starts 108 pixels in, clearing the 102-pixel-wide status rows.
     */
    int[][] statusPosArray = {{0, 0}, {0, 0}, {0, 36}, {0, 72}, {108, 0}, {108, 36}, {108, 72}};

    UIView partyWindow;
    public UIView statusWindow;
    UIView partyButtonView;
    HashMap<Integer, Button> partyButton;
    HashMap<String, BarView> partyHpBar;
    HashMap<String, BarView> partyExpBar;

    public PartyView(BaseScene _scene) {
        super();
        scene = _scene;

        setSize(Const.SCREEN_WIDTH, 120);

        partyWindow = new UIView();
        partyWindow.setBorder();
        partyWindow.setColor(Colors.WindowBlue);
        partyWindow.setSize(94, 114);
        partyWindow.moveTo(20, 0);
        addView(partyWindow);

        statusWindow = new UIView();
        statusWindow.setBorder();
        statusWindow.setColor(Colors.WindowBlue);
        statusWindow.setSize(width - 40 - 100, 114);
        statusWindow.moveTo(120, 0);
        addView(statusWindow);

        partyButtonView = new UIView();
        partyButtonView.setSize(94, 114);
        partyButtonView.moveTo(20, 0);
        // Added after partyWindow so the buttons sit over the sprites, and kept in a separate view
        // so removeAllViews on partyWindow leaves them in place.
        addView(partyButtonView);

        partyButton = new HashMap<Integer, Button>();

        for (int i = 1; i <= 6; i++) {
            Button pb = new Button();
            pb.setSize(40, 34);
            pb.setRadius(0);
            pb.setColor(Colors.Clear);
            // Buttons stay invisible but clickable until setSelect shows them as slot outlines.
            pb.setAlpha(0);
            pb.moveTo(posArray[i][0] + 6, posArray[i][1] + 2);
            pb.setOnClickListener(clicked);
            // The slot number is stored as the button name and parsed back in the click listener.
            pb.name = String.valueOf(i);
            partyButtonView.addView(pb);

            partyButton.put(i, pb);
        }


        partyHpBar = new HashMap<>();
        partyExpBar = new HashMap<>();
    }

    /**
     * 0 means nothing is selected; otherwise it is the slot chosen by the first tap, and
     * selectedChara is the id that slot held then.
     */
    int selectedPos = 0;
    String selectedChara = "";

    View.OnClickListener clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Button pb = (Button) v;
            HashMap<Integer, String> party = GameData.getInstance().party;

            int selected = Integer.parseInt(pb.name);
            String charaId = party.get(selected);

            // Tapping the selected slot a second time cancels the selection.
            if (selectedPos > 0 && selected == selectedPos) {
                clearSelect();
            } else {
                boolean isChanged = false;
                if (charaId != null) {

                    if (selectedPos > 0) {
                        isChanged = true;

                        // Swap example: slot 2 is selected holding A, and the player taps slot 5
                        // holding B; slot 5 gets A and slot 2 gets B.
                        party.put(selected, selectedChara);
                        party.put(selectedPos, charaId);

                    } else {
                        // A first tap only counts on an occupied slot; tapping an empty slot with
                        // nothing selected does nothing.
                        selectedPos = selected;
                        selectedChara = charaId;

                        setSelect();
                    }
                } else {

                    if (selectedPos > 0) {
                        isChanged = true;

                        // Moving to an empty slot empties the old one, so the number of members
                        // stays the same.
                        party.remove(selectedPos);
                        party.put(selected, selectedChara);
                    }
                }

                // Any change ends the selection and redraws, since slot contents have moved.
                if (isChanged) {
                    clearSelect();

                    updatePartyStatus();
                }

            }
        }
    };

    /**
     * Hides all slot buttons again with alpha 0; their outlines are kept but not visible.
     */
    void clearSelect() {
        selectedPos = 0;
        selectedChara = "";
        for (Map.Entry<Integer, Button> entry : partyButton.entrySet()) {
            entry.getValue().setAlpha(0);
        }
    }

    void setSelect() {
        Log.v(TAG, "setSelect called");
        for (Map.Entry<Integer, Button> entry : partyButton.entrySet()) {
            int i = entry.getKey();
            Button button = entry.getValue();

            // The selected slot gets a thick lime outline and the rest get thin ones, and all
            // become visible so the player sees where a second tap can go.
            if (i == selectedPos) {
                button.setStroke(3, Colors.Lime);
            } else {
                button.setStroke(1, Colors.Snow);
            }
            button.setAlpha(1);
        }
    }


    // パーティのステータス表示の更新
    public void updatePartyStatus() {
        Log.v(TAG, "updatePartyStatus called");

        // Everything is rebuilt on each call, so old sprites, rows and bars are removed and the
        // bar maps cleared before refilling.
        partyWindow.removeAllViews();
        statusWindow.removeAllViews();

        partyHpBar.clear();
        partyExpBar.clear();

        HashMap<Integer, String> party = GameData.getInstance().party;
        HashMap<String, Chara> charaData = GameData.getInstance().charaData;

        for (int i = 1; i <= 6; i++) {
            String charaId = party.get(i);

            if (charaId == null) {
                continue;
            }
            Chara cc = charaData.get(charaId);
            // Called for each shown member before its HP maximum is read for the bar below.
            Data.getItemBonus(cc);

            // 画像追加
            CustomImage charaView = new CustomImage();
            charaView.setImage(cc.image);
            charaView.setToScale(0.5f);

            // Centres the half-scale sprite on x + 20 of the slot and puts its bottom at y + 35;
            // for slot 4 at (42, 2) the centre is 62 and the bottom 37.
            charaView.moveTo(posArray[i][0] + 20 - (int) (charaView.width * 0.5f), posArray[i][1] + 35 - (int) (charaView.height));
            partyWindow.addView(charaView);


            UIView statusView = new UIView();
            statusView.setSize(102, 35);
            statusView.moveTo(statusPosArray[i][0], statusPosArray[i][1]);
            statusWindow.addView(statusView);

            // アイコン
            CustomImage iconView = new CustomImage();
            iconView.setImage("icon_" + cc.image);
            iconView.setSize(16, 16);
            iconView.setBorder();
            iconView.moveTo(4, 4);
            statusView.addView(iconView);

            // 名前
            Label nameLabel = new Label(24, 2, 80, 16);
            nameLabel.setText(cc.name);
            nameLabel.setFont("bold");
            nameLabel.setTextSize(11f);
            nameLabel.setMaxLines(1);
            nameLabel.adjustTextSize();
            statusView.addView(nameLabel);

            // レベル
            Label levelLabel = new Label(4, 20, 36, 14);
            levelLabel.setFont("molot");
            levelLabel.setText("Lv " + cc.level);
            levelLabel.setTextSize(10);
            statusView.addView(levelLabel);

            // HPバー
            BarView hpBar = new BarView(40, 22, 60, 6);
            hpBar.setMax(cc.getMaxHp());
            // HP starts full here; updateCharaHp later applies quest values.
            hpBar.setVal(cc.getMaxHp());
            hpBar.setForeColor(Colors.Lime);
            hpBar.setColor(Colors.Orangered);
            statusView.addView(hpBar);

            // EXPバー
            BarView expBar = new BarView(40, 27, 60, 6);
            // The bar runs from 0 to the experience needed at the current level and is filled to
            // the current exp.
            expBar.setMax(Data.getNextExp(cc.level));
            expBar.setVal(cc.exp);
            expBar.setForeColor(Colors.Skyblue);
            expBar.setColor(Colors.Gray);
            expBar.setSec(0.5f);
            statusView.addView(expBar);

            // Keyed by character id, not by slot, so the update methods find bars by id after any
            // rearrangement followed by this redraw.
            partyHpBar.put(cc.id, hpBar);
            partyExpBar.put(cc.id, expBar);
        }
    }

    // HP
    public void updateCharaHp(QuestData questData, boolean setNow) {
        // Walks the party map and updates only members that have an entry in questData.partyHp;
        // each such member needs a bar from the last updatePartyStatus.
        HashMap<Integer, String> party = GameData.getInstance().party;

        Log.v(TAG, "updateCharaHp called");

        for (Map.Entry<Integer, String> entry : party.entrySet()) {
            String charaId = entry.getValue();
            Integer hp = questData.partyHp.get(charaId);

            if (hp != null) {
                BarView hpBar = partyHpBar.get(charaId);
                if (setNow) {
                    // With setNow, setNowVal receives the value before setVal; otherwise only
                    // setVal is called.
                    hpBar.setNowVal(hp);
                }
                hpBar.setVal(hp);
            }
        }
    }

    // 経験値
    public void updateCharaExp() {
        HashMap<Integer, String> party = GameData.getInstance().party;
        HashMap<String, Chara> charaData = GameData.getInstance().charaData;
        Log.v(TAG, "updateCharaExp called");

        boolean isLevelUp = false;

        for (Map.Entry<Integer, String> entry : party.entrySet()) {
            // pos is the slot number, used to place the label over that member's status row.
            int pos = entry.getKey();
            String charaId = entry.getValue();
            Chara chara = charaData.get(charaId);
            if (chara == null) {
                continue;
            }
            BarView expBar = this.partyExpBar.get(charaId);
            expBar.setVal(chara.exp);

            int maxExp = Data.getNextExp(chara.level);
            // Level-up is shown once exp has reached the bar maximum; this method only displays it
            // and does not change level or exp.
            if (chara.exp >= maxExp) {

                // レベルアップ表示
                Label levelUpLabel = new Label(0, 0, 96, 16);
                // A y offset of 20 puts the label on the level-and-bars line of the row.
                levelUpLabel.moveTo(statusPosArray[pos][0], statusPosArray[pos][1] + 20);
                levelUpLabel.setText("level up");
                levelUpLabel.setFont("molot");
                levelUpLabel.setTextColor(Colors.Cornflowerblue);
                levelUpLabel.clearDropShadow();
                levelUpLabel.setStroke(2, Colors.White);
                levelUpLabel.setGravity(Gravity.RIGHT);

                levelUpLabel.setTextSize(11);

                statusWindow.addView(levelUpLabel);

                float showTime = 0.3f;
                float pauseTime = 1f;

                // 1600 ms matches the end of the fade-out: 300 + 1000 + 300.
                levelUpLabel.dismissDelay(1600);

                AnimationSet anim = new AnimationSet(true);

                AlphaAnimation alpha1 = new AlphaAnimation(0f, 1.0f);
                // Timing in ms: fade in runs 300–600, fade out 1300–1600, and the upward move
                // 800–1300.
                alpha1.setStartOffset((long) (1000 * showTime));
                alpha1.setDuration((long) (1000 * showTime));
                anim.addAnimation(alpha1);

                AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 0);
                alpha2.setStartOffset((long) (1000 * (showTime + pauseTime)));
                alpha2.setDuration((long) (1000 * showTime));
                anim.addAnimation(alpha2);

                // Moves up by the label's own height (−1 relative to self).
                TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
                translate.setStartOffset((long) (1000 * (showTime + 0.5f)));
                translate.setDuration((long) (1000 * 0.5f));
                anim.addAnimation(translate);

                anim.setFillEnabled(true);
                // Keeps the end state, faded and moved up, until the label is dismissed.
                anim.setFillAfter(true);
                levelUpLabel.startAnimation(anim);


                isLevelUp = true;
            }
        }

        // SEを鳴らす
        if (isLevelUp) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scene.playSound("lvup");
                }
            }, 800);

        }
    }
}
