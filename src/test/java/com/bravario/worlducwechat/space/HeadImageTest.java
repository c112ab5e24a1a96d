/*
 * Replaces the media store with `Media` so camera output paths can be resolved. It then sets the
 * head image twice: once through the camera intent and once through the image picker, each time
 * feeding a sample photo from the stub server's files. After each upload it waits for the success
 * toast and reads the new head path from the server. The edit screen must then show the same
 * bitmap the server keeps. The camera's temporary photo must be gone by the end.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.space.MyInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.MyInfoEditActivity;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.function.Predicate;

/** Changing my head image, from the camera and from the picker: uploaded, stored by the server and shown. */
public class HeadImageTest extends SpaceTestBase {
	/**
	 * Relative path, so it resolves against the test's working directory.
	 */
	static final String PHOTOS = "stubs/server/files/uploadImage/photo/h0/";

	/** The device's media store: it gives a content address to each file it is asked to scan. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so it survives across calls and holds every path scanned in this run. A path's
		 * position plus one is the number at the end of its content address.
		 */
		static final java.util.List<String> files = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Only `scan_file` is answered. Any other method gets an empty bundle.
			if ("scan_file".equals(method)) {
				files.add(arg);
				// The address ends with the list size after adding, so the first scanned file gets
				// `…/file/1` and the second `…/file/2`.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + files.size()));
			}
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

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
	public void headFromCameraThenFromPicker() throws Exception {
		// Registered under `MediaStore.AUTHORITY` before the app runs, so the app's media calls
		// reach `Media` instead of a missing provider.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		MainActivity main = loginAs(QIAN, "qian123");
		click(main, R.id.pageSpace_ivHeadImg);
		MyInfoActivity info = follow(main, MyInfoActivity.class);
		waitFor("my details", () -> !text(info, R.id.spaceMyInfo_tvBirthday).isEmpty());
		click(info, R.id.spaceMyInfo_tvEdit);
		MyInfoEditActivity edit = follow(info, MyInfoEditActivity.class);
		// The current head path is kept so the first upload can be told apart from it.
		String before = new UserInfoService().getMyUserInfo().getHeadImgNetPath();

		// the camera writes its photo where the app asked
		choose(edit, R.id.space_updaloadingHeadimg_llBtnTakePhoto);
		// Skips any other activities started first, such as screens opened on the way here.
		ShadowActivity.IntentForResult camera = requested(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The last path segment is the 1-based count that `Media.call` handed out, so subtracting
		// one finds the path the app asked to scan; `…/1` maps to `files.get(0)`.
		String file = Media.files.get(Integer.parseInt(out.getLastPathSegment()) - 1);
		// Copies the sample over that path, standing in for the photo the camera would write.
		Files.copy(Paths.get(PHOTOS + "a1.jpg"), Paths.get(file), StandardCopyOption.REPLACE_EXISTING);
		// `RESULT_OK` with no data, because a camera given `EXTRA_OUTPUT` leaves its photo at that
		// path.
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		String first = awaitNewHead(edit, before);

		// then one from the picker
		choose(edit, R.id.space_updaloadingHeadimg_llBtnNativeUploading);
		ShadowActivity.IntentForResult picker = requested(i -> i.getComponent() != null
				&& i.getComponent().getClassName().equals(ImageSelectorActivity.class.getName()));
		ArrayList<String> picked = new ArrayList<>();
		picked.add(new File(PHOTOS + "a2.jpg").getAbsolutePath());
		// The picker returns chosen paths as a string list under `select_result`.
		shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
		assertNotEquals(first, awaitNewHead(edit, first));
		// After the second upload the camera's photo file must be gone.
		assertTrue("the camera's photo is deleted", !new File(file).exists());
	}

	/** Taps my head image on the edit screen and one choice of the popup. */
	private static void choose(MyInfoEditActivity edit, int choice) {
		click(edit, R.id.spaceMyInfo_ivHeadImg);
		// The choices are in a popup window, not in the activity's layout, so they are found
		// through the application's latest popup.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick());
	}

	private static ShadowActivity.IntentForResult requested(Predicate<Intent> match) {
		ShadowActivity.IntentForResult r;
		do {
			// Drains the started-for-result queue until an intent matches. It returns `null` when
			// the queue runs out first.
			r = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		} while (r != null && !match.test(r.intent));
		return r;
	}

	/**
	 * Waits for this upload's "上传成功", then asks the server for its new head; the edit screen shows the image the server
	 * keeps. The server is asked only after the app has fetched its copy, as both fetch it to the same file.
	 */
	private static String awaitNewHead(MyInfoEditActivity edit, String old) throws Exception {
		// Clears earlier toasts so the previous upload's toast cannot satisfy this wait.
		ShadowToast.reset();
		awaitToast("上传成功");
		String head = new UserInfoService().getMyUserInfo().getHeadImgNetPath();
		assertNotEquals(old, head);
		// The stored path must be a head image for user 1902 with a numeric suffix, and must
		// differ from the old one.
		assertTrue(head, head.matches(".*/uploadImage/head/x0/u1902_\\d+\\.jpg"));
		Bitmap stored;
		// Downloads the server's copy so its pixels can be compared with what the screen shows.
		try (InputStream in = new URL(head).openStream()) {
			stored = BitmapFactory.decodeStream(in);
		}
		// `sameAs` compares size, configuration and pixels, so this passes only once the screen
		// shows exactly the stored image.
		waitFor("the new head shown", () -> ((ImageView) edit.findViewById(R.id.spaceMyInfo_ivHeadImg)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.spaceMyInfo_ivHeadImg)).getDrawable()).getBitmap().sameAs(stored));
		return head;
	}
}
