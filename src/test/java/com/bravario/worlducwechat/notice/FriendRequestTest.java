/*
 * Covers friend requests from both sides, with the other user's side played through direct server
 * calls. In the first test Zhao asks the student twice: the first request is ignored and the
 * second accepted in the request list, and the new friend then shows on the friends tab. In the
 * second test the student asks Zhao, Zhao accepts on the server, and a fresh start of the
 * student's app must pick up the change. Each test deletes the friendship in finally, so every run
 * starts with the same friend list.
 */
package com.bravario.worlducwechat.notice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.AddFriendActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.RequestAddFriendListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Friend requests: ignore one, accept the next; the new friend joins the friend list, also the requester's. */
public class FriendRequestTest extends NoticeTestBase {

	@Test
	public void ignoreARequestThenAcceptTheNext() {
		// Zhao's request goes to user 1002, the student logged in on the next line.
		call(ZHAO, MSG_W, "message_friendrequest_submit", "friendid", "1002", "friendgroupid", "0", "info", "我是赵丽");
		MainActivity main = loginAs(STUDENT, "study123");
		try {
			RequestAddFriendListActivity requests = openNoticeBox(main, "好友请求", RequestAddFriendListActivity.class);
			ListView list = (ListView) requests.findViewById(R.id.notice_addfriend_lvContent);
			waitFor("request", () -> rowWith(list, "附言：我是赵丽") >= 0);
			// The row view is drawn fresh through the adapter, so its ignore button has the
			// adapter's click listener.
			GreetingTest.row(list, "赵丽").findViewById(R.id.addfriend_item_tvCancel).performClick();
			waitFor("ignored", () -> rowWith(list, "赵丽") < 0);
			// Ignoring must also remove the request on the server, not only in the list on screen.
			assertFalse(call(STUDENT, MSG_R, "get_request_friends", "page", "1").contains("赵丽"));

			call(ZHAO, MSG_W, "message_friendrequest_submit", "friendid", "1002", "friendgroupid", "0", "info", "再加一次");
			requests.finish();
			// The list screen is opened again so that it loads the second request from the server.
			requests = openNoticeBox(main, "好友请求", RequestAddFriendListActivity.class);
			ListView list2 = (ListView) requests.findViewById(R.id.notice_addfriend_lvContent);
			waitFor("second request", () -> rowWith(list2, "再加一次") >= 0);
			// Accepting opens the add-friend screen, where the acceptance is confirmed.
			GreetingTest.row(list2, "赵丽").findViewById(R.id.addfriend_item_tvCommit).performClick();
			AddFriendActivity accept = follow(requests, AddFriendActivity.class);
			click(accept, R.id.friends_addfriend_tvCommit);
			returnTo(requests, accept);
			assertTrue(rowWith(list2, "赵丽") < 0);

			click(main, R.id.mainActivity_llbtnFriends);
			ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
			waitFor("new friend in the list", () -> rowWith(friends, "赵丽") >= 0);
		} finally {
			// Removes the friendship with 1003 whether or not the test passed, so later runs start
			// with the same friend list.
			call(STUDENT, MSG_W, "friend_delete", "friendid", "1003");
		}
	}

	@Test
	public void requesterSeesTheAcceptedFriendAtItsNextStart() throws Exception {
		// li's install already holds her friend list and has read her friend change log
		MainActivity main = loginAs(STUDENT, "study123");
		SharedPreferences info = main.getSharedPreferences("info", Context.MODE_PRIVATE);
		// The key's prefix is not fixed, so any key ending in "_lastReadLogId" counts as the read
		// position of the friend change log.
		waitFor("the friend log read", () -> info.getAll().keySet().stream().anyMatch(k -> k.endsWith("_lastReadLogId")));
		String logKey = info.getAll().keySet().stream().filter(k -> k.endsWith("_lastReadLogId")).findFirst().get();
		// The position read at login is kept as the baseline that the later start must move past.
		int lastRead = info.getInt(logKey, 0);
		call(STUDENT, MSG_W, "message_friendrequest_submit", "friendid", "1003", "friendgroupid", "0", "info", "我是李华");
		try {
			JSONArray requests = new JSONObject(call(ZHAO, MSG_R, "get_request_friends", "page", "1")).getJSONArray("RequestList");
			for (int i = 0; i < requests.length(); i++) {
				// Only the request from 1002, the student, is accepted, so other pending requests
				// stay as they are.
				if (requests.getJSONObject(i).getInt("UserId") == 1002) {
					call(ZHAO, MSG_W, "message_friendrequest_accept", "requestid", requests.getJSONObject(i).getString("Id"), "friendid", "1002");
				}
			}
			// A new launch plays the requester's next start, with the saved log position still in
			// place.
			MainActivity later = awaitStarted(launch(), MainActivity.class);
			// the friends tab is opened once the start has read the new log rows and re-sorted the list
			waitFor("the new log rows read", () -> info.getInt(logKey, 0) != lastRead);
			// Runs the work already posted to the main looper, so the re-sorted list is applied
			// before the tab is opened.
			shadowOf(Looper.getMainLooper()).idle();
			click(later, R.id.mainActivity_llbtnFriends);
			ListView friends = (ListView) later.findViewById(R.id.pagefriends_lvFriends);
			waitFor("the new friend in the list", () -> rowWith(friends, "赵丽") >= 0);
		} finally {
			call(STUDENT, MSG_W, "friend_delete", "friendid", "1003");
		}
	}
}
