/*
 * Checks that a student can see a graded homework's answer and review. The teacher first assigns
 * the homework to 1002 over the API, looks up 李明's work id, answers it with the student's token
 * and corrects it with score 88 and no redo. The student then walks list → detail → read in the UI
 * and checks the score, comment and answer. The homework is deleted at the end.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListStudentActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkReadActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;

/** The student: reads the answer and its review from the homework's detail. */
public class ReadReviewTest extends ClassworkTestBase {

	@Test
	public void studentReadsReview() throws Exception {
		String tok = token(TEACHER, "teach123"), title = "单词听写" + System.nanoTime() % 1000;
		String id = assignWork(tok, title, "0", "1002,");
		String work = userWork(tok, id, "李明", false);
		// The answer is posted with the student's own token, because replying is the student's
		// action.
		call(CW_WRITE, token(STUDENT, "study123"), "op", "CW_ReplyClassWork", "id", work, "reply", "apple banana");
		// Because `isredo` is sent as false, the read page later keeps its re-inspect view hidden.
		call(CW_WRITE, tok, "op", "CW_CorrectClassWork", "id", work, "score", "88", "isredo", "false", "comment", "拼写正确");

		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.pageSpace_rlBtnClassWork);
		ClassWorkListStudentActivity list = follow(main, ClassWorkListStudentActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.classwork_list_lvContent);
		waitFor("my homework", () -> rows(lv, R.id.classworklist_item_tvTitle).contains(title));
		clickRow(lv, R.id.classworklist_item_tvTitle, title);
		ClassWorkDetailActivity detail = follow(list, ClassWorkDetailActivity.class);
		// The progress label counts completed works; one reply makes it 已完成（1）.
		waitFor("the progress", () -> text(detail, R.id.classwork_detail_tvSend).equals("已完成（1）"));
		// For a student the detail page has no right-hand action button.
		assertEquals(View.GONE, detail.findViewById(R.id.llbtnRight).getVisibility());
		ListView users = (ListView) detail.findViewById(R.id.classwork_detail_lvUsers);
		// Header views come before the data rows in the adapter, so the first student's row is at
		// position `getHeaderViewsCount()`.
		assertEquals("88分", text(users.getAdapter().getView(users.getHeaderViewsCount(), null, users),
				R.id.classwork_detail_item_tvScore));
		clickRow(users, R.id.classwork_detail_item_tvRemarkName, "李明");
		ClassWorkReadActivity read = follow(detail, ClassWorkReadActivity.class);
		waitFor("the answer", () -> text(read, R.id.classwork_read_tvContent).equals("apple banana"));
		assertEquals("拼写正确", text(read, R.id.classwork_read_tvReadInpsect));
		assertEquals("88", text(read, R.id.classwork_read_tvScore));
		assertEquals(View.GONE, read.findViewById(R.id.classwork_read_tvReInspect).getVisibility());
		call(CW_WRITE, tok, "op", "CW_DeleteClassWork", "id", id);
	}
}
