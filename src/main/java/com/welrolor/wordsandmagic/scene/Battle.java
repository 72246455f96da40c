/*
 * Runs one real-time battle inside a quest scene. setup builds the stage from the living party
 * members and the encounter's enemies, then starts a chain of delayed handler posts: an optional
 * boss card, the enemy list, then ready/start, ending in gameLoop. gameLoop re-posts itself every
 * frameDelay ms through nextLoop. Each tick advances the timelines and turns characters whose turn
 * has come into action logs. selectAction and attack resolve damage, healing and status at once,
 * and eventManage only replays those logs as timed animations while isEvent holds the loop. When
 * one side has no living characters, endLoop writes HP and combo back to questData and moveToQuest
 * hands the result to the scene.
 */
package com.welrolor.wordsandmagic.scene;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.welrolor.category.AnimationView;
import com.welrolor.category.BarView;
import com.welrolor.category.Button;
import com.welrolor.category.Colors;
import com.welrolor.category.CustomImage;
import com.welrolor.category.Label;
import com.welrolor.category.LinearView;
import com.welrolor.category.UIView;
import com.welrolor.wordsandmagic.function.Basic;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.function.DBAdapter;
import com.welrolor.wordsandmagic.function.Data;
import com.welrolor.wordsandmagic.function.Message;
import com.welrolor.wordsandmagic.gamedata.Chara;
import com.welrolor.wordsandmagic.gamedata.Event;
import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.gamedata.QuestData;
import com.welrolor.wordsandmagic.gamedata.Skill;
import com.welrolor.wordsandmagic.gamedata.Stage;
import com.welrolor.wordsandmagic.window.InputWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

/**
 * The constructor builds the fixed views once. setup resets the per-battle collections and flags
 * and places the characters, so setup must run before any loop, event or button logic touches
 * charaData or the views.
 */
public class Battle {

    final String TAG="Battle";

    GameData gameData = GameData.getInstance();
    DBAdapter dbAdapter = new DBAdapter();
    /**
     * Every delayed step is posted to this one handler: intro cards, game ticks, animation
     * runnables and end-of-event callbacks. Runnables with the same delay therefore run in the
     * order they were posted, which eventEnd relies on.
     */
    Handler handler = new Handler();
    /**
     * The root is shared through Const. The constructor adds sceneView to it, release removes it,
     * and blackIn/blackOut fade the whole root rather than just this scene.
     */
    UIView rootView = Const.rootView;

    QuestScene scene;
    /**
     * sceneView holds everything. stageView is the 360-tall battlefield and is emptied in setup
     * and moveToQuest. subView is recreated inside stageView for each battle to hold treasure
     * chests. timeLineView holds the timeline bar and the next-actor icon.
     */
    UIView sceneView, stageView, subView, timeLineView, timeLine;
    CustomImage nextCharaImage;
    Event questEvent;
    QuestData questData;
    Stage stage;
    InputWindow inputWindow;
    Button pauseButton, boostButton, recoverButton;
    BarView recoverBar;
    Label goldNameLabel, goldLabel, expNameLabel, expLabel;
    LinearView screen;
    Label screenLabel;
    Button screenButton;

    UIView pauseScreen, pauseWindow;
    Label pauseLabel;
    Button pauseCloseButton, retireButton, changeLangButton, sensitivityButton, nextPosButton;

    /**
     * Prepares a new battle from the quest state and the encounter. It resets flags and
     * collections, places living party members in slots 1-6 and enemies in slots 7-13, rolls
     * initiative and starting timeline positions, then starts the intro chain (dispBoss or
     * dispEnemyName, then gameReady, then gameLoop).
     */
    void setup(QuestData data, Event event) {
        questEvent = event;
        sceneView.setVisibility(View.VISIBLE);
        isAuto = false;
        // tmpData stores the auto flag as an Object, so it is cast before use. In auto battles the
        // timeline drives party members as well as enemies, and the speed toggle is shown.
        if(gameData.tmpData.containsKey("auto") && (boolean)gameData.tmpData.get("auto")){
            isAuto = true;
            boostButton.setVisibility(View.VISIBLE);
        }else{
            boostButton.setVisibility(View.GONE);
        }

        screenButton.setVisibility(View.GONE);
        stageView.removeAllViews();
        charaData.clear();
        players.clear();
        enemies.clear();
        activeCharas.clear();
        btPos.clear();
        hpBars.clear();
        battleEvents.clear();
        statusLamps.clear();
        eventList.clear();
        isPause=false;
        isStart=true;
        questData=data;
        stage=questData.stage;
        isEvent=false;
        isCombo=false;
        isSpeedup=false;
        isWin=false;
        isTreasure=false;
        charaNum = 0;
        nextChara="";
        isCharaAction=false;
        isEnd=false;
        isMoved=false;
        // Starts the combo bar from the value it already holds, so the combo carried over from
        // earlier fights is redrawn before the input window is set up with questData.combo.
        inputWindow.comboBar.setVal(inputWindow.comboBar.val, true);
        pauseScreen.setVisibility(View.GONE);
        // The three option buttons sit at y 210, 280 and 350 and are 48 tall, so the 420-tall
        // window is needed to show the last one (ending at 398). English or auto play hides them
        // and shrinks the window to 240, which still fits back and retire.
        if(gameData.isEnglish || isAuto){
            pauseWindow.setSize(300, 240);
            changeLangButton.setVisibility(View.GONE);
            sensitivityButton.setVisibility(View.GONE);
            nextPosButton.setVisibility(View.GONE);
        }else{
            pauseWindow.setSize(300, 420);
            changeLangButton.setVisibility(View.VISIBLE);
            sensitivityButton.setVisibility(View.VISIBLE);
            nextPosButton.setVisibility(View.VISIBLE);
        }
        updateGoldExp();
        boostSpeed = false;
        // Boost only takes effect in auto play. The saved gameData.isBoost restores the last
        // choice, and changeBoost writes it back.
        if(isAuto && gameData.isBoost)boostSpeed=true;
        if(boostSpeed){
            boostButton.setColor(Colors.Limegreen);
            boostButton.setIcon("fa-play");
        }else{
            boostButton.setColor(Colors.Steelblue);
            boostButton.setIcon("fa-forward");
        }
        // gameSpeed multiplies timeline progress per tick. Manual play runs at 0.85, and auto play
        // runs at 2.0, or 4.0 when boosted. The field defaults (12 fps, speed 1.0) are always
        // overwritten here.
        gameSpeed = 0.85f;
        gameFps = 24;
        if(isAuto){
            gameSpeed = boostSpeed ? 4.0f : 2.0f;
        }

        // Integer division truncates: 1000 / 24 gives 41 ms between ticks rather than 41.67, so a
        // tick is slightly faster than the 1/24 s that gameLoop uses as frameSec.
        frameDelay = (int)(1000/gameFps);
        Log.v(TAG, "gameSpeed : "+gameSpeed+", frameDelay : "+frameDelay);
        String[] listData = dbAdapter.getText(8);
        Log.v(TAG, listData[0]+","+listData[1]+","+listData[2]);

        CustomImage backImage = new CustomImage();
        backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backImage.setImage("stage_"+stage.image);
        backImage.setToScale(0.62f);
        stageView.addView(backImage);

        // Added to stageView after the background but before any character, so treasure chests
        // placed in it by charaDefeat draw above the backdrop and below the characters.
        subView = new UIView(0, 0, Const.SCREEN_WIDTH, 360);
        stageView.addView(subView);

        // The input window starts from the combo count saved in questData, so a combo survives
        // across the battles of a quest until endLoop stores it again.
        inputWindow.setup(stage, isAuto, questData.combo);
        initiative = 0;
        // Despite the names, these end up holding the largest speedBonus on each side, not a sum.
        // They feed only the initiative roll.
        float totalPlayerSpeed=0, totalEnemySpeed=0;

        // The party map goes from slot number to character id. Members whose saved HP is 0 or less
        // are skipped entirely and get no image, bar, lamps or slot. Each member gets a copy of
        // the master data with battle parameters, and HP is restored from questData.partyHp.
        for(HashMap.Entry<Integer, String> entry : gameData.party.entrySet()){
            int posNum = entry.getKey();
            String charaId = entry.getValue();
            // partyHp is indexed by the same character id as gameData.party's values. endLoop
            // writes every player's HP back there, so a fallen member stays out of later battles
            // until their HP is raised elsewhere.
            if(questData.partyHp.get(charaId) > 0) {
                Chara chara = gameData.charaData.get(charaId).copy();
                charaData.put(chara.id, chara);
                players.add(chara.id);
                chara.setTmpParams();
                chara.hp = questData.partyHp.get(charaId);
                CustomImage charaImage = new CustomImage();
                charaImage.setImage(chara.image);
                charaImage.setToScale(0.7f);
                stageView.addView(charaImage);
                charaImages.put(chara.id, charaImage);
                chara.imageHeight = charaImage.height;
                chara.imageWidth  = charaImage.width;
                CustomImage charaIcon = new CustomImage(50, 236, 20, 20);
                charaIcon.setImage("icon_" + chara.image);
                charaIcon.setBorder();
                charaIcon.setVisibility(View.GONE);
                stageView.addView(charaIcon);
                charaIcons.put(chara.id, charaIcon);
                // posArray gives the bottom-centre point of a slot. chara.posx/posy become the
                // image's top-left home position. For example, slot 5 is (100, 165), so an image
                // 40 wide and 50 tall gets home (80, 115). Step-forward and cover animations
                // always return to this home.
                float posx = posArray[posNum][0];
                float posy = posArray[posNum][1];
                chara.posx = posx - chara.imageWidth * 0.5f;
                chara.posy = posy - chara.imageHeight;
                // charaMove places the image at the same top-left and stores it in tmpx/tmpy.
                // tmpx/tmpy track where the image is currently shown, while posx/posy stay fixed
                // as the home.
                charaMove(chara, posx, posy);
                chara.posNum = posNum;
                btPos.put(posNum, chara.id);

                // Player slots 4 to 6 are the front row. Enemies use posNum > 9 instead.
                chara.isFore = posNum > 3;

                // The HP bar is 40 wide and centred under the feet, one unit below the slot point,
                // so it moves with the slot and not with animations.
                BarView hpBar = new BarView(posx - 20, posy + 1, 40, 4);
                stageView.addView(hpBar);
                hpBar.setColor(Colors.Red);
                hpBar.setMax(chara.maxHp);
                hpBar.setVal(chara.hp);
                hpBar.setSec(0.2f);
                hpBars.put(chara.id, hpBar);

                HashMap<String, UIView> statusLamp = new HashMap<String, UIView>();
                float px=posx-20;
                int i=0;
                // Four 8-unit lamps sit side by side from x-20 (covering x-20 to x+12) just above
                // the slot point. They follow statusArray order, and statusColors is indexed in
                // step, so the two arrays must stay the same length and order. changeStatus
                // toggles them by key.
                for(String key : statusArray){
                    UIView lamp = new UIView(px, posy-8, 8, 8);
                    lamp.setBorder();
                    lamp.setRadius(0);
                    lamp.setStroke(1, Colors.Black);
                    lamp.setColor(statusColors[i]);
                    lamp.setVisibility(View.GONE);
                    stageView.addView(lamp);
                    statusLamp.put(key, lamp);
                    px+=8;
                    i++;
                }
                statusLamps.put(chara.id, statusLamp);
                // Keeps the maximum speedBonus among placed party members for the initiative roll
                // below.
                if(chara.speedBonus > totalPlayerSpeed)totalPlayerSpeed=chara.speedBonus;
            }
        }
        // bossFlag is 0 for a normal fight, 1 for a boss and 2 for a stage boss. Any non-zero
        // value routes the intro through dispBoss.
        bossFlag=0;
        // Enemies always start at full HP. An attackType starting with "f" prefers the front
        // column (slots 10-12, x 260), and any other type prefers the back column (7-9, x 320).
        // Three slots are tried from that start, then the first free slot 7-12. For example, three
        // "f" enemies take 10, 11 and 12, and a fourth falls back to 7. If 7-12 are all taken,
        // posNum stays -1 and the enemy is left out of the fight.
        for(Chara chara : questEvent.enemies){
            chara.setTmpParams();
            chara.hp = chara.maxHp;
            int num = (chara.attackType.startsWith("f")) ? 10 : 7;
            int posNum = -1;
            if(!chara.isBoss){
                boolean flag=false;
                for(int i=0;i<3;i++) {
                    if(!btPos.containsKey(num)){
                        posNum=num;
                        flag=true;
                        break;
                    }
                    num++;
                }
                if(!flag){
                    for(int i=7;i<=12;i++){
                        if(!btPos.containsKey(i)){
                            posNum=i;
                            break;
                        }
                    }
                }
                btPos.put(posNum, chara.id);
            }else {
                // A boss always takes slot 13 (290, 165) between the two columns. Slots 8 and 11,
                // the middle row on either side of it, are reserved with empty ids so regular
                // enemies are pushed to the top and bottom rows.
                posNum = 13;
                bossFlag = chara.isStageBoss ? 2 : 1;
                btPos.put(8, "");
                btPos.put(11, "");
            }

            // Only placed enemies join charaData and the enemies list. For bosses, btPos is
            // written here because the branch above only reserved the neighbours.
            if(posNum>=0){
                chara.posNum = posNum;
                charaData.put(chara.id, chara);
                enemies.add(chara.id);
                btPos.put(posNum, chara.id);
                // Slots 10-12 and the boss slot 13 count as front row for enemies, which decides
                // targeting and the "w" skill spread in selectAction.
                chara.isFore = posNum > 9;

                // create Image
                float posx = posArray[posNum][0];
                float posy = posArray[posNum][1];
                CustomImage charaImage = new CustomImage();
                charaImage.setImage(chara.image);
                charaImage.reverse();
                charaImage.setToScale(0.7f);
                stageView.addView(charaImage);
                charaImages.put(chara.id, charaImage);
                chara.imageHeight = charaImage.height;
                chara.imageWidth  = charaImage.width;
                // Unlike player icons, enemy icons are left visible from the start. setTimeLine
                // later moves them along the timeline bar.
                CustomImage charaIcon = new CustomImage(50, 236, 20, 20);
                charaIcon.setImage("icon_" + chara.image);
                charaIcon.setBorder();
                stageView.addView(charaIcon);
                charaIcons.put(chara.id, charaIcon);
                chara.posx = posx - chara.imageWidth * 0.5f;
                chara.posy = posy - chara.imageHeight;
                charaMove(chara, posx, posy);

                // create HpBar
                BarView hpBar = new BarView(posx - 20, posy + 1, 40, 4);
                stageView.addView(hpBar);
                hpBar.setColor(Colors.Red);
                hpBar.setMax(chara.maxHp);
                hpBar.setVal(chara.hp);
                hpBar.setSec(0.2f);
                hpBars.put(chara.id, hpBar);

                HashMap<String, UIView> statusLamp = new HashMap<String, UIView>();
                float px=posx-20;
                int i=0;
                for(String key : statusArray){
                    UIView lamp = new UIView(px, posy-8, 8, 8);
                    lamp.setBorder();
                    lamp.setRadius(0);
                    lamp.setStroke(1, Colors.Black);
                    lamp.setColor(statusColors[i]);
                    lamp.setVisibility(View.GONE);
                    stageView.addView(lamp);
                    statusLamp.put(key, lamp);
                    px+=8;
                    i++;
                }
                statusLamps.put(chara.id, statusLamp);
                if(chara.speedBonus > totalEnemySpeed)totalEnemySpeed=chara.speedBonus;
            }
        }

        // Slots 13, 9 and 12 are the lowest ones on screen apart from the top row. Raising them in
        // this order leaves slot 12 on top, then 9, then 13, so their images, HP bars and lamps
        // are not hidden behind neighbours placed later.
        int[] foreNums = {13, 9, 12};
        for(int foreNum : foreNums){
            if(btPos.containsKey(foreNum)){
                String charaId = btPos.get(foreNum);
                charaImages.get(charaId).bringToFront();
                hpBars.get(charaId).bringToFront();
                for(HashMap.Entry<String, UIView> entry : statusLamps.get(charaId).entrySet()){
                    entry.getValue().bringToFront();
                }
            }
        }

        // initiative is 0 for none, 1 for player advantage and 2 for enemy advantage. An unaware
        // enemy gives the player the advantage outright. Otherwise each side rolls 0-100 scaled by
        // (1 + its best speedBonus), and an advantage needs a gap of at least 50. For example, a
        // player roll of 80 with bonus 0.5 gives 120, and an enemy roll of 60 with bonus 0 gives
        // 60: the gap of 60 gives initiative 1. A gap of 40 leaves it at 0.
        if(questEvent.isNoAware){
            initiative = 1;
        }else {
            float playerInit = Basic.getRandom(0, 100);
            playerInit += playerInit * totalPlayerSpeed;
            float enemyInit = Basic.getRandom(0, 100);
            enemyInit += enemyInit * totalEnemySpeed;
            if (Math.abs(playerInit - enemyInit) >= 50) {
                initiative = (playerInit > enemyInit) ? 1 : 2;
            }
        }

        // Only characters moved by the timeline get a head start: everyone in auto play, only
        // enemies in manual play. The start is 0-30 plus 0-30 scaled by half the speedBonus. For
        // example, speedBonus 1.0 with rolls 20 and 10 gives 20 + 10*1.0*0.5 = 25 out of 100.
        for(HashMap.Entry<String, Chara> entry : charaData.entrySet()){
            Chara chara = entry.getValue();
            if(chara.hp>0 && (isAuto || chara.isEnemy)){
                chara.timePos = Basic.getRandom(0, 30);
                chara.timePos += Basic.getRandom(0, 30) * chara.speedBonus * 0.5f;
                setTimeLine(chara);
            }
        }

        // Raising updateFlag makes the first idle tick of gameLoop draw the first word.
        inputWindow.clear();
        inputWindow.updateFlag=true;
        // In manual play the party acts by typing, not by the timeline. The next-actor icon shows
        // who the finished word will trigger, and findNextChara picks it starting from charaNum 0.
        if(isAuto) {
            nextCharaImage.setVisibility(View.GONE);
        }else{
            nextCharaImage.setVisibility(View.VISIBLE);
            inputWindow.updateNextString();
            findNextChara();
        }
        screen.setVisibility(View.GONE);
        blackIn();
        // A boss gets its own card before the enemy list. Both paths end in gameReady, so the loop
        // never starts before the intro has finished.
        if(bossFlag>0){
            dispBoss();
        }else{
            dispEnemyName();
        }
    }

    /**
     * Walks players in placement order starting at charaNum, wrapping to index 0, and checks at
     * most players.size() entries. The first living one becomes nextChara and its index becomes
     * charaNum. For example, with three players, charaNum 2 and the player at index 2 down, index
     * 0 is chosen. If nobody is alive, nextChara and charaNum keep their previous values.
     */
    void findNextChara(){
        Log.v(TAG, "findNextChara called");
        int tmpNum=charaNum;
        int max=players.size();
        for(int i=0;i<max;i++) {
            if(tmpNum>=max)tmpNum=0;
            Chara myChara = charaData.get(players.get(tmpNum));
            if(myChara.hp<=0){
                tmpNum++;
                continue;
            }
            Log.v(TAG, "nextChara : " + myChara.name);
            nextChara = myChara.id;
            charaNum  = tmpNum;
            nextCharaImage.setImage("icon_" + myChara.image);
            break;
        }
    }

    /**
     * Restarts the event's background music through the scene, the same call gameReady makes at
     * the start of a fight.
     */
    public void playMusic(){
                scene.playMusic(questEvent.bgm);
    }

    /**
     * Shows a full-screen card with the first placed enemy's picture, name and description. The
     * card lasts 2.5 s, or 1.5 s when boosted; the window fades over the last 500 ms, the screen
     * is removed at the end, and dispEnemyName is then posted.
     */
    void dispBoss(){
        Log.v(TAG, "dispBoss called");
        UIView screen = new UIView();
        screen.setSizeParent();
        screen.setBackgroundColor(Colors.Screen);
        // A clickable full-parent screen swallows taps so nothing underneath can be pressed during
        // the card.
        screen.setClickable(true);
        sceneView.addView(screen);

        String enemyId=enemies.get(0);
        Chara enemy=charaData.get(enemyId);
        UIView window = new UIView(0, 0, Const.CONTENT_WIDTH, 272);
        window.setBorder();
        window.setColor(Colors.WindowBlue);
        window.moveTo(Const.SCREEN_WIDTH/2-Const.CONTENT_WIDTH/2, 160);
        screen.addView(window);

        Label label = new Label(0, 4, Const.CONTENT_WIDTH, 28);
        label.setFont("molot");
        label.setTextSize(24);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Colors.Tomato);
        label.clearDropShadow();
        label.setStroke(2, Colors.White);
        label.setText("Boss alert!");
        window.addView(label);

        CustomImage imageView = new CustomImage();
        imageView.setImage(enemy.image);
        imageView.setToSize(1.0f, 192, 108);
        // Centres the picture on x 140 with its bottom edge at y 148, just above the name label at
        // 158.
        imageView.moveTo(140 - imageView.width * 0.5f, 148 - imageView.height);
        window.addView(imageView);

        Label nameLabel = new Label(0, 158, Const.CONTENT_WIDTH, 24);
        nameLabel.setText(enemy.getName());
        nameLabel.setTextSize(18);
        nameLabel.setGravity(Gravity.CENTER);
        window.addView(nameLabel);

        Label descLabel = new Label(6, 188, 268, 80);
        // The description text is looked up by the key "mon" plus the enemy number.
        String desc = Message.msg("mon" + enemy.enemyNum);
        descLabel.setText(desc);
        window.addView(descLabel);
        int sec = boostSpeed ? 1500 : 2500;

        window.fadeOutDelay(sec - 500, 500);
        sceneView.removeDelay(screen, sec);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dispEnemyName();
            }
        }, sec);
    }

    /**
     * Lists every placed enemy as "name Lv.level", one per line, followed by a blank line and the
     * appearance text in the current language. It shows for 1.8 s (1.0 s boosted) before gameReady
     * is posted.
     */
    void dispEnemyName(){
        Log.v(TAG, "dispEnemy called");
        UIView screen = new UIView();
        screen.setSizeParent();
        screen.setBackgroundColor(Colors.Screen);
        screen.setClickable(true);
        sceneView.addView(screen);
        LinearView window = new LinearView();
        // Height 0 with setHeightContent lets the window grow to fit however many enemy lines
        // there are. addScrollPadding adds the bottom margin.
        window.setSize(Const.CONTENT_WIDTH, 0);
        window.moveTo(Const.SCREEN_WIDTH/2-Const.CONTENT_WIDTH/2, 160);
        window.setHeightContent();
        window.setBorder();
        window.setColor(Colors.WindowBlue);
        screen.addView(window);
        String enemyList="";
        for(String enemyId : enemies){
            Chara enemy=charaData.get(enemyId);
            enemyList+=enemy.getName()+" Lv."+enemy.level+"\n";
        }
        enemyList+="\n";
        enemyList+=(gameData.isEnglish) ? "appeard!" : "があらわれた！";

        Label label = new Label();
        label.moveTo(6, 4);
        label.setText(enemyList);
        window.addView(label);
        window.addScrollPadding(6);
        int sec = boostSpeed ? 1000 : 1800;
        window.fadeOutDelay(sec-500, 500);
        sceneView.removeDelay(screen, sec);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                        gameReady();
            }
        }, sec);
    }

    /**
     * Shows "ready..." and then "start!!" on the full-screen label, and starts the music. After 2
     * s (1 s boosted) it applies the initiative effects, records startTime and runs the first
     * gameLoop tick.
     */
    void gameReady(){
        Log.v(TAG, "gameReady called");
        screen.setVisibility(View.VISIBLE);
        screenLabel.setVisibility(View.VISIBLE);
        screenLabel.setText("ready...");
        screenLabel.setTextColor(Colors.Cornflowerblue);
        int readySec = boostSpeed ? 500 : 1000;
        int startSec = boostSpeed ? 1000 : 2000;
        scene.playMusic(questEvent.bgm);

        // The software keyboard is only needed in manual play with English words.
        if(!isAuto && (gameData.isEnglish || gameData.isWordEnglish))inputWindow.showKeyboard(true);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenLabel.setText("start!!");
                screenLabel.setTextColor(Colors.Tomato);
            }
        }, readySec);

        // startTime is taken here, after the intro, so the 5-second advantage window in gameLoop
        // is measured from the moment play begins.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screen.setVisibility(View.GONE);
                if(initiative==1) {
                    showBattleMessage(100470);
                    inputWindow.infoLabel.setTextColor(Colors.Cyan);
                    inputWindow.infoLabel.setText("advantage : player");
                }else if(initiative==2) {
                    showBattleMessage(100471);
                    inputWindow.infoLabel.setTextColor(Colors.Yellow);
                    inputWindow.infoLabel.setText("advantage : enemy");
                    // Enemy advantage arms the tap-to-recover button. recoverBar has max 12, so
                    // twelve taps within the 5-second window cancel the advantage through
                    // recoverClicked.
                    recoverCount=0;
                    isRecover=false;
                    recoverBar.setVal(0, true);
                    recoverButton.fadeIn(300);
                }
                if(initiative>0)inputWindow.infoLabel.fadeIn(100);

                startTime = new Date().getTime();
                gameLoop();
            }

        }, startSec);
    }

    /**
     * isStart is true from setup until endLoop. isPause stops the tick chain until backToGame.
     * isWin holds the outcome read by moveToQuest.
     */
    public boolean isStart, isPause, isWin;
    int  bossFlag;
    boolean boostSpeed, isEvent, isCombo, isSpeedup, isAuto;
    /**
     * advantageSec caches the last countdown value shown, so the advantage label is rewritten only
     * when the whole second changes and not on every tick.
     */
    int initiative, advantageSec;
    long startTime, nowTime;
    public boolean isTreasure;

    /**
     * charaData holds both sides, keyed by id. btPos maps slot number to id, using an empty id for
     * slots reserved beside a boss. players and enemies keep placement order, which findNextChara
     * and checkCover depend on.
     */
    HashMap<String, Chara> charaData = new HashMap<String, Chara>();
    HashMap<Integer, String> btPos = new HashMap<Integer, String>();
    ArrayList<String> players = new ArrayList<String>();
    ArrayList<String> enemies = new ArrayList<String>();
    /**
     * Ids whose turn came up this tick. gameLoop empties it in the same tick by turning each entry
     * into action logs.
     */
    ArrayList<String> activeCharas = new ArrayList<String>();

    HashMap<String, CustomImage> charaImages = new HashMap<String, CustomImage>();
    HashMap<String, CustomImage> charaIcons = new HashMap<String, CustomImage>();

    HashMap<String, BarView> hpBars = new HashMap<String, BarView>();
    /**
     * FIFO queue of action logs from selectAction. One is started per tick, and only when no event
     * is running.
     */
    ArrayList<HashMap<String, Object>> battleEvents = new ArrayList<HashMap<String, Object>>();

    HashMap<String, HashMap<String, UIView>> statusLamps = new HashMap<String, HashMap<String, UIView>>();

    ArrayList<HashMap<String, Object>> eventList = new ArrayList<HashMap<String, Object>>();
    HashMap<String, Object> result = new HashMap<String, Object>();

    /**
     * charaNum indexes players for manual turn order. recoverCount counts recover taps against
     * recoverBar.max.
     */
    int charaNum, frameDelay, recoverCount, comboCount;
    float gameFps = 12.0f, gameSpeed = 1.0f;
    String nextChara = "";
    boolean isCharaAction, isEnd,isMoved, isRecover;

    Timer timer = new Timer();

    /**
     * One game tick. While paused or during an event it returns without posting another tick, so
     * the chain stops until eventEnd or the pause back button calls nextLoop. Otherwise it updates
     * the advantage countdown, starts the next queued event and expands this tick's active
     * characters into logs. Only when nothing is queued or running does it judge victory, handle
     * combo and input, advance the timelines and post the next tick.
     */
    void gameLoop(){
        // frameSec is the nominal length of a tick in seconds, 1/24 (about 0.0417). The input
        // timers are drained by this amount per idle tick.
        float frameSec=1f/gameFps;
        if(isPause || isEvent)return;

        nowTime = new Date().getTime();
        long time = nowTime-startTime;

        // The advantage lasts 5000 ms of wall time from startTime. The countdown uses integer
        // division of the elapsed milliseconds: at 2300 ms, 2300/1000 = 2 and 5 - 2 shows 3. Once
        // past 5000 ms the recover button and label are hidden and initiative returns to 0.
        if(initiative==1 || initiative==2){
            if(time>5000) {
                recoverButton.fadeOut(300);
                inputWindow.infoLabel.setVisibility(View.GONE);
                initiative=0;
            }else {
                int sec = (int)(5 - time/1000);
                if(advantageSec!=sec) {
                    if (initiative == 1) {
                        inputWindow.infoLabel.setText("advantage : player " + sec);
                    } else {
                        inputWindow.infoLabel.setText("advantage : enemy " + sec);
                    }
                    advantageSec=sec;
                }
            }
        }

        if(isEvent){
            nextLoop();
            return;
        }

        // 行動予約イベントの処理
        if(battleEvents.size()>0 && !isEvent){
            // Only the head of the queue starts per tick. eventManage sets isEvent, so following
            // ticks return at the top until the event's animations finish and eventEnd restarts
            // the loop.
            Log.v(TAG, "call eventManage");
            eventManage(battleEvents.get(0));
            battleEvents.remove(0);
        }

        // step1 行動するキャラのアクションを選択
        if(activeCharas.size()>0){
            // HP, status and rewards are changed inside selectAction and attack when the log is
            // built. The queued log only replays results that are already applied. Logs with
            // neither acts nor preActs are dropped. A character that passes the "wact" skill rate
            // gets a second, independent action queued right after the first.
            while(activeCharas.size()>0){
                String charaId = activeCharas.get(0);
                Chara chara = charaData.get(charaId);
                if(chara.hp>0){
                    HashMap<String, Object> actLog = selectAction(chara);
                    ArrayList<Object> acts    = (ArrayList<Object>)actLog.get("acts");
                    ArrayList<Object> preActs = (ArrayList<Object>)actLog.get("preActs");
                    if(acts.size()>0 || preActs.size()>0){
                        battleEvents.add(actLog);
                    }
                }
                if(chara.hp>0 && chara.checkSkillRate("wact")){
                    HashMap<String, Object> actLog = selectAction(chara);
                    ArrayList<Object> acts    = (ArrayList<Object>)actLog.get("acts");
                    ArrayList<Object> preActs = (ArrayList<Object>)actLog.get("preActs");
                    if(acts.size()>0 || preActs.size()>0){
                        battleEvents.add(actLog);
                    }
                }
                activeCharas.remove(0);
            }
        }

        // step2 イベントまたはキャラの移動が止まったらイベントを続けて処理
        if(activeCharas.size()<=0 && !isEvent && battleEvents.size()<=0){
            // 勝敗判定
            boolean playerSide=false, enemySide=false;
            // Victory is judged only when nothing is queued or running, so the final blow's
            // animation plays before the result screen. Living counts come straight from charaData
            // HP, which attack has already lowered.
            for(HashMap.Entry<String, Chara> entry : charaData.entrySet()) {
                Chara chara = entry.getValue();
                if(chara.hp>0){
                    if(chara.isEnemy){
                        enemySide=true;
                    }else{
                        playerSide=true;
                    }
                }
            }

            // A wipe-out of the party is checked first, so if both sides were somehow empty at
            // once the battle counts as lost.
            if(!playerSide){
                Log.v(TAG, "playerSide false");
                isWin=false;
                endLoop();
                return;
            }else if(!enemySide){
                Log.v(TAG, "enemySide false");
                isWin=true;
                endLoop();
                return;
            }else {
                isSpeedup=false;

                // 能力値ブーストの処理
                if(inputWindow.comboFlag){
                    // comboFlag, raised by the input window, queues every living party member at
                    // once. isCombo suppresses heals, cures, attack skills, cover and support
                    // shots in selectAction. Once those logs have played, the next idle tick ends
                    // the combo.
                    for(String charaId : players){
                        Chara chara = charaData.get(charaId);
                        if(chara.hp>0)activeCharas.add(charaId);
                    }
                    inputWindow.comboLabel.setVisibility(View.VISIBLE);
                    inputWindow.comboFlag = false;
                    isCombo=true;
                    isSpeedup=true;
                    nextLoop();
                    return;
                }else{
                    if(isCombo){
                        inputWindow.comboEnd();
                        isCombo=false;
                        isSpeedup=false;
                    }
                }

                // Boost also shortens every animation step and message, because they read
                // isSpeedup.
                if(boostSpeed)isSpeedup=true;

                // 次の行動キャラの選択＆入力サイクル開始
                if(!isAuto){
                    // Manual turn cycle. nextChara acts when the input window reports a finished
                    // word. The following idle tick sees isCharaAction and advances to the next
                    // living member. A finished subText of 8 or more characters also queues the
                    // member after nextChara. For example, with party A, B, C and charaNum 0, a
                    // 9-letter word queues A and B (charaNum 1), and the next idle tick moves on
                    // to C.
                    if(nextChara==null || charaData.get(nextChara).hp<=0)findNextChara();

                    if(isCharaAction){
                        isCharaAction=false;
                        charaNum++;
                        findNextChara();
                    }
                    if(inputWindow.isFinish){
                        if(!isCharaAction){
                            activeCharas.add(nextChara);
                            isCharaAction=true;
                            if(inputWindow.subText.length()>=8){
                                charaNum++;
                                findNextChara();
                                activeCharas.add(nextChara);
                            }
                        }
                        inputWindow.clear();
                        inputWindow.updateFlag=true;
                    }else{
                        // While a word is being typed, keyTime and the speed bar drain by frameSec
                        // per idle tick, about one unit per 24 ticks. Ticks skipped during events
                        // do not drain them.
                        if(inputWindow.subText.length()>0 && inputWindow.speedBar.val>0) {
                            inputWindow.keyTime -= frameSec;
                            inputWindow.speedBar.setVal(inputWindow.speedBar.val - frameSec, true);
                        }
                    }
                    // No new word is drawn while the enemy holds the advantage. updateFlag stays
                    // raised, so the word appears on the first tick after initiative drops back to
                    // 0.
                    if(inputWindow.updateFlag && initiative!=2){
                        inputWindow.updateString();
                        inputWindow.updateNextString();
                        inputWindow.updateFlag=false;
                    }
                }else{
                    // In auto play the timeline drives the party too. The input window only runs
                    // its own question, whose speed bar drains while isQuestion holds.
                    if(inputWindow.isFinish){
                        inputWindow.clear();
                        inputWindow.updateFlag=true;
                        inputWindow.isQuestion=false;
                    }
                    if(inputWindow.isQuestion && inputWindow.speedBar.val>0){
                        inputWindow.keyTime -= frameSec;
                        inputWindow.speedBar.setVal(inputWindow.speedBar.val - frameSec, true);
                    }

                    if(inputWindow.updateFlag && initiative!=2){
                        inputWindow.updateString();
                        inputWindow.updateFlag=false;
                    }
                }

                for (HashMap.Entry<String, Chara> entry : charaData.entrySet()) {
                    Chara chara = entry.getValue();
                    if (chara.hp > 0 && (isAuto || chara.isEnemy)) {
                        // 先制中は有利な側だけタイムラインを進める
                        if(initiative==0 || time>5000 || ((initiative!=1 || !chara.isEnemy) && (initiative!=2 || chara.isEnemy))) {
                            // While the advantage holds, only the favoured side's timeline moves:
                            // player advantage freezes enemies, and enemy advantage freezes
                            // timeline-driven players. Progress per tick is (10 + 10*speedBonus) *
                            // frameSec * gameSpeed. For example, speedBonus 0.5 in boosted auto
                            // play gives 15 * 0.0417 * 4 = 2.5, so a turn comes every 40 idle
                            // ticks. In manual play at 0.85 it is about 0.53 per tick.
                            chara.timePos += (10 + 10 * chara.speedBonus) * frameSec * gameSpeed;
                            // timePos is capped at 100 and stays there until ResetRunnable sets it
                            // to 0 at the end of the character's event. Because idle ticks resume
                            // only after that reset, the character is not queued twice for one
                            // turn.
                            if (chara.timePos >= 100) {
                                chara.timePos = 100;
                                activeCharas.add(chara.id);
                            }
                            setTimeLine(chara);
                        }
                    }
                }

                nextLoop();
            }
        }else{
            nextLoop();
            return;
        }
    }

    /**
     * Ends the battle. isStart drops, the result text and music play, and the result screen and
     * tap catcher fade in after 1 s. Every party member's current HP is saved, including 0 or
     * negative values left by overkill, which setup's greater-than-zero test then excludes. If the
     * player has not tapped within 3 s, moveToQuest runs on its own. Calling moveToQuest twice is
     * harmless because it checks isMoved.
     */
    void endLoop(){
        Log.v(TAG, "endLoop called");
        isStart=false;

        if(!isAuto && (gameData.isEnglish || gameData.isWordEnglish))inputWindow.showKeyboard(false);

        if(isWin) {
            screenLabel.setText("Battle Win!");
            screenLabel.setTextColor(Colors.Tomato);
            scene.playMusic("battle_win");
        }else{
            screenLabel.setText("Battle Lose...");
            screenLabel.setTextColor(Colors.Deepskyblue);
            scene.playMusic("battle_lose");
        }
        screen.fadeInDelay(1000, 300);
        screenButton.fadeInDelay(1000, 300);
        for(String charaId : players){
            Chara chara = charaData.get(charaId);
            questData.partyHp.put(charaId, chara.hp);
        }
        // An unfinished combo is closed before its count is saved, so questData.combo carries the
        // window's final comboCount into the next battle.
        if(isCombo)inputWindow.comboEnd();
        questData.combo=inputWindow.comboCount;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isMoved){
                    Log.v(TAG, "move by time");
                    moveToQuest();
                }
            }
        }, 3000);

    }


    /**
     * Bottom-centre point of each slot, indexed by slot number; row 0 is an unused filler. Slots
     * 1-3 are the party's back column (x 40) and 4-6 its front (x 100). Slots 7-9 are the enemy
     * back column (x 320) and 10-12 its front (x 260). Slot 13 is the boss spot. Rows run from y
     * 110 to 220, and slots n and n+3 share a row, which the "t" skill spread relies on.
     */
    int[][] posArray = {{0, 0}, {40, 110}, {40, 165}, {40, 220},
                    {100, 110}, {100, 165}, {100, 220},
                    {320, 110}, {320, 165}, {320, 220},
                    {260, 110}, {260, 165}, {260, 220}, {290, 165} };
    /**
     * Status keys used by the lamps and changeStatus. statusColors is indexed in the same order.
     */
    String[] statusArray = {"poison", "stun", "para", "stone"};
    int[] statusColors = {Colors.Purple, Colors.White, Colors.Yellow, Colors.Silver};
    String defeatSound="defeat";

    /**
     * Decides and fully resolves one turn, changing HP, status and useSkill immediately, and
     * returns {chara, acts, preActs} for eventManage to animate. Choices are tried in order, and
     * the first one taken returns: poison tick, a status that costs the turn, an opponent's
     * warning shot against a boss, heal, cure, attack skill, then normal attack with its
     * follow-ups (double/triple, sub-weapon, support shots, counter).
     */
    HashMap<String, Object> selectAction(Chara chara){
        Log.v(TAG, "selectAction called : "+chara.name);
        HashMap<String, Object> actLog = new HashMap<String, Object>();
        actLog.put("chara", chara.id);
        ArrayList<Object> acts = new ArrayList<Object>();
        ArrayList<Object> preActs = new ArrayList<Object>();
        actLog.put("acts", acts);
        actLog.put("preActs", preActs);

        if(chara.hp<=0)return actLog;

        // useCover is cleared on everyone, so each character can cover at most once within this
        // turn's hits.
        for(HashMap.Entry<String, Chara> entry : charaData.entrySet()) {
            Chara tmpChara = entry.getValue();
            tmpChara.useCover=false;
        }

        // Poison takes 20% of current HP, at least 1, but nothing when HP is 1, so poison alone
        // never kills. For example, HP 37 loses 7 and HP 3 loses 1. The tick happens before the
        // status check, so a poisoned and stunned character still takes it.
        if(chara.stPoison>0){
            HashMap<String, Object> preAction = new HashMap<String, Object>();
            preAction.put("act", "poison");
            HashMap<String, Object> result = new HashMap<String, Object>();
            int damage = (int)(chara.hp*0.2);
            if(damage<1)damage=1;
            if(chara.hp==1)damage=0;
            chara.hp-=damage;
            result.put("actType", "attack");
            result.put("target", chara.id);
            result.put("damagePt", damage);
            result.put("damageType", "poison");
            result.put("hp", chara.hp);
            preAction.put("result", result);
            preActs.add(preAction);
            chara.stPoison--;
        }

        // Stun and stone always cost the turn and each uses one count. Para costs the turn and one
        // count only when getRandom(0, 1) returns 0. When several apply, the last matching name is
        // shown, but every matching count is still reduced.
        String statusStr="";
        if(chara.stStun>0) {
            statusStr = "stun";
            chara.stStun--;
        }
        if(chara.stStone>0) {
            statusStr = "stone";
            chara.stStone--;
        }
        if(chara.stPara>0) {
            int rand = Basic.getRandom(0, 1);
            if(rand==0) {
                statusStr = "para";
                chara.stPara--;
            }
        }

        // Refreshes the lamps now, because the counts above may have just reached 0.
        changeStatus(chara);

        // Any non-empty statusStr becomes a preAct without a result. eventManage treats it as a
        // lost turn and ends the event there.
        if(statusStr.length()>0){
            HashMap<String, Object> action = new HashMap<String, Object>();
            action.put("act", statusStr);
            preActs.add(action);
        }else {
            // fellow holds the living characters on the actor's own side, including the actor.
            // nonFellow holds the living opponents.
            ArrayList<String> fellow = new ArrayList<String>();
            ArrayList<String> nonFellow = new ArrayList<String>();
            for (HashMap.Entry<String, Chara> entry : charaData.entrySet()) {
                Chara myChara = entry.getValue();
                if (myChara.hp > 0) {
                    if (chara.isEnemy == myChara.isEnemy) {
                        fellow.add(myChara.id);
                    } else {
                        nonFellow.add(myChara.id);
                    }
                }
            }

            if (nonFellow.size() > 0) {
                // Before a boss acts, each opponent in turn is checked for warningshot. The first
                // one that can act and passes its rate strikes the boss with that skill instead,
                // and the boss's whole turn is spent.
                if(chara.isBoss) {
                    for (String charaId : nonFellow) {
                        Chara myChara = charaData.get(charaId);
                        if (myChara.hasSkill("warningshot") && !actionStatusCheck(myChara) && myChara.checkSkillRate("warningshot")) {
                            Skill skill = myChara.getSkillList("warningshot").get(0);
                            HashMap<String, Object> myAction = new HashMap<String, Object>();
                            myAction.put("act", "attack");
                            myAction.put("chara", myChara.id);
                            myAction.put("message", Message.msg(20005));
                            myAction.put("result", attack(myChara, chara, false, skill));

                            preActs.add(myAction);
                            return actLog;
                        }
                    }
                }

                // isFore records whether any living opponent stands in the front row. Normal
                // attacks and non-"l" skills then may only hit front-row targets.
                boolean isAvailable=false;
                boolean isFore=false;
                for(String charaId : nonFellow){
                    Chara myChara = charaData.get(charaId);
                    if(myChara.hp>0)isAvailable=true;
                    if(myChara.hp>0 && myChara.isFore)isFore=true;
                }

                if(isAvailable) {
                    // Heals are not tried during a combo. The heal used last time (useSkill) is
                    // removed from the candidates, so one character does not pick the same heal
                    // twice in a row.
                    if(!isCombo && chara.hasSkill("heal")) {
                        ArrayList<Skill> healSkills = chara.getSkillList("heal");
                        for(int i=0; i<healSkills.size(); i++){
                            Skill skill = healSkills.get(i);
                            if(chara.useSkill.equals(skill.id)){
                                healSkills.remove(skill);
                                break;
                            }
                        }
                        // Finds every wounded living ally, meaning getHpRate below 100, and the
                        // one with the lowest rate.
                        if(healSkills.size()>0){
                            ArrayList<String> targets = new ArrayList<String>();
                            float lowHpRate=100;
                            String lowChara="";
                            for(String charaId : fellow){
                                Chara myChara = charaData.get(charaId);
                                if(myChara.hp>0) {
                                    float rate = myChara.getHpRate();
                                    if (rate < 100) {
                                        targets.add(myChara.id);
                                        if(rate<lowHpRate){
                                            Log.v(TAG, "rate : "+rate+", low : "+lowHpRate);
                                            lowHpRate=rate;
                                            lowChara=charaId;
                                        }
                                    }
                                }
                            }

                            // One roll per remaining heal skill, each succeeding when the 0-100
                            // roll is below 100 minus the lowest HP rate. For example, with the
                            // weakest ally at 40 and one heal skill, the chance is about 60%. With
                            // nobody wounded the rate stays 100 and no heal is attempted.
                            boolean useSkill=false;
                            for(Skill skill : healSkills) {
                                if(Basic.getRandom(0, 100) < (100-lowHpRate)) {
                                    useSkill=true;
                                    break;
                                }
                            }

                            if(targets.size()>0 && useSkill){
                                Skill skill;
                                // Skill "210" heals every wounded ally. It is taken directly only
                                // when more than one ally is wounded, the character has "areaheal"
                                // and useSkill is already "210". Otherwise a random remaining heal
                                // is picked, and any skill other than "210" is narrowed to the
                                // weakest ally only.
                                if(targets.size()>1 && chara.hasSkill("areaheal") && chara.useSkill.equals("210")) {
                                    skill = chara.skillData.get("210");
                                }else {
                                    int rand = Basic.getRandom(0, healSkills.size() - 1);
                                    skill = healSkills.get(rand);
                                    if(!skill.id.equals("210")){
                                        targets.clear();
                                        targets.add(lowChara);
                                    }
                                }

                                chara.useSkill = skill.id;

                                ArrayList<Object> results = new ArrayList<Object>();
                                for(String charaId : targets) {
                                    Chara target = charaData.get(charaId);
                                    // Heal amount is atk * 0.5 * (80-120)%, plus 10% of that per
                                    // skill level, capped at maxHp. For example, atk 100 with a
                                    // roll of 100 gives 50, and level 2 adds 10, for 60.
                                    int healPt = (int) (chara.attack1.get("atk") * 0.5 * Basic.getRandom(80, 120) * 0.01);
                                    healPt += (int) (skill.level * healPt * 0.1);
                                    target.hp += healPt;
                                    if (target.hp > target.maxHp) target.hp = target.maxHp;

                                    HashMap<String, Object> result = new HashMap<String, Object>();
                                    result.put("target", target.id);
                                    result.put("healPt", healPt);
                                    result.put("hp", target.hp);
                                    results.add(result);
                                }
                                Log.v(TAG, "skill use : " +skill.name);
                                HashMap<String, Object> action = new HashMap<String, Object>();
                                action.put("act", "heal");
                                action.put("skill", skill.id);
                                action.put("message", skill.getName());
                                action.put("results", results);
                                acts.add(action);

                                return actLog;
                            }
                        }
                    }

                    // Cure is not tried during a combo. The loop stops at the first ally with any
                    // status, so at most one target is found. That ally loses all four statuses
                    // and gets a small heal of atk * 0.1 * (80-120)% plus 10% per level. For
                    // example, atk 100, roll 110 and level 1 gives 11 + 1 = 12.
                    if(!isCombo && chara.hasSkill("cure")) {
                        ArrayList<String> targets = new ArrayList<String>();
                        for (String charaId : fellow) {
                            Chara myChara = charaData.get(charaId);
                            if (myChara.stPara>0 || myChara.stPoison>0 || myChara.stStone>0 || myChara.stStun>0) {
                                targets.add(charaId);
                                break;
                            }
                        }

                        if (targets.size() > 0) {
                            Log.v(TAG, "action : cure");
                            Skill skill = chara.getSkillList("cure").get(0);
                            String targetId = targets.get(Basic.getRandom(0, targets.size() - 1));
                            Chara target = charaData.get(targetId);
                            HashMap<String, Object> action = new HashMap<String, Object>();
                            action.put("act", "cure");
                            action.put("skill", skill.id);
                            action.put("message", skill.getName());
                            target.stPara    = 0;
                            target.stPoison  = 0;
                            target.stStone   = 0;
                            target.stStun    = 0;

                            HashMap<String, Object> result = new HashMap<String, Object>();
                            int healPt = (int) (chara.attack1.get("atk") * 0.1 * Basic.getRandom(80, 120) * 0.01);
                            healPt += (int) (skill.level * healPt * 0.1);
                            target.hp += healPt;
                            if (target.hp > target.maxHp) target.hp = target.maxHp;

                            result.put("target", target.id);
                            result.put("healPt", healPt);
                            result.put("hp", target.hp);
                            action.put("result", result);
                            acts.add(action);
                            return actLog;
                        }
                    }

                    // Attack skills also drop the one used last time. During a combo no skill is
                    // used. Otherwise each remaining skill gives one roll below 25 out of 0-100,
                    // so two skills fire about 1 - 0.75^2, roughly 44%, of the time. A random
                    // remaining skill is then chosen.
                    boolean useSkill=false;
                    ArrayList<Skill> skillList = chara.getSkillList("attack");
                    for(int i=0; i<skillList.size(); i++){
                        Skill skill = skillList.get(i);
                        if(chara.useSkill.equals(skill.id)){
                            skillList.remove(skill);
                            break;
                        }
                    }

                    if(!isCombo && skillList.size()>0) {
                        for(int i=0; i<skillList.size(); i++) {
                            if(Basic.getRandom(0, 100) < 25) {
                                useSkill=true;
                                break;
                            }
                        }

                        if(useSkill){
                            Log.v(TAG, "use skill called");
                            int rand = Basic.getRandom(0, skillList.size() - 1);
                            Skill skill = skillList.get(rand);
                            chara.useSkill = skill.id;

                            ArrayList<String> targets = new ArrayList<String>();
                            HashMap<String, Object> action = new HashMap<String, Object>();
                            action.put("act", "attack");
                            action.put("chara", chara.id);
                            action.put("skill", skill.id);
                            action.put("message", skill.getName());

                            ArrayList<Object> results = new ArrayList<Object>();
                            action.put("results", results);

                            int count;
                            // skill.count is either "rand:min-max" or a plain number and gives how
                            // many hits the skill makes. For example, "rand:2-3" hits two or three
                            // times.
                            if (skill.count.startsWith("rand")) {
                                String[] minMax = skill.count.split(":")[1].split("-");
                                int min = Integer.parseInt(minMax[0]);
                                int max = Integer.parseInt(minMax[1]);
                                count = Basic.getRandom(min, max);
                            } else {
                                count = Integer.parseInt(skill.count);
                            }

                            ArrayList<String> allTargets = new ArrayList<String>();
                            ArrayList<String> swifts = new ArrayList<String>();

                            for (int i = 0; i < count; i++) {
                                // Targets are chosen on the first hit and reused for later hits,
                                // unless the target spec starts with "rand", which picks again on
                                // every hit. The spec is "rand:min-max", "all" (every living
                                // opponent), "w"/"t" (one primary plus a spread) or a plain count.
                                if (targets.size() == 0 || skill.target.startsWith("rand")) {
                                    int targetCount;
                                    if (skill.target.startsWith("rand")) {
                                        String[] minMax = skill.target.split(":")[1].split("-");
                                        int min = Integer.parseInt(minMax[0]);
                                        int max = Integer.parseInt(minMax[1]);
                                        targetCount = Basic.getRandom(min, max);
                                    } else if (skill.target.equals("all")) {
                                        targetCount = nonFellow.size();
                                    } else if (skill.target.matches("w|t")) {
                                        targetCount = 1;
                                    } else {
                                        targetCount = Integer.parseInt(skill.target);
                                    }

                                    // Picks from a shuffled copy of the opponents. When a front
                                    // row exists, skills whose range is not "l" skip back-row
                                    // characters.
                                    ArrayList<String> tmpCharas = (ArrayList<String>) nonFellow.clone();
                                    Collections.shuffle(tmpCharas);

                                    for (String charaId : tmpCharas) {
                                        Chara myChara = charaData.get(charaId);
                                        if (myChara.hp > 0) {
                                            if (!skill.range.equals("l") && isFore  && !myChara.isFore)continue;
                                            targets.add(charaId);
                                            if(targets.size()>=targetCount)break;
                                        }
                                    }

                                    // Spread around the first target. "t" adds living non-boss
                                    // opponents three slots away, which is the same row in the
                                    // other column (for example, primary 11 adds 8). "w" adds
                                    // every living opponent whose isFore matches the primary's, so
                                    // the whole column is hit.
                                    if(skill.target.matches("w|t")){
                                        Chara myChara = charaData.get(targets.get(0));
                                        if(skill.target.equals("t")){
                                            for(String charaId : nonFellow){
                                                Chara tmpChara = charaData.get(charaId);
                                                if(!tmpChara.isBoss && tmpChara.hp>0){
                                                    if(tmpChara.posNum==myChara.posNum-3 || tmpChara.posNum==myChara.posNum+3){
                                                        targets.add(charaId);
                                                    }
                                                }
                                            }
                                        }else{
                                            for(String charaId : nonFellow){
                                                Chara tmpChara = charaData.get(charaId);
                                                if(myChara.isFore==tmpChara.isFore && tmpChara.hp>0){
                                                    targets.add(tmpChara.id);
                                                }
                                            }

                                        }
                                    }
                                }

                                for (String charaId : targets) {

                                    Chara target = charaData.get(charaId);
                                    // A target that has died from an earlier hit, or has already
                                    // dodged with swift during this skill, is skipped for the
                                    // remaining hits.
                                    if (target.hp<=0 || swifts.contains(target.id))continue;

                                    HashMap<String, Object> result = new HashMap<String, Object>();
                                    // Cover swaps in an ally. The result keeps the original id
                                    // under coveredChara and reports the coverer as target, and
                                    // eventManage uses that to slide the coverer beside the
                                    // covered ally.
                                    Chara coverChara = checkCover(target);
                                    if(coverChara!=null){
                                        result.put("coveredChara", target.id);
                                        coverChara.useCover=true;
                                        target=coverChara;
                                    }
                                    result.put("target", target.id);
                                    if(chara.classType.equals("mage")) {
                                        result.put("attackEffect", "magic");
                                    }else if(chara.classType.equals("scout")){
                                        result.put("attackEffect", "arrow");
                                    }else {
                                        result.put("attackEffect", "slash");
                                    }

                                    // Defences are checked in this order: swift (dodges and is
                                    // immune for the rest of this skill), guard, hawkeye dodge,
                                    // and only then a real hit. allTargets collects each character
                                    // actually hit.
                                    if(checkSkill(target, "swift")){
                                        result.put("guard", "dodge!");
                                        swifts.add(target.id);
                                    }else if(checkSkill(target, "guard")){
                                        result.put("guard", "guard!");
                                    }else if(checkDodge(target, chara)){
                                        result.put("guard", "dodge!");
                                    }else {
                                        if(!allTargets.contains(target.id))allTargets.add(target.id);
                                        result.putAll(attack(chara, target, false, skill));
                                    }
                                    results.add(result);
                                }

                            }

                            acts.add(action);
                            return actLog;
                        }
                    }

                    Log.v(TAG, "normal attack");
                    HashMap<String, Object> action = new HashMap<String, Object>();
                    ArrayList<Object> results = new ArrayList<Object>();
                    action.put("results", results);
                    action.put("act", "attack");
                    action.put("chara", chara.id);

                    // A normal attack hits one random living opponent. Melee attackers (not
                    // isLongRange) skip the back row while a front row exists. Cover applies
                    // except during a combo.
                    Collections.shuffle(nonFellow);

                    Chara target = null;
                    for (String charaId : nonFellow) {
                        Chara myChara = charaData.get(charaId);
                        if (myChara.hp > 0) {
                            if (isFore && !myChara.isFore && !chara.isLongRange)continue;
                            target = myChara;
                            break;
                        }
                    }
                    if(!isCombo){
                        Chara coverChara = checkCover(target);
                        if (coverChara != null) {
                            action.put("coveredChara", target.id);
                            target = coverChara;
                            coverChara.useCover=true;
                        }
                    }

                    // A swift dodge cancels the hit and the sub-weapon and support follow-ups, and
                    // it guarantees a counter below if the dodger can act.
                    boolean isSwift=false;
                    if(checkSkill(target, "swift")){
                        HashMap<String, Object> result = new HashMap<String, Object>();
                        result.put("target", target.id);
                        result.put("guard", "dodge!");
                        isSwift=true;
                        results.add(result);
                        acts.add(action);

                    }else{
                        results.add(attack(chara, target, false, null));

                        // Double or triple adds extra hits with that skill. If both rates pass,
                        // triple wins and the attack makes three hits in total. Extra hits stop as
                        // soon as the target dies.
                        int max=0;
                        Skill skill=null;
                        if(chara.checkSkillRate("double")){
                            skill = chara.getSkillByType("double");
                            Log.v(TAG, "double attack ");
                            action.put("message", skill.getName());
                            max=2;
                        }
                        if(chara.checkSkillRate("triple")){
                            skill = chara.getSkillByType("triple");
                            Log.v(TAG, "triple attack ");
                            action.put("message", skill.getName());
                            max=3;
                        }
                        if(max>0 && skill!=null){
                            for(int i=1; i<max; i++) {
                                if (target.hp <= 0)break;
                                results.add(attack(chara, target, false, skill));
                            }
                        }
                        acts.add(action);
                    }

                    // A character whose attack2 has an "enabled" entry follows up with its second
                    // weapon: guard and hawkeye apply, and attack applies the 70% sub-weapon rate.
                    if(!isSwift && chara.attack2.get("enabled")!=null && target.hp>0) {
                        Log.v(TAG, "subweapon chara : " + chara.name);
                        HashMap<String, Object> myAction = new HashMap<String, Object>();
                        myAction.put("act", "attack");
                        myAction.put("chara", chara.id);

                        HashMap<String, Object> myResult = new HashMap<String, Object>();
                        myResult.put("target", target.id);
                        if(checkSkill(target, "guard")){
                            myResult.put("guard", "guard!");

                        }else if(checkDodge(target, chara)){
                            myResult.put("guard", "dodge!");
                        }else {
                            myResult.putAll(attack(chara, target, true, null));
                        }

                        myAction.put("result", myResult);
                        acts.add(myAction);
                    }

                    // Outside combos, every other living ally who can act and passes "supportshot"
                    // fires at the same surviving target. attack reduces these hits to 60% because
                    // the skill type contains "support".
                    if(!isSwift && !isCombo && target.hp>0) {
                        for (String charaId : fellow) {
                            Chara myChara = charaData.get(charaId);
                            if (myChara.hp > 0 && !myChara.id.equals(chara.id) && !actionStatusCheck(myChara) && myChara.checkSkillRate("supportshot")) {
                                Skill skill = myChara.getSkillList("supportshot").get(0);
                                HashMap<String, Object> myAction = new HashMap<String, Object>();
                                myAction.put("act", "attack");
                                myAction.put("chara", myChara.id);
                                myAction.put("message", Message.msg(20004));
                                HashMap<String, Object> myResult = new HashMap<String, Object>();
                                myResult.put("target", target.id);

                                if(checkSkill(target, "guard")){
                                    myResult.put("guard", "guard!");

                                }else if(checkDodge(target, myChara)){
                                    myResult.put("guard", "dodge!");
                                }else {
                                    myResult.putAll(attack(myChara, target, false, skill));
                                }
                                myAction.put("result", myResult);
                                acts.add(myAction);
                            }
                        }
                    }

                    // Only melee attacks can be countered, and only by a target that survives and
                    // can act. After a swift dodge the counter is automatic and cannot be guarded
                    // or dodged. Otherwise it needs the "counter" skill rate, and the attacker may
                    // still guard or dodge it.
                    if(!chara.isLongRange && target.hp>0){
                        boolean flag=false;
                        if(isSwift || target.hasSkill("counter")){
                            if(!actionStatusCheck(target)){
                                if(isSwift || target.checkSkillRate("counter")){
                                    flag=true;
                                }
                            }
                        }
                        if(flag) {
                            HashMap<String, Object> myAction = new HashMap<String, Object>();
                            myAction.put("act", "counter");
                            myAction.put("chara", target.id);
                            if(isSwift){
                                myAction.put("message", Message.msg(20003));
                            }else {
                                myAction.put("message", Message.msg(20000));
                            }
                            HashMap<String, Object> myResult = new HashMap<String, Object>();
                            myResult.put("target", chara.id);
                            if(!isSwift && checkSkill(chara, "guard")){
                                myResult.put("guard", "guard!");
                            }else if(!isSwift && checkDodge(chara, target)){
                                myResult.put("guard", "dodge!");
                            }else {
                                myResult.putAll(attack(target, chara, false, null));
                            }
                            myAction.put("result", myResult);
                            acts.add(myAction);
                            return actLog;
                        }
                    }

                }
            }
        }

        return actLog;
    }

    /**
     * Only hawkeye gives a dodge here. Its rate roll gets -10 against fighters and +10 against
     * scouts, passed as the second argument of checkSkillRate. A target that cannot act this call
     * never dodges.
     */
    boolean checkDodge(Chara target, Chara chara) {
        boolean result=false;
        if(target.hasSkill("hawkeye") && !actionStatusCheck(target)) {
            int opt=0;
            if(chara.classType.equals("fighter"))opt=-10;
            if(chara.classType.equals("scout"))opt=10;
            if(target.checkSkillRate("hawkeye", opt))result=true;
        }

        return result;
    }

    /**
     * A skill triggers only when the character has it, passes actionStatusCheck (rerolled on every
     * call while paralysed) and passes the skill's own rate.
     */
    boolean checkSkill(Chara chara, String skillType){
        if(chara.hasSkill(skillType) && !actionStatusCheck(chara) && chara.checkSkillRate(skillType)){
            return true;
        }
        return false;
    }

    /**
     * Returns the first ally in placement order that is alive, has not covered yet this turn, can
     * act, is not the target itself and passes the "cover" rate. Returns null otherwise. Each
     * candidate's rate is rolled in order, so earlier-placed allies get the first chance.
     */
    Chara checkCover(Chara target){
        ArrayList<String> fellow;
        if(target.isEnemy){
            fellow = enemies;
        }else{
            fellow = players;
        }
        Chara chara=null;
        for(String charaId : fellow) {
            chara = charaData.get(charaId);
            if(chara.hp>0 && !chara.useCover && !actionStatusCheck(chara) && !chara.id.equals(target.id) && chara.checkSkillRate("cover")){
                break;
            }
            chara=null;
        }
        return chara;
    }

    /**
     * Computes one hit and applies it to target.hp at once, returning target, damagePt, hp, and
     * optionally effect and status. The steps are: weapon or skill elements, level gap, class
     * matchups, barrier, ±10% random, defence, skill bonus, sub-weapon rate, a random floor for
     * small hits, a soft cap, the support reduction and endure.
     */
    HashMap<String, Object> attack(Chara chara, Chara target, boolean isSecond, Skill skill){
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("target", target.id);
        HashMap<String, Integer> weapon;

        if(isSecond){
            weapon = chara.attack2;
        }else{
            weapon = chara.attack1;
        }

        int baseAtk = weapon.get("atk");

        String[] keys = {"fire", "ice", "thunder", "poison", "para", "stone", "stun"};
        HashMap<String, Integer> adj = new HashMap<String, Integer>();

        // Skills with atkBonus -1 use the weapon's effects; any other value uses the skill's own
        // effects. Element values grow 5% per level and then become a percentage of baseAtk. For
        // example, fire 50 at level 2 with baseAtk 80 gives 55%, or 44 damage. Status values grow
        // 10% per level and stay as rate points.
        if(skill!=null && skill.atkBonus!=-1) {
            for (String key : keys) {
                if(skill.effect.get(key)!=null){
                    int value = skill.effect.get(key);
                    if (key.matches("fire|ice|thunder")) {
                        value += (int) (skill.level * value * 0.05);
                        value = (int) (baseAtk * value * 0.01);
                    } else {
                        value += (int) (skill.level * value * 0.1);
                    }
                    adj.put(key, value);
                }
            }
        }

        int damage=baseAtk;
        // A skill with atkBonus 0 drops the weapon's base damage and deals only its elemental
        // part.
        if(skill!=null && skill.atkBonus==0)damage=0;

        HashMap<String, Integer> effect = new HashMap<String, Integer>();
        for (String key : keys) {
            int value=0;
            if(weapon.get(key)!=null && (skill==null || skill.atkBonus==-1))value+=weapon.get(key);
            if(adj.get(key)!=null)value+=adj.get(key);
            if(value>0){
                effect.put(key, value);
            }
        }

        // Each element present adds its damage. It is halved against the same element and
        // multiplied by 1.5 for fire against thunder, ice against fire and thunder against ice. If
        // several elements apply, "effect" records the last one in fire, ice, thunder order.
        for(int i=0; i<3; i++) {
            String key = keys[i];
            if(effect.get(key)!=null){
                int effectDamage=effect.get(key);
                if(target.element.equals(key))effectDamage=(int)(effectDamage*0.5);
                if(key.equals("fire") && target.element.equals("thunder"))effectDamage=(int)(effectDamage*1.5);
                if(key.equals("ice") && target.element.equals("fire"))effectDamage=(int)(effectDamage*1.5);
                if(key.equals("thunder") && target.element.equals("ice"))effectDamage=(int)(effectDamage*1.5);

                damage += effectDamage;
                result.put("effect", keys[i]);
            }
        }

        // Five percent per level of difference, in either direction. For example, level 12 against
        // level 10 gives +10%, so 100 becomes 110.
        float levelAdj = (chara.level-target.level) * 0.05f;
        damage = (int) (damage + (damage * levelAdj));

        // Same class deals 80%, and a mage hitting a fighter deals 120%.
        if (chara.classType.equals(target.classType))damage=(int)(damage*0.8);
        if(chara.classType.equals("mage") && target.classType.equals("fighter"))damage=(int)(damage*1.2);

        // Barrier strength is rate * (1 + 0.1 * level). It cuts mage damage by that percentage and
        // scout damage by half of it. For example, rate 20 at level 5 gives 30: a mage's 100
        // becomes 70 and a scout's 100 becomes 85.
        if(target.hasSkill("barrier")) {
            Skill mySkill = target.getSkillByType("barrier");
            int rate = (int)(mySkill.rate + mySkill.rate * mySkill.level * 0.1);
            if (chara.classType.equals("mage"))damage=(int)(damage-(damage*rate*0.01));
            if (chara.classType.equals("scout"))damage=(int)(damage-(damage*rate*0.005));
        }

        // The ±10% roll is applied before defence, which then removes 60% of def as a flat amount.
        damage =  (int)(Basic.getRandom(90, 110) * damage * 0.01);
        damage -= (int)(target.def*0.6);
        // スキルのATKボーナスを適用
        if(skill!=null && skill.atkBonus>0) {
            // A positive atkBonus is a percentage multiplier that grows 10% per level. For
            // example, 150 at level 2 gives 1.5 * 1.2 = 1.8 times damage.
            float adjust = skill.atkBonus * 0.01f;
            adjust += skill.level * adjust * 0.1f;
            damage= (int)(damage * adjust);
        }
        if(isSecond) {
            damage = (int)(damage * 0.7);
            // デュアルウィールドが付いていればボーナス補正
            Skill mySkill = chara.getSkillByType("dual");
            // Second-weapon hits deal 70%, plus 5% per level of a "dual" skill.
            if(mySkill!=null){
                damage += (int)(mySkill.level * damage * 0.05);
            }
        }
        // Every hit deals at least 1. Results below 1 become a random 1-20, and results from 1 to
        // 19 are lifted to a random value between themselves and 20.
        if(damage<1){
            damage = Basic.getRandom(1, 20);
        }else if(damage<20){
            damage = Basic.getRandom(damage, 20);
        }

        // Soft cap: the excess over 1000, then 500, then 300, then 100 is halved in turn. For
        // example, 700 becomes 600, then 450, then 275. The support reduction below comes after
        // the cap.
        if(damage>1000)damage= (int)((damage-1000)*0.5)+1000;
        if(damage>500 )damage= (int)((damage-500)*0.5)+500;
        if(damage>300 )damage= (int)((damage-300)*0.5)+300;
        if(damage>100 )damage= (int)((damage-100)*0.5)+100;

        if(skill!=null && skill.type.contains("support"))damage=(int)(damage*0.6);

        // Endure is only rolled when the hit would be lethal and the target has at least 2 HP. The
        // target is left at 1 HP, but damagePt still reports the full hit.
        boolean isEndure = false;
        if(target.hp>=2) {
            if (damage >= target.hp && target.checkSkillRate("endure")) isEndure = true;
        }
        target.hp -= damage;

        result.put("damagePt", damage);
        if(isEndure)target.hp = 1;
        result.put("hp", target.hp);

        // 以下、状態異常処理
        if(target.hp>0){
            // Status effects only land on survivors. They are tried in keys order (poison, para,
            // stone, stun) with the attacker's lukBonus added, and the first success stops the
            // rest.
            for(int i=3; i<7;i++) {
                String key = keys[i];
                if (effect.get(key) != null) {
                    int rate = effect.get(key);
                    rate += (int)chara.lukBonus;
                    if (checkStatusAttack(key, rate, target)) {
                        target.changeStatus(key);
                        result.put("status", key);
                        break;
                    }
                }
            }
        }

        return result;
    }
    /**
     * Returns false if the target already has this status. Otherwise the rate is lowered by the
     * target's item bonus for the type, its resBonus, a fixed resist (poison 10, para 5, stone 15,
     * stun 0) and its lukBonus. For example, rate 30 against poison with resBonus 5 and luck 3
     * gives 30 - 15 - 3 = 12. A 0-100 roll at or below that succeeds, and any roll under 5 always
     * succeeds.
     */
    boolean checkStatusAttack(String type, int rate, Chara target){
        int resRate=0;
        boolean result=false;

        HashMap<String, Integer> effect = Data.getItemBonus(target);

        if(effect.get(type)!=null){
            rate -= effect.get(type);
        }

        resRate = (int)target.resBonus;

        if(type.equals("poison")){
            if(target.stPoison>0) {
                return false;
            }
            resRate += 10;
        }
        if(type.equals("stun")){
            if(target.stStun>0) {
                return false;
            }
        }
        if(type.equals("para")){
            if(target.stPara>0) {
                return false;
            }
            resRate += 5;
        }
        if(type.equals("stone")){
            if (target.stStone>0) {
                return false;
            }
            resRate += 15;
        }

        rate = (int) (rate - resRate - target.lukBonus);

        int rand = Basic.getRandom(0, 100);
        if(rand<=rate || rand<5)result=true;

        return result;
    }

    /**
     * True means the character cannot act. Stun or stone always block; para blocks when
     * getRandom(0, 1) returns 0, so each call while paralysed can give a different answer.
     */
    boolean actionStatusCheck(Chara chara) {
        boolean result=false;
        if (chara.stStun > 0 || chara.stStone > 0) {
            result=true;
        } else if (chara.stPara > 0) {
            int rand = Basic.getRandom(0, 1);
            if (rand == 0)result=true;
        }

        return result;
    }

    /**
     * Defers drawing one result map so eventManage can time it against the movement steps.
     */
    class EventRunnable implements Runnable{
        HashMap<String, Object> event;

        public EventRunnable(HashMap<String, Object> e){
            event=e;
        }

        @Override
        public void run() {
            eventActionManager(event);
        }
    }

    /**
     * With active true the character steps 20 units from its home toward the enemy side (players
     * right, enemies left). With false it returns home.
     */
    class ActivateRunnable implements Runnable {
        Chara chara=null;
        boolean isActive=false;

        public ActivateRunnable(Chara _chara, boolean active){
            chara=_chara;
            isActive=active;
        }
        @Override
        public void run() {
            float tox = chara.posx;
            float toy = chara.posy;
            if(isActive){
                tox += chara.isEnemy ? -20 : 20;
            }

            Log.v(TAG, "cover "+tox+":"+toy+", isActive : "+isActive);
            charaAnimation(chara, tox, toy);
        }
    }

    /**
     * With active true the coverer slides next to the covered ally: just right of the ally's
     * image, with bottom edges aligned, plus 10 toward the foe. For example, a covered player at
     * posx 80 and 40 wide puts the coverer at x 130. With false it returns home.
     */
    class CoverRunnable implements Runnable {
        Chara chara=null, covered=null;
        boolean isActive=false;

        public CoverRunnable(Chara _chara, Chara _covered, boolean active){
            Log.v(TAG, "cover created : "+_chara.name+", "+_covered.name+", "+active);
            chara=_chara;
            covered=_covered;
            isActive=active;
        }
        @Override
        public void run() {
            Log.v(TAG, "cover called : "+chara.name+","+covered.name);
            float tox=chara.posx;
            float toy=chara.posy;
            if(isActive){
                tox = covered.posx + covered.imageWidth;
                toy = covered.posy + covered.imageHeight - chara.imageHeight;
                tox += chara.isEnemy ? -10 : 10;
            }

            Log.v(TAG, "cover "+tox+":"+toy+", isActive : "+isActive);
            charaAnimation(chara, tox, toy);
        }
    }

    class MessageRunnable implements Runnable{
        String message="";
        public MessageRunnable(String m){
            message=m;
        }
        @Override
        public void run() {
            showBattleMessage(message);
        }
    }

    /**
     * Puts a finished actor's timeline marker back to 0. Only characters the timeline drives are
     * reset, matching the filter in gameLoop and setup.
     */
    class ResetRunnable implements Runnable {
        Chara chara=null;

        public ResetRunnable(Chara _chara){
            chara=_chara;
        }
        @Override
        public void run() {
            if(chara.hp>=0 && (isAuto || chara.isEnemy)) {
                chara.timePos = 0;
                setTimeLine(chara);
            }
        }
    }

    /**
     * Labels are added at alpha 0 and revealed here after a delay, then floated and faded by
     * labelAnimation and removed 1 s later.
     */
    class LabelRunnable implements Runnable{
        Label label;

        public LabelRunnable(Label _label){
            label=_label;
        }
        @Override
        public void run() {
            label.setAlpha(1);
            labelAnimation(label);
            stageView.removeDelay(label, 1000);
        }
    }

    class SoundRunnable implements Runnable{
        String sound="";

        public SoundRunnable(String s){
            sound=s;
        }
        @Override
        public void run() {
            playSound(sound);
        }
    }

    /**
     * Animates from the last shown spot (tmpx/tmpy) to the new one. Offsets are measured from the
     * image's home, because the view itself stays at posx/posy and fillAfter holds the end offset.
     * Steps take 200 ms, or 100 ms in speed-up. Defeated characters are left alone so the defeat
     * animation is not replaced.
     */
    void charaAnimation(Chara chara, float tox, float toy) {
        if(chara.isDefeat)return;

        int time = isSpeedup ? 100 : 200;

        float tx = Const.dp(chara.tmpx - chara.posx);
        float ty = Const.dp(chara.tmpy - chara.posy);

        float tx2 = Const.dp(tox - chara.posx);
        float ty2 = Const.dp(toy - chara.posy);

        TranslateAnimation animation = new TranslateAnimation(tx, tx2, ty, ty2);
        animation.setDuration(time);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        charaImages.get(chara.id).startAnimation(animation);
        chara.tmpx=tox;
        chara.tmpy=toy;
    }

    /**
     * Draws one result map. heal/cure, attack/counter and status parts each draw when their keys
     * are present. Effects and numbers are anchored at the target's current shown centre-bottom,
     * using tmpx/tmpy, so a character that has stepped forward or slid in to cover is hit where it
     * stands. The HP values were already applied in selectAction.
     */
    void eventActionManager(HashMap<String, Object> action){
        Log.v(TAG, "eventActionManager called");
        String actType = (String) action.get("actType");
        String targetId = (String) action.get("target");
        Chara target = charaData.get(targetId);
        CustomImage charaImage = charaImages.get(target.id);
        int posx1 = posArray[target.posNum][0];
        int posy1 = posArray[target.posNum][1];
        int ix    = (int)target.posx;
        int iy    = (int)target.posy;
        int posx  = (int)(target.tmpx+target.imageWidth/2f);
        int posy  = (int)(target.tmpy+target.imageHeight);
        float cx = charaImage.getX();
        float cy = charaImage.getY();
        int dx = (int)Const.dp(ix);
        int dy = (int)Const.dp(iy);
        Log.v(TAG, "chara : "+target.name+", "+posx1+":"+posy1+", "+ix+":"+iy+", "+posx+":"+posy+", "+cx+":"+cy+", "+dx+":"+dy);

        // A cure shows "recover!" at once and refreshes the lamps. Its heal number below is
        // delayed 500 ms so the two labels do not overlap.
        if(actType.equals("cure")){
            Label recoverLabel = new Label(posx-30, posy-50, 60, 22);
            recoverLabel.setFont("molot");
            recoverLabel.setGravity(Gravity.RIGHT);
            recoverLabel.setTextSize(14);
            recoverLabel.setText("recover!");
            recoverLabel.clearDropShadow();
            recoverLabel.setStroke(2, Colors.White);
            recoverLabel.setTextColor(Colors.Deepskyblue);
            stageView.addView(recoverLabel);
            stageView.removeDelay(recoverLabel, 1000);
            changeStatus(target);
        }
        if(action.containsKey("healPt")){
            int delay=0;
            if(actType.equals("cure")){
                delay=500;
            }
            AnimationView animationView = new AnimationView(posx-30, posy-50, 60, 60);
            animationView.setImage("ef_heal", 120);
            animationView.start();
            sceneView.addView(animationView);
            sceneView.removeDelay(animationView, 500);

            Label pointLabel = new Label(posx-30, posy-50, 60, 22);
            pointLabel.setFont("molot");
            pointLabel.setGravity(Gravity.RIGHT);
            pointLabel.setTextSize(18);
            pointLabel.setText(""+action.get("healPt"));
            pointLabel.clearDropShadow();
            pointLabel.setStroke(2, Colors.White);
            pointLabel.setTextColor(Colors.Lime);
            stageView.addView(pointLabel);
            pointLabel.setAlpha(0);
            handler.postDelayed(new LabelRunnable(pointLabel), delay);

            // The HP bar animates over 300 ms to the HP recorded in the result, not the live
            // value, so a later hit already applied does not show early.
            int toHp = (int)action.get("hp");
            BarView hpBar = hpBars.get(target.id);
            hpBar.setVal(toHp, 300);
            playSound("heal");
        }

        if(actType.equals("attack") || actType.equals("counter")){
            int damage=-1;
            if(action.containsKey("damagePt"))damage=(int)action.get("damagePt");

            int color = Colors.Tomato;
            String str = ""+damage;

            // A poison tick has damageType "poison": a purple number, the "magic" sound and no hit
            // animation. Otherwise an elemental hit shows its element, and a plain hit shows the
            // attacker's class effect. Arrows landing on a party member use the "ef_arrow2" image.
            String damageType="";
            if(action.containsKey("damageType"))damageType = (String)action.get("damageType");
            String effect="", sound="";
            if(action.containsKey("effect")) {
                effect = "ef_" + (String) action.get("effect");
                sound  = (String) action.get("effect");
            }else{
                if(damageType.equals("poison")){
                    sound="magic";
                    color = Colors.Mediumorchid;
                }else{
                    sound = (String) action.get("attackEffect");
                    effect = "ef_" + sound;
                    if(sound.startsWith("arrow") && !target.isEnemy)effect="ef_arrow2";
                }
            }

            if(effect.length()>0){
                AnimationView animationView = new AnimationView(posx-30, posy-50, 60, 60);
                animationView.setImage(effect, effect.startsWith("ef_arrow")  ? 180 : 120);
                animationView.start();
                sceneView.addView(animationView);
                sceneView.removeDelay(animationView, 500);
            }

            // A guard or dodge replaces the number with the guard text in black and plays the
            // guard sound. It also skips the HP bar, the shake and the defeat check.
            boolean isGuard=false;
            if(action.containsKey("guard")){
                str="" + (String) action.get("guard");
                color=Colors.Black;
                sound="guard";
                isGuard=true;
            }
            Label pointLabel = new Label(posx-30, posy-50, 60, 22);
            pointLabel.setFont("molot");
            pointLabel.setGravity(Gravity.RIGHT);
            pointLabel.setTextSize(18);
            if(isGuard)pointLabel.setTextSize(14);
            pointLabel.setText(str);
            pointLabel.clearDropShadow();
            pointLabel.setStroke(2, Colors.White);
            pointLabel.setTextColor(color);
            stageView.addView(pointLabel);
            stageView.removeDelay(pointLabel, 1000);
            labelAnimation(pointLabel);

            if(!action.containsKey("guard")){

                int toHp = (int)action.get("hp");
                BarView hpBar = hpBars.get(target.id);
                hpBar.setVal(toHp, 300);

                float tx1 = Const.dp(target.tmpx - target.posx);
                float ty1 = Const.dp(target.tmpy - target.posy);

                // Shake: starts 2 dp right and 2 dp up from the current offset and snaps back. A
                // repeat count of 2 gives three 100 ms runs.
                float tx2 = tx1 + Const.dp(2);
                float ty2 = ty1 - Const.dp(2);

                TranslateAnimation animation = new TranslateAnimation(tx2, tx1, ty2, ty1);
                animation.setDuration(100);
                animation.setRepeatCount(2);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                charaImage.startAnimation(animation);
                // isDefeat guarantees the defeat sequence, and the rewards inside it, run only
                // once per character, even if several queued results show HP 0 or less.
                if(toHp<=0 && !target.isDefeat){
                    target.isDefeat=true;
                    charaDefeat(target, animation);
                }

            }

            if(sound.length()>0)playSound(sound);
        }

        // Status effects appear 700 ms after the hit, and the label and sound 500 ms after it, so
        // they follow the damage number.
        if(action.containsKey("status")){
            String effectName = (String)action.get("status");
            String effectString;
            int color;
            if(effectName.equals("poison")){
                effectString="poison!";
                color = Colors.Purple;
            }else if(effectName.equals("para")){
                effectString="paralyze!";
                color = Colors.Yellow;
            }else if(effectName.equals("stun")){
                effectString="stun!";
                color = Colors.White;
            }else{
                effectString="stone!";
                color = Colors.Darkgray;
            }

            changeStatus(target);
            AnimationView animationView = new AnimationView(posx-30, posy-50, 60, 60);
            animationView.setImage("ef_"+effectName, 120);
            animationView.delay(700);
            sceneView.addView(animationView);
            sceneView.removeDelay(animationView, 1500);

            Label label = new Label(posx-30, posy-50, 60, 22);
            label.setFont("molot");
            label.setGravity(Gravity.RIGHT);
            label.setTextSize(14);
            label.setText(effectString);
            label.setMaxLines(1);
            label.adjustTextSize();
            label.clearDropShadow();
            if(effectName.equals("stun")){
                label.setStroke(2, Colors.Black);
            }else {
                label.setStroke(2, Colors.White);
            }
            label.setTextColor(color);
            stageView.addView(label);
            label.setAlpha(0);
            handler.postDelayed(new LabelRunnable(label), 500);
            handler.postDelayed(new SoundRunnable(effectName), 500);

        }

    }



    /**
     * Rebuilds the lamps from the current counts: all hidden first, then one shown per status
     * whose count is above 0.
     */
    void changeStatus(Chara chara){
        String[] keys = {"poison", "stun", "para", "stone"};

        for(String key : keys){
            statusLamps.get(chara.id).get(key).setVisibility(View.GONE);
        }
        if(chara.stPoison>0)statusLamps.get(chara.id).get("poison").setVisibility(View.VISIBLE);
        if(chara.stStun>0)statusLamps.get(chara.id).get("stun").setVisibility(View.VISIBLE);
        if(chara.stPara>0)statusLamps.get(chara.id).get("para").setVisibility(View.VISIBLE);
        if(chara.stStone>0)statusLamps.get(chara.id).get("stone").setVisibility(View.VISIBLE);
    }

    /**
     * Clears statuses and fades the HP bar and icon after 1 s. The final damage shake is combined
     * with a fade and a drift of four image widths sideways and three heights up, both starting at
     * 700 ms, plus five full spins (repeat count 4). The fill keeps the image hidden afterwards.
     */
    void charaDefeat(Chara chara, TranslateAnimation damageAnimation){
        Log.v(TAG, "chara defeat : " +chara.name);
        chara.stPoison=0;
        chara.stStun=0;
        chara.stPara=0;
        chara.stStone=0;
        changeStatus(chara);
        BarView hpBar = hpBars.get(chara.id);
        hpBar.fadeOutDelay(1000, 0);
        CustomImage icon = charaIcons.get(chara.id);
        icon.fadeOutDelay(1000, 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound(defeatSound);
            }
        }, 500);

        CustomImage charaImage = charaImages.get(chara.id);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(damageAnimation);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setStartOffset(700);
        fadeOut.setDuration(1000);
        set.addAnimation(fadeOut);

        int tox = chara.isEnemy ? 4 : -4;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, tox, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -3);
        animation.setStartOffset(700);
        animation.setDuration(1000);
        set.addAnimation(animation);

        int deg = chara.isEnemy ? 360 : -360;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(charaImage, "rotation", 0, deg);
        objectAnimator.setStartDelay(500);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(4);
        objectAnimator.start();
        set.setFillEnabled(true);
        set.setFillAfter(true);
        charaImage.startAnimation(set);

        // Defeated enemies give gold and exp at once, and the labels update 1.5 s later. A drop
        // happens when a roll from 0 to max is under 5, or always for bosses. max starts at 50, is
        // reduced by the best dropup rate among living party members, and then by bonusRate
        // percent rounded up. For example, dropRate 10 and bonusRate 20 give 40 - 8 = 32.
        if(chara.isEnemy) {
            questData.gold += chara.gold;
            questData.exp  += chara.exp;
            int max = 50;
            int dropRate=0;
            for(String charaId : players){
                Chara myChara = charaData.get(charaId);
                if(myChara.hp>0 && myChara.hasSkill("dropup")){
                    Skill skill = myChara.getSkillByType("dropup");
                    int skillRate = (int)(skill.rate + skill.rate * skill.level * 0.1);
                    if(skillRate>dropRate)dropRate=skillRate;
                }
            }

            max -= dropRate;
            max = (int)(max - Math.ceil(gameData.bonusRate * max*0.01));
            Log.v(TAG, "max : "+max);

            int rand = Basic.getRandom(0, max);
            if(rand<5 || chara.isBoss){
                // A drop is rare when the roll is 0. A stage boss that missed that gets another
                // chance of getRandom(0, 5) under 1. Each drop adds "r" or "n" to
                // questData.treasure.
                boolean isRare = rand<1;
                if(!isRare && chara.isStageBoss){
                    rand = Basic.getRandom(0, 5);
                    if(rand<1)isRare = true;
                }
                String treasureStr = "treasure";
                if(isRare){
                    treasureStr = "treasure2";
                    questData.treasure.add("r");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playSound("treasure2");
                        }
                    }, 1500);

                }else{
                    questData.treasure.add("n");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playSound("treasure");
                        }
                    }, 1500);
                }

                int posx = posArray[chara.posNum][0];
                int posy = posArray[chara.posNum][1];

                // The chest appears at the enemy's slot point in subView, fading in after 1.5 s
                // together with its sound.
                CustomImage treasureImage = new CustomImage(posx-10, posy-20, 20, 20);
                treasureImage.setImage(treasureStr);
                subView.addView(treasureImage);
                treasureImage.fadeInDelay(1500, 300);
            }
        }

        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                updateGoldExp();
            }

        }, 1500);
    }

    void updateGoldExp(){
        goldLabel.setText(""+questData.gold);
        expLabel.setText(""+questData.exp);
    }

    /**
     * The next tick returns early because of isPause. Only the back button's nextLoop restarts the
     * chain. An event that finishes while paused also stops at that check.
     */
    void pauseGame(){
        Log.v(TAG, "pause called");
        isPause = true;
        pauseScreen.fadeIn(300);
    }

    /**
     * Toggles boost and saves it in gameData. In auto play it also switches gameSpeed between 2.0
     * and 4.0. In manual play it only shortens intros and animations through boostSpeed and
     * isSpeedup.
     */
    void changeBoost(){
        if(boostSpeed){
            boostSpeed = false;
            gameData.isBoost=false;
            boostButton.setColor(Colors.Steelblue);
            boostButton.setIcon("fa-forward");
        }else{
            boostSpeed = true;
            gameData.isBoost=true;
            boostButton.setColor(Colors.Limegreen);
            boostButton.setIcon("fa-play");
        }
        if(isAuto)gameSpeed = (boostSpeed ? 4.0f : 2.0f);
    }

    /**
     * The label rises by its own height from 800 to 1300 ms, then fades out from 1300 to 1600 ms.
     * fillAfter keeps it hidden until its delayed removal.
     */
    void labelAnimation(View view) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setStartOffset(1300);
        fadeOut.setDuration(300);
        set.addAnimation(fadeOut);

        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        animation.setStartOffset(800);
        animation.setDuration(500);
        set.addAnimation(animation);
        set.setFillEnabled(true);
        set.setFillAfter(true);
        view.startAnimation(set);
    }

    /**
     * Replays one action log as a chain of runnables with a running delay, and holds the loop
     * through isEvent. For example, at normal speed a single-hit attack with no message or cover
     * goes: step forward at 0, hit drawn at 400, step back at 600, and eventEnd at 900.
     */
    void eventManage(HashMap<String, Object> event){
        Log.v(TAG, "eventManage called");
        isEvent=true;
        int delay=0, time=0;

        Chara activeChara = charaData.get(event.get("chara"));

        if(event.containsKey("message"))showBattleMessage((String)event.get("message"));

        ArrayList<Object> preActs = (ArrayList<Object>)event.get("preActs");
        for(Object obj : preActs){
            HashMap<String, Object> action = (HashMap<String, Object>)obj;
            // Poison ticks are drawn first, 300 ms apart (150 in speed-up). Any other preAct is a
            // lost turn: it shows the message, resets the timeline outside combos, and ends the
            // event after 300/150 ms without playing any acts.
            if (!action.containsKey("act")) continue;
            if (action.get("act").equals("poison")) {
                HashMap<String, Object> result = (HashMap<String, Object>)action.get("result");
                handler.postDelayed(new EventRunnable(result), delay);
                time = isSpeedup ? 150 : 300;
                delay += time;
            }else{
                showBattleMessage(Message.format("10050", activeChara.name));
                if(!isCombo) {
                    activeChara.timePos = 0;
                    setTimeLine(activeChara);
                }
                time = isSpeedup ? 150 : 300;
                eventEnd(activeChara, time);
                return;
            }
        }

        ArrayList<Object> acts = (ArrayList<Object>)event.get("acts");

        // A log with only a poison tick ends after that animation.
        if (acts.size() == 0) {
            eventEnd(activeChara, delay);
        } else {
            time = (isSpeedup) ? 100 : 200;

            handler.postDelayed(new ActivateRunnable(activeChara, true), delay);
            delay += time;

            for (Object obj : acts) {
                HashMap<String, Object> action = (HashMap<String, Object>) obj;
                String actType = (String) action.get("act");
                Chara actChara = null;
                // A helper acting within someone else's turn (support shot, counter, warning shot)
                // gets its own step forward before its action and a step back after it.
                if (action.containsKey("chara")) {
                    String charaId = (String) action.get("chara");
                    if (!charaId.equals(activeChara.id)) {
                        actChara = charaData.get(charaId);
                    }
                }

                if (actChara != null) {
                    handler.postDelayed(new ActivateRunnable(actChara, true), delay);
                    time = (isSpeedup) ? 100 : 200;
                    delay += time;
                }

                if (action.containsKey("message")) {
                    handler.postDelayed(new MessageRunnable((String)action.get("message")), delay);
                    time = (isSpeedup) ? 50 : 100;
                    delay += time;
                }

                // Actions carry either a "results" list or a single "result", and both are
                // replayed the same way. The actType and the acting character's class effect are
                // written into each result for eventActionManager.
                ArrayList<HashMap<String, Object>> results = new ArrayList<>();
                if (action.containsKey("results")) {
                    results = (ArrayList<HashMap<String, Object>>) action.get("results");
                }else if(action.containsKey("result")){
                    results.add((HashMap<String, Object>)action.get("result"));
                }

                Chara covered=null;
                if(action.containsKey("coveredChara")) {
                    covered = charaData.get((String)action.get("coveredChara"));
                }

                for (HashMap<String, Object> result : results) {
                    time = (isSpeedup) ? 100 : 200;
                    delay += time;
                    result.put("actType", actType);
                    String classType;
                    if(actChara==null){
                        classType = activeChara.classType;
                    }else{
                        classType = actChara.classType;
                    }

                    if(classType.equals("mage")) {
                        result.put("attackEffect", "magic");
                    }else if(classType.equals("scout")){
                        result.put("attackEffect", "arrow");
                    }else {
                        result.put("attackEffect", "slash");
                    }

                    Chara target = charaData.get(result.get("target"));

                    // Heals and cures skip the cover moves and are spaced 300 ms apart (150 in
                    // speed-up).
                    if(actType.matches("heal|cure")){
                        handler.postDelayed(new EventRunnable(result), delay);
                        time = (isSpeedup) ? 150 : 300;
                        delay += time;
                        continue;
                    }

                    // Cover can be recorded per result (skills) or on the action (normal attack).
                    // Either way the result's target is the coverer, who slides beside the covered
                    // ally, takes the hit, and slides back afterwards.
                    Chara coveredChara=null;
                    if(result.containsKey("coveredChara")) {
                        coveredChara = charaData.get((String)result.get("coveredChara"));
                    }else if(covered!=null){
                        coveredChara = covered;
                    }

                    if(coveredChara!=null){
                        Log.v(TAG, "cover : "+target.name+", "+coveredChara.name);
                        handler.postDelayed(new CoverRunnable(target, coveredChara, true), delay);
                        time = (isSpeedup) ? 100 : 200;
                        delay += time;
                    }

                    handler.postDelayed(new EventRunnable(result), delay);
                    time = (isSpeedup) ? 100 : 200;
                    delay += time;

                    if(coveredChara!=null){
                        handler.postDelayed(new CoverRunnable(target, coveredChara, false), delay);
                        time = (isSpeedup) ? 100 : 200;
                        delay += time;
                    }

                }
                Log.v(TAG, "acts end");

                if (actChara != null) {
                    handler.postDelayed(new ActivateRunnable(actChara, false), delay);
                    time = (isSpeedup) ? 100 : 200;
                    delay += time;
                }
            }

            // A defeated actor, for example one killed by a counter, does not step back.
            if(!activeChara.isDefeat) {
                handler.postDelayed(new ActivateRunnable(activeChara, false), delay);
                time = (isSpeedup) ? 100 : 200;
                delay += time;
            }

            time = isSpeedup ? 50 : 100;
            delay += time;
            eventEnd(activeChara, delay);
        }
    }
    /**
     * ResetRunnable is posted before the loop-restarting runnable with the same delay, so the
     * actor's timePos is back at 0 before gameLoop can see it at 100 again.
     */
    void eventEnd(Chara chara, int delay){
        Log.v(TAG, "eventEnd called");
        handler.postDelayed(new ResetRunnable(chara), delay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isEvent = false;
                nextLoop();
            }
        }, delay);
    }
    /**
     * The single way ticks are scheduled. Each tick either calls this again or returns, and a
     * stopped chain needs an explicit call to resume.
     */
    public void nextLoop(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameLoop();
            }
        }, frameDelay);
    }

    void showBattleMessage(int num){
        showBattleMessage(Message.msg(num));
    }


    /**
     * Shows a message box near the top that fades in over 200 ms, stays 800 ms (400 in speed-up),
     * fades over 200 ms and is removed 400 ms after the stay ends. Each call makes a new window,
     * so quick messages stack at the same spot.
     */
    void showBattleMessage(String message){
        LinearView window = new LinearView(60, 30, 240, 0);
        window.setHeightContent();
        window.setBorder();
        window.setColor(Colors.WindowBlue);
        sceneView.addView(window);

        Label label = new Label();
        label.setGravity(Gravity.CENTER);
        label.moveTo(6, 4);
        label.setText(message);
        window.addView(label);
        window.addScrollPadding(6);
        int sec = isSpeedup ? 400 : 800;
        window.fadeIn(200);
        window.fadeOutDelay(sec, 200);
        sceneView.removeDelay(window, sec+400);
    }

    /**
     * Converts a bottom-centre point into the image's top-left, moves the view there and records
     * it as the current shown position.
     */
    void charaMove(Chara chara, float x, float y){
        CustomImage image = charaImages.get(chara.id);
        float posx = x - image.width * 0.5f;
        float posy = y - image.height;
        chara.tmpx = posx;
        chara.tmpy = posy;
        image.moveTo(posx, posy);
    }

    /**
     * Maps timePos 0-100 onto x 50-290, matching the 260-wide bar that starts at x 50. For
     * example, timePos 50 gives x 170. Player icons first become visible here, so manual-play
     * party icons never show.
     */
    void setTimeLine(Chara chara){
        float rate = chara.timePos/100f;
        float pos = 50f + 240f * rate;
        CustomImage icon = charaIcons.get(chara.id);
        if(icon.getVisibility()!=View.VISIBLE)icon.setVisibility(View.VISIBLE);
        icon.moveTo(pos, 236);
    }

    void release(){
        rootView.removeView(sceneView);
    }

    void playSound(String sound){
        scene.playSound(sound);
    }

    public void showKeyboard(boolean isShow){
        inputWindow.showKeyboard(isShow);
    }

    /**
     * Builds the fixed UI once. Views added later draw on top, so the result screen, the tap
     * catcher and finally the pause screen cover everything before them. The pause screen starts
     * visible until setup hides it.
     */
    public Battle(QuestScene s){
        scene = s;

        sceneView = new UIView();
        sceneView.setSizeParent();
        rootView.addView(sceneView);

        stageView = new UIView(0, 0, Const.SCREEN_WIDTH, 360);
        stageView.setBorder();
        stageView.setPadding(1);
        sceneView.addView(stageView);

        timeLineView = new UIView(0, 230, Const.SCREEN_WIDTH, 30);
        sceneView.addView(timeLineView);

        timeLine = new UIView();
        timeLine.setSize(260, 5);
        timeLine.setBorder();
        timeLine.setRadius(0);
        timeLine.setColor(Colors.Darkslateblue);
        timeLine.moveTo(50, 25);
        timeLineView.addView(timeLine);

        nextCharaImage = new CustomImage();
        nextCharaImage.setSize(20, 20);
        nextCharaImage.setImage("icon_fighter4");
        nextCharaImage.setBorder();
        nextCharaImage.moveTo(20, 6);
        timeLineView.addView(nextCharaImage);

        CustomImage actionImage = new CustomImage();
        actionImage.setSize(24, 24);
        actionImage.setImage("wp_sword_01r");
        actionImage.moveTo(316, 7);
        timeLineView.addView(actionImage);

        // The input window sits at y 260, directly under the battlefield's timeline area.
        inputWindow = new InputWindow(s);
        inputWindow.moveTo(0, 260);
        sceneView.addView(inputWindow);

        inputWindow.setNextLabelPos(gameData.isNextLabelLeft);

        pauseButton = new Button(160, 4, 40, 24);
        pauseButton.setColor(Colors.Tomato);
        pauseButton.setIcon("fa-pause");
        pauseButton.setIconSize(12);
        pauseButton.setIconPos(Button.ICON_POS_CENTER);
        pauseButton.target = "pause";
        pauseButton.setOnClickListener(clicked);
        sceneView.addView(pauseButton);

        boostButton = new Button(308, 28, 48, 20);
        boostButton.setColor(Colors.Steelblue);
        boostButton.setIcon("fa-forward");
        boostButton.setIconSize(11);
        boostButton.setIconPos(Button.ICON_POS_CENTER);
        boostButton.target = "changeBoost";
        boostButton.setOnClickListener(clicked);
        sceneView.addView(boostButton);

        // The recover button uses its own listener without the 300 ms tap lock, so fast repeated
        // taps all count toward recoverBar's max of 12.
        recoverButton = new Button(70, 284, 220, 48);
        recoverButton.setColor(Colors.Cornflowerblue);
        recoverButton.setClipChildren(false);
        recoverButton.clickAlpha=false;
        recoverButton.setClipToPadding(false);
        recoverButton.setText("tap here!!");
        recoverButton.setVisibility(View.GONE);
        recoverButton.target = "recover";
        recoverButton.setOnClickListener(recoverClicked);
        sceneView.addView(recoverButton);

        recoverBar = new BarView(20, 36, 180, 5);
        recoverBar.setMax(12);
        recoverBar.setVal(0);
        recoverBar.setSec(200);
        recoverButton.addView(recoverBar);

        expNameLabel = new Label(4, 1, 60, 24);
        expNameLabel.setFont("molot");
        expNameLabel.setTextSize(20);
        expNameLabel.setTextColor(Colors.Deepskyblue);
        expNameLabel.setText("exp");
        expNameLabel.clearDropShadow();
        expNameLabel.setStroke(2, Colors.White);
        sceneView.addView(expNameLabel);

        expLabel = new Label(60, 0, 70, 24);
        expLabel.setFont("molot");
        expLabel.setTextSize(22);
        expLabel.setText("12345");
        expLabel.setGravity(Gravity.RIGHT);
        sceneView.addView(expLabel);

        goldNameLabel = new Label(224, 1, 60, 24);
        goldNameLabel.setFont("molot");
        goldNameLabel.setTextSize(20);
        goldNameLabel.setTextColor(Colors.Gold);
        goldNameLabel.setText("gold");
        goldNameLabel.clearDropShadow();
        goldNameLabel.setStroke(2, Colors.White);
        sceneView.addView(goldNameLabel);

        goldLabel = new Label(286, 0, 70, 24);
        goldLabel.setFont("molot");
        goldLabel.setTextSize(22);
        goldLabel.setText("12345");
        goldLabel.setGravity(Gravity.RIGHT);
        sceneView.addView(goldLabel);

        screen = new LinearView();
        screen.setBackgroundColor(Colors.Screen);
        screen.setGravity(Gravity.CENTER);
        sceneView.addView(screen);

        screenLabel = new Label();
        screenLabel.setSizeContent();
        screenLabel.setGravity(Gravity.CENTER);
        screenLabel.setTextSize(72);
        screenLabel.setFont("molot");
        screenLabel.setText("Ready...");
        screenLabel.clearDropShadow();
        screenLabel.setStroke(4, Colors.White);
        screenLabel.setTextColor(Colors.Cornflowerblue);
        screen.addView(screenLabel);


        // Transparent full-screen button shown only on the result screen. A tap calls moveToQuest
        // early instead of waiting for the 3 s timer.
        screenButton = new Button();
        screenButton.setSizeParent();
        screenButton.setStroke(0, Colors.Clear);
        screenButton.setBackgroundColor(Colors.Clear);
        screenButton.target = "moveToQuest";
        screenButton.setOnClickListener(clicked);
        screenButton.setVisibility(View.GONE);
        sceneView.addView(screenButton);

        pauseScreen = new UIView();
        pauseScreen.setColor(Colors.Screen);
        pauseScreen.setClickable(true);
        pauseScreen.setSizeParent();
        sceneView.addView(pauseScreen);

        pauseWindow = new UIView(30, 30, 300, 360);
        pauseWindow.setBorder();
        pauseWindow.setColor(Colors.WindowBlue);
        pauseScreen.addView(pauseWindow);

        pauseLabel = new Label(0, 0, 292, 40);
        pauseLabel.setFont("molot");
        pauseLabel.clearDropShadow();
        pauseLabel.setStroke(3, Colors.White);
        pauseLabel.setText("pause");
        pauseLabel.setTextSize(36);
        pauseLabel.setTextColor(Colors.Orange);
        pauseLabel.setGravity(Gravity.CENTER);
        pauseWindow.addView(pauseLabel);

        pauseCloseButton = new Button(40, 70, 220, 48);
        pauseCloseButton.setColor(Colors.Green);
        pauseCloseButton.setText("back");
        pauseCloseButton.target = "backToGame";
        pauseCloseButton.setOnClickListener(clicked);
        pauseWindow.addView(pauseCloseButton);

        retireButton = new Button(40, 140, 220, 48);
        retireButton.setColor(Colors.Crimson);
        retireButton.setText("retire");
        retireButton.target = "retire";
        retireButton.setOnClickListener(clicked);
        pauseWindow.addView(retireButton);

        // The three Japanese-only options start with the label for switching to the opposite of
        // the current setting.
        changeLangButton = new Button(40, 210, 220, 48);
        changeLangButton.label.setFont("bold");
        changeLangButton.setColor(Colors.Cornflowerblue);
        changeLangButton.setText("英単語に変更");
        if(gameData.isWordEnglish)changeLangButton.setText("日本語に変更");
        changeLangButton.target = "changeLang";
        changeLangButton.setOnClickListener(clicked);
        pauseWindow.addView(changeLangButton);

        sensitivityButton = new Button(40, 280, 220, 48);
        sensitivityButton.setColor(Colors.Orangered);
        sensitivityButton.setText("感度を上げる");
        if(gameData.sensitivity>0)sensitivityButton.setText("感度を下げる");
        sensitivityButton.target = "changeSensitivity";
        sensitivityButton.setOnClickListener(clicked);
        pauseWindow.addView(sensitivityButton);

        nextPosButton = new Button(40, 350, 220, 48);
        nextPosButton.setColor(Colors.Mediumpurple);
        nextPosButton.setText("次の文字の位置：左に変更");
        if(GameData.getInstance().isNextLabelLeft)nextPosButton.setText("次の文字の位置：右に変更");
        nextPosButton.target = "nextPos";
        nextPosButton.setOnClickListener(clicked);
        pauseWindow.addView(nextPosButton);

    }

    /**
     * Set by tapCancel for 300 ms after any handled tap, so double taps on these buttons are
     * ignored.
     */
    boolean tapDisabled=false;

    /**
     * Dispatches on each button's target string. Every handled tap first locks taps for 300 ms and
     * plays the button's sound.
     */
    private View.OnClickListener clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button)v;
            if(!tapDisabled) {
                tapCancel();
                playSound(button.soundName);
                Log.v(TAG, "button clicked");
                if(button.target.equals("moveToQuest") && !isMoved) {
                    moveToQuest();
                }
                if(button.target.equals("close")) {
                    blackOut();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                   scene.battleEnd(false, false);
                            release();
                        }
                    }, 500);
                }
                if(button.target.equals("changeBoost")) {
                    changeBoost();
                }
                if(button.target.equals("pause")) {
                    pauseGame();
                }
                // Resumes the stopped tick chain, because the paused loop does not re-post itself.
                if(button.target.equals("backToGame")) {
                    pauseScreen.fadeOut(300);
                    isPause = false;
                    nextLoop();
                }
                // After confirmation the battle ends as a loss. isPause is left true, so the tick
                // chain stays stopped while endLoop shows the result.
                if(button.target.equals("retire")) {
                    Runnable okRunnable = new Runnable() {
                        @Override
                        public void run() {
                            pauseScreen.fadeOut(300);
                            isWin=false;
                            endLoop();
                        }
                    };

                    scene.showDialog(Message.msg(10052), okRunnable, scene.dialogDummy, null);
                }
                // Flips sensitivity between 0 and 1 and relabels the button to offer the opposite
                // change.
                if(button.target.equals("changeSensitivity")) {
                    if(gameData.sensitivity==0){
                        gameData.sensitivity=1;
                        sensitivityButton.setText("感度を下げる");
                    }else{
                        gameData.sensitivity=0;
                        sensitivityButton.setText("感度を上げる");
                    }
                    showBattleMessage("フリック感度を変更しました");
                }
                if(button.target.equals("nextPos")) {
                    if(gameData.isNextLabelLeft){
                        gameData.isNextLabelLeft=false;
                        nextPosButton.setText("次の文字の位置：左に変更");
                    }else{
                        gameData.isNextLabelLeft=true;
                        nextPosButton.setText("次の文字の位置：右に変更");
                    }
                    inputWindow.setNextLabelPos(gameData.isNextLabelLeft);
                    showBattleMessage("次の文字の位置を変更しました");
                }
                // Switching word language rebuilds the input window's words with the current combo
                // count and draws the current and next word at once. updateFlag is cleared so
                // gameLoop does not redraw them again.
                if(button.target.equals("changeLang")) {
                    if(gameData.isWordEnglish){
                        gameData.isWordEnglish=false;
                        showBattleMessage("出題単語を日本語に変更しました");
                        changeLangButton.setText("英単語に変更");
                    }else{
                        gameData.isWordEnglish=true;
                        showBattleMessage("出題単語を英単語に変更しました");
                        changeLangButton.setText("日本語に変更");
                    }
                    inputWindow.setup(stage, isAuto, inputWindow.comboCount);
                    inputWindow.clear();
                    inputWindow.updateNextString();
                    inputWindow.updateString();
                    inputWindow.updateNextString();
                    inputWindow.updateFlag=false;
                }
                if(button.target.equals("recover")) {
                    recoverCount++;
                    recoverBar.setVal(recoverCount, true);
                    if(recoverCount==recoverBar.max){
                        inputWindow.infoLabel.setText("recover!");
                        inputWindow.infoLabel.fadeOutDelay(2000, 300);
                        isRecover=true;
                        recoverButton.fadeOut(300);
                        initiative = 0;
                    }
                }

            }
        }
    };
    /**
     * Each tap fills the recover bar by one. Reaching exactly recoverBar.max (12) ends the enemy's
     * advantage: initiative becomes 0, the enemy no longer gets the timeline alone and word input
     * resumes.
     */
    private View.OnClickListener recoverClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button)v;
            playSound(button.soundName);
            if(button.target.equals("recover")) {
                recoverCount++;
                recoverBar.setVal(recoverCount, true);
                if(recoverCount==recoverBar.max){
                    inputWindow.infoLabel.setText("recover!");
                    inputWindow.infoLabel.fadeOutDelay(2000, 300);
                    isRecover=true;
                    recoverButton.fadeOut(300);
                    initiative = 0;
                }
            }

        }
    };



    void blackIn(){
        rootView.fadeIn(500);
    }

    void blackOut(){
        rootView.fadeOut(500);
    }

    void tapCancel(){
        tapCancel(300);
    }
    /**
     * Disables taps on the shared listener for sec milliseconds.
     */
    void tapCancel(int sec){
        tapDisabled=true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tapDisabled=false;
            }
        }, sec);
    }

    /**
     * isMoved stops the tap and the 3 s timer from both leaving. After the 500 ms fade-out, isEnd
     * makes sure scene.battleEnd is called once with the outcome, and the stage views are cleared.
     */
    void moveToQuest(){
        if(!isMoved) {
            isMoved=true;
            blackOut();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sceneView.setVisibility(View.GONE);
                    if(!isEnd) {
                        isEnd = true;
                        scene.battleEnd(isWin, isTreasure);
                        stageView.removeAllViews();
                        Runtime.getRuntime().gc();
                    }
                }
            }, 500);
        }
    }
}
