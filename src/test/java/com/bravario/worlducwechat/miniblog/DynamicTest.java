/*
 * Tests the friends' activity feed and the user's own activity list, and the article, video and
 * microblog screens reached from them. Rows are found by the text one of their views shows, and
 * rowOf loads further pages as needed, so the tests never depend on row positions. Each test makes
 * a stamp from the current time and puts it into the comments it writes. This keeps its own
 * comments apart from those that earlier runs left in the shared data.
 */
package com.bravario.worlducwechat.miniblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.AritcleWebListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentPublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.dynamic.MyDynamicActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Comments;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_PublishComment;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.OtherActivity_MiniBlog_Comments;
import com.bravario.worlducwechat.bravario.wechat.base.video.OtherVideoShowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends' activity, my activity and the shared article/video comment screens.
 * 李明's only friend is 王老师, whose articles and videos (seed/article.json, seed/media.json) are
 * newer than his microblogs.
 */
public class DynamicTest extends MiniBlogTestBase {

	@Test
	public void friendsFeedWithCommentsFromTheFeedAndOpeningEachKind() {
		String stamp = "" + System.currentTimeMillis();
		MainActivity main = loginAs(STUDENT, "study123");
		ListView feed = feed(main);
		// Feed items of every kind share one row layout; the text view probed tells the kinds
		// apart, since rows of other kinds lack it or show other text.
		int article = rowOf(feed, R.id.item_dynamic_tvArticle, "【《背影》教学设计】");
		View row = row(feed, article);
		assertEquals("王老师", text(row, R.id.item_dynamic_tvName));
		assertTrue(text(row, R.id.item_dynamic_tvNumInfo).startsWith("12浏览"));
		// The article row shows some of its comments inline in a nested list.
		assertTrue(inline(row).size() > 0);
		int video = rowOf(feed, R.id.item_dynamic_tvVideoTitle, "《《背影》公开课》");
		assertEquals("0:42:10", text(row(feed, video), R.id.item_dynamic_tvDuration));
		int blog = rowOf(feed, R.id.item_dynamic_tvMiniBlog, "第22条：推荐一本书：《城南旧事》。");

		// comment on the microblog and on the article right from the feed
		int count = Integer.parseInt(text(row(feed, blog), R.id.item_dynamic_tvNumInfo).replace("评论", ""));
		// The count label reads N评论; removing 评论 leaves N, which must grow by one after the
		// comment is sent.
		assertTrue(row(feed, blog).findViewById(R.id.item_dynamic_ivAddComment).performClick());
		reply("来自动态" + stamp);
		// The stamp keeps this comment unique across runs; the inline list must show it first,
		// written as name: text.
		waitFor("comment in the feed", () -> inline(row(feed, blog)).get(0).equals("李明: 来自动态" + stamp));
		assertEquals((count + 1) + "评论", text(row(feed, blog), R.id.item_dynamic_tvNumInfo));
		assertTrue(row(feed, article).findViewById(R.id.item_dynamic_ivAddComment).performClick());
		reply("文章评论" + stamp);
		// For the article only presence in the inline list is checked, not position.
		waitFor("article comment", () -> inline(row(feed, article)).contains("李明: 文章评论" + stamp));

		// each kind opens its own screen
		assertTrue(row(feed, article).findViewById(R.id.item_dynamic_llBtnContentArea).performClick());
		// The started intent is read from the shadow without running the screen, except where the
		// next screen itself is driven.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AritcleWebListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("articleId", 0));
		// its comment list opens the whole article under the row's author
		AritcleWebListActivity articleComments = Robolectric.buildActivity(AritcleWebListActivity.class, next).setup().get();
		((ListView) articleComments.findViewById(R.id.articleWebList_lvComment)).performItemClick(null, 0, 0);
		// The extras are joined into one string, so one assertion covers both the id and the
		// nickname.
		Intent full = shadowOf(articleComments).getNextStartedActivity();
		assertEquals("1001 王老师", full.getIntExtra("userId", 0) + " " + full.getStringExtra("userNickName"));
		assertTrue(row(feed, video).findViewById(R.id.item_dynamic_llBtnContentArea).performClick());
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherVideoShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1201, next.getIntExtra("videoId", 0));
		assertTrue(row(feed, blog).findViewById(R.id.item_dynamic_llBtnContentArea).performClick());
		// Unlike the article and video rows, the microblog row's screen is opened and driven
		// through commentAndReply.
		OtherActivity_MiniBlog_Comments other = open(main, OtherActivity_MiniBlog_Comments.class).get();
		// The expected comment is written name:text without a space, unlike the feed's inline
		// format.
		commentAndReply(other, "第22条：推荐一本书：《城南旧事》。", "李明:来自动态" + stamp, stamp);
	}

	@Test
	public void myActivityOpensMyMicroblogWithItsCommentCount() {
		String stamp = "" + System.currentTimeMillis();
		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.pageSpace_rlBtnMyDynamic);
		MyDynamicActivity mine = open(main, MyDynamicActivity.class).get();
		ListView lv = (ListView) mine.findViewById(R.id.pageDynamic_lvContent);
		// In this base class rows returns a row count, not text.
		waitFor("my activity", () -> rows(lv) > 0);
		assertEquals("王老师", text(row(lv, 0), R.id.item_dynamic_tvName));
		scrollToEnd(lv);
		// Scrolling to the end loads the next page; more than 10 rows means page 2 arrived.
		waitFor("page 2", () -> rows(lv) > 10);
		// microblog 21 has no comments yet and is not in the default category that the microblog screen loads first
		int blog = rowOf(lv, R.id.item_dynamic_tvMiniBlog, "第21条：期中考试安排已经发到班级群，请大家按时复习。");
		// The number left after removing 评论 is kept as text, to compare with the detail screen's
		// 评论N条 label.
		String count = text(row(lv, blog), R.id.item_dynamic_tvNumInfo).replace("评论", "");
		assertTrue(row(lv, blog).findViewById(R.id.item_dynamic_llBtnContentArea).performClick());
		Activity_MiniBlog_Comments detail = open(mine, Activity_MiniBlog_Comments.class).get();
		waitFor("the microblog", () -> text(detail, R.id.articleShow_tvContent).equals("第21条：期中考试安排已经发到班级群，请大家按时复习。"));
		assertEquals("评论" + count + "条", text(detail, R.id.commentNum));
		assertEquals("教学随笔", text(detail, R.id.articleShow_tvClass));

		click(detail, R.id.miniblog_edtext);
		Activity_MiniBlog_PublishComment write = open(detail, Activity_MiniBlog_PublishComment.class).get();
		type(write, R.id.commentPublish_etContent, "我的动态里评论" + stamp);
		click(write, R.id.commentPublish_tvCommit);
		back(write, detail);
		assertEquals("评论" + (Integer.parseInt(count) + 1) + "条", text(detail, R.id.commentNum));
		click(detail, R.id.articleShow_llbtnBack);
		back(detail, mine);
		// Back on the activity list, the row's count must be one higher, so the list has to reload
		// when it resumes.
		assertEquals((Integer.parseInt(count) + 1) + "评论", text(row(lv, blog), R.id.item_dynamic_tvNumInfo));
	}

	@Test
	public void videoCommentsPublishReplyAndDelete() {
		String stamp = "" + System.currentTimeMillis();
		MainActivity main = loginAs(STUDENT, "study123");
		ListView feed = feed(main);
		int video = rowOf(feed, R.id.item_dynamic_tvVideoTitle, "《古诗朗读示范》");
		assertTrue(row(feed, video).findViewById(R.id.item_dynamic_llBtnContentArea).performClick());
		OtherVideoShowActivity show = open(main, OtherVideoShowActivity.class).get();
		// Comments on this screen are the groups of an ExpandableListView.
		ExpandableListView lvc = (ExpandableListView) show.findViewById(R.id.videoShow_lvComment);
		waitFor("video loaded", () -> show.findViewById(R.id.flLoading).getVisibility() == View.GONE);

		click(show, R.id.videoShow_llBtnComment);
		CommentPublishActivity write = open(show, CommentPublishActivity.class).get();
		type(write, R.id.commentPublish_etContent, "视频评论" + stamp);
		click(write, R.id.commentPublish_tvCommit);
		back(write, show);
		// The new comment must be the first entry, as name:content.
		assertEquals("李明:视频评论" + stamp, comments(lvc, R.id.item_comment_tvName, R.id.item_comment_tvCommentContent).get(0));

		// performItemClick takes flat positions, so group 0's packed position is first converted
		// to its flat position.
		lvc.performItemClick(null, lvc.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
		CommentDetailActivity detail = open(show, CommentDetailActivity.class).get();
		click(detail, R.id.comment_itemdetail_first_ivAddComment);
		reply("视频回复" + stamp);
		ListView replies = (ListView) detail.findViewById(R.id.comment_itemdetail_lvContent);
		// Exactly one reply row means only this reply exists on the new comment.
		waitFor("reply", () -> rows(replies) == 1);
		assertEquals("视频回复" + stamp, text(row(replies, 0), R.id.comment_itemdetail_second_tvCommentContent));
		assertEquals("李明", text(row(replies, 0), R.id.comment_itemdetail_second_tvName));
		click(detail, R.id.comment_itemdetail_tvDelete);
		assertTrue(dialog().findViewById(R.id.dialog_messageform_tvCommit).performClick());
		// After the confirmed delete and back(), no comment on the video may contain this run's
		// stamp.
		back(detail, show);
		assertTrue(comments(lvc, R.id.item_comment_tvName, R.id.item_comment_tvCommentContent).stream()
				.noneMatch(c -> c.contains(stamp)));
	}

	/** The friends' activity tab, loaded when it is selected. */
	private static ListView feed(MainActivity main) {
		// Selecting the tab starts the load; the wait lasts until at least one row is present.
		click(main, R.id.mainActivity_llbtnDynamic);
		ListView feed = (ListView) main.findViewById(R.id.pageDynamic_lvContent);
		waitFor("friends' activity", () -> rows(feed) > 0);
		return feed;
	}

	/** The row whose view shows the text, loading further pages as needed. */
	static int rowOf(ListView lv, int id, String shown) {
		// The loop ends only by returning a match. When i reaches the loaded count, it scrolls to
		// the end and waits for more rows, so a missing text ends in the wait, not in the loop.
		for (int i = 0; ; i++) {
			if (i == rows(lv)) {
				int loaded = rows(lv);
				scrollToEnd(lv);
				waitFor(shown, () -> rows(lv) > loaded);
			}
			// Rows of other kinds lack this view, so a null view is skipped before its text is
			// read.
			View v = row(lv, i).findViewById(id);
			if (v != null && text(row(lv, i), id).equals(shown)) {
				return i;
			}
		}
	}

	/** The comments shown inline under a feed row. */
	private static List<String> inline(View row) {
		List<String> out = new ArrayList<>();
		ListAdapter a = ((ListView) row.findViewById(R.id.item_dynamic_lvComment)).getAdapter();
		// A nested list with no adapter yields an empty result instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each inline comment's view is built fresh with a null parent, and its content text
			// is collected.
			out.add(text(a.getView(i, null, null), R.id.item_dynamic_comment_tvCommentContent));
		}
		return out;
	}
}
