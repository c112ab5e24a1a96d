/*
 * Drives a student through a whole exam against the live server. The teacher side first assigns a
 * fresh exam over HTTP. The student then opens it from the exam index, answers one choice question
 * and two blanks, and hands in, and the teacher-side takers list confirms the submission and its
 * score. Next it opens a seeded exam that is already graded and checks its score and the
 * per-question review. Each open must follow the click that starts that screen, and screens
 * started for a result return through back so the screen below sees their result.
 */
package com.bravario.worlducwechat.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamAnswerActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamExamDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamParsePaperActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamStudentExamListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamStudentIndexActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Take an exam assigned to me (answer card, hand in), and view my graded exam. */
public class ExamTakeTest extends ExamTestBase {

	@Test
	public void takeAssignedExamThenViewGradedOne() throws Exception {
		// The millisecond remainder keeps the exam name distinct across runs, since assigned exams
		// stay on the server and rows are found by their text.
		String name = "随堂考" + System.currentTimeMillis() % 100000;
		// Assigns an exam on paper 1 to the listed id; the returned id is used later to ask the
		// server who took the exam.
		int examId = assignExam(name, 1, "1002,");
		ActivityController<ExamStudentIndexActivity> index = examIndex(STUDENT, ExamStudentIndexActivity.class);
		click(index.get(), R.id.exam_index_rlExam);
		ActivityController<ExamStudentExamListActivity> list = open(index.get(), ExamStudentExamListActivity.class);
		ListView exams = (ListView) list.get().findViewById(R.id.exam_list_lvContent);
		// Row texts end with the status label, so an untaken exam must show the start label last.
		assertTrue(awaitRowText(exams, name).endsWith("|开始考试|"));
		tapRow(exams, name);
		ActivityController<ExamExamDetailActivity> detail = open(list.get(), ExamExamDetailActivity.class);
		waitText(detail.get(), R.id.exam_startexam_detail_tvInfo, "请在规定的时间内，完成所有题型");
		assertEquals("开始考试", text(detail.get(), R.id.exam_startexam_detail_tvSubmit));
		assertEquals("暂未作答或领卷", text(detail.get(), R.id.exam_startexam_detail_tvStartTime));

		click(detail.get(), R.id.exam_startexam_detail_tvSubmit);
		ExamAnswerActivity answer = open(detail.get(), ExamAnswerActivity.class).get();
		// Position 0 is the first question's page; the trailing separator that texts() adds makes
		// the match hit a row with a label that is exactly B.
		choose(answer, 0, "B|");
		assertEquals("[一] 单选题1/2", text(answer, R.id.tvTitle));
		// the part menu leads to the fill-in question
		click(answer, R.id.llInfo);
		// The popup lists the exam parts, and tapping the fill-in part moves the pager to that
		// question.
		tapRow((ListView) popup().findViewById(R.id.exam_popup_lvContent), "填空题");
		// page() waits until the pager holds the page numbered 6, the question the part menu
		// jumped to.
		ListView blanks = (ListView) page(answer, 5).findViewById(R.id.exam_answer_lvTakeAnswer);
		waitFor("two blanks", () -> blanks.getChildCount() == 2);
		((EditText) blanks.getChildAt(0).findViewById(R.id.exam_examtest_write_etContent)).setText("疑是地上霜");
		((EditText) blanks.getChildAt(1).findViewById(R.id.exam_examtest_write_etContent)).setText("低头思故乡");
		assertEquals("[五] 填空题1/1", text(answer, R.id.tvTitle));

		// hand in from the answer card
		assertTrue(page(answer, 5).findViewById(R.id.exam_answer_llInfo).performClick());
		// Two answered questions out of seven: the choice and the fill-in question each count
		// once, even though the fill-in has two blanks.
		assertEquals("已作答：2/7", ((TextView) dialog().findViewById(R.id.tvTitle)).getText().toString());
		// The right button of the count dialog opens another dialog, which is taken as the latest
		// and whose submit label is tapped.
		assertTrue(dialog().findViewById(R.id.llbtnRight).performClick());
		clickText(dialog(), "提交");
		waitToast("提交成功！");
		// Waits for the answer screen to finish and hands its result to the detail screen before
		// the handed-in state is expected.
		back(answer, detail);
		waitText(detail.get(), R.id.exam_startexam_detail_tvInfo, "已交卷，等待老师评阅");
		// Reads the takers as the teacher; the first record must be posted and scored 5.
		JSONArray takers = call(TEACHER, READ + "Exam.ashx", "my_exam_takelist", "exam_id", "" + examId).getJSONArray("data");
		assertTrue(takers.getJSONObject(0).getBoolean("posted"));
		assertEquals(5, takers.getJSONObject(0).getInt("score"));

		// a graded exam whose answers may be viewed
		click(detail.get(), R.id.llbtnBack);
		// Resuming the list again lets the seeded graded exam row be awaited in the same ListView.
		back(detail.get(), list);
		assertTrue(awaitRowText(exams, "五月数学小测").endsWith("|已结束|40分|"));
		tapRow(exams, "五月数学小测");
		ActivityController<ExamExamDetailActivity> graded = open(list.get(), ExamExamDetailActivity.class);
		waitText(graded.get(), R.id.exam_startexam_detail_tvTakeScore, "40分");
		assertEquals("查看详情", text(graded.get(), R.id.exam_startexam_detail_tvLookInfo));
		click(graded.get(), R.id.exam_startexam_detail_llLookInfo);
		ListView paper = (ListView) open(graded.get(), ExamParsePaperActivity.class).get().findViewById(R.id.exam_parse_lvContent);
		String last = awaitRowText(paper, "长方形");
		// The review row shows the student's answer, the points given, then the correct answer,
		// each as its own text view.
		assertTrue(last, last.contains("|周长 26 厘米，面积 20 平方厘米。|本题得分：20|正确答案：|周长 26 厘米，面积 40 平方厘米。|"));
	}
}
