/*
 * Collects a paper and previews it with answers. Any earlier collection of 大学英语模拟卷 is removed
 * first, so the detail screen starts from the uncollected state. Collecting it into 语文 turns the
 * detail's button into a preview link, which `collectedIn` confirms on the server. The preview
 * shows each question's correct answer and analysis. A second collect from the index row is
 * refused as a duplicate.
 */
package com.bravario.worlducwechat.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamPaperDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamPreviewPaperActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamSelectSubjectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherIndexActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A paper's details; collecting it into one of my subjects; previewing it with answers and analysis. */
public class ExamPaperTest extends ExamTestBase {

	@Test
	public void collectThenPreviewWithAnswers() throws Exception {
		uncollect("大学英语模拟卷");
		ActivityController<ExamTeacherIndexActivity> index = examIndex(TEACHER, ExamTeacherIndexActivity.class);
		ListView list = (ListView) index.get().findViewById(R.id.exam_index_lvContent);
		// a teacher's row offers self-test and collecting
		assertTrue(awaitRowText(list, "大学英语模拟卷").endsWith("|自测|收藏|"));
		tapRow(list, "大学英语模拟卷");
		ActivityController<ExamPaperDetailActivity> detail = open(index.get(), ExamPaperDetailActivity.class);
		// not mine and not collected: the details come from the paper's introduction
		waitText(detail.get(), R.id.exam_detail_tvAuthor, "陈教授");
		assertEquals("收藏试卷", text(detail.get(), R.id.exam_detail_tvLookInfo));

		click(detail.get(), R.id.exam_detail_llLookInfo);
		ExamSelectSubjectActivity subjects = open(detail.get(), ExamSelectSubjectActivity.class).get();
		ListView lv = (ListView) subjects.findViewById(R.id.lvContent);
		awaitRow(lv, "数学");
		// The subject picker lists only the teacher's two subjects.
		assertEquals("[语文|, 数学|]", rows(lv).toString());
		tapRow(lv, "语文");
		waitToast("收藏成功");
		back(subjects, detail);
		// Up to ten seconds of looper time are run so the detail reloads after collecting and its
		// label becomes 查看题型.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("查看题型", text(detail.get(), R.id.exam_detail_tvLookInfo));
		assertEquals("语文", collectedIn("大学英语模拟卷"));

		click(detail.get(), R.id.exam_detail_llLookInfo);
		ExamPreviewPaperActivity preview = open(detail.get(), ExamPreviewPaperActivity.class).get();
		ListView questions = (ListView) preview.findViewById(R.id.exam_parse_lvContent);
		// The preview is loaded once all three questions are shown.
		waitFor("the questions", () -> rows(questions).size() == 3);
		assertEquals("3道题", text(preview, R.id.exam_preview_tvQuestionCount));
		String first = rows(questions).get(0);
		assertTrue(first, first.startsWith("一 单项选择题|"));
		// An analysis with no text is shown as 暂无.
		assertTrue(first, first.contains("|1、She ____ to school every day.|正确答案：|B|解析：|暂无|"));
		assertTrue(rows(questions).get(2).contains("|3、把“我爱读书”译成英语。|正确答案：|I love reading.|"));

		// collecting it again from the index row is refused
		int at = rowWith(list, "大学英语模拟卷");
		assertTrue(row(list, at).findViewById(R.id.exam_item_index_llCollection).performClick());
		ListView again = (ListView) open(index.get(), ExamSelectSubjectActivity.class).get().findViewById(R.id.lvContent);
		tapRow(again, "数学");
		// The paper is already collected in 语文, so collecting it into 数学 is refused too.
		waitToast("试卷已收藏过了");
	}

	/** Removes the teacher's collection of the paper, if there is one, so the test starts from an uncollected paper. */
	private static void uncollect(String paper) throws Exception {
		JSONArray rows = call(TEACHER, READ + "Paper.ashx", "my_paper_collect_timeline", "page", "1", "count", "50")
				.getJSONObject("data").getJSONArray("datas");
		// Every matching collection is deleted, not only the first, so no collection of the paper
		// is left in the first 50 rows.
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getJSONObject("paper").getString("name").equals(paper)) {
				call(TEACHER, WRITE + "Collect.ashx", "delete_paper_collect", "id", rows.getJSONObject(i).getString("id"));
			}
		}
	}

	/**
	 * Returns the subject name of the first collection row for the paper among the first 50, or
	 * null when there is none.
	 */
	private static String collectedIn(String paper) throws Exception {
		JSONArray rows = call(TEACHER, READ + "Paper.ashx", "my_paper_collect_timeline", "page", "1", "count", "50")
				.getJSONObject("data").getJSONArray("datas");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.getJSONObject("paper").getString("name").equals(paper)) {
				return r.getString("subjectname");
			}
		}
		return null;
	}
}
