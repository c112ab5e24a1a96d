/*
 * Runs a teacher's class room and a fresh group room end to end against a live XMPP server.
 * ejabberdctl creates the group room, and a second client joins both rooms as the student before
 * the teacher signs in through the app. The test then waits until the teacher shows up as an
 * occupant of both rooms. In the class room, text goes out from the app and the student's text,
 * photo and voice come back; each is checked in the chat list adapter. In the group room a picked
 * photo and a held recording go out and are read on the student's side. openRoom finds each room
 * by its displayed name through the friends tab.
 */
package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/**
 * The teacher's class room and group room, joined at login; text, photo and voice both ways
 * with a student's client in the rooms.
 */
public class GroupChatTest extends ChatTestBase {

	@Test
	public void classAndGroupRooms() throws Exception {
		// the seeded class room, and a group room of the teacher's as the app makes them; the student in both
		String ms = String.valueOf(System.currentTimeMillis()), group = "group.campus.example";
		// The class room JID is fixed. The group room's name is the current time in milliseconds,
		// so each run creates a new room whose title suffix lets openRoom find it among rooms left
		// from earlier runs.
		String classJid = "c1" + Global.CLASS_HOST_DOMAIN, groupJid = ms + Global.GROUP_HOST_DOMAIN;
		ejabberdctl("create_room", ms, group, "campus.example");
		ejabberdctl("change_room_option", ms, group, "title", "兴趣小组" + ms);
		// The teacher is set as owner and the student as member, so both have an affiliation with
		// the new room before anyone joins.
		ejabberdctl("set_room_affiliation", ms, group, "1001" + DOMAIN, "owner");
		ejabberdctl("set_room_affiliation", ms, group, "1002" + DOMAIN, "member");
		Peer li = new Peer(STUDENT, "study123", "Spark");
		// The student joins before the teacher logs in, so the wait below can see the teacher's
		// presence through these two handles.
		MultiUserChat liClass = join(li, classJid), liGroup = join(li, groupJid);

		// the teacher's rooms come with the sign-in and are joined at the XMPP login
		MainActivity main = loginWithChat(TEACHER, "teach123");
		// Occupant nicks are full JIDs, so the teacher's occupant address is the room JID followed
		// by a slash and the teacher's JID.
		waitFor("the teacher in both rooms", () -> liClass.getOccupant(classJid + "/1001" + DOMAIN) != null
				&& liGroup.getOccupant(groupJid + "/1001" + DOMAIN) != null);

		// class room: text from the teacher; text, photo and voice from the student
		ChatFormGroupActivity classChat = openRoom(main, R.id.pagefriends_topView_llClassRoom, ClassGroupMyClassActivity.class,
				R.id.classgroup_myclass_lvContent, "初二（1）班");
		ListView msgs = (ListView) classChat.findViewById(R.id.chatfrom_lvChatFriends);
		type(classChat, R.id.chatfrom_etSendMsg, "同学们好" + ms);
		click(classChat, R.id.chatfrom_llBtnSendMsg);
		// The body must match the typed text exactly, including the millisecond suffix, so a
		// message left from an earlier run cannot satisfy it.
		assertEquals("同学们好" + ms, li.await(classJid, ";").getBody());
		// The count is taken before sending, so the three new rows land at before, before + 1 and
		// before + 2 whatever history the chat already holds.
		int before = msgs.getAdapter().getCount();
		li.send(classJid, Message.Type.groupchat, "", "老师好");
		// The third argument selects the message kind: empty for plain text, "compImg" or
		// "recording" for media. Media carry a JSON body with the file name and base64 content.
		li.send(classJid, Message.Type.groupchat, "compImg", new JSONObject().put("fileName", "li" + ms + "image.jpg")
				.put("content", StringUtils.encodeBase64(jpeg())).toString());
		li.send(classJid, Message.Type.groupchat, "recording", new JSONObject().put("fileName", "li" + ms + ".amr")
				.put("time", "recordTime:2").put("content", StringUtils.encodeBase64("amr".getBytes())).toString());
		// The adapter must grow by exactly three; any other incoming message would make this wait
		// fail.
		waitFor("three messages from the student", () -> msgs.getAdapter().getCount() == before + 3);
		assertEquals("老师好", text(row(msgs, before), R.id.item_chatfrom_tvChatContent));
		// The photo row is identified by its sender name rather than by its image content.
		assertEquals("李明", text(row(msgs, before + 1), R.id.item_chatfrom_tvName));
		assertEquals("2''", text(row(msgs, before + 2), R.id.item_chatfrom_tvContentTime));
		String voicePath = ((RecordMsgInfo) msgs.getAdapter().getItem(before + 2)).getRecordPath();
		// The payload "amr" is three bytes long. A saved file of length 3, under voice2 and with
		// the sent name, shows the base64 content was decoded and written whole.
		assertTrue(voicePath, voicePath.endsWith("/voice2/li" + ms + ".amr") && new File(voicePath).length() == 3);

		// group room: photo and voice from the teacher
		ChatFormGroupActivity groupChat = openRoom(main, R.id.pagefriends_topView_llGrouproom, ClassGroupMyGroupActivity.class,
				R.id.classgroup_mygroup_lvContent, "兴趣小组" + ms);
		pickPhoto(groupChat);
		assertTrue(new JSONObject(li.await(groupJid, "compImg").getBody()).getString("content").length() > 0);
		holdToTalk(groupChat);
		JSONObject voice = new JSONObject(li.await(groupJid, "recording").getBody());
		// The assertion expects the recording made by holdToTalk to be sent as recordTime:1.
		assertEquals("recordTime:1", voice.getString("time"));
		assertTrue(voice.getString("fileName").endsWith(".amr"));
	}

	/** Joins a room as the app does (nick = JID), without its history. */
	private static MultiUserChat join(Peer p, String room) throws Exception {
		// This is a plain Smack client on the peer's own connection, not the app's.
		MultiUserChat muc = new MultiUserChat(p.conn, room);
		DiscussionHistory none = new DiscussionHistory();
		// Zero history stanzas keep old room messages out, so await sees only what is sent during
		// the test.
		none.setMaxStanzas(0);
		// The peer's JID is used as the nick; the join fails if it is not confirmed within 20000
		// ms.
		muc.join(p.jid, null, none, 20000);
		return muc;
	}

	/** Friends tab → my classes / my groups → the room. */
	private static ChatFormGroupActivity openRoom(MainActivity main, int headerRow, Class<? extends Activity> screen,
			int listId, String name) {
		// The header row only exists once the friends tab has been built, which is why it is
		// waited for after the click.
		click(main, R.id.mainActivity_llbtnFriends);
		waitFor("the friends header", () -> main.findViewById(headerRow) != null);
		click(main, headerRow);
		Activity list = follow(main, screen);
		ListView rooms = (ListView) list.findViewById(listId);
		// The rooms are scanned in adapter order and the first one whose natural name matches is
		// opened.
		for (int i = 0; i < rooms.getAdapter().getCount(); i++) {
			if (name.equals(((RoomInfo) rooms.getAdapter().getItem(i)).getNaturalName())) {
				rooms.performItemClick(row(rooms, i), i, 0);
				return follow(list, ChatFormGroupActivity.class);
			}
		}
		// Reached only when no room in the list carries the name.
		throw new AssertionError("no room " + name);
	}
}
