/*
 * Base class for the notice tests. It plays the other user's side through direct HTTP calls, and
 * it finds and clicks rows, texts and dialogs in the app's views. A call first logs in as the user
 * to get a token, then posts an op with that token to a read or write endpoint. It fails the test
 * unless the reply's flag is "1". The view helpers draw list rows through the adapter and match
 * them by the text they show, so a row is found by its content and not by its position.
 */
package com.bravario.worlducwechat.notice;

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
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.NoticeBoxDialog;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the notice tests: the other user's side through server calls, and list/dialog lookups. */
abstract class NoticeTestBase extends AppTestBase {
	/**
	 * Zhao is the third account; password() gives every account other than the teacher and the
	 * student Zhao's password.
	 */
	static final String ZHAO = "zhao@campus.example";
	/**
	 * Message reads and writes go to one host, while board (leave word) and login calls go to
	 * another.
	 */
	static final String MSG_R = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";
	static final String MSG_W = "http://app.notice-host.example/mobileAPI/Write/Message.ashx";
	static final String LW_R = "http://app.campus-net.example/mobileAPI/Read/LeaveWord.ashx";
	static final String LW_W = "http://app.campus-net.example/mobileAPI/Write/LeaveWord.ashx";

	/**
	 * Maps the three test accounts to their passwords; any other address gets "study456".
	 */
	static String password(String email) {
		return email.equals(TEACHER) ? "teach123" : email.equals(STUDENT) ? "study123" : "study456";
	}

	/** Signs in over HTTP as the user and posts op with fields (name, value, ...); returns the data text. */
	static String call(String email, String url, String op, String... fields) {
		// Checked errors from the HTTP call or JSON parsing are rethrown unchecked, so call can be
		// used in lambdas and wait conditions.
		try {
			return tryCall(email, url, op, fields);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each call logs in afresh, so no token is kept between calls.
	 */
	private static String tryCall(String email, String url, String op, String... fields) throws Exception {
		String token = new JSONObject(post("http://app.campus-net.example/mobileAPI/OAuth/Authen.ashx",
				"op", "Authen_Login", "email", email, "password", password(email)).getString("data")).getString("token");
		// The array holds op and token first, then the caller's pairs; for example, two fields
		// ("page", "1") give six entries.
		String[] all = new String[fields.length + 4];
		all[0] = "op";
		all[1] = op;
		all[2] = "token";
		all[3] = token;
		System.arraycopy(fields, 0, all, 4, fields.length);
		JSONObject env = post(url, all);
		// Any flag other than "1" fails the test, and the whole reply is put in the message.
		assertTrue(op + " refused: " + env, env.getString("flag").equals("1"));
		// The data part comes back as a string, which read ops then parse as JSON.
		return env.getString("data");
	}

	/**
	 * Posts alternating keys and values as a form body: keys are sent as given and values are
	 * URL-encoded as UTF-8. For example, ("op","A","email","a@b") becomes "op=A&email=a%40b". An
	 * odd number of arguments runs past the end of the array.
	 */
	private static JSONObject post(String url, String... kv) throws Exception {
		{
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			// The body is written before the reply is read. getInputStream throws on an HTTP error
			// status, so a failed request fails the test.
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
	}

	/** Opens one entry of the notice box ("more" on the chat tab) and follows the screen it starts. */
	static <T extends Activity> T openNoticeBox(MainActivity main, String entry, Class<T> screen) {
		// The more button is on the chat tab, so that tab is opened first.
		click(main, R.id.mainActivity_llbtnWeChat);
		click(main, R.id.mainActivity_llbtnMore);
		Dialog box = ShadowDialog.getLatestDialog();
		// The last dialog must be the notice box, or the entry label would be searched in some
		// other dialog.
		assertTrue(box instanceof NoticeBoxDialog);
		clickText(box.getWindow().getDecorView(), entry);
		return follow(main, screen);
	}

	/** Texts of all the TextViews under a view. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the first view, depth-first, whose whole text equals the given text. EditTexts are
	 * skipped, so text typed into a field never matches. Returns null if nothing matches.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && !(v instanceof EditText)) {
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

	static void clickText(View root, String text) {
		View v = findText(root, text);
		assertNotNull("no view with text " + text, v);
		// Labels often have no click listener of their own, so the search climbs to the nearest
		// parent that has one. If none has one, the click fails the assertion.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		assertTrue(v.performClick());
	}

	/**
	 * Returns the first EditText, depth-first, or null if there is none.
	 */
	static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/** The rows of a list as the adapter draws them: the texts of each row. */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is drawn fresh with no view to recycle, so the texts come from the
			// adapter's data and not from the rows on screen.
			out.add(texts(a.getView(i, null, list instanceof ViewGroup ? (ViewGroup) list : null)));
		}
		return out;
	}

	/**
	 * Matches on a substring of the row's texts and returns the first matching index, or -1 if no
	 * row matches.
	 */
	static int rowWith(AdapterView<?> list, String text) {
		List<String> r = rows(list);
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the first list row that shows the text. */
	static void tapRow(AdapterView<?> list, String text) {
		int i = rowWith(list, text);
		assertTrue("no row with " + text + " in " + rows(list), i >= 0);
		// The item click is given a freshly drawn row together with the adapter's item id for that
		// position.
		list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup) list), i, list.getAdapter().getItemId(i));
	}

	/** Waits for a screen started for a result to close and hands its result to the screen below. */
	static void returnTo(Activity parent, Activity child) {
		// Waits until the child screen is finishing, then hands its result code and result intent
		// to the parent. The child's own start intent tells the shadow which request the result
		// answers.
		waitFor(child.getClass().getSimpleName() + " closed", child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The activity the screen started last (not launched). */
	static Intent started(Activity from) {
		// Takes the next started intent from the shadow's queue, so a second call sees the one
		// after.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
		return i;
	}
}
