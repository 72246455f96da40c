/*
 * Plays the quest screen under Robolectric as a player would. quest() builds a fresh save,
 * recruits members and enters stage 1; turn(), next() and battleEvent() push turns forward,
 * presetting QuestData fields and forceEvent so that the next turn brings a battle or not.
 * endBattle() ends a fight by zeroing one side's hp and waiting for the scene's own loop to
 * notice. The view helpers walk the window's view tree to find shown text and buttons. Each test
 * then checks one rule of the quest: events, boss holds, escape, auto mode, results, level-ups,
 * skills or sharing, taking screenshots along the way.
 */
package com.welrolor.wordsandmagic.scene;

import static com.welrolor.wordsandmagic.Start.idle;
import static com.welrolor.wordsandmagic.Start.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welrolor.category.Button;
import com.welrolor.wordsandmagic.function.Data;
import com.welrolor.wordsandmagic.function.Message;
import com.welrolor.wordsandmagic.gamedata.Chara;
import com.welrolor.wordsandmagic.gamedata.Event;
import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.gamedata.QuestData;
import com.welrolor.wordsandmagic.gamedata.Skill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** The quest (QuestScene) played from the town: turns, battles from the quest's side, the result and the way back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestSceneTest {

	/** A new save with n recruits (stage 1 cleared or not), then the quest on stage 1 after its first turn. */
	static QuestScene quest(int members, boolean cleared) throws Exception {
		TownScene town = Play.toTown();
		Play.tap(Play.button(town, "recruitMenu"));
		for (int i = 0; i < members; i++) Play.tap(Play.button(town, "recruit"));
		// Stage 2 as the saved stage stands for stage 1 cleared; the tests that use auto battle
		// pass cleared=true.
		if (cleared) town.gameData.stage = 2;
		town.gameData.tutorial.add(13); // the battle tutorial's dialog, seen
		Play.tap(Play.button(town, "stageList"));
		Play.tap(Play.button(town, "quest"));
		QuestScene q = (QuestScene) Play.follow(town);
		// This wait comes on top of follow's own 1500 ms, so the quest's first turn has run before
		// the caller steers the next one.
		idle(1500);
		return q;
	}

	/** Runs the quest's next turn with an event, a battle or not; progress stays low, away from the bosses. */
	static void turn(QuestScene q, boolean battle) {
		// Rate 0 keeps progress far from the 49/50 and 99/100 holds checked in
		// progressHoldsForTheBossWarningsAndBosses.
		q.questData.rate = 0;
		// For a battle, preEvent is set to "none" and noBattle to 2; for no battle, preEvent is
		// set to "battle" and noBattle to 0. fightThenWinBackToQuest sees preEvent read "battle"
		// after a battle turn, so the field records the turn just run.
		q.questData.preEvent = battle ? "none" : "battle";
		q.questData.noBattle = battle ? 2 : 0;
		q.forceEvent = true;
		next(q);
	}

	/** Runs the quest's next turn as it stands. */
	static void next(QuestScene q) {
		for (int i = 0; i < 10 && q.isQuestManage; i++) idle(200); // a turn just run holds the next for 1000 ms
		// Called directly rather than through the nextTurn button, so this helper does not depend
		// on which buttons are shown.
		q.questManage();
		idle(1600);
	}

	/** A battle event of the given kind: surprise (pass) or not (escape). */
	static Event battleEvent(QuestScene q, boolean noAware) {
		// Each try forces a battle turn and returns the first event whose isNoAware matches; after
		// 80 tries without a match it gives up with an AssertionError.
		for (int i = 0; i < 80; i++) {
			turn(q, true);
			if (q.event.isNoAware == noAware) return q.event;
		}
		throw new AssertionError("no such battle in 80 turns");
	}

	/** Lets the battle's own loop end it: one side's hp is set to 0. */
	static void endBattle(QuestScene q, boolean win) {
		// Gives the battle a second to run before any hp is changed.
		idle(1000);
		// With win true every enemy is zeroed, with win false every party member; the battle's
		// loop then finds one side out and ends the fight.
		for (Chara c : q.battle.charaData.values()) if (c.isEnemy == win) c.hp = 0;
		// Polls up to 60 times at 500 ms, 30 s in all; the assert after it makes a battle that
		// never ends fail here rather than in a later check.
		for (int i = 0; i < 60 && q.isBattleStart; i++) idle(500);
		assertFalse(q.isBattleStart);
		idle(1500);
	}

	/**
	 * Collects v and its shown descendants depth first; children of a hidden group are still
	 * visited, but isShown is false for them too, so they are left out.
	 */
	static List<View> views(View v, List<View> list) {
		if (v.isShown()) list.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), list);
		return list;
	}

	/**
	 * True only when a shown TextView's whole text equals text; a substring does not count.
	 */
	static boolean shows(Activity a, String text) {
		for (View v : views(a.getWindow().getDecorView(), new ArrayList<View>())) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
		}
		return false;
	}

	/**
	 * Matches on the button's target only, unlike Play.button, which also accepts the label text.
	 */
	static boolean hasButton(Activity a, String target) {
		for (Button b : Play.buttons(a)) if (b.target.equals(target)) return true;
		return false;
	}

	/**
	 * Taps the first shown button labelled OK inside the scene's dialog view, and fails if the
	 * dialog shows none.
	 */
	static void dialogOk(BaseScene s) {
		for (View v : views(s.dialogView, new ArrayList<View>())) {
			if (v instanceof Button && ((Button) v).label.getText().toString().equals("OK")) {
				Play.tap(v);
				return;
			}
		}
		throw new AssertionError("no dialog");
	}

	@Test
	public void eventTurns() throws Exception {
		QuestScene q = quest(2, false);
		QuestData d = q.questData;
		turn(q, false);
		HashSet<String> seen = new HashSet<String>();
		// Loops until all four non-battle outcomes, gold, heal, damage and treasure, have turned
		// up, for at most 150 turns.
		for (int i = 0; i < 150 && seen.size() < 4; i++) {
			ArrayList<String> ids = new ArrayList<String>(d.partyHp.keySet());
			// Before each turn the first member is set to half hp and the second to one below max,
			// so a heal shows as a rise for the first and as a cap at max for the second, and
			// damage shows as a drop.
			d.partyHp.put(ids.get(0), d.maxHp.get(ids.get(0)) / 2);
			d.partyHp.put(ids.get(1), d.maxHp.get(ids.get(1)) - 1);
			// A copy is taken because partyHp itself is changed by the turn.
			HashMap<String, Integer> hp = new HashMap<String, Integer>(d.partyHp);
			int gold = d.gold, treasure = d.treasure.size();
			d.rate = 0;
			d.preEvent = "battle";
			d.noBattle = 0;
			q.forceEvent = true;
			// Goes through the nextTurn button here rather than questManage, so the button's own
			// path is covered too.
			Play.tap(Play.button(q, "nextTurn"));
			idle(1000);
			String msg = q.questLabel.getText().toString();
			// The outcome is told by the text in questLabel; any other text leaves seen unchanged
			// and the loop simply tries again.
			if (msg.equals(Message.msg(10073))) {
				assertTrue(d.gold > gold);
				assertEquals(String.valueOf(d.gold), q.goldLabel.getText().toString());
				seen.add("gold");
			} else if (msg.equals(Message.msg(10070))) {
				assertTrue(d.partyHp.get(ids.get(0)) > hp.get(ids.get(0)));
				assertEquals(d.maxHp.get(ids.get(1)), d.partyHp.get(ids.get(1)));
				seen.add("heal");
			} else if (msg.equals(Message.msg(10071))) {
				assertTrue(d.partyHp.get(ids.get(0)) <= hp.get(ids.get(0)));
				assertTrue(d.partyHp.get(ids.get(1)) < hp.get(ids.get(1)));
				seen.add("damage");
			} else if (msg.equals(Message.msg(10069))) {
				assertEquals(treasure + 1, d.treasure.size());
				assertTrue(q.treasureView.getChildCount() > 0);
				if (!seen.contains("treasure")) screenshot(q, "quest_treasure");
				seen.add("treasure");
			}
		}
		assertEquals(4, seen.size());
	}

	@Test
	public void fightThenWinBackToQuest() throws Exception {
		QuestScene q = quest(2, false);
		turn(q, true);
		assertEquals("battle", q.questData.preEvent);
		screenshot(q, "quest_encounter");
		Play.tap(Play.button(q, "battle"));
		idle(1000);
		assertTrue(q.battle.isStart);
		// The battle button starts a manual fight, so isAuto stays off and the party panel is
		// hidden while the fight is on screen.
		assertFalse(q.battle.isAuto);
		assertEquals(View.GONE, q.partyView.getVisibility());
		screenshot(q, "quest_fight");
		endBattle(q, true);
		screenshot(q, "quest_won");
		assertEquals(Message.msg(10077), q.questLabel.getText().toString());
		assertTrue(hasButton(q, "nextTurn") && hasButton(q, "questReturn"));
		// Winning records the first enemy in the collection and flags the quest as having a new
		// entry.
		assertTrue(q.questData.newCollection);
		assertTrue(q.gameData.collection.contains(q.event.enemies.get(0).enemyNum));
	}

	@Test
	public void progressHoldsForTheBossWarningsAndBosses() throws Exception {
		QuestScene q = quest(1, false);
		QuestData d = q.questData;
		// Starting at 45 lets progress reach the first hold within a few turns.
		d.rate = 45;
		// Progress must stop at 49 until the first boss warning, message 10062, has been shown,
		// then at 50 until the mid boss comes up; 99 and 100 play the same roles for the stage
		// boss.
		for (int i = 0; i < 40 && !d.bossConfirm1; i++) {
			next(q);
			assertTrue(d.rate <= 49);
		}
		assertEquals(49, d.rate);
		assertEquals(Message.msg(10062), q.questLabel.getText().toString());
		for (int i = 0; i < 40 && !d.mbossFlag; i++) {
			next(q);
			assertTrue(d.rate <= 50);
		}
		assertEquals(50, d.rate);
		assertTrue(q.event.enemies.get(0).isBoss);
		d.rate = 95;
		for (int i = 0; i < 40 && !d.bossConfirm2; i++) {
			next(q);
			assertTrue(d.rate <= 99);
		}
		assertEquals(99, d.rate);
		// One turn past the second warning moves progress to 100 and brings the stage boss, which
		// ends the stage.
		next(q);
		assertEquals(100, d.rate);
		assertTrue(d.stageEnd && q.event.enemies.get(0).isStageBoss);
		assertTrue(hasButton(q, "battle"));
	}

	@Test
	public void autoBattlePlaysItselfToTheEnd() throws Exception {
		QuestScene q = quest(3, true);
		battleEvent(q, false);
		ArrayList<Button> buttons = Play.buttons(q);
		// With auto not disabled, the auto button comes before the manual one in the view tree;
		// autoModeToggle checks the reverse order.
		assertTrue(buttons.indexOf(Play.button(q, "battleAuto")) < buttons.indexOf(Play.button(q, "battle")));
		Play.tap(Play.button(q, "battleAuto"));
		idle(1000);
		assertTrue(q.battle.isAuto);
		// Waits up to 300 s for the auto battle to finish on its own.
		for (int i = 0; i < 300 && q.isBattleStart; i++) idle(1000);
		assertFalse(q.isBattleStart);
		idle(1500);
		screenshot(q, "quest_after_auto");
		// A real fight can go either way: after a win the quest goes on, after a loss the quest
		// has failed.
		assertTrue(hasButton(q, "nextTurn") || q.questData.result.equals("failed"));
	}

	@Test
	public void allAutoQuestPlaysItselfBackToTown() throws Exception {
		TownScene town = Play.toTown();
		Play.tap(Play.button(town, "recruitMenu"));
		// Six recruits and a cleared stage 1 are set up before questAuto is picked from the stage
		// list.
		for (int i = 0; i < 6; i++) Play.tap(Play.button(town, "recruit"));
		town.gameData.stage = 2;
		Play.tap(Play.button(town, "stageList"));
		Play.tap(Play.button(town, "questAuto"));
		QuestScene q = (QuestScene) Play.follow(town);
		assertTrue(q.isAllAuto);
		// Allows up to 900 s for the whole quest; the only input given is OK on dialogs.
		for (int i = 0; i < 900 && !q.isFinishing(); i++) {
			idle(1000);
			if (q.dialogView != null && q.dialogView.isShown()) dialogOk(q); // new skills wait for the player
		}
		assertTrue(q.isFinishing());
		// The finishing quest must have started TownScene as its next activity.
		assertEquals(TownScene.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void escapeSucceedsOrFails() throws Exception {
		QuestScene q = quest(1, false);
		boolean away = false, caught = false;
		// Repeats non-surprise battles until both outcomes have been seen, for up to 40 tries.
		for (int i = 0; i < 40 && !(away && caught); i++) {
			Event e = battleEvent(q, false);
			Play.tap(Play.button(q, "battleRun"));
			// Message 10067 marks a successful escape: after the pause the quest has moved on to a
			// new event.
			if (shows(q, Message.msg(10067))) {
				idle(1500);
				assertNotSame(e, q.event);
				away = true;
			} else {
				// Otherwise message 10065 marks a failed escape: the same battle stays, the run
				// button is gone and only fighting is left.
				assertTrue(shows(q, Message.msg(10065)));
				idle(1500);
				assertSame(e, q.event);
				assertFalse(hasButton(q, "battleRun"));
				assertTrue(hasButton(q, "battle"));
				caught = true;
			}
		}
		assertTrue(away && caught);
	}

	@Test
	public void escapeSkillIsTheBestEquippedLevelScaledRate() throws Exception {
		QuestScene q = quest(3, false);
		// The three members get levels 5, 0 and 10 in party order; only the first two equip skill
		// 302.
		int[] levels = {5, 0, 10};
		int n = 0;
		for (String id : q.gameData.party.values()) {
			Chara chara = q.gameData.charaData.get(id);
			Skill skill = Data.loadSkillData("302");
			skill.level = levels[n];
			chara.skillData.put("302", skill);
			if (n++ < 2) chara.skill.add("302"); // the third has it but has not set it
		}
		// The 20 + 10 comes from the level-5 member, the higher of the two members that equip 302;
		// the level-10 member does not count, since 302 is only in its skillData.
		assertEquals(20 + 10, q.partySkill("runaway"));
	}

	@Test
	public void passSurpriseAttack() throws Exception {
		QuestScene q = quest(1, false);
		Event e = battleEvent(q, true);
		// A surprise battle offers no escape; passing it, message 10066, moves on to a new event
		// without starting a fight.
		assertFalse(hasButton(q, "battleRun"));
		Play.tap(Play.button(q, "battlePass"));
		assertTrue(shows(q, Message.msg(10066)));
		idle(1500);
		assertNotSame(e, q.event);
		assertFalse(q.isBattleStart);
	}

	@Test
	public void autoModeToggle() throws Exception {
		QuestScene q = quest(1, true);
		turn(q, false);
		Button toggle = Play.button(q, "changeAutoMode");
		// Label 127 shows while auto is on and 128 once it is disabled; the setting is kept in
		// gameData, so a later turn's button still reads 128.
		assertEquals(Message.msg(127), toggle.label.getText().toString());
		Play.tap(toggle);
		assertTrue(q.gameData.isAutoDisabled);
		assertEquals(Message.msg(128), toggle.label.getText().toString());
		battleEvent(q, false);
		ArrayList<Button> buttons = Play.buttons(q);
		// With auto disabled the manual battle button comes first.
		assertTrue(buttons.indexOf(Play.button(q, "battle")) < buttons.indexOf(Play.button(q, "battleAuto")));
		turn(q, false);
		toggle = Play.button(q, "changeAutoMode");
		assertEquals(Message.msg(128), toggle.label.getText().toString());
		Play.tap(toggle);
		assertFalse(q.gameData.isAutoDisabled);
		assertEquals(Message.msg(127), toggle.label.getText().toString());
	}

	@Test
	public void returnConfirmedSettlesTheQuest() throws Exception {
		QuestScene q = quest(2, false);
		turn(q, false);
		// 50 gold and 30 exp gathered so far; after the return is confirmed, all of the gold goes
		// to the save and each party member gets the full 30 exp.
		q.questData.gold = 50;
		q.questData.exp = 30;
		int gold = q.gameData.gold;
		Play.tap(Play.button(q, "questReturn"));
		// Message 10026 is the confirm dialog the return button opens.
		assertTrue(shows(q, Message.msg(10026)));
		screenshot(q, "quest_return");
		dialogOk(q);
		idle(1500);
		screenshot(q, "quest_aborted");
		assertTrue(shows(q, "Quest Aborted"));
		assertEquals(gold + 50, q.gameData.gold);
		for (String id : q.gameData.party.values()) assertEquals(30, q.gameData.charaData.get(id).exp);
	}

	@Test
	public void resultFailedAndCleared() throws Exception {
		QuestScene q = quest(2, false);
		ArrayList<String> ids = new ArrayList<String>(q.gameData.party.values());
		turn(q, true);
		// On a lost battle the quest fails, and of 100 gold and 100 exp only a tenth, 10 each, is
		// kept.
		q.questData.gold = 100;
		q.questData.exp = 100;
		int gold = q.gameData.gold;
		Play.tap(Play.button(q, "battle"));
		endBattle(q, false);
		screenshot(q, "quest_failed");
		assertTrue(shows(q, "Quest Failed"));
		assertEquals(gold + 10, q.gameData.gold);
		for (String id : ids) assertEquals(10, q.gameData.charaData.get(id).exp);
		// Cleared, with a member still down after the lost battle, two treasures and the share bonus running.
		q.questData.result = "clear";
		q.questData.gold = 100;
		q.questData.exp = 100;
		// Member 0 is brought back to 1 hp, while member 1 keeps the 0 hp left by the lost battle.
		q.questData.partyHp.put(ids.get(0), 1);
		q.questData.treasure.clear();
		q.questData.treasure.add("n");
		q.questData.treasure.add("r");
		// bonusExpire set an hour ahead keeps the share bonus running during questResult.
		q.gameData.bonusExpire = System.currentTimeMillis() + 3600000;
		int items = q.gameData.items.size();
		q.questResult();
		idle(1000);
		screenshot(q, "quest_clear_bonus");
		assertTrue(shows(q, "Quest Clear!"));
		// With the bonus, 100 gold and 100 exp make 150. The member at 1 hp gets all 150 exp, the
		// member still at 0 hp gets a tenth of it, 15, and each of the two treasures adds one
		// item.
		assertEquals(gold + 10 + 150, q.gameData.gold);
		assertEquals(10 + 150, q.gameData.charaData.get(ids.get(0)).exp);
		assertEquals(10 + 15, q.gameData.charaData.get(ids.get(1)).exp);
		assertEquals(items + 2, q.gameData.items.size());
	}

	@Test
	public void clearStageOneLevelsUpLearnsAndUnlocksStageTwo() throws Exception {
		QuestScene q = quest(1, false);
		Chara chara = q.gameData.charaData.get(q.gameData.party.get(1));
		int hp = chara.hp;
		QuestData d = q.questData;
		// With both warnings and the mid boss marked done, one turn from 99 reaches the stage
		// boss.
		d.bossConfirm1 = d.bossConfirm2 = d.mbossFlag = true;
		d.rate = 99;
		next(q);
		assertTrue(d.stageEnd);
		Play.tap(Play.button(q, "battle"));
		d.exp = 209; // 250 with the clear bonus: two level-ups, 100 exp each
		endBattle(q, true);
		assertEquals("clear", d.result);
		screenshot(q, "quest_clear");
		assertTrue(shows(q, "Quest Clear!"));
		// Each tap on charaLevelUp moves the result on one step: two level-ups, then the new
		// skill.
		Play.tap(Play.button(q, "charaLevelUp"));
		assertEquals(2, chara.level);
		Play.tap(Play.button(q, "charaLevelUp"));
		screenshot(q, "quest_levelup");
		assertEquals(3, chara.level);
		// 50 exp is left over: 250 minus two levels of 100. Across those two levels hp rises by at
		// least 4.
		assertEquals(50, chara.exp);
		assertTrue(chara.hp >= hp + 4);
		Play.tap(Play.button(q, "charaLevelUp"));
		screenshot(q, "quest_newskill");
		// The new-skill dialog names skill 101, which is learned at level 0.
		assertTrue(shows(q, chara.name + Message.msg(10058) + "\n\n" + Data.loadSkillData("101").getName() + "\n\n\n" + Message.msg(10059)));
		assertEquals(0, chara.skillData.get("101").level);
		dialogOk(q);
		TownScene town = (TownScene) Play.follow(q);
		screenshot(town, "town_after_clear");
		// The town shows the clear message the quest left in tmpData, and stage 2 is open, so the
		// stage list shows two quest buttons.
		assertTrue(shows(town, q.gameData.tmpData.get("clearMessage").toString()));
		assertEquals(2, town.gameData.stage);
		Play.tap(Play.button(town, "stageList"));
		int go = 0;
		for (Button b : Play.buttons(town)) if (b.target.equals("quest")) go++;
		assertEquals(2, go);
	}

	@Test
	public void skillExpByProgressAndState() throws Exception {
		QuestScene q = quest(4, false);
		ArrayList<Skill> skills = new ArrayList<Skill>();
		// Each row is {level, exp} of skill 101 for one member. Member 0 is down, member 1 is
		// plain, member 2 starts with 150 exp and must end at level 2 with exp 0, and member 3 at
		// level 10 must stay at level 10.
		int[][] levelExp = {{1, 0}, {1, 0}, {1, 150}, {10, 0}};
		int n = 0;
		for (String id : q.gameData.party.values()) {
			Chara chara = q.gameData.charaData.get(id);
			Skill skill = Data.loadSkillData("101");
			skill.level = levelExp[n][0];
			skill.exp = levelExp[n][1];
			chara.skill.add("101");
			chara.skillData.put("101", skill);
			skills.add(skill);
			if (n == 0) q.questData.partyHp.put(id, 0);
			n++;
		}
		q.questData.rate = 100;
		q.questData.result = "clear";
		q.charaLevelUp();
		idle(1000);
		screenshot(q, "quest_skillexp");
		assertTrue(skills.get(0).exp >= 15 && skills.get(0).exp <= 30); // down: a fifth
		assertTrue(skills.get(1).exp >= 93 && skills.get(1).exp <= 187); // 50..100 * 1.5 * 1.25
		assertEquals(2, skills.get(2).level);
		assertEquals(0, skills.get(2).exp);
		assertEquals(10, skills.get(3).level);
	}

	@Test
	public void newSkillsByClassLevelAndSkillTree() throws Exception {
		QuestScene q = quest(1, false);
		Chara chara = q.gameData.charaData.get(q.gameData.party.get(1));
		// A fresh recruit gets nothing new.
		assertEquals(0, q.checkNewSkill(chara).size());
		chara.level = 6;
		chara.skillData.put("101", Data.loadSkillData("101"));
		chara.skillData.get("101").level = 2;
		assertEquals(0, q.checkNewSkill(chara).size()); // 102 needs Guard at level 3
		chara.skillData.get("101").level = 3;
		// Once Guard reaches 3, the class decides the skill: 102 for the recruit's own class, 201
		// for mage and 301 for scout.
		assertEquals(Arrays.asList("102"), q.checkNewSkill(chara));
		chara.classType = "mage";
		assertEquals(Arrays.asList("201"), q.checkNewSkill(chara));
		chara.classType = "scout";
		assertEquals(Arrays.asList("301"), q.checkNewSkill(chara));
	}

	@Test
	public void shareWithoutAppThenBonusFromShare() throws Exception {
		QuestScene q = quest(1, false);
		q.questResult();
		idle(1000);
		// With no Twitter app installed, the share button only shows a toast.
		Play.tap(Play.button(q, "postTwitter"));
		assertEquals("You don't seem to have twitter installed on this device", ShadowToast.getTextOfLatestToast());
		// A result other than RESULT_OK leaves bonusExpire at 0. RESULT_OK sets it 24 hours ahead,
		// within a minute, and writes it to saveData.dat.
		q.onActivityResult(q.requestCode, 0, null);
		assertEquals(0, q.gameData.bonusExpire);
		long now = System.currentTimeMillis();
		q.onActivityResult(q.requestCode, Activity.RESULT_OK, null);
		assertTrue(Math.abs(q.gameData.bonusExpire - now - 24 * 3600000L) < 60000);
		GameData saved = new Gson().fromJson(new InputStreamReader(q.openFileInput("saveData.dat")), GameData.class);
		assertEquals(q.gameData.bonusExpire, saved.bonusExpire);
	}
}
