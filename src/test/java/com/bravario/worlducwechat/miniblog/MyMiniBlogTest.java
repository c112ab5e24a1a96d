/*
 * Robolectric tests of the signed-in user's own microblogs. They cover the paged and
 * category-filtered list, an empty category, publishing from two entry points, and moving, editing
 * and deleting a microblog. They also cover commenting, replying and deleting a comment, and
 * adding, renaming, reordering and deleting categories. Each test logs in, steps through screens
 * with open and back from the base class, and polls with waitFor wherever a screen fills in later.
 * Tests that write put a millisecond stamp into their text or names so their rows can be told
 * apart from seeded or earlier data, and the category tests delete what they add.
 */
package com.bravario.worlducwechat.miniblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.comment.MiniBlogCommentDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Comments;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Main;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Publish;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_PublishComment;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_SelectType;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_TypeManager;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.MiniBlogDataManager;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.MiniBlogService;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;
import com.bravario.worlducwechat.bravario.wechat.view.dslistview.DragSortListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/**
 * My microblogs. The teacher's 22 seeded microblogs (seed/miniblog.json) are
 * only read here; the writing jobs work on microblogs and categories they make themselves.
 */
public class MyMiniBlogTest extends MiniBlogTestBase {

	@Test
	public void browseByCategoryAndLoadMore() {
		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.pageSpace_rlBtnWeibo);
		Activity_MiniBlog_Main list = open(main, Activity_MiniBlog_Main.class).get();
		ListView lv = (ListView) list.findViewById(R.id.minibloglistActivity_list);
		// Only 20 of the 22 seeded microblogs come in the first page.
		waitFor("first page", () -> rows(lv) == 20);
		assertEquals("王老师", text(row(lv, 0), R.id.minibloglistItem_tvAuthor));
		// Newest first, so row 0 is the microblog numbered 22.
		assertTrue(text(row(lv, 0), R.id.miniblogListItem_tvContent).startsWith("第22条"));
		assertEquals("生活", text(row(lv, 0), R.id.miniblogListItem_tvType));
		assertEquals("教学随笔", text(row(lv, 1), R.id.miniblogListItem_tvType));
		assertEquals("默认分类", text(row(lv, 2), R.id.miniblogListItem_tvType));

		// scrolling to the end loads the page after the last loaded id
		scrollToEnd(lv);
		// The second page adds the last 2, so row 21 holds the oldest.
		waitFor("page 2", () -> rows(lv) == 22);
		assertTrue(text(row(lv, 21), R.id.miniblogListItem_tvContent).startsWith("第1条"));

		click(list, R.id.articlelistActivity_llBtnTitle);
		// The category popup is read from the application's shadow, since the list screen does not
		// hold it in a view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.popupwindow_miniblog_typeList);
		assertEquals("全部微博", text(row(types, 0), R.id.miniBlogTypeItem_tvTypeName));
		// Row 0 is the all-microblogs entry with the full total of 22.
		assertEquals("22", text(row(types, 0), R.id.miniBlogTypeItem_tvMiniBlogNum));
		assertEquals("生活", text(row(types, 3), R.id.miniBlogTypeItem_tvTypeName));
		assertTrue(row(types, 3).performClick());
		// Picking a category replaces the list rather than appending to it.
		waitFor("the 8 blogs of 生活", () -> rows(lv) == 8);
		for (int i = 0; i < 8; i++) {
			assertEquals("生活", text(row(lv, i), R.id.miniblogListItem_tvType));
		}
		// The footer shows this text once no more microblogs can be loaded.
		assertEquals("已加载全部", text(list, R.id.footerview_tvLoadInfo));
	}

	@Test
	public void anEmptyCategoryLoadsNoMore() {
		// The last five digits of the clock keep the name unlikely to clash; a clock of ...12345
		// gives 空12345.
		String name = "空" + System.currentTimeMillis() % 100000;
		MainActivity main = loginAs(TEACHER, "teach123");
		// Created before the list screen opens, so the popup lists it; the finally block deletes
		// it even when an assertion fails.
		MiniBlogType empty = new MiniBlogService().addMiniBlogType(name);
		try {
			click(main, R.id.pageSpace_rlBtnWeibo);
			Activity_MiniBlog_Main list = open(main, Activity_MiniBlog_Main.class).get();
			ListView lv = (ListView) list.findViewById(R.id.minibloglistActivity_list);
			waitFor("first page", () -> rows(lv) == 20);
			click(list, R.id.articlelistActivity_llBtnTitle);
			ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.popupwindow_miniblog_typeList);
			// Every row is scanned, and each one with the matching name is clicked.
			for (int i = 0; i < rows(types); i++) {
				if (text(row(types, i), R.id.miniBlogTypeItem_tvTypeName).equals(name)) {
					assertTrue(row(types, i).performClick());
				}
			}
			waitFor("the empty category", () -> text(list, R.id.footerview_tvLoadInfo).equals("该分类下无微博"));
			// what the list's load-more runs when it is scrolled to its end
			assertFalse(MiniBlogDataManager.getInstance().loadMiniBlog());
		} finally {
			new MiniBlogService().deleteMiniBlogType(empty.getTypeId());
		}
	}

	@Test
	public void publishInChosenCategoryFromMainMenuAndWithFacesFromList() {
		String stamp = "" + System.currentTimeMillis();
		// The publish menu is used here before any list has loaded the categories.
		MainActivity main = loginAs(ZHAO, "study456");
		// from the main screen's publish menu, before any list has loaded the categories
		click(main, R.id.mainActivity_llbtnPublish);
		assertTrue(dialog().findViewById(R.id.dialog_menupublish_llBtnMiniBlog).performClick());
		Activity_MiniBlog_Publish publish = open(main, Activity_MiniBlog_Publish.class).get();
		// A new microblog starts with an empty editor.
		assertEquals("", text(publish, R.id.miniBlogPublishActivity_edit));
		click(publish, R.id.miniBlogPublishActivity_rlTypeSelect);
		Activity_MiniBlog_SelectType select = open(publish, Activity_MiniBlog_SelectType.class).get();
		ListView types = (ListView) select.findViewById(R.id.miniBlogMoveActivity_list);
		// This account is expected to have exactly 2 categories, the second being 随笔.
		waitFor("categories", () -> rows(types) == 2);
		assertEquals("随笔", text(row(types, 1), R.id.miniblogItem_tvType));
		assertTrue(row(types, 1).performClick());
		click(select, R.id.miniBlogMoveActivity_tvOk);
		// The select screen's result goes to the publish screen, which then shows the chosen
		// category.
		back(select, publish);
		assertEquals("随笔", text(publish, R.id.miniBlogPublishActivity_tvType));
		type(publish, R.id.miniBlogPublishActivity_edit, "随笔" + stamp);
		click(publish, R.id.miniBlogPublishActivity_tvPublish);
		// The publish screen closes itself after publishing.
		waitFor("published", publish::isFinishing);
		assertTrue(ShadowToast.showedToast("发表成功"));

		// from my list, with a face
		click(main, R.id.pageSpace_rlBtnWeibo);
		Activity_MiniBlog_Main list = open(main, Activity_MiniBlog_Main.class).get();
		ListView lv = (ListView) list.findViewById(R.id.minibloglistActivity_list);
		// The newest row, the one just published, must be at the top.
		waitFor("my blogs", () -> rows(lv) > 1);
		assertEquals("随笔" + stamp, text(row(lv, 0), R.id.miniblogListItem_tvContent));
		assertEquals("随笔", text(row(lv, 0), R.id.miniblogListItem_tvType));
		click(list, R.id.miniBligListActivity_llbtnPublish);
		publish = open(list, Activity_MiniBlog_Publish.class).get();
		type(publish, R.id.miniBlogPublishActivity_edit, "表情" + stamp);
		click(publish, R.id.miniBlogPublishActivity_ivAddEmoji);
		// The first child of face_view is taken as the grid of faces; clicking position 0 picks
		// the first face.
		GridView faces = (GridView) ((ViewGroup) publish.findViewById(R.id.face_view)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		click(publish, R.id.miniBlogPublishActivity_tvPublish);
		back(publish, list);
		String first = text(row(lv, 0), R.id.miniblogListItem_tvContent);
		// U+FFFC, the object replacement character, marks where the face was inserted into the
		// text.
		assertTrue(first, first.contains("表情" + stamp) && first.contains("\uFFFC"));
		// No category was chosen for this one, so it lands in 默认分类.
		assertEquals("默认分类", text(row(lv, 0), R.id.miniblogListItem_tvType));
		assertEquals("随笔" + stamp, text(row(lv, 1), R.id.miniblogListItem_tvContent));
	}

	@Test
	public void moveEditAndDeleteMyMicroblog() {
		String stamp = "" + System.currentTimeMillis();
		MainActivity main = loginAs(ZHAO, "study456");
		// Publishes one microblog through the service, so the list's top row belongs to this run.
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
		// The toast is polled for, because the move finishes after back returns.
		waitFor("moved", () -> ShadowToast.showedToast("移动成功"));
		assertEquals("随笔", text(blog, R.id.articleShow_tvClass));

		menu(blog, R.id.dialog_aritclemenu_llBtnEdit);
		Activity_MiniBlog_Publish edit = open(blog, Activity_MiniBlog_Publish.class).get();
		// The edit screen opens with the content and category the blog screen shows.
		assertEquals("待编辑" + stamp, text(edit, R.id.miniBlogPublishActivity_edit));
		assertEquals("随笔", text(edit, R.id.miniBlogPublishActivity_tvType));
		type(edit, R.id.miniBlogPublishActivity_edit, "已编辑" + stamp);
		click(edit, R.id.miniBlogPublishActivity_tvPublish);
		back(edit, blog);
		assertTrue(ShadowToast.showedToast("编辑成功"));
		assertEquals("已编辑" + stamp, text(blog, R.id.articleShow_tvContent));

		menu(blog, R.id.dialog_aritclemenu_llBtnDelete);
		assertTrue(dialog().findViewById(R.id.dialog_messageform_tvCommit).performClick());
		// Deleting closes the blog screen, and its result goes to the list.
		back(blog, list);
		assertTrue(ShadowToast.showedToast("删除成功"));
		// The list may now be empty; otherwise its top row must not be this run's microblog.
		assertTrue(rows(lv) == 0 || !text(row(lv, 0), R.id.miniblogListItem_tvContent).endsWith(stamp));

		// a new microblog from the main menu does not reopen the one edited before
		click(main, R.id.mainActivity_llbtnPublish);
		assertTrue(dialog().findViewById(R.id.dialog_menupublish_llBtnMiniBlog).performClick());
		Activity_MiniBlog_Publish fresh = open(main, Activity_MiniBlog_Publish.class).get();
		assertEquals("", text(fresh, R.id.miniBlogPublishActivity_edit));
	}

	@Test
	public void commentReplyOpenDetailAndDeleteMyComment() {
		String stamp = "" + System.currentTimeMillis();
		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.pageSpace_rlBtnWeibo);
		Activity_MiniBlog_Main list = open(main, Activity_MiniBlog_Main.class).get();
		ListView lv = (ListView) list.findViewById(R.id.minibloglistActivity_list);
		// At least two rows, because the seeded microblog under test is row 1.
		waitFor("my blogs", () -> rows(lv) >= 2);
		assertTrue(text(row(lv, 1), R.id.miniblogListItem_tvContent).startsWith("今天背完了五十个英语单词"));
		assertTrue(row(lv, 1).performClick());
		Activity_MiniBlog_Comments blog = open(list, Activity_MiniBlog_Comments.class).get();
		ExpandableListView lvc = (ExpandableListView) blog.findViewById(R.id.articleShow_lvComment);
		// Waits until the seeded teacher comment is drawn before reading the count.
		waitFor("comments", () -> comments(blog).contains("王老师:坚持就是胜利。"));
		int count = commentCount(blog);

		click(blog, R.id.articleShow_llBtnComment);
		Activity_MiniBlog_PublishComment write = open(blog, Activity_MiniBlog_PublishComment.class).get();
		type(write, R.id.commentPublish_etContent, "评论" + stamp);
		click(write, R.id.commentPublish_tvCommit);
		back(write, blog);
		// The new comment shows first, under the logged-in student's nickname.
		assertEquals("李明:评论" + stamp, comments(blog).get(0));
		assertEquals(count + 1, commentCount(blog));

		// a reply from the list goes under that comment only
		int teacher = group(blog, "王老师:坚持就是胜利。");
		assertTrue(lvc.getExpandableListAdapter().getGroupView(teacher, true, null, lvc)
				.findViewById(R.id.item_comment_ivAddComment).performClick());
		reply("回复" + stamp);
		// The comment and the reply each add one to the total.
		waitFor("reply counted", () -> commentCount(blog) == count + 2);
		waitFor("reply", () -> comments(blog).contains("  李明:回复" + stamp));
		List<String> all = comments(blog);
		// The reply line must come after its top-level comment's line.
		assertTrue(all.indexOf("  李明:回复" + stamp) > all.indexOf("王老师:坚持就是胜利。"));

		// another's comment: no delete; a reply there is mine
		MiniBlogCommentDetailActivity detail = openComment(blog, group(blog, "王老师:坚持就是胜利。"));
		// A comment by someone else shows no delete button.
		assertEquals(View.GONE, detail.findViewById(R.id.comment_itemdetail_tvDelete).getVisibility());
		click(detail, R.id.comment_itemdetail_first_ivAddComment);
		reply("详情回复" + stamp);
		ListView replies = (ListView) detail.findViewById(R.id.comment_itemdetail_lvContent);
		// The detail reply must show as the last row of the detail list.
		waitFor("reply in detail", () -> text(row(replies, rows(replies) - 1), R.id.comment_itemdetail_second_tvCommentContent).equals("详情回复" + stamp));
		assertEquals("李明", text(row(replies, rows(replies) - 1), R.id.comment_itemdetail_second_tvName));
		click(detail, R.id.comment_itemdetail_llbtnBack);
		back(detail, blog);

		// my comment: delete it
		detail = openComment(blog, group(blog, "李明:评论" + stamp));
		// The user's own comment has a delete button, and it asks for confirmation.
		click(detail, R.id.comment_itemdetail_tvDelete);
		assertTrue(dialog().findViewById(R.id.dialog_messageform_tvCommit).performClick());
		back(detail, blog);
		assertFalse(comments(blog).contains("李明:评论" + stamp));
		// The deleted comment is gone, and the count the test expects is checked.
		assertEquals(count + 2, commentCount(blog));
	}

	private static List<String> comments(Activity_MiniBlog_Comments blog) {
		return comments((ExpandableListView) blog.findViewById(R.id.articleShow_lvComment), R.id.item_comment_tvName,
				R.id.item_comment_tvCommentContent);
	}

	private static int group(Activity_MiniBlog_Comments blog, String comment) {
		// Indexes only the top-level lines, so the result is the group position; an assertion
		// fails when the comment is not shown.
		int g = comments(blog).stream().filter(c -> !c.startsWith("  ")).collect(Collectors.toList()).indexOf(comment);
		assertTrue(comment, g >= 0);
		return g;
	}

	private static int commentCount(Activity_MiniBlog_Comments blog) {
		// All digits are joined, so 评论12条 gives 12.
		return Integer.parseInt(text(blog, R.id.commentNum).replaceAll("\\D", ""));
	}

	private MiniBlogCommentDetailActivity openComment(Activity_MiniBlog_Comments blog, int group) {
		ExpandableListView lvc = (ExpandableListView) blog.findViewById(R.id.articleShow_lvComment);
		// Converts a group index to the list's flat position, which also counts headers and
		// expanded replies; with no header and group 0 expanded with two replies, group 1 is at
		// flat position 3.
		int flat = lvc.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		// Clicking at the flat position opens the detail screen for that comment, which open then
		// follows.
		lvc.performItemClick(null, flat, group);
		return open(blog, MiniBlogCommentDetailActivity.class).get();
	}

	@Test
	public void addRenameReorderAndDeleteCategories() {
		String name = "栏目" + System.currentTimeMillis() % 100000;
		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.pageSpace_rlBtnWeibo);
		Activity_MiniBlog_Main list = open(main, Activity_MiniBlog_Main.class).get();
		ListView lv = (ListView) list.findViewById(R.id.minibloglistActivity_list);
		waitFor("my blogs", () -> rows(lv) >= 2);
		click(list, R.id.articlelistActivity_llBtnTitle);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The manager entry lives in the category popup.
		assertTrue(popup.getContentView().findViewById(R.id.miniBlog_type_managerText).performClick());
		Activity_MiniBlog_TypeManager manager = open(list, Activity_MiniBlog_TypeManager.class).get();
		DragSortListView types = (DragSortListView) manager.findViewById(R.id.columnsManager_lvDragSort);
		waitFor("categories", () -> rows(types) >= 1);
		// The row count is stored so the new category can be found at index before.
		int before = rows(types);

		click(manager, R.id.columnsManager_llAddColumns);
		editForm(name);
		waitFor("added", () -> rows(types) == before + 1);
		assertTrue(ShadowToast.showedToast("添加成功"));
		// A new category is added as the last row.
		assertEquals(name, text(row(types, before), R.id.item_columns_tvColumnName));

		// Clicking a row opens the edit dialog with the current name already filled in.
		types.performItemClick(row(types, before), before, before);
		assertEquals(name, text(dialog(), R.id.dialog_editform_etContent));
		editForm(name + "改");
		waitFor("renamed", () -> text(row(types, before), R.id.item_columns_tvColumnName).equals(name + "改"));

		// drag the new category by its handle to the top
		waitFor("rows laid out", () -> types.getChildCount() == before + 1);
		View handle = types.getChildAt(before).findViewById(R.id.item_columns_ivGragHandle);
		float x = handle.getWidth() / 2f;
		// The press starts at the middle of the last row's drag handle and ends 2 pixels below the
		// top of the first row.
		float from = types.getChildAt(before).getTop() + handle.getHeight() / 2f;
		float to = types.getChildAt(0).getTop() + 2;
		long t = SystemClock.uptimeMillis();
		// Down, move and up come 50 ms apart and make one drag, which moves the category to the
		// top.
		types.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		types.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
		types.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
		waitFor("moved", () -> ShadowToast.showedToast("移动成功"));
		assertEquals(name + "改", text(row(types, 0), R.id.item_columns_tvColumnName));
		// The server's order is checked too, with the moved category expected at index 1 of
		// getMiniBlogType.
		assertEquals(name + "改", new MiniBlogService().getMiniBlogType().get(1).getTypeName());

		assertTrue(row(types, 0).findViewById(R.id.item_columns_ivDelete).performClick());
		assertTrue(dialog().findViewById(R.id.dialog_messageform_tvCommit).performClick());
		waitFor("deleted", () -> rows(types) == before);
		// Neither the first name nor the renamed one may remain.
		for (MiniBlogType type : new MiniBlogService().getMiniBlogType()) {
			assertFalse(type.getTypeName().startsWith(name));
		}

		// a rename the server refuses (empty name) fails, and leaves my microblogs as they were
		int blogs = rows(lv);
		types.performItemClick(row(types, 0), 0, 0);
		// A single space is the name the server is expected to refuse.
		editForm(" ");
		waitFor("refused", () -> ShadowToast.showedToast("网络异常，修改失败"));
		click(manager, R.id.columnsManager_tvComplete);
		back(manager, list);
		// After the manager closes, the list still has the same number of rows.
		assertEquals(blogs, rows(lv));
	}

	private static void editForm(String content) {
		((EditText) dialog().findViewById(R.id.dialog_editform_etContent)).setText(content);
		assertTrue(dialog().findViewById(R.id.dialog_editform_tvCommit).performClick());
	}

	/** Opens the microblog's menu and picks an entry. */
	private static void menu(Activity_MiniBlog_Comments blog, int entry) {
		// The entry is clicked on the menu dialog that this click opens.
		click(blog, R.id.articleShow_imgMenuMore);
		assertTrue(dialog().findViewById(entry).performClick());
	}
}
