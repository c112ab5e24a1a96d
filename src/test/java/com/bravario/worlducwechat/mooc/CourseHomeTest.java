/*
 * Checks the course home as a student sees it: the hot and new lists, the teacher grid, a course
 * kept off both lists and a banner that turns without any swipe. It then opens courses by type,
 * narrows them by category through a two-level popup and switches type through a second popup,
 * checking the list after each choice. Leaving and entering again with another type must build a
 * new category popup holding that type's groups. Search is tried last, once with a hit and once
 * with nothing found. latestPopup reads the most recent popup the application showed, so each
 * lookup gets the one just opened.
 */
package com.bravario.worlducwechat.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocSearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Course home: banner, hot and new courses, teachers; courses by type and category; search. */
public class CourseHomeTest extends MoocTestBase {

	@Test
	public void browseByTypeAndCategoryAndSearch() {
		MoocIndexActivity index = openMooc(STUDENT, "study123");
		AdapterView<?> hot = (AdapterView<?>) index.findViewById(R.id.mooc_index_lvHotCourse);
		AdapterView<?> fresh = (AdapterView<?>) index.findViewById(R.id.mooc_index_lvNewCourse);
		AdapterView<?> teachers = (AdapterView<?>) index.findViewById(R.id.mooc_index_gvHotTeacher);
		waitFor("home lists", () -> fresh.getCount() == 4 && teachers.getCount() > 0);
		assertEquals(4, hot.getCount());
		// rows puts a '|' after every text, so startsWith with the title and '|' demands that the
		// first row's first text is exactly that title.
		assertTrue(rows(hot), rows(hot).startsWith("古诗词鉴赏|"));
		assertTrue(rows(fresh).startsWith("几何初步|"));
		assertTrue(rows(teachers).contains("王老师"));
		assertTrue(rows(hot) + rows(fresh), !(rows(hot) + rows(fresh)).contains("书法练习"));
		ViewPager banner = (ViewPager) index.findViewById(R.id.mooc_index_vpImg);
		int shown = banner.getCurrentItem();
		// The current page is saved first, and the wait ends only when the pager has moved on by
		// itself.
		waitFor("banner turns", () -> banner.getCurrentItem() != shown);

		// 基础教育, then 数学 → 几何 in the category popup, then 高等教育 as type
		click(index, R.id.mooc_index_rlJiChu);
		MoocClassActivity byType = open(index, MoocClassActivity.class);
		ListView courses = (ListView) byType.findViewById(R.id.mooc_index_lvContent);
		waitFor("type 1 courses", () -> row(courses, "代数基础") >= 0 && row(courses, "几何初步") >= 0);
		assertEquals(-1, row(courses, "Python编程入门"));
		click(byType, R.id.mooc_index_llCourse);
		// The popup's content view is kept so that a rebuilt popup can be told from this one
		// later.
		View popup = latestPopup().getContentView();
		ListView groups = (ListView) popup.findViewById(R.id.exam_popup_lvOneLevel);
		// The exact list: three groups, each one row ending in '|' and a newline.
		assertEquals("全部课程|\n语文|\n数学|\n", rows(groups));
		clickRow(groups, "数学");
		// The second level fills only after a group has been chosen in the first.
		clickRow((ListView) popup.findViewById(R.id.exam_popup_lvTwoLevel), "几何");
		assertEquals("数学-几何", text(byType, R.id.mooc_index_tvCourse));
		waitFor("geometry only", () -> row(courses, "代数基础") < 0 && row(courses, "几何初步") >= 0);
		click(byType, R.id.mooc_index_llTitle);
		clickRow((ListView) latestPopup().getContentView().findViewById(R.id.exam_popup_lvContent), "高等教育");
		waitFor("type 3 courses", () -> row(courses, "唐宋散文") >= 0 && row(courses, "几何初步") < 0);

		// back and in again: the category popup is built afresh, with one "全部课程" group
		click(byType, R.id.llbtnBack);
		back(byType);
		click(index, R.id.mooc_index_rlGaodeng);
		MoocClassActivity again = open(index, MoocClassActivity.class);
		// The click sits inside the condition, so the category popup is requested again on each
		// check until a showing popup with a new content view appears.
		waitFor("categories", () -> {
			again.findViewById(R.id.mooc_index_llCourse).performClick();
			return latestPopup() != null && latestPopup().isShowing() && latestPopup().getContentView() != popup;
		});
		assertEquals("全部课程|\n文学|\n", rows((ListView) latestPopup().getContentView().findViewById(R.id.exam_popup_lvOneLevel)));
		latestPopup().dismiss();

		// search from the category screen
		click(again, R.id.llbtnRight);
		MoocSearchActivity search = open(again, MoocSearchActivity.class);
		type(search, R.id.mooc_index_etSearch, "python");
		((android.widget.TextView) search.findViewById(R.id.mooc_index_etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) search.findViewById(R.id.mooc_index_lvContent);
		waitFor("search result", () -> row(found, "Python编程入门") >= 0);
		type(search, R.id.mooc_index_etSearch, "量子力学");
		((android.widget.TextView) search.findViewById(R.id.mooc_index_etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty result shows the loading info view in place of rows.
		waitFor("nothing found", () -> search.findViewById(R.id.tvLoadingInfo).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", text(search, R.id.tvLoadingInfo));
	}

	private static PopupWindow latestPopup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
