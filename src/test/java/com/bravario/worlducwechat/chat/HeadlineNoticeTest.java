package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;

/** Job 7: the backend's sendLetter / requestFriend headlines update the notice rows of the chat list. */
public class HeadlineNoticeTest extends ChatTestBase {

	@Test
	public void headlinesUpdateNoticeRows() throws Exception {
		MainActivity main = loginWithChat(STUDENT, "study123");
		// swiping to the chat tab does not load the notice lists, so the rows come from the pushes only
		((ViewPager) main.findViewById(R.id.mainActivity_vpTabPager)).setCurrentItem(1);
		ListView chats = (ListView) main.findViewById(R.id.pagewechat_lvChats);
		push("sendLetter", "王老师给您发了私信");
		View letter = row(chats, awaitRow(chats, "王老师给您发了私信"));
		assertEquals("私 信", text(letter, R.id.weChatPage_tvFriendName));
		assertEquals(View.VISIBLE, letter.findViewById(R.id.item_pageWechat_ivNewMsgNotNum).getVisibility());

		push("requestFriend", "赵丽请求加您为好友");
		push("requestFriend", "王老师请求加您为好友");
		int position = awaitRow(chats, "王老师请求加您为好友");
		assertEquals("2", text(row(chats, position), R.id.item_pageWechat_tvNewMsgFlag));
		assertEquals(0, position); // the newest notice on top
	}

	/** What the backend replacement does for a letter or a friend request (stubserver.Xmpp.push). */
	private static void push(String subject, String body) {
		ejabberdctl("send_message", "headline", "campus.example", "1002" + DOMAIN, subject, body);
	}
}
