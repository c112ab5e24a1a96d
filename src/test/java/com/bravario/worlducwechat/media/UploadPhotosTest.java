/*
 * Drives a photo upload from the student's publish menu. A fake MediaStore provider supplies three
 * device photos in two folders. The test picks a target album, ticks one photo in the recent grid
 * and previews it, ticks one more in the Screenshots folder, hands the combined selection back to
 * the upload screen, uploads, and checks the album's pictures page. The provider is registered
 * first, before any screen queries MediaStore.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.AlbumOneAlbumActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.AlbumRecentActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.AlbumSelectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.GalleryActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumPicturesActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.UploadphotosMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Upload photos from the publish menu: pick an album, pick from all photos and from one folder, preview, upload. */
public class UploadPhotosTest extends MediaTestBase {

	/** The device's photos (MediaStore), three JPEG files in two folders. */
	public static class DevicePhotos extends ContentProvider {
		/**
		 * Each entry is an id, a second column value and a folder; two share Camera and one is in
		 * Screenshots, which gives the folder list Camera 2, Screenshots 1.
		 */
		static final String[][] PHOTOS = {{"1", "10", "Camera"}, {"2", "10", "Camera"}, {"3", "20", "Screenshots"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Selection, arguments and order are ignored, so every query returns all three photos
			// in array order. addRow fills four values by position, so the caller's projection
			// must have exactly four columns, or MatrixCursor throws.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] p : PHOTOS) {
				// Each photo is copied into the cache as folder/IMG_id.jpg, so the path in the
				// cursor points to an existing file.
				File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), p[2] + "/IMG_" + p[0] + ".jpg");
				try {
					f.getParentFile().mkdirs();
					// REPLACE_EXISTING lets repeated queries overwrite the copies instead of
					// failing.
					Files.copy(Paths.get("stubs/server/files/uploadImage/photo/h0/a" + p[0] + ".jpg"), f.toPath(),
							java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				} catch (java.io.IOException e) {
					// query cannot declare IOException, so a failed copy is rethrown unchecked.
					throw new RuntimeException(e);
				}
				c.addRow(new Object[] {p[0], p[1], p[2], f.getPath()});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; it needs no setup.
			return true;
		}

		/**
		 * The other operations do nothing: no type, no insert, and nothing deleted or updated.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickPreviewAndUpload() {
		// Registering under the MediaStore authority sends the app's MediaStore queries to the
		// fake.
		Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
		MainActivity main = loginAs(STUDENT, "study123");
		click(main, R.id.mainActivity_llbtnPublish);
		assertTrue(dialog().findViewById(R.id.dialog_menupublish_llBtnPhoto).performClick());
		ActivityController<UploadphotosMainActivity> upload = open(main, UploadphotosMainActivity.class);
		TextView album = (TextView) upload.get().findViewById(R.id.uploadphotos_tvAlbumName);
		assertEquals("请选择相册", album.getText().toString());
		click(upload.get(), R.id.uploadphotos_llAlbum);
		waitFor("my albums", () -> texts(dialog()).contains("我的生活|"));
		clickText(dialog(), "我的生活");
		assertEquals("我的生活", album.getText().toString());

		GridView chosen = (GridView) upload.get().findViewById(R.id.uploadphotos_gvPhotos);
		// While nothing is chosen, position 0 is the add cell; a null view is enough for
		// performItemClick.
		chosen.performItemClick(null, 0, 0); // the "+" cell
		AlbumRecentActivity recent = open(upload.get(), AlbumRecentActivity.class).get();
		// tick clicks the toggle inside a fresh view of the cell; the button then shows one chosen
		// out of 9.
		tick((GridView) recent.findViewById(R.id.myGrid), 0);
		assertEquals("完成(1/9)", ((Button) recent.findViewById(R.id.ok_button)).getText().toString());
		click(recent, R.id.preview);
		GalleryActivity gallery = open(recent, GalleryActivity.class).get();
		// The preview holds only the chosen photo, so its title is 1/1.
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.gallery_tvTitle)).getText().toString());
		gallery.finish();

		click(recent, R.id.allAlbumSelect_tvPhotoalbumSelect);
		AlbumSelectActivity folders = open(recent, AlbumSelectActivity.class).get();
		ListView lvFolder = (ListView) folders.findViewById(R.id.albumSelect_lvFolder);
		assertEquals("Camera|2张|\nScreenshots|1张|\n", rows(lvFolder));
		clickRow(lvFolder, "Screenshots");
		AlbumOneAlbumActivity one = open(folders, AlbumOneAlbumActivity.class).get();
		tick((GridView) one.findViewById(R.id.showallphoto_myGrid), 0);
		click(one, R.id.showallphoto_ok_button);
		// The folder screen hands the selection back by starting the upload activity with
		// CLEAR_TOP. The test replays that intent into the existing controller through newIntent,
		// then pause and resume, so the grid shows both picks.
		Intent toUpload = shadowOf(one).getNextStartedActivity();
		assertEquals(UploadphotosMainActivity.class.getName(), toUpload.getComponent().getClassName());
		assertTrue((toUpload.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		upload.newIntent(toUpload).pause().resume();
		assertEquals(3, chosen.getAdapter().getCount()); // two photos and the "+" cell

		click(upload.get(), R.id.uploadphotos_tvUpload);
		waitFor("uploaded", () -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		PhotoAlbumPicturesActivity pictures = open(upload.get(), PhotoAlbumPicturesActivity.class).get();
		ListView days = (ListView) pictures.findViewById(R.id.Photoalbum_pictures_list);
		// The day row title uses the device's current date, since the upload happens during the
		// test.
		String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
		// A recent-uploads section comes first, then today's day row.
		waitFor("album with the new photos", () -> rows(days).startsWith("最近上传|\n" + today + "|\n"));
		// The first section holds exactly the two photos just uploaded.
		assertEquals(2, grid(days, 0).getAdapter().getCount());
		assertTrue(grid(days, 1).getAdapter().getCount() >= 2); // stored on the server, shown from there

	}

	/**
	 * Builds the view of a day row and returns the first GridView inside it.
	 */
	private static GridView grid(ListView days, int row) {
		return find(adapter(days).getView(row, null, days), GridView.class, g -> true);
	}

	/**
	 * Builds a fresh view for the cell and clicks the first ToggleButton in it.
	 */
	private static void tick(GridView grid, int position) {
		ToggleButton toggle = find(grid.getAdapter().getView(position, null, grid), ToggleButton.class, t -> true);
		toggle.performClick();
	}
}
