/*
 * Logs in as Zhao and checks bulletins: their list, detail, going back and deleting. It then reads
 * one institution notice. Deleting a bulletin is checked twice, once in the refreshed list and
 * once through a server read.
 */
package com.bravario.worlducwechat.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.BbsNoticeDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.BbsNoticeListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.EnterpriseNoticeDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.EnterpriseNoticeListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Bulletins (read, back, delete) and institution notices (read). */
public class BulletinTest extends NoticeTestBase {

	/**
	 * Reads the shown text of the TextView with the given id; the cast fails if the id belongs to
	 * another kind of view.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void readAndDeleteABulletinThenReadAnInstitutionNotice() {
		MainActivity main = loginAs(ZHAO, "study456");
		BbsNoticeListActivity bulletins = openNoticeBox(main, "电子公告", BbsNoticeListActivity.class);
		ListView list = (ListView) bulletins.findViewById(R.id.notice_bbs_lvContent);
		waitFor("bulletins", () -> rowWith(list, "期中考试安排") >= 0);

		tapRow(list, "期中考试安排");
		BbsNoticeDetailActivity detail = follow(bulletins, BbsNoticeDetailActivity.class);
		waitFor("detail", () -> text(detail, R.id.notice_bbs_detail_tvName).equals("王老师"));
		assertEquals("密送：否", text(detail, R.id.notice_bbs_detail_tvSecret));
		// The recipients grid of this bulletin shows two users.
		assertEquals(2, ((GridView) detail.findViewById(R.id.notice_bbs_detail_gvUser)).getAdapter().getCount());
		click(detail, R.id.notice_bbs_detail_llbtnBack);
		// The detail screen was started for a result, so that result is handed back before the
		// list is checked.
		returnTo(bulletins, detail);
		assertTrue("going back keeps the bulletin", rowWith(list, "期中考试安排") >= 0);

		tapRow(list, "期中考试安排");
		BbsNoticeDetailActivity again = follow(bulletins, BbsNoticeDetailActivity.class);
		click(again, R.id.notice_bbs_detail_ivDelete);
		// Deleting asks for confirmation in a dialog, and the confirm button is found by its
		// label.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		returnTo(bulletins, again);
		assertTrue(rowWith(list, "期中考试安排") < 0);
		// The server read shows the bulletin is gone from the data and not just from the list on
		// screen.
		assertFalse(call(ZHAO, MSG_R, "get_org_notice_list", "page", "1").contains("期中考试安排"));

		// The bulletin screen is finished before the second notice box entry opens its own screen
		// from the main screen.
		bulletins.finish();
		EnterpriseNoticeListActivity institution = openNoticeBox(main, "机构通知", EnterpriseNoticeListActivity.class);
		ListView notices = (ListView) institution.findViewById(R.id.notice_enterprise_lvContent);
		waitFor("institution notices", () -> rowWith(notices, "暑假放假通知") >= 0);
		tapRow(notices, "暑假放假通知");
		EnterpriseNoticeDetailActivity read = follow(institution, EnterpriseNoticeDetailActivity.class);
		waitFor("publisher", () -> text(read, R.id.notice_enterprise_detail_tvName).equals("第一中学"));
		// The content is trimmed, because only the notice text is compared and not any whitespace
		// around it.
		assertEquals("本学期于7月5日结束，暑假自7月6日开始。", text(read, R.id.notice_enterprise_detail_tvContent).trim());
	}
}
