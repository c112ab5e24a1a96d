/*
 * Shared steps for the exam tests: signing in and reaching the exam index, following one screen to
 * the next, reading and tapping list rows, finding dialogs and popups, and making the teacher's
 * moves as direct HTTP posts. open records screens started for a result in a static map, and back
 * removes them from it. A test must therefore close each such screen through back, so the result
 * reaches the screen below and the entry is dropped. Lookups that depend on server data or
 * background work go through waitFor and are polled rather than read once.
 */
package com.bravario.worlducwechat.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Steps shared by the exam tests: the exam index from the space tab, screens that return a result,
 * list rows, dialogs and popups, and the other side's moves as server calls.
 */
abstract class ExamTestBase extends AppTestBase {
	static final String ZHAO = "zhao@campus.example";
	/**
	 * Base URLs of the read and write APIs; callers append the handler file name.
	 */
	static final String READ = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/";
	static final String WRITE = "http://app.study-portal.example/mobileAPI/Write/OnlineTest/";
	/** Screens started for a result, with the intent that started them. */
	private static final Map<Activity, Intent> forResult = new HashMap<>();

	/** Signs in and opens the exam index from the space tab (teacher or student index by role). */
	static <T extends Activity> ActivityController<T> examIndex(String email, Class<T> index) {
		MainActivity main = loginAs(email, password(email));
		// The exam button is tapped only after the space tab shows the user's name, that is, once
		// the signed-in data is on screen.
		waitFor("my info on the space tab", () -> !text(main, R.id.pageSpace_tvInfoName).isEmpty());
		click(main, R.id.pageSpace_rlBtnExam);
		return open(main, index);
	}

	static String password(String email) {
		// Any account other than the teacher and the student gets the third password.
		return email.equals(TEACHER) ? "teach123" : email.equals(STUDENT) ? "study123" : "study456";
	}

	/** Waits for the activity to start another one and runs it up to resumed, keeping its intent. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
		// peek leaves the intent queued; the next line takes it off the queue, so each started
		// screen is consumed once.
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		// Fails when the click started a different screen than the one the test expects.
		assertEquals(expected.getName(), next.intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, so the new screen's views are
		// laid out.
		ActivityController<T> c = Robolectric.buildActivity(expected, next.intent).setup();
		// A plain startActivity records a request code of -1, so only screens started for a result
		// are remembered for back.
		if (next.requestCode >= 0) {
			forResult.put(c.get(), next.intent);
		}
		return c;
	}

	/** Waits for a screen to close, hands its result to the screen below and brings that back. */
	static void back(Activity child, ActivityController<?> parent) {
		waitFor(child.getClass().getSimpleName() + " closed", child::isFinishing);
		// Removing the entry stops the static map from keeping finished screens across tests.
		Intent request = forResult.remove(child);
		if (request != null) {
			// Delivers the child's result code and intent to the parent's onActivityResult, as the
			// system would.
			shadowOf(parent.get()).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
		// Pausing and resuming brings the parent back to the foreground, so its onResume runs
		// again.
		parent.pause().resume();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitText(Activity a, int id, String expected) {
		waitFor(expected, () -> text(a, id).equals(expected));
	}

	static void waitToast(String expected) {
		try {
			// Compares only the latest toast, so a matching toast followed by another one fails
			// the wait.
			waitFor("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Rethrows with the text of the last toast, so the failure shows what appeared
			// instead.
			throw new AssertionError(e.getMessage() + ", the last one being " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Texts of all the shown TextViews under a view, each followed by '|'. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A hidden view adds nothing, and neither does its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// EditText extends TextView, so typed input is left out and only labels are collected; for
		// example, a row with labels A and B gives A|B|.
		if (v instanceof TextView && !(v instanceof EditText)) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static View findText(View v, String text) {
		// Depth-first search for the first visible TextView whose whole text equals the argument.
		// Visibility is checked only on the match, so the children of a hidden group are still
		// searched.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the view showing the text, or the nearest parent that takes taps. */
	static void clickText(View root, String text) {
		View v = findText(root, text);
		assertNotNull("no view with text " + text + " in " + texts(root), v);
		// Climbs to the first ancestor with a click listener, since a label inside a clickable row
		// may have none; if there is none at all, the top view is clicked and the assertion fails.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		assertTrue(v.performClick());
	}

	/** The rows of a list (headers and footers left out) as the adapter draws them. */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Null items are taken as header or footer positions and skipped.
			if (item != null) {
				out.add(texts(row(list, i)));
			}
		}
		return out;
	}

	static View row(AdapterView<?> list, int position) {
		// Asks the adapter for a fresh view without a recycled one, so the row reflects the
		// current data but is not attached to the list.
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	static int rowWith(AdapterView<?> list, String text) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// A list without an adapter counts as no match, so rowWith can be polled before the data
		// arrives.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Matches a substring of the joined row text, so the first row containing the text
			// wins.
			if (a.getItem(i) != null && texts(row(list, i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for a row showing the text and returns its position (headers counted). */
	static int awaitRow(AdapterView<?> list, String text) {
		waitFor("a row with " + text, () -> rowWith(list, text) >= 0);
		// The search runs again after the wait, so the position reflects the adapter's current
		// contents.
		return rowWith(list, text);
	}

	/** Waits for a row showing the text and returns the texts of that row. */
	static String awaitRowText(AdapterView<?> list, String text) {
		return texts(row(list, awaitRow(list, text)));
	}

	/** Taps the first row that shows the text. */
	static void tapRow(AdapterView<?> list, String text) {
		int i = awaitRow(list, text);
		// Clicks through the list so its OnItemClickListener receives the position and the
		// adapter's id.
		list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
	}

	/** The answering page of the question at the position, once the pager has made it. */
	static View page(Activity answer, int position) {
		ViewGroup pager = (ViewGroup) answer.findViewById(R.id.exam_examtest_vpTabPager);
		// Pages show 1-based numbers, so position 0 is found by the text 1.
		String num = String.valueOf(position + 1);
		// The one-slot array lets the lambda hand back the page it found.
		View[] found = new View[1];
		waitFor("question page " + num, () -> {
			// Only pages the pager currently holds as children are checked, so the wait lasts
			// until the pager has built the requested page.
			for (int i = 0; i < pager.getChildCount(); i++) {
				View p = pager.getChildAt(i);
				if (((TextView) p.findViewById(R.id.exam_answer_tvNowNum)).getText().toString().equals(num)) {
					found[0] = p;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Taps the option whose row starts with the text on the question's page. */
	static void choose(Activity answer, int position, String option) {
		tapRow((android.widget.ListView) page(answer, position).findViewById(R.id.exam_answer_lvTakeAnswer), option);
	}

	static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		// Returns the decor view so that helpers such as clickText can search the whole dialog.
		return d.getWindow().getDecorView();
	}

	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// A popup that has been dismissed counts as no popup.
		assertTrue("no popup shown", p != null && p.isShowing());
		return p.getContentView();
	}

	/** Signs in over HTTP as the user and posts op with fields (name, value, ...); returns the reply. */
	static JSONObject call(String email, String url, String op, String... fields) {
		try {
			// Each call signs in afresh. The data field is itself a JSON string, so it is parsed a
			// second time to reach the token.
			String token = new JSONObject(post("http://app.study-portal.example/mobileAPI/OAuth/Authen.ashx",
					"op", "Authen_Login", "email", email, "password", password(email)).getString("data")).getString("token");
			// The request fields are op, then token, then the caller's name and value pairs in
			// their given order.
			String[] all = new String[fields.length + 4];
			all[0] = "op";
			all[1] = op;
			all[2] = "token";
			all[3] = token;
			System.arraycopy(fields, 0, all, 4, fields.length);
			return post(url, all);
		} catch (Exception e) {
			// Checked failures become unchecked so tests can call this inline.
			throw new RuntimeException(e);
		}
	}

	private static JSONObject post(String url, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Builds a form-encoded body: values are URL-encoded as UTF-8, names are used as
			// given, and kv must have an even length.
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput makes the connection send the body, so the request goes out as a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// A 4xx or 5xx status makes getInputStream throw, and call turns that into a
			// RuntimeException.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The teacher assigns an exam on a paper to the listed user ids, open from 2024 to 2099; returns its id. */
	static int assignExam(String name, int paperId, String userIds) {
		// Viewing answers is allowed and viewing scores is not.
		String data = "{\"paperid\":" + paperId + ",\"name\":\"" + name + "\",\"description\":\"认真作答\",\"usertype\":1,"
				+ "\"user_str\":\"" + userIds + "\",\"begintime\":\"2024-01-01 00:00:00\",\"endtime\":\"2099-01-01 00:00:00\","
				+ "\"allow_viewanswers\":true,\"allow_viewscores\":false}";
		// The new exam's id comes back in the flag field; a missing or non-positive flag fails the
		// test.
		int id = call(TEACHER, WRITE + "Exam.ashx", "add_exam", "data", data).optInt("flag");
		assertTrue("exam not assigned", id > 0);
		return id;
	}
}
