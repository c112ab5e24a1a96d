/*
 * Exercises column management through the UI and checks each change against the server. Both tests
 * start from the teacher's article list, open the column popup and enter the manager for one or
 * two levels. Rows are added and renamed through dialogs, reordered by dragging the handle with
 * synthetic touch events, and deleted with a tap on the row's delete icon. After each step the
 * list shown is compared with the server's list, read directly through ColumnService. Every change
 * is undone by the end, leaving the seeded columns in place.
 */
package com.bravario.worlducwechat.article;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnService;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsManagerActivity;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Managing my columns at one and two levels. Leaves the columns as seeded. */
public class ColumnsManagerTest extends ArticleTestBase {

	@Test
	public void addRenameReorderAndDeleteFirstLevelColumns() throws Exception {
		ArticleListActivity list = myArticles();
		click(list, R.id.articlelistActivity_llBtnTitle);
		// The popup is not an activity, so it is reached through the application's latest popup
		// window.
		popup(list).getContentView().findViewById(R.id.popupwindow_column_tvOneLevelManager).performClick();
		ColumnsManagerActivity manager = open(list, ColumnsManagerActivity.class);
		assertEquals("一级栏目管理", text(manager, R.id.columnsManager_tvTitle));
		ListView lv = (ListView) manager.findViewById(R.id.columnsManager_lvDragSort);
		assertEquals("fixed columns are not managed", Arrays.asList("教学资料", "随笔"), names(lv));

		click(manager, R.id.columnsManager_llAddColumns);
		typeInDialog("读书会");
		clickDialog(R.id.dialog_editform_tvCommit);
		// the manager changes its list on a worker thread: rows are read once the count has changed
		waitFor("added", () -> lv.getCount() == 3);
		assertEquals("added on top", Arrays.asList("读书会", "教学资料", "随笔"), names(lv));
		// Tapping a row opens the same edit dialog, which renames that column.
		clickRow(lv, 0);
		typeInDialog("读书会活动");
		clickDialog(R.id.dialog_editform_tvCommit);
		waitFor("renamed", () -> names(lv).get(0).equals("读书会活动"));

		// dragged up one row, 随笔 lands above 教学资料, here and on the server
		drag(lv, 2, 1);
		waitFor("moved", () -> "移动成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("读书会活动", "随笔", "教学资料"), names(lv));
		// The server list ends with the fixed column, which the manager never shows.
		assertEquals(Arrays.asList("读书会活动", "随笔", "教学资料", "默认栏目"), serverColumns());
		// Dragging back restores the seeded order, so later runs start from the same state.
		drag(lv, 2, 1);
		assertEquals(Arrays.asList("读书会活动", "教学资料", "随笔"), names(lv));
		// A progress dialog stays up while the server sorts, so its closing marks the end.
		waitFor("sorted on the server", () -> !ShadowDialog.getLatestDialog().isShowing());

		// Row 1 is 教学资料, which the server refuses to delete because it still has content.
		tapDelete(lv, 1);
		clickDialog(R.id.dialog_messageform_tvCommit);
		waitFor("refused", () -> "删除失败，请检查此栏目下是否有二级栏目或文章".equals(ShadowToast.getTextOfLatestToast()));
		// Row 0 is the column added above, which is empty, so it deletes.
		tapDelete(lv, 0);
		clickDialog(R.id.dialog_messageform_tvCommit);
		waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("教学资料", "随笔"), names(lv));
		assertEquals(Arrays.asList("教学资料", "随笔", "默认栏目"), serverColumns());

		click(manager, R.id.columnsManager_tvComplete);
		back(manager, list);
		ListView one = (ListView) popup(list).getContentView().findViewById(R.id.popupwindow_column_lvOneLevel);
		// The popup shows the fixed column last, as the server does.
		assertEquals(Arrays.asList("教学资料", "随笔", "默认栏目"), rowTexts(one, R.id.item_columns_tvColumnName));
	}

	@Test
	public void secondLevelColumnsButNotOfAFixedColumn() throws Exception {
		ArticleListActivity list = myArticles();
		click(list, R.id.articlelistActivity_llBtnTitle);
		View root = popup(list).getContentView();
		ListView one = (ListView) root.findViewById(R.id.popupwindow_column_lvOneLevel);
		// Picking the fixed column and then asking for second-level management only shows a toast
		// and opens no screen.
		clickRow(one, rowOf(one, R.id.item_columns_tvColumnName, "默认栏目"));
		root.findViewById(R.id.popupwindow_column_tvTwoLevelManager).performClick();
		assertEquals("固定栏目无法管理", ShadowToast.getTextOfLatestToast());

		clickRow(one, rowOf(one, R.id.item_columns_tvColumnName, "随笔"));
		root.findViewById(R.id.popupwindow_column_tvTwoLevelManager).performClick();
		ColumnsManagerActivity manager = open(list, ColumnsManagerActivity.class);
		assertEquals("二级栏目管理", text(manager, R.id.columnsManager_tvTitle));
		ListView lv = (ListView) manager.findViewById(R.id.columnsManager_lvDragSort);
		click(manager, R.id.columnsManager_llAddColumns);
		typeInDialog("旅行");
		clickDialog(R.id.dialog_editform_tvCommit);
		// 随笔 starts with one child, so a count of 2 means the new one has arrived.
		waitFor("added", () -> lv.getCount() == 2);
		assertEquals(Arrays.asList("旅行", "生活感悟"), names(lv));
		assertEquals(Arrays.asList("旅行", "生活感悟"), serverChildren("随笔"));
		tapDelete(lv, 0);
		clickDialog(R.id.dialog_messageform_tvCommit);
		waitFor("deleted", () -> lv.getCount() == 1);
		assertEquals(Arrays.asList("生活感悟"), names(lv));
		assertEquals(Arrays.asList("生活感悟"), serverChildren("随笔"));
	}

	private static PopupWindow popup(ArticleListActivity list) {
		return Shadows.shadowOf(list.getApplication()).getLatestPopupWindow();
	}

	private static List<String> names(ListView lv) {
		return rowTexts(lv, R.id.item_columns_tvColumnName);
	}

	private static List<String> serverColumns() throws Exception {
		// Reads the server's list, not the screen's, so these checks prove the change was stored.
		SparseArray<ColumnInfo> cs = new ColumnService().getColumnInfos(0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < cs.size(); i++) {
			out.add(cs.valueAt(i).getMenuname());
		}
		return out;
	}

	private static List<String> serverChildren(String parent) throws Exception {
		SparseArray<ColumnInfo> cs = new ColumnService().getColumnInfos(0);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < cs.size(); i++) {
			// The parent-name test is part of the loop condition, so columns with another name add
			// nothing.
			for (int j = 0; parent.equals(cs.valueAt(i).getMenuname()) && j < cs.valueAt(i).getChildrenCount(); j++) {
				out.add(cs.valueAt(i).getChildColumns().valueAt(j).getMenuname());
			}
		}
		return out;
	}

	/** Centre of a view of a row, in the list's coordinates. */
	private static float[] at(ListView lv, int row, int id) {
		// Lets the list lay out its rows before their positions are read.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// Child views are indexed from the first visible row, not from the adapter start.
		View item = lv.getChildAt(row - lv.getFirstVisiblePosition());
		View v = item.findViewById(id);
		// Row offset plus view offset plus half the size: a row at top 120 with a handle at top 10
		// and 40 high gives y = 150.
		return new float[] {item.getLeft() + v.getLeft() + v.getWidth() / 2f, item.getTop() + v.getTop() + v.getHeight() / 2f};
	}

	private static void touch(ListView lv, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal and no modifier keys are set.
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags a row by its handle onto another row and lets go. */
	private static void drag(ListView lv, int from, int to) {
		float[] down = at(lv, from, R.id.item_columns_ivGragHandle);
		float[] target = at(lv, to, R.id.item_columns_ivGragHandle);
		// A single move straight onto the target row, followed by the release there, carries out
		// the whole drag.
		touch(lv, MotionEvent.ACTION_DOWN, down[0], down[1]);
		touch(lv, MotionEvent.ACTION_MOVE, target[0], target[1]);
		touch(lv, MotionEvent.ACTION_UP, target[0], target[1]);
	}

	private static void tapDelete(ListView lv, int row) {
		float[] p = at(lv, row, R.id.item_columns_ivDelete);
		// Down and up at the same point with no move read as a tap on the icon.
		touch(lv, MotionEvent.ACTION_DOWN, p[0], p[1]);
		touch(lv, MotionEvent.ACTION_UP, p[0], p[1]);
	}
}
