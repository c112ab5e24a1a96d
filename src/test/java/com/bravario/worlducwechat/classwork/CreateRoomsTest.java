/*
 * Creates a class and a group chat through the app's creation screens, then checks what each left
 * behind. The class must appear in the backend's member list and as an online room on the class
 * MUC service. The group chat must exist as an ejabberd room with the right owner and member
 * affiliations and its title. The XMPP login is needed because the app itself makes the group on
 * ejabberd. Both are removed in a finally block: the group with ejabberdctl and the class through
 * the backend.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupEditClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupEditGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;

import org.junit.Test;

/** The teacher creates a class with students (backend) and a group chat (an ejabberd room). */
public class CreateRoomsTest extends ClassworkTestBase {

	@Test
	public void createClassAndGroup() throws Exception {
		String className = "初三（2）班" + System.nanoTime() % 1000, groupName = "读书会" + System.nanoTime() % 1000;
		MainActivity main = loginWithXmpp(TEACHER, "teach123");

		// class: name, description, students; the backend keeps it with its students
		ClassGroupMyClassActivity classes = openFromFriends(main, R.id.pagefriends_topView_llClassRoom,
				ClassGroupMyClassActivity.class);
		click(classes, R.id.llbtnMore);
		ClassGroupEditClassActivity newClass = follow(classes, ClassGroupEditClassActivity.class);
		type(newClass, R.id.classgroup_editinfo_etName, className);
		type(newClass, R.id.classgroup_editinfo_etInfo, "毕业班");
		click(newClass, R.id.classgroup_editinfo_rlSelectMembers);
		pickUsers(newClass, "李明", "赵丽");
		// The picker's result fills the people text, with the picked nicknames joined by a
		// full-width comma.
		assertEquals("李明，赵丽", text(newClass, R.id.classgroup_editinfo_tvPeople));
		click(newClass, R.id.llbtnMore);
		waitFor("the class made", newClass::isFinishing);
		returnResult(classes, newClass);
		ListView lv = (ListView) classes.findViewById(R.id.classgroup_myclass_lvContent);
		assertTrue(rows(lv, R.id.classgroup_item_tvRemarkName).contains(className));
		RoomInfo room = null;
		// Keeps the last cached class whose name matches. If none does, room stays null and the
		// next line fails with a NullPointerException.
		for (RoomInfo r : RoomManager.getInstance().getListClassRoom()) {
			room = className.equals(r.getNaturalName()) ? r : room;
		}
		assertEquals("c" + room.getRoomId() + "@class.campus.example", room.getJid());
		String members = call(MUC, token(TEACHER, "teach123"), "op", "getMembersByRoomID", "rid", "" + room.getRoomId());
		assertTrue(members, members.contains("1002@campus.example") && members.contains("1003@campus.example"));
		// The class room must also be live on ejabberd's class service, not only stored by the
		// backend.
		assertTrue(ejabberdctl("muc_online_rooms", "class.campus.example").contains(room.getJid()));

		// group chat: an ejabberd room owned by the teacher, the picked friend a member
		ClassGroupMyGroupActivity groups = openFromFriends(main, R.id.pagefriends_topView_llGrouproom,
				ClassGroupMyGroupActivity.class);
		click(groups, R.id.llbtnMore);
		ClassGroupEditGroupActivity newGroup = follow(groups, ClassGroupEditGroupActivity.class);
		type(newGroup, R.id.classgroup_editinfo_etName, groupName);
		type(newGroup, R.id.classgroup_editinfo_etInfo, "每周一本书");
		click(newGroup, R.id.classgroup_editinfo_rlSelectMembers);
		pickUsers(newGroup, "李明");
		click(newGroup, R.id.llbtnMore);
		waitFor("the group made", newGroup::isFinishing);
		returnResult(groups, newGroup);
		ListView glv = (ListView) groups.findViewById(R.id.classgroup_mygroup_lvContent);
		assertTrue(rows(glv, R.id.classgroup_item_tvRemarkName).contains(groupName));
		String name = null;
		// getName is the ejabberd room name, which ejabberdctl needs. The listed title is only the
		// natural name used to find it.
		for (RoomInfo r : RoomManager.getInstance().getListGroupRoom()) {
			name = groupName.equals(r.getNaturalName()) ? r.getName() : name;
		}
		try {
			String aff = ejabberdctl("get_room_affiliations", name, "group.campus.example");
			// ejabberdctl prints each affiliation as user, host and role separated by tabs, so the
			// match includes the tabs.
			assertTrue(aff, aff.contains("1001\tcampus.example\towner") && aff.contains("1002\tcampus.example\tmember"));
			assertTrue(ejabberdctl("get_room_options", name, "group.campus.example").contains("title\t" + groupName));
		} finally {
			ejabberdctl("destroy_room", name, "group.campus.example");
			call(MUC, token(TEACHER, "teach123"), "op", "delClass", "rid", "" + room.getRoomId());
		}
	}
}
