/*
 * Seeds a letter from the teacher and a greeting from Zhao, then checks the chat tab's notice rows
 * and that the letter row opens the letter list.
 */
package com.bravario.worlducwechat.notice;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterListActivity;

import org.junit.Test;

/** The chat list's notice rows, loaded from the server when the chat tab is opened. */
public class NoticeRowsTest extends NoticeTestBase {

	@Test
	public void chatTabShowsNoticeRowsThatOpenTheirLists() {
		call(TEACHER, MSG_W, "send_letter", "friendids", "1002", "title", "周末作业", "content", "请完成第三单元练习。");
		call(ZHAO, MSG_W, "message_greet_submit", "uid", "1002");

		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.mainActivity_llbtnWeChat);
		ListView chats = (ListView) main.findViewById(R.id.pagewechat_lvChats);
		// All three rows must be there: the greeting, the letter and the bulletin row.
		waitFor("notice rows", () -> rowWith(chats, "赵丽向你打招呼") >= 0 && rowWith(chats, "王老师给您发了私信") >= 0
				&& rowWith(chats, "电子公告") >= 0);
		// a bulletin row shows the newest bulletin's title
		assertTrue(rows(chats).get(rowWith(chats, "电子公告")).contains("家长会通知"));

		tapRow(chats, "王老师给您发了私信");
		LetterListActivity letters = follow(main, LetterListActivity.class);
		ListView list = (ListView) letters.findViewById(R.id.notice_letter_list_lvContent);
		waitFor("letters", () -> rowWith(list, "周末作业") >= 0);
	}
}
