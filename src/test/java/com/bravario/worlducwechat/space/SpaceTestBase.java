/*
 * Shared helpers for the space tests, built on AppTestBase. They look up texts and fail with the
 * resource name when a view is missing, collect every text in a view tree depth first, and wait
 * for a toast. Further helpers return the latest dialog or the next started intent, failing with a
 * message where those would be null, and run builds and sets up an activity for an intent that the
 * main screen only recorded.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the space tests: texts, toasts, dialogs and screens started for a result. */
abstract class SpaceTestBase extends AppTestBase {
	/** Seeded in stubs/server/seed/space.json: 孙老师 (1901), 钱多多 (1902), 吴桐 (1903). */
	static final String SUN = "sun@space.example";
	static final String QIAN = "qian@space.example";
	static final String WU = "wu@space.example";

	static String text(View root, int id) {
		TextView v = (TextView) root.findViewById(id);
		// getResourceEntryName turns the id into its name, so a failure reads "no text view
		// pageSpace_tvInfoName" instead of a bare number.
		assertNotNull("no text view " + root.getResources().getResourceEntryName(id), v);
		return v.getText().toString();
	}

	static String text(Activity a, int id) {
		// Searching from the decor view covers the whole window, not only the content layout.
		return text(a.getWindow().getDecorView(), id);
	}

	/** All texts of a view tree, each followed by "|". */
	static String texts(View root) {
		// A TextView ends the walk, so its text counts and its subclasses such as Button count
		// too.
		if (root instanceof TextView) {
			return ((TextView) root).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// The instanceof test in the loop condition makes views that are neither groups nor texts
		// add nothing; for example, an ImageView beside texts "a" and "b" yields "a|b|".
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) root).getChildAt(i)));
		}
		return sb.toString();
	}

	static void awaitToast(String expected) {
		// The message is built once, when the wait starts, so "last" names the toast that was
		// showing before waiting, not the one at failure.
		waitFor("toast " + expected + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
				() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The dialog showing now. */
	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	/** The intent of the next screen the activity started, which is not run. */
	static Intent started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		return next;
	}

	/** Runs a screen for an intent. */
	static <T extends Activity> T run(Class<T> type, Intent intent) {
		// setup drives the screen through create, start, postCreate, resume and visible before
		// returning it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
