/*
 * Checks greetings from both ends. The student greets the teacher from the teacher's friend page.
 * The student then answers the teacher's greeting and ignores Zhao's in the greetings list.
 * Greeting counts are read from the server, so each action is checked by its effect on the stored
 * data.
 */
package com.bravario.worlducwechat.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.SayHelloListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Greeting a friend, and answering or ignoring the greetings one got. */
public class GreetingTest extends NoticeTestBase {

	/**
	 * Reads Record_Count from the first page of the user's own greetings. JSON errors are rethrown
	 * unchecked so the helper can be used inside wait conditions.
	 */
	static int greetingsOf(String email) {
		try {
			return new JSONObject(call(email, MSG_R, "message_my_greet", "page", "1")).getInt("Record_Count");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void greetAFriendThenAnswerOneGreetingAndIgnoreAnother() {
		// The student (1002) gets one greeting from Zhao and one from the teacher, so both rows
		// are there to answer or ignore.
		call(ZHAO, MSG_W, "message_greet_submit", "uid", "1002");
		call(TEACHER, MSG_W, "message_greet_submit", "uid", "1002");
		// The teacher's count before the test; the checks below are relative to it, so greetings
		// left by earlier runs do not matter.
		int teacherHad = greetingsOf(TEACHER);

		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.mainActivity_llbtnFriends);
		ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		waitFor("friend list", () -> rowWith(friends, "王老师") >= 0);
		tapRow(friends, "王老师");
		FriendIndexActivity teacherPage = follow(main, FriendIndexActivity.class);
		click(teacherPage, R.id.friendindex_llBtnSayHello);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_messageform_tvCommit).performClick();
		// The teacher's count rises by one once the student's greeting is stored.
		waitFor("greeting stored", () -> greetingsOf(TEACHER) == teacherHad + 1);

		SayHelloListActivity hellos = openNoticeBox(main, "招 呼", SayHelloListActivity.class);
		ListView list = (ListView) hellos.findViewById(R.id.notice_sayhello_lvContent);
		waitFor("greetings", () -> rowWith(list, "赵丽") >= 0 && rowWith(list, "王老师") >= 0);
		row(list, "赵丽").findViewById(R.id.sayhello_item_tvCancel).performClick();
		waitFor("ignored", () -> rowWith(list, "赵丽") < 0);
		row(list, "王老师").findViewById(R.id.sayhello_item_tvCommit).performClick();
		waitFor("answered", () -> rowWith(list, "王老师") < 0);

		// answering greets back; ignoring does not
		assertEquals(teacherHad + 2, greetingsOf(TEACHER));
		// Zhao's ignored greeting, from user 1003, must no longer be among the student's greetings
		// on the server.
		assertFalse(call(STUDENT, MSG_R, "message_my_greet", "page", "1").contains("\"UserId\":1003"));
	}

	/**
	 * Draws the first row that shows the text, with no view to recycle, so that its buttons can be
	 * clicked. If no row matches, -1 is passed to the adapter.
	 */
	static View row(ListView list, String text) {
		return list.getAdapter().getView(rowWith(list, text), null, list);
	}
}
