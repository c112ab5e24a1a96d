/*
 * Shared helpers for Robolectric tests of the microblog screens. A test logs in through the base
 * class, follows each screen start with open and closes each screen with back. back passes the
 * child's result to its parent using the intents that open stored in forResult. Before each test,
 * the data manager's static instance is cleared by reflection. The row, text and comment helpers
 * read what the list adapters draw and skip header and footer rows. commentAndReply chains them
 * into one comment-and-reply check on another user's microblog.
 */
package com.bravario.worlducwechat.miniblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.LoginActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.MiniBlogDataManager;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.OtherActivity_MiniBlog_Comments;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.OtherActivity_MiniBlog_PublishComment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Steps shared by the microblog, comment and activity-feed tests. */
abstract class MiniBlogTestBase extends AppTestBase {
	/**
	 * Account the writing tests log in as, so they work on microblogs of their own.
	 */
	static final String ZHAO = "zhao@campus.example";
	/**
	 * Class names open discards when they come before the expected start; any other unexpected
	 * start fails the assertion.
	 */
	private static final List<String> STRAY = List.of(MainActivity.class.getName(), LoginActivity.class.getName());
	/** Screens started for a result, with the intent that started them. */
	private final Map<Activity, Intent> forResult = new HashMap<>();

	/**
	 * Each test is a fresh start of the app: the microblog data manager, a process-wide singleton,
	 * would otherwise keep what an earlier test in this JVM loaded.
	 */
	@Before
	public void freshDataManager() throws Exception {
		// The field is looked up by its name as a string, so renaming it in MiniBlogDataManager
		// makes every test fail here with NoSuchFieldException.
		java.lang.reflect.Field f = MiniBlogDataManager.class.getDeclaredField("dataManager");
		f.setAccessible(true);
		// Static field, so the target object is null; the field itself is set to null.
		f.set(null, null);
	}

	/**
	 * Waits for the activity to start the expected screen and runs it up to resumed, keeping its
	 * intent. The starts that loginAs followed (login, main screen) are still listed among the
	 * starts for a result and are passed over.
	 */
	<T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		ShadowActivity.IntentForResult next;
		do {
			// Each pass waits for a queued start and then takes it off the shadow's queue, so a
			// skipped stray start is used up and not seen again.
			waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivityForResult() != null);
			next = shadowOf(from).getNextStartedActivityForResult();
		} while (!next.intent.getComponent().getClassName().equals(expected.getName())
				&& STRAY.contains(next.intent.getComponent().getClassName()));
		// Reached with the first start that is not stray; if that is some other screen, the
		// message names its component.
		assertTrue("started " + next.intent.getComponent(), next.intent.getComponent().getClassName().equals(expected.getName()));
		// Building with the captured intent gives the new screen the same extras the app sent.
		ActivityController<T> c = Robolectric.buildActivity(expected, next.intent).setup();
		// A plain startActivity goes through with request code -1, so only screens started for a
		// result are remembered for back.
		if (next.requestCode >= 0) {
			forResult.put(c.get(), next.intent);
		}
		return c;
	}

	/** Waits for a screen to close and hands its result to the screen below. */
	void back(Activity child, Activity parent) {
		waitFor(child.getClass().getSimpleName() + " closed", child::isFinishing);
		// Removing the entry keeps finished activities out of the map; no entry means a plain
		// start, and no result is delivered.
		Intent request = forResult.remove(child);
		if (request != null) {
			// Delivers the child's result code and data to the parent's onActivityResult, matched
			// through the request intent.
			shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
	}

	/** Scrolls a list to its last data row (footers cannot be selected). */
	static void scrollToEnd(ListView lv) {
		// Example: one header and 20 data rows give selection 20, which is the last data row.
		lv.setSelection(lv.getHeaderViewsCount() + rows(lv) - 1);
	}

	static String text(View root, int id) {
		// A missing id gives a NullPointerException; a view that is not a TextView gives a
		// ClassCastException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Data rows of a list (headers and footers left out). */
	static int rows(ListView lv) {
		// A null adapter counts as zero, so waits can poll before data arrives; e.g. adapter count
		// 22 with no header and one footer gives 21.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** A data row as the list's adapter draws it. */
	static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a new row, not the one on screen; clicks on
		// it reach only the listeners the adapter sets.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** Top-level comments as "name:content", each followed by its replies as "  name:content". */
	static List<String> comments(ExpandableListView lv, int nameId, int contentId) {
		List<String> out = new ArrayList<>();
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// A null adapter gives an empty list.
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			View v = a.getGroupView(g, true, null, lv);
			out.add(text(v, nameId) + ":" + text(v, contentId));
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Reply rows use only the content view's text, which the assertions expect to read
				// as name:content.
				out.add("  " + text(a.getChildView(g, c, false, null, lv), contentId));
			}
		}
		return out;
	}

	static View dialog() {
		// The latest dialog shown anywhere in the app, so callers use this right after the click
		// that opens one.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d.getWindow().getDecorView();
	}

	/** Types into the open reply dialog and sends. */
	static void reply(String content) {
		View d = dialog();
		((EditText) find(d, EditText.class, null)).setText(content);
		// Both lookups take the first depth-first match. An EditText is also a TextView, so only
		// the exact label keeps the send button apart from other text views.
		assertTrue(find(d, TextView.class, "发送").performClick());
	}

	static View find(View v, Class<?> type, String label) {
		// When a label is given, the matching view is cast to TextView, so type must be TextView
		// or a subclass.
		if (type.isInstance(v) && (label == null || ((TextView) v).getText().toString().equals(label))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type, label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * On another user's microblog: checks it shows the given content and comment, comments on it and
	 * replies to that comment, which only that comment gets.
	 */
	void commentAndReply(OtherActivity_MiniBlog_Comments blog, String content, String comment, String stamp) {
		ExpandableListView lvc = (ExpandableListView) blog.findViewById(R.id.articleShow_lvComment);
		assertEquals(content, text(blog, R.id.articleShow_tvContent));
		waitFor("comments", () -> shown(lvc).contains(comment));
		// Keeps only the digits, so a header of 评论5条 gives 5.
		int count = Integer.parseInt(text(blog, R.id.commentNum).replaceAll("\\D", ""));

		click(blog, R.id.articleShow_llBtnComment);
		OtherActivity_MiniBlog_PublishComment write = open(blog, OtherActivity_MiniBlog_PublishComment.class).get();
		type(write, R.id.commentPublish_etContent, "再评论" + stamp);
		click(write, R.id.commentPublish_tvCommit);
		// The asserts below read the list at once, so the new comment must already be shown once
		// back has delivered the result.
		back(write, blog);
		String me = UserManager.getInstance().getMyInfo().getNickname();
		// A new top-level comment is expected first in the list.
		assertEquals(me + ":再评论" + stamp, shown(lvc).get(0));
		assertEquals("评论" + (count + 1) + "条", text(blog, R.id.commentNum));

		List<String> before = shown(lvc);
		// The index counts only top-level lines, because reply lines start with two spaces, so it
		// equals the adapter's group position; lines [A, "  r", B] give B group 1.
		int g = before.stream().filter(c -> !c.startsWith("  ")).collect(Collectors.toList()).indexOf(comment);
		assertTrue(lvc.getExpandableListAdapter().getGroupView(g, true, null, lvc)
				.findViewById(R.id.item_comment_ivAddComment).performClick());
		reply("回复他人" + stamp);
		// A reply counts toward the total as well, so the count rises by two.
		waitFor("reply counted", () -> text(blog, R.id.commentNum).equals("评论" + (count + 2) + "条"));
		List<String> after = shown(lvc);
		assertEquals(before.size() + 1, after.size());
		// the last reply of that comment
		assertEquals("  " + me + ":回复他人" + stamp, after.get(before.indexOf(comment) + lvc.getExpandableListAdapter().getChildrenCount(g)));
	}

	private static List<String> shown(ExpandableListView lvc) {
		return comments(lvc, R.id.item_comment_tvName, R.id.item_comment_tvCommentContent);
	}
}
