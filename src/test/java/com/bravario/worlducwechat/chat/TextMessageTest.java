/*
 * Checks a text message with a face code in both directions. The teacher's client sends text
 * ending in a face code, and the chat list row must show the teacher's name and an unread badge
 * equal to the chat's message count. The received text must render one ImageSpan. The student then
 * picks a face from the face grid and sends a reply, whose body must end in a three-digit face
 * code, and the chat list grows by one.
 */
package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

/** A text message with a face, both ways; the chat list shows it with its unread count. */
public class TextMessageTest extends ChatTestBase {

	@Test
	public void textWithFaceBothWays() throws Exception {
		Peer teacher = new Peer(TEACHER, "teach123", "Spark");
		MainActivity main = loginWithChat(STUDENT, "study123");
		// Waiting for the student's presence makes the message go to the online client rather than
		// to offline storage.
		teacher.awaitOnline("1002" + DOMAIN);
		// The suffix "/e001" is the face code expected to render as exactly one ImageSpan.
		String text = "上课了" + System.currentTimeMillis() % 1000 + "/e001";
		teacher.send("1002" + DOMAIN, Message.Type.chat, "", text);

		ListView chats = chatList(main);
		int position = awaitRow(chats, text);
		View row = row(chats, position);
		assertEquals("王老师", text(row, R.id.weChatPage_tvFriendName));
		String unread = text(row, R.id.item_pageWechat_tvNewMsgFlag);
		chats.performItemClick(row, position, 0);
		ChatFormActivity chat = follow(main, ChatFormActivity.class);

		// every received message (this one, and any left from an earlier run) counted as unread
		ListView msgs = (ListView) chat.findViewById(R.id.chatfrom_lvChatFriends);
		int count = msgs.getAdapter().getCount();
		// The badge counts every received message in the chat, not only this one.
		assertEquals(String.valueOf(count), unread);
		// The last row is built fresh with getView, so it does not depend on which rows are
		// attached.
		TextView last = (TextView) msgs.getAdapter().getView(count - 1, null, msgs).findViewById(R.id.item_chatfrom_tvChatContent);
		assertEquals(1, ((Spanned) last.getText()).getSpans(0, last.length(), ImageSpan.class).length);

		EditText input = (EditText) chat.findViewById(R.id.chatfrom_etSendMsg);
		input.setText("好的");
		// The cursor is placed after the two typed characters, so the face is appended to the end
		// of the text.
		input.setSelection(2);
		click(chat, R.id.chatfrom_ivFace);
		GridView faces = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.face_view)).getChildAt(0);
		// Position 2 picks the third face of the first grid page; the reply must then read "好的"
		// followed by that face's code.
		faces.performItemClick(null, 2, 2);
		click(chat, R.id.chatfrom_llBtnSendMsg);
		Message reply = teacher.await(";");
		assertTrue(reply.getBody(), reply.getBody().matches("好的/e\\d{3}"));
		// The main looper is advanced 200 ms so the sent message reaches the adapter before it is
		// counted.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		assertEquals(count + 1, msgs.getAdapter().getCount());
	}
}
