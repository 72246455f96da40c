package com.welrolor.wordsandmagic.scene;

import static com.welrolor.wordsandmagic.Start.idle;
import static com.welrolor.wordsandmagic.Start.next;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welrolor.category.Button;
import com.welrolor.wordsandmagic.gamedata.GameData;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

/** Test helper: plays the app from MainActivity as a player would. */
public class Play {

	/** Starts the app as a new process would, and waits out the splash. */
	public static TitleScene toTitle() throws Exception {
		// Clearing the singleton makes each test start from a fresh GameData, not one left by an
		// earlier test.
		GameData.instance = null;
		// Robolectric's MediaPlayer shadow needs media info for each source; every source here
		// reports 600000 ms with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 2600 ms lets the splash move on to the title before next() builds it.
		idle(2600);
		TitleScene title = (TitleScene) next(splash);
		idle(1000);
		return title;
	}

	/** Starts the app and enters the town from the title. */
	public static TownScene toTown() throws Exception {
		TitleScene title = toTitle();
		tap(title.enterButton);
		return (TownScene) follow(title);
	}

	/** Builds the activity that the scene started and lets it settle. */
	public static Activity follow(Activity scene) throws Exception {
		Activity activity = next(scene);
		idle(1500);
		return activity;
	}

	/** Taps the view and waits out the tap guard. */
	public static void tap(View view) {
		// performClick runs the listener without a touch event; the 600 ms wait lets the tap take
		// effect.
		view.performClick();
		idle(600);
	}

	/** Every shown button in the activity's window. */
	public static ArrayList<Button> buttons(Activity activity) {
		ArrayList<Button> list = new ArrayList<Button>();
		collect(activity.getWindow().getDecorView(), list);
		return list;
	}

	static void collect(View view, ArrayList<Button> list) {
		// isShown drops buttons that are hidden or under a hidden parent, though hidden groups are
		// still walked.
		if (view instanceof Button && view.isShown()) list.add((Button) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), list);
		}
	}

	/** The first shown button whose target or text is the given one. */
	public static Button button(Activity activity, String targetOrText) {
		StringBuilder names = new StringBuilder();
		for (Button b : buttons(activity)) {
			// The first match in view-tree order wins; target and label text are both accepted.
			if (b.target.equals(targetOrText) || b.label.getText().toString().equals(targetOrText)) return b;
			names.append(b.target).append('/').append(b.label.getText()).append(", ");
		}
		// The failure lists every shown button as target/label.
		throw new AssertionError("no button " + targetOrText + " among " + names);
	}
}
