/*
 * Lists the teacher's classes and group chats and opens a chat from each list. A class from the
 * base data must open a chat titled with its member count. Two ejabberd rooms are made for the
 * group list: one the teacher owns and one owned by another user where the teacher is a member.
 * Owned rooms must come first under their own section label, and joined rooms follow under a
 * second label. Both rooms are destroyed in a finally block.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupMyGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormGroupActivity;

import org.junit.Test;

import java.util.List;

/** My classes and my group chats (owned first, then joined), each opening its group chat. */
public class MyRoomsTest extends ClassworkTestBase {

	@Test
	public void classesAndGroupsOpenTheirChats() {
		String mine = "兴趣小组" + System.nanoTime() % 1000, joined = "家长群" + System.nanoTime() % 1000;
		// The first room is owned by 1001, the teacher. The second is owned by 1002 with 1001 and
		// 1003 as members, so the teacher has only joined it.
		String[] rooms = { groupRoom(mine, 1001, 1002), groupRoom(joined, 1002, 1001, 1003) };
		try {
			MainActivity main = loginAs(TEACHER, "teach123");

			ClassGroupMyClassActivity classes = openFromFriends(main, R.id.pagefriends_topView_llClassRoom,
					ClassGroupMyClassActivity.class);
			ListView lv = (ListView) classes.findViewById(R.id.classgroup_myclass_lvContent);
			clickRow(lv, R.id.classgroup_item_tvRemarkName, "初二（1）班");
			// The chat title is the room name followed by its member count in brackets.
			assertEquals("初二（1）班(3)", text(follow(classes, ChatFormGroupActivity.class), R.id.chatfrom_tvChatName));

			ClassGroupMyGroupActivity groups = openFromFriends(main, R.id.pagefriends_topView_llGrouproom,
					ClassGroupMyGroupActivity.class);
			ListView glv = (ListView) groups.findViewById(R.id.classgroup_mygroup_lvContent);
			List<String> names = rows(glv, R.id.classgroup_item_tvRemarkName);
			int own = names.indexOf(mine), other = names.indexOf(joined);
			// The owned room must be listed and must come before the joined one.
			assertTrue(names.toString(), own >= 0 && own < other);
			// Each section's first row shows the section label, so the first row and the first
			// joined row are built to read it.
			View first = glv.getAdapter().getView(0, null, glv), firstJoined = glv.getAdapter().getView(other, null, glv);
			assertEquals("我创建的群聊", text(first, R.id.item_selectuser_tvLetter));
			assertEquals("我加入的群聊", text(firstJoined, R.id.item_selectuser_tvLetter));
			assertEquals(View.VISIBLE, firstJoined.findViewById(R.id.item_selectuser_tvLetter).getVisibility());
			clickRow(glv, R.id.classgroup_item_tvRemarkName, joined);
			// The joined room has three members: its owner and the two added ones.
			assertEquals(joined + "(3)", text(follow(groups, ChatFormGroupActivity.class), R.id.chatfrom_tvChatName));
		} finally {
			// Both rooms are destroyed even when a check above fails.
			for (String r : rooms) {
				ejabberdctl("destroy_room", r, "group.campus.example");
			}
		}
	}
}
