/*
 * Robolectric tests of behaviour the scenes share: the back key's quit dialog, sound playback on
 * demand, the top bar's clock and battery display, and saved data read back by a new town scene.
 * The helpers read UpperView's fields through reflection, which the assertions use to check label
 * text and the battery colour.
 */
package com.welrolor.wordsandmagic.scene;

import static com.welrolor.wordsandmagic.Start.idle;
import static com.welrolor.wordsandmagic.Start.screenshot;
import static com.welrolor.wordsandmagic.scene.Play.button;
import static com.welrolor.wordsandmagic.scene.Play.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welrolor.category.Colors;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.window.UpperView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseSceneTest {

	/** A package-private view of the top bar. */
	static <T> T bar(UpperView bar, String name) throws Exception {
		// Reflection is needed because UpperView lives in another package, so its package-private
		// fields are not visible from here.
		Field field = UpperView.class.getDeclaredField(name);
		field.setAccessible(true);
		// The caller's expected type decides T; a field of another type fails with
		// ClassCastException at the caller.
		return (T) field.get(bar);
	}

	static String text(UpperView upperView, String name) throws Exception {
		return ((TextView) bar(upperView, name)).getText().toString();
	}

	static int batteryColor(UpperView upperView) throws Exception {
		// The battery view's background must be a ColorDrawable for its colour to be read.
		return ((ColorDrawable) ((View) bar(upperView, "batteryView")).getBackground()).getColor();
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		TitleScene title = Play.toTitle();
		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Do you want to quit the game?", shadowOf(dialog).getMessage().toString());
		assertFalse(title.isFinishing());
		// The negative button only closes the dialog; the second back key and its positive button
		// finish the activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(title.isFinishing());

		title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(title.isFinishing());
	}

	/** Two sounds loaded on demand each play once when loaded; sounds loaded by a list do not play. */
	@Test
	public void soundsLoadedOnDemandPlayOnce() throws Exception {
		TitleScene title = Play.toTitle();
		ShadowSoundPool pool = shadowOf(title.soundPool);
		int coin = Const.getResourceId("se_coin", "raw"), heal = Const.getResourceId("se_heal", "raw");
		int fire = Const.getResourceId("se_fire", "raw");
		// Both sounds are asked for before they are loaded; each plays exactly once, when the
		// shadow pool reports its load.
		title.playSound("coin");
		title.playSound("heal");
		pool.notifyResourceLoaded(coin, true);
		pool.notifyResourceLoaded(heal, true);
		assertEquals(1, pool.getResourcePlaybacks(coin).size());
		assertEquals(1, pool.getResourcePlaybacks(heal).size());
		// Sounds loaded through a list are preloaded and never played on loading.
		title.loadSoundData(Arrays.asList("se_fire"));
		pool.notifyResourceLoaded(fire, true);
		assertFalse(pool.wasResourcePlayed(fire));
	}

	@Test
	public void topBarShowsTheClockAndTheBatteryAfterTheTick() throws Exception {
		TownScene town = Play.toTown();
		SimpleDateFormat format = new SimpleDateFormat("H:mm");
		// The battery broadcast with level 15 is what sets Const.batteryLevel.
		town.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 15));
		idle(100);
		assertEquals(15, Const.batteryLevel);
		// The minute can roll over during the 30-second wait, so the label may match the time read
		// before or after it.
		String before = format.format(new Date());
		idle(30000);
		String after = format.format(new Date());
		screenshot(town, "topbar_battery_15");
		String clock = text(town.upperView, "timeLabel");
		assertTrue(clock, clock.equals(before) || clock.equals(after));
		assertEquals("15", text(town.upperView, "batteryLabel"));
		// Level 15 is below 20, so the bar is red.
		assertEquals(Colors.Red, batteryColor(town.upperView));

		// Green from 50, orange from 20 to 49, red below 20.
		int[][] cases = {{50, Colors.Limegreen}, {49, Colors.Darkorange}, {20, Colors.Darkorange}, {19, Colors.Red}};
		for (int[] c : cases) {
			// The level is set directly, and the next 30-second update redraws the colour; each
			// case sits on a boundary.
			Const.batteryLevel = c[0];
			idle(30000);
			assertEquals("level " + c[0], c[1], batteryColor(town.upperView));
		}
	}

	@Test
	public void goldAndRecruitAreThereAfterRestart() throws Exception {
		TownScene town = Play.toTown();
		// Gold is set only in memory; recruit's saveData writes it along with the new member.
		town.gameData.gold = 1234;
		tap(button(town, "recruitMenu"));
		tap(button(town, "recruit"));
		String id = town.gameData.party.get(1);
		String name = town.gameData.charaData.get(id).name;

		// A new town scene reads the saved data, so the gold, party slot 1 and the member's name
		// must all come back.
		town = Play.toTown();
		screenshot(town, "save_load_town");
		assertEquals("1234", text(town.upperView, "goldLabel"));
		assertEquals(1, town.gameData.party.size());
		assertEquals(id, town.gameData.party.get(1));
		assertEquals(name, town.gameData.charaData.get(id).name);
	}
}
