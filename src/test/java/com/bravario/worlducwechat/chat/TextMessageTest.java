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

/** Job 1: a text message with a face, both ways; the chat list shows it with its unread count. */
public class TextMessageTest extends ChatTestBase {

	@Test
	public void textWithFaceBothWays() throws Exception {
		Peer teacher = new Peer(TEACHER, "teach123", "Spark");
		System.out.println("T1 " + System.currentTimeMillis());
		MainActivity main = loginWithChat(STUDENT, "study123");
		System.out.println("T2 " + System.currentTimeMillis());
		teacher.awaitOnline("1002" + DOMAIN);
		System.out.println("T3 " + System.currentTimeMillis());
		teacher.send("1002" + DOMAIN, Message.Type.chat, "", "上课了/e001");
		System.out.println("T4 " + System.currentTimeMillis());

		ListView chats = chatList(main);
		System.out.println("T5 " + System.currentTimeMillis());
		waitFor("the chat row", () -> chats.getChildCount() == 1
				&& text(chats.getChildAt(0), R.id.item_pageWechat_tvNewMsgFlag).equals("1"));
		System.out.println("T6 " + System.currentTimeMillis());
		assertTrue(text(chats.getChildAt(0), R.id.item_pageWechat_tvNewMsg).startsWith("上课了"));
		System.out.println("T7 " + System.currentTimeMillis());
		chats.performItemClick(chats.getChildAt(0), 0, 0);
		System.out.println("T8 " + System.currentTimeMillis());
		ChatFormActivity chat = follow(main, ChatFormActivity.class);
		System.out.println("T9 " + System.currentTimeMillis());

		ListView msgs = (ListView) chat.findViewById(R.id.chatfrom_lvChatFriends);
		System.out.println("T10 " + System.currentTimeMillis());
		TextView first = (TextView) msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.item_chatfrom_tvChatContent);
		System.out.println("T11 " + System.currentTimeMillis());
		assertEquals(1, ((Spanned) first.getText()).getSpans(0, first.length(), ImageSpan.class).length);
		System.out.println("T12 " + System.currentTimeMillis());

		EditText input = (EditText) chat.findViewById(R.id.chatfrom_etSendMsg);
		System.out.println("T13 " + System.currentTimeMillis());
		input.setText("好的");
		System.out.println("T14 " + System.currentTimeMillis());
		input.setSelection(2);
		System.out.println("T15 " + System.currentTimeMillis());
		click(chat, R.id.chatfrom_ivFace);
		System.out.println("T16 " + System.currentTimeMillis());
		GridView faces = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.face_view)).getChildAt(0);
		System.out.println("T17 " + System.currentTimeMillis());
		faces.performItemClick(null, 2, 2);
		System.out.println("T18 " + System.currentTimeMillis());
		click(chat, R.id.chatfrom_llBtnSendMsg);
		System.out.println("T19 " + System.currentTimeMillis());
		Message reply = teacher.await(";");
		System.out.println("T20 " + System.currentTimeMillis());
		assertTrue(reply.getBody(), reply.getBody().matches("好的/e\\d{3}"));
		System.out.println("T21 " + System.currentTimeMillis());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		System.out.println("T22 " + System.currentTimeMillis());
		assertEquals(2, msgs.getAdapter().getCount());
		System.out.println("T23 " + System.currentTimeMillis());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
