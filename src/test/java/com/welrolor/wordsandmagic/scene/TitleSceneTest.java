/*
 * Robolectric tests that drive the title scene by taps and check what each tap leaves behind: the
 * town it opens, the sound and language flags, the two-step reset and the config window's touch
 * area. Each test gets a scene from Play.toTitle and reads its public fields (buttons, labels,
 * gameData, mediaPlayer) directly. restart() is called mid-test so that a setting is proved to
 * come back from storage and not only from memory. centre and touch send raw motion events at a
 * fixed window point, so whichever view lies under that point at that moment takes the tap.
 */
package com.welrolor.wordsandmagic.scene;

import static com.welrolor.wordsandmagic.Start.idle;
import static com.welrolor.wordsandmagic.Start.screenshot;
import static com.welrolor.wordsandmagic.scene.Play.button;
import static com.welrolor.wordsandmagic.scene.Play.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.welrolor.wordsandmagic.function.Message;
import com.welrolor.wordsandmagic.gamedata.GameData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleSceneTest {

	/** Starts the app again from MainActivity; only the save file in the files dir is left. */
	static TitleScene restart() throws Exception {
		return Play.toTitle();
	}

	@Test
	public void enterOpensTheTownOnce() throws Exception {
		TitleScene title = Play.toTitle();
		screenshot(title, "title_start");
		// Two direct clicks with no idle between them, then a real tap, so the scene must turn
		// away repeated presses that arrive before any frame runs.
		title.enterButton.performClick();
		title.enterButton.performClick();
		idle(600);
		tap(title.enterButton);
		TownScene town = (TownScene) Play.follow(title);
		screenshot(town, "title_enter_town");
		assertTrue(title.isFinishing());
		// Once the town has been followed, no further start is queued: the three presses started a
		// single town.
		assertNull(shadowOf(title).getNextStartedActivity());
		// 2000 is the starting gold, the same value the reset test expects.
		assertEquals(2000, town.gameData.gold);
	}

	@Test
	public void soundOffAndOnIsKeptAfterRestart() throws Exception {
		TitleScene title = Play.toTitle();
		assertTrue(title.mediaPlayer.isPlaying());
		tap(title.volumeButton);
		assertTrue(title.gameData.isSoundOff);
		// Sound off sets the player field to null; it does not just pause it.
		assertNull(title.mediaPlayer);

		// The flag has to come back from the save for the scene to open silent.
		title = restart();
		screenshot(title, "title_sound_off");
		assertTrue(title.gameData.isSoundOff);
		assertNull(title.mediaPlayer);
		tap(title.volumeButton);
		assertFalse(title.gameData.isSoundOff);
		assertTrue(title.mediaPlayer.isPlaying());

		title = restart();
		assertFalse(title.gameData.isSoundOff);
		assertTrue(title.mediaPlayer.isPlaying());
	}

	@Test
	public void languageSwitchChangesTheTextsAndIsKept() throws Exception {
		TitleScene title = Play.toTitle();
		tap(title.configButton);
		tap(title.langButton);
		assertFalse(title.gameData.isEnglish);
		// With isEnglish false the labels come from messageData; the English half below checks the
		// same keys in messageDataEng.
		assertEquals(Message.messageData.get("10091"), title.langLabel.getText().toString());
		assertEquals(Message.messageData.get("10028"), title.resetLabel.getText().toString());
		// The language button names the language a tap would switch to, not the current one.
		assertEquals("English", title.langButton.label.getText().toString());

		title = restart();
		assertFalse(title.gameData.isEnglish);
		assertEquals(Message.messageData.get("10091"), title.langLabel.getText().toString());
		tap(title.configButton);
		screenshot(title, "title_config_japanese");
		tap(title.langButton);
		assertTrue(title.gameData.isEnglish);
		assertEquals(Message.messageDataEng.get("10091"), title.langLabel.getText().toString());
		assertEquals(Message.messageDataEng.get("10028"), title.resetLabel.getText().toString());
		assertEquals("Japanese", title.langButton.label.getText().toString());
	}

	@Test
	public void resetTakesTwoConfirmationsAndSavesTheStartValues() throws Exception {
		TitleScene title = Play.toTitle();
		GameData data = title.gameData;
		data.stage = 5;
		data.gold = 7;
		data.charas.add("c1");
		// The save is expected under this name in the files dir, and it must not exist until a
		// reset is confirmed.
		File save = new File(title.getFilesDir(), "saveData.dat");
		tap(title.configButton);

		// Cancel at the first dialog, then at the second: nothing changes, nothing is saved.
		tap(title.resetButton);
		tap(button(title, "Cancel"));
		tap(title.resetButton);
		// The first OK only opens the second dialog; stage is still 5 straight after it.
		tap(button(title, "OK"));
		assertEquals(5, data.stage);
		screenshot(title, "title_reset_second_dialog");
		tap(button(title, "Cancel"));
		assertEquals(5, data.stage);
		assertEquals(7, data.gold);
		assertFalse(save.exists());

		tap(title.resetButton);
		tap(button(title, "OK"));
		// Only the second OK resets: stage 5 becomes 1, gold 7 becomes 2000 and the extra chara is
		// dropped.
		tap(button(title, "OK"));
		screenshot(title, "title_reset_done");
		assertEquals(1, data.stage);
		assertEquals(2000, data.gold);
		assertTrue(data.charas.isEmpty());
		// The saved file is read back as JSON in GameData's shape, so the values were written and
		// not only held in memory.
		GameData saved = new Gson().fromJson(new FileReader(save), GameData.class);
		assertEquals(1, saved.stage);
		assertEquals(2000, saved.gold);
		assertTrue(saved.charas.isEmpty());
	}

	/** The centre of the view in its window. */
	static float[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// getLocationInWindow gives the top-left corner; for a view at (100, 200) that is 80 by
		// 40, the centre is (140, 220).
		return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
	}

	/** A player's finger on the screen at the point. */
	static void touch(TitleScene title, float[] at) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, sent to the decor view so that normal
		// hit-testing picks the view under the point.
		title.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		title.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
		idle(600);
	}

	@Test
	public void configWindowTakesTapsOnlyWhileOpen() throws Exception {
		TitleScene title = Play.toTitle();
		tap(title.configButton);
		// The point is taken while the window is open and the language button is laid out and
		// visible.
		float[] langAt = centre(title.langButton);
		tap(title.closeButton);
		assertEquals(View.GONE, title.configWindow.getVisibility());
		touch(title, langAt);
		// isEnglish starts true, so it stays true here because the GONE window no longer takes the
		// touch.
		assertTrue(title.gameData.isEnglish);

		// Never opened: a tap on the title art there changes nothing.
		title = restart();
		touch(title, langAt);
		assertTrue(title.gameData.isEnglish);
		tap(title.configButton);
		touch(title, langAt);
		// With the window open, the same point reaches the language button and switches to
		// Japanese.
		assertFalse(title.gameData.isEnglish);
	}
}
