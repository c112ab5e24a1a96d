/*
 * Zhao leaves a word on the student's board through a server call. The student replies to it in
 * the board list, opens its detail, deletes the reply and then deletes the word itself. After each
 * step the list on screen and the board read from the server are both checked.
 */
package com.bravario.worlducwechat.notice;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.LeaveWordDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.LeaveWordListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My message board: reply to a leave word, open it, delete the reply, then the leave word. */
public class MyBoardTest extends NoticeTestBase {

	/**
	 * Returns the data of the first page of the user's own board, as raw text, for substring
	 * checks.
	 */
	static String board(String email) {
		return call(email, LW_R, "leaveword_my_timeline_simple", "page", "1");
	}

	@Test
	public void replyOpenAndDeleteOnMyBoard() {
		// The timestamp makes the word unique, so words left by earlier runs do not match.
		String word = "明天一起去图书馆吗" + System.currentTimeMillis();
		call(ZHAO, LW_W, "leaveword_submit", "receiver", "1002", "content", word);

		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.pageSpace_rlBtnLeaveword);
		LeaveWordListActivity boardScreen = follow(main, LeaveWordListActivity.class);
		ExpandableListView list = (ExpandableListView) boardScreen.findViewById(R.id.leavewordList_elvList);
		waitFor("leave word", () -> rowWith(list, word) >= 0);

		// rowWith counts flat positions of the expandable list, so this draws the group row of the
		// word in order to click its reply button.
		View group = list.getAdapter().getView(rowWith(list, word), null, list);
		group.findViewById(R.id.item_leaveword_ivAddLeaveWord).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		// The reply dialog's first EditText takes the reply text.
		findEdit(reply.getWindow().getDecorView()).setText("好的，下午三点");
		clickText(reply.getWindow().getDecorView(), "发送");
		// The list shows the student's own reply with the "我: " prefix.
		waitFor("reply shown", () -> rowWith(list, "我: 好的，下午三点") >= 0);
		waitFor("reply stored", () -> board(STUDENT).contains("好的，下午三点"));

		tapRow(list, word);
		LeaveWordDetailActivity detail = follow(boardScreen, LeaveWordDetailActivity.class);
		ListView replies = (ListView) detail.findViewById(R.id.leaveword_itemdetail_lvContent);
		waitFor("replies", () -> rowWith(replies, "好的，下午三点") >= 0);
		replies.getAdapter().getView(rowWith(replies, "好的，下午三点"), null, replies)
				.findViewById(R.id.leaveword_itemdetail_second_tvCommentContent).performClick();
		// The right button of the two-choice dialog confirms deleting the reply.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_doubleselect_tvright).performClick();
		waitFor("reply deleted", () -> rowWith(replies, "好的，下午三点") < 0);
		assertFalse(board(STUDENT).contains("好的，下午三点"));

		click(detail, R.id.leaveword_itemdetail_tvDelete);
		// Deleting the word itself is confirmed in a message dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_messageform_tvCommit).performClick();
		returnTo(boardScreen, detail);
		waitFor("leave word gone", () -> rowWith(list, word) < 0);
		assertFalse(board(STUDENT).contains(word));
	}
}
