/*
 * Assigns an exam through the teacher's assign form and checks both a refused and an accepted
 * submit. The test fills the title, then edits the description, picks a paper and picks a group of
 * receivers on child screens, returning to the form after each. The first submit has its end date
 * before its start and the view-answers box ticked; the server refuses it and the form stays open.
 * The second submit re-picks the start and unticks the box, and it is published. The exam list
 * shows the new exam, and the student's received timeline shows that answers may not be viewed.
 */
package com.bravario.worlducwechat.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamAssignActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamExamEditDscActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamSelectGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamSelectPaperActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamSelectReceiverActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherExamListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherIndexActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** The teacher assigns an exam on one of the papers to a group of receivers. */
public class ExamAssignTest extends ExamTestBase {

	@Test
	public void assignExamToGroup() throws Exception {
		// A suffix from 0 to 99999 keeps each run's exam name distinct, so the lookups by name
		// below find this run's exam.
		String name = "单元测验" + System.currentTimeMillis() % 100000;
		ActivityController<ExamTeacherIndexActivity> index = examIndex(TEACHER, ExamTeacherIndexActivity.class);
		click(index.get(), R.id.exam_index_rlExam);
		ActivityController<ExamTeacherExamListActivity> exams = open(index.get(), ExamTeacherExamListActivity.class);
		click(exams.get(), R.id.llbtnRight);
		ActivityController<ExamAssignActivity> assign = open(exams.get(), ExamAssignActivity.class);
		type(assign.get(), R.id.exam_assign_etTitle, name);

		click(assign.get(), R.id.exam_assign_rlExamDsc);
		ExamExamEditDscActivity dsc = open(assign.get(), ExamExamEditDscActivity.class).get();
		// The description editor opens empty; `llbtnMore` confirms the text before returning to
		// the form.
		assertEquals("", ((EditText) dsc.findViewById(R.id.etInfo)).getText().toString());
		type(dsc, R.id.etInfo, "闭卷，独立完成。");
		click(dsc, R.id.llbtnMore);
		back(dsc, assign);
		assertEquals("闭卷，独立完成。", text(assign.get(), R.id.exam_assign_tvDsc));

		click(assign.get(), R.id.exam_assign_rlPaper);
		ExamSelectPaperActivity papers = open(assign.get(), ExamSelectPaperActivity.class).get();
		ListView mine = (ListView) papers.findViewById(R.id.exam_list_lvContent);
		tapRow(mine, "语文期中测试卷");
		back(papers, assign);
		assertEquals("语文期中测试卷", text(assign.get(), R.id.exam_assign_tvPaper));

		click(assign.get(), R.id.exam_assign_rlStudent);
		ActivityController<ExamSelectReceiverActivity> receiver = open(assign.get(), ExamSelectReceiverActivity.class);
		// This receiver row leads to the group picker; the chosen group's name is then shown on
		// the form.
		click(receiver.get(), R.id.exam_selectreceiver_rlTwo);
		ExamSelectGroupActivity groups = open(receiver.get(), ExamSelectGroupActivity.class).get();
		tapRow((ListView) groups.findViewById(R.id.lvContent), "初二（3）班");
		click(groups, R.id.llbtnMore);
		back(groups, receiver);
		back(receiver.get(), assign);
		assertEquals("初二（3）班", text(assign.get(), R.id.exam_assign_tvStudent));

		// an end before the beginning is refused by the server; answers may be viewed on that try only
		assign.get().findViewById(R.id.exam_assign_cbLookAnswer).performClick();
		// The start is two days ahead and the end zero, so the end comes before the start.
		pickTime(assign.get(), R.id.exam_assign_rlStartTime, 2);
		pickTime(assign.get(), R.id.exam_assign_rlEndTime, 0);
		click(assign.get(), R.id.exam_assign_tvSubmit);
		waitToast("考试发布失败，请稍后重试");
		assertFalse(assign.get().isFinishing());

		// This second click unticks the box ticked above, so the accepted exam must carry
		// `allow_viewanswers` false.
		pickTime(assign.get(), R.id.exam_assign_rlStartTime, 0);
		assign.get().findViewById(R.id.exam_assign_cbLookAnswer).performClick();
		click(assign.get(), R.id.exam_assign_tvSubmit);
		waitToast("考试发布成功");
		back(assign.get(), exams);
		// the new exam, not taken out yet by either of the group's two students
		ListView sent = (ListView) exams.get().getFragment(true).getView().findViewById(R.id.exam_list_lvContent);
		assertTrue(awaitRowText(sent, name).endsWith("|0/2|"));
		// Only the first 50 received exams are scanned; if the name appears more than once, the
		// last match wins.
		JSONArray received = call(STUDENT, READ + "Exam.ashx", "my_rcv_exam_timeline", "page", "1", "count", "50")
				.getJSONObject("data").getJSONArray("datas");
		String exam = null;
		for (int i = 0; i < received.length(); i++) {
			if (received.getJSONObject(i).getJSONObject("exam").getString("name").equals(name)) {
				exam = received.getJSONObject(i).toString();
			}
		}
		assertTrue(exam, exam.contains("\"allow_viewanswers\":false"));
	}

	/** Opens the time picker of the row and confirms it, moved the given number of days ahead of its own choice. */
	private static void pickTime(ExamAssignActivity assign, int rowId, int days) {
		// The row click opens the date dialog, which `getLatestDialog` then returns.
		click(assign, rowId);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		DatePicker date = (DatePicker) picker.findViewById(R.id.datetimepicker_dpDate);
		Calendar c = Calendar.getInstance();
		c.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
		// `Calendar.add` carries over month and year ends, so, for example, 30 Jan plus 2 days
		// becomes 1 Feb.
		c.add(Calendar.DAY_OF_MONTH, days);
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// `performClick` returns true only when a listener handles the click, which proves the
		// positive button confirms.
		assertTrue(picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		// The main looper is idled so the dialog's result reaches the form before the next step.
		ShadowLooper.idleMainLooper();
	}
}
