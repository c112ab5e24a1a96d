/*
 * Opens a student's albums from the space tab and puts one album into batch mode. It deletes the
 * first photo twice in the same visit, checking after each delete which day groups still show.
 * Back on the list, that album's count has dropped. A second visit then moves one photo to another
 * album, whose page and count must reflect the move. The helpers enter batch mode, tick the first
 * photo of the first day, and list only the visible day groups.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.MovePhotoAlbumSelectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumMainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumPicturesActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Photos in bulk: two deletes in one visit, then a move to another album; the album counts follow. */
public class ManagePhotosTest extends MediaTestBase {

	@Test
	public void deleteTwiceThenMove() {
		MainActivity main = loginAs("zhao@campus.example", "study456");
		click(main, R.id.pageSpace_rlBtnPhoto);
		ActivityController<PhotoAlbumMainActivity> albums = open(main, PhotoAlbumMainActivity.class);
		ListView list = (ListView) albums.get().findViewById(R.id.photoalbum_mainactivity_list);
		// Row texts are joined by "|", so "(4)" right after the name is the album's photo count
		// before any change.
		waitFor("my albums", () -> rows(list).contains("练习册|(4)|"));

		PhotoAlbumPicturesActivity pictures = openAlbum(albums, list, "练习册|");
		// Each pass deletes the first photo of the first day and names the day groups still
		// visible; after the second pass only one group is left.
		for (String remaining : new String[] {"2026年11月24日|\n2026年11月18日|\n", "2026年11月18日|\n"}) {
			pick(pictures);
			click(pictures, R.id.delect_pictures);
			waitFor("deleted", () -> "删除照片成功！".equals(ShadowToast.getTextOfLatestToast()));
			// Resetting the toasts makes the next pass wait for its own success message instead of
			// matching the previous one.
			ShadowToast.reset();
			assertEquals(remaining, visibleRows((ListView) pictures.findViewById(R.id.Photoalbum_pictures_list)));
		}
		// Back is tapped twice: the first tap leaves batch mode and the second closes the album
		// page, which back() waits for.
		click(pictures, R.id.photoalbum_pictures_llbtnBack);
		click(pictures, R.id.photoalbum_pictures_llbtnBack);
		// back() hands the page's result to the album list and pauses and resumes that list before
		// its counts are read.
		back(pictures, albums);
		assertTrue(rows(list), rows(list).contains("练习册|(2)|"));

		pictures = openAlbum(albums, list, "练习册|");
		pick(pictures);
		click(pictures, R.id.move_pictures);
		MovePhotoAlbumSelectActivity move = open(pictures, MovePhotoAlbumSelectActivity.class).get();
		// Choosing the target album in the move screen opens that album's page directly.
		clickRow((ListView) move.findViewById(R.id.photoalbum_mainactivity_list), "错题本|");
		PhotoAlbumPicturesActivity target = open(move, PhotoAlbumPicturesActivity.class).get();
		ListView moved = (ListView) target.findViewById(R.id.Photoalbum_pictures_list);
		// The target lists a group for recently moved photos first, then the moved photo's own
		// day.
		waitFor("moved photo", () -> rows(moved).equals("最近移动|\n2026年11月18日|\n"));
		// The target was opened from the move screen, so the album list is paused and resumed by
		// hand before its counts are checked.
		target.finish();
		albums.pause().resume();
		assertTrue(rows(list), rows(list).contains("错题本|(1)|") && rows(list).contains("练习册|(1)|"));
	}

	/**
	 * Opens the named album, waits until its day list has an adapter, and enters batch mode
	 * through the management dialog; the bottom bar being visible shows that batch mode is on.
	 */
	private static PhotoAlbumPicturesActivity openAlbum(ActivityController<PhotoAlbumMainActivity> albums, ListView list, String name) {
		clickRow(list, name);
		PhotoAlbumPicturesActivity pictures = open(albums.get(), PhotoAlbumPicturesActivity.class).get();
		ListView days = (ListView) pictures.findViewById(R.id.Photoalbum_pictures_list);
		waitFor("photos", () -> adapter(days) != null);
		click(pictures, R.id.tv_management);
		clickText(dialog(), "批量管理照片");
		assertEquals(View.VISIBLE, pictures.findViewById(R.id.pictures_bottom).getVisibility());
		return pictures;
	}

	/** Ticks the first photo of the first day. */
	private static void pick(PhotoAlbumPicturesActivity pictures) {
		ListView days = (ListView) pictures.findViewById(R.id.Photoalbum_pictures_list);
		// Each day row holds a GridView of its photos; the predicate accepts any, so the first
		// GridView in the first row is taken.
		GridView grid = find(adapter(days).getView(0, null, days), GridView.class, g -> true);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Idling the main looper runs the work the tap posted, so the tick is in place before the
		// caller presses delete or move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The day groups that still show (a group whose photos are all gone is hidden). */
	private static String visibleRows(ListView days) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter(days).getCount(); i++) {
			View row = adapter(days).getView(i, null, days);
			// Days whose photos are all gone stay in the adapter, so rows are filtered on whether
			// the time label is visible.
			if (row.findViewById(R.id.photoalbum_pictures_item_tvTime).getVisibility() == View.VISIBLE) {
				sb.append(texts(row)).append('\n');
			}
		}
		return sb.toString();
	}
}
