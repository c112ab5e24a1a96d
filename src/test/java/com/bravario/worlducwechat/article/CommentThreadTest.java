/*
 * Follows a comment from the article list into its thread and back, checking the screen and the
 * server along the way. It opens an article's comment list, finds a seeded comment and its reply
 * count, and opens the thread. There it adds a reply through the dialog, deletes it again from the
 * reply's copy and delete menu, and each time confirms the change through CommentService.
 * Returning to the comment list must leave the shown comment count as it was.
 */
package com.bravario.worlducwechat.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.AritcleCommentDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.AritcleWebListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentService;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * An article row opens its comment list; a comment's thread shows its
 * replies, takes my reply, and deletes my reply again.
 */
public class CommentThreadTest extends ArticleTestBase {

	@Test
	public void threadViewReplyAndDeleteMyReply() throws Exception {
		ArticleListActivity list = myArticles();
		clickRow(articleList(list), "《背影》教学设计");
		AritcleWebListActivity web = open(list, AritcleWebListActivity.class);
		ListView comments = (ListView) web.findViewById(R.id.articleWebList_lvComment);
		assertEquals("《背影》教学设计", text(web, R.id.articleWebList_tvTitle));
		waitFor("comments", () -> rowTexts(comments, R.id.item_comment_tvCommentContent).contains("老师讲得很清楚！"));
		// Kept so that the count can be compared after the reply has been added and removed again.
		String count = text(web, R.id.articleWebList_tvCommentNum);
		int row = rowTexts(comments, R.id.item_comment_tvCommentContent).indexOf("老师讲得很清楚！");
		// The time line of each row ends with its reply count.
		assertTrue(rowTexts(comments, R.id.item_comment_tvTime).get(row).endsWith("1条回复"));

		// rowTexts counts content rows only, so the header count is added back to get the adapter
		// position.
		clickRow(comments, comments.getHeaderViewsCount() + row);
		AritcleCommentDetailActivity thread = open(web, AritcleCommentDetailActivity.class);
		assertEquals("李明", text(thread, R.id.comment_itemdetail_first_tvName));
		// The time must be formatted, not shown as the raw date string.
		assertFalse("a time, not the raw /Date()/", text(thread, R.id.comment_itemdetail_first_tvTime).contains("Date"));
		assertEquals(View.VISIBLE, thread.findViewById(R.id.comment_itemdetail_tvDelete).getVisibility());
		ListView replies = (ListView) thread.findViewById(R.id.comment_itemdetail_lvContent);
		assertEquals("谢谢，继续努力。", rowTexts(replies, R.id.comment_itemdetail_second_tvCommentContent).get(0));

		click(thread, R.id.comment_itemdetail_first_ivAddComment);
		typeInDialog("下次课再细讲");
		clickInDialog("发送");
		waitFor("reply shown", () -> rowTexts(replies, R.id.comment_itemdetail_second_tvCommentContent).contains("下次课再细讲"));
		// Confirms the reply is stored on the server, not just added to the list.
		assertTrue(replyTexts().contains("下次课再细讲"));

		// my reply offers copy and delete
		int mine = rowTexts(replies, R.id.comment_itemdetail_second_tvCommentContent).indexOf("下次课再细讲");
		// A row view built by the adapter carries the click listener that opens the menu.
		replies.getAdapter().getView(replies.getHeaderViewsCount() + mine, null, replies)
				.findViewById(R.id.comment_itemdetail_second_tvCommentContent).performClick();
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("复制|删除", text(menu, R.id.dialog_doubleselect_tvleft) + "|" + text(menu, R.id.dialog_doubleselect_tvright));
		// The right-hand option is 删除.
		clickDialog(R.id.dialog_doubleselect_tvright);
		waitFor("reply deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(rowTexts(replies, R.id.comment_itemdetail_second_tvCommentContent).contains("下次课再细讲"));
		assertFalse(replyTexts().contains("下次课再细讲"));

		click(thread, R.id.comment_itemdetail_llbtnBack);
		back(thread, web);
		// One reply added and one removed leave the shown count unchanged.
		assertEquals(count, text(web, R.id.articleWebList_tvCommentNum));
	}

	/** Replies to 李明's comment on 《背影》 (article 1), as the server has them. */
	private static String replyTexts() throws Exception {
		StringBuilder out = new StringBuilder();
		for (CommentInfo c : new CommentService().getArticleCommentInfos(1, 1)) {
			// A comment with no child list counts as having no replies.
			for (CommentInfo r : c.getChildList() == null ? List.<CommentInfo>of() : c.getChildList()) {
				// Replies are joined with '|', so callers check for a reply with contains.
				out.append(r.getContent()).append('|');
			}
		}
		return out.toString();
	}
}
