/*
 * Manages one ejabberd group room through the app. The room is made first with ejabberdctl, owned
 * by the teacher with one member. The test then opens its chat and info screen, edits the name and
 * the description, invites one member, removes another and deletes the room. Each change is
 * checked against ejabberd's own room options and affiliations rather than the backend. A finally
 * block destroys the room whatever the outcome.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupEditGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupGroupInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMemberActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormGroupActivity;

import org.junit.Test;

/** A group chat: its info and members, name and description edited, members invited and removed, deleted. */
public class GroupInfoTest extends ClassworkTestBase {

	@Test
	public void groupInfoMembersAndDelete() {
		// Owner 1001 and member 1002 make the two members the info screen waits for.
		String title = "篮球队" + System.nanoTime() % 1000, room = groupRoom(title, 1001, 1002);
		try {
			// Group edits go to ejabberd through the app's XMPP session, so this login waits for
			// that connection.
			MainActivity main = loginWithXmpp(TEACHER, "teach123");
			ClassGroupMyGroupActivity groups = openFromFriends(main, R.id.pagefriends_topView_llGrouproom,
					ClassGroupMyGroupActivity.class);
			clickRow((ListView) groups.findViewById(R.id.classgroup_mygroup_lvContent), R.id.classgroup_item_tvRemarkName, title);
			ChatFormGroupActivity chat = follow(groups, ChatFormGroupActivity.class);
			click(chat, R.id.chatfrom_ivChatInfo);
			ClassGroupGroupInfoActivity info = follow(chat, ClassGroupGroupInfoActivity.class);
			waitFor("the members", () -> text(info, R.id.classgroup_groupinfo_tvClassNum).equals("2人"));

			// name and description: the room's configuration on ejabberd
			click(info, R.id.classgroup_groupinfo_rlClassName);
			ClassGroupEditGroupActivity edit = follow(info, ClassGroupEditGroupActivity.class);
			type(edit, R.id.classgroup_editinfo_etName, title + "队");
			click(edit, R.id.llbtnMore);
			waitFor("the name saved", edit::isFinishing);
			returnResult(info, edit);
			click(info, R.id.classgroup_groupinfo_llClassInfo);
			edit = follow(info, ClassGroupEditGroupActivity.class);
			type(edit, R.id.classgroup_editinfo_etInfo, "周六训练");
			click(edit, R.id.llbtnMore);
			waitFor("the description saved", edit::isFinishing);
			returnResult(info, edit);
			assertEquals(title + "队", text(info, R.id.classgroup_groupinfo_tvClassName));
			String options = ejabberdctl("get_room_options", room, "group.campus.example");
			// Both edits must land in the room's configuration on ejabberd, which prints options
			// as tab-separated name and value.
			assertTrue(options, options.contains("title\t" + title + "队") && options.contains("description\t周六训练"));

			// members: 赵丽 invited, 李明 removed
			click(info, R.id.classgroup_groupinfo_llClassNum);
			ClassGroupMemberActivity members = follow(info, ClassGroupMemberActivity.class);
			ListView lv = (ListView) members.findViewById(R.id.classgroup_student_lvContent);
			assertEquals("[王老师, 李明]", rows(lv, R.id.classgroup_item_tvRemarkName).toString());
			// The owner is the first row and carries the owner mark.
			assertEquals("群主", text(lv.getAdapter().getView(0, null, lv), R.id.classgroup_item_tvInfo));
			click(members, R.id.llbtnMore);
			clickInDialog("添加成员");
			pickUsers(members, "赵丽");
			// The invite shows in the list without a confirmation dialog, while the removal below
			// needs one.
			waitFor("赵丽 invited", () -> lv.getCount() == 3);
			click(members, R.id.llbtnMore);
			clickInDialog("删除成员");
			pickUsers(members, "李明");
			clickInDialog("确定");
			waitFor("李明 removed", () -> lv.getCount() == 2);
			String aff = ejabberdctl("get_room_affiliations", room, "group.campus.example");
			assertTrue(aff, aff.contains("1003\tcampus.example\tmember"));
			// The tab after the id keeps the match to that user's own column.
			assertFalse(aff, aff.contains("1002\t"));
			// The member screen is closed by hand, since returnResult needs a finishing child.
			members.finish();
			returnResult(info, members);

			// delete: the room is gone from ejabberd
			click(info, R.id.classgroup_groupinfo_tvDelete);
			clickInDialog("确定");
			waitFor("the group deleted", info::isFinishing);
			// Deleting ends the info screen with result code 777, as the class info screen does.
			assertEquals(777, shadowOf(info).getResultCode());
			assertFalse(ejabberdctl("muc_online_rooms", "group.campus.example").contains(room + "@"));
		} finally {
			// Runs even after the app deleted the room. ejabberdctl's exit code is ignored, so
			// destroying a missing room does not fail the test.
			ejabberdctl("destroy_room", room, "group.campus.example");
		}
	}
}
