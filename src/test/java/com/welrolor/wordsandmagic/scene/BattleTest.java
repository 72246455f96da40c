package com.welrolor.wordsandmagic.scene;

import static com.welrolor.wordsandmagic.Start.idle;
import static com.welrolor.wordsandmagic.Start.screenshot;
import static com.welrolor.wordsandmagic.scene.Play.button;
import static com.welrolor.wordsandmagic.scene.Play.buttons;
import static com.welrolor.wordsandmagic.scene.Play.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolor.category.Button;
import com.welrolor.category.KeyView;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.function.Data;
import com.welrolor.wordsandmagic.gamedata.Chara;
import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.gamedata.Item;
import com.welrolor.wordsandmagic.window.InputWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Manual battles played from the town: typing, combo, pause menu, win and lose. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {

	/** Town → two recruits → stage 1 → turns until a battle is offered → fight (or auto). */
	static QuestScene toBattle(boolean auto, boolean japanese) throws Exception {
		return fight(toEncounter(auto, japanese), auto);
	}

	static QuestScene fight(QuestScene quest, boolean auto) {
		tap(button(quest, auto ? "battleAuto" : "battle"));
		// No advantage: its 5 s window is timed by new Date(), the wall clock, which idle() does not run.
		quest.battle.initiative = 0;
		return quest;
	}

	static QuestScene toEncounter(boolean auto, boolean japanese) throws Exception {
		TownScene town = Play.toTown();
		// The auto button is offered on a stage below the unlocked one.
		if (auto) GameData.getInstance().stage = 2;
		tap(button(town, "recruitMenu"));
		tap(button(town, "recruit"));
		tap(button(town, "recruit"));
		tap(button(town, "stageList"));
		tap(button(town, "quest"));
		QuestScene quest = (QuestScene) Play.follow(town);
		idle(1500);
		if (japanese) {
			GameData.getInstance().isEnglish = false;
			GameData.getInstance().isWordEnglish = false;
		}
		// Up to 20 turns, 1.5 s each, are played until a battle is offered.
		for (int i = 0; i < 20 && !shown(quest, "battle"); i++) {
			tap(button(quest, "nextTurn"));
			idle(1500);
		}
		if (shown(quest, "OK")) tap(button(quest, "OK"));
		return quest;
	}

	static boolean shown(QuestScene quest, String target) {
		// Buttons match by target or by label text, so the "OK" button is found by its label.
		for (Button b : buttons(quest)) if (b.target.equals(target) || b.label.getText().toString().equals(target)) return true;
		return false;
	}

	/** Runs the clock in 50 ms steps until the condition holds, for at most ms. */
	static void until(BooleanSupplier condition, int ms) {
		// The condition is checked before each 50 ms step. For example, 3000 ms allows at most 60
		// steps, and the last assert reports a timeout.
		for (int t = 0; t < ms && !condition.getAsBoolean(); t += 50) idle(50);
		assertTrue(condition.getAsBoolean());
	}

	static void waitWord(Battle b) {
		// A word is ready when there is text to type and the previous word is no longer marked
		// finished.
		until(() -> b.inputWindow.subText.length() > 0 && !b.inputWindow.isFinish, 20000);
	}

	/** The label at index i of the input window's main window (2: typed progress, 3: next word). */
	static TextView label(InputWindow iw, int i) {
		// The indices follow the order in which the input window adds its labels.
		return (TextView) ((ViewGroup) iw.getChildAt(0)).getChildAt(i);
	}

	static void keys(View v, ArrayList<KeyView> list) {
		// Only keys of type "se_keytap" hold kana. The pass key and the others are left out.
		if (v instanceof KeyView && ((KeyView) v).type.equals("se_keytap")) list.add((KeyView) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) keys(((ViewGroup) v).getChildAt(i), list);
	}

	/** Touches the key holding kana and flicks toward it, released at dx, dy key sizes from the centre. */
	static void flick(Battle b, String kana, float dx, float dy) {
		ArrayList<KeyView> list = new ArrayList<>();
		keys(b.inputWindow, list);
		for (KeyView key : list) {
			if (!key.strings.contains(kana)) continue;
			float w = key.width, h = key.height;
			// Key sizes are layout units, and touch events take pixels, hence Const.dp. The touch
			// starts at the key's centre.
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, Const.dp(w / 2), Const.dp(h / 2), 0));
			// For example, dx -0.45 on a key 40 wide ends at 40 × 0.05 = 2 units from the left
			// edge.
			float x = Const.dp(w * (0.5f + dx)), y = Const.dp(h * (0.5f + dy));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			return;
		}
		throw new AssertionError("no key " + kana);
	}

	/** Presses a kana as a player does: the key, flicked to the kana's side, without lifting in between. */
	static void key(Battle b, String kana) {
		ArrayList<KeyView> list = new ArrayList<>();
		keys(b.inputWindow, list);
		for (KeyView key : list) {
			int dir = key.strings.indexOf(kana);
			if (dir < 0) continue;
			// The position in strings gives the direction: 0 tap, 1 left, 2 up, 3 right, 4 down.
			// Each flick goes 0.45 of the key size.
			float[][] to = {{0, 0}, {-0.45f, 0}, {0, -0.45f}, {0.45f, 0}, {0, 0.45f}};
			// The flick starts from the key's first kana, which is its tap kana.
			flick(b, key.strings.get(0), to[dir][0], to[dir][1]);
			return;
		}
		throw new AssertionError("no key " + kana);
	}

	/**
	 * The two strings pair by position, so ぁ is typed on あ.
	 */
	static final String SMALL = "ぁぃぅぇぉゃゅょっ", LARGE = "あいうえおやゆよつ";

	/** The kana key of c and how many times ゛ follows it (゛ voices, ゛゛ is ゜; ゛ makes small, ゛゛ makes づ). */
	static String[] strokes(char c) {
		int s = SMALL.indexOf(c);
		if (s >= 0) return new String[] {"" + LARGE.charAt(s), "1"};
		if (c == 'づ') return new String[] {"つ", "2"};
		// NFD splits a voiced kana into its base and U+3099, and a semi-voiced one into its base
		// and U+309A. For example, が gives {か, 1} and ぱ gives {は, 2}.
		String d = Normalizer.normalize("" + c, Normalizer.Form.NFD);
		if (d.length() == 2) return new String[] {"" + d.charAt(0), d.charAt(1) == '\u3099' ? "1" : "2"};
		return new String[] {"" + c, "0"};
	}

	static void typeKana(Battle b, String reading) {
		for (char c : reading.toCharArray()) {
			String[] s = strokes(c);
			key(b, s[0]);
			for (int i = 0; i < Integer.parseInt(s[1]); i++) key(b, "゛");
		}
	}

	static boolean voiced(String reading) {
		for (char c : reading.toCharArray()) if (!strokes(c)[1].equals("0")) return true;
		return false;
	}

	/** A Japanese word with a voiced kana, typed on the kana keyboard, is accepted and the next word follows. */
	@Test
	public void japaneseWordOnKanaKeyboard() throws Exception {
		QuestScene quest = toBattle(false, true);
		Battle b = quest.battle;
		InputWindow iw = b.inputWindow;
		waitWord(b);
		// Words are redrawn up to 100 times until one needs a ゛.
		for (int i = 0; i < 100 && !voiced(iw.subText); i++) {
			iw.updateNextString();
			iw.updateString();
		}
		String word = iw.subText;
		// The word has at most three kana, as the words drawn for this battle are that short.
		assertTrue(word, voiced(word) && word.length() <= 3);
		int combo = iw.comboCount;
		typeKana(b, word);
		screenshot(quest, "battle_japanese");
		assertTrue(iw.isFinish);
		assertEquals(word, label(iw, 2).getText().toString());
		// A finished word adds 12 to the combo.
		assertEquals(combo + 12, iw.comboCount);
		until(() -> b.isCharaAction && !iw.isFinish && iw.subText.length() > 0, 3000);
	}

	/** A wrong key and a lone ゛ are misses: shown, not advancing; the word is still typed in full afterwards. */
	@Test
	public void missedKey() throws Exception {
		QuestScene quest = toBattle(false, true);
		Battle b = quest.battle;
		InputWindow iw = b.inputWindow;
		waitWord(b);
		String word = iw.subText;
		// 、 stands for a key that is not the word's next kana.
		key(b, "、");
		assertEquals("、", label(iw, 2).getText().toString());
		key(b, "゛");
		screenshot(quest, "battle_miss");
		// All but the last kana leaves the word unfinished, which shows the two misses moved
		// nothing forward.
		typeKana(b, word.substring(0, word.length() - 1));
		assertFalse(iw.isFinish);
		typeKana(b, word.substring(word.length() - 1));
		assertTrue(iw.isFinish);
	}

	/** A skipped word takes no keys while the next one is on its way, and earns nothing. */
	@Test
	public void skippedWord() throws Exception {
		QuestScene quest = toBattle(false, true);
		Battle b = quest.battle;
		InputWindow iw = b.inputWindow;
		waitWord(b);
		String word = iw.subText;
		int combo = iw.comboCount;
		passKey(b.inputWindow).performClick();
		typeKana(b, word);
		assertFalse(iw.isFinish);
		assertEquals(combo, iw.comboCount);
		// The next word must arrive within 2.5 s of the skip.
		until(() -> iw.subText.length() > 0, 2500);
	}

	static View passKey(View v) {
		if (v instanceof KeyView && ((KeyView) v).type.equals("pass")) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = passKey(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Enemies in slots 10 to 12 (and the boss) are the front row; 7 to 9 the back row. */
	@Test
	public void enemyFrontRow() throws Exception {
		QuestScene quest = toEncounter(false, false);
		// The extra enemy makes sure a back-row slot is taken.
		quest.event.enemies.add(Data.loadEnemyData("11", 1));
		Battle b = fight(quest, false).battle;
		assertTrue(b.btPos.containsKey(8));
		// Each enemy is in front exactly when its slot number is above 9.
		for (String id : b.enemies) assertEquals(b.charaData.get(id).posNum > 9, b.charaData.get(id).isFore);
	}

	/**
	 * A weapon's level counts once in each hand; a weapon's ailment is a bonus of its own, not a
	 * resistance; an enemy keeps the ailment of its table row.
	 */
	@Test
	public void attackRules() throws Exception {
		TownScene town = TownSceneTest.recruited(1);
		TownSceneTest.bag(town, "10");
		Item dagger = town.gameData.itemData.get("10");
		dagger.level = 2;
		dagger.effect.put("stun", 20);
		// A copy keeps the party member in the game data unchanged.
		Chara chara = TownSceneTest.member(town, 1).copy();
		// With the skills cleared, only the weapons add to the attack.
		chara.skill.clear();
		chara.equip.put("wp1", "10");
		chara.equip.put("wp2", "10");
		chara.setTmpParams();
		assertEquals(12 + chara.atk, (int) chara.attack1.get("atk"));
		assertEquals(24, (int) chara.attack1.get("stun"));
		assertEquals((int) ((12 + chara.atk) * 0.7), (int) chara.attack2.get("atk"));
		// Two daggers at 24 each give 48.
		assertEquals(48, (int) Data.getItemBonus(chara).get("wp_stun"));
		assertEquals(0, (int) Data.getItemBonus(chara).get("stun"));
		Chara rat = Data.loadEnemyData("12", 1);
		rat.setTmpParams();
		assertEquals(10, (int) rat.attack1.get("poison"));
	}

	/** An English word, typed with a capital first, is accepted. */
	@Test
	public void englishWord() throws Exception {
		QuestScene quest = toBattle(false, false);
		Battle b = quest.battle;
		InputWindow iw = b.inputWindow;
		waitWord(b);
		String word = iw.subText;
		// An English word is 1 to 3 lower-case letters, and the shown text is the word itself.
		assertTrue(word, word.matches("[a-z]{1,3}") && word.equals(iw.mainText));
		// The boost button appears only in auto battles.
		assertEquals(View.GONE, b.boostButton.getVisibility());
		iw.keyInput(word.substring(0, 1).toUpperCase());
		for (int i = 1; i < word.length(); i++) iw.keyInput(word.substring(i, i + 1));
		screenshot(quest, "battle_english");
		assertTrue(iw.isFinish);
		assertEquals(12, iw.comboCount);
	}

	/**
	 * A full combo carried into a battle drops by one; a word fills it (capped at 100) and every
	 * living member attacks; the combo then ends.
	 */
	@Test
	public void combo() throws Exception {
		QuestScene quest = toEncounter(false, false);
		quest.questData.combo = 100;
		fight(quest, false);
		Battle b = quest.battle;
		InputWindow iw = b.inputWindow;
		// A combo of 100 carried in starts at 99.
		assertEquals(99, iw.comboCount);
		waitWord(b);
		assertFalse(iw.comboFlag);
		for (char c : iw.subText.toCharArray()) iw.keyInput("" + c);
		assertEquals(100, iw.comboCount);
		until(() -> b.isCombo, 3000);
		screenshot(quest, "battle_combo");
		assertEquals(View.VISIBLE, iw.comboLabel.getVisibility());
		// The combo attack runs the count down to 0 within 15 s.
		until(() -> iw.comboCount == 0, 15000);
		assertEquals(View.GONE, iw.comboLabel.getVisibility());
	}

	/** Pause stops the battle; retire, confirmed, loses it and the quest fails. */
	@Test
	public void pauseRetire() throws Exception {
		QuestScene quest = toBattle(false, false);
		Battle b = quest.battle;
		waitWord(b);
		tap(button(quest, "pause"));
		assertTrue(b.isPause);
		float[] before = new float[b.enemies.size()];
		for (int i = 0; i < before.length; i++) before[i] = b.charaData.get(b.enemies.get(i)).timePos;
		idle(2000);
		// While paused, an enemy's time position never moves forward.
		for (int i = 0; i < before.length; i++) assertTrue(b.charaData.get(b.enemies.get(i)).timePos <= before[i]);
		tap(button(quest, "retire"));
		screenshot(quest, "battle_retire");
		// The confirmation is drawn over the battle.
		View ok = button(quest, "OK");
		while (ok.getParent() != Const.rootView) ok = (View) ok.getParent();
		// The dialog's top view under the root is its last child, so it is drawn over the battle.
		assertEquals(Const.rootView.getChildCount() - 1, Const.rootView.indexOfChild(ok));
		tap(button(quest, "OK"));
		assertFalse(b.isStart);
		assertFalse(b.isWin);
		idle(4000);
		assertEquals("failed", quest.questData.result);
	}

	/** The pause menu's Japanese-only settings: sensitivity, next-word position and word language. */
	@Test
	public void pauseSettings() throws Exception {
		QuestScene quest = toBattle(false, true);
		Battle b = quest.battle;
		InputWindow iw = b.inputWindow;
		GameData g = GameData.getInstance();
		waitWord(b);
		// A short flick (0.3 key widths) stays on the tap kana at normal sensitivity.
		flick(b, "あ", -0.3f, 0);
		assertTrue(label(iw, 2).getText().toString().endsWith("あ"));
		typeKana(b, iw.subText);
		int combo = iw.comboCount;
		until(() -> !iw.isFinish && iw.subText.length() > 0, 3000);

		tap(button(quest, "pause"));
		tap(button(quest, "changeSensitivity"));
		// One tap on the sensitivity setting makes it 1.
		assertEquals(1, g.sensitivity);
		tap(button(quest, "nextPos"));
		assertTrue(g.isNextLabelLeft);
		// The mask drops the vertical part of the gravity.
		assertEquals(android.view.Gravity.LEFT, label(iw, 3).getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK);
		screenshot(quest, "battle_pause");
		tap(button(quest, "backToGame"));
		assertFalse(b.isPause);
		flick(b, "あ", -0.3f, 0);
		// At the new sensitivity the same 0.3 flick picks the left kana.
		assertTrue(label(iw, 2).getText().toString().endsWith("い"));

		tap(button(quest, "pause"));
		tap(button(quest, "changeLang"));
		assertTrue(g.isWordEnglish);
		screenshot(quest, "battle_english_switch");
		// Switching language replaces the current word with an English one and keeps the combo.
		assertTrue(iw.subText, iw.subText.matches("[a-z]+") && iw.subText.equals(iw.mainText));
		assertEquals(combo, iw.comboCount);
		assertFalse(iw.mainText.equals(label(iw, 3).getText().toString()));
		tap(button(quest, "backToGame"));
		assertFalse(b.isPause);
	}

	/** An enemy advantage withholds the word until the recover button is tapped exactly twelve times. */
	@Test
	public void recover() throws Exception {
		QuestScene quest = toBattle(false, false);
		Battle b = quest.battle;
		// An initiative of 2 gives the enemy the advantage.
		b.initiative = 2;
		until(() -> b.recoverButton.getVisibility() == View.VISIBLE && b.isStart && b.startTime > 0, 8000);
		idle(500);
		screenshot(quest, "battle_recover");
		assertEquals("", b.inputWindow.subText);
		// Eleven taps are one short, and the advantage stays.
		for (int i = 0; i < 11; i++) b.recoverButton.performClick();
		assertEquals(2, b.initiative);
		b.recoverButton.performClick();
		assertEquals(0, b.initiative);
		until(() -> b.inputWindow.subText.length() > 0, 500);
	}

	/** Stone skips exactly three turns, paralysis skips three turns in all; then the member acts. */
	@Test
	public void stoneAndParalysisWearOff() throws Exception {
		QuestScene quest = toBattle(false, false);
		Battle b = quest.battle;
		com.welrolor.wordsandmagic.gamedata.Chara chara = b.charaData.get(b.players.get(0));
		chara.changeStatus("stone");
		for (int turn = 0; turn < 3; turn++) {
			assertEquals("stone", skipped(b.selectAction(chara)));
			// The stone lamp shows during the first two skipped turns and is gone on the third.
			assertEquals(turn < 2 ? View.VISIBLE : View.GONE, b.statusLamps.get(chara.id).get("stone").getVisibility());
		}
		assertEquals("", skipped(b.selectAction(chara)));
		chara.changeStatus("para");
		int skips = 0;
		// Each paralysis skip takes one from stPara. A turn without a skip leaves it, and 200
		// turns cap the loop.
		for (int turn = 0; turn < 200 && chara.stPara > 0; turn++) {
			int left = chara.stPara;
			boolean para = skipped(b.selectAction(chara)).equals("para");
			if (para) skips++;
			assertEquals(para ? left - 1 : left, chara.stPara);
		}
		assertEquals(3, skips);
		assertEquals("", skipped(b.selectAction(chara)));
	}

	@SuppressWarnings("unchecked")
	static String skipped(java.util.HashMap<String, Object> actLog) {
		for (Object o : (ArrayList<Object>) actLog.get("preActs")) {
			String act = (String) ((java.util.HashMap<String, Object>) o).get("act");
			// Poison entries are passed over, and the first other pre-act is the reason the turn
			// was skipped.
			if (!act.equals("poison")) return act;
		}
		return "";
	}

	/** All enemies down: the battle is won and a tap on the screen goes back to the quest's next turn. */
	@Test
	public void winBackToQuest() throws Exception {
		QuestScene quest = toBattle(false, false);
		Battle b = quest.battle;
		waitWord(b);
		for (String id : b.enemies) b.charaData.get(id).hp = 0;
		until(() -> !b.isStart, 1000);
		assertTrue(b.isWin);
		idle(1400);
		screenshot(quest, "battle_win");
		tap(b.screenButton);
		idle(1500);
		assertTrue(shown(quest, "nextTurn"));
		// An empty result means the quest goes on.
		assertEquals("", quest.questData.result);
		screenshot(quest, "battle_win_quest");
	}

	/** Both sides down at once counts as a loss; the result leaves on its own and the quest fails. */
	@Test
	public void loseBackToQuest() throws Exception {
		QuestScene quest = toBattle(false, false);
		Battle b = quest.battle;
		waitWord(b);
		// Players and enemies are both set to 0 hp in the same step.
		for (String id : b.charaData.keySet()) b.charaData.get(id).hp = 0;
		until(() -> !b.isStart, 1000);
		assertFalse(b.isWin);
		idle(1400);
		screenshot(quest, "battle_lose");
		idle(2200);
		assertEquals("failed", quest.questData.result);
		// Every player's hp is recorded as 0 after the loss.
		for (String id : b.players) assertEquals(0, (int) quest.questData.partyHp.get(id));
	}
}
