package com.welrolor.wordsandmagic.scene;

import static com.welrolor.wordsandmagic.Start.idle;
import static com.welrolor.wordsandmagic.Start.screenshot;
import static com.welrolor.wordsandmagic.scene.BattleTest.toBattle;
import static com.welrolor.wordsandmagic.scene.BattleTest.until;
import static com.welrolor.wordsandmagic.scene.Play.button;
import static com.welrolor.wordsandmagic.scene.Play.buttons;
import static com.welrolor.wordsandmagic.scene.Play.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolor.category.Button;
import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.window.InputWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Auto battles: the sum buttons and boost. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleAutoTest {

	/**
	 * A question is "a op b = c" with "?" in the third or fourth place. For example, "3 + ? = 7".
	 */
	static final Pattern SUM = Pattern.compile("(\\d+) (\\S) (\\S+) = (\\S+)");

	/** The question shown in the input window, solved as a player would. */
	static int solve(View v) {
		// Only shown text is read, so a hidden earlier question is not solved.
		if (v instanceof TextView && v.isShown()) {
			Matcher m = SUM.matcher(((TextView) v).getText());
			if (m.matches()) {
				int a = Integer.parseInt(m.group(1));
				String op = m.group(2);
				boolean last = m.group(4).equals("?");
				int x = Integer.parseInt(last ? m.group(3) : m.group(4));
				// "3 + 4 = ?" gives 7, and "3 + ? = 7" gives 4.
				if (op.equals("+")) return last ? a + x : x - a;
				// Both forms give a - x: "9 - 4 = ?" gives 5, and "9 - ? = 4" gives 5.
				if (op.equals("-")) return last ? a - x : a - x;
				// "3 x ? = 12" gives 4, and "3 x 4 = ?" gives 12.
				if (op.matches("[x*]")) return last ? a * x : x / a;
				// Any other sign is treated as division: "12 / ? = 3" gives 4, and "12 / 3 = ?"
				// gives 4.
				return last ? a / x : a / x;
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				int r = solve(((ViewGroup) v).getChildAt(i));
				// -1 means no question was found, so an answer below zero could not be told apart.
				if (r >= 0) return r;
			}
		}
		return -1;
	}

	static Button answer(QuestScene quest, boolean right) {
		int sum = solve(quest.battle.inputWindow);
		assertTrue(sum >= 0);
		for (Button b : buttons(quest)) {
			// With right false, the first answer button whose label differs from the sum is
			// returned.
			if (b.target.equals("answer") && b.label.getText().toString().equals("" + sum) == right) return b;
		}
		throw new AssertionError("no answer button");
	}

	/** A right sum adds to the combo, a wrong one takes 20 away (not below 0); each brings a new question. */
	@Test
	public void sumButtons() throws Exception {
		QuestScene quest = toBattle(true, false);
		Battle b = quest.battle;
		InputWindow iw = b.inputWindow;
		// Nobody's gauge moves, so the battle stays on while the questions are answered.
		b.gameSpeed = 0;
		until(() -> iw.isQuestion, 20000);
		idle(800);
		screenshot(quest, "battle_auto");
		int combo = iw.comboCount;
		answer(quest, true).performClick();
		assertTrue(iw.comboCount > combo);
		combo = iw.comboCount;
		until(() -> iw.isQuestion, 3000);
		idle(800);
		answer(quest, false).performClick();
		assertFalse(iw.isQuestion);
		// A combo of 12 drops to 0, and one of 30 drops to 10.
		assertEquals(Math.max(0, combo - 20), iw.comboCount);
		until(() -> iw.isQuestion, 3000);
	}

	/** Boost speeds an auto battle up and is kept in the game data; a second tap turns it off. */
	@Test
	public void boost() throws Exception {
		QuestScene quest = toBattle(true, false);
		Battle b = quest.battle;
		assertEquals(View.VISIBLE, b.boostButton.getVisibility());
		// An auto battle without boost runs at speed 2.0.
		assertEquals(2.0f, b.gameSpeed, 0);
		tap(button(quest, "changeBoost"));
		assertTrue(GameData.getInstance().isBoost);
		assertTrue(b.gameSpeed > 2.0f);
		until(() -> b.isSpeedup, 20000);
		screenshot(quest, "battle_boost");
		tap(button(quest, "changeBoost"));
		assertFalse(GameData.getInstance().isBoost);
		assertEquals(2.0f, b.gameSpeed, 0);
	}
}
