/*
 * Signs in, opens the background chooser from the space head image, picks the fourth of its twelve
 * grid items, and hands the chooser's result back to the main screen by hand. Robolectric records
 * an activity started for a result but neither runs it nor delivers its result, so the test does
 * both steps itself. It then decodes the matching asset and waits until the head image holds the
 * same pixels, first in the current main screen and then in one from a later launch, which shows
 * the choice is kept.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.SpacebackgroundActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Choosing my space's background from the twelve pictures: shown at once and after a later start. */
public class SpaceBackgroundTest extends SpaceTestBase {

	@Test
	public void chosenBackgroundIsShownAndKept() throws Exception {
		MainActivity main = loginAs(SUN, "sun123");
		click(main, R.id.space_head_img);
		// This pops the recorded request together with its request code; receiveResult below needs
		// this same intent to route the answer back to main's onActivityResult.
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The same start is also queued as a plain started intent; taking it here asserts that it
		// happened and empties that queue.
		started(main);
		// The chooser is built through setup with the captured intent, so it sees whatever extras
		// main put in.
		SpacebackgroundActivity choose = run(SpacebackgroundActivity.class, pick.intent);
		GridView grid = (GridView) choose.findViewById(R.id.space_background_gridview);
		assertEquals(12, grid.getAdapter().getCount());
		// No recycled view is passed, so getView inflates a fresh item; the test expects position
		// 3 to pair with the asset file numbered 3 that is read below.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		assertEquals(22, shadowOf(choose).getResultCode());
		// Without this hand-over, main's onActivityResult would never run and the head image would
		// stay unchanged.
		shadowOf(main).receiveResult(pick.intent, 22, shadowOf(choose).getResultIntent());

		// The expected picture comes from the app's own assets, so the comparison below is pixel
		// by pixel rather than by drawable identity.
		Bitmap third = BitmapFactory.decodeStream(main.getAssets().open("headbgimg/pagespace_bg_headbg3.jpg"));
		waitFor("the chosen background", () -> shows(main, third));
		MainActivity later = awaitStarted(launch(), MainActivity.class);
		waitFor("the background after a later start", () -> shows(later, third));
	}

	/**
	 * This is true only when the head image holds a BitmapDrawable whose bitmap passes sameAs,
	 * meaning equal size, config and pixels; any other drawable type, or none, counts as not
	 * shown.
	 */
	private static boolean shows(Activity a, Bitmap expected) {
		Drawable d = ((ImageView) a.findViewById(R.id.space_head_img)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(expected);
	}
}
