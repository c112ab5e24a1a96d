package com.bravario.worlducwechat.miniblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Comments;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Main;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Publish;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_SelectType;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.MiniBlogService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		scrollToEnd(lv);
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

	@Test
	public void publishInChosenCategoryFromMainMenuAndWithFacesFromList() {
		String stamp = "" + System.currentTimeMillis();
		MainActivity main = loginAs(ZHAO, "study456");
		// from the main screen's publish menu, before any list has loaded the categories
		click(main, R.id.mainActivity_llbtnPublish);
		assertTrue(dialog().findViewById(R.id.dialog_menupublish_llBtnMiniBlog).performClick());
		Activity_MiniBlog_Publish publish = open(main, Activity_MiniBlog_Publish.class).get();
		assertEquals("", text(publish, R.id.miniBlogPublishActivity_edit));
		click(publish, R.id.miniBlogPublishActivity_rlTypeSelect);
		Activity_MiniBlog_SelectType select = open(publish, Activity_MiniBlog_SelectType.class).get();
		ListView types = (ListView) select.findViewById(R.id.miniBlogMoveActivity_list);
		waitFor("categories", () -> rows(types) == 2);
		assertEquals("随笔", text(row(types, 1), R.id.miniblogItem_tvType));
		assertTrue(row(types, 1).performClick());
		click(select, R.id.miniBlogMoveActivity_tvOk);
		back(select, publish);
		assertEquals("随笔", text(publish, R.id.miniBlogPublishActivity_tvType));
		type(publish, R.id.miniBlogPublishActivity_edit, "随笔" + stamp);
		click(publish, R.id.miniBlogPublishActivity_tvPublish);
		waitFor("published", publish::isFinishing);
		assertTrue(ShadowToast.showedToast("发表成功"));

		// from my list, with a face
		click(main, R.id.pageSpace_rlBtnWeibo);
		Activity_MiniBlog_Main list = open(main, Activity_MiniBlog_Main.class).get();
		ListView lv = (ListView) list.findViewById(R.id.minibloglistActivity_list);
		waitFor("my blogs", () -> rows(lv) > 1);
		assertEquals("随笔" + stamp, text(row(lv, 0), R.id.miniblogListItem_tvContent));
		assertEquals("随笔", text(row(lv, 0), R.id.miniblogListItem_tvType));
		click(list, R.id.miniBligListActivity_llbtnPublish);
		publish = open(list, Activity_MiniBlog_Publish.class).get();
		type(publish, R.id.miniBlogPublishActivity_edit, "表情" + stamp);
		click(publish, R.id.miniBlogPublishActivity_ivAddEmoji);
		GridView faces = (GridView) ((ViewGroup) publish.findViewById(R.id.face_view)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		click(publish, R.id.miniBlogPublishActivity_tvPublish);
		back(publish, list);
		String first = text(row(lv, 0), R.id.miniblogListItem_tvContent);
		assertTrue(first, first.contains("表情" + stamp) && first.contains("\uFFFC"));
		assertEquals("默认分类", text(row(lv, 0), R.id.miniblogListItem_tvType));
		assertEquals("随笔" + stamp, text(row(lv, 1), R.id.miniblogListItem_tvContent));
	}

	@Test
	public void moveEditAndDeleteMyMicroblog() {
		String stamp = "" + System.currentTimeMillis();
		MainActivity main = loginAs(ZHAO, "study456");
		assertNotNull(new MiniBlogService().publishMiniBlog(0, "待编辑" + stamp, null));
		click(main, R.id.pageSpace_rlBtnWeibo);
		Activity_MiniBlog_Main list = open(main, Activity_MiniBlog_Main.class).get();
		ListView lv = (ListView) list.findViewById(R.id.minibloglistActivity_list);
		waitFor("my blogs", () -> rows(lv) > 0);
		assertTrue(row(lv, 0).performClick());
		Activity_MiniBlog_Comments blog = open(list, Activity_MiniBlog_Comments.class).get();
		assertEquals("待编辑" + stamp, text(blog, R.id.articleShow_tvContent));

		menu(blog, R.id.dialog_aritclemenu_llBtnMove);
		Activity_MiniBlog_SelectType select = open(blog, Activity_MiniBlog_SelectType.class).get();
		ListView types = (ListView) select.findViewById(R.id.miniBlogMoveActivity_list);
		waitFor("categories", () -> rows(types) == 2);
		assertTrue(row(types, 1).performClick());
		click(select, R.id.miniBlogMoveActivity_tvOk);
		back(select, blog);
		waitFor("moved", () -> ShadowToast.showedToast("移动成功"));
		assertEquals("随笔", text(blog, R.id.articleShow_tvClass));

		menu(blog, R.id.dialog_aritclemenu_llBtnEdit);
		Activity_MiniBlog_Publish edit = open(blog, Activity_MiniBlog_Publish.class).get();
		assertEquals("待编辑" + stamp, text(edit, R.id.miniBlogPublishActivity_edit));
		assertEquals("随笔", text(edit, R.id.miniBlogPublishActivity_tvType));
		type(edit, R.id.miniBlogPublishActivity_edit, "已编辑" + stamp);
		click(edit, R.id.miniBlogPublishActivity_tvPublish);
		back(edit, blog);
		assertTrue(ShadowToast.showedToast("编辑成功"));
		assertEquals("已编辑" + stamp, text(blog, R.id.articleShow_tvContent));

		menu(blog, R.id.dialog_aritclemenu_llBtnDelete);
		assertTrue(dialog().findViewById(R.id.dialog_messageform_tvCommit).performClick());
		back(blog, list);
		assertTrue(ShadowToast.showedToast("删除成功"));
		assertTrue(rows(lv) == 0 || !text(row(lv, 0), R.id.miniblogListItem_tvContent).endsWith(stamp));

		// a new microblog from the main menu does not reopen the one edited before
		click(main, R.id.mainActivity_llbtnPublish);
		assertTrue(dialog().findViewById(R.id.dialog_menupublish_llBtnMiniBlog).performClick());
		Activity_MiniBlog_Publish fresh = open(main, Activity_MiniBlog_Publish.class).get();
		assertEquals("", text(fresh, R.id.miniBlogPublishActivity_edit));
	}

	/** Opens the microblog's menu and picks an entry. */
	private static void menu(Activity_MiniBlog_Comments blog, int entry) {
		click(blog, R.id.articleShow_imgMenuMore);
		assertTrue(dialog().findViewById(entry).performClick());
	}
}
