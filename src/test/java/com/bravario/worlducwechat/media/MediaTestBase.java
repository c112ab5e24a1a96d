/*
 * Shared helpers for the media tests, which drive several screens by hand under Robolectric.
 * open() takes the activity a screen has just started, builds it from that intent and records the
 * intent in a static map. back() later looks the child up in that map, delivers its result to the
 * parent, and pauses and resumes the parent. The view helpers walk view trees depth first to find
 * views and collect texts joined by "|". They also tap rows of adapter views, adjusting positions
 * for header rows.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/** Base of the album, video and file tests: screens that return, dialogs, rows. */
public abstract class MediaTestBase extends AppTestBase {

	/** The app keeps its files on external storage, which a device has mounted. */
	/** The intent that started each screen. */
	private static final Map<Activity, Intent> intents = new HashMap<>();

	/** Waits for the activity to start another one and runs it up to resumed, keeping its intent. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		// Robolectric does not run started activities; the shadow only records their intents, so
		// the wait polls until one is recorded.
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent it returns, so a later open() on the same
		// screen sees only newer starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
		ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
		// The intent is kept per activity so that back() can pass it to receiveResult, which
		// matches a result against the request that started the child.
		intents.put(c.get(), next);
		return c;
	}

	/** Waits for a screen to close, hands its result to the screen below and brings that back. */
	static void back(Activity child, ActivityController<?> parent) {
		waitFor(child.getClass().getSimpleName() + " closed", child::isFinishing);
		try {
			// intents.remove(child) also drops the stored entry, so each child's result is handed
			// back at most once.
			shadowOf(parent.get()).receiveResult(intents.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		} catch (RuntimeException notForResult) {
			// started with startActivity: nothing to hand back
		}
		// Pausing and resuming the parent runs its onPause and onResume, as returning to it on a
		// device would.
		parent.pause().resume();
	}

	/**
	 * Returns the decor view of the latest dialog Robolectric recorded, so searches cover the
	 * whole dialog window; with no dialog the assertion fails.
	 */
	static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d.getWindow().getDecorView();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
		if (type.isInstance(root) && match.test((T) root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the text (or the clickable row holding it). */
	static void clickText(View root, String text) {
		View v = find(root, TextView.class, t -> t.getText().toString().equals(text));
		assertNotNull("no \"" + text + "\"", v);
		// A TextView without its own listener is not the clickable target, so the walk climbs to
		// the nearest ancestor that has one. At the root the walk stops; performClick then returns
		// false and the assertion fails.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		assertTrue(v.performClick());
	}

	/** All texts of a view tree, joined by "|". */
	static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		find(root, TextView.class, t -> {
			// Each text is followed by "|": a tree with texts "a" and "b" gives "a|b|", and an
			// empty first text gives a string starting with "|".
			sb.append(t.getText()).append('|');
			return false;
		});
		return sb.toString();
	}

	/** The list's own adapter, without header and footer rows. */
	static Adapter adapter(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are
		// present; unwrapping gives positions that start at the first data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The texts of every row the list's adapter makes, one line a row (no header or footer). */
	static String rows(AdapterView<?> list) {
		Adapter a = adapter(list);
		StringBuilder sb = new StringBuilder();
		// A list with no adapter yet gives an empty string, so waits can poll rows() before the
		// data arrives.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			sb.append(texts(a.getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	/** Taps the row of a list whose texts contain the text. */
	static void clickRow(AdapterView<?> list, String text) {
		Adapter a = adapter(list);
		// performItemClick takes a list position, which counts header rows, while i counts data
		// rows; with two headers, data row 0 is clicked at position 2.
		int headers = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
		for (int i = 0; i < a.getCount(); i++) {
			if (texts(a.getView(i, null, list)).contains(text)) {
				list.performItemClick(a.getView(i, null, list), i + headers, a.getItemId(i));
				return;
			}
		}
		// The failure message lists every row, so a search text that matches nothing can be seen
		// against what is there.
		throw new AssertionError("no row with " + text + " in\n" + rows(list));
	}

	/** Friends tab → the friend's page. */
	static FriendIndexActivity friendPage(MainActivity main, int uid) {
		click(main, R.id.mainActivity_llbtnFriends);
		ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		waitFor("friends", () -> friends.getAdapter() != null && friends.getCount() > 1);
		// Starts at the first position after the headers and compares each item's bravario id; the
		// loop does not stop at a match, and open() takes the first screen started.
		for (int i = friends.getHeaderViewsCount(); i < friends.getCount(); i++) {
			if (friends.getItemAtPosition(i) instanceof FriendInfo && ((FriendInfo) friends.getItemAtPosition(i)).getBravarioId() == uid) {
				friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, friends.getItemIdAtPosition(i));
			}
		}
		return open(main, FriendIndexActivity.class).get();
	}

	/** Friends tab → the friend's page → the friend's space; returns the space's header (its counts and buttons). */
	static View spaceOf(MainActivity main, int uid, String nickname) {
		FriendIndexActivity friend = friendPage(main, uid);
		View toSpace = friend.findViewById(R.id.friendindex_llBtnOtherIndex);
		// Waiting for the button's click listener, not just the view, means the tap that follows
		// reaches a handler.
		waitFor("friend page", toSpace::hasOnClickListeners);
		toSpace.performClick();
		OtherIndexActivity space = open(friend, OtherIndexActivity.class).get();
		ListView list = (ListView) space.findViewById(R.id.pageDynamic_lvContent);
		// A one-element array lets the lambda store the header it finds, since a lambda cannot
		// assign a local variable.
		View[] header = {null};
		waitFor("space of " + nickname, () -> {
			// The space's header is the header row that holds the album icon and whose texts
			// contain the nickname; the search repeats on each poll until such a row appears.
			for (int i = 0; list.getAdapter() != null && i < list.getHeaderViewsCount(); i++) {
				View v = list.getAdapter().getView(i, null, list);
				if (v.findViewById(R.id.other_album_icon) != null && texts(v).contains(nickname)) {
					header[0] = v;
				}
			}
			return header[0] != null;
		});
		return header[0];
	}
}
