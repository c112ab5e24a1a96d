/*
 * Prepares notices for the student through the backend. Another student leaves two leave words,
 * and the teacher replies to leave word 1. The student then opens the space-notice list and checks
 * where each kind of notice leads. A leave-word notice is first opened and left while its fetch is
 * held, and the next one opened must still load its text. Reply and article notices must start
 * their screens with the right ids. The system-notice screen must list the same notices and mark
 * them read on the server.
 */
package com.bravario.worlducwechat.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.OtherArticleShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.LeaveWordDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.OtherLeaveWordDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.BaseNoticeListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.SystemNoticeListActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;

/** Space notices, each kind opening its target; the system notice screen shows them too. */
public class SpaceNoticeTest extends NoticeTestBase {

	@Test
	public void spaceNoticesOpenTheirTargets() throws Exception {
		// The timestamp makes each leave word's text unique, so rows from earlier runs are not
		// matched.
		String early = "先别看" + System.currentTimeMillis();
		call(ZHAO, LW_W, "leaveword_submit", "receiver", "1002", "content", early);
		String word = "李明你好" + System.currentTimeMillis();
		// The new leave word's id is read from datas[0].id in the submit response.
		int leaveId = new JSONObject(call(ZHAO, LW_W, "leaveword_submit", "receiver", "1002", "content", word))
				.getJSONArray("datas").getJSONObject(0).getInt("id");
		// The teacher's reply to leave word 1 is what produces the "回复了你在王老师留言板上的留言" notice
		// checked below.
		call(TEACHER, LW_W, "leaveword_reply", "receiver", "1002", "leavewordid", "1", "content", "周五交");

		MainActivity main = loginAs(STUDENT, "study123");
		BaseNoticeListActivity notices = openNoticeBox(main, "空间消息", BaseNoticeListActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.notice_basenotice_lvContent);
		waitFor("notices", () -> rowWith(list, "给你留言：" + word) >= 0);

		// left before its leave word came (删除 tapped meanwhile does nothing): the next one opened is fetched
		tapRow(list, "给你留言：" + early);
		// Holding OkHttpUtils.class keeps the detail screen's fetch waiting. The delete tap and
		// the finish both happen before any leave word has arrived.
		synchronized (OkHttpUtils.class) {
			LeaveWordDetailActivity loading = follow(notices, LeaveWordDetailActivity.class);
			loading.findViewById(R.id.leaveword_itemdetail_tvDelete).performClick();
			loading.finish();
		}
		// Once the first screen's threads have ended and their posts have run, the next detail
		// screen is opened with nothing left over from the first.
		awaitThreadsOf(LeaveWordDetailActivity.class);
		tapRow(list, "给你留言：" + word);
		LeaveWordDetailActivity mine = follow(notices, LeaveWordDetailActivity.class);
		waitFor("the leave word", () -> texts(mine.getWindow().getDecorView()).contains(word));
		mine.finish();

		tapRow(list, "回复了你在王老师留言板上的留言");
		// Only the started intent is checked here: its target class and its leaveId and userId
		// extras.
		Intent other = started(notices);
		assertEquals(OtherLeaveWordDetailActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(1, other.getIntExtra("leaveId", 0));
		assertEquals(1001, other.getIntExtra("userId", 0));

		tapRow(list, "给你分享了文章 《《背影》教学设计》");
		Intent article = started(notices);
		assertEquals(OtherArticleShowActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(1, article.getIntExtra("articleId", 0));
		assertEquals(1001, article.getIntExtra("userId", 0));
		assertTrue(rowWith(list, "给你分享了视频 《古诗朗读示范》") >= 0);

		notices.finish();
		SystemNoticeListActivity system = openNoticeBox(main, "系统消息", SystemNoticeListActivity.class);
		ListView sys = (ListView) system.findViewById(R.id.notice_systemnotice_lvContent);
		waitFor("system notice list", () -> rowWith(sys, "给你留言：" + word) >= 0);
		// opening the list marked them read
		assertTrue(call(STUDENT, MSG_R, "get_notice_list", "page", "1", "updateflag", "0").contains("\"IsRead\":true"));
	}
}
