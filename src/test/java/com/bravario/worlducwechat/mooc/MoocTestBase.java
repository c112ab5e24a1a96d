/*
 * Moves activities through their lifecycle the way the system would, using three static maps keyed
 * by activity: its controller, the start request that launched it, and the activity that started
 * it. open takes the next start the caller queued, pauses and stops the caller and sets up the new
 * screen. back destroys the finished child, restarts the caller, hands it the child's result when
 * the start asked for one, and resumes it. Every open needs a matching back on the same child,
 * because the maps are static and keep entries otherwise. The text helpers flatten visible views
 * into strings like "A|B|", which row, rows and tab match against.
 */
package com.bravario.worlducwechat.mooc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseDirectoryFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocCourseActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.HashMap;
import java.util.Map;

/** Moves between the course screens as the system would: caller paused, result delivered on return. */
abstract class MoocTestBase extends AppTestBase {
	/**
	 * Controllers of activities built here; back removes the child's entry and uses the parent's
	 * to restart and resume it.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
	/**
	 * The start request that opened each activity; its requestCode decides whether back delivers a
	 * result.
	 */
	private static final Map<Activity, IntentForResult> callers = new HashMap<>();
	/**
	 * Which activity started each one, so back knows which screen returns.
	 */
	private static final Map<Activity, Activity> parents = new HashMap<>();

	/** Program start → space tab → 慕课. */
	static MoocIndexActivity openMooc(String email, String password) {
		Activity main = loginAs(email, password);
		click(main, R.id.pageSpace_rlBtnMOOC);
		return open(main, MoocIndexActivity.class);
	}

	/** Waits for the activity that from starts and runs it up to resumed, pausing from. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Waits until the next queued start is for exactly cls, so a pending start of another
		// screen blocks this call rather than being skipped.
		waitFor(cls.getSimpleName(), () -> shadowOf(from).peekNextStartedActivityForResult() != null
				&& shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(cls.getName()));
		// The same start is also recorded in the plain started-activity queue, so both are popped
		// to keep later peeks aligned.
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		// Only activities built here have a controller; the first screen from loginAs has none and
		// is not paused.
		if (controllers.containsKey(from)) {
			controllers.get(from).pause().stop();
		}
		// setup runs the new activity through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(cls, next.intent).setup();
		controllers.put(c.get(), c);
		callers.put(c.get(), next);
		parents.put(c.get(), from);
		if (c.get() instanceof MoocCourseActivity) {
			// the catalogue arrives on a thread of its own: a course is left only once it is shown
			View loading = view(fragment((FragmentActivity) c.get(), CourseDirectoryFragment.class), R.id.flLoading);
			waitFor("the catalogue", () -> loading.getVisibility() == View.GONE);
		}
		return c.get();
	}

	/** Opens a screen directly, as the system would for a link into the app. */
	static <T extends Activity> T start(Class<T> cls, android.content.Intent intent) {
		// Has no callers or parents entry, so back cannot be used on an activity opened this way.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	/** The finished activity goes away; its caller comes back and receives its result. */
	static Activity back(Activity child) {
		// The child decides when it leaves; back only proceeds once finish() has been called.
		waitFor(child.getClass().getSimpleName() + " finishing", child::isFinishing);
		controllers.remove(child).pause().stop().destroy();
		Activity parent = parents.remove(child);
		// pc is null when the parent has no controller, such as the first screen after login.
		ActivityController<?> pc = controllers.get(parent);
		if (pc != null) {
			// The parent restarts before its result and resumes after it, the order in which the
			// system calls onStart, onActivityResult and onResume.
			pc.restart();
		}
		// A plain startActivity is recorded with requestCode -1, so only starts made for a result
		// get onActivityResult.
		int code = callers.remove(child).requestCode;
		if (code >= 0) {
			shadowOf(parent).callOnActivityResult(code, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
		if (pc != null) {
			pc.resume();
		}
		return parent;
	}

	/** Texts of all shown text views under v. */
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		// Hidden views add nothing; each visible TextView adds its text and '|', and children
		// follow in order. AdapterViews are not entered, since their rows come from the adapter,
		// not from children.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** Position of the first row showing text, or -1. */
	static int row(AdapterView<?> list, String text) {
		Adapter a = list.getAdapter();
		// Rows are built fresh with getView(i, null, list), so rows off screen are checked too; a
		// null adapter gives -1, and matching is by substring.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (texts(a.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** All rows' texts, one row per line. */
	static String rows(AdapterView<?> list) {
		StringBuilder out = new StringBuilder();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.append(texts(a.getView(i, null, list))).append('\n');
		}
		return out.toString();
	}

	static void clickRow(AdapterView<?> list, String text) {
		waitFor("row " + text, () -> row(list, text) >= 0);
		int i = row(list, text);
		// The row is clicked with a freshly built view and the adapter's id for that position.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/** Taps the view showing exactly text in the latest dialog. */
	static void clickInDialog(String text) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue("dialog showing", d != null && d.isShowing());
		View v = find(d.getWindow().getDecorView(), text);
		// The match is exact, unlike row; on failure the message lists every text in the dialog.
		assertTrue("no " + text + " in " + texts(d.getWindow().getDecorView()), v != null);
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first and the first match wins; unlike texts, it does enter AdapterViews.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
		// Waits until a fragment of cls is attached and has built its view, so view and
		// text(Fragment) can call getView.
		waitFor(cls.getSimpleName(), () -> find(a, cls) != null && find(a, cls).getView() != null);
		return find(a, cls);
	}

	private static <F extends Fragment> F find(FragmentActivity a, Class<F> cls) {
		// Only the activity's own support fragments are searched, and the first instance of cls is
		// returned.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <V extends View> V view(Fragment f, int id) {
		// Unchecked cast: a wrong type shows up as a ClassCastException where the caller assigns
		// the result.
		return (V) f.getView().findViewById(id);
	}
}
