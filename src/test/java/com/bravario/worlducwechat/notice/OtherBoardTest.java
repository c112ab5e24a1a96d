/*
 * Walks a student from the friends tab to a teacher's home and message board, posts a new word
 * there, and checks it in three places: the board itself, the owner's timeline and the owner's
 * notices. It then opens the word and deletes it. Every step opens a screen by clicking and then
 * takes the activity that click started, so the steps must run in this order. `waitFor` polls
 * until asynchronous loads have finished before any rows are read.
 */
package com.bravario.worlducwechat.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.LeaveWordPublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.OtherLeaveWordDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.OtherLeaveWordListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherIndexActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A friend's message board: read it, leave a word (the owner is told), open it. */
public class OtherBoardTest extends NoticeTestBase {

	@Test
	public void leaveAWordOnAFriendsBoard() {
		// The millisecond suffix makes each run's word unique, so the later `rowWith` and
		// `contains` checks match only this run's post, even if earlier runs left words on the
		// board.
		String word = "老师辛苦了" + System.currentTimeMillis();
		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.mainActivity_llbtnFriends);
		ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		waitFor("friend list", () -> rowWith(friends, "王老师") >= 0);
		tapRow(friends, "王老师");
		FriendIndexActivity page = follow(main, FriendIndexActivity.class);
		click(page, R.id.friendindex_llBtnOtherIndex);
		OtherIndexActivity home = follow(page, OtherIndexActivity.class);
		ListView feed = (ListView) home.findViewById(R.id.pageDynamic_lvContent);
		waitFor("their home", () -> feed.getAdapter() != null);
		// the space header follows the list's own pull-to-refresh header
		assertTrue(feed.getAdapter().getView(1, null, feed).findViewById(R.id.other_leave_relative).performClick());
		OtherLeaveWordListActivity board = follow(home, OtherLeaveWordListActivity.class);
		ExpandableListView list = (ExpandableListView) board.findViewById(R.id.leavewordList_elvList);
		// Waiting for a known seeded message proves the board has finished loading before the
		// publish flow changes it.
		waitFor("the board", () -> rowWith(list, "王老师好！这周的作文什么时候交？") >= 0);

		click(board, R.id.leavewordList_tvLeaveWord);
		LeaveWordPublishActivity publish = follow(board, LeaveWordPublishActivity.class);
		type(publish, R.id.leavewordPublish_etContent, word);
		click(publish, R.id.leavewordPublish_tvCommit);
		// The list is read only after control is back on the board, so the publish screen has
		// closed first.
		returnTo(board, publish);
		// Index 1, not 0, is where `rows(list)` is expected to hold the newest word.
		assertTrue("the new word is on top", rows(list).get(1).contains(word));
		// Reading the owner's timeline from the server as `TEACHER` shows the word was stored
		// there, not just drawn in the local list.
		assertTrue(call(TEACHER, LW_R, "leaveword_my_timeline_simple", "page", "1").contains(word));
		// The owner's notice is the fixed prefix followed by the word, so only a notice for this
		// exact post can match.
		assertTrue(call(TEACHER, MSG_R, "get_notice_list", "page", "1", "updateflag", "0").contains("给你留言：" + word));

		tapRow(list, word);
		OtherLeaveWordDetailActivity detail = follow(board, OtherLeaveWordDetailActivity.class);
		assertEquals("I wrote it, so I may delete it", View.VISIBLE, detail.findViewById(R.id.leaveword_itemdetail_tvDelete).getVisibility());
		// Delete asks for confirmation first. The commit button of the most recently shown dialog
		// confirms it.
		click(detail, R.id.leaveword_itemdetail_tvDelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_messageform_tvCommit).performClick();
		returnTo(board, detail);
		// The deletion is polled rather than asserted at once because the list refreshes after the
		// server call. A `rowWith` result below zero means no row contains the word.
		waitFor("deleted", () -> rowWith(list, word) < 0);
	}
}
