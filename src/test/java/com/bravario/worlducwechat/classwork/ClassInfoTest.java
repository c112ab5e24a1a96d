/*
 * Drives one class room from creation to deletion through the app's screens and checks each step
 * against the backend. The room and its two students are made first through the room endpoint with
 * a separate teacher token. The test then logs in, opens the class's group chat and its info
 * screen. Each child screen (edit, member list) is followed from its parent, and its result is
 * handed back with returnResult so the parent reacts as it would on a real finish. The final
 * delete must close both the info screen and the chat that opened it.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupClassInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupEditClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMemberActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormGroupActivity;

import org.json.JSONObject;
import org.junit.Test;

/** A class: its info and members, name and description edited, a student removed and added, deleted. */
public class ClassInfoTest extends ClassworkTestBase {

	@Test
	public void classInfoMembersAndDelete() throws Exception {
		// A suffix below 1000 keeps this run's class name apart from earlier ones, so the row
		// lookup and the backend text match find only this class.
		String tok = token(TEACHER, "teach123"), name = "兴趣班" + System.nanoTime() % 1000;
		// The createClass answer carries a data string whose second colon-separated part is the
		// room id. Every later backend call and the expected room JID are built from it.
		String rid = new JSONObject(call(MUC, tok, "op", "createClass", "name", name, "desc", "周三活动")).getString("data")
				.split(":")[1];
		// The students are added on the backend before login, so the info screen must count three
		// members: the owner plus these two.
		call(MUC, tok, "op", "addStudent", "rid", rid, "uidStr", "1002,1003");
		MainActivity main = loginAs(TEACHER, "teach123");
		ClassGroupMyClassActivity classes = openFromFriends(main, R.id.pagefriends_topView_llClassRoom,
				ClassGroupMyClassActivity.class);
		clickRow((ListView) classes.findViewById(R.id.classgroup_myclass_lvContent), R.id.classgroup_item_tvRemarkName, name);
		ChatFormGroupActivity chat = follow(classes, ChatFormGroupActivity.class);
		click(chat, R.id.chatfrom_ivChatInfo);
		ClassGroupClassInfoActivity info = follow(chat, ClassGroupClassInfoActivity.class);
		// The member count is loaded after the screen opens, so the test polls instead of reading
		// it at once.
		waitFor("the members", () -> text(info, R.id.classgroup_classinfo_tvClassNum).equals("3人"));
		assertEquals("周三活动", text(info, R.id.classgroup_classinfo_tvClassInfo));

		// name and description
		click(info, R.id.classgroup_classinfo_rlClassName);
		ClassGroupEditClassActivity edit = follow(info, ClassGroupEditClassActivity.class);
		type(edit, R.id.classgroup_editinfo_etName, name + "改");
		click(edit, R.id.llbtnMore);
		// Saving closes the edit screen. Its result must reach the info screen before the next
		// edit is opened from it.
		waitFor("the name saved", edit::isFinishing);
		returnResult(info, edit);
		click(info, R.id.classgroup_classinfo_llClassInfo);
		edit = follow(info, ClassGroupEditClassActivity.class);
		type(edit, R.id.classgroup_editinfo_etInfo, "周五活动");
		click(edit, R.id.llbtnMore);
		waitFor("the description saved", edit::isFinishing);
		returnResult(info, edit);
		assertEquals(name + "改", text(info, R.id.classgroup_classinfo_tvClassName));
		assertEquals("周五活动", text(info, R.id.classgroup_classinfo_tvClassInfo));
		// The teacher's room list on the backend must hold the new name and description side by
		// side. This proves both saves reached the server and did not only change the screen.
		String rooms = call(MUC, tok, "op", "getRoomsByJidHasNum", "jid", "1001@campus.example");
		assertTrue(rooms, rooms.contains("\"naturalName\":\"" + name + "改\",\"description\":\"周五活动\""));

		// members: the owner marked, a student removed and added again
		click(info, R.id.classgroup_classinfo_llClassNum);
		ClassGroupMemberActivity members = follow(info, ClassGroupMemberActivity.class);
		ListView lv = (ListView) members.findViewById(R.id.classgroup_student_lvContent);
		// The owner is listed first, then the students in the order they were added. Row 0 carries
		// the owner mark in its info text.
		assertEquals("[王老师, 李明, 赵丽]", rows(lv, R.id.classgroup_item_tvRemarkName).toString());
		assertEquals("班主任", text(lv.getAdapter().getView(0, null, lv), R.id.classgroup_item_tvInfo));
		click(members, R.id.llbtnMore);
		clickInDialog("删除成员");
		pickUsers(members, "赵丽");
		clickInDialog("确定");
		waitFor("赵丽 removed", () -> lv.getCount() == 2);
		// After the removal, the backend member list must no longer hold the removed student's id.
		assertFalse(call(MUC, tok, "op", "getMembersByRoomID", "rid", rid).contains("1003@"));
		click(members, R.id.llbtnMore);
		clickInDialog("添加成员");
		pickUsers(members, "赵丽");
		waitFor("赵丽 added", () -> lv.getCount() == 3);
		assertTrue(call(MUC, tok, "op", "getMembersByRoomID", "rid", rid).contains("1003@"));
		// The member screen has no save step, so it is finished by hand here. returnResult asserts
		// that the child is finishing and would fail without this.
		members.finish();
		returnResult(info, members);
		assertEquals("3人", text(info, R.id.classgroup_classinfo_tvClassNum));

		// delete: gone from the backend and from my rooms, and the chat closes
		click(info, R.id.classgroup_classinfo_tvDelete);
		clickInDialog("确定");
		waitFor("the class deleted", info::isFinishing);
		// Deleting ends the info screen with result code 777. Passing that result to the chat
		// below is what must make the chat finish too.
		assertEquals(777, shadowOf(info).getResultCode());
		// Once the room is deleted, the backend answers a member query for it with an error_code
		// instead of a member list.
		assertTrue(call(MUC, tok, "op", "getMembersByRoomID", "rid", rid).contains("error_code"));
		// The app's local room cache must also have dropped the room, looked up by the JID built
		// from the room id.
		assertNull(RoomManager.getInstance().getRoomByJid("c" + rid + "@class.campus.example"));
		returnResult(chat, info);
		assertTrue(chat.isFinishing());
	}
}
