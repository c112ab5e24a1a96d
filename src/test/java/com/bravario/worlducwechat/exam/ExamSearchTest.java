/*
 * Searches papers in three ways from the student's index. A level tile opens a search preset to
 * that level. A keyword is typed and submitted with the keyboard's search action. A two-level
 * popup picks a school type and then a school. The result rows are reduced to paper names by
 * `names`, and the last result opens its detail screen.
 */
package com.bravario.worlducwechat.exam;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamPaperDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamSearchActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamStudentIndexActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

/** Search papers by keyword, by a school level tile, and by school type and school in the popup. */
public class ExamSearchTest extends ExamTestBase {

	@Test
	public void searchByKeywordLevelAndSchool() {
		ActivityController<ExamStudentIndexActivity> index = examIndex(STUDENT, ExamStudentIndexActivity.class);
		// a level tile: 高职 lists the papers of vocational colleges only
		click(index.get(), R.id.exam_index_rlGaozhi);
		ExamSearchActivity level = open(index.get(), ExamSearchActivity.class).get();
		ListView list = (ListView) level.findViewById(R.id.exam_search_lvContent);
		awaitRow(list, "大学英语模拟卷");
		// The heading combines the level with the 最新 ordering.
		assertEquals("高职-最新", text(level, R.id.exam_search_tvSearchName));
		assertEquals("[大学英语模拟卷]", names(list).toString());
		level.finish();

		click(index.get(), R.id.exam_index_rlSearch);
		ExamSearchActivity search = open(index.get(), ExamSearchActivity.class).get();
		ListView all = (ListView) search.findViewById(R.id.exam_search_lvContent);
		awaitRow(all, "物理实验测验");
		// With no filter, all five papers are listed.
		assertEquals(5, names(all).size());

		EditText key = (EditText) search.findViewById(R.id.exam_search_etSearch);
		key.setText("数学");
		// `onEditorAction` stands in for the keyboard's search key, which starts the keyword
		// search.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor("papers named 数学", () -> names(all).size() == 2);
		assertEquals("[数学随机练习卷, 数学单元练习]", names(all).toString());

		// school type, then school: 初中 (primary and secondary schools) → 实验小学 has no paper yet
		click(search, R.id.exam_search_llInfo);
		ListView types = (ListView) popup().findViewById(R.id.exam_popup_lvOneLevel);
		ListView schools = (ListView) popup().findViewById(R.id.exam_popup_lvTwoLevel);
		tapRow(types, "初中");
		waitFor("schools of the type", () -> rows(schools).size() == 3);
		// The school list for a type starts with a 全部 entry.
		assertEquals("[全部|, 第一中学|, 实验小学|]", rows(schools).toString());
		tapRow(schools, "实验小学");
		assertEquals("初中-实验小学", text(search, R.id.exam_search_tvSearchName));
		// Picking a school clears the keyword, so the search runs by school alone.
		assertEquals("", key.getText().toString());
		View none = search.findViewById(R.id.tvLoadingInfo);
		// `tvLoadingInfo` becomes visible when a search returns no papers.
		waitFor("no papers of that school", () -> none.getVisibility() == View.VISIBLE);

		click(search, R.id.exam_search_llInfo);
		tapRow(types, "高等");
		waitFor("schools of the type", () -> rows(schools).size() == 2);
		tapRow(schools, "理工大学");
		waitFor("the paper of 理工大学", () -> names(all).toString().equals("[物理实验测验]"));
		tapRow(all, "物理实验测验");
		ExamPaperDetailActivity detail = open(search, ExamPaperDetailActivity.class).get();
		waitText(detail, R.id.exam_detail_tvEName, "理工大学");
	}

	/** Paper names shown in the result list. */
	private static List<String> names(ListView list) {
		// The 最新 field of the newest row is dropped first; for example, `最新|数学随机练习卷|…` becomes
		// `数学随机练习卷`.
		return rows(list).stream().map(r -> r.replaceFirst("^最新\\|", "").split("\\|")[0]).collect(Collectors.toList());
	}
}
