/*
 * Screen for sending selected local photos to one of the user's albums. The pending photos live in
 * the shared ImageBuffer.tempSelectBitmap, which the grid reads directly. The target album is
 * PhotoAlbumMainActivity.selectAlbumInfo, matched against the album list cached on the application
 * object. Album loading and uploading run on plain threads and report back to the handler by
 * message code, and only the handler touches views. Leaving by back clears the pending list, while
 * a successful upload keeps only the uploaded items for the album page.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传照片：已选的本地照片在ImageBuffer.tempSelectBitmap，"+"进入选图界面，
 * 选好相册后逐张压缩、Base64后上传（Write/Photo.ashx op=photo_upload），
 * 成功后打开该相册，刚上传的照片显示在"最近上传"里。
 */
public class UploadphotosMainActivity extends Activity {

	private static final String UPLOAD_URL = "http://app.photoservice.example/mobileAPI/Write/Photo.ashx";

	private BravarioWechatApp app;
	private TextView tvAlbumName;
	private PhotoGridAdapter gridAdapter;
	private LoadingDialog loadingDialog;
	private PhotoAlbumService service = new PhotoAlbumService();

	/**
	 * Message codes: 1 is progress, with arg1 the current index and arg2 the total; 2 is done,
	 * with arg1 the failed count and obj the album; 3 means every upload failed; 4 and 6 mean the
	 * album list is ready; 5 means loading the album list failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 上传进度
				// Example: arg1 2 and arg2 5 show "(2/5)".
				loadingDialog.setMsg("正在上传(" + msg.arg1 + "/" + msg.arg2 + ")...");
				break;
			case 2:// 至少一张成功
				loadingDialog.dismiss();
				// Partial success still opens the album; the toast only reports how many photos
				// failed.
				if (msg.arg1 > 0) {
					ToastTool.showToast(msg.arg1 + "张照片上传失败", UploadphotosMainActivity.this);
				} else {
					ToastTool.showToast("上传成功！", UploadphotosMainActivity.this);
				}
				// 相册页把tempSelectBitmap显示为"最近上传"并计入张数，然后清空它
				Intent intent = new Intent(UploadphotosMainActivity.this, PhotoAlbumPicturesActivity.class);
				intent.putExtra("info", (PhotoAlbumInfo) msg.obj);
				intent.putExtra("isOpenForUploading", true);
				startActivity(intent);
				// Unlike cancel, this finishes without clearing tempSelectBitmap, so the album
				// page can still read the uploaded items.
				finish();
				break;
			case 3:
				loadingDialog.dismiss();
				ToastTool.showToast("上传失败，请检查网络", UploadphotosMainActivity.this);
				break;
			case 4:// 相册列表加载完
				showAlbumSheet();
				break;
			case 5:
				ToastTool.showToast("网络异常", UploadphotosMainActivity.this);
				break;
			case 6:
				showAlbumName();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoalbum_uploadphotos_activity);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		app = (BravarioWechatApp) getApplication();
		tvAlbumName = (TextView) findViewById(R.id.uploadphotos_tvAlbumName);
		findViewById(R.id.uploadphotos_llbtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		findViewById(R.id.uploadphotos_llAlbum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseAlbum();
			}
		});
		findViewById(R.id.uploadphotos_tvUpload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		// With no cached list, the albums are fetched in the background just to show the name;
		// choosing an album later uses the cached list.
		if (app.getPhotoAlbumInfos() == null) {
			loadAlbums(6);
		}
		GridView gvPhotos = (GridView) findViewById(R.id.uploadphotos_gvPhotos);
		gridAdapter = new PhotoGridAdapter();
		gvPhotos.setAdapter(gridAdapter);
		gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// A position equal to the selected count is the trailing add cell, because
				// PhotoGridAdapter puts it after the photos; any other cell opens that photo in
				// GalleryActivity.
				if (position == ImageBuffer.tempSelectBitmap.size()) {
					// 选图界面一路转发这个intent，最后用CLEAR_TOP回到本页而不是再开一个
					intent = new Intent(UploadphotosMainActivity.this, AlbumRecentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else {
					intent = new Intent(UploadphotosMainActivity.this, GalleryActivity.class);
					intent.putExtra("position", position);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current when the picker flow returns here with CLEAR_TOP and SINGLE_TOP
		// instead of creating a new instance.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从选图、预览、新建相册回来都要刷新
		gridAdapter.notifyDataSetChanged();
		showAlbumName();
	}

	private void showAlbumName() {
		PhotoAlbumInfo album = getSelectedAlbum();
		tvAlbumName.setText(album == null ? "请选择相册" : album.getName());
	}

	/**
	 * 要上传到的相册：最近打开的相册，且必须是我的相册（可能刚看过别人的相册）；
	 * 返回共享相册列表中的那一项，上传后相册页会更新它的张数
	 */
	private PhotoAlbumInfo getSelectedAlbum() {
		// Returns null when nothing has been opened, when the list is not loaded yet, or when the
		// id is not among my albums; upload then refuses.
		PhotoAlbumInfo selected = PhotoAlbumMainActivity.selectAlbumInfo;
		if (selected != null && app.getPhotoAlbumInfos() != null) {
			for (PhotoAlbumInfo info : app.getPhotoAlbumInfos()) {
				if (info.getAlbumId().equals(selected.getAlbumId())) {
					return info;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always discards the selection, and returning true skips the default handling
			// because finish already closes the page.
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 放弃上传，清空已选照片 */
	private void cancel() {
		ImageBuffer.tempSelectBitmap.clear();
		finish();
	}

	private void chooseAlbum() {
		if (app.getPhotoAlbumInfos() != null) {
			showAlbumSheet();
		} else {
			// With no cached list yet, the list is loaded first, and message 4 opens the sheet
			// once it is done.
			loadAlbums(4);
		}
	}

	/** 加载我的相册列表，完成后发出消息what（4弹出选择，6只刷新相册名） */
	private void loadAlbums(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Replaces the cached list on the application object from this worker thread;
					// the UI reads it only after the handler message arrives.
					app.setPhotoAlbumInfos(service.getAlbumLists(UserManager.getInstance().getMyInfo().getBravarioId()));
					handler.sendEmptyMessage(what);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during the fetch ends in message 5.
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	/** 列出我的相册供选择，最后一项新建相册 */
	private void showAlbumSheet() {
		ActionSheetDialog sheet = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true);
		// Each item's listener captures its own PhotoAlbumInfo and writes it to the shared
		// selectAlbumInfo, which getSelectedAlbum reads again on resume.
		for (final PhotoAlbumInfo info : app.getPhotoAlbumInfos()) {
			sheet.addSheetItem(info.getName(), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					PhotoAlbumMainActivity.selectAlbumInfo = info;
					tvAlbumName.setText(info.getName());
				}
			});
		}
		sheet.addSheetItem("新建相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				// Coming back from this screen triggers onResume, which rereads the selection and
				// the cached list for the name shown.
				startActivity(new Intent(UploadphotosMainActivity.this, NewPhotoAlbumActivity.class));
			}
		});
		sheet.show();
	}

	private void upload() {
		final PhotoAlbumInfo album = getSelectedAlbum();
		// Photos are checked before the album, so with neither chosen only the photo hint shows.
		if (ImageBuffer.tempSelectBitmap.isEmpty()) {
			ToastTool.showToast("请选择要上传的照片", this);
			return;
		}
		if (album == null) {
			ToastTool.showToast("请选择相册", this);
			return;
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		loadingDialog.setMsg("正在上传...");
		// Snapshot of the shared list, so changes to it during the upload don't alter what the
		// loop sends.
		final List<ImageItem> items = new ArrayList<ImageItem>(ImageBuffer.tempSelectBitmap);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ImageItem> uploaded = new ArrayList<ImageItem>();
				for (int i = 0; i < items.size(); i++) {
					// Progress is posted before each photo and is 1-based: for 3 photos it shows
					// 1/3, 2/3, then 3/3.
					handler.obtainMessage(1, i + 1, items.size()).sendToTarget();
					try {
						if (uploadPhoto(album.getAlbumId(), items.get(i).getImagePath())) {
							uploaded.add(items.get(i));
						}
					} catch (Exception e) {
						// A failure on one photo is logged, and the loop goes on to the rest.
						e.printStackTrace();
					}
				}
				// When nothing uploaded, the shared list is left untouched so the user can try
				// again.
				if (uploaded.isEmpty()) {
					handler.sendEmptyMessage(3);
				} else {
					// 只留下上传成功的，供相册页显示
					ImageBuffer.tempSelectBitmap.retainAll(uploaded);
					// Example: 5 selected with 2 failures leaves 3 items in tempSelectBitmap and
					// sends arg1 = 2.
					handler.obtainMessage(2, items.size() - uploaded.size(), 0, album).sendToTarget();
				}
			}
		}).start();
	}

	/** 压缩后上传一张照片，压缩失败时上传原图 */
	private boolean uploadPhoto(String albumid, String imgPath) throws Exception {
		// A unique temp name is built from a date-based random string under the app's temp folder.
		String compOutPath = Global.FILE_TEMP_PATH + StringUtil.getRandomStringByDate() + "photo.jpg";
		String sendPath = compOutPath;
		try {
			ImageHelper.buildCompImg(imgPath, compOutPath);
		} catch (IOException e) {
			// If compression throws IOException, the original file is read and sent instead.
			e.printStackTrace();
			sendPath = imgPath;
		}
		// The whole file is read into memory and Base64-encoded as a single form field.
		String photoBase64 = Base64.encodeToString(FileUtil.getBytes(sendPath), Base64.DEFAULT);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "photo_upload"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("albumid", albumid));
		params.add(new BasicNameValuePair("photo", photoBase64));
		String data = NetUtils.postRequestThrows(UPLOAD_URL, params, "");
		// Only the temporary compressed copy is deleted; the user's original file is never removed
		// here.
		if (!sendPath.equals(imgPath)) {
			FileUtil.deleteFile(compOutPath);
		}
		CommonData customer = JSONHelper.parseObject(data, CommonData.class);
		// Success requires both that the response parses and that its flag is "1"; anything else
		// counts as a failure for this photo.
		return customer != null && "1".equals(customer.getFlag());
	}

	/** 已选照片加一个"+"格（未到上限时） */
	private class PhotoGridAdapter extends BaseAdapter {
		/**
		 * Screen width minus 20 dp, split into four square cells; e.g. 1080 px minus 60 px (20 dp
		 * at density 3) gives 255 px.
		 */
		private int cellSize = (PhoneInfo.getPixelWidth() - PhoneInfo.dip2px(UploadphotosMainActivity.this, 20)) / 4;

		@Override
		public int getCount() {
			int size = ImageBuffer.tempSelectBitmap.size();
			// Adds the add cell while below ImageBuffer.selectableNum, so at the limit only photos
			// show. Example: a limit of 9 with 4 selected gives 5 cells.
			return size < ImageBuffer.selectableNum ? size + 1 : size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused directly, because every cell is a bare ImageView.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(UploadphotosMainActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			if (position == ImageBuffer.tempSelectBitmap.size()) {
				// Cancels any pending load into a recycled view, so a late photo doesn't overwrite
				// the add icon.
				ImageLoader.getInstance().cancelDisplayTask(imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(android.R.drawable.ic_input_add);
			} else {
				// Resets the scale type, because a recycled add cell left it at CENTER.
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(
						"file://" + ImageBuffer.tempSelectBitmap.get(position).getImagePath(), imageView);
			}
			return imageView;
		}
	}
}
