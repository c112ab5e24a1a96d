/*
 * An end-to-end UI run as the teacher that publishes a note through the service and finds it under
 * a column filter. It reads another article with its comments, then opens the note's editor and
 * moves the note to another column through the article menu. Finally it deletes the note from the
 * unfiltered list and checks both the list and the server. The `popup` view taken from the first
 * filter is reused later to reset the filter, so the steps must stay in this order.
 */
package com.bravario.worlducwechat.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.AritcleWebListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleEditActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleService;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsSelectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleBriefInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Reading my article with its comments; moving, editing and deleting it. */
public class MyArticleTest extends ArticleTestBase {

	@Test
	public void readMoveEditAndDeleteMyArticle() throws Exception {
		MainActivity main = loginAs(TEACHER, TEACHER_PSW);
		// The note is created over the service rather than the UI, so the list must later show it
		// without any publish screen in between.
		new ArticleService().publishArticle("待整理的笔记", "<p>先记下来，再慢慢整理。</p>", 2);
		click(main, R.id.pageSpace_rlBtnArticle);
		ArticleListActivity list = open(main, ArticleListActivity.class);
		// The column popup is only tried once the columns are cached as well as the articles being
		// listed. Idling the main looper afterwards runs any posted UI work before the title is
		// tapped.
		waitFor("articles and columns", () -> titles(list).contains("待整理的笔记") && columnsCached());
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		click(list, R.id.articlelistActivity_llBtnTitle);
		// This popup view is kept and used again near the end to switch the list back to all
		// articles.
		View popup = Shadows.shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
		clickRow((ListView) popup.findViewById(R.id.popupwindow_column_lvOneLevel), 0);
		clickRow((ListView) popup.findViewById(R.id.popupwindow_column_lvTwoLevel), 0);
		// The filter's result is exact: the note and one seeded article, in this order.
		waitFor("教学资料 > 语文教案", () -> titles(list).equals(Arrays.asList("待整理的笔记", "《背影》教学设计")));

		AritcleWebListActivity web = openRow(list, "《背影》教学设计");
		ArticleShowActivity show = fullText(web);
		ExpandableListView comments = (ExpandableListView) show.findViewById(R.id.articleShow_lvComment);
		// Comments load separately from the article text, so the test waits until at least two
		// comment groups are present.
		waitFor("comments", () -> comments.getExpandableListAdapter().getGroupCount() >= 2);
		assertTrue(text(show, R.id.articleShow_tvContent).startsWith("教学目标"));
		assertEquals("王老师", text(show, R.id.articleShow_tvName));
		click(show, R.id.articleShow_llbtnBack);
		back(show, web);
		click(web, R.id.articleWebList_llbtnBack);
		back(web, list);

		web = openRow(list, "待整理的笔记");
		show = fullText(web);
		assertEquals("语文教案", text(show, R.id.articleShow_tvClass));
		menu(show, R.id.dialog_aritclemenu_llBtnEdit);
		ArticleEditActivity edit = open(show, ArticleEditActivity.class);
		assertEquals("待整理的笔记", text(edit, R.id.articleEdit_etTitle));
		assertEquals("先记下来，再慢慢整理。", text(edit, R.id.articleEdit_etContent).trim());
		pickColumn(edit, R.id.articleEdit_rlSelectedColumn, 1, 0);
		assertEquals("生活感悟>", text(edit, R.id.articleEdit_tvSelectedColumn));
		// The editor is left with its back button. The column change checked further down comes
		// from the move menu, not from the column picked here.
		click(edit, R.id.articleEdit_llbtnBack);

		// moved to 随笔 > 生活感悟, it leaves the list filtered on 语文教案
		menu(show, R.id.dialog_aritclemenu_llBtnMove);
		ColumnsSelectActivity move = open(show, ColumnsSelectActivity.class);
		clickRow((ListView) move.findViewById(R.id.columnsSelect_lvOneLevel), 1);
		clickRow((ListView) move.findViewById(R.id.columnsSelect_lvTwoLevel), 0);
		click(move, R.id.columnsSelect_tvComplete);
		waitFor("moved", () -> "移动成功！".equals(ShadowToast.getTextOfLatestToast()));
		back(move, show);
		assertEquals("生活感悟", text(show, R.id.articleShow_tvClass));
		click(show, R.id.articleShow_llbtnBack);
		back(show, web);
		click(web, R.id.articleWebList_llbtnBack);
		back(web, list);
		// After the move the list, still filtered on the old column, holds only the other article.
		assertEquals(Arrays.asList("《背影》教学设计"), titles(list));

		popup.findViewById(R.id.popupwindow_column_rlLeftTop).performClick();
		waitFor("all articles", () -> titles(list).contains("待整理的笔记"));
		web = openRow(list, "待整理的笔记");
		show = fullText(web);
		menu(show, R.id.dialog_aritclemenu_llBtnDelete);
		clickDialog(R.id.dialog_messageform_tvCommit);
		back(show, web);
		back(web, list);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(titles(list).contains("待整理的笔记"));
		// The deletion is also checked against the first page of new articles from the server, not
		// only against the list on screen.
		for (ArticleBriefInfo a : new ArticleService().getNewArticleBriefInfos(1)) {
			assertFalse("deleted on the server", a.getTitle().equals("待整理的笔记"));
		}
	}

	/**
	 * Taps the list row with this exact title and returns the web-list activity that the tap
	 * starts.
	 */
	private AritcleWebListActivity openRow(ArticleListActivity list, String title) {
		clickRow(articleList(list), title);
		return open(list, AritcleWebListActivity.class);
	}

	/** Taps the article above its comments and waits for the whole article. */
	private ArticleShowActivity fullText(AritcleWebListActivity web) {
		clickRow((ListView) web.findViewById(R.id.articleWebList_lvComment), 0);
		ArticleShowActivity show = open(web, ArticleShowActivity.class);
		// The column label is filled only when the article has loaded, so an empty label means the
		// screen is not ready.
		waitFor("article", () -> !text(show, R.id.articleShow_tvClass).isEmpty());
		return show;
	}

	/**
	 * Opens the article's "more" menu and taps one of its entries; item must be a view id inside
	 * that menu dialog.
	 */
	private static void menu(ArticleShowActivity show, int item) {
		click(show, R.id.articleShow_imgMenuMore);
		clickDialog(item);
	}
}
