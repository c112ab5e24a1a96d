/*
 * Gives the article and column tests the steps they share on top of AppTestBase: reaching the
 * teacher's article list, opening child screens, returning their results, and finding and tapping
 * rows and dialog views. open records each screen started for a result in forResult, and back
 * later removes it and delivers the child's result code and intent to the parent. Row helpers skip
 * list headers and footers and build row views through the adapter, so they work on rows that are
 * not laid out. The database check opens and closes DBManager's connection on every call.
 */
package com.bravario.worlducwechat.article;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsSelectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.columns.DBColumnInfoService;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleBriefInfo;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Steps shared by the article and column tests (seed/article.json: 王老师's columns and articles). */
abstract class ArticleTestBase extends AppTestBase {
	/**
	 * Seeded password of the TEACHER account.
	 */
	static final String TEACHER_PSW = "teach123";
	/** Screens started for a result, with the intent that started them. */
	private final Map<Activity, Intent> forResult = new HashMap<>();

	/** A fresh install is a fresh process: the article list loads everything on its first entry. */
	@Before
	public void firstEntry() throws Exception {
		// The field is static, so a value left by an earlier test in the same JVM would skip the
		// first full load; reflection sets it back to true.
		java.lang.reflect.Field f = ArticleListActivity.class.getDeclaredField("isFirstLoading");
		f.setAccessible(true);
		f.set(null, true);
	}

	/** Waits for the activity to start another one and runs it up to resumed, keeping its intent. */
	<T extends Activity> T open(Activity from, Class<T> expected) {
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		// Takes the intent off the queue along with its request code.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertTrue("started " + next.intent.getComponent(), next.intent.getComponent().getClassName().equals(expected.getName()));
		T a = Robolectric.buildActivity(expected, next.intent).setup().get();
		// Plain startActivity records a negative code; such screens return nothing and stay out of
		// the map.
		if (next.requestCode >= 0) {
			forResult.put(a, next.intent);
		}
		return a;
	}

	/** Waits for a screen to close and hands its result to the screen below. */
	void back(Activity child, Activity parent) {
		// Returning before the child finishes would deliver an unset result.
		waitFor(child.getClass().getSimpleName() + " closed", child::isFinishing);
		// remove keeps the map from holding finished activities and lets a result be delivered
		// only once.
		Intent request = forResult.remove(child);
		if (request != null) {
			shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		}
	}

	/** 王老师's article list, once the first online load has shown his articles. */
	ArticleListActivity myArticles() {
		MainActivity main = loginAs(TEACHER, TEACHER_PSW);
		click(main, R.id.pageSpace_rlBtnArticle);
		ArticleListActivity list = open(main, ArticleListActivity.class);
		// Both must hold: the article rows and the stored column list are loaded separately.
		waitFor("articles and columns", () -> titles(list).contains("冬日随想") && columnsCached());
		// Drains tasks already posted to the main looper so the list is settled before the test
		// acts on it.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return list;
	}

	/** The column list the first entry of my article list stores for the column picker. */
	static boolean columnsCached() {
		android.database.sqlite.SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		// The connection is closed again on every poll, because waitFor calls this repeatedly.
		int n = DBColumnInfoService.getListByType(db, 0).size();
		DBManager.getInstance().closeSQLiteDBObject();
		return n > 0;
	}

	/** Opens the column picker from a screen, picks a second-level column and returns. */
	void pickColumn(Activity from, int button, int oneLevel, int twoLevel) {
		click(from, button);
		ColumnsSelectActivity select = open(from, ColumnsSelectActivity.class);
		waitFor("the columns", () -> ((ListView) select.findViewById(R.id.columnsSelect_lvOneLevel)).getCount() > oneLevel);
		clickRow((ListView) select.findViewById(R.id.columnsSelect_lvOneLevel), oneLevel);
		clickRow((ListView) select.findViewById(R.id.columnsSelect_lvTwoLevel), twoLevel);
		click(select, R.id.columnsSelect_tvComplete);
		back(select, from);
	}

	static ListView articleList(Activity list) {
		return (ListView) list.findViewById(R.id.articlelistActivity_lvArticle);
	}

	static List<String> titles(Activity list) {
		ListView lv = articleList(list);
		List<String> out = new ArrayList<>();
		// The adapter check runs each pass, so a list without an adapter gives an empty result
		// rather than an exception.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Rows that are not ArticleBriefInfo, such as headers, are skipped.
			if (lv.getAdapter().getItem(i) instanceof ArticleBriefInfo) {
				out.add(((ArticleBriefInfo) lv.getAdapter().getItem(i)).getTitle());
			}
		}
		return out;
	}

	/** Taps the row whose item (or title) matches. */
	static void clickRow(ListView lv, String title) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			// Article rows match by title and other items by toString; the first match wins.
			if (item != null && title.equals(item instanceof ArticleBriefInfo ? ((ArticleBriefInfo) item).getTitle() : item.toString())) {
				// Passing a null convert view builds a new row view, so the row need not be on
				// screen.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Texts of the rows of a list, read from the text view with the given id. */
	static List<String> rowTexts(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		// Header and footer rows are left out: with one header, one footer and a count of 5,
		// positions 1 to 3 are read.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			out.add(text(lv.getAdapter().getView(i, null, lv), id));
		}
		return out;
	}

	/** Position of the row showing this text in the view with the given id. */
	static int rowOf(ListView lv, int id, String text) {
		int i = rowTexts(lv, id).indexOf(text);
		assertTrue("no row " + text, i >= 0);
		// Maps the index among content rows back to the adapter position that clickRow expects.
		return lv.getHeaderViewsCount() + i;
	}

	static void clickRow(ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
	}

	/** Clicks the view showing this text in the latest dialog. */
	static void clickInDialog(String text) {
		assertTrue("no \"" + text + "\" in the dialog", clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
	}

	/** Clicks a view of the latest dialog. */
	static void clickDialog(int id) {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
	}

	/** Types into the first text field of the latest dialog. */
	static void typeInDialog(String text) {
		firstEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
	}

	/**
	 * Depth-first search; returns null when the tree has no EditText, which typeInDialog would
	 * then dereference.
	 */
	private static android.widget.EditText firstEdit(View v) {
		if (v instanceof android.widget.EditText) {
			return (android.widget.EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.widget.EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			View target = v;
			// Climbs to the nearest ancestor with a click listener, since the listener often sits
			// on a row container rather than the label; the climb stops at the top-most View.
			while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
				target = (View) target.getParent();
			}
			// If that view has no listener, false sends the search on to the remaining siblings.
			return target.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
