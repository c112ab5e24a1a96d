/*
 * Grades homework as the teacher through the app. The assignment and both students' answers are
 * made first on the backend, each with its own token. The teacher then opens the homework from the
 * list and inspects each answer. One answer gets a score, a comment, a photo and a voice note. The
 * review screen and the backend are checked for them, and the detail list is checked for the
 * score. The other answer is sent back for a redo, which moves its student from done to not done.
 * The homework is deleted through the backend at the end.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkInspectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListTeacherActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkReadActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The teacher: grades one answer with score, comment, a photo and a voice note and reads
 * the review; sends another back for a redo.
 */
public class GradeWorkTest extends ClassworkTestBase {

	@Test
	public void gradeAndSendBack() throws Exception {
		String tok = token(TEACHER, "teach123"), title = "看图写话" + System.nanoTime() % 1000;
		// Receiver type 0 with a comma-separated id list, trailing comma included, sends the
		// homework to the two students.
		String id = assignWork(tok, title, "0", "1002,1003,");
		// Both students are looked up as not done because neither has answered yet.
		String li = userWork(tok, id, "李明", false), zhao = userWork(tok, id, "赵丽", false);
		// The first answer holds an image path, so the review screen later has a picture to fetch.
		call(CW_WRITE, token(STUDENT, "study123"), "op", "CW_ReplyClassWork", "id", li, "reply",
				"<p>小猫钓鱼<img src=\"/uploadImage/photo/h0/a2.jpg\"/></p>");
		call(CW_WRITE, token("zhao@campus.example", "study456"), "op", "CW_ReplyClassWork", "id", zhao, "reply", "小狗");

		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.pageSpace_rlBtnClassWork);
		ClassWorkListTeacherActivity list = follow(main, ClassWorkListTeacherActivity.class);
		// The list lives in the fragment returned by getFragment(true), not in the activity's own
		// layout.
		ListView lv = (ListView) list.getFragment(true).getView().findViewById(R.id.classwork_list_lvContent);
		waitFor("my homework", () -> rows(lv, R.id.classworklist_item_tvTitle).contains(title));
		clickRow(lv, R.id.classworklist_item_tvTitle, title);
		ClassWorkDetailActivity detail = follow(list, ClassWorkDetailActivity.class);
		// Polls until both answers are counted as done.
		waitFor("the answers", () -> text(detail, R.id.classwork_detail_tvSend).equals("已完成（2）"));
		ListView users = (ListView) detail.findViewById(R.id.classwork_detail_lvUsers);

		// 李明: 95, a comment, a photo, a voice note; the review is shown
		ClassWorkInspectActivity inspect = inspect(detail, users, "李明");
		waitFor("the answer", () -> text(inspect, R.id.classwork_inspect_tvContent).startsWith("小猫钓鱼"));
		click(inspect, R.id.classwork_inspect_rlMakeScore);
		Dialog score = ShadowDialog.getLatestDialog();
		((EditText) score.findViewById(R.id.dialog_editform_etContent)).setText("95");
		// The dialog's commit must take the click, and the score text on the inspect screen then
		// shows the value with its unit.
		assertTrue(score.findViewById(R.id.dialog_editform_tvCommit).performClick());
		assertEquals("95分", text(inspect, R.id.classwork_inspect_tvMakeScore));
		type(inspect, R.id.classwork_inspect_etContent, "写得很好");
		pickPhoto(inspect, R.id.classwork_inspect_ivGetImage);
		recordVoice(inspect, R.id.classwork_inspect_ivTakeVoice);
		File picture = new File(Global.IMGNAV_CACHE_PATH + "a2.jpg");
		// The picture was already cached while the answer was shown. Deleting it makes the wait
		// below prove that the review screen fetches it again.
		assertTrue(picture.delete()); // shown here already: the review screen fetches it again
		click(inspect, R.id.classwork_inspect_tvSubmit);
		ClassWorkReadActivity read = awaitStarted(inspect, ClassWorkReadActivity.class);
		assertEquals("95", text(read, R.id.classwork_read_tvScore));
		// the picture in the answer arrives and both texts are drawn again: the comment stays
		waitFor("the answer's picture", picture::isFile);
		// The short sleep gives the background fetch time to finish. Idling the main looper then
		// runs the redraws it posted before the comment is read.
		Thread.sleep(300);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("写得很好", text(read, R.id.classwork_read_tvReadInpsect));
		// Hands the inspect screen's result to the detail screen so its receiver list shows the
		// new score.
		returnResult(detail, inspect);
		// rows indexes data rows only, so the header count is added back to get the adapter
		// position.
		View liRow = users.getAdapter().getView(rows(users, R.id.classwork_detail_item_tvRemarkName).indexOf("李明")
				+ users.getHeaderViewsCount(), null, users);
		assertEquals("95分", text(liRow, R.id.classwork_detail_item_tvScore));
		JSONObject graded = new JSONObject(call(CW_READ, tok, "op", "CW_GetClassWorkUserByID", "id", li)).getJSONObject("content");
		assertEquals("95", graded.getString("score"));
		assertEquals("写得很好", graded.getString("comment"));
		// Two comment files are expected: the picked photo and the recorded voice note.
		assertEquals(2, new JSONObject(call(CW_READ, tok, "op", "CW_GetCommentFiles", "id", li))
				.getJSONObject("content").getJSONArray("files").length());

		// 赵丽: sent back for a redo, she is not done any more
		ClassWorkInspectActivity again = inspect(detail, users, "赵丽");
		waitFor("the answer", () -> text(again, R.id.classwork_inspect_tvContent).equals("小狗"));
		click(again, R.id.classwork_inspect_rlMakeScore);
		score = ShadowDialog.getLatestDialog();
		((EditText) score.findViewById(R.id.dialog_editform_etContent)).setText("60");
		assertTrue(score.findViewById(R.id.dialog_editform_tvCommit).performClick());
		type(again, R.id.classwork_inspect_etContent, "再想想");
		// The redo box is clicked directly, since it sits on the inspect screen and not in a
		// dialog.
		again.findViewById(R.id.classwork_inspect_cbRedo).performClick();
		click(again, R.id.classwork_inspect_tvSubmit);
		awaitStarted(again, ClassWorkReadActivity.class);
		returnResult(detail, again);
		// After the redo, one student is not done and one is done.
		assertEquals("未完成（1）", text(detail, R.id.classwork_detail_tvReceive));
		assertEquals("已完成（1）", text(detail, R.id.classwork_detail_tvSend));
		// On the backend the redo shows as flag 0 with isredo true in the not-done progress list.
		assertTrue(call(CW_READ, tok, "op", "CW_GetClassWorkProgress", "id", id, "isdone", "false")
				.contains("\"username\":\"赵丽\",\"portrait\":\"/uploadImage/head/x0/default_1.jpg\",\"flag\":0,\"isredo\":true"));
		// Deletes the homework only when every check above has passed.
		call(CW_WRITE, tok, "op", "CW_DeleteClassWork", "id", id);
	}

	/**
	 * Opens the inspect screen for the receiver whose row shows the given name.
	 */
	private static ClassWorkInspectActivity inspect(ClassWorkDetailActivity detail, ListView users, String name) {
		clickRow(users, R.id.classwork_detail_item_tvRemarkName, name);
		return follow(detail, ClassWorkInspectActivity.class);
	}
}
