/*
 * A UI run as the teacher that publishes two articles, one from the main publish menu and one from
 * the article list. The second path also checks the empty-field toast and the chosen column's
 * label. Each article's id is looked up in its column on the server through inColumn, and both are
 * deleted through the service at the end so the server's data is left as it was.
 */
package com.bravario.worlducwechat.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticlePublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleService;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleBriefInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Publishing an article in a column, from the main menu and from my list. */
public class PublishArticleTest extends ArticleTestBase {

	@Test
	public void publishFromMyListAndFromTheMainMenu() throws Exception {
		MainActivity main = loginAs(TEACHER, TEACHER_PSW);
		// a fresh install: the picker has the columns before the article list was ever opened
		click(main, R.id.mainActivity_llbtnPublish);
		// The main publish button opens a menu dialog, and its article entry starts the publish
		// screen.
		clickDialog(R.id.dialog_menupublish_llBtnArticle);
		ArticlePublishActivity fromMenu = open(main, ArticlePublishActivity.class);
		type(fromMenu, R.id.articlePublish_etTitle, "周末随笔");
		type(fromMenu, R.id.articlePublish_etContent, "秋天的银杏很美。");
		pickColumn(fromMenu, R.id.articlePublish_rlSelectColumns, 1, 0);
		click(fromMenu, R.id.articlePublish_tvPublish);
		// The publish screen finishing is taken as the sign that the first article was sent.
		waitFor("published from the menu", fromMenu::isFinishing);
		// The id is kept so the article can be deleted at the end.
		int second = inColumn(5, "周末随笔");

		click(main, R.id.pageSpace_rlBtnArticle);
		ArticleListActivity list = open(main, ArticleListActivity.class);
		// The list's own publish button is used only after the columns are cached.
		waitFor("columns cached", () -> columnsCached());

		click(list, R.id.articlelistActivity_llBtnPublication);
		ArticlePublishActivity publish = open(list, ArticlePublishActivity.class);
		type(publish, R.id.articlePublish_etTitle, "期末复习建议");
		click(publish, R.id.articlePublish_tvPublish);
		// With only a title typed, publishing is refused with this toast and the screen stays open
		// for the remaining fields.
		assertEquals("标题，内容，栏目不能为空，请检查", ShadowToast.getTextOfLatestToast());
		type(publish, R.id.articlePublish_etContent, "每天复习一个单元。");
		pickColumn(publish, R.id.articlePublish_rlSelectColumns, 0, 1);
		assertEquals("阅读指导 >", text(publish, R.id.articlePublish_tvSelectedColumnName));
		click(publish, R.id.articlePublish_tvPublish);
		waitFor("published", () -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));
		back(publish, list);
		// The new article is at the top of the list once the test is back on it.
		assertEquals("期末复习建议", titles(list).get(0));
		int first = inColumn(3, "期末复习建议");

		// Deletion goes through the service and must report success; both ids were found on the
		// server above.
		assertTrue(new ArticleService().deleteArticleByArticleId(first));
		assertTrue(new ArticleService().deleteArticleByArticleId(second));
	}

	/** Id of the article with this title in a column of mine, on the server. */
	private static int inColumn(int columnId, String title) throws Exception {
		// Only the first page of the column is searched. An article that is not on it fails the
		// test with an AssertionError naming the title and column.
		for (ArticleBriefInfo a : new ArticleService().getArticleBriefInfosByColumnId(columnId, 1)) {
			if (a.getTitle().equals(title)) {
				return a.getArticleId();
			}
		}
		throw new AssertionError(title + " not in column " + columnId);
	}
}
