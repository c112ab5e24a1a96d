/*
 * Opens a lesson's text and its question list, asks a new question and checks that it is listed
 * above the existing one. It then opens another person's question and checks the detail screen's
 * question and course title. It answers that question and deletes the answer through its row's
 * delete button and a confirm dialog. After walking back through each screen with back, the
 * course's question tab must show the newly asked question.
 */
package com.bravario.worlducwechat.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseDirectoryFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseQuestionFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.HourQuestionAddActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocCourseActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocHourQuestionListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocMyAskAnswerDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocTextPlayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Questions on an hour: read, ask; a question's answers: answer, delete my answer. */
public class HourQuestionsTest extends MoocTestBase {

	@Test
	public void askAnswerAndDelete() {
		MoocIndexActivity index = openMooc(STUDENT, "study123");
		clickRow((ListView) index.findViewById(R.id.mooc_index_lvHotCourse), "古诗词鉴赏");
		MoocCourseActivity course = open(index, MoocCourseActivity.class);
		ExpandableListView catalog = view(fragment(course, CourseDirectoryFragment.class), R.id.elvContent);
		clickRow(catalog, "诗经与楚辞");
		clickRow(catalog, "关雎");
		MoocTextPlayActivity poem = open(course, MoocTextPlayActivity.class);
		waitFor("text", () -> text(poem, R.id.mooc_index_tvContent).contains("关关雎鸠"));
		click(poem, R.id.mooc_index_tvContent);
		click(poem, R.id.mooc_index_ivAsk);
		MoocHourQuestionListActivity questions = open(poem, MoocHourQuestionListActivity.class);
		ListView asked = (ListView) questions.findViewById(R.id.mooc_index_lvContent);
		// Rows read author then question text, each followed by '|'.
		waitFor("questions", () -> row(asked, "赵丽|雎鸠是什么鸟？") >= 0);

		// ask
		click(questions, R.id.mooc_index_llBtnComment);
		HourQuestionAddActivity ask = open(questions, HourQuestionAddActivity.class);
		// The ask screen shows the title of the lesson it was opened from.
		assertEquals("关雎", text(ask, R.id.mooc_index_tvHourTitle));
		type(ask, R.id.mooc_index_etContent, "“在河之洲”的洲是什么？");
		// The ask screen submits from the title bar's right button.
		click(ask, R.id.llbtnRight);
		back(ask);
		String shown = rows(asked);
		// indexOf compares positions within the rows text, so the new question must come first.
		assertTrue(shown, shown.contains("李明|“在河之洲”的洲是什么？") && shown.indexOf("在河之洲") < shown.indexOf("雎鸠是什么鸟"));

		// answer someone's question, then delete my answer
		clickRow(asked, "雎鸠是什么鸟？");
		MoocMyAskAnswerDetailActivity detail = open(questions, MoocMyAskAnswerDetailActivity.class);
		ListView answers = (ListView) detail.findViewById(R.id.mooc_index_lvContent);
		waitFor("answers", () -> row(answers, "王老师|一种水鸟，也叫王雎。") >= 0);
		assertEquals("雎鸠是什么鸟？", text(detail, R.id.mooc_index_tvContent));
		assertEquals("古诗词鉴赏", text(detail, R.id.mooc_index_tvCourseTitle));
		// Own answers show a delete label between author and text.
		assertTrue(rows(answers), rows(answers).contains("李明|删除|好像是鱼鹰。"));
		type(detail, R.id.mooc_index_etAnswer, "是一种水鸟");
		click(detail, R.id.mooc_index_llSubmitComment);
		waitFor("my answer", () -> row(answers, "李明|删除|是一种水鸟") >= 0);
		// A fresh row view from the adapter carries the delete listener, so the on-screen row is
		// not needed; its index comes from a substring match.
		android.view.View mineRow = answers.getAdapter().getView(row(answers, "是一种水鸟"), null, answers);
		mineRow.findViewById(R.id.mooc_item_tvDelete).performClick();
		clickInDialog("确定");
		// The answer leaves the list only after the confirm, and the toast is read once it is
		// gone.
		waitFor("deleted", () -> row(answers, "是一种水鸟") < 0);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.llbtnBack);
		back(detail);

		// the question is stored
		click(questions, R.id.llbtnBack);
		back(questions);
		click(poem, R.id.mooc_index_ivBack);
		back(poem);
		CourseDetailTest.tab(course, "问题");
		ListView courseQuestions = view(fragment(course, CourseQuestionFragment.class), R.id.mooc_index_lvContent);
		waitFor("stored question", () -> row(courseQuestions, "“在河之洲”的洲是什么？") >= 0);
	}
}
