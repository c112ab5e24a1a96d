/*
 * Walks the teacher's paper screens. The paper list is filtered by subject through a popup, and
 * previews are checked for their part headings and for the part menu's jump. The collected papers
 * are filtered by subject, and one collection is cancelled through the row's menu, which the
 * server confirms. A collection is re-added first so the cancel step always has something to
 * remove.
 */
package com.bravario.worlducwechat.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamPreviewPaperActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamPreviewPaperTwoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherCollectListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherPaperListActivity;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSubjectInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The teacher's papers by subject, and the collected papers (filtered, one collection cancelled). */
public class ExamMyPapersTest extends ExamTestBase {

	@Test
	public void myPapersBySubjectAndCollectedPapers() {
		// 物理实验测验 collected into 数学 (as seeded; again if an earlier run cancelled it)
		call(TEACHER, WRITE + "Collect.ashx", "add_paper_collect", "paper_id", "5", "subject_id", "2");
		ActivityController<ExamTeacherIndexActivity> index = examIndex(TEACHER, ExamTeacherIndexActivity.class);
		// Waits until the index has filled the static subject list, before the paper list that
		// filters by subject is opened.
		waitFor("my subjects", () -> ExamSubjectInfo.subjectInfos != null);
		click(index.get(), R.id.exam_index_rlExamPaper);
		ExamTeacherPaperListActivity papers = open(index.get(), ExamTeacherPaperListActivity.class).get();
		ListView list = (ListView) papers.findViewById(R.id.exam_list_lvContent);
		awaitRow(list, "语文期中测试卷");
		// Own papers are listed newest first, with name, subject and time.
		assertEquals("[数学单元练习|数学|2024/05/06 10:30|, 语文期中测试卷|语文|2024/04/20 09:00|]", rows(list).toString());
		// random papers in the other tab
		click(papers, R.id.exam_list_tvReceive);
		assertEquals("[数学随机练习卷|数学|2024/05/10 08:00|]", rows(list).toString());
		// its preview heads each part
		tapRow(list, "数学随机练习卷");
		ExamPreviewPaperTwoActivity random = open(papers, ExamPreviewPaperTwoActivity.class).get();
		ListView parts = (ListView) random.findViewById(R.id.exam_parse_lvContent);
		waitFor("the parts", () -> rows(parts).size() > 0);
		assertTrue(rows(parts).get(0), rows(parts).get(0).startsWith("一 单项选择题|一、单项选择题（本题共"));
		random.finish();
		// Switching back to the own-papers tab makes the subject filter below apply to those
		// papers.
		click(papers, R.id.exam_list_tvSend);

		click(papers, R.id.exam_list_llInfo);
		tapRow((ListView) popup().findViewById(R.id.exam_popup_lvContent), "语文");
		assertEquals("语文", text(papers, R.id.exam_list_tvTitle));
		// The filtered list reloads asynchronously, so the test waits for the exact rows instead
		// of asserting them at once.
		waitFor("the 语文 papers", () -> rows(list).toString().equals("[语文期中测试卷|语文|2024/04/20 09:00|]"));

		// the paper's preview; its part menu jumps to the part's first question, below the header row
		tapRow(list, "语文期中测试卷");
		ExamPreviewPaperActivity preview = open(papers, ExamPreviewPaperActivity.class).get();
		ListView questions = (ListView) preview.findViewById(R.id.exam_parse_lvContent);
		// Seven rows, part header rows plus question rows, show that the preview has loaded.
		waitFor("the questions", () -> rows(questions).size() == 7);
		click(preview, R.id.llInfo);
		tapRow((ListView) popup().findViewById(R.id.exam_popup_lvContent), "多选题");
		// The jump is posted to the main looper, so the looper is idled before the position is
		// read.
		ShadowLooper.idleMainLooper();
		assertEquals(3, questions.getFirstVisiblePosition());
		assertTrue(texts(questions.getChildAt(0)).startsWith("二 多项选择题|"));
		preview.finish();
		// Both screens are finished so the index is in front again for the collection tile.
		papers.finish();

		click(index.get(), R.id.exam_index_rlCollection);
		ExamTeacherCollectListActivity collected = open(index.get(), ExamTeacherCollectListActivity.class).get();
		ListView lv = (ListView) collected.findViewById(R.id.exam_list_lvContent);
		awaitRow(lv, "物理实验测验");
		click(collected, R.id.exam_list_llInfo);
		tapRow((ListView) popup().findViewById(R.id.exam_popup_lvContent), "数学");
		waitFor("the papers collected into 数学", () -> rows(lv).size() == 1 && rows(lv).get(0).startsWith("物理实验测验|数学|"));

		// The pull box opens a menu; 取消收藏 then needs a confirm.
		assertTrue(row(lv, awaitRow(lv, "物理实验测验")).findViewById(R.id.exam_list_cbPull).performClick());
		clickText(dialog(), "取消收藏");
		clickText(dialog(), "确定");
		waitToast("取消收藏成功！");
		// The row disappears from the list without a reload once the toast appears.
		assertEquals(0, rows(lv).size());
		assertFalse(call(TEACHER, READ + "Paper.ashx", "my_paper_collect_timeline", "page", "1", "count", "50").toString().contains("物理实验测验"));
	}
}
