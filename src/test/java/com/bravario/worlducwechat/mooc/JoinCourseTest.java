/*
 * Logs in as a second student and works through a course's enrolment from the MOOC index. It joins
 * 代数基础, first with a deliberately bad token and then with the real one, favourites it and rates it
 * four stars with a comment. Then it applies for 几何初步, which needs review. It checks that the
 * learning centre's status filter puts each course under its own state. Finally it reopens the
 * favourite to find the stored rating and unfavourites it, so that it leaves the favourites list.
 * The steps share one index activity and its new-course list, and each course screen is closed
 * before the next is opened.
 */
package com.bravario.worlducwechat.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseCommentFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.IndexFragmentLearnCenter;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocCourseActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocMyCollectListActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Join or apply for a course; favourite and unfavourite it; rate it. */
public class JoinCourseTest extends MoocTestBase {

	@Test
	public void joinApplyFavouriteRate() {
		MoocIndexActivity index = openMooc("zhao@campus.example", "study456");
		ListView fresh = (ListView) index.findViewById(R.id.mooc_index_lvNewCourse);
		clickRow(fresh, "代数基础");
		MoocCourseActivity algebra = open(index, MoocCourseActivity.class);
		waitFor("join button", () -> algebra.findViewById(R.id.mooc_index_tvSubmit).getVisibility() == View.VISIBLE);
		assertEquals("加入课程", text(algebra, R.id.mooc_index_tvSubmit));
		// the session ran out: the refused join puts the button back
		String token = NetUtils.TOKEN;
		// NetUtils.TOKEN is a static that the app sends with its requests. With a wrong value the
		// join is refused, and the wait then expects the submit button to be visible again after
		// the click.
		NetUtils.TOKEN = "expired";
		click(algebra, R.id.mooc_index_tvSubmit);
		waitFor("join refused", () -> algebra.findViewById(R.id.mooc_index_tvSubmit).getVisibility() == View.VISIBLE);
		assertEquals("加入课程", text(algebra, R.id.mooc_index_tvSubmit));
		// Putting the real token back before the second click is what lets the join succeed. The
		// saved value also keeps later steps signed in.
		NetUtils.TOKEN = token;
		click(algebra, R.id.mooc_index_tvSubmit);
		// A joined course hides the join button and shows the not-yet-started status.
		assertEquals(View.GONE, algebra.findViewById(R.id.mooc_index_tvSubmit).getVisibility());
		assertEquals("您还没有开始学习该课程", text(algebra, R.id.mooc_index_tvStatus));
		// The right title-bar button toggles the favourite, and the collect checkbox reflects it.
		click(algebra, R.id.llbtnRight2);
		assertTrue(((ImageCheckBox) algebra.findViewById(R.id.mooc_index_ivCollect)).isCheck());

		// Uses the tab helper of the sibling CourseDetailTest to switch to the 评价 tab.
		CourseDetailTest.tab(algebra, "评价");
		CourseCommentFragment ratings = fragment(algebra, CourseCommentFragment.class);
		waitFor("rating entry", () -> view(ratings, R.id.mooc_index_llComment).getVisibility() == View.VISIBLE);
		view(ratings, R.id.mooc_index_llComment).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		// Committing with no text is rejected with a toast before anything is sent.
		form.findViewById(R.id.dialog_comment_tvCommit).performClick();
		assertEquals("评价内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		ImageCheckBox star4 = (ImageCheckBox) form.findViewById(R.id.dialog_comment_ivStar4);
		// The star's drawable is kept so the click can be proven to swap it. Comparing by
		// reference only tells that a different drawable object was set.
		android.graphics.drawable.Drawable unrated = star4.getDrawable();
		assertTrue(unrated != null && star4.isClickable());
		star4.performClick();
		assertTrue(star4.getDrawable() != unrated);
		// Choosing the fourth star sets the label to 四星.
		assertEquals("四星", ((android.widget.TextView) form.findViewById(R.id.dialog_comment_tvMsg)).getText().toString());
		((EditText) form.findViewById(R.id.dialog_comment_etContent)).setText("方程讲得清楚");
		form.findViewById(R.id.dialog_comment_tvCommit).performClick();
		// After a successful commit, the fragment shows the submitted text as the user's own
		// rating.
		assertEquals("方程讲得清楚", text(ratings, R.id.mooc_index_tvComment));
		click(algebra, R.id.llbtnBack);
		back(algebra);

		// a course that must be applied for
		clickRow(fresh, "几何初步");
		MoocCourseActivity geometry = open(index, MoocCourseActivity.class);
		// This course needs approval, so its button reads 申请课程 rather than 加入课程.
		waitFor("apply button", () -> text(geometry, R.id.mooc_index_tvSubmit).equals("申请课程"));
		click(geometry, R.id.mooc_index_tvSubmit);
		// Applying turns the button into a disabled 等待审核 label, so the user cannot apply twice.
		assertEquals("等待审核", text(geometry, R.id.mooc_index_tvSubmit));
		assertFalse(geometry.findViewById(R.id.mooc_index_tvSubmit).isEnabled());
		click(geometry, R.id.llbtnBack);
		back(geometry);

		// the learning centre shows both, by state
		click(index, R.id.mooc_index_llLearnCenter);
		ListView mine = view(fragment(index, IndexFragmentLearnCenter.class), R.id.lvContent);
		click(index, R.id.exam_item_llLearnStatus);
		// With 申请中 chosen, only the applied course may be listed. The wait also requires that the
		// joined course is absent.
		clickInDialog("申请中");
		waitFor("applied course", () -> row(mine, "几何初步") >= 0 && row(mine, "代数基础") < 0);
		click(index, R.id.exam_item_llLearnStatus);
		clickInDialog("学习中");
		// With 学习中 chosen, only the joined course is listed, with 0% progress, and the applied one
		// must be gone.
		waitFor("joined course", () -> row(mine, "代数基础|0%") >= 0 && row(mine, "几何初步") < 0);

		// my favourites: the rating was stored; unfavourite it and it leaves the list
		click(index, R.id.mooc_index_llMyCollect);
		MoocMyCollectListActivity favs = open(index, MoocMyCollectListActivity.class);
		ListView favList = (ListView) favs.findViewById(R.id.mooc_index_lvContent);
		clickRow(favList, "代数基础");
		MoocCourseActivity again = open(favs, MoocCourseActivity.class);
		CourseDetailTest.tab(again, "评价");
		CourseCommentFragment storedForm = fragment(again, CourseCommentFragment.class);
		ListView stored = view(storedForm, R.id.mooc_index_lvContent);
		// Both indexes are -1 while the text is absent, and they differ only once the text appears
		// at least twice across the rows.
		waitFor("stored rating", () -> rows(stored).indexOf("方程讲得清楚") != rows(stored).lastIndexOf("方程讲得清楚"));
		// The stored rating comes back as four stars: the fourth star is checked and the fifth is
		// not.
		assertTrue(((ImageCheckBox) view(storedForm, R.id.mooc_index_ivStar4)).isCheck());
		assertFalse(((ImageCheckBox) view(storedForm, R.id.mooc_index_ivStar5)).isCheck());
		assertTrue(((ImageCheckBox) again.findViewById(R.id.mooc_index_ivCollect)).isCheck());
		click(again, R.id.llbtnRight2);
		// Polls the static moocDetail held by MoocCourseActivity until its favourite flag is
		// cleared by the answer to the unfavourite request.
		waitFor("unfavour sent", () -> !MoocCourseActivity.moocDetail.isIsFav());
		click(again, R.id.llbtnBack);
		back(again);
		// Back on the favourites screen, the course must no longer be in the list.
		waitFor("unfavoured", () -> row(favList, "代数基础") < 0);
	}
}
