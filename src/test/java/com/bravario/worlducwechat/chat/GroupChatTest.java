package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.XmppConnectionManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Job 5: the teacher's class room and group room, joined at login; text, photo and voice both ways
 * with a student's client in the rooms.
 */
public class GroupChatTest extends ChatTestBase {

	@Test
	public void classAndGroupRooms() throws Exception {
		// the rooms as the backend and the group screen make them, the student in both
		long ms = System.currentTimeMillis();
		int rid = (int) (ms % 100000000);
		String flagName = String.valueOf(ms), classJid = "c" + rid + Global.CLASS_HOST_DOMAIN;
		String groupJid = flagName + Global.GROUP_HOST_DOMAIN;
		ejabberdctl("create_room", "c" + rid, "class.campus.example", "campus.example");
		ejabberdctl("create_room", flagName, "group.campus.example", "campus.example");
		Peer li = new Peer(STUDENT, "study123", "Spark");
		MultiUserChat liClass = new MultiUserChat(li.conn, classJid), liGroup = new MultiUserChat(li.conn, groupJid);
		liClass.join(li.jid);
		liGroup.join(li.jid);

		// the teacher has the rooms before the network comes up, and so joins them at login
		MainActivity main = loginAs(TEACHER, "teach123");
		ClassGroupMyClassActivity myClass = open(main, R.id.pagefriends_topView_llClassRoom, ClassGroupMyClassActivity.class);
		shadowOf(myClass).callOnActivityResult(1, 4, new Intent().putExtra("rid", rid).putExtra("name", "三年二班"));
		ClassGroupMyGroupActivity myGroup = open(main, R.id.pagefriends_topView_llGrouproom, ClassGroupMyGroupActivity.class);
		shadowOf(myGroup).callOnActivityResult(1, 4, new Intent().putExtra("flagName", flagName).putExtra("name", "兴趣小组"));
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("the teacher in both rooms", () -> XmppConnectionManager.getInstance().isLogined()
				&& liClass.getOccupant(classJid + "/1001" + DOMAIN) != null && liGroup.getOccupant(groupJid + "/1001" + DOMAIN) != null);

		// class room: text from the teacher; text, photo and voice from the student
		ChatFormGroupActivity classChat = openRoom(myClass, R.id.classgroup_myclass_lvContent);
		type(classChat, R.id.chatfrom_etSendMsg, "同学们好");
		click(classChat, R.id.chatfrom_llBtnSendMsg);
		assertEquals("同学们好", li.await(";").getBody());
		li.send(classJid, Message.Type.groupchat, "", "老师好");
		li.send(classJid, Message.Type.groupchat, "compImg", new JSONObject().put("fileName", "li" + ms + "image.jpg")
				.put("content", StringUtils.encodeBase64(jpeg())).toString());
		li.send(classJid, Message.Type.groupchat, "recording", new JSONObject().put("fileName", "li" + ms + ".amr")
				.put("time", "recordTime:2").put("content", StringUtils.encodeBase64("amr".getBytes())).toString());
		ListView msgs = (ListView) classChat.findViewById(R.id.chatfrom_lvChatFriends);
		waitFor("three messages from the student", () -> msgs.getAdapter().getCount() == 4);
		assertEquals("老师好", text(row(msgs, 1), R.id.item_chatfrom_tvChatContent));
		assertEquals("李明", text(row(msgs, 2), R.id.item_chatfrom_tvName));
		assertEquals("2''", text(row(msgs, 3), R.id.item_chatfrom_tvContentTime));
		String voicePath = ((RecordMsgInfo) msgs.getAdapter().getItem(3)).getRecordPath();
		assertTrue(voicePath, voicePath.endsWith("/voice2/li" + ms + ".amr") && new File(voicePath).length() == 3);

		// group room: photo and voice from the teacher
		ChatFormGroupActivity groupChat = openRoom(myGroup, R.id.classgroup_mygroup_lvContent);
		pickPhoto(groupChat);
		Message photo = li.await("compImg");
		assertEquals(groupJid + "/1001" + DOMAIN, photo.getFrom());
		assertTrue(new JSONObject(photo.getBody()).getString("content").length() > 0);
		holdToTalk(groupChat);
		JSONObject voice = new JSONObject(li.await("recording").getBody());
		assertEquals("recordTime:1", voice.getString("time"));
		assertTrue(voice.getString("fileName").endsWith(".amr"));
	}

	/** Friends tab → a header row (my classes / my groups). */
	private static <T extends Activity> T open(MainActivity main, int headerRow, Class<T> screen) {
		click(main, R.id.mainActivity_llbtnFriends);
		waitFor("the friends header", () -> main.findViewById(headerRow) != null);
		click(main, headerRow);
		return follow(main, screen);
	}

	private static ChatFormGroupActivity openRoom(Activity list, int listId) {
		ListView rooms = (ListView) list.findViewById(listId);
		rooms.performItemClick(row(rooms, 0), 0, 0);
		return follow(list, ChatFormGroupActivity.class);
	}
}
