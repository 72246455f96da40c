/*
 * Runs one quest as an Android activity layered on the town screen: progress turns, random events,
 * battles, and then a chain of result screens. Control flows from startQuestScene into questManage
 * once per turn, through battleStart and battleEnd for fights, then questResult, charaLevelUp
 * (repeated), skillExpUp, newSkillCheck (repeated through dialogs) and finally returnToTown. Turn
 * progress, exp, gold, treasure codes, party HP and the outcome string live in questData, and
 * persistent progress lives in gameData. The clicked listener dispatches every button by its
 * target string, while guard flags absorb the duplicate calls that taps and delayed auto-mode
 * runnables can produce.
 */
package com.welrolor.wordsandmagic.scene;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.welrolor.category.BarView;
import com.welrolor.category.Button;
import com.welrolor.category.Colors;
import com.welrolor.category.CustomImage;
import com.welrolor.category.Label;
import com.welrolor.category.LinearView;
import com.welrolor.category.UIScrollView;
import com.welrolor.category.UIView;
import com.welrolor.wordsandmagic.R;
import com.welrolor.wordsandmagic.function.Basic;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.function.Data;
import com.welrolor.wordsandmagic.function.Message;
import com.welrolor.wordsandmagic.gamedata.Chara;
import com.welrolor.wordsandmagic.gamedata.Event;
import com.welrolor.wordsandmagic.gamedata.Item;
import com.welrolor.wordsandmagic.gamedata.QuestData;
import com.welrolor.wordsandmagic.gamedata.Skill;
import com.welrolor.wordsandmagic.gamedata.Stage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses TownScene so it can reuse the inherited views (townContent, upperView, partyView,
 * adView, rootView), the handler, the sound and music helpers, and loadData and saveData. The
 * quest-specific views below are created in makeScene.
 */
public class QuestScene extends TownScene {

	final String TAG = "QuestScene";

	/**
	 * Replaced by a new QuestData in startQuestScene. Its rate, exp, gold, treasure, partyHp and
	 * result fields are read later by questResult, skillExpUp and returnToTown.
	 */
	QuestData questData = null;
	Stage stage = null;
	/**
	 * The event of the current turn. questManage resets it to null on a turn with no event, which
	 * is why the battle buttons check enemies before starting a fight.
	 */
	Event event;
	UIScrollView scrollView = null;
	UIView questWindow = null;
	LinearView scrollContent = null;
	LinearView buttonView = null;
	Label questLabel = null;
	Label expLabel = null;
	Label goldLabel = null;
	UIView treasureView = null;
	Label rateLabel = null;
	BarView questBar = null;
	
	Battle battle = null;

	/**
	 * Ids of party members due a level-up, filled in questResult. charaLevelUp works from index 0
	 * and keeps an id there until its exp drops below the next threshold, so one member can gain
	 * several levels in a row.
	 */
	ArrayList<String> levelUpArray = new ArrayList<String>();
	boolean isPause = false;
	/**
	 * When true, the next turn skips the 1-in-4 event roll and creates an event. It is set by a
	 * rate cap and by a turn with no event, so two event-free turns cannot happen back to back.
	 */
	boolean forceEvent = false;
	/**
	 * Set when this turn's event drops a treasure, so the treasure icons are redrawn at the end of
	 * questManage.
	 */
	boolean treasureGet = false;
	/**
	 * Re-entry guard for questManage. It is cleared by a runnable posted 1000 ms after each turn,
	 * so a tap and an auto timer landing together produce only one turn.
	 */
	boolean isQuestManage = false;
	/**
	 * Blocks a second battle setup while one is pending; battleEnd clears it.
	 */
	boolean isBattleStart = false;

	/**
	 * Compared in onActivityResult to recognise the return from the share activity.
	 */
	int requestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Const.activity is set before loadData and startQuestScene, so both already see this
		// activity.
		super.onCreate(savedInstanceState);
		Log.v(TAG,"onCreate called");
		Const.activity = this;
		loadData();
		Const.adPos = 0;
		showStatus = false;
		startQuestScene();
	}

	void battleStart(){
		Log.v(TAG,"battleStart called");
		// A second tap or an auto timer arriving during the 500 ms setup delay returns here.
		if(isBattleStart) return;
		isBattleStart = true;
		stopMusic();
		blackOut();
		townContent.setVisibility(View.GONE);
		upperView.setVisibility(View.GONE);
		partyView.setVisibility(View.GONE);
		// The auto flag is written into tmpData by the battle buttons or the auto runnable. The ad
		// stays visible only for automatic battles.
		boolean isAuto = false;
		if(gameData.tmpData.containsKey("auto")){
			isAuto = (boolean) gameData.tmpData.get("auto");
		}
		if(!isAuto){
			adView.setVisibility(View.GONE);
		}
		// The battle is built 500 ms later, after the blackout starts.
		handler.postDelayed(new Runnable(){public void run(){
			battle = new Battle(QuestScene.this);
			battle.setup(questData, event);
		}},500);
	}

	/**
	 * Called with the outcome once a battle finishes. It restores the quest views, then either
	 * moves straight to the results or offers the continue and return buttons again.
	 */
	public void battleEnd(boolean isWin, boolean isTreasure){
		Log.v(TAG,"battleEnd called");
		isBattleStart = false;
		blackIn();
		playMusic(stage.bgm);
		townContent.setVisibility(View.VISIBLE);
		upperView.setVisibility(View.VISIBLE);
		partyView.setVisibility(View.VISIBLE);
		if(!gameData.noAd){
			adView.setVisibility(View.VISIBLE);
		}
		// Passing true presumably refreshes the HP display with the post-battle values held in
		// questData.
		partyView.updateCharaHp(questData, true);
		updateExp();
		updateGold();
		
		// Each enemy number not yet in the collection is added once, and newCollection then adds a
		// notice to the message built in returnToTown.
		if(event != null && event.enemies != null && event.enemies.size()>0){
			for(Chara chara : event.enemies){
				if(!gameData.collection.contains(chara.enemyNum)){
					gameData.collection.add(chara.enemyNum);
					questData.newCollection = true;
				}
			}
		}

		// The old buttons are cleared and the label is hidden at once, so the fadeInDelay calls
		// below can reveal the new content.
		buttonView.removeAllViews();
		buttonView.fadeOut(0);
		questLabel.fadeOut(0);
		dispTreasure();
		if(!isWin){ //Lose
			// Stays "failed" so that questResult applies the gold penalty and cuts exp and item
			// drops.
			questData.result = "failed";
			showMessage(Message.msg(10048));
			handler.postDelayed(new Runnable(){public void run(){
				questResult();
			}},500);
		}else{ //Win
			if(questData.stageEnd){ //stage end
				questData.result = "clear";
				showMessage(Message.msg(10049));
				// Stage levels 50 and 100 stop on an extra screen with a button that leads to the
				// results. Other stage ends go to questResult after 500 ms.
				if(stage.level == 50 || stage.level == 100){
					playMusic(stage.bgm);
					String msg = stage.level == 50 ? Message.msg(10078) : Message.msg(10079);
					questLabel.setText(msg);
					Button backButton = getScrollItemButton(Message.msg(115), Colors.Green, "sys_return", -1);
					backButton.target = "questResult";
					backButton.setOnClickListener(clicked);
					buttonView.addScrollItem(backButton,6);
					// In auto mode the results open after one second without a tap.
					if(isAllAuto){
						handler.postDelayed(new Runnable(){public void run(){
							questResult();
						}},1000);
					}
					buttonView.addScrollPadding(18);
					questLabel.fadeInDelay(500, 300);
					buttonView.fadeInDelay(1000, 500);
					if(isTreasure) dispTreasure();
				}else{
					handler.postDelayed(new Runnable(){public void run(){
						questResult();
					}},500);
				}
			}else{ //normal
				// A normal win offers the same continue and return choices as a turn with no
				// event.
				questLabel.setText(Message.msg(10077));
				Button button = getScrollItemButton(Message.msg(114), Colors.Green, "sys_go", -1);
				button.target = "nextTurn";
				button.setOnClickListener(clicked);
				buttonView.addScrollItem(button,6);
				if(isAllAuto){
					handler.postDelayed(new Runnable(){public void run(){
						questManage();
					}},1000);
				}
				Button backButton = getScrollItemButton(Message.msg(115), Colors.Crimson, "sys_return", -1);
				backButton.target = "questReturn";
				backButton.setOnClickListener(clicked);
				buttonView.addScrollItem(backButton,6);
				buttonView.addScrollPadding(18);
				questLabel.fadeInDelay(500, 300);
				buttonView.fadeInDelay(1000, 500);
			}
		}
	}

	/**
	 * Plays one turn. It advances the progress rate, maybe creates an event (battle, treasure or
	 * message), builds the matching buttons and refreshes the rate bar, exp and gold.
	 */
	void questManage(){
		Log.v(TAG,"questManage called");
		if(isQuestManage) return;
		isQuestManage = true;
		int turnRate = Basic.getRandom(1, 7);
		// The rate gains a random step and is then capped in sequence. For example, 47 plus 5
		// gives 52. Without mbossFlag it drops to 50, and without bossConfirm1 it then drops to
		// 49, with forceEvent set. The rate holds at 49 until that flag is set by events.
		questData.rate += turnRate;
		if(questData.rate >= 100){
			questData.rate = 100;
			forceEvent = true;
		}
		// Runs after the 100 cap, so the rate can only reach 100 once bossConfirm2 is set. Each
		// cap that fires also forces an event on this turn.
		if(questData.rate > 99 && !questData.bossConfirm2){
			questData.rate = 99;
			forceEvent = true;
		}
		if(!questData.mbossFlag && questData.rate > 50){
			questData.rate = 50;
			forceEvent = true;
		}
		if(questData.rate > 49 && !questData.bossConfirm1){
			questData.rate = 49;
			forceEvent = true;
		}

		// While paused, a retry is queued, but the rest of this turn still runs.
		if(isPause){
			handler.postDelayed(new Runnable(){public void run(){
				questManage();
			}},1000);
		}
		buttonView.removeAllViews();
		buttonView.fadeOut(0);
		questLabel.fadeOut(0);
		boolean autoFlag = false;
		// Auto-battle buttons appear once overall progress passes 10, or when this stage id is
		// below the player's stage progress.
		if(gameData.stage>10 || gameData.stage>Integer.parseInt(stage.id)){
			autoFlag = true;
		}
		treasureGet = false;
		// A roll of 1 triggers an event; any other value gives an empty turn unless forceEvent is
		// set.
		int rand = Basic.getRandom(1, 4);
		boolean isBattle = false;
		event = null;
		if(rand == 1 || forceEvent ){ //event
			forceEvent = false;
			event = new Event(questData);
			if(event.sound.length()>0)
				playSound(event.sound) ;
			questLabel.setText(event.message);
			// A non-empty treasure code is stored for the results screen. "n" plays the normal
			// chest sound; any other code plays the second sound.
			if(event.treasure.length()>0){
				treasureGet = true;
				String dispName = event.treasure.equals("n") ? "treasure" : "treasure2";
				questData.treasure.add(event.treasure);
				playSound(dispName);
			}
			if(event.isBattle){ //battle event
				Log.v(TAG,"event battle");
				questData.preEvent = "battle";
				isBattle = true;
				tutorial(13);
				playSound("encount");
				Button autoButton = getScrollItemButton(Message.msg(111), Colors.Cornflowerblue, "sys_auto", -1);
				autoButton.target = "battleAuto";
				autoButton.setOnClickListener(clicked);
				if(isAllAuto){
					handler.postDelayed(new Runnable(){public void run(){
						gameData.tmpData.put("auto", true);
						battleStart();
					}},1000);
				}
				// The auto button goes before the fight button when auto is enabled and after it
				// when auto is disabled, so the first button matches the current preference.
				if(autoFlag && !gameData.isAutoDisabled)
					buttonView.addScrollItem(autoButton,6);
				Button battleButton = getScrollItemButton(Message.msg(112), Colors.Green, "sys_fight", -1);
				battleButton.target = "battle";
				battleButton.setOnClickListener(clicked);
				buttonView.addScrollItem(battleButton,6);
				if(autoFlag && gameData.isAutoDisabled)
					buttonView.addScrollItem(autoButton,6);
				// On a surprise event the escape option becomes a pass that skips the fight.
				// Otherwise the run button rolls an escape chance.
				if(event.isNoAware){ //不意打ち
					Button button = getScrollItemButton(Message.msg(120), Colors.Steelblue, "sys_next", -1);
					button.target = "battlePass";
					button.setOnClickListener(clicked);
					buttonView.addScrollItem(button,6);
				}else{
					Button button = getScrollItemButton(Message.msg(113), Colors.Crimson, "sys_escape", -1);
					button.target = "battleRun";
					button.setOnClickListener(clicked);
					buttonView.addScrollItem(button,6);
				}
			}else{ //other event
				questData.preEvent = "event";
			}
		}else{ //no event
			// An empty turn forces an event on the next one.
			forceEvent = true;
			questData.preEvent = "none";
			questLabel.setText(Message.msg(10061));
		}
		if(!isBattle){
			Button button = getScrollItemButton(Message.msg(114), Colors.Green, "sys_go", -1);
			button.target = "nextTurn";
			button.setOnClickListener(clicked);
			buttonView.addScrollItem(button,6);
			if(isAllAuto){
				// After the guard's release below (also 1000 ms, posted later), or the guard drops it.
				handler.postDelayed(new Runnable(){public void run(){
					questManage();
				}},1100);
			}
			Button backButton = getScrollItemButton(Message.msg(115), Colors.Crimson, "sys_return", -1);
			backButton.target = "questReturn";
			backButton.setOnClickListener(clicked);
			buttonView.addScrollItem(backButton,6);
			// Lets the player switch isAutoDisabled; the label shows the current setting.
			if(autoFlag){
				Button autoButton = getScrollItemButton(gameData.isAutoDisabled ? Message.msg(128) : Message.msg(127), Colors.Cornflowerblue, "sys_config", -1);
				autoButton.target = "changeAutoMode";
				autoButton.setOnClickListener(clicked);
				buttonView.addScrollItem(autoButton,6);
			}
		}
		buttonView.addScrollPadding(18);
		partyView.updateCharaHp(questData, false);
		updateGold();
		updateExp();
		// The bar's maximum was set to 100 in makeScene, matching the top rate cap.
		questBar.setVal(questData.rate);
		rateLabel.setText(questData.rate + "/100");
		questLabel.fadeInDelay(500, 300);
		buttonView.fadeInDelay(1000, 500);
		handler.postDelayed(new Runnable(){public void run(){
			isQuestManage = false;
		}}, 1000);
		// Runs after the labels are refreshed, so the chest icons include the treasure just added.
		if(treasureGet){
			treasureGet = false;
			dispTreasure();
		}
	}

	/**
	 * Settles the quest. It applies the outcome and bonus multipliers to exp and gold, credits exp
	 * to each member, rolls items for each treasure code, builds the results view and share
	 * button, saves, and then queues the gold payout.
	 */
	void questResult(){
		Log.v(TAG,"questResult called");
		blackIn();
		changeSerif(10027);
		scrollContent.removeAllViews();
		UIView contentView = new UIView(0,0,CW,0);
		partyView.updateCharaExp(); //parameter up
		partyView.updateCharaHp(questData, true);
		String resultText = "";
		int resultColor = 0;
		boolean isFailed = false;
		// Only "clear" and "failed" have their own branches. Any other result, such as one left
		// unset after a voluntary return, shows the aborted view with no multiplier.
		if(questData.result.equals("clear")){//stage clear
			resultText = "Quest Clear!";
			resultColor = Colors.Tomato;
			playMusic("result");
			// Compound assignment converts back to the field's type, so the fraction is dropped:
			// 1003 exp becomes 1203, not 1203.6.
			questData.exp *= 1.2; //クリアボーナス+20%
			questData.gold *= 1.2; //クリアボーナス+20%
		}else if(questData.result.equals("failed")){//failed
			resultText = "Quest Failed";
			resultColor = Colors.Deepskyblue;
			// Gold on failure is cut to a tenth; for example, 1000 becomes 100. Exp is not changed
			// here, but every member then gets the defeated share below.
			questData.gold *= 0.1; //failedボーナスマイナス90%
			playMusic("battle_lose");
			isFailed = true;
		}else{//aborted
			resultText = "Quest Aborted";
			resultColor = Colors.Gold;
			playMusic("result");
		}
		Log.v(TAG,"make resultView");
		UIView resultView = new UIView(0,0,CW,0);
		resultView.setBorder();
		resultView.setColor(Colors.WindowBrown);
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd H:mm");
		long expire = gameData.bonusExpire;
		long nowTime = new Date().getTime();
		boolean bonusFlag = false;
		// The bonus applies only while bonusExpire lies in the future. It stacks after the outcome
		// multiplier: 1000 gold cleared becomes 1200, then 1500.
		if(expire > 0 && expire > nowTime ){//ボーナスタイム
			bonusFlag = true;
			questData.exp *= 1.25;
			questData.gold *= 1.25;
		}
		Label resultLabel = new Label(4,0,292,36);
		resultLabel.setFont("molot");
		resultLabel.setGravity(Gravity.CENTER);
		resultLabel.setTextColor(resultColor);
		resultLabel.setText(resultText);
		resultLabel.clearDropShadow();
		resultLabel.setStroke(4.0f, Colors.White);
		resultLabel.setTextSize(32.0f);
		resultView.addVerticalContent(resultLabel,292,36,0,12);
		Label expNameLabel = new Label(16,0,100,18);
		expNameLabel.setFont("molot");
		expNameLabel.clearDropShadow();
		expNameLabel.setStroke(2.0f, Colors.White);
		expNameLabel.setTextSize(18.0f);
		expNameLabel.setTextColor(Colors.Deepskyblue);
		expNameLabel.setText("exp");
		resultView.addVerticalContent(expNameLabel, 100, 18, 0, 6);
		UIView liveMemberView = new UIView(16,0,CW-32,20);
		resultView.addVerticalContent(liveMemberView, CW-32, 20, 0, 6);
		int posx = 0;
		int iconW = 20;
		boolean isDefeat = false;
		// party is a map whose values are character ids. Iterating it three times in this method
		// visits the same members.
		for (Iterator it = gameData.party.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			String charaId = (String) e.getValue();
			Chara chara = gameData.charaData.get(charaId);
			// A member alive at the end of a quest that did not fail gets the full exp and an icon
			// in the first row.
			if(questData.partyHp.get(charaId) > 0 && !isFailed){
				CustomImage iconView = new CustomImage();
				iconView.setImage("icon_"+chara.image);
				iconView.setSize(iconW, iconW);
				iconView.setBorder();
				iconView.moveTo(posx, 0);
				liveMemberView.addView(iconView);
				posx += iconW + 4;
				chara.exp += questData.exp; //exp gain
			}else{
				// Defeated members, and every member on a failed quest, get a tenth of the exp,
				// truncated when added: 95 exp gives 9.
				chara.exp += questData.exp * 0.1; //defeated: 10% exp
				isDefeat = true;
			}
		}
		Label expLabel = new Label(0,0,liveMemberView.width,20);
		expLabel.setFont("molot");
		expLabel.setTextSize(18);
		expLabel.setGravity(Gravity.RIGHT);
		expLabel.setText(questData.exp+"");
		liveMemberView.addView(expLabel);
		// The second row lists only members with HP at or below 0; the 10% figure is displayed
		// here.
		if(isDefeat){
			UIView defeatMemberView = new UIView(16,0,CW-32,20);
			resultView.addVerticalContent(defeatMemberView,CW-32,20,0,6);
			posx = 0;
			for (Iterator it = gameData.party.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry)it.next();
				String charaId = (String) e.getValue();
				if(questData.partyHp.get(charaId) <= 0){
					Chara chara = gameData.charaData.get(charaId);
					CustomImage iconView = new CustomImage(posx,0,20,20);
					iconView.setImage("icon_"+chara.image);
					iconView.setBorder();
					defeatMemberView.addView(iconView);
					posx += iconW+4;
				}
			}
			expLabel = new Label(0,0,defeatMemberView.width,20);
			expLabel.setFont("molot");
			expLabel.setTextSize(18);
			expLabel.setGravity(Gravity.RIGHT);
			expLabel.setText((int)(questData.exp * 0.1)+"");
			defeatMemberView.addView(expLabel);
		}
		UIView goldView = new UIView(0,0,CW,20);
		resultView.addVerticalContent(goldView, CW, 20, 0, 6);
		Label goldNameLabel = new Label(16,0,100,20);
		goldNameLabel.setFont("molot");
		goldNameLabel.clearDropShadow();
		goldNameLabel.setStroke(2.0f, Colors.White);
		goldNameLabel.setTextSize(18.0f);
		goldNameLabel.setTextColor(Colors.Orange);
		goldNameLabel.setText("gold");
		goldView.addView(goldNameLabel);
		Label goldLabel = new Label(16,0,CW-32,20);
		goldLabel.setFont("molot");
		goldLabel.setTextSize(18.0f);
		goldLabel.setGravity(Gravity.RIGHT);
		goldLabel.setText(questData.gold+"");
		goldView.addView(goldLabel);
		String dispName = "";
		int questItemRank = 0;
		String questItemName = "";
		if(questData.treasure.size()>0){
			Label itemNameLabel = new Label(16,0,100,20);
			itemNameLabel.setFont("molot");
			itemNameLabel.clearDropShadow();
			itemNameLabel.setStroke(2.0f, Colors.White);
			itemNameLabel.setTextSize(18.0f);
			itemNameLabel.setTextColor(Colors.Tomato);
			itemNameLabel.setText("item");
			resultView.addVerticalContent(itemNameLabel, 100, 20, 6, 12);
			for(String treasureType : questData.treasure){
				boolean isDisp = true;
				// On failure each treasure survives with a chance of 10 plus the best "itemget"
				// skill value. With itemRate 10, a roll above 10 discards the item.
				if(isFailed){
					int itemRate = 10;
					itemRate += partySkill("itemget");
					int ran = Basic.getRandom(0,100);
					if(ran > itemRate) isDisp= false;
				}
				if(isDisp){
					// The item rank comes from the stage number: stages 3 to 6 add 1 and stages
					// above 6 add 2. Stage 5 gives rank 6, and a random rank between 4 and 6 is
					// then drawn, with the lower end kept at 1 or more.
					int rank = stage.stageNum;
					if(stage.stageNum > 6){
						rank += 2;
					}else if(stage.stageNum > 2){
						rank += 1;
					}
					int rankFrom = rank-2;
					if(rank<1) rankFrom=1;
					if(rankFrom<1) rankFrom = 1;
					rank = Basic.getRandom(rankFrom, rank);
					boolean isRare = false;
					// Rare codes add a further 1 or 2 ranks and use the rare chest image.
					if(treasureType.equals("r")){
						dispName = "treasure2";
						isRare = true;
						rank += Basic.getRandom(1, 2); //レアの場合は+αのランク
					}else{
						dispName = "treasure";
					}
					Item item = Data.getRandomItem(rank, isRare);
					
					// The item goes straight into the inventory and item data, and is saved with
					// saveData below.
					gameData.items.add(item.id); //item get
					gameData.itemData.put(item.id, item);
					// Tracks the highest-ranked item so that its name can appear in the share
					// text.
					if(rank>questItemRank){
						questItemRank = rank;
						questItemName = item.getName();
					}

					UIView treasureView = new UIView(8,0,292,24);
					resultView.addVerticalContent(treasureView, 292, 24, 0, 4);
					CustomImage treasureImage = new CustomImage();
					treasureImage.setSize(20, 20);
					treasureImage.moveTo(2, 0);
					treasureImage.setImage(dispName);
					treasureView.addView(treasureImage);
					CustomImage itemImage = new CustomImage();
					itemImage.setSize(20, 20);
					itemImage.moveTo(26, 0);
					itemImage.setImage(item.image);
					treasureView.addView(itemImage);
					Label itemLabel = new Label(52,0,236,24);
					itemLabel.setText(item.getName());
					itemLabel.setFont("bold");
					itemLabel.setDropShadow();
					itemLabel.setMaxLines(2);
					itemLabel.setTextSize(16);
					itemLabel.setTextColor(Data.getItemColor(item));
					itemLabel.adjustTextSize();
					treasureView.addView(itemLabel);
				}
			}
		}
		resultView.addScrollMargin(12);
		if(bonusFlag){
			Label bonusLabel = new Label(0,0,292-8,20);
			bonusLabel.setGravity(Gravity.RIGHT);
			bonusLabel.setFont("molot");
			bonusLabel.setTextSize(15);
			bonusLabel.setText("bonus limit "+sdf.format(expire));
			resultView.addVerticalContent(bonusLabel,292-8,20,0,6);
		}
		// The transparent button covering the results panel becomes active after a 4-second fade.
		// A tap on it, like the OK button, moves on to charaLevelUp.
		contentView.addVerticalContent(resultView, CW,resultView.height,0,6);
		Button screenButton = new Button(0,0,resultView.width,resultView.height);
		screenButton.setClear();
		screenButton.target = "charaLevelUp";
		screenButton.setOnClickListener(clicked);
		contentView.addView(screenButton);
		screenButton.fadeInDelay(4000,0);
		Button nextButton = getScrollItemButton("OK",Colors.Green,"sys_next",-1);
		nextButton.target = "charaLevelUp";
		nextButton.setOnClickListener(clicked);
		nextButton.label.setFont("molot");
		contentView.addVerticalContent(nextButton,CW,64,0,6);
		if(isAllAuto){
			handler.postDelayed(new Runnable(){public void run(){
				charaLevelUp();
			}},1000);
		}
		Button twitterButton = getScrollItemButton("tweet",Colors.Cornflowerblue,"sys_twitter",-1);
		twitterButton.target = "postTwitter";
		twitterButton.setOnClickListener(clicked);
		// With no item found, the share text uses a localised "Nothing".
		if(questItemName.length() == 0){
			if(gameData.isEnglish){
				questItemName = "Nothing";
			}else{
				questItemName = "なし";
			}
		}
		// The share text combines the best item and the stage name and level, then adds hashtags
		// and a store link chosen by isAmazon.
		String stageName = stage.getName() + "[Lv."+stage.level+"]";
		String tweet = String.format(Message.msg(10086), questItemName, stageName);
		tweet += "\n"+"#WordsAndMagic";
		if(!gameData.isEnglish){
			tweet += " #"+"ワーズ・アンド・マジック";
		}if(isAmazon){ //amazon
			if(gameData.isEnglish){
				tweet += "\n"+"http://www.amazon.com/gp/product/B00R427HN0";
			}else{
				tweet += "\n"+"http://www.amazon.co.jp/gp/product/B00R427HN0";
			}
		}else{ //google
			tweet += "\n"+"http://play.google.com/store/apps/details?id=com.welrolor.wordsandmagic";
		}
		twitterButton.args.put("tweet", tweet);
		twitterButton.label.setFont("molot");
		contentView.addVerticalContent(twitterButton,CW,64,0,24);
		Label tweetLabel = new Label(6,24,288,36);
		tweetLabel.setDropShadow();
		tweetLabel.setText(Message.msg(10087));
		tweetLabel.setMaxLines(2);
		tweetLabel.setTextSize(12);
		twitterButton.addView(tweetLabel);
		scrollContent.addView(contentView);

		//save cara status
		saveData();
		levelUpArray.clear();
		// Members whose exp is strictly above the next-level threshold join the queue; exp exactly
		// equal to the threshold does not count.
		for (Iterator it = gameData.party.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			String charaId = (String) e.getValue();
			Chara chara = gameData.charaData.get(charaId);
			int nextExp = Data.getNextExp(chara.level);
			if(chara.exp > nextExp){
				levelUpArray.add(charaId);
			}
		}
		// The quest's gold reaches the player's total half a second after the results appear, and
		// the display is updated at the same time.
		handler.postDelayed(new Runnable(){public void run(){
			gameData.gold += questData.gold;
			upperView.updateGold(gameData.gold);
			partyView.updateCharaExp(); //parameter up
		}}, 500);
	}

	/**
	 * Returns the strongest matching skill value in the party, not a sum. Each skill scores rate +
	 * truncated(rate × level × 0.1), so rate 10 at level 3 scores 13. An empty party or no match
	 * returns 0.
	 */
	int partySkill(String pattern){
		int result = 0;
		for(Iterator it = gameData.party.entrySet().iterator(); it.hasNext();){
			Map.Entry e = (Map.Entry)it.next();
			String charaId = (String) e.getValue();
			Chara chara = gameData.charaData.get(charaId);
			ArrayList<Skill> charaSkillArray = chara.getSkillList(pattern);
			for(Skill skill : charaSkillArray){
				int rate = skill.rate + (int)(skill.rate * skill.level * 0.1);
				if(rate>result){
					result = rate;
				}
			}
		}
		return result;
	}

	/**
	 * Shows one level-up for the member at the head of levelUpArray and rolls stat gains from
	 * class data. Its buttons call it again until the queue is empty, and then it hands over to
	 * skillExpUp.
	 */
	void charaLevelUp(){
		Log.v(TAG,"charaLevelUp called");
		scrollContent.removeAllViews();
		scrollContent.fadeIn(300);
		if(levelUpArray.size() == 0){
			skillExpUp();
		}else{
			String charaId = levelUpArray.get(0);
			Chara chara = gameData.charaData.get(charaId);
			changeSerif(Message.format("10039", chara.name));
			int preHp = chara.hp;
			int preAtk = chara.atk;
			int preDef = chara.def;
			int preSpd = chara.spd;
			int preLuk = chara.luk;
			HashMap<String,Integer> preStatus = new HashMap<String,Integer>();
			preStatus.put("hp", preHp);
			preStatus.put("atk", preAtk);
			preStatus.put("def", preDef);
			preStatus.put("spd", preSpd);
			preStatus.put("luk", preLuk);
			String[] params={"hp","atk","def","spd","luk"};
			int nextexp = Data.getNextExp(chara.level);
			// The threshold for the current level is subtracted before the level rises, and the
			// surplus carries over; a negative result is clamped to 0.
			chara.exp -= nextexp;
			if(chara.exp<0) chara.exp = 0;
			//レベルアップ処理
			chara.level++;
			// The extra message fires at levels 20, 30, 40, 50 and 60.
			if(chara.level%10==0 && chara.level >= 20 && chara.level <= 60 ) showMessage(10045);
			HashMap<String,String> classData = Data.loadClassData(chara.classType);
			//ステータス変化
			for(String key : params){
				// The class value sets how many growth rolls each stat gets.
				int classVal = Integer.parseInt(classData.get(key)); //class val
				int val = chara.getParam(key); //nowparam
				Log.v(TAG,"val : "+val+", cval : "+classVal);
				// Non-HP stats at 300 or above gain nothing; HP has no cap.
				if(!key.equals("hp") && val >=300) continue;
				if(!key.equals("hp")){
					// For non-HP stats, a value of 255 or more divides the roll count by 3, and a
					// value above 50 removes classVal/50 more. For example, val 260 with classVal
					// 9 gives 3 rolls, while val 100 with classVal 60 gives 59. At least 1 roll is
					// kept.
					if(val >= 255) classVal = classVal/3; //強さ限界
					if(val > 50 )  classVal-= classVal/50; //能力値が高いほど上昇が下がる
					if(classVal <=0)  classVal = 1;
				}
				// The first roll adds a fixed gain (2 to 4 for HP, 1 otherwise), and each later
				// roll adds 0 or 1.
				for(int cv=0;cv<classVal;cv++){
					//最低一回(classval回)は上昇させるが、そのうちの一回だけ上昇値に差を作る
					if(cv==0){
						if(key.equals("hp")){
							val += Basic.getRandom(2, 4);
						}else{
							val++;
						}
					}else{
						val += Basic.getRandom(0, 1);
					}
				}
				if(!key.equals("hp")){
					if(val>300) val=300;
				}
				chara.setParam(key, val);
			}
			//グラフィック
			UIView statusView = getStatusView(chara,"levelUp");
			// The label positions follow the order of params, stepping down by 15 px for hp, atk,
			// def, spd and luk.
			int[][] itemPos={{190,60},{190,75},{190,90},{190,105},{190,120}};
			int i = 0;
			for(String key : params){
				int diff = chara.getParam(key) - preStatus.get(key);
				if(diff>0){
					int posx = itemPos[i][0];
					int posy = itemPos[i][1];
					Label label = new Label(posx,posy,60,20);
					label.setFont("molot");
					label.setText("+ "+diff);
					label.setTextSize(14.0f);
					label.setTextColor(Colors.Yellow);
					statusView.addView(label);
				}
				i++;
			}
			// A member with enough exp left over stays at the head for another level-up on the
			// next call.
			if(chara.exp < Data.getNextExp(chara.level))
				levelUpArray.remove(0);
			scrollContent.addScrollItemContent(statusView,6);
			partyView.updatePartyStatus();
			Button button = getScrollItemButton("ok", Colors.Green, "sys_next", -1);
			button.label.setFont("molot");
			button.target = "charaLevelUp";
			button.setOnClickListener(clicked);
			scrollContent.addScrollItem(button, 24);
			// In auto mode the next level-up, or the skill stage once the queue is empty, runs
			// after one second.
			if(isAllAuto){
				handler.postDelayed(new Runnable(){public void run(){
					charaLevelUp();
				}}, 1000);
			}
		}
	}

	/**
	 * Adds quest-scaled exp to each member's first six skills and levels up any skill that fills
	 * its bar. It shows a full-height panel and leads on to newSkillCheck, or goes straight there
	 * when no member has skills.
	 */
	void skillExpUp(){
		Log.v(TAG,"skillExpUp called");
		boolean isSkill = false;
		for (Iterator it = gameData.party.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			String charaId = (String) e.getValue();
			Chara chara = gameData.charaData.get(charaId);
			if(chara.skill.size()>0){
				isSkill=true;
				break;
			}
		}
		if(isSkill){
			changeSerif(10040);
			partyView.setVisibility(View.GONE);
			
			// The party panel is hidden, so the scroll view takes its height and moves to the top.
			scrollView.setSize(WW, Const.SCREEN_HEIGHT - upperView.height - adHeight);
			scrollView.moveTo(0, 0);
			scrollContent.removeAllViews();
			scrollContent.fadeIn(300);
			for (Iterator it = gameData.party.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry)it.next();
				String charaId = (String) e.getValue();
				Chara chara = gameData.charaData.get(charaId);
				int maxSkill = 6;
				if(chara.skill.size()==0) continue;
				UIView charaWindow = new UIView(0,0,CW,72);
				charaWindow.setBorder();
				charaWindow.setColor(Colors.WindowBlue);
				scrollContent.addScrollItemContent(charaWindow, 6);
				CustomImage charaIcon = new CustomImage();
				charaIcon.setSize(20, 20);
				charaIcon.setImage("icon_"+chara.image);
				charaIcon.setBorder();
				charaIcon.moveTo(4, 4);
				charaWindow.addView(charaIcon);
				int skillW = 112;

				// Places up to six skills in a grid of two columns and three rows.
				int[][] posArray = {{32,0},{160,0},{32,22},{160,22},{32,44},{160,44}};
				for(int i=0;i<maxSkill;i++){
					if(i>chara.skill.size()-1) break;
					String skillId = chara.skill.get(i);
					Skill skill = chara.skillData.get(skillId);

					// The exp scales with quest progress through integer arithmetic. A roll of 80
					// at rate 60 gives 48, the ×1.5 makes 72, a defeated member gets 14 (72 × 0.2
					// truncated), and a member on a cleared quest gets 90.
					int questSkillExp = (Basic.getRandom(50, 100) * questData.rate/100);
					questSkillExp *= 1.5; //ボーナス補正
					if(questData.partyHp.get(chara.id)<=0){
						questSkillExp *= 0.2;
					}else if(questData.result.equals("clear")){
						questSkillExp = (int)(questSkillExp * 1.25);
					}

					int posx = posArray[i][0];
					int posy = posArray[i][1];
					UIView skillView = new UIView(posx,posy,skillW+8,24);
					charaWindow.addView(skillView);
					Label nameLabel = new Label(0,0,skillW,12);
					nameLabel.setText(skill.getName());
					nameLabel.setDropShadow();
					nameLabel.setFont("bold");
					nameLabel.setTextSize(10.0f);
					nameLabel.setMaxLines(1);
					nameLabel.adjustTextSize();
					skillView.addView(nameLabel);
					Label levelLabel = new Label(0,11,30,10);
					levelLabel.setText("Lv "+skill.level);
					levelLabel.setFont("molot");
					levelLabel.setTextSize(10.0f);
					skillView.addView(levelLabel);
					int nextExp = Data.getNextSkillExp(skill.level);
					int skillExp = skill.exp;
					int skillLevel = skill.level;
					BarView expBar = new BarView(28+4,11+4,88,5);
					// Skills at level 10 draw a full bar (1 of 1) and gain nothing.
					if(skill.level>=10){ //max
						skillExp = 1;
						nextExp = skillExp;
					}
					expBar.setMax(nextExp);
					expBar.setVal(skillExp);
					skillExp += questSkillExp; //get exp
					// The gain is capped at the threshold. A level-up resets exp to 0, so any
					// surplus is lost.
					if(skillExp>nextExp) skillExp = nextExp;
					expBar.setVal(skillExp);
					skillView.addView(expBar);
					if(skillLevel<10){
						if(skillExp >= nextExp ){ //levelup
							skill.level++;
							skill.exp=0;
							Label label = new Label(0,0,skillW+8,12);
							label.setText("level up");
							label.setGravity(Gravity.RIGHT);
							label.setFont("molot");
							label.clearDropShadow();
							label.setStroke(2.0f, Colors.White);
							label.setTextColor(Colors.Cornflowerblue);
							label.setTextSize(11.0f);
							skillView.addView(label);
							label.dismissDelay(1600);
							// The label fades in at 300 ms, slides up by its own height from 800
							// to 1300 ms and fades out from 1300 ms. dismissDelay removes it at
							// 1600 ms.
							AnimationSet set = new AnimationSet(true);
							AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
							fadeIn.setStartOffset(300);
							fadeIn.setDuration(300);
							set.addAnimation(fadeIn);
							AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
							fadeOut.setStartOffset(300+1000);
							fadeOut.setDuration(300);
							set.addAnimation(fadeOut);						
							TranslateAnimation animation = new TranslateAnimation(
									Animation.RELATIVE_TO_SELF, 0,
									Animation.RELATIVE_TO_SELF, 0,
									Animation.RELATIVE_TO_SELF, 0,
									Animation.RELATIVE_TO_SELF, -1f
									);
									animation.setStartOffset(300+500);
									animation.setDuration(500);
									set.addAnimation(animation);
									set.setFillEnabled(true);
									set.setFillAfter(true);
									label.startAnimation(set);
						}else{
							skill.exp = skillExp;
						}
					}
					if(i>=maxSkill) break;
				}
			}
			// The full-screen transparent overlay is tagged "screen" so that the click handler
			// removes it from rootView when it is tapped.
			Button screenButton = new Button(0,0,SW,Const.SCREEN_HEIGHT);
			screenButton.setClear();
			screenButton.target = "newSkillCheck";
			screenButton.args.put("buttonType", "screen");
			screenButton.setOnClickListener(clicked);
			rootView.addView(screenButton);
			screenButton.fadeInDelay(3000,0);
			Button button = getScrollItemButton("ok", Colors.Green, "sys_next", -1);
			button.label.setFont("molot");
			button.target = "newSkillCheck";
			button.setOnClickListener(clicked);
			scrollContent.addScrollItem(button, 24);
			// Auto mode goes straight to returnToTown after one second and skips newSkillCheck.
			if(isAllAuto){
				handler.postDelayed(new Runnable(){public void run(){
					returnToTown();
				}}, 1000);
			}
		}else{
			Log.v(TAG,"skillExpUp skipped");
			newSkillCheck();
		}
	}

	/**
	 * Learns new skills one member at a time. Each dialog's callback runs the check again, and
	 * when no member has a learnable skill the scene returns to town.
	 */
	void newSkillCheck(){
		Log.v(TAG,"newSkillCheck called");
		ArrayList<String> tmpCharas = new ArrayList<String>();
		for (Iterator it = gameData.party.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			String charaId = (String) e.getValue();
			Chara chara = gameData.charaData.get(charaId);
			ArrayList<String> newSkills = checkNewSkill(chara);
			if(newSkills.size()>0) tmpCharas.add(charaId);
		}
		Log.v(TAG,"tmpCharas : "+tmpCharas.size());
		if(tmpCharas.size()==0){
			returnToTown();
		}else{
			String charaId = tmpCharas.get(0);
			Chara chara = gameData.charaData.get(charaId);
			// Learned skills are added to skillData at level 0 under their id, so checkNewSkill no
			// longer returns them and the repeated calls come to an end.
			ArrayList<String> newSkills = checkNewSkill(chara);
			String skillNameList = "";
			//新しいスキルを取得させる
			for(String skillId : newSkills){
				Skill skill = Data.loadSkillData(skillId);
				skill.level = 0;
				skill.exp = 0;
				chara.skillData.put(skill.id,skill);
				skillNameList += skill.getName()+"\n";
			}
			String dispStr = chara.name + Message.msg(10058)+"\n\n"+skillNameList+"\n\n"+Message.msg(10059);
			Runnable runnable = new Runnable(){public void run(){
				newSkillCheck();
			}};
			showDialog(dispStr,runnable,null,null);
		}
	}

	/**
	 * Redraws the treasure counter: a normal chest icon at x 6 and a rare one at x 34, each drawn
	 * only when its count is non-zero, with a number label shown only when the count is above 1.
	 */
	void dispTreasure(){
		Log.v(TAG,"dispTreasure called");
		treasureView.removeAllViews();
		int ncount = 0;
		int rcount = 0;
		for(String s:questData.treasure){
			if(s.equals("r")){
				rcount++;
			}else{
				ncount++;
			}
		}
		int[] counts = {ncount,rcount};
		for(int i =0;i<=1;i++){
			if(counts[i] == 0 ) continue;
			int posx = 0;
			if(i==0){
				posx = 6;
			}else{
				posx = 34;
			}
			CustomImage iv = new CustomImage(posx,0,20,20);
			iv.setImage(i==0 ? "treasure":"treasure2");
			treasureView.addView(iv);
			if(counts[i] > 1){
				Label label = new Label(posx+2,0,24,14);
				label.setFont("molot");
				label.setTextSize(12);
				label.setText(String.valueOf(counts[i]));
				treasureView.addView(label);
			}
		}
		treasureView.fadeIn(300);
	}

	/**
	 * Lists skills from the global skill table that this member can learn now. A skill qualifies
	 * if its id has the class prefix, the member does not yet have it, the member's level is high
	 * enough, and every prerequisite is met.
	 */
	ArrayList<String> checkNewSkill(Chara chara){
		Log.v(TAG,"checkNewSkill called");
		// Classes other than "mage" and "scout" use the prefix "1".
		String skillPrefix = "1";
		if(chara.classType.equals("mage")){
			skillPrefix ="2";
		}if(chara.classType.equals("scout")){
			skillPrefix ="3";
		}
		ArrayList<String> result = new ArrayList<String>();
		HashMap<String,Skill> skillData = Data.getSkillList();
		for(Map.Entry<String,Skill> entry : skillData.entrySet()){
			Skill skill = entry.getValue();
			if(skill.id.startsWith(skillPrefix) && chara.skillData.get(skill.id) == null){
				boolean flag = false;
				if(Integer.parseInt(skill.charaLevel) <= chara.level){ //level check
					if(skill.skillLevel.length()>0){
						flag = true;
						// Prerequisites are comma-separated "skillId:level" pairs. A pair such as
						// "101:3" needs skill 101 at level 3 or higher, and one failing pair is
						// enough to reject the skill.
						String[] tmpArray = skill.skillLevel.split(",");
						for(String tmpStr: tmpArray){
							String[] tmpStrArray = tmpStr.split(":");
							String skKey = tmpStrArray[0];
							int skLv = Integer.parseInt(tmpStrArray[1]);
							if(chara.skillData.get(skKey) == null || chara.skillData.get(skKey).level < skLv){
								flag = false;
								break;
							}
						}
					}else{
						flag = true;
					}
				}
				if(flag){
					result.add(skill.id);
				}
			}
		}
		return result;
	}

	/**
	 * Builds the town message, saves, and then opens a fresh TownScene and closes this activity.
	 */
	void returnToTown(){
		Log.v(TAG,"returnToTown called");
		blackOut();
		stopMusic();
		String message = Message.msg(10027);
		// Clearing a stage at or beyond the player's current progress unlocks one more stage;
		// stage numbers above 999 never unlock progress.
		if(questData.result.equals("clear") && stage.stageNum >= gameData.stage && stage.stageNum <= 999){//ステージ解禁
			gameData.stage++;
			message +="\n\n"+Message.msg(10046);
			if(stage.stageNum==10){
				message +="\n\n"+Message.msg(10080);
			}
			// Progress of 11 or less also brings a localised notice that auto mode is now open for
			// this stage.
			if(gameData.stage<=11){
				if(gameData.isEnglish){
					message +="\n\nAuto mode for "+stage.getName()+" is now available.";
				}else{
					message +="\n\n"+stage.getName()+"のオートモードが開放されました。";
				}
			}
		}
		if(questData.newCollection){
			message += "\n\n"+Message.msg(10082);
		}
		saveData();
		// The message is passed both in tmpData and as an intent extra, because the town opens as
		// a new activity.
		gameData.tmpData.put("clearMessage", message); //town is new scene
		Intent intent = new Intent(getApplicationContext(), TownScene.class);
		intent.putExtra("clearMessage", message);
		startActivity(intent);
		finish();
	}

	/**
	 * Called from onCreate. It loads the stage and its sounds, builds the views, creates the
	 * QuestData and schedules the first turn one second later.
	 */
	void startQuestScene(){//from town
		Log.v(TAG,"startQuestScene called");
		loadData();
		stageData = Data.getStageList();
		stage = gameData.questStage;
		getResources();
		R.raw.class.getFields();
		// Only these sound effects are preloaded for the quest.
		String[] files = {"se_tap","se_encount","se_treasure","se_treasure2","se_coin","se_wonder","se_slash","se_magic","se_arrow","se_defeat"};
		soundFiles = Arrays.asList(files);
		loadSoundData(soundFiles);//sound
		makeScene();
		menuView.setVisibility(View.GONE);
		adDisp = true;
		// The ad view sits at the very bottom of the screen; the layout heights in makeScene
		// reserve adHeight for it.
		adView.moveTo(0, Const.SCREEN_HEIGHT - adView.height);
		questData = new QuestData();
		questData.stage = stage;
		playMusic(stage.bgm);
		updateGold();
		updateExp();
		changeSerif(1114);
		handler.postDelayed(new Runnable(){public void run(){
			questManage();
		}}, 1000);
	}

	/**
	 * Left empty; quest setup runs through startQuestScene, which onCreate calls.
	 */
	void startScene(){
	}

	//override
	void makeScene(){
		// The parent builds the town layout first, and townContent is then reused as the quest
		// area under the upper bar.
		super.makeScene();
		townContent.setVisibility(View.VISIBLE);
		townContent.setSize(WW, Const.SCREEN_HEIGHT - (upperView.height+adHeight));
		scrollView = new UIScrollView();
		// The scroll area starts below the party panel. skillExpUp later enlarges it when that
		// panel is hidden.
		scrollView.setSize(WW,Const.SCREEN_HEIGHT - upperView.height - partyView.height -adHeight);
		scrollView.moveTo(0, partyView.height);
		townContent.addView(scrollView);
		//scroll
		scrollContent = new LinearView(10,0,CW,0);
		scrollView.addView(scrollContent);
		questWindow = getStageView(stage,"large,noLevel");
		questWindow.setBorder();
		questWindow.setColor(stage.color);
		questWindow.setClipChildren(false);
		questWindow.setClipToPadding(false);
		scrollContent.addScrollItemContent(questWindow,6);
		CustomImage stageIcon = new CustomImage();
		stageIcon.setImage("map_"+stage.image);
		stageIcon.setSize(20, 20);
		questWindow.addView(stageIcon);
		String stageName = stage.getName();
		Label stageTitle = new Label(26,0,244,24);
		stageTitle.setFont("bold");
		stageTitle.setText(stageName);
		stageTitle.setTextSize(15.0f);
		stageTitle.setDropShadow();
		stageTitle.setMaxLines(1);
		stageTitle.adjustTextSize();
		questWindow.addView(stageTitle);
		// The event text label fills the window under the stage title.
		questLabel = new Label(4,22,292,100);
		questLabel.setTextSize(13.0f);
		questLabel.setDropShadow();
		questWindow.addView(questLabel);
		//exp
		Label expNameLabel = new Label(170,90,50,20);
		expNameLabel.setText("exp");
		expNameLabel.setFont("molot");
		expNameLabel.setTextSize(15.0f);
		expNameLabel.clearDropShadow();
		expNameLabel.setStroke(2.0f,  Colors.White);
		expNameLabel.setTextColor(Colors.Cornflowerblue);
		questWindow.addView(expNameLabel);
		//gold
		Label goldNameLabel = new Label(235,90,50,20);
		goldNameLabel.setText("gold");
		goldNameLabel.setFont("molot");
		goldNameLabel.setTextSize(15.0f);
		goldNameLabel.clearDropShadow();
		goldNameLabel.setStroke(2.0f,  Colors.White);
		goldNameLabel.setTextColor(Colors.Orange);
		questWindow.addView(goldNameLabel);
		//treasureView
		treasureView = new UIView(6,96,188,24);
		questWindow.addView(treasureView);
		//bar
		rateLabel = new Label(104,98,52,20);
		rateLabel.setText("0/100");
		rateLabel.setFont("molot");
		rateLabel.setTextSize(14.0f);
		rateLabel.setGravity(Gravity.RIGHT);
		questWindow.addView(rateLabel);
		questBar = new BarView(6,116,150,5);
		questBar.setColor(Colors.Dimgray);
		questBar.setMax(100);
		questBar.setVal(0);
		questWindow.addView(questBar);
		expLabel = new Label(170,106,50,20);
		expLabel.setGravity(Gravity.RIGHT);
		expLabel.setFont("molot");
		expLabel.setTextSize(15.0f);
		expLabel.setText("0");
		questWindow.addView(expLabel);
		goldLabel = new Label(235,106,50,20);
		goldLabel.setGravity(Gravity.RIGHT);
		goldLabel.setFont("molot");
		goldLabel.setTextSize(15.0f);
		goldLabel.setText("0");
		questWindow.addView(goldLabel);
		// buttonView sizes to its content and holds each turn's buttons, which questManage and
		// battleEnd clear and rebuild.
		buttonView = new LinearView(0,0,CW,0);
		buttonView.setHeightContent();
		scrollContent.addView(buttonView);
	}

	/**
	 * Values of 100000 or more switch to a smaller font so they fit the 50 px label; updateGold
	 * does the same.
	 */
	void updateExp(){
		int value = questData.exp;
		float f = value >= 100000 ? 14.0f : 15.0f;
		expLabel.setTextSize(f);
		expLabel.setText(String.valueOf(value));
	}
	void updateGold(){
		int value = questData.gold;
		float f = value >= 100000 ? 14.0f : 15.0f;
		goldLabel.setTextSize(f);
		goldLabel.setText(String.valueOf(value));
	}

	/**
	 * Routes each button by its target string. All checks are separate if statements, so only the
	 * branch whose target matches runs.
	 */
	private View.OnClickListener clicked = new View.OnClickListener(){
		public void onClick(View view){
			Button button = (Button) view;
			// Taps are ignored while tapDisabled is set, and tapCancel presumably opens a short
			// debounce window.
			if(tapDisabled) return ;
			tapCancel();
			playSound(button.soundName);
			if(button.args.get("buttonType") != null && button.args.get("buttonType").equals("screen")){
				rootView.removeView(button);
			}
			// Both battle buttons write the auto flag that battleStart reads, and they start a
			// battle only when the current event has enemies.
			if(button.target.equals("battle")){
				gameData.tmpData.put("auto",false);
				if(event != null && event.enemies != null && event.enemies.size()>0){
					battleStart();
				}
			}
			if(button.target.equals("battleAuto")){
				gameData.tmpData.put("auto",true);
				if(event != null && event.enemies != null && event.enemies.size()>0){
					battleStart();
				}
			}
			// The pass option hides the buttons and starts the next turn after 1.5 seconds.
			if(button.target.equals("battlePass")){
				buttonView.fadeOut(300);
				showMessage(Message.msg(10066));
				handler.postDelayed(new Runnable(){public void run(){
					questManage();
				}}, 1500);
			}
			// The escape chance is 35 plus the party's best "runaway" skill. With a skill value of
			// 13, a roll of 48 or less escapes.
			if(button.target.equals("battleRun")){
				playSound("escape");
				int escapeSkill = 35;
				escapeSkill += partySkill("runaway");
				if(rand(0, 100) <= escapeSkill){
					showMessage(10067);
					handler.postDelayed(new Runnable(){public void run(){
						questManage();
					}}, 1500);
				}else{
					showMessage(10065);
					// A failed escape fades out only the run button, which leaves the fight
					// options.
					button.fadeOut(300);
				}
			}
			if(button.target.equals("questResult")){
				questResult();
			}
			if(button.target.equals("nextTurn")){
				questManage();
			}
			if(button.target.equals("charaLevelUp")){
				charaLevelUp();
			}
			if(button.target.equals("newSkillCheck")){
				newSkillCheck();
			}
			// After the confirm dialog, the screen goes dark and the results follow 500 ms later.
			// questData.result is not set here, so questResult uses its aborted branch unless a
			// result was set earlier.
			if(button.target.equals("questReturn")){
				Log.v(TAG,"questReturn called");
				Runnable runnable = new Runnable(){public void run(){
					blackOut(); //暗転
					stopMusic();
					handler.postDelayed(new Runnable(){public void run(){
						questResult(); //精算
					}}, 500);
				}};
				showDialog(Message.msg(10026),runnable,dialogDummy,null);
			}
			// Toggles the auto preference and relabels this button straight away to match it.
			if(button.target.equals("changeAutoMode")){
				if(gameData.isAutoDisabled){
					gameData.isAutoDisabled = false;
					showMessage(10084);
					button.setText(Message.msg(127));
				}else{
					gameData.isAutoDisabled = true;
					showMessage(10083);
					button.setText(Message.msg(128));
				}
			}
			// Sends the share text to the first installed activity whose class name contains
			// "twitter". A toast appears when there is none.
			if(button.target.equals("postTwitter")){
				final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT,button.args.get("tweet"));
				String targetApp = "twitter"; // twitterアプリ指定
				final PackageManager pm = getPackageManager();
				final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
				int len = activityList.size();
				boolean flag = false;
				for (int i = 0; i < len; i++) {
					final ResolveInfo app = activityList.get(i);
					if (app.activityInfo.name.contains(targetApp)) {
						final ActivityInfo activity = app.activityInfo;
						final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
						intent.setComponent(name);
						startActivityForResult(intent,requestCode);
						flag= true;
						break;
					}
				}
				if(!flag){
					String message = "twitterアプリケーションがインストールされていないようです";
					if(gameData.isEnglish){
						message = "You don't seem to have twitter installed on this device";
					}
					Toast.makeText(Const.context, message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG,"result called rq:"+requestCode+", rs:"+resultCode);
		if (requestCode == this.requestCode){
			if(resultCode !=0){ //not cancelled
				Toast.makeText(this, Message.msg(10088), Toast.LENGTH_SHORT).show();
				gameData.bonusExpire = new Date().getTime() + (24*60*60*1000); //24h bonus time
				saveData();
			}else{
				Toast.makeText(this, "tweet was cancelled.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	

	@Override
	protected void onResume(){
		// After a pause of more than 15 minutes (900,000 ms) the quest is dropped and the town
		// scene reopens.
		Log.v(TAG,"onResume called");
		super.onResume();
		long nowTime = new Date().getTime();
		if(pauseTime > 0 ){
			long diff = nowTime - pauseTime;
			Log.v(TAG,"diff : "+diff);
			if(diff>1000 * 60 * 15){
				Log.v(TAG,"scene restart");
				Intent intent = new Intent(getApplicationContext(), TownScene.class);
				startActivity(intent);
				finish();
				return;
			}
		}
		if(musicName.length()>0) playMusic(musicName);
		// An active battle gets its keyboard back when a word language is English, and its music
		// resumes.
		if(battle != null && battle.isStart){
			if(gameData.isEnglish || gameData.isWordEnglish)
				battle.showKeyboard(true);
			battle.playMusic();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// An active battle hides its keyboard and pauses, matching the calls made in onResume.
		if(battle != null && battle.isStart){
			if(gameData.isEnglish || gameData.isWordEnglish)
				battle.showKeyboard(false);
			battle.pauseGame();
		}
	}
	@Override
	protected void onStop(){
		super.onStop();
	}

}
