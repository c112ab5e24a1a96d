/*
 * Checks the teacher's view of assigned homework. A work is assigned through the backend and one
 * student replies. The teacher's list must show the new row with its counts, action label and
 * deadline prefix. Its detail must split receivers into completed and outstanding. Deleting from
 * the detail finishes it with result code 2, and passing that result to the list must remove the
 * row, lower the tab count by one and drop the work from the backend's list.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListTeacherActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;

/** The teacher's assigned homework, one opened with its completion progress, then deleted. */
public class AssignedWorksTest extends ClassworkTestBase {

	@Test
	public void listOpenAndDelete() throws Exception {
		String tok = token(TEACHER, "teach123"), title = "朗读课文" + System.nanoTime() % 1000;
		String id = assignWork(tok, title, "1", "1");
		call(CW_WRITE, token(STUDENT, "study123"), "op", "CW_ReplyClassWork", "id", userWork(tok, id, "李明", false),
				"reply", "读完了");

		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.pageSpace_rlBtnClassWork);
		ClassWorkListTeacherActivity list = follow(main, ClassWorkListTeacherActivity.class);
		// The list lives in the fragment's view, so it is looked up there rather than in the
		// activity.
		ListView lv = (ListView) list.getFragment(true).getView().findViewById(R.id.classwork_list_lvContent);
		waitFor("my homework", () -> rows(lv, R.id.classworklist_item_tvTitle).contains(title));
		// Non-digits are stripped from the tab label; for example, "布置的（3）" gives 3.
		int count = Integer.parseInt(text(list, R.id.classwork_list_tvSend).replaceAll("\\D", ""));
		assertTrue(count >= 2); // with the seeded one
		View row = lv.getAdapter().getView(rows(lv, R.id.classworklist_item_tvTitle).indexOf(title) + lv.getHeaderViewsCount(), null, lv);
		// The row's submit count reads "0/2" for the two receivers.
		assertEquals("0/2", text(row, R.id.classworklist_item_tvSubmits));
		assertEquals("批  阅", text(row, R.id.classworklist_item_tvIspect));
		assertTrue(text(row, R.id.classworklist_item_tvDate).startsWith("截止："));

		clickRow(lv, R.id.classworklist_item_tvTitle, title);
		ClassWorkDetailActivity detail = follow(list, ClassWorkDetailActivity.class);
		// The one student reply shows here as one completed receiver.
		waitFor("the progress", () -> text(detail, R.id.classwork_detail_tvSend).equals("已完成（1）"));
		assertEquals(title, text(detail, R.id.classwork_detail_tvCWTitle));
		assertEquals("满分100分/允许重复提交", text(detail, R.id.classwork_detail_tvScoreInfo));
		assertEquals("未完成（1）", text(detail, R.id.classwork_detail_tvReceive));
		ListView users = (ListView) detail.findViewById(R.id.classwork_detail_lvUsers);
		assertEquals("[李明]", rows(users, R.id.classwork_detail_item_tvRemarkName).toString());
		View li = users.getAdapter().getView(users.getHeaderViewsCount(), null, users);
		// The inspect icon is shown for the receiver who has replied.
		assertEquals(View.VISIBLE, li.findViewById(R.id.classwork_detail_item_ivInspect).getVisibility());
		// Tapping the outstanding tab switches the user list to the receiver who has not replied.
		click(detail, R.id.classwork_detail_tvReceive);
		assertEquals("[赵丽]", rows(users, R.id.classwork_detail_item_tvRemarkName).toString());

		click(detail, R.id.llbtnRight);
		// Deletion only goes ahead after the confirm button in the dialog is pressed.
		clickInDialog("确定");
		waitFor("deleted", detail::isFinishing);
		assertEquals(2, shadowOf(detail).getResultCode());
		returnResult(list, detail);
		assertFalse(rows(lv, R.id.classworklist_item_tvTitle).contains(title));
		// The tab count drops by exactly one; for example, 3 before gives "布置的（2）".
		assertEquals("布置的（" + (count - 1) + "）", text(list, R.id.classwork_list_tvSend));
		assertFalse(call(CW_READ, tok, "op", "CW_GetAssignedList", "pageindex", "1", "pagesize", "20").contains(title));
	}
}
