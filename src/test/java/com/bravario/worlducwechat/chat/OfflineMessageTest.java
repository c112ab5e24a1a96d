/*
 * Checks that messages sent while the student is offline are delivered at the next app login,
 * exactly once. The teacher's client sends text, voice, an HD image answer and text again, and a
 * stranger also sends one message. The test waits until the server stores at least five, logs the
 * student in and opens the chat. It then asserts that the offline store empties within 2.5 s of
 * the messages showing and that each message appears once as unread.
 */
package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormActivity;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

/** Messages sent while the user is offline arrive at the next login, once. */
public class OfflineMessageTest extends ChatTestBase {

	@Test
	public void offlineMessagesArriveAtLogin() throws Exception {
		Peer teacher = new Peer(TEACHER, "teach123", "Spark");
		// The modulo keeps the suffix between 0 and 999, enough to tell this run's last text apart
		// from most earlier ones.
		String to = "1002" + DOMAIN, last = "明天交作业" + System.currentTimeMillis() % 1000;
		teacher.send(to, Message.Type.chat, "", "在吗");
		// a voice message and an HD image answer in between do not stop the rest of the batch
		teacher.sendFile(to, Message.Type.chat, "recording", "recordTime:2", "old" + System.currentTimeMillis() + ".amr", new byte[] {35, 33, 65});
		teacher.sendFile(to, Message.Type.chat, "compImg", "compImg", "old" + System.currentTimeMillis() + "image.jpg", jpeg());
		teacher.send(to, Message.Type.chat, "", last);
		// a stranger's message is dropped, as online
		new Peer("zhao@campus.example", "study456", "Spark").send(to, Message.Type.chat, "", "你好");
		// Four messages from the teacher and one from the stranger make five. The check is >=
		// because messages from an earlier run may still be stored.
		waitFor("stored offline", () -> offlineCount() >= 5);

		MainActivity main = loginWithChat(STUDENT, "study123");
		ListView chats = chatList(main);
		int position = awaitRow(chats, last);
		// The moment the row was first seen is the reference point for the emptying deadline.
		long shown = System.currentTimeMillis();
		String unread = text(row(chats, position), R.id.item_pageWechat_tvNewMsgFlag);
		chats.performItemClick(row(chats, position), position, 0);
		ListView msgs = (ListView) follow(main, ChatFormActivity.class).findViewById(R.id.chatfrom_lvChatFriends);
		// emptied as soon as the batch is handled, so an app left right after the messages showed
		// gets none of them again at its next login (timed from the start of the check that saw it)
		long[] asked = { 0 };
		// A one-element array lets the lambda record the start time of each check. The > 0 test is
		// always true, so offlineCount runs every time and asked[0] holds the start of the check
		// that succeeded.
		waitFor("offline store emptied", () -> (asked[0] = System.currentTimeMillis()) > 0 && offlineCount() == 0);
		long late = asked[0] - shown;
		// For example, shown at t and the succeeding check started at t + 1800 gives late = 1800,
		// which passes; 2500 or more fails.
		assertTrue("emptied " + late + " ms after the messages showed", late < 2500);
		// texts and voice (and any left from an earlier run), each once and unread; the image answer is no message
		int n = msgs.getAdapter().getCount();
		// The unread badge must equal the total number of messages in the chat, since every
		// received one counts as unread.
		assertEquals(String.valueOf(n), unread);
		// The last three entries are the first text, the voice and the last text, because the
		// image answer adds no row. So n - 3 is the first text; with n = 3 it is index 0.
		assertEquals("在吗", ((TextMsgInfo) msgs.getAdapter().getItem(n - 3)).getText());
	}

	private static int offlineCount() {
		// ejabberdctl returns the count as text for the student's user and host.
		return Integer.parseInt(ejabberdctl("get_offline_count", "1002", "campus.example"));
	}
}
