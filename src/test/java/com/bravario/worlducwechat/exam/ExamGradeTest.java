/*
 * Grades one taker's paper the way a teacher does and checks the score end to end. An exam is
 * assigned to 1003 and handed in through the API, with two of three objective answers right and a
 * free-text answer. The teacher then goes list → detail → inspect → mark and scores the free-text
 * question. The total shown in the UI is compared with the `my_exam_takelist` record on the
 * server.
 */
package com.bravario.worlducwechat.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamInspectPaperActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherExamListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherInspectActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The teacher lists the exams assigned, looks at one and grades a taker's paper. */
public class ExamGradeTest extends ExamTestBase {

	@Test
	public void gradeHandedInPaper() throws Exception {
		String name = "阅卷练习" + System.currentTimeMillis() % 100000;
		int examId = assignExam(name, 2, "1003,");
		// The paper is handed in before the teacher's screens open, so the counts already show the
		// taker.
		handIn(name);

		ActivityController<ExamTeacherIndexActivity> index = examIndex(TEACHER, ExamTeacherIndexActivity.class);
		click(index.get(), R.id.exam_index_rlExam);
		ExamTeacherExamListActivity exams = open(index.get(), ExamTeacherExamListActivity.class).get();
		ListView sent = (ListView) exams.getFragment(true).getView().findViewById(R.id.exam_list_lvContent);
		// taken out by 1 of 1 receiver
		assertTrue(awaitRowText(sent, name).endsWith("|1/1|"));
		assertTrue(text(exams, R.id.exam_list_tvSend).matches("我布置的（\\d+）"));
		tapRow(sent, name);

		ActivityController<ExamTeacherDetailActivity> detail = open(exams, ExamTeacherDetailActivity.class);
		// The detail loads asynchronously; waiting for 已领卷（1） makes sure the remaining labels are
		// filled.
		waitText(detail.get(), R.id.exam_detail_tvSend, "已领卷（1）");
		assertEquals("未领卷（0）", text(detail.get(), R.id.exam_detail_tvReceive));
		assertEquals("数学单元练习", text(detail.get(), R.id.exam_detail_tvPaperName));
		ListView users = (ListView) detail.get().findViewById(R.id.exam_detail_lvUsers);
		tapRow(users, "赵丽");

		ActivityController<ExamTeacherInspectActivity> inspect = open(detail.get(), ExamTeacherInspectActivity.class);
		ListView parts = (ListView) inspect.get().findViewById(R.id.exam_inspect_lvQuestion);
		awaitRow(parts, "解答题");
		assertEquals("赵丽", text(inspect.get(), R.id.exam_inspect_tvName));
		// Objective parts are scored automatically: one of two single-choice answers right gives
		// 10分, the true/false part gives 10分, and the free-text part stays 未评. That makes the 20分
		// total.
		assertEquals("[单选题|本题共2小题，每小题10分，共20分|10分|, 判断题|本题共1小题，每小题10分，共10分|10分|, "
				+ "解答题|本题共1小题，每小题20分，共20分|未评|]", rows(parts).toString());
		assertEquals("20分", text(inspect.get(), R.id.exam_inspect_tvTotalScore));
		tapRow(parts, "解答题");
		ExamInspectPaperActivity mark = open(inspect.get(), ExamInspectPaperActivity.class).get();
		EditText score = (EditText) mark.findViewById(R.id.exam_item_inspectpaper_evScore);
		assertTrue(score.requestFocus());
		// above the question's 20 points: held at 20, then corrected
		score.setText("25");
		assertEquals("20", score.getText().toString());
		score.setText("18");
		click(mark, R.id.exam_item_inspectpaper_tvSubmit);
		back(mark, inspect);
		// The total is the 20 auto-scored points plus the 18 given: 38分.
		assertEquals("38分", text(inspect.get(), R.id.exam_inspect_tvTotalScore));
		click(inspect.get(), R.id.exam_inspect_tvSubmit);
		waitToast("评分成功！");
		back(inspect.get(), detail);
		assertTrue(awaitRowText(users, "赵丽").endsWith("|38分|"));

		// The exam has a single receiver, so the first takelist entry is 赵丽's.
		JSONObject taker = call(TEACHER, READ + "Exam.ashx", "my_exam_takelist", "exam_id", "" + examId).getJSONArray("data").getJSONObject(0);
		assertTrue(taker.getBoolean("scored"));
		assertEquals(38, taker.getInt("score"));
	}

	/** 赵丽 takes out the paper and hands in her answers: two of three objective ones right. */
	private static void handIn(String exam) throws Exception {
		// The received exams are searched for the exam's name to get the take id, which the two
		// calls below need.
		JSONArray mine = call(ZHAO, READ + "Exam.ashx", "my_rcv_exam_timeline", "page", "1", "count", "50")
				.getJSONObject("data").getJSONArray("datas");
		String take = null;
		for (int i = 0; i < mine.length(); i++) {
			if (mine.getJSONObject(i).getJSONObject("exam").getString("name").equals(exam)) {
				take = mine.getJSONObject(i).getString("id");
			}
		}
		call(ZHAO, READ + "Exam.ashx", "take_exam_questionpart", "take_exam_id", take, "qtype", "1", "order", "1");
		// One answer per question id from 201 to 204; the type 6 answer is free text, so the
		// teacher must score it by hand.
		String answers = "[{\"type\":1,\"id\":201,\"done\":true,\"answer\":2},{\"type\":1,\"id\":202,\"done\":true,\"answer\":1},"
				+ "{\"type\":4,\"id\":203,\"done\":true,\"answer\":1},{\"type\":6,\"id\":204,\"done\":true,\"answer\":\"周长26厘米，面积40平方厘米\"}]";
		// A `flag` of 1 is expected when the answers are accepted.
		assertEquals(1, call(ZHAO, WRITE + "Exam.ashx", "take_exam_postanswer", "take_exam_id", take, "data", answers).getInt("flag"));
	}
}
