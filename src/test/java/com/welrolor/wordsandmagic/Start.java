package com.welrolor.wordsandmagic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.welrolor.wordsandmagic.scene.MainActivity;
import com.welrolor.wordsandmagic.scene.TitleScene;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The host's part: starts the app from MainActivity, follows each activity it starts and writes a
 * screenshot of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Before
	public void setUp() {
		// Stands for the device's decoder, without which MediaPlayer.create returns null. A track lasts
		// ten minutes: a short looping track makes the shadow player restart without end.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/** Runs the main looper for ms milliseconds. */
	public static void idle(long ms) {
		// The paused main looper's clock moves ms forward, and the tasks due in that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Builds the activity that activity started last. */
	public static Activity next(Activity activity) throws ClassNotFoundException {
		// This is null when activity started nothing, and the next line then throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, as a launch would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Writes target/screens/name.png from the activity's window. */
	public static void screenshot(Activity activity, String name) throws IOException {
		View view = activity.getWindow().getDecorView();
		// The decor view must already be laid out. A width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void splashThenTitle() throws Exception {
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		screenshot(splash, "splash");
		// The splash must start the next activity within 2.6 s of looper time.
		idle(2600);
		Activity title = next(splash);
		idle(1000);
		screenshot(title, "title");
		assertEquals(TitleScene.class, title.getClass());
	}
}
