package com.welrolor.category;

import static com.welrolor.wordsandmagic.Start.idle;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.scene.Play;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The views the screens are built from, inside the running app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	/** An image view takes a second picture and later calls; a strip narrower than a frame has no frames. */
	@Test
	public void imagesChangeAndSizeAgain() throws Exception {
		// Each test starts at the title so the views are built inside the running app.
		Play.toTitle();
		UIImageView image = new UIImageView();
		image.setImage("title");
		image.setImage("splash");
		image.setImageSizeContent();
		image.setScaleType(UIImageView.FIT_CENTER);
		new AnimationView(0, 0, 60, 60).setImage("ef_fire", 1000);
	}

	/** A second setVal while the bar still moves ends the bar at the new value. */
	@Test
	public void barEndsAtItsValue() throws Exception {
		Play.toTitle();
		BarView bar = new BarView(0, 0, 100, 10);
		bar.setMax(100);
		bar.setVal(0);
		bar.setVal(100);
		// Waiting 120 ms lets the first move get under way before the same value is set again.
		idle(120);
		bar.setVal(100);
		idle(1000);
		assertEquals(100, bar.nowVal, 0.01);
	}

	/** A hidden scroll view is seen again after fadeIn; moveBy moves by layout units at any density. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void hiddenFadesInAndMovesByUnits() throws Exception {
		Play.toTitle();
		UIScrollView scroll = new UIScrollView();
		scroll.setHidden(true);
		scroll.fadeIn(100);
		assertEquals(View.VISIBLE, scroll.getVisibility());
		CustomImage image = new CustomImage();
		image.moveTo(10, 20);
		image.moveBy(5, 5);
		// At xhdpi one unit is two pixels, so 15 units are 30 pixels. A density of one could not
		// tell units from pixels.
		assertEquals(Const.dp(15), image.getX(), 0.01);
		assertEquals(Const.dp(25), image.getY(), 0.01);
	}
}
