/*
 * Robolectric tests for the town scene: recruiting, the formation slots, equipment and skills, the
 * stage list and the hand-off to the quest scene. Most tests begin with recruited(n), which
 * reaches the town through Play.toTown and taps recruit n times. They then act either by tapping
 * Buttons found through Play's button lookups or by calling the scene's own methods (equip,
 * getEquipList, toggleSkill, loadData), and read the results from town.gameData. party is read by
 * slot number from 1 to 6, and an emptied slot reads as null. charaData maps a member id to its
 * Chara. shows() searches the visible view tree for exact text, which is how messages and status
 * lines are asserted.
 */
package com.welrolor.wordsandmagic.scene;

import static com.welrolor.wordsandmagic.Start.idle;
import static com.welrolor.wordsandmagic.Start.screenshot;
import static com.welrolor.wordsandmagic.scene.Play.button;
import static com.welrolor.wordsandmagic.scene.Play.buttons;
import static com.welrolor.wordsandmagic.scene.Play.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolor.category.Button;
import com.welrolor.wordsandmagic.function.Data;
import com.welrolor.wordsandmagic.function.Message;
import com.welrolor.wordsandmagic.gamedata.Chara;
import com.welrolor.wordsandmagic.gamedata.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TownSceneTest {

	static boolean shows(View view, String text) {
		// isShown also needs every ancestor to be visible, so text in a hidden window does not
		// count; the text must match exactly.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth-first search that returns at the first match; a view that is neither a
				// matching TextView nor a group gives false.
				if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	static TownScene recruited(int count) throws Exception {
		TownScene town = Play.toTown();
		// The menu button must be tapped first to show the recruit button; each later tap adds one
		// member.
		tap(button(town, "recruitMenu"));
		for (int i = 0; i < count; i++) tap(button(town, "recruit"));
		return town;
	}

	/** Puts the base items with these ids in the bag, in place of the random start items. */
	static void bag(TownScene town, String... ids) {
		// Ids missing from the base list are skipped without error, and items go in the order of
		// Data.getItemList, not the argument order, so getEquipList results follow that order.
		town.gameData.items.clear();
		for (Item item : Data.getItemList()) {
			for (String id : ids) {
				if (item.id.equals(id)) {
					town.gameData.items.add(id);
					town.gameData.itemData.put(id, item);
				}
			}
		}
	}

	static Chara member(TownScene town, int slot) {
		// Slot number to member id to Chara; an empty slot gives a null id.
		return town.gameData.charaData.get(town.gameData.party.get(slot));
	}

	@Test
	public void arrivalGreetsAndRecruitingThreeFillsTheParty() throws Exception {
		TownScene town = recruited(3);
		screenshot(town, "town_recruit");
		assertEquals(3, town.gameData.party.size());
		assertEquals(3, town.partyView.statusWindow.getChildCount());
		// The third recruit sits in slot 3, so slots fill in recruit order starting from 1.
		Chara chara = member(town, 3);
		assertEquals(1, chara.level);
		assertEquals(16, chara.hp);
		assertTrue(chara.image.matches("fighter[1-5]"));
		assertTrue(town.gameData.charas.contains(chara.id));
		// The recruit is saved: the next scene reads it back from the file.
		town.loadData();
		// Three recruits give three entries after the reload.
		assertEquals(3, town.gameData.charaData.size());
	}

	@Test
	public void aSeventhRecruitIsRefused() throws Exception {
		TownScene town = recruited(6);
		tap(button(town, "recruit"));
		assertEquals(6, town.gameData.charas.size());
		// The refusal shows message 30004 rather than failing quietly.
		assertTrue(shows(town.rootView, Message.msg(30004)));
	}

	@Test
	public void formationSwapMovesMembersBetweenSlots() throws Exception {
		TownScene town = recruited(2);
		String first = town.gameData.party.get(1);
		String second = town.gameData.party.get(2);
		ArrayList<Button> slots = new ArrayList<Button>();
		// Formation buttons are told apart by names "1" to "6"; the asserts rely on buttons()
		// returning them in slot order, so slots.get(5) is slot 6.
		for (Button b : buttons(town)) if (b.name.matches("[1-6]")) slots.add(b);
		tap(slots.get(0));
		// Selecting one filled slot and then another swaps the two members.
		tap(slots.get(1));
		assertEquals(second, town.gameData.party.get(1));
		assertEquals(first, town.gameData.party.get(2));
		// A selected member dropped on an empty slot moves there.
		tap(slots.get(0));
		tap(slots.get(5));
		assertNull(town.gameData.party.get(1));
		assertEquals(second, town.gameData.party.get(6));
	}

	@Test
	public void equippingFromTheStatusChangesTheItemBonus() throws Exception {
		TownScene town = recruited(1);
		bag(town, "10");
		// Tapping the party status opens the member's status, where the equip menu lives.
		tap(town.partyView.statusWindow);
		tap(button(town, "equipMenu"));
		tap(button(town, "Dagger"));
		screenshot(town, "town_status");
		Chara chara = member(town, 1);
		assertEquals("10", chara.equip.get("wp1"));
		// The dagger, id 10, gives exactly 10 atk through the bonus, which is worked out from
		// chara.equip.
		assertEquals(10, (int) Data.getItemBonus(chara).get("atk"));
		assertTrue(shows(town.rootView, "Weapon : Dagger"));
		// Reloading shows the equip change was saved, not only set.
		town.loadData();
		assertEquals("10", member(town, 1).equip.get("wp1"));
	}

	@Test
	public void equipmentRules() throws Exception {
		TownScene town = recruited(2);
		// Dagger, Tweihander (two-handed), Stick (mage only), Buckler, Ring.
		bag(town, "10", "40", "200", "610", "1210");
		Chara fighter = member(town, 1);
		ArrayList<Item> wp1 = town.getEquipList(fighter, "wp1");
		// Of the five items, the fighter gets the Dagger and the Tweihander for wp1 but not the
		// mage-only Stick.
		assertEquals(2, wp1.size());
		assertEquals("10", wp1.get(0).id);
		assertEquals("40", wp1.get(1).id);
		// wp2 takes a one-handed weapon or a shield.
		assertEquals(2, town.getEquipList(fighter, "wp2").size());
		assertEquals("1210", town.getEquipList(fighter, "ac2").get(0).id);
		int def = fighter.def;
		town.equip(fighter.id, "wp2", "610");
		// Equipping the same shield twice must not stack anything.
		town.equip(fighter.id, "wp2", "610");
		// The shield's bonus is worked out for each battle, not added to the saved stat.
		assertEquals(def, fighter.def);
		// A two-handed weapon in wp1 clears wp2 and leaves nothing that wp2 can take.
		town.equip(fighter.id, "wp1", "40");
		assertNull(fighter.equip.get("wp2"));
		assertTrue(town.getEquipList(fighter, "wp2").isEmpty());
		// An item on one member is not offered to another.
		Chara other = member(town, 2);
		assertEquals("10", town.getEquipList(other, "wp1").get(0).id);
		// The Tweihander is on the fighter and the Buckler came off with wp2, so only the Dagger
		// is offered here.
		assertEquals(1, town.getEquipList(other, "wp1").size());
		town.equip(fighter.id, "wp1", null);
		assertNull(fighter.equip.get("wp1"));
		// Passing null unequips, and the atk bonus drops back to 0.
		assertEquals(0, (int) Data.getItemBonus(fighter).get("atk"));
	}

	@Test
	public void skillsAreTurnedOnAndOffUpToSix() throws Exception {
		TownScene town = recruited(1);
		Chara chara = member(town, 1);
		// The status lists skill buttons only for skills in skillData, so four are loaded by hand.
		for (String id : new String[] {"101", "102", "103", "104"}) chara.skillData.put(id, Data.loadSkillData(id));
		tap(town.partyView.statusWindow);
		Button skill = button(town, "skill");
		// The first skill button's id is taken so the toggle can be checked both ways.
		String id = skill.args.get("skillId");
		tap(skill);
		assertTrue(chara.skill.contains(id));
		tap(button(town, "skill"));
		assertFalse(chara.skill.contains(id));
		chara.skill.addAll(java.util.Arrays.asList("a", "b", "c", "d", "e", "f"));
		// With six skills already on, turning a seventh on is refused and the list is left as it
		// was.
		town.toggleSkill(chara.id, id);
		assertEquals(6, chara.skill.size());
		assertFalse(chara.skill.contains(id));
	}

	@Test
	public void goingOnStageOneOpensTheQuest() throws Exception {
		TownScene town = recruited(1);
		tap(button(town, "stageList"));
		screenshot(town, "town_stages");
		tap(button(town, "quest"));
		QuestScene quest = (QuestScene) Play.follow(town);
		assertEquals("1", quest.stage.id);
		// A plain quest tap starts a manual quest; auto mode comes only from questAuto buttons.
		assertFalse(quest.isAllAuto);
		assertTrue(town.isFinishing());
		screenshot(quest, "quest_start");
	}

	@Test
	public void stageListFollowsTheUnlockedStages() throws Exception {
		TownScene town = recruited(1);
		tap(button(town, "stageList"));
		assertEquals(1, count(town, "quest"));
		assertEquals(0, count(town, "questAuto"));
		town.gameData.stage = 3;
		tap(button(town, "stageList"));
		// At stage 3 there are 3 quest buttons and 2 auto ones; at stage 11 both counts are 11.
		assertEquals(3, count(town, "quest"));
		assertEquals(2, count(town, "questAuto"));
		town.gameData.stage = 11;
		tap(button(town, "stageList"));
		assertEquals(11, count(town, "quest"));
		assertEquals(11, count(town, "questAuto"));
		Button auto = null;
		// The loop keeps the last questAuto button in buttons() order.
		for (Button b : buttons(town)) if (b.target.equals("questAuto")) auto = b;
		assertEquals("21", auto.args.get("stageId"));
		tap(auto);
		Intent intent = shadowOf(town).getNextStartedActivity();
		// The auto button passes isAllAuto in the intent and also sets questStage before leaving.
		assertTrue(intent.getBooleanExtra("isAllAuto", false));
		assertEquals("21", town.gameData.questStage.id);
	}

	/**
	 * Counts the scene's buttons whose target matches exactly.
	 */
	static int count(TownScene town, String target) {
		int n = 0;
		for (Button b : buttons(town)) if (b.target.equals(target)) n++;
		return n;
	}

	@Test
	public void noQuestWithoutParty() throws Exception {
		TownScene town = Play.toTown();
		tap(button(town, "stageList"));
		tap(button(town, "quest"));
		// With no party, the quest tap starts no activity and shows message 30005 instead.
		assertNull(shadowOf(town).getNextStartedActivity());
		assertTrue(shows(town.rootView, Message.msg(30005)));
	}

	@Test
	public void theClearMessageIsShownOnReturn() throws Exception {
		TownScene town = Play.toTown();
		Intent intent = new Intent(town, TownScene.class).putExtra("clearMessage", "Stage cleared!");
		// A second TownScene is built with the clearMessage extra to stand for a return from a
		// cleared quest.
		TownScene back = Robolectric.buildActivity(TownScene.class, intent).setup().get();
		idle(1000);
		// After 1000 ms of idle, the returned text and message 30001 are both on screen.
		assertTrue(shows(back.rootView, "Stage cleared!"));
		assertTrue(shows(back.rootView, Message.msg(30001)));
	}
}
