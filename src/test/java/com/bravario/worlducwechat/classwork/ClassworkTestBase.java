/*
 * Shared helpers for the classwork tests, in three groups. The first drives Robolectric screens:
 * delivering a child's result to its parent, clicking dialog texts and list rows, and feeding the
 * photo picker and the voice recorder. The second calls the backend directly over HTTP with a
 * per-session token. The third makes or inspects rooms through the ejabberdctl command. The screen
 * helpers build on the inherited follow, click, type, waitFor and loginAs. A child screen's result
 * reaches its parent only when returnResult is called. Backend helpers return the raw response
 * text for the caller to parse.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SelectUserActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.XmppConnectionManager;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Class rooms, group rooms and homework, against seed/classwork.json: class room 1
 * "初二（1）班" of 王老师 (1001) with 李明 (1002) and 赵丽 (1003). A test makes what it changes
 * through the backend or ejabberd first, so that it does not depend on other tests.
 */
abstract class ClassworkTestBase extends AppTestBase {
	/**
	 * Room operations endpoint; the op field of each call picks the operation.
	 */
	static final String MUC = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
	/**
	 * Homework endpoints, one for reads and one for writes, both taking an op field like the room
	 * endpoint.
	 */
	static final String CW_READ = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
	static final String CW_WRITE = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";

	/** Signs in from the program's start with the network up, so that the app logs in to ejabberd too. */
	static MainActivity loginWithXmpp(String email, String password) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity main = loginAs(email, password);
		// Waits until the connection manager reports an XMPP login, so tests that change ejabberd
		// rooms through the app start with a live session.
		waitFor("XMPP login", () -> XmppConnectionManager.getInstance().isLogined());
		return main;
	}

	/** The screen that a child screen was started from gets the child's result, as when it finishes. */
	static void returnResult(Activity from, Activity child) {
		assertEquals(true, child.isFinishing());
		// The child's start intent is passed as the request, which lets Robolectric match the
		// result to the request code the parent used when it started the child.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The friend picker that a screen opened: picks friends by nickname, confirms, and returns to it. */
	static void pickUsers(Activity from, String... nicknames) {
		SelectUserActivity pick = follow(from, SelectUserActivity.class);
		ListView lv = (ListView) pick.findViewById(R.id.selectuser_lvFriends);
		for (String name : nicknames) {
			// Scans the whole list and keeps the last matching position. Rows that are not
			// FriendInfo, such as section entries, are skipped, and with duplicate nicknames the
			// later row wins.
			int pos = -1;
			for (int i = 0; i < lv.getCount(); i++) {
				Object item = lv.getItemAtPosition(i);
				if (item instanceof FriendInfo && name.equals(((FriendInfo) item).getNickname())) {
					pos = i;
				}
			}
			assertEquals(name + " in the picker", true, pos >= 0);
			// The row is clicked through the list with a freshly built row view, so the picker's
			// item-click handling toggles that friend.
			lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
		}
		click(pick, R.id.selectuser_tvCommit);
		// Confirming finishes the picker, and its selection is handed back to the screen that
		// opened it.
		returnResult(from, pick);
	}

	/** Clicks the text of the latest dialog (a confirmation, an action sheet). */
	static void clickInDialog(String text) {
		// Fails with the wanted text in the message when no matching view in the latest dialog
		// takes the click.
		assertEquals("\"" + text + "\" in the dialog", true,
				clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
	}

	/**
	 * Depth-first search of the view tree that stops at the first view it manages to click.
	 */
	private static boolean clickText(View v, String text) {
		// Matches only an exact full text. The click then climbs to the nearest ancestor with a
		// click listener, so a label inside a clickable row still triggers the row. At the root it
		// clicks the root itself, and performClick returns false when nothing handles it.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			View target = v;
			while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
				target = (View) target.getParent();
			}
			return target.performClick();
		}
		// The instanceof test in the loop condition makes plain views end the loop at once, with
		// no children to visit.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The photo picker that a button opens answers with a new photo. */
	static void pickPhoto(Activity a, int button) throws Exception {
		// A real 40 by 30 JPEG is written, so any code that decodes or uploads the picked file
		// gets a valid image.
		File photo = File.createTempFile("photo", ".jpg");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", photo);
		click(a, button);
		// Takes the picker off the plain started-activity queue so a later follow does not land on
		// it. Its for-result record is then answered with the photo path under select_result.
		shadowOf(a).getNextStartedActivity();
		ArrayList<String> picked = new ArrayList<>();
		picked.add(photo.getPath());
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", picked));
	}

	/**
	 * The voice button's dialog: record for two seconds, stop, confirm. Robolectric's recorder
	 * writes nothing, so the test puts a small clip where the dialog records to.
	 */
	static void recordVoice(Activity a, int button) throws Exception {
		// the start and stop sounds: Robolectric's player needs to be told what it plays
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
		click(a, button);
		android.app.Dialog voice = ShadowDialog.getLatestDialog();
		assertNotNull(((android.widget.ImageView) voice.findViewById(R.id.classwork_takevoice_ivTakeVice)).getDrawable());
		assertTrue(voice.findViewById(R.id.classwork_takevoice_ivTakeVice).performClick());
		// Advances the main looper clock by 2.1 seconds, so the recording has run past two seconds
		// when the second click stops it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(voice.findViewById(R.id.classwork_takevoice_ivTakeVice).performClick());
		// The dialog's private voicePathTemp field holds the file it records to. It is read by
		// reflection and filled with 3000 bytes, so the submitted clip exists and is not empty.
		Field path = voice.getClass().getDeclaredField("voicePathTemp");
		path.setAccessible(true);
		Files.write(new File((String) path.get(voice)).toPath(), new byte[3000]);
		assertTrue(voice.findViewById(R.id.classwork_takevoice_tvSubmit).performClick());
	}

	/** Friends tab → its header row (my classes / my group chats). */
	static <T extends Activity> T openFromFriends(MainActivity main, int headerRow, Class<T> screen) {
		click(main, R.id.mainActivity_llbtnFriends);
		// The header row may not exist until the friends tab has built its page, so the test polls
		// for it before clicking.
		waitFor("the friends header", () -> main.findViewById(headerRow) != null);
		click(main, headerRow);
		return follow(main, screen);
	}

	/** The texts of one view in each row of a list. */
	static List<String> rows(ListView lv, int textId) {
		List<String> out = new ArrayList<>();
		// Skips header and footer views, so index 0 of the result is the first data row and list
		// positions are the index plus the header count.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(text(lv.getAdapter().getView(i, null, lv), textId));
		}
		return out;
	}

	/** Clicks the row whose text view reads text. */
	static void clickRow(ListView lv, int textId, String text) {
		// indexOf gives -1 for a missing text, so pos falls below the header count and the next
		// assertion fails. For example, with one header and the text at index 2, the row is
		// clicked at position 3.
		int pos = rows(lv, textId).indexOf(text) + lv.getHeaderViewsCount();
		assertEquals(true, pos >= lv.getHeaderViewsCount());
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
	}

	/**
	 * A missing id gives a null view and a NullPointerException on getText. A view that is not a
	 * TextView fails the cast.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Signs in to the backend as a user (a second session, as another device would); its token. */
	static String token(String email, String password) throws Exception {
		// The login answer's data field is itself a JSON string, so it is parsed twice to reach
		// the token. The email and password go into the form without URL encoding.
		return new JSONObject(new JSONObject(post("http://app.example/mobileAPI/OAuth/Authen.ashx",
				"op=Authen_Login&email=" + email + "&password=" + password)).getString("data")).getString("token");
	}

	/** A backend call with a token; fields are name, value pairs. */
	static String call(String url, String token, String... fields) throws Exception {
		// The token and field names are sent as given, and only the values are URL-encoded. An odd
		// number of fields throws on the missing value.
		StringBuilder form = new StringBuilder("token=" + token + "&client=test");
		for (int i = 0; i < fields.length; i += 2) {
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return post(url, form.toString());
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The \A delimiter makes the first token the whole response body. An empty body makes next
		// throw, and an HTTP error status makes getInputStream throw.
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** Homework assigned by the backend (as another device of the teacher would): begun an hour ago, due in a day; its id. */
	static String assignWork(String teacherToken, String title, String receivertype, String receiverIds) throws Exception {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Begins one hour before now (3600000 ms) and ends one day after it (86400000 ms),
		// formatted in the local time zone.
		long now = System.currentTimeMillis();
		return new JSONObject(call(CW_WRITE, teacherToken, "op", "CW_AssignClassWork", "name", title, "description",
				"<p>" + title + "</p>", "beginTime", f.format(now - 3600000), "endTime", f.format(now + 86400000),
				"scoretype", "1", "isallowlate", "false", "isallowredo", "true", "isactive", "true", "classid", "0",
				"receivertype", receivertype, "receiverIds", receiverIds)).getJSONObject("content").getString("id");
	}

	/** The user-work id of a receiver of homework (its row in the progress lists). */
	static String userWork(String teacherToken, String classworkId, String nickname, boolean done) throws Exception {
		// The isdone flag picks the finished or unfinished receivers, so done must match the
		// receiver's current state or the lookup fails.
		org.json.JSONArray users = new JSONObject(call(CW_READ, teacherToken, "op", "CW_GetClassWorkProgress", "id", classworkId,
				"isdone", String.valueOf(done))).getJSONObject("content").getJSONArray("classworkusers");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("username").equals(nickname)) {
				return users.getJSONObject(i).getString("id");
			}
		}
		// The error lists the whole array, which shows what names the backend did return.
		throw new AssertionError(nickname + " not in " + users);
	}

	/** Runs ejabberdctl, as the backend replacement does; what it printed. */
	static String ejabberdctl(String... args) {
		try {
			List<String> cmd = new ArrayList<>();
			cmd.add("ejabberdctl");
			cmd.addAll(List.of(args));
			// Standard error is merged into the output and the output is read to the end before
			// waiting for the process. The exit code is ignored, so a failed command only shows in
			// the returned text.
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			p.waitFor();
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A group room on ejabberd as the app makes it: owner and members by affiliation, a title. */
	static String groupRoom(String title, int owner, int... members) {
		// The room name is the current time in milliseconds. The title set next is what the app
		// lists.
		String name = String.valueOf(System.currentTimeMillis());
		ejabberdctl("create_room", name, "group.campus.example", "campus.example");
		ejabberdctl("change_room_option", name, "group.campus.example", "title", title);
		// Members-only, so only affiliated users belong to the room, and affiliations decide who
		// the app shows as owner and members.
		ejabberdctl("change_room_option", name, "group.campus.example", "members_only", "true");
		ejabberdctl("set_room_affiliation", name, "group.campus.example", owner + "@campus.example", "owner");
		for (int m : members) {
			ejabberdctl("set_room_affiliation", name, "group.campus.example", m + "@campus.example", "member");
		}
		return name;
	}
}
