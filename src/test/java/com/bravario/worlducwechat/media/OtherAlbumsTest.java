/*
 * A student opens a teacher's space and goes from the album list to one album's pictures, which
 * are grouped by day. From there he opens one photo and then its details. Each screen is opened
 * from the previous activity, and the checks cover what a visitor is shown and what is hidden.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherPhotoAlbumActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumPicturesActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoDetailsActivity;

import org.junit.Test;

/** A friend's albums: only those he lets me see, without managing; a photo's details count my view. */
public class OtherAlbumsTest extends MediaTestBase {

	@Test
	public void browseAFriendsAlbums() {
		// spaceOf returns the space view of user 1001; its context is the hosting activity, used
		// to open the next screen.
		View space = spaceOf(loginAs(STUDENT, "study123"), 1001, "王老师");
		assertTrue(space.findViewById(R.id.other_album_icon).performClick());
		OtherPhotoAlbumActivity albums = open((android.app.Activity) space.getContext(), OtherPhotoAlbumActivity.class).get();
		ListView list = (ListView) albums.findViewById(R.id.photoalbum_mainactivity_list);
		waitFor("his albums", () -> rows(list).contains("教学活动|"));
		// Rows read name|(count)|description|visibility|; the exact match also proves that no
		// other album is listed.
		assertEquals("班级合影|(1)|初二(3)班|仅好友可见|\n教学活动|(4)|公开课和教研活动|全站用户可见|\n", rows(list));

		clickRow(list, "教学活动|");
		PhotoAlbumPicturesActivity pictures = open(albums, PhotoAlbumPicturesActivity.class).get();
		assertEquals(View.GONE, pictures.findViewById(R.id.tv_management).getVisibility());
		assertEquals(View.GONE, pictures.findViewById(R.id.btn_Upload_photos).getVisibility());
		ListView days = (ListView) pictures.findViewById(R.id.Photoalbum_pictures_list);
		waitFor("his photos", () -> rows(days).equals("2026年11月30日|\n2026年11月24日|\n2026年11月18日|\n"));
		// Building the third day row's view yields its nested GridView; the grid's second cell is
		// clicked.
		GridView grid = find(adapter(days).getView(2, null, days), GridView.class, g -> true);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		PhotoAlbumShowActivity show = open(pictures, PhotoAlbumShowActivity.class).get();
		waitFor("photo info", () -> "公开课现场".equals(text(show, R.id.tv_describe)));
		click(show, R.id.photoalbum_showimg_details);
		PhotoDetailsActivity details = open(show, PhotoDetailsActivity.class).get();
		assertEquals("王老师", text(details, R.id.tv_username));
		// The delete control is hidden for a visitor. The view count below accepts 4 to 9 or any
		// number of two or more digits, since the 3 seeded views plus this visit give at least 4.
		assertEquals(View.GONE, details.findViewById(R.id.tv_del).getVisibility());
		// seeded with 3 views; each look of another user counts
		assertTrue(text(details, R.id.tv_browse).matches("浏览([4-9]|\\d\\d+)次\\s*"));
	}

	/**
	 * Activity is written fully qualified here because it is not imported.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
