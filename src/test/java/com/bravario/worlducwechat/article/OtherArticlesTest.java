/*
 * A UI run as the student that finds the teacher among his friends, goes through the friend page
 * to the teacher's space, and opens the teacher's article list. It filters that list by column,
 * opens one article and posts a comment. It then checks the comment count on the article and the
 * comment in the list reloaded from the server. Each screen fills in asynchronously, so every hop
 * waits for a concrete sign that the screen is ready before tapping.
 */
package com.bravario.worlducwechat.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.AritcleWebListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.OtherArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.article.OtherArticleShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentPublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Arrays;

/** 李明 browses 王老师's articles from his space, reads one and comments on it. */
public class OtherArticlesTest extends ArticleTestBase {

	@Test
	public void browseAnotherUsersArticlesReadOneAndComment() {
		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.mainActivity_llbtnFriends);
		ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		// The adapter appears only after the friends load, and getCount includes header views,
		// hence more than one row.
		waitFor("friends", () -> friends.getAdapter() != null && friends.getCount() > 1);
		// Only rows after the headers are looked at. The loop does not stop at a match, so every
		// row with this id is tapped.
		for (int i = friends.getHeaderViewsCount(); i < friends.getCount(); i++) {
			if (friends.getItemAtPosition(i) instanceof FriendInfo && ((FriendInfo) friends.getItemAtPosition(i)).getBravarioId() == 1001) {
				clickRow(friends, i);
			}
		}
		FriendIndexActivity friend = open(main, FriendIndexActivity.class);
		View toSpace = friend.findViewById(R.id.friendindex_llBtnOtherIndex);
		// The button gets its click listener only once the friend page has loaded. Clicking before
		// that would do nothing, so the test waits for the listener.
		waitFor("friend page", toSpace::hasOnClickListeners);
		toSpace.performClick();
		OtherIndexActivity space = open(friend, OtherIndexActivity.class);
		ListView spaceList = (ListView) space.findViewById(R.id.pageDynamic_lvContent);
		// The articles entry lives in a list header that is built later, so it is looked up until
		// it exists.
		waitFor("space header", () -> articlesButton(spaceList) != null);
		assertTrue(articlesButton(spaceList).performClick());
		OtherArticleListActivity list = open(space, OtherArticleListActivity.class);
		waitFor("his articles", () -> titles(list).containsAll(Arrays.asList("冬日随想", "怎样读一本书", "《背影》教学设计")));

		// The title tap is made only after the activity's private popup field is set, read by
		// reflection through field.
		waitFor("his columns", () -> field(list, "cPopupWindow") != null);
		click(list, R.id.articlelistActivity_llBtnTitle);
		View popup = Shadows.shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
		clickRow((ListView) popup.findViewById(R.id.popupwindow_column_lvOneLevel), 0);
		clickRow((ListView) popup.findViewById(R.id.popupwindow_column_lvTwoLevel), 1);
		waitFor("教学资料 > 阅读指导", () -> titles(list).equals(Arrays.asList("怎样读一本书")));

		clickRow(articleList(list), "怎样读一本书");
		AritcleWebListActivity web = open(list, AritcleWebListActivity.class);
		clickRow((ListView) web.findViewById(R.id.articleWebList_lvComment), 0);
		OtherArticleShowActivity show = open(web, OtherArticleShowActivity.class);
		waitFor("article", () -> text(show, R.id.articleShow_tvContent).startsWith("先读目录"));
		assertEquals("王老师", text(show, R.id.articleShow_tvName));
		assertEquals("阅读指导", text(show, R.id.articleShow_tvClass));
		// All non-digits are stripped from the count label, so "评论3条" gives 3.
		int before = Integer.parseInt(text(show, R.id.articleShow_tvCommentNum).replaceAll("\\D", ""));

		// A suffix from 0 to 999 keeps this run's comment apart from ones left by earlier runs, so
		// the later contains check finds this one.
		String comment = "学到了，谢谢老师" + System.currentTimeMillis() % 1000;
		click(show, R.id.articleShow_llBtnComment);
		CommentPublishActivity publish = open(show, CommentPublishActivity.class);
		type(publish, R.id.commentPublish_etContent, comment);
		click(publish, R.id.commentPublish_tvCommit);
		back(publish, show);
		// The count label must read "评论" followed by the old count plus one and "条".
		waitFor("comment shown", () -> text(show, R.id.articleShow_tvCommentNum).equals("评论" + (before + 1) + "条"));
		click(show, R.id.articleShow_llbtnBack);
		back(show, web);
		// the article's comment list, read again from the server
		ListView comments = (ListView) web.findViewById(R.id.articleWebList_lvComment);
		waitFor("comment listed", () -> rowTexts(comments, R.id.item_comment_tvCommentContent).contains(comment));
	}

	/** The articles entry of the space page's list header. */
	private static View articlesButton(ListView spaceList) {
		// Only header positions are searched. A null adapter ends the loop at once and the method
		// returns null, which the caller's wait treats as not ready.
		for (int i = 0; spaceList.getAdapter() != null && i < spaceList.getHeaderViewsCount(); i++) {
			// getView with a null convertView builds a fresh header view, so the returned view is
			// not the one on screen. Clicking it still runs whatever listener the adapter gave it.
			View v = spaceList.getAdapter().getView(i, null, spaceList).findViewById(R.id.other_aritcle_relative);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Reads a private field by reflection. getDeclaredField looks only at the object's own class,
	 * not its superclasses, and any reflective failure becomes an unchecked exception that fails
	 * the test.
	 */
	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
