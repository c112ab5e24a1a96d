/*
 * Follows a signed-in student from the home screen's teacher grid to that teacher's course list
 * and into one course. It checks the header, catalogue, introduction and the rating, question and
 * note tabs once each list has loaded. Tabs are switched through tab, which other tests reuse on
 * their own course screens. From the introduction it reaches the same teacher's other course,
 * which the student has not joined, and sees its lesson refused with a toast. Each screen is
 * closed with its back button and then torn down by back, so the first course screen resumes and
 * its catalogue is checked again.
 */
package com.bravario.worlducwechat.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseCommentFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseDirectoryFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseIntroFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseNoteFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseQuestionFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocAuthorListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocCourseActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocTextPlayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A teacher's courses; a course with its catalogue, introduction, ratings, questions and notes. */
public class CourseDetailTest extends MoocTestBase {

	@Test
	public void teacherCoursesAndOneCourse() {
		MoocIndexActivity index = openMooc(STUDENT, "study123");
		clickRow((AdapterView<?>) index.findViewById(R.id.mooc_index_gvHotTeacher), "王老师");
		MoocAuthorListActivity teacher = open(index, MoocAuthorListActivity.class);
		assertEquals("王老师", text(teacher, R.id.mooc_index_tvName));
		ListView taught = (ListView) teacher.findViewById(R.id.mooc_index_lvContent);
		clickRow(taught, "古诗词鉴赏");
		// A course of this teacher that must not be offered in the list; row gives -1 when no
		// row's text contains it.
		assertEquals(-1, row(taught, "书法练习"));
		MoocCourseActivity course = open(teacher, MoocCourseActivity.class);

		// The progress view is looked up until it exists, and then the header texts are read
		// without further waiting.
		waitFor("header", () -> course.findViewById(R.id.mooc_index_tvProgress) != null);
		assertEquals("古诗词鉴赏", text(course, R.id.mooc_index_tvCourseName));
		assertEquals("讲师：王老师", text(course, R.id.mooc_index_tvTeacher));
		assertEquals("25%", text(course, R.id.mooc_index_tvProgress));
		ExpandableListView catalog = view(fragment(course, CourseDirectoryFragment.class), R.id.elvContent);
		// Catalogue groups arrive after the screen opens; once one group shows, the other is
		// checked against all rows at once.
		waitFor("catalogue", () -> row(catalog, "唐诗") >= 0);
		assertTrue(rows(catalog).contains("诗经与楚辞"));
		CourseIntroFragment intro = fragment(course, CourseIntroFragment.class);
		assertEquals("从《诗经》到唐诗，读懂古诗词。", text(intro, R.id.mooc_index_tvDsc).trim());
		assertEquals("初中学生", text(intro, R.id.mooc_index_tvType));
		assertEquals("第一中学", text(intro, R.id.mooc_index_tvTime));

		tab(course, "评价");
		ListView ratings = view(fragment(course, CourseCommentFragment.class), R.id.mooc_index_lvContent);
		waitFor("ratings", () -> row(ratings, "讲得很好，听懂了比兴。") >= 0);
		assertTrue(rows(ratings).contains("人评价"));
		tab(course, "问题");
		ListView questions = view(fragment(course, CourseQuestionFragment.class), R.id.mooc_index_lvContent);
		waitFor("questions", () -> row(questions, "雎鸠是什么鸟？") >= 0);
		tab(course, "笔记");
		ListView notes = view(fragment(course, CourseNoteFragment.class), R.id.mooc_index_lvContent);
		waitFor("notes", () -> row(notes, "开头用了比兴手法。") >= 0 && row(notes, "《关雎》是《诗经》的第一篇。") >= 0);
		// This note text must never reach the course's shared notes.
		assertEquals(-1, row(notes, "我的私密笔记"));

		// the teacher's other course from the introduction: its hours are closed until I join
		intro.getView().findViewById(R.id.mooc_index_ivLookCourse).performClick();
		MoocAuthorListActivity teacher2 = open(course, MoocAuthorListActivity.class);
		clickRow((ListView) teacher2.findViewById(R.id.mooc_index_lvContent), "Python编程入门");
		MoocCourseActivity python = open(teacher2, MoocCourseActivity.class);
		// The join label shows that this student is not in the course.
		waitFor("join button", () -> text(python, R.id.mooc_index_tvSubmit).equals("加入课程"));
		ExpandableListView pyCatalog = view(fragment(python, CourseDirectoryFragment.class), R.id.elvContent);
		// The first click expands the chapter group and the second opens its lesson.
		clickRow(pyCatalog, "开始编程");
		clickRow(pyCatalog, "第一个程序");
		Activity text = open(python, MoocTextPlayActivity.class);
		// The lesson screen closes itself, so isFinishing turns true right after the refusal.
		waitFor("refused", () -> text.isFinishing());
		assertEquals("课时暂时不支持预览，请申请或加入课程后查看！", ShadowToast.getTextOfLatestToast());
		back(text);
		// Each screen is closed with its own back button first, because back waits for the screen
		// to be finishing; back(list) returns the first course screen.
		click(python, R.id.llbtnBack);
		Activity list = back(python);
		click(list, R.id.llbtnBack);
		back(list);

		// back on the first course, its own catalogue shows again
		assertTrue(rows(catalog), rows(catalog).contains("诗经与楚辞"));
	}

	/** Taps a tab of the course screen. */
	static void tab(MoocCourseActivity course, String title) {
		// The tab strip's first child holds one view per tab; a tab's texts are its title plus
		// '|', so only an exact title matches.
		android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) course.findViewById(R.id.mooc_index_pstTab)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (texts(strip.getChildAt(i)).equals(title + "|")) {
				strip.getChildAt(i).performClick();
				return;
			}
		}
		// An unknown title fails the test instead of leaving the current tab shown.
		throw new AssertionError("no tab " + title);
	}
}
