/*
 * One end-to-end Robolectric test that logs in with the teacher account and reaches a student's
 * home page from the friends list. It checks the student's activity feed and microblog list, then
 * filters the list by a category. It comments and replies through the shared commentAndReply, then
 * returns to the list and checks the comment count on the row.
 */
package com.bravario.worlducwechat.miniblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.OtherActivity_MiniBlog_Comments;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.OtherActivity_MiniBlog_Main;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Another user's home: 王老师 opens his student 李明's activity and
 * microblogs (seed/miniblog.json: 24 in 默认分类, 23 in 学习 with 王老师's comment).
 */
public class OtherMiniBlogTest extends MiniBlogTestBase {

	@Test
	public void othersActivityAndMicroblogsByCategoryWithCommentAndReply() {
		String stamp = "" + System.currentTimeMillis();
		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.mainActivity_llbtnFriends);
		ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		waitFor("friends", () -> rows(friends) > 0);
		// li holds the adapter position of the friend and stays -1 when there is no match; a match
		// ends the loop.
		int li = -1;
		for (int i = friends.getHeaderViewsCount(); li < 0 && i < friends.getCount() - friends.getFooterViewsCount(); i++) {
			li = "李明".equals(((FriendInfo) friends.getItemAtPosition(i)).getNickname()) ? i : -1;
		}
		// Converts the adapter position back to a data-row index for row(); with one header,
		// position 3 is data row 2.
		assertTrue(friends.performItemClick(row(friends, li - friends.getHeaderViewsCount()), li, li));
		FriendIndexActivity friend = open(main, FriendIndexActivity.class).get();
		// The button gets its click listener only when the page has bound it, and a click before
		// that would do nothing.
		waitFor("friend page", () -> friend.findViewById(R.id.friendindex_llBtnOtherIndex).hasOnClickListeners());
		click(friend, R.id.friendindex_llBtnOtherIndex);
		OtherIndexActivity home = open(friend, OtherIndexActivity.class).get();

		// his activity: article, video and microblogs, newest first
		ListView activity = (ListView) home.findViewById(R.id.pageDynamic_lvContent);
		waitFor("his activity", () -> rows(activity) > 0);
		DynamicTest.rowOf(activity, R.id.item_dynamic_tvArticle, "【我的学习计划】");
		DynamicTest.rowOf(activity, R.id.item_dynamic_tvMiniBlog, "周末和同学去图书馆自习。");

		click(home, R.id.other_miniblog_relative);
		OtherActivity_MiniBlog_Main list = open(home, OtherActivity_MiniBlog_Main.class).get();
		ListView lv = (ListView) list.findViewById(R.id.minibloglistActivity_list);
		// This user has exactly 2 microblogs, and the newer one is in 默认分类.
		waitFor("his microblogs", () -> rows(lv) == 2);
		assertEquals("李明", text(row(lv, 0), R.id.minibloglistItem_tvAuthor));
		assertEquals("周末和同学去图书馆自习。", text(row(lv, 0), R.id.miniblogListItem_tvContent));
		assertEquals("默认分类", text(row(lv, 0), R.id.miniblogListItem_tvType));

		click(list, R.id.articlelistActivity_llBtnTitle);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.popupwindow_miniblog_typeList);
		assertEquals("学习", text(row(types, 2), R.id.miniBlogTypeItem_tvTypeName));
		assertTrue(row(types, 2).performClick());
		// Picking the third popup entry leaves only the single microblog in 学习.
		waitFor("学习 only", () -> rows(lv) == 1 && text(row(lv, 0), R.id.miniblogListItem_tvType).equals("学习"));

		assertTrue(row(lv, 0).performClick());
		OtherActivity_MiniBlog_Comments blog = open(list, OtherActivity_MiniBlog_Comments.class).get();
		// The expected content ends with U+FFFC, the object replacement character standing for the
		// embedded face.
		commentAndReply(blog, "今天背完了五十个英语单词\uFFFC", "王老师:坚持就是胜利。", stamp);
		// The digits of the header count, taken after the comment and the reply were added.
		String count = text(blog, R.id.commentNum).replaceAll("\\D", "");
		click(blog, R.id.articleShow_llbtnBack);
		back(blog, list);
		// After back, the list row shows the same count followed by 评论, e.g. 7评论.
		assertEquals(count + "评论", text(row(lv, 0), R.id.miniblogListItem_tVCommentNum));
	}
}
