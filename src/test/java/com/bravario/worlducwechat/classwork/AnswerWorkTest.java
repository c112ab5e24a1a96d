/*
 * Checks how a student answers homework received from the teacher. Two assignments are created
 * through the backend, and the second is answered with a draft and marked as a redo. The student's
 * list must show the answer, redo and rework markers. The first assignment is answered from the
 * list with text, a photo and voice, and the backend must then hold the reply and two files. The
 * redo is answered again from its detail screen, which must leave it unscored. Both assignments
 * are deleted only if every assertion passed.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListStudentActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkReadActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkWriteActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A student's received homework; one answered from the list with text, a photo and a
 * voice note, one sent back for a redo and answered again from its detail.
 */
public class AnswerWorkTest extends ClassworkTestBase {

	@Test
	public void answerAndRedo() throws Exception {
		// The suffix tags the titles of this run so rows from earlier runs are not matched.
		String tok = token(TEACHER, "teach123"), n = "" + System.nanoTime() % 1000;
		String answer = assignWork(tok, "观察日记" + n, "0", "1002,"), redo = assignWork(tok, "课后练习" + n, "0", "1002,");
		String redoWork = userWork(tok, redo, "李明", false);
		// The student submits a draft first, since marking it as a redo needs a reply to mark.
		call(CW_WRITE, token(STUDENT, "study123"), "op", "CW_ReplyClassWork", "id", redoWork, "reply", "草稿");
		// The teacher scores it 40 with isredo true, which puts it back to the student for a redo.
		call(CW_WRITE, tok, "op", "CW_CorrectClassWork", "id", redoWork, "score", "40", "isredo", "true", "comment", "重写");

		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.pageSpace_rlBtnClassWork);
		ClassWorkListStudentActivity list = follow(main, ClassWorkListStudentActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.classwork_list_lvContent);
		waitFor("my homework", () -> rows(lv, R.id.classworklist_item_tvTitle).contains("课后练习" + n));
		assertEquals("解  答", text(row(lv, "观察日记" + n), R.id.classworklist_item_tvIspect));
		View redoRow = row(lv, "课后练习" + n);
		assertEquals("重  做", text(redoRow, R.id.classworklist_item_tvIspect));
		assertEquals(View.VISIBLE, redoRow.findViewById(R.id.classworklist_item_vRework).getVisibility());
		assertEquals("王老师", text(redoRow, R.id.classworklist_item_tvAuthor));

		// answer from the list: text, photo, voice
		assertTrue(row(lv, "观察日记" + n).findViewById(R.id.classworklist_item_tvIspect).performClick());
		ClassWorkWriteActivity write = follow(list, ClassWorkWriteActivity.class);
		waitFor("the homework", () -> text(write, R.id.classwork_write_tvCWTitle).equals("观察日记" + n));
		type(write, R.id.classwork_write_etContent, "今天的蚂蚁搬家了");
		pickPhoto(write, R.id.classwork_write_ivGetImage);
		recordVoice(write, R.id.classwork_write_ivTakeVoice);
		click(write, R.id.classwork_write_tvSubmit);
		// Submitting opens the read screen, which shows the answer text as it was sent.
		ClassWorkReadActivity read = awaitStarted(write, ClassWorkReadActivity.class);
		assertEquals("今天的蚂蚁搬家了", text(read, R.id.classwork_read_tvContent));
		// The write screen's result is delivered to the list, whose refresh must turn the row's
		// label to "submitted".
		returnResult(list, write);
		waitFor("submitted", () -> text(row(lv, "观察日记" + n), R.id.classworklist_item_tvIspect).equals("已提交"));
		String work = userWork(tok, answer, "李明", true);
		assertEquals("今天的蚂蚁搬家了", new JSONObject(call(CW_READ, tok, "op", "CW_GetClassWorkUserByID", "id", work))
				.getJSONObject("content").getString("reply"));
		JSONArray files = new JSONObject(call(CW_READ, tok, "op", "CW_GetReplyFiles", "id", work))
				.getJSONObject("content").getJSONArray("files");
		// The photo and the voice note are stored as reply files; the text lives in the reply
		// field, not in a file.
		assertEquals(2, files.length());

		// redo from the detail
		clickRow(lv, R.id.classworklist_item_tvTitle, "课后练习" + n);
		ClassWorkDetailActivity detail = follow(list, ClassWorkDetailActivity.class);
		// One receiver is still outstanding because the redo was sent back.
		waitFor("the detail", () -> text(detail, R.id.classwork_detail_tvReceive).equals("未完成（1）"));
		assertEquals("重做", text(detail, R.id.tvRight));
		click(detail, R.id.llbtnRight);
		ClassWorkWriteActivity rewrite = follow(detail, ClassWorkWriteActivity.class);
		assertEquals("重做", text(rewrite, R.id.tvTitle));
		type(rewrite, R.id.classwork_write_etContent, "重写好了");
		click(rewrite, R.id.classwork_write_tvSubmit);
		awaitStarted(rewrite, ClassWorkReadActivity.class);
		returnResult(detail, rewrite);
		assertEquals("已完成（1）", text(detail, R.id.classwork_detail_tvSend));
		JSONObject redone = new JSONObject(call(CW_READ, tok, "op", "CW_GetClassWorkUserByID", "id", redoWork))
				.getJSONObject("content");
		assertEquals("重写好了", redone.getString("reply"));
		// The new reply clears the score flag, so the redo waits to be marked again.
		assertEquals(false, redone.getBoolean("isscored"));
		call(CW_WRITE, tok, "op", "CW_DeleteClassWork", "id", answer);
		call(CW_WRITE, tok, "op", "CW_DeleteClassWork", "id", redo);
	}

	private static View row(ListView lv, String title) {
		// Title positions from rows exclude list headers, so the header count is added. For
		// example, a title at index 2 with one header gives adapter position 3.
		int pos = rows(lv, R.id.classworklist_item_tvTitle).indexOf(title) + lv.getHeaderViewsCount();
		return lv.getAdapter().getView(pos, null, lv);
	}
}
