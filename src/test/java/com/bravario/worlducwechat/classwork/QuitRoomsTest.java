/*
 * Drives a student through leaving a class and then a group chat, checking each step both in the
 * UI and on the server. The teacher's token sets up the fixtures over HTTP: a new class with
 * student 1002 added, plus a group room shared by 1001 and 1002. The student then logs in with
 * XMPP, opens each room's chat, follows it to the info page and quits through `quit`. Each quit is
 * confirmed on the backend: by the class member list for the class, and by ejabberd room
 * affiliations for the group.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupClassInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupGroupInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormGroupActivity;

import org.json.JSONObject;
import org.junit.Test;

/** A student: quits a class (backend) and a group chat (its membership on ejabberd ends). */
public class QuitRoomsTest extends ClassworkTestBase {

	@Test
	public void studentQuitsClassAndGroup() throws Exception {
		// The `nanoTime() % 1000` suffix gives names from 0 to 999, so repeated runs rarely reuse
		// a class or group title that is still on the server.
		String tok = token(TEACHER, "teach123"), name = "合唱团" + System.nanoTime() % 1000, title = "同桌" + System.nanoTime() % 1000;
		// `createClass` replies with a `data` string; the room id is the part after its first
		// colon and is used for every later class call.
		String rid = new JSONObject(call(MUC, tok, "op", "createClass", "name", name, "desc", "每周排练")).getString("data")
				.split(":")[1];
		call(MUC, tok, "op", "addStudent", "rid", rid, "uidStr", "1002");
		String room = groupRoom(title, 1001, 1002);
		// The finally block destroys the group room and deletes the class even when an assertion
		// fails, so leftovers do not pile up across runs.
		try {
			MainActivity main = loginWithXmpp(STUDENT, "study123");

			ClassGroupMyClassActivity classes = openFromFriends(main, R.id.pagefriends_topView_llClassRoom,
					ClassGroupMyClassActivity.class);
			assertFalse("only teachers create classes", classes.findViewById(R.id.llbtnMore).isShown());
			ChatFormGroupActivity chat = openChat(classes, R.id.classgroup_myclass_lvContent, name);
			ClassGroupClassInfoActivity classInfo = follow(chat, ClassGroupClassInfoActivity.class);
			quit(classInfo, R.id.classgroup_classinfo_tvDelete, "退出班级");
			// Members are listed as JIDs, so the string `1002@` only matches the student's own
			// entry.
			assertFalse(call(MUC, tok, "op", "getMembersByRoomID", "rid", rid).contains("1002@"));

			ClassGroupMyGroupActivity groups = openFromFriends(main, R.id.pagefriends_topView_llGrouproom,
					ClassGroupMyGroupActivity.class);
			chat = openChat(groups, R.id.classgroup_mygroup_lvContent, title);
			ClassGroupGroupInfoActivity groupInfo = follow(chat, ClassGroupGroupInfoActivity.class);
			quit(groupInfo, R.id.classgroup_groupinfo_tvDelete, "退出群组");
			// Affiliation lines are tab separated, so matching `1002\t` avoids a false hit on a
			// longer id such as 10020.
			assertFalse(ejabberdctl("get_room_affiliations", room, "group.campus.example").contains("1002\t"));
		} finally {
			ejabberdctl("destroy_room", room, "group.campus.example");
			call(MUC, tok, "op", "delClass", "rid", rid);
		}
	}

	/**
	 * Taps the named room row, follows to its chat and taps the info icon; the caller still has to
	 * `follow` to the info activity.
	 */
	private static ChatFormGroupActivity openChat(Activity list, int listId, String name) {
		clickRow((ListView) list.findViewById(listId), R.id.classgroup_item_tvRemarkName, name);
		ChatFormGroupActivity chat = follow(list, ChatFormGroupActivity.class);
		click(chat, R.id.chatfrom_ivChatInfo);
		return chat;
	}

	private static void quit(Activity info, int button, String label) {
		// The button label is filled only after the members load, so an empty label means the page
		// is not ready yet.
		waitFor("the members", () -> info.findViewById(R.id.llbtnBack) != null && !text(info, button).isEmpty());
		assertEquals(label, text(info, button));
		click(info, button);
		clickInDialog("确定");
		waitFor("quit", info::isFinishing);
		// The info page finishes with result code 777 once the quit succeeds.
		assertEquals(777, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());
	}
}
