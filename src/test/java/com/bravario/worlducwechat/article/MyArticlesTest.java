/*
 * A UI run over the teacher's own article list that checks the seeded titles, the view-count line
 * and the switch to the overall adapter. It opens the column popup, narrows by one top-level and
 * one second-level column, and waits for the filtered list. It then refreshes the columns from the
 * same popup and resets to all articles. The popup object is fetched once and reused, so both
 * later actions act on the same window.
 */
package com.bravario.worlducwechat.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleOverallListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** My articles, filtered by column; the column popup refreshed. */
public class MyArticlesTest extends ArticleTestBase {

	@Test
	public void browseFilterByColumnAndRefreshColumns() {
		ArticleListActivity list = myArticles();
		ListView lv = articleList(list);
		assertTrue(titles(list).containsAll(Arrays.asList("冬日随想", "怎样读一本书", "《背影》教学设计")));
		// The first row's count line must read as digits, "浏览", a space, digits, "评论", for example
		// "12浏览 3评论".
		assertTrue(rowTexts(lv, R.id.item_articlelist_tvArticleNumInfo).get(0).matches("\\d+浏览 \\d+评论"));
		click(list, R.id.articlelistActivity_llBtnShowMode);
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter and the
		// real adapter is the one it wraps.
		assertTrue(lv.getAdapter() instanceof android.widget.HeaderViewListAdapter
				&& ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() instanceof ArticleOverallListAdapter);
		assertEquals("王老师", rowTexts(lv, R.id.item_articlelist_tvName).get(0));

		click(list, R.id.articlelistActivity_llBtnTitle);
		PopupWindow popup = org.robolectric.Shadows.shadowOf(list.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView one = (ListView) popup.getContentView().findViewById(R.id.popupwindow_column_lvOneLevel);
		ListView two = (ListView) popup.getContentView().findViewById(R.id.popupwindow_column_lvTwoLevel);
		assertEquals(Arrays.asList("教学资料", "随笔", "默认栏目"), rowTexts(one, R.id.item_columns_tvColumnName));
		clickRow(one, 0);
		// Tapping the first top-level column fills the second list with that column's children.
		assertEquals(Arrays.asList("语文教案", "阅读指导"), rowTexts(two, R.id.item_columns_tvColumnName));
		clickRow(two, 1);
		// The navigation label changes at once, while the filtered articles arrive later and are
		// waited for.
		assertEquals("教学资料 > 阅读指导", text(list, R.id.articlelistActivity_tvNavigation));
		waitFor("filtered", () -> titles(list).equals(Arrays.asList("怎样读一本书")));

		click(list, R.id.articlelistActivity_llBtnTitle);
		// performClick returns true only when a listener is attached, so this also asserts that
		// the refresh entry is wired.
		assertTrue(popup.getContentView().findViewById(R.id.popupwindow_column_llTop).performClick());
		waitFor("columns refreshed", () -> "栏目刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(popup.getContentView().findViewById(R.id.popupwindow_column_rlLeftTop).performClick());
		// The reset is shown in the navigation label immediately, before the full list has
		// reloaded.
		assertEquals("全部文章", text(list, R.id.articlelistActivity_tvNavigation));
		waitFor("all articles", () -> titles(list).containsAll(Arrays.asList("冬日随想", "怎样读一本书")));
	}
}
