/*
 * Follows the teacher from the space page into an own album. The album's photos are grouped into
 * one row per day, each with a nested grid. One photo is opened full screen and a tap shows its
 * bars, then its details page shows the comments. A new comment is checked against the adapter
 * count taken just before it, so comments left by earlier runs don't matter.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumMainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumPicturesActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoDetailsActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoView;

import org.junit.Test;

/** An album's photos by day, one full screen, its details (an "only me" album) and a new comment. */
public class PhotoBrowseTest extends MediaTestBase {

	@Test
	public void browseByDayOpenDetailsAndComment() {
		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.pageSpace_rlBtnPhoto);
		PhotoAlbumMainActivity albums = open(main, PhotoAlbumMainActivity.class).get();
		ListView list = (ListView) albums.findViewById(R.id.photoalbum_mainactivity_list);
		waitFor("my albums", () -> rows(list).contains("校园风景"));
		clickRow(list, "校园风景");
		PhotoAlbumPicturesActivity pictures = open(albums, PhotoAlbumPicturesActivity.class).get();
		ListView days = (ListView) pictures.findViewById(R.id.Photoalbum_pictures_list);
		// Newest day first; the first day row holds two photos.
		waitFor("photos by day", () -> rows(days).equals("2026年11月24日|\n2026年11月19日|\n"));

		GridView grid = find(adapter(days).getView(0, null, days), GridView.class, g -> true);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 of the two-photo grid is the second photo, which the pager title reports as
		// 2/2.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		PhotoAlbumShowActivity show = open(pictures, PhotoAlbumShowActivity.class).get();
		// The label is 评论, two spaces and a count of at least 1; waiting on it means the photo's
		// info has loaded.
		waitFor("photo info", () -> text(show, R.id.tv_comments).matches("评论  [1-9]\\d*"));
		assertEquals("2/2", text(show, R.id.showimg_text));
		assertEquals("图书馆", text(show, R.id.tv_describe));
		PhotoView photo = find(show.findViewById(R.id.show_img_viewPager), PhotoView.class, p -> true);
		long t = SystemClock.uptimeMillis();
		// A down and an up at one point 40 ms apart make a single tap on the PhotoView, which must
		// show the bottom bar.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 20, 0));
		waitFor("bars shown on a tap", () -> show.findViewById(R.id.rl_imagebottom).getVisibility() == View.VISIBLE);

		click(show, R.id.photoalbum_showimg_details);
		PhotoDetailsActivity details = open(show, PhotoDetailsActivity.class).get();
		ListView comments = (ListView) details.findViewById(R.id.photo_lvContent);
		waitFor("comments", () -> rows(comments).contains("王老师|"));
		assertTrue(rows(comments).contains("|新书到了|"));
		assertEquals("校园风景(3)", text(details, R.id.tv_album_name));
		assertEquals("仅自己可见", text(details, R.id.tv_permissions));

		// The count comes from the adapter, so the new comment shows as exactly one more row.
		int before = adapter(comments).getCount();
		click(details, R.id.photoShow_llBtnComment);
		// The comment dialog's first EditText is filled.
		find(dialog(), EditText.class, e -> true).setText("周末去看看");
		clickText(dialog(), "发送");
		waitFor("my comment", () -> adapter(comments).getCount() == before + 1);
		// The new comment is first, with its row read as author|...|content|.
		assertTrue(rows(comments).startsWith("王老师|"));
		assertTrue(rows(comments).split("\n")[0].endsWith("|周末去看看|"));
		assertEquals("评论" + (before + 1) + "条", text(details, R.id.photoShow_tvCommentNum));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
