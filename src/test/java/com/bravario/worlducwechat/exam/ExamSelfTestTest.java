/*
 * Runs a full self-test of one paper as a student. The test starts or redoes the attempt, answers
 * one question, saves and leaves, then continues, answers the rest and hands it in. Handing in
 * opens marking at once: the objective parts are already scored, and the student scores the
 * free-text part. The new total is checked on the detail screen and in the self-test list. The
 * same `detail` controller is returned to after each child screen, so its labels reflect the
 * saved, continued and scored states.
 */
package com.bravario.worlducwechat.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamAnswerActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamInspectPaperActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamSelfTestDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamSelfTestInspectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamSelfTestListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamStudentIndexActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * Self-test a paper — start, save and leave, go on, hand it in — then mark my own
 * self-test, see the score, and find it among my self-tests.
 */
public class ExamSelfTestTest extends ExamTestBase {

	@Test
	public void selfTestSaveHandInMarkAndList() {
		ActivityController<ExamStudentIndexActivity> index = examIndex(STUDENT, ExamStudentIndexActivity.class);
		ListView papers = (ListView) index.get().findViewById(R.id.exam_index_lvContent);
		// The row's self-test button opens the self-test detail for that paper.
		assertTrue(row(papers, awaitRow(papers, "数学单元练习")).findViewById(R.id.exam_item_index_tvTestSelf).performClick());
		ActivityController<ExamSelfTestDetailActivity> detail = open(index.get(), ExamSelfTestDetailActivity.class);
		TextView start = (TextView) detail.get().findViewById(R.id.exam_selftest_detail_tvSubmit);
		waitText(detail.get(), R.id.exam_selftest_detail_tvTitle, "数学单元练习");
		// a new attempt: "开始自测" the first time, "重做" once the paper was tried before
		click(detail.get(), start.getVisibility() == View.VISIBLE && start.getText().toString().equals("开始自测")
				? R.id.exam_selftest_detail_tvSubmit : R.id.exam_selftest_detail_tvRedo);

		ExamAnswerActivity answer = open(detail.get(), ExamAnswerActivity.class).get();
		choose(answer, 0, "B|");
		assertEquals("[一] 单选题1/2", text(answer, R.id.tvTitle));
		// Leaving through Back with answers in progress asks whether to save them.
		click(answer, R.id.llbtnBack);
		clickText(dialog(), "保存");
		waitToast("保存成功！");
		back(answer, detail);
		// the saved attempt can be continued
		awaitRow((ListView) detail.get().findViewById(R.id.exam_selftest_detail_lvQuestion), "单选题1/2");
		// Once an attempt is saved, the detail offers 继续 and hides the start button.
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.exam_selftest_detail_tvContinue).getVisibility());
		assertEquals(View.GONE, start.getVisibility());

		click(detail.get(), R.id.exam_selftest_detail_tvContinue);
		answer = open(detail.get(), ExamAnswerActivity.class).get();
		// The answer screen is brought back to the first page after continuing, to check where the
		// saved attempt resumes.
		page(answer, 0);
		assertEquals("[一] 单选题1/2", text(answer, R.id.tvTitle));
		click(answer, R.id.exam_examtest_tvNext);
		choose(answer, 1, "C|");
		assertEquals("[一] 单选题2/2", text(answer, R.id.tvTitle));
		click(answer, R.id.exam_examtest_tvNext);
		choose(answer, 2, "T|");
		click(answer, R.id.exam_examtest_tvNext);
		((EditText) page(answer, 3).findViewById(R.id.exam_answer_etContent)).setText("周长26厘米，面积40平方厘米");
		assertEquals("[三] 解答题1/1", text(answer, R.id.tvTitle));
		// The right-hand button hands the attempt in after the 提交 confirm.
		click(answer, R.id.llbtnRight);
		clickText(dialog(), "提交");
		waitToast("提交成功！");
		back(answer, detail);

		// handed in: marking opens at once; the three objective answers are right
		ActivityController<ExamSelfTestInspectActivity> inspect = open(detail.get(), ExamSelfTestInspectActivity.class);
		ListView parts = (ListView) inspect.get().findViewById(R.id.exam_inspect_lvQuestion);
		awaitRow(parts, "解答题");
		// The two single-choice questions and the true/false question score 20 + 10 = 30 before
		// any manual mark.
		assertEquals("30分", text(inspect.get(), R.id.exam_inspect_tvTotalScore));
		assertEquals("[单选题|本题共2小题，每小题10分，共20分|20分|, 判断题|本题共1小题，每小题10分，共10分|10分|, "
				+ "解答题|本题共1小题，每小题20分，共20分|未评|]", rows(parts).toString());
		tapRow(parts, "解答题");
		ExamInspectPaperActivity mark = open(inspect.get(), ExamInspectPaperActivity.class).get();
		EditText score = (EditText) mark.findViewById(R.id.exam_item_inspectpaper_evScore);
		assertTrue(texts(mark.findViewById(R.id.exam_list_lvContent)).contains("作答：|周长26厘米，面积40平方厘米|参考答案：|周长 26 厘米，面积 40 平方厘米。|"));
		assertTrue(score.requestFocus());
		score.setText("15");
		// submitted while the score field still has the focus
		click(mark, R.id.exam_item_inspectpaper_tvSubmit);
		back(mark, inspect);
		// The 15 points given raise the total from 30 to 45分.
		assertEquals("45分", text(inspect.get(), R.id.exam_inspect_tvTotalScore));
		click(inspect.get(), R.id.exam_inspect_tvSubmit);
		waitToast("评分成功！");
		back(inspect.get(), detail);
		waitText(detail.get(), R.id.exam_selftest_detail_tvTakeScore, "45分");

		click(index.get(), R.id.exam_index_rlTest);
		ListView tests = (ListView) open(index.get(), ExamSelfTestListActivity.class).get().findViewById(R.id.exam_list_lvContent);
		String mine = awaitRowText(tests, "数学单元练习");
		// The attempt count and the date change from run to run, so they are matched by pattern;
		// only the name and the 45分 score are fixed.
		assertTrue(mine, mine.matches("数学单元练习\\|\\d+测\\|\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d\\|45分\\|"));
	}
}
