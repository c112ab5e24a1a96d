/*
 * Checks the student's exam index and one paper's details. The index list is awaited, and its row
 * texts, joined with `|`, are compared for order and content. Tapping the fourth paper opens its
 * detail screen, whose score, time, parts and collect label are checked.
 */
package com.bravario.worlducwechat.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamPaperDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamStudentIndexActivity;

import org.junit.Test;

/** The student's exam index lists the latest papers; a row opens the paper's details. */
public class ExamIndexTest extends ExamTestBase {

	@Test
	public void studentIndexListsLatestPapers() {
		ExamStudentIndexActivity index = examIndex(STUDENT, ExamStudentIndexActivity.class).get();
		ListView list = (ListView) index.findViewById(R.id.exam_index_lvContent);
		awaitRow(list, "数学随机练习卷");
		// newest first, the first one flagged
		assertTrue(rows(list).get(0).startsWith("最新|数学随机练习卷|试卷总分20分，答题时间20分钟|王老师|第一中学|数学|2024-05-10 08:00|"));
		// Row 3 is the fourth paper and carries no 最新 field.
		assertTrue(rows(list).get(3).startsWith("大学英语模拟卷|试卷总分50分，答题时间45分钟|陈教授|城市职业技术学院|英语|"));

		tapRow(list, "大学英语模拟卷");
		ExamPaperDetailActivity detail = open(index, ExamPaperDetailActivity.class).get();
		waitText(detail, R.id.exam_detail_tvTitle, "大学英语模拟卷");
		assertEquals("50分", text(detail, R.id.exam_detail_tvTotalScore));
		assertEquals("2024/03/12 14:00", text(detail, R.id.exam_detail_tvCreateTime));
		// a paper the student has not worked on: its parts only, no right to the questions yet
		ListView parts = (ListView) detail.findViewById(R.id.exam_detail_lvQuestion);
		// Each part shows answered/total, here 0/1 because the paper has not been worked on.
		assertEquals("[单选题0/1|, 判断题0/1|, 翻译题0/1|]", rows(parts).toString());
		assertEquals("收藏试卷", text(detail, R.id.exam_detail_tvLookInfo));
	}
}
