/*
 * Checks that the backend's headline pushes, triggered by other users' HTTP calls, create and
 * update notice rows in the student's chat list. A private letter from the teacher adds a letter
 * row with a new-message marker. Friend requests from two users collapse into one row with count
 * 2, shown first. The as helper logs in over HTTP for a token and then posts the write call with
 * it.
 */
package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;

/** The backend's sendLetter / requestFriend headlines update the notice rows of the chat list. */
public class HeadlineNoticeTest extends ChatTestBase {

	@Test
	public void headlinesUpdateNoticeRows() throws Exception {
		MainActivity main = loginWithChat(STUDENT, "study123");
		// swiping to the chat tab does not load the notice lists, so the rows come from the pushes only
		((ViewPager) main.findViewById(R.id.mainActivity_vpTabPager)).setCurrentItem(1);
		ListView chats = (ListView) main.findViewById(R.id.pagewechat_lvChats);
		as("teacher@campus.example", "teach123", "Message.ashx", "op=send_letter&title=t&content=c&friendids=1002");
		// Waits for the letter notice row, then builds its view to check the label and the
		// new-message icon.
		View letter = row(chats, awaitRow(chats, "王老师给您发了私信"));
		assertEquals("私 信", text(letter, R.id.weChatPage_tvFriendName));
		assertEquals(View.VISIBLE, letter.findViewById(R.id.item_pageWechat_ivNewMsgNotNum).getVisibility());

		as("chenchen@school2.example", "pw-chenchen-1804", "Message.ashx", "op=message_friendrequest_submit&friendid=1002");
		as("dingyi@school2.example", "pw-dingyi-1805", "Message.ashx", "op=message_friendrequest_submit&friendid=1002");
		int position = awaitRow(chats, "丁一请求加您为好友");
		// Both requests land on a single row, counted as "2" and titled after the latest
		// requester.
		assertEquals("2", text(row(chats, position), R.id.item_pageWechat_tvNewMsgFlag));
		assertEquals(0, position); // the newest notice on top
	}

	/** A backend call made by another user: a letter or a friend request, which the backend pushes as a headline. */
	private static void as(String email, String password, String path, String form) throws Exception {
		// The login response's data field is itself a JSON string, so it is parsed a second time
		// to reach the token.
		String token = new org.json.JSONObject(new org.json.JSONObject(post("http://app.example/mobileAPI/OAuth/Authen.ashx",
				"op=Authen_Login&email=" + email + "&password=" + password)).getString("data")).getString("token");
		// The write call must answer with flag "1"; anything else fails the test.
		assertEquals("1", new org.json.JSONObject(post("http://app.example/mobileAPI/Write/" + path, form + "&token=" + token)).getString("flag"));
	}
}
