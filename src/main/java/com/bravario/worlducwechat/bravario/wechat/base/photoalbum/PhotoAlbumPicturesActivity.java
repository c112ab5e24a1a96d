/*
 * Shows one photo album's pictures in a paged list and lets the owner upload photos, batch-delete
 * or move selected photos, edit the album or delete it. Network calls run on worker threads that
 * report back to the main thread through the handler as integer codes. The handler updates the
 * views, the adapter and the album list cached on the application object. The album comes from the
 * "info" intent extra. Photos selected for deleting or moving are shared through
 * ImageBuffer.moveSelectImage, and app.setPictures_bottom_flag tracks whether the bottom
 * management bar is active.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName：PhotoAlbumPicturesActivity<br>
 * Description：相册照片的Activity<br>
 * 
 */
public class PhotoAlbumPicturesActivity extends Activity implements LoadListView.ILoadListener {
	/**
	 * 加载的数据
	 */
	private List<Map<String, Object>> listdatas;
	/**
	 * 实体类
	 */
	private PhotoAlbumInfo info;
	/**
	 * 实时显示照片
	 */
	private PhotoAlbumPictureListAdapter listAdapter;
	/**
	 * 接口
	 */
	private PhotoAlbumService Service = new PhotoAlbumService();
	/**
	 * 返回按钮
	 */
	private LinearLayout llbtnBack;
	/**
	 * 显示相册的名字
	 */
	private TextView albumName;
	/**
	 * 相册的id
	 */
	private String albumid;
	/**
	 * 显示照片的listview
	 */
	private LoadListView mListView;
	/**
	 * 当前是第几页
	 */
	private int page = 1;
	/**
	 * 总页数
	 */
	private int pagecount;
	/**
	 * 相册中没有图片时为true
	 */
	private boolean mIsnull = false;
	/**
	 * 图片加载工具
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * 管理按钮
	 */
	private TextView tv_management;
	/**
	 * 判断是否在他人里
	 */
	public static boolean isOther = false;
	/**
	 * 上传照片按钮
	 */
	private Button btn_Upload_photos;
	/**
	 * app
	 */
	private BravarioWechatApp app;
	/**
	 * 有选中的图片可以删除或移动时为true
	 */
	private boolean isclick = false;
	/**
	 * 是否处于批量管理状态
	 */
	private boolean mIsMove = false;
	/**
	 * 底部管理栏
	 */
	private LinearLayout pictures_bottom;
	/**
	 * 移动照片
	 */
	private LinearLayout move_pictures;
	/**
	 * 删除照片
	 */
	private LinearLayout delect_pictures;
	/**
	 * 移动图片
	 */
	private ImageView move_pictures_img;
	/**
	 * 删除图片
	 */
	private ImageView delect_pictures_img;
	/**
	 * 移动TV
	 */
	private TextView move_pictures_tv;
	/**
	 * 删除TV
	 */
	private TextView delect_pictures_tv;
	/**
	 * 刚选择相册进来图片
	 */
	private boolean isOpenForUploading = false;
	/**
	 * 等待
	 */
	private LoadingDialog mLoadingDialog;
	/**
	 * 确认框
	 */
	private MessageFormDialog dialog;
	/**
	 * 加载进度条
	 */
	private ProgressBar mProgressbar;
	/**
	 * 加载提示文字
	 */
	private TextView mTv_show;
	/**
	 * 加载框
	 */
	private LinearLayout photoalbum_loading_linear;

	/**
	 * handle
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler is created on the main thread while the activity is built, so every
			// worker thread below reports through it and the views are touched only on the UI
			// thread. Codes: 0 first page loaded, 1 network error, 2 album empty, 3 a load-more
			// round finished, 4/5 enable/disable the move and delete bar, 6/7 photo delete result,
			// 8/9 album delete result.
			switch (msg.what) {
			// 成功获取数据状态码
			case 0:
				// 隐藏加载框
				photoalbum_loading_linear.setVisibility(View.GONE);
				// The adapter is built only here, after listdatas holds the first page, so
				// listAdapter stays null until code 0 arrives.
				init();
				break;
			// 获取数据错误状态码
			case 1:
				ToastTool.showToast("网络异常", PhotoAlbumPicturesActivity.this);
				break;
			case 2:
				ToastTool.showToast("该相册暂无图片", PhotoAlbumPicturesActivity.this);
				mProgressbar.setVisibility(View.GONE);
				mTv_show.setTextSize(16);
				// Marks the album as empty, so deletePhotoAlbum shows the shorter confirmation
				// without the warning about photos.
				mIsnull = true;
				mTv_show.setText("暂无图片");
				break;
			case 3:
				// Refreshes the adapter and ends the list's loading state; when paging, the new
				// rows were already appended by the Runnable getLoadData posted before this
				// message.
				listAdapter.clearlist();
				listAdapter.notifyDataSetChanged();
				mListView.loadComplete();
				break;
			// 管理提示文字-----删除图片,移动图片
			case 4:
				// The handler is handed to the list adapter in init, so selection changes there
				// can send 4 and 5; isclick gates both bottom-bar click listeners.
				move_pictures_img.setBackgroundResource(R.drawable.photoalbum_move_img_selector);
				delect_pictures_img.setBackgroundResource(R.drawable.photoalbum_delete_img_selector);
				move_pictures_tv.setTextColor(getResources().getColor(R.color.lightBlue1));
				delect_pictures_tv.setTextColor(getResources().getColor(R.color.lightBlue1));
				isclick = true;
				break;
			case 5:
				isclick = false;
				move_pictures_img.setBackgroundResource(R.drawable.photoalbum_photomove1);
				delect_pictures_img.setBackgroundResource(R.drawable.photoalbum_photodelect2);
				move_pictures_tv.setTextColor(getResources().getColor(R.color.grayText));
				delect_pictures_tv.setTextColor(getResources().getColor(R.color.grayText));
				break;
			// 删除照片成功
			case 6:
				ToastTool.showToast("删除照片成功！", PhotoAlbumPicturesActivity.this);
				// 删除图片
				removedelectphoto();
				listAdapter.notifyDataSetChanged();
				// 清空显示图片缓存
				ImageBuffer.moveSelectImage.clear();
				isclick = false;
				// 显示移动文字和图片
				Message message1 = new Message();
				message1.what = 5;
				// Resets the bar to its disabled look, since nothing remains selected after the
				// delete.
				handler.sendMessage(message1);
				break;
			// 删除照片失败
			case 7:
				ToastTool.showToast("删除照片失败！请重试！", PhotoAlbumPicturesActivity.this);
				break;
			case 8:
				// Drops the deleted album from the application's cached album list so other
				// screens stop showing it, then closes both dialogs that deletePhotoAlbum opened
				// and leaves this screen.
				List<PhotoAlbumInfo> infos = app.getPhotoAlbumInfos();
				for (int i = 0; i < infos.size(); i++) {
					PhotoAlbumInfo albumInfo = infos.get(i);
					System.out.println(albumInfo.getAlbumId() + ":" + info.getAlbumId());
					if (albumInfo.getAlbumId().equals(info.getAlbumId())) {
						infos.remove(i);
						System.out.println("移除相册");
					}
				}
				app.setPhotoAlbumInfos(infos);
				ToastTool.showToast("删除相册成功！", PhotoAlbumPicturesActivity.this);
				// mLoadingDialog and dialog are only set by deletePhotoAlbum, which is the only
				// path that reaches codes 8 and 9.
				mLoadingDialog.dismiss();
				dialog.dismiss();
				PhotoAlbumPicturesActivity.this.finish();
				break;
			case 9:
				ToastTool.showToast("删除相册失败！请重试！", PhotoAlbumPicturesActivity.this);
				mLoadingDialog.dismiss();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The cached album list and the bottom-bar flag live on the application object and are
		// shared with the other album screens.
		app = (BravarioWechatApp) getApplication();
		app.moveIsCancel = false;
		setContentView(R.layout.photoalbum_pictures);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		bitmapUtils = new BitmapUtils(this);
		photoalbum_loading_linear = (LinearLayout) findViewById(R.id.photoalbum_loading_linear);
		mProgressbar = (ProgressBar) findViewById(R.id.progressBar1);
		mTv_show = (TextView) findViewById(R.id.tv_show);

		delect_pictures = (LinearLayout) findViewById(R.id.delect_pictures);
		move_pictures = (LinearLayout) findViewById(R.id.move_pictures);
		move_pictures_img = (ImageView) findViewById(R.id.move_pictures_img);
		delect_pictures_img = (ImageView) findViewById(R.id.delect_pictures_img);
		move_pictures_tv = (TextView) findViewById(R.id.move_pictures_tv);
		delect_pictures_tv = (TextView) findViewById(R.id.delect_pictures_tv);
		// 删除
		delect_pictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the selected photo ids with commas and drops the trailing one, e.g. ids 12
				// and 34 give "12,34,", which becomes "12,34".
				if (delect_pictures.getVisibility() == View.VISIBLE && isclick) {
					String photoids = "";
					for (Map<String, Object> map : ImageBuffer.moveSelectImage) {
						photoids = photoids + map.get("photoid") + ",";
					}
					app.setPictures_bottom_flag(true);
					photoids = photoids.substring(0, photoids.length() - 1);
					delectselectphoto(photoids);
				}
			}
		});
		// 移动
		move_pictures.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (move_pictures.getVisibility() == View.VISIBLE && isclick) {
					// The select screen takes over using ImageBuffer.moveSelectImage and moves
					// the counts once the move succeeded; this activity finishes.
					app.setPictures_bottom_flag(false);
					listAdapter.notifyDataSetChanged();
					// 显示移动文字和图片
					Message message1 = new Message();
					message1.what = 5;
					handler.sendMessage(message1);
					pictures_bottom.setVisibility(View.INVISIBLE);
					Intent intent = new Intent(PhotoAlbumPicturesActivity.this, MovePhotoAlbumSelectActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		llbtnBack = (LinearLayout) findViewById(R.id.photoalbum_pictures_llbtnBack);
		albumName = (TextView) findViewById(R.id.album_name);
		mListView = (LoadListView) findViewById(R.id.Photoalbum_pictures_list);
		// Registers this activity so scrolling to the end of the list calls onLoad.
		mListView.setInterface(this);
		pictures_bottom = (LinearLayout) findViewById(R.id.pictures_bottom);
		pictures_bottom.setVisibility(View.INVISIBLE);
		btn_Upload_photos = (Button) findViewById(R.id.btn_Upload_photos);
		btn_Upload_photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoAlbumPicturesActivity.this, UploadphotosMainActivity.class);
				startActivity(intent);
				// This screen closes when the upload screen opens.
				finish();
			}
		});
		// The "info" extra must be present: its name and id are read right away.
		info = (PhotoAlbumInfo) getIntent().getSerializableExtra("info");
		isOpenForUploading = getIntent().getBooleanExtra("isOpenForUploading", false);
		// Publishes the open album through a static field on the main album screen.
		PhotoAlbumMainActivity.selectAlbumInfo = info;
		String albumname = info.getName();
		albumid = info.getAlbumId();
		albumName.setText(albumname);
		tv_management = (TextView) findViewById(R.id.tv_management);
		// Static flag: when viewing someone else's album the manage and upload buttons are hidden,
		// so none of the edit paths can be reached.
		isOther = getIntent().getBooleanExtra("other", false);
		if (isOther) {
			tv_management.setVisibility(View.GONE);
			btn_Upload_photos.setVisibility(View.GONE);
		}
		// 编辑悬浮框
		tv_management.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopview();
			}
		});
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In batch mode the back button only leaves batch mode and restores the normal
				// buttons; otherwise it closes the screen.
				if (mIsMove) {
					btn_Upload_photos.setVisibility(View.VISIBLE);
					tv_management.setVisibility(View.VISIBLE);
					pictures_bottom.setVisibility(View.GONE);
					app.setPictures_bottom_flag(false);
					// moveIsCancel was reset to false in onCreate and is set here when batch mode
					// is abandoned.
					app.moveIsCancel = true;
					mIsMove = false;
					if (listAdapter != null) {
						listAdapter.clearlist();
					}
				} else {
					finish();
				}
			}
		});

		getData(albumid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 自定义返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mIsMove) {
				btn_Upload_photos.setVisibility(View.VISIBLE);
				tv_management.setVisibility(View.VISIBLE);
				pictures_bottom.setVisibility(View.GONE);
				app.setPictures_bottom_flag(false);
				// Same exit from batch mode as the title-bar back button.
				app.setPictures_bottom_flag(false);
				app.moveIsCancel = true;
				mIsMove = false;
				if (listAdapter != null) {
					listAdapter.clearlist();
				}
			} else {
				finish();
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 
	 * Title：delectselectphoto<br>
	 * Description：删除选中照片<br>
	 */
	private void delectselectphoto(final String photoids) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					int count = Service.DelectSelectPhoto(photoids);
					// Only a result of exactly 1 counts as success (code 6); any other value or an
					// exception gives code 7.
					if (count == 1) {
						message.what = 6;
					} else {
						message.what = 7;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 7;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 
	 * Title：showPopview<br>
	 * Description：显示编辑<br>
	 */
	private void showPopview() {
		// Three actions: delete the album, edit it (request code 1, handled in onActivityResult),
		// or enter batch mode.
		new ActionSheetDialog(PhotoAlbumPicturesActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("删除相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						deletePhotoAlbum();
					}
				}).addSheetItem("编辑相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(PhotoAlbumPicturesActivity.this, EditPhotoAlbumActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
						// 启动动画效果
						overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
					}
				}).addSheetItem("批量管理照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						// Entering batch mode shows the bottom bar, hides upload and manage, and
						// sets mIsMove so the back button leaves batch mode first.
						pictures_bottom.setVisibility(View.VISIBLE);
						btn_Upload_photos.setVisibility(View.GONE);
						tv_management.setVisibility(View.GONE);
						app.setPictures_bottom_flag(true);
						mIsMove = true;
					}
				}).show();
	}

	/**
	 * 
	 * Title：deletePhotoAlbum<br>
	 * Description：显示删除相册的确认框<br>
	 */
	private void deletePhotoAlbum() {
		// Both branches open the same confirmation and delete flow; only the message differs,
		// warning about photos when the album was not reported empty.
		if (!mIsnull) {
			dialog = new MessageFormDialog(PhotoAlbumPicturesActivity.this);
			dialog.show();
			dialog.setBtnCancelText("取消");
			dialog.setOnBtnCancelClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setBtnCommitText("继续删除");
			dialog.setFormMessage("确定删除此相册,删除后相册中照片将一同被删除.");
			dialog.setOnBtnCommitClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The loading dialog cannot be dismissed by an outside touch, so it stays
					// until code 8 or 9 closes it.
					mLoadingDialog = new LoadingDialog(PhotoAlbumPicturesActivity.this);
					mLoadingDialog.setCanceledOnTouchOutside(false);
					mLoadingDialog.show();
					mLoadingDialog.setMsg("正在删除...");
					delectAblum(albumid);
				}
			});
		} else {
			dialog = new MessageFormDialog(PhotoAlbumPicturesActivity.this);
			dialog.show();
			dialog.setBtnCancelText("取消");
			dialog.setOnBtnCancelClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setBtnCommitText("继续删除");
			dialog.setFormMessage("确认继续删除相册");
			dialog.setOnBtnCommitClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLoadingDialog = new LoadingDialog(PhotoAlbumPicturesActivity.this);
					mLoadingDialog.setCanceledOnTouchOutside(false);
					mLoadingDialog.show();
					mLoadingDialog.setMsg("正在删除...");
					delectAblum(albumid);
				}
			});
		}
	}

	/**
	 * 
	 * Title：delectAblum<br>
	 * Description：删除相册<br>
	 * 
	 * @param albumid
	 */
	private void delectAblum(final String albumid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				int count = 0;
				try {
					count = Service.DelectPhotoAlbum(albumid);
					System.out.println("" + count);
					// Any nonzero count is treated as success (code 8); zero or an exception gives
					// code 9.
					if (count != 0) {
						message.what = 8;
					} else {
						message.what = 9;
					}
				} catch (Exception e) {
					message.what = 9;
					e.printStackTrace();
				}

				handler.sendMessage(message);
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		// Resets the shared bottom-bar flag so other screens don't see batch mode as still on, and
		// frees the bitmap memory cache.
		app.setPictures_bottom_flag(false);
		// 清空所有显示缓存
		bitmapUtils.clearMemoryCache();
		System.out.println("回收");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the edit-album screen. A null result or no extras leaves everything
		// unchanged; otherwise the new name is shown and name, description and permissions are
		// copied into the matching cached album.
		switch (requestCode) {
		case 1:
			Bundle bundle = data == null ? null : data.getExtras();
			if (bundle != null) {
				info = (PhotoAlbumInfo) bundle.getSerializable("info");
				albumName.setText(info.getName());
				for (PhotoAlbumInfo albumInfo : app.getPhotoAlbumInfos()) {
					if (albumInfo.getAlbumId().equals(info.getAlbumId())) {
						albumInfo.setName(info.getName());
						albumInfo.setDescribe(info.getDescribe());
						albumInfo.setPermissions(info.getPermissions());
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * Title：getData<br>
	 * Description：加载数据<br>
	 * 
	 * @param albumid
	 */
	private void getData(final String albumid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					// 直接从网络获取照片
					listdatas = Service.getAlbumPhotos(albumid, page, 5);
					// Defaults to one page when nothing came back, so onLoad stops at the first
					// call; otherwise the total is read from the first entry's "pagecount".
					pagecount = 1;
					if (listdatas.size() >= 1) {
						// 获取页数
						pagecount = Integer.parseInt(listdatas.get(0).get("pagecount").toString());
					}
					// After an upload, prepends a "最近上传" group built from the local image paths so
					// they show before the server list catches up.
					if (isOpenForUploading) {
						// 创建映射
						Map<String, Object> map = new HashMap<String, Object>();
						// 创建次级映射
						List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
						Map<String, Object> map1;
						// 判断是否有来自上传照片
						for (ImageItem imageItem : ImageBuffer.tempSelectBitmap) {
							map1 = new HashMap<String, Object>();
							map1.put("imgurl", imageItem.getImagePath());
							map1.put("ischeck", false);
							lists.add(map1);
						}
						map.put("time", "最近上传");
						map.put("photos", lists);
						listdatas.add(0, map);
						// 改变显示个数
						List<PhotoAlbumInfo> infos = app.getPhotoAlbumInfos();
						for (int i = 0; i < infos.size(); i++) {
							if (infos.get(i).getAlbumId().equals(albumid)) {
								// Raises the cached count by the number of uploaded images, e.g.
								// number "10" plus 3 images gives "13".
								infos.get(i).setNumber(
										"" + (Integer.parseInt(info.getNumber()) + ImageBuffer.tempSelectBitmap.size()));
							}
						}
						// The upload buffer is cleared so a later open of this screen does not
						// show the same images again.
						ImageBuffer.tempSelectBitmap.clear();
					}
					// Checked after the upload block and also inserted at index 0, so a
					// moved-photos group ends up above an uploaded one. The flag and buffer are
					// reset so the group appears only once.
					if (Global.MOVEOPEN) {
						// 创建映射
						Map<String, Object> map = new HashMap<String, Object>();
						// 创建次级映射
						List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
						Map<String, Object> map1;
						// 判断是否有移动过来的照片
						for (Map<String, Object> mapM : ImageBuffer.moveSelectImage) {
							map1 = new HashMap<String, Object>();
							map1.put("imgurl", mapM.get("imgurl"));
							map1.put("photoid", mapM.get("photoid"));
							map1.put("ischeck", false);
							lists.add(map1);
						}
						map.put("time", "最近移动");
						map.put("photos", lists);
						listdatas.add(0, map);
						ImageBuffer.moveSelectImage.clear();
						Global.MOVEOPEN = false;
					}
					// Code 2 (empty album) is sent only when neither the server nor the local
					// groups produced any entry.
					if (listdatas.size() >= 1) {
						message.what = 0;
					} else {
						message.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 1;
				}
				handler.sendMessage(message);
			}

		}).start();
	}

	/**
	 * 
	 * Title：removedelectphoto<br>
	 * Description：移除要删除的照片<br>
	 */
	private void removedelectphoto() {
		// List.remove(Object) matches by equals, so each selected photo map is removed from
		// whichever group holds an equal map; groups without it are unchanged.
		for (Map<String, Object> delectmap : ImageBuffer.moveSelectImage) {
			for (Map<String, Object> map : listdatas) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> lists = (List<Map<String, Object>>) map.get("photos");
				lists.remove(delectmap);
			}
		}
		// 改变显示个数
		List<PhotoAlbumInfo> infos = app.getPhotoAlbumInfos();
		for (int i = 0; i < infos.size(); i++) {
			if (infos.get(i).getAlbumId().equals(info.getAlbumId())) {
				// Lowers the cached count by the number selected, e.g. "10" with 2 selected gives
				// "8".
				infos.get(i).setNumber("" + (Integer.parseInt(infos.get(i).getNumber()) - ImageBuffer.moveSelectImage.size()));
			}
		}
	}

	/**
	 * 
	 * Title：getLoadData<br>
	 * Description：加载更多数据<br>
	 */
	private void getLoadData(String albumid, int pageindex, int parindex) {
		// Runs on the worker thread started by onLoad; parindex is the page size passed to the
		// service.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Message message = new Message();
		try {
			list = Service.getAlbumPhotos(albumid, pageindex, parindex);
			final List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>(list);
			// The append to listdatas is posted to the main thread instead of done here, so the
			// list the adapter reads only changes on the UI thread. It is queued before code 3, so
			// the rows exist when code 3 refreshes the adapter.
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (Map<String, Object> map : loaded) {
						listdatas.add(map);
					}
				}
			});
			message.what = 3;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = 1;
		}
		handler.sendMessage(message);
	}

	private void init() {
		// 将数据显示到页面上
		listAdapter = new PhotoAlbumPictureListAdapter(this, listdatas, R.layout.photoalbum_pictures_item, handler);
		mListView.setAdapter(listAdapter);
	}

	@Override
	public void onLoad() {
		// 加载更多
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				// page is raised before the check, e.g. with pagecount 3, calls load pages 2 and
				// 3; the next call reaches 4 and only sends code 3 to end the loading state.
				page++;
				if (page <= pagecount) {
					getLoadData(albumid, page, 5);
				} else {
					message.what = 3;
					handler.sendMessage(message);
				}
			}
		}).start();

	}

}
