/*
 * Builds the town screen: a top bar, the party view, a two-button menu bar at the bottom, and a
 * scrolling list between them whose rows each menu replaces. Every list button carries a target
 * string and an args map, and one shared listener, clicked, dispatches on the target to recruit,
 * list stages, start a quest, open the equipment picker, equip or toggle a skill. Each change to
 * the party, equipment or skills goes into gameData, is saved with saveData, and is redrawn
 * through partyView.updatePartyStatus and showStatusList. Starting a quest stores the stage in
 * gameData.questStage, saves, and replaces this activity with QuestScene.
 */
package com.welrolor.wordsandmagic.scene;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.welrolor.category.Button;
import com.welrolor.category.Colors;
import com.welrolor.category.CustomImage;
import com.welrolor.category.Label;
import com.welrolor.category.LinearView;
import com.welrolor.category.UIScrollView;
import com.welrolor.category.UIView;
import com.welrolor.wordsandmagic.function.Basic;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.function.Data;
import com.welrolor.wordsandmagic.function.Message;
import com.welrolor.wordsandmagic.gamedata.Chara;
import com.welrolor.wordsandmagic.gamedata.Item;
import com.welrolor.wordsandmagic.gamedata.Skill;
import com.welrolor.wordsandmagic.gamedata.Stage;
import com.welrolor.wordsandmagic.window.PartyView;
import com.welrolor.wordsandmagic.window.UpperView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class TownScene extends BaseScene {
	private static String TAG = "TownScene";

	/**
	 * Layout widths: the list and menu buttons are centred in the window width WW inside the
	 * screen width SW, and list rows are CW wide.
	 */
	int WW = Const.WINDOW_WIDTH;
	int CW = Const.CONTENT_WIDTH;
	int SW = Const.SCREEN_WIDTH;
	/**
	 * Space kept free at the bottom for the ad banner; makeScene sets it, and it stays 0 when
	 * gameData.noAd is set.
	 */
	int adHeight = 0;

	UIView townContent;
	UpperView upperView;
	PartyView partyView;
	UIView menuView;
	Button questButton;
	Button recruitButton;
	UIScrollView listView;
	LinearView listContent;

	/**
	 * statusClicked ignores taps while showStatus is false.
	 */
	boolean isAllAuto = false;
	boolean showStatus = true;
	/**
	 * Stages keyed by their id string, filled in startScene; showStageList filters them and
	 * startQuest looks the chosen id up here.
	 */
	HashMap<String, Stage> stageData;

	/** Equipment slots in the order Data.getItemBonus reads them. */
	String[] equipSlots = {"wp1", "wp2", "ar", "ac1", "ac2"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAllAuto = getIntent().getBooleanExtra("isAllAuto", false);
		startScene();
	}

	void startScene() {
		Log.v(TAG, "startScene called");
		// Loading comes before makeScene, which reads gameData.noAd and has the party view draw
		// the party.
		loadData();
		stageData = Data.getStageList();
		String files[] = {"se_tap", "se_enter"};
		soundFiles = Arrays.asList(files);
		loadSoundData(soundFiles);
		makeScene();
		changeSerif(30001);
		// When the starting intent carries clearMessage, it is shown as a dialog once the screen
		// is built.
		String clearMessage = getIntent().getStringExtra("clearMessage");
		if (clearMessage != null) {
			showDialog(clearMessage);
		}
	}

	void makeScene() {
		adHeight = gameData.noAd ? 0 : (int) adView.height;

		upperView = new UpperView();
		rootView.addView(upperView);

		partyView = new PartyView(this);
		partyView.moveTo(0, upperView.height);
		rootView.addView(partyView);
		partyView.statusWindow.setOnClickListener(statusClicked);
		partyView.updatePartyStatus();

		// The 56-unit menu bar sits right above the ad space; its buttons are 48 high with 4 units
		// above them.
		menuView = new UIView(0, Const.SCREEN_HEIGHT - adHeight - 56, SW, 56);
		rootView.addView(menuView);
		// The two buttons split the window width with an 8-unit gap at the screen centre. Example:
		// SW 360 and WW 320 put recruit at 20 to 176 and quest at 184 to 340.
		recruitButton = new Button((SW - WW) / 2, 4, WW / 2 - 4, 48);
		recruitButton.setText(Message.msg(30002));
		recruitButton.setColor(Colors.Steelblue);
		recruitButton.target = "recruitMenu";
		recruitButton.setOnClickListener(clicked);
		menuView.addView(recruitButton);
		questButton = new Button(SW / 2 + 4, 4, WW / 2 - 4, 48);
		questButton.setText(Message.msg(30003));
		questButton.setColor(Colors.Firebrick);
		questButton.target = "stageList";
		questButton.setOnClickListener(clicked);
		menuView.addView(questButton);

		// Fills the height between the top bar and the menu bar; the list sits below the party
		// view inside it, so it gets townContent's height less the party view's.
		townContent = new UIView((SW - WW) / 2, upperView.height, WW, Const.SCREEN_HEIGHT - upperView.height - adHeight - menuView.height);
		rootView.addView(townContent);
		listView = new UIScrollView();
		listView.setSize(WW, townContent.height - partyView.height);
		listView.moveTo(0, partyView.height);
		townContent.addView(listView);
		listContent = new LinearView(10, 0, CW, 0);
		listView.addView(listContent);
		// The party view goes on top again so its slot buttons and status window keep the taps.
		partyView.bringToFront();
	}

	/**
	 * Looks the message key up and shows its text as the top bar's line.
	 */
	void changeSerif(int key) {
		changeSerif(Message.msg(key));
	}

	void changeSerif(String text) {
		upperView.setSerif(text);
	}

	/** Shows tutorial n once per save data; the shown numbers are kept in gameData.tutorial. */
	void tutorial(int n) {
		if (!gameData.tutorial.contains(n)) {
			gameData.tutorial.add(n);
			// Tutorial n's text is message 30000 + n, so tutorial 3 shows message 30003.
			showDialog(Message.msg(30000 + n));
		}
	}

	/**
	 * A list row CW wide and 44 high, with left-aligned text and a 20-unit icon at its top-left;
	 * the caller sets target and listener.
	 */
	Button getScrollItemButton(String text, int color, String icon, int gold) {
		Button button = new Button(0, 0, CW, 44);
		button.setColor(color);
		button.setText(text);
		button.setTextPosition(Button.TEXT_POS_LEFT);
		CustomImage iconView = new CustomImage(2, 2, 20, 20);
		iconView.setImage(icon);
		button.addView(iconView);
		return button;
	}

	UIView getStageView(Stage stage, String options) {
		// Options are matched by contains, so one string can hold several flags, such as "large
		// noLevel": large gives a 126-high card instead of 48, and noLevel drops the level label.
		UIView view = new UIView(0, 0, CW, options.contains("large") ? 126 : 48);
		view.setBorder();
		view.setColor(stage.color);
		CustomImage stageIcon = new CustomImage();
		stageIcon.setImage("map_" + stage.image);
		stageIcon.setSize(20, 20);
		view.addView(stageIcon);
		Label nameLabel = new Label(26, 0, 244, 24);
		nameLabel.setFont("bold");
		nameLabel.setText(stage.getName());
		nameLabel.setTextSize(15.0f);
		nameLabel.setDropShadow();
		nameLabel.setMaxLines(1);
		nameLabel.adjustTextSize();
		view.addView(nameLabel);
		if (!options.contains("noLevel")) {
			// Right-aligned in a 90-wide label starting at CW - 100, so the level ends 10 units
			// from the card's right edge.
			Label levelLabel = new Label(CW - 100, 20, 90, 20);
			levelLabel.setFont("molot");
			levelLabel.setGravity(Gravity.RIGHT);
			levelLabel.setText("Lv." + stage.level);
			view.addView(levelLabel);
		}
		return view;
	}

	/**
	 * A 142-high card: portrait, name, a line with level, class name and exp against the next
	 * level's need, then five stat rows.
	 */
	UIView getStatusView(Chara chara, String mode) {
		UIView view = new UIView(0, 0, CW, 142);
		view.setBorder();
		view.setColor(Colors.WindowBlue);
		CustomImage charaImage = new CustomImage();
		charaImage.setImage(chara.image);
		charaImage.setToSize(1.0f, 52, 52);
		charaImage.moveTo(4, 4);
		view.addView(charaImage);
		Label nameLabel = new Label(64, 2, 220, 20);
		nameLabel.setFont("bold");
		nameLabel.setTextSize(15.0f);
		nameLabel.setText(chara.getName());
		view.addView(nameLabel);
		Label levelLabel = new Label(64, 24, 220, 20);
		levelLabel.setFont("molot");
		levelLabel.setText("Lv " + chara.level + "  " + className(chara.classType) + "  exp " + chara.exp + "/" + Data.getNextExp(chara.level));
		view.addView(levelLabel);
		// Each shown stat is the base value plus the equipment bonus; the bonus map is read for
		// all five keys, and a missing key would unbox null and throw.
		HashMap<String, Integer> bonus = Data.getItemBonus(chara);
		String[] params = {"hp", "atk", "def", "spd", "luk"};
		for (int i = 0; i < params.length; i++) {
			// Rows are 15 units apart from y 58, so hp is at 58 and luk at 118.
			Label keyLabel = new Label(100, 58 + 15 * i, 40, 18);
			keyLabel.setFont("molot");
			keyLabel.setTextSize(12.0f);
			keyLabel.setText(params[i]);
			view.addView(keyLabel);
			Label valueLabel = new Label(136, 58 + 15 * i, 50, 18);
			valueLabel.setFont("molot");
			valueLabel.setTextSize(12.0f);
			valueLabel.setGravity(Gravity.RIGHT);
			valueLabel.setText(String.valueOf(chara.getParam(params[i]) + bonus.get(params[i])));
			view.addView(valueLabel);
		}
		return view;
	}

	/**
	 * Class list lines begin with the class type and "<>", so "a" does not match a line for "ab".
	 * The matching line's index picks message 30021 + index, e.g. the third class shows 30023; an
	 * unknown type is shown as it is.
	 */
	String className(String classType) {
		ArrayList<String> classList = Data.getClassList();
		for (int i = 0; i < classList.size(); i++) {
			if (classList.get(i).startsWith(classType + "<>")) {
				return Message.msg(30021 + i);
			}
		}
		return classType;
	}

	/**
	 * Every list button goes to clicked, which acts on target and args.
	 */
	Button addListButton(String text, int color, String icon, String target) {
		Button button = getScrollItemButton(text, color, icon, -1);
		button.target = target;
		button.setOnClickListener(clicked);
		listContent.addScrollItem(button, 6);
		return button;
	}

	void clearList() {
		listContent.removeAllViews();
		// Each new menu starts scrolled to its top.
		listView.scrollTo(0, 0);
	}

	void showRecruitMenu() {
		clearList();
		changeSerif(30006);
		ArrayList<String> classList = Data.getClassList();
		for (String line : classList) {
			// The class type is the first "<>" field of the line; its icon is icon_<type>1.
			String classType = line.split("<>")[0];
			Button button = addListButton(className(classType), Colors.Steelblue, "icon_" + classType + "1", "recruit");
			button.args.put("classType", classType);
		}
	}

	/** A new level 1 member of the class joins the first free party slot. */
	void recruit(String classType) {
		// At six members message 30004 is shown and nobody is made.
		if (gameData.party.size() >= 6) {
			showMessage(30004);
			return;
		}
		HashMap<String, String> classData = Data.loadClassData(classType);
		Chara chara = new Chara();
		// dateString gives a new id on each call; the id goes both into the charas list and as the
		// charaData key.
		chara.id = Basic.dateString("id");
		chara.classType = classType;
		// The picture is the class type with a random suffix from 1 to 5; the name call gets true
		// about half the time.
		chara.image = classType + Basic.getRandom(1, 5);
		chara.name = Data.getRandomName(Basic.getRandom(0, 1) == 0);
		chara.level = 1;
		String[] params = {"hp", "atk", "def", "spd", "luk"};
		for (String key : params) {
			// Base stats come from the class data as strings; a missing or non-numeric value makes
			// parseInt throw.
			chara.setParam(key, Integer.parseInt(classData.get(key)));
		}
		gameData.charas.add(chara.id);
		gameData.charaData.put(chara.id, chara);
		// Party slots are keys 1 to 6 and the new member takes the lowest free one: with 1 and 3
		// filled, it goes to 2.
		for (int i = 1; i <= 6; i++) {
			if (gameData.party.get(i) == null) {
				gameData.party.put(i, chara.id);
				break;
			}
		}
		saveData();
		partyView.updatePartyStatus();
		showMessage(Message.format("30007", chara.name));
	}

	private View.OnClickListener statusClicked = new View.OnClickListener() {
		public void onClick(View view) {
			if (!showStatus || tapDisabled) return;
			tapCancel();
			playSound("tap");
			showStatusList();
		}
	};

	/**
	 * For each filled slot from 1 to 6: the status card, one button per equipment slot labelled by
	 * message 30031 + slot index, one button per learned skill (green when on), then 12 units of
	 * padding.
	 */
	void showStatusList() {
		clearList();
		changeSerif(30009);
		for (int i = 1; i <= 6; i++) {
			String charaId = gameData.party.get(i);
			if (charaId == null) continue;
			Chara chara = gameData.charaData.get(charaId);
			listContent.addScrollItemContent(getStatusView(chara, "town"), 6);
			for (int s = 0; s < equipSlots.length; s++) {
				Item item = gameData.itemData.get(chara.equip.get(equipSlots[s]));
				// An empty slot, or an id missing from itemData, shows "-" with the config icon.
				String text = Message.msg(30031 + s) + " : " + (item == null ? "-" : item.getName());
				Button button = addListButton(text, Colors.Cornflowerblue, item == null ? "sys_config" : item.image, "equipMenu");
				button.args.put("charaId", charaId);
				button.args.put("slot", equipSlots[s]);
			}
			for (Skill skill : chara.skillData.values()) {
				boolean isOn = chara.skill.contains(skill.id);
				Button button = addListButton(skill.getName() + " Lv " + skill.level, isOn ? Colors.Green : Colors.Dimgray, "sys_config", "skill");
				button.args.put("charaId", charaId);
				button.args.put("skillId", skill.id);
			}
			listContent.addScrollPadding(12);
		}
	}

	/** Item types that fit a slot: wp2 takes a second weapon or a shield. */
	boolean isSlotItem(String slot, Item item) {
		if (slot.equals("wp1")) return item.type.equals("wp");
		if (slot.equals("wp2")) return item.type.equals("sh") || (item.type.equals("wp") && item.hand < 2);
		if (slot.equals("ar")) return item.type.equals("ar");
		// Every slot other than wp1, wp2 and ar is an accessory slot, so ac1 and ac2 share this
		// rule.
		return item.type.equals("ac");
	}

	/** The items of gameData.items that the member may put in the slot, leaving out those equipped elsewhere. */
	ArrayList<Item> getEquipList(Chara chara, String slot) {
		ArrayList<String> equipped = new ArrayList<String>();
		for (Chara other : gameData.charaData.values()) {
			for (Map.Entry<String, String> e : other.equip.entrySet()) {
				// Items worn by anyone count as taken, except this member's item in this very
				// slot, so that item is offered again.
				if (other != chara || !e.getKey().equals(slot)) equipped.add(e.getValue());
			}
		}
		ArrayList<Item> result = new ArrayList<Item>();
		Item wp1 = gameData.itemData.get(chara.equip.get("wp1"));
		// A two-handed main weapon leaves wp2 with nothing to offer, so only the back and remove
		// buttons show.
		if (slot.equals("wp2") && wp1 != null && wp1.hand == 2) return result;
		// An item fits when its comma-separated classType holds the first letter of the member's
		// class type; "a,b" fits any class starting with a or b.
		String classLetter = chara.classType.substring(0, 1);
		for (String itemId : gameData.items) {
			Item item = gameData.itemData.get(itemId);
			// result.contains keeps an id listed twice in gameData.items from showing twice.
			if (item != null && !equipped.contains(itemId) && !result.contains(item) && isSlotItem(slot, item)
					&& Arrays.asList(item.classType.split(",")).contains(classLetter)) {
				result.add(item);
			}
		}
		return result;
	}

	void showEquipMenu(String charaId, String slot) {
		clearList();
		Chara chara = gameData.charaData.get(charaId);
		// Back returns to the status list; the remove button carries no itemId, so equip gets null
		// and empties the slot.
		Button backButton = addListButton(Message.msg(115), Colors.Crimson, "sys_return", "status");
		Button removeButton = addListButton(Message.msg(30036), Colors.Dimgray, "sys_config", "equip");
		removeButton.args.put("charaId", charaId);
		removeButton.args.put("slot", slot);
		for (Item item : getEquipList(chara, slot)) {
			Button button = addListButton(item.getName(), Colors.Steelblue, item.image, "equip");
			button.label.setTextColor(Data.getItemColor(item));
			button.args.put("charaId", charaId);
			button.args.put("slot", slot);
			button.args.put("itemId", item.id);
		}
	}

	/** Puts the item in the slot, or empties it for a null id; a two-handed weapon empties wp2. */
	void equip(String charaId, String slot, String itemId) {
		Chara chara = gameData.charaData.get(charaId);
		if (itemId == null) {
			chara.equip.remove(slot);
		} else {
			chara.equip.put(slot, itemId);
			// A two-handed weapon in wp1 empties wp2, keeping the rule that getEquipList applies;
			// the id must be in itemData.
			if (slot.equals("wp1") && gameData.itemData.get(itemId).hand == 2) {
				chara.equip.remove("wp2");
			}
		}
		// After any change: save, redraw the party view, then rebuild the status list so the
		// player lands back on it.
		saveData();
		partyView.updatePartyStatus();
		showStatusList();
	}

	/** Turns a learned skill on or off; at most six are on. */
	void toggleSkill(String charaId, String skillId) {
		Chara chara = gameData.charaData.get(charaId);
		if (chara.skill.contains(skillId)) {
			chara.skill.remove(skillId);
		} else if (chara.skill.size() >= 6) {
			showMessage(30010);
			return;
		} else {
			chara.skill.add(skillId);
		}
		saveData();
		partyView.updatePartyStatus();
		showStatusList();
	}

	void showStageList() {
		clearList();
		changeSerif(30008);
		ArrayList<Stage> stages = new ArrayList<Stage>();
		for (Stage stage : stageData.values()) {
			int num = Integer.parseInt(stage.id);
			// Stages 1 to 10 show up to gameData.stage, and stage 21 shows once gameData.stage
			// passes 10. Example: at 3, stages 1, 2 and 3; at 11, stages 1 to 10 and 21. A
			// non-numeric id makes parseInt throw.
			if ((num <= 10 && num <= gameData.stage) || (num == 21 && gameData.stage > 10)) {
				stages.add(stage);
			}
		}
		// Map values have no order, so stages are sorted by numeric id, which puts 10 after 9.
		Collections.sort(stages, new Comparator<Stage>() {
			public int compare(Stage a, Stage b) {
				return Integer.parseInt(a.id) - Integer.parseInt(b.id);
			}
		});
		for (Stage stage : stages) {
			listContent.addScrollItemContent(getStageView(stage, ""), 4);
			Button goButton = addListButton(Message.msg(30011), Colors.Green, "sys_go", "quest");
			goButton.args.put("stageId", stage.id);
			// The same rule as QuestScene's auto buttons.
			if (gameData.stage > 10 || gameData.stage > Integer.parseInt(stage.id)) {
				// At gameData.stage 2, stage 1 gets an auto button and stage 2 does not.
				Button autoButton = addListButton(Message.msg(30012), Colors.Cornflowerblue, "sys_auto", "questAuto");
				autoButton.args.put("stageId", stage.id);
			}
			listContent.addScrollPadding(12);
		}
	}

	void startQuest(String stageId, boolean isAuto) {
		// An empty party cannot start; message 30005 is shown.
		if (gameData.party.size() == 0) {
			showMessage(30005);
			return;
		}
		// The stage goes into gameData and is saved before QuestScene starts; finish closes the
		// town screen so it is not left behind.
		gameData.questStage = stageData.get(stageId);
		saveData();
		Intent intent = new Intent(getApplicationContext(), QuestScene.class);
		intent.putExtra("isAllAuto", isAuto);
		startActivity(intent);
		finish();
	}

	private View.OnClickListener clicked = new View.OnClickListener() {
		public void onClick(View view) {
			Button button = (Button) view;
			// Taps are ignored while tapDisabled; otherwise the button's own sound plays before
			// the action.
			if (tapDisabled) return;
			tapCancel();
			playSound(button.soundName);
			if (button.target.equals("recruitMenu")) {
				showRecruitMenu();
			}
			if (button.target.equals("recruit")) {
				recruit(button.args.get("classType"));
			}
			if (button.target.equals("stageList")) {
				showStageList();
			}
			if (button.target.equals("quest") || button.target.equals("questAuto")) {
				// quest and questAuto share one branch; the auto flag is whether the target is
				// questAuto.
				startQuest(button.args.get("stageId"), button.target.equals("questAuto"));
			}
			if (button.target.equals("status")) {
				showStatusList();
			}
			if (button.target.equals("equipMenu")) {
				showEquipMenu(button.args.get("charaId"), button.args.get("slot"));
			}
			if (button.target.equals("equip")) {
				equip(button.args.get("charaId"), button.args.get("slot"), button.args.get("itemId"));
			}
			if (button.target.equals("skill")) {
				toggleSkill(button.args.get("charaId"), button.args.get("skillId"));
			}
		}
	};
}
