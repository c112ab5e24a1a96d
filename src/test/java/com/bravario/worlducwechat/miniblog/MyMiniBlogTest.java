package com.bravario.worlducwechat.miniblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Main;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * My microblogs (issue 10, jobs 1-5). The teacher's 22 seeded microblogs (seed/miniblog.json) are
 * only read here; the writing jobs work on microblogs and categories they make themselves.
 */
public class MyMiniBlogTest extends MiniBlogTestBase {

	@Test
	public void browseByCategoryAndLoadMore() {
		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.pageSpace_rlBtnWeibo);
		Activity_MiniBlog_Main list = open(main, Activity_MiniBlog_Main.class).get();
		ListView lv = (ListView) list.findViewById(R.id.minibloglistActivity_list);
		waitFor("first page", () -> rows(lv) == 20);
		assertEquals("王老师", text(row(lv, 0), R.id.minibloglistItem_tvAuthor));
		assertTrue(text(row(lv, 0), R.id.miniblogListItem_tvContent).startsWith("第22条"));
		assertEquals("生活", text(row(lv, 0), R.id.miniblogListItem_tvType));
		assertEquals("教学随笔", text(row(lv, 1), R.id.miniblogListItem_tvType));
		assertEquals("默认分类", text(row(lv, 2), R.id.miniblogListItem_tvType));

		// scrolling to the end loads the page after the last loaded id
		lv.setSelection(lv.getCount() - 1);
		for (int i = 0; i < 50; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); System.out.println("DBG " + lv.isLayoutRequested() + " " + lv.getRootView().isLayoutRequested() + " " + lv.isAttachedToWindow() + " " + lv.getWindowVisibility() + " " + lv.getFirstVisiblePosition() + " " + lv.getLastVisiblePosition() + " " + lv.getCount() + " h=" + lv.getHeight()); }
		waitFor("page 2", () -> rows(lv) == 22);
		assertTrue(text(row(lv, 21), R.id.miniblogListItem_tvContent).startsWith("第1条"));

		click(list, R.id.articlelistActivity_llBtnTitle);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.popupwindow_miniblog_typeList);
		assertEquals("全部微博", text(row(types, 0), R.id.miniBlogTypeItem_tvTypeName));
		assertEquals("22", text(row(types, 0), R.id.miniBlogTypeItem_tvMiniBlogNum));
		assertEquals("生活", text(row(types, 3), R.id.miniBlogTypeItem_tvTypeName));
		assertTrue(row(types, 3).performClick());
		waitFor("the 8 blogs of 生活", () -> rows(lv) == 8);
		for (int i = 0; i < 8; i++) {
			assertEquals("生活", text(row(lv, i), R.id.miniblogListItem_tvType));
		}
		assertEquals("已加载全部", text(list, R.id.footerview_tvLoadInfo));
	}
}
