/*
 * Takes a teacher's album list through a create, a duplicate create, a refused edit, a saved edit
 * and a delete. After each step it checks the list rows, and at the end it checks a fresh visit
 * that reloads from the server. Screens are opened with open() and closed with back() from the
 * base, so each child hands its result to the screen beneath before its rows are read again.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.EditPhotoAlbumActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.NewPhotoAlbumActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumMainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumPicturesActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My albums from the space tab: create one (a second of the same name is refused), edit it, delete it. */
public class MyAlbumsTest extends MediaTestBase {

	@Test
	public void createEditAndDeleteAnAlbum() {
		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.pageSpace_rlBtnPhoto);
		ActivityController<PhotoAlbumMainActivity> albums = open(main, PhotoAlbumMainActivity.class);
		ListView list = (ListView) albums.get().findViewById(R.id.photoalbum_mainactivity_list);
		// Rows read as name, photo count in brackets, description and visibility, joined by "|".
		waitFor("my albums", () -> rows(list).contains("教学活动|(4)|公开课和教研活动|全站用户可见"));
		assertTrue(rows(list).contains("校园风景|(3)|春天的校园|仅自己可见"));

		// The same album is created in both passes: the first pass expects the success toast and
		// the second, with the same name, the failure toast.
		for (String expected : new String[] {"相册创建成功！", "相册创建失败！请重试！"}) {
			click(albums.get(), R.id.tv_newalbum);
			NewPhotoAlbumActivity create = open(albums.get(), NewPhotoAlbumActivity.class).get();
			type(create, R.id.edit_albumname, "运动会");
			type(create, R.id.album_describe, "秋季运动会");
			// The visibility chosen here is the one the new row's last text must show.
			create.findViewById(R.id.radiobutton3).performClick();
			click(create, R.id.newphotoalbum);
			waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
			// The create screen is finished by hand because back() waits until the child is
			// finishing.
			create.finish();
			back(create, albums);
		}
		// startsWith means the new album is listed first, ahead of the existing ones, and that
		// only one copy of it sits at the top.
		assertTrue(rows(list), rows(list).startsWith("运动会|(0)|秋季运动会|仅好友可见|\n"));

		clickRow(list, "运动会|");
		ActivityController<PhotoAlbumPicturesActivity> pictures = open(albums.get(), PhotoAlbumPicturesActivity.class);
		// Opening an empty album brings up this toast, which also shows that the page has loaded.
		waitFor("empty album", () -> "该相册暂无图片".equals(ShadowToast.getTextOfLatestToast()));
		// a save refused before it is sent: going back keeps the album as it was
		EditPhotoAlbumActivity edit = editAlbum(pictures);
		type(edit, R.id.edit_albumname, "不保存");
		type(edit, R.id.album_describe, "");
		click(edit, R.id.newphotoalbum);
		// The toast is read at once, with no wait.
		assertEquals("相册名和描述不能为空", ShadowToast.getTextOfLatestToast());
		click(edit, R.id.newphotoalbum_llbtnBack);
		back(edit, pictures);
		// The album page still shows the old name, so the typed name was dropped along with the
		// refused save.
		assertEquals("运动会", ((TextView) pictures.get().findViewById(R.id.album_name)).getText().toString());
		edit = editAlbum(pictures);
		type(edit, R.id.edit_albumname, "秋季运动会");
		edit.findViewById(R.id.radiobutton2).performClick();
		// This save closes the edit screen on its own, so back() is called without finishing the
		// screen by hand.
		click(edit, R.id.newphotoalbum);
		back(edit, pictures);
		assertEquals("秋季运动会", ((TextView) pictures.get().findViewById(R.id.album_name)).getText().toString());
		click(pictures.get(), R.id.photoalbum_pictures_llbtnBack);
		back(pictures.get(), albums);
		// The row shows the edited name and the visibility of radiobutton2; the description kept
		// its earlier text, which happens to equal the new name.
		assertTrue(rows(list), rows(list).startsWith("秋季运动会|(0)|秋季运动会|仅自己可见|\n"));

		clickRow(list, "秋季运动会|");
		pictures = open(albums.get(), PhotoAlbumPicturesActivity.class);
		// batch management of the empty album is left with Back
		TextView show = (TextView) pictures.get().findViewById(R.id.tv_show);
		waitFor("no pictures", () -> "暂无图片".equals(show.getText().toString()));
		click(pictures.get(), R.id.tv_management);
		clickText(dialog(), "批量管理照片");
		click(pictures.get(), R.id.photoalbum_pictures_llbtnBack);
		// In batch mode Back only leaves the mode: the page stays open and its management button
		// shows again.
		assertFalse(pictures.get().isFinishing());
		assertEquals(View.VISIBLE, pictures.get().findViewById(R.id.tv_management).getVisibility());
		click(pictures.get(), R.id.tv_management);
		// Deleting takes two taps, the menu entry and then the warning's continue button, after
		// which the page closes by itself for back() to pick up.
		clickText(dialog(), "删除相册");
		clickText(dialog(), "继续删除");
		back(pictures.get(), albums);
		// No row may contain "运动会", and that also covers the edited name, which contains it.
		assertFalse(rows(list), rows(list).contains("运动会"));

		// what the server keeps: a new visit to my albums
		albums.get().finish();
		click(main, R.id.pageSpace_rlBtnPhoto);
		ListView again = (ListView) open(main, PhotoAlbumMainActivity.class).get().findViewById(R.id.photoalbum_mainactivity_list);
		waitFor("albums again", () -> rows(again).contains("教学活动"));
		assertFalse(rows(again).contains("运动会"));
	}

	/**
	 * Opens the edit screen through the album page's management dialog; the page must be showing
	 * its management button when this is called.
	 */
	private static EditPhotoAlbumActivity editAlbum(ActivityController<PhotoAlbumPicturesActivity> pictures) {
		click(pictures.get(), R.id.tv_management);
		clickText(dialog(), "编辑相册");
		return open(pictures.get(), EditPhotoAlbumActivity.class).get();
	}
}
