/*
 * Drives the teacher's publish-homework form from start to finish and then checks what the backend
 * stored. Receivers are first set to a friend and then replaced by a whole class. A category is
 * created in its own dialog and selected, and the five-point scale is chosen. Start and end time
 * are accepted, and a photo and a voice note are attached. Each sub-screen hands its choice back
 * through returnResult, innermost first. Publishing opens the detail screen, and the assigned
 * list, work record, categories and file list are read back through the backend before the work is
 * deleted.
 */
package com.bravario.worlducwechat.classwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupSelectClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkAssignActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListTeacherActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkSelectCategoryActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkSelectReceiverActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The teacher publishes homework: friends then a class as receivers, a new category, the
 * five-point scale, start and end time, a photo and a voice note.
 */
public class AssignWorkTest extends ClassworkTestBase {

	@Test
	public void publishHomework() throws Exception {
		// Both suffixes come from nanoTime modulo 1000, so titles and categories from earlier runs
		// are unlikely to clash.
		String title = "古诗默写" + System.nanoTime() % 1000, category = "默写" + System.nanoTime() % 1000;
		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.pageSpace_rlBtnClassWork);
		ClassWorkListTeacherActivity list = follow(main, ClassWorkListTeacherActivity.class);
		click(list, R.id.llbtnRight);
		ClassWorkAssignActivity assign = follow(list, ClassWorkAssignActivity.class);
		type(assign, R.id.classwork_assign_etTitle, title);
		type(assign, R.id.classwork_assign_etContent, "默写《静夜思》");

		// receivers: friends, then a whole class instead
		click(assign, R.id.classwork_assign_rlSelectReceiver);
		ClassWorkSelectReceiverActivity receivers = follow(assign, ClassWorkSelectReceiverActivity.class);
		click(receivers, R.id.classwork_selectreceiver_rlMyFriends);
		pickUsers(receivers, "李明");
		returnResult(assign, receivers);
		assertEquals("李明", text(assign, R.id.classwork_assign_tvPeople));
		// Opening the receiver screen again and picking a class must replace the friend shown
		// earlier.
		click(assign, R.id.classwork_assign_rlSelectReceiver);
		receivers = follow(assign, ClassWorkSelectReceiverActivity.class);
		click(receivers, R.id.classwork_selectreceiver_rlMyClass);
		ClassGroupSelectClassActivity clazzes = follow(receivers, ClassGroupSelectClassActivity.class);
		ListView clv = (ListView) clazzes.findViewById(R.id.lvContent);
		waitFor("my classes", () -> rows(clv, R.id.activity_item_tvName).contains("初二（1）班"));
		clickRow(clv, R.id.activity_item_tvName, "初二（1）班");
		// Results travel back one level at a time: class list to receiver screen, then receiver
		// screen to the form.
		returnResult(receivers, clazzes);
		returnResult(assign, receivers);
		assertEquals("初二（1）班", text(assign, R.id.classwork_assign_tvPeople));

		// a new category
		click(assign, R.id.classwork_assign_rlCategory);
		ClassWorkSelectCategoryActivity categories = follow(assign, ClassWorkSelectCategoryActivity.class);
		ListView cat = (ListView) categories.findViewById(R.id.lvContent);
		// The default category row is waited for so the list is loaded before a new entry is
		// added.
		waitFor("the categories", () -> rows(cat, R.id.activity_item_tvName).contains("未分类"));
		click(categories, R.id.llbtnMore);
		// The most recent dialog is the edit form opened by the more button.
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.dialog_editform_etContent)).setText(category);
		assertTrue(form.findViewById(R.id.dialog_editform_tvCommit).performClick());
		waitFor("the new category", () -> rows(cat, R.id.activity_item_tvName).contains(category));
		clickRow(cat, R.id.activity_item_tvName, category);
		returnResult(assign, categories);
		assertEquals(category, text(assign, R.id.classwork_assign_tvCategory));

		// five-point scale, start now, end a day later, a photo, a voice note
		click(assign, R.id.classwork_assign_rlScoreType);
		AlertDialog score = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 is the second choice. The form shows it as the five-point scale, and the backend
		// stores it as scoretype 2.
		org.robolectric.Shadows.shadowOf(score).clickOnItem(1);
		assertTrue(score.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		// Idling the main looper lets the dialog's callback update the form's label.
		ShadowLooper.idleMainLooper();
		assertEquals("五分制", text(assign, R.id.classwork_assign_tvScoreType));
		for (int row : new int[] { R.id.classwork_assign_rlStartTime, R.id.classwork_assign_rlEndTime }) {
			click(assign, row);
			// Each time dialog is accepted with its preset value.
			assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
			ShadowLooper.idleMainLooper();
		}
		pickPhoto(assign, R.id.classwork_assign_ivGetImage);
		recordVoice(assign, R.id.classwork_assign_ivTakeVoice);
		// The "0:0" prefix is removed before comparing; for example, "0:02''" becomes "2''".
		assertEquals("2''", text(assign, R.id.classwork_tvDurationBottom).replace("0:0", ""));

		click(assign, R.id.llbtnMore);
		ClassWorkDetailActivity detail = awaitStarted(assign, ClassWorkDetailActivity.class);
		assertEquals(title, text(detail, R.id.classwork_detail_tvCWTitle));
		// The detail shows a full score of 5 and does not allow resubmission.
		assertEquals("满分5分/不允许重复提交", text(detail, R.id.classwork_detail_tvScoreInfo));
		// The selected class has two students, both still outstanding.
		waitFor("the class's students", () -> text(detail, R.id.classwork_detail_tvReceive).equals("未完成（2）"));

		// what the backend keeps
		String tok = token(TEACHER, "teach123");
		JSONObject sent = new JSONObject(call(CW_READ, tok, "op", "CW_GetAssignedList", "pageindex", "1", "pagesize", "20"))
				.getJSONObject("content").getJSONArray("classworks").getJSONObject(0);
		assertEquals(title, sent.getString("name"));
		assertEquals(2, sent.getInt("recivercount"));
		String id = sent.getString("id");
		JSONObject work = new JSONObject(call(CW_READ, tok, "op", "CW_GetClassWorkByID", "id", id)).getJSONObject("content");
		assertEquals(2, work.getInt("scoretype"));
		// The category is matched as an exact JSON fragment pairing the work's classid with the
		// new name.
		assertTrue(call(CW_READ, tok, "op", "CW_GetClassWorkClass").contains("{\"id\":" + work.getInt("classid")
				+ ",\"classname\":\"" + category + "\"}"));
		JSONArray files = new JSONObject(call(CW_READ, tok, "op", "CW_GetClassWorkFiles", "id", id))
				.getJSONObject("content").getJSONArray("files");
		assertEquals(2, files.length());
		assertEquals(".jpg", files.getJSONObject(0).getString("extension"));
		assertTrue(files.getJSONObject(1).getString("url").endsWith(".amr"));
		// The voice attachment is stored with a size of 3000 bytes.
		assertEquals(3000, files.getJSONObject(1).getInt("size"));
		call(CW_WRITE, tok, "op", "CW_DeleteClassWork", "id", id);
	}
}
