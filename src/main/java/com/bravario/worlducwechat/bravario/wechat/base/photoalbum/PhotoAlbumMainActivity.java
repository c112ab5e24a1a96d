package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;

import java.util.List;

/**
 * 我的相册列表：点相册进入照片页，长按编辑或删除相册，右上角新建相册
 */
public class PhotoAlbumMainActivity extends Activity implements MyListView.OnRefreshListener {

	/** 正在查看的相册，相册照片页设置，上传照片页默认上传到这里 */
	public static PhotoAlbumInfo selectAlbumInfo;

	private static final String[] PERMISSIONS = { "全站用户可见", "相同网络用户及好友可见", "仅好友可见", "仅自己可见" };

	private PhotoAlbumService service = new PhotoAlbumService();
	private BravarioWechatApp app;
	private MyListView listview;
	private PhotoAlbumMainAdapter adapter;
	private LinearLayout photoalbum_loading_linear;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 加载失败
				photoalbum_loading_linear.setVisibility(View.GONE);
				listview.onRefreshComplete();
				ToastTool.showToast("网络异常", PhotoAlbumMainActivity.this);
				break;
			case 1:// 加载成功
				photoalbum_loading_linear.setVisibility(View.GONE);
				listview.onRefreshComplete();
				if (adapter == null) {
					adapter = new PhotoAlbumMainAdapter(PhotoAlbumMainActivity.this, app.getPhotoAlbumInfos(),
							R.layout.photoalbum_mainactivity_item);
					listview.setAdapter(adapter);
				} else {
					adapter.onDateChange(app.getPhotoAlbumInfos());
				}
				if (app.getPhotoAlbumInfos().isEmpty()) {
					ToastTool.showToast("暂无相册", PhotoAlbumMainActivity.this);
				}
				break;
			case 2:// 删除相册成功
				app.getPhotoAlbumInfos().remove(msg.obj);
				adapter.notifyDataSetChanged();
				ToastTool.showToast("删除相册成功！", PhotoAlbumMainActivity.this);
				break;
			case 3:
				ToastTool.showToast("删除相册失败！请重试！", PhotoAlbumMainActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoalbum_mainactivity);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		app = (BravarioWechatApp) getApplication();
		photoalbum_loading_linear = (LinearLayout) findViewById(R.id.photoalbum_loading_linear);
		listview = (MyListView) findViewById(R.id.photoalbum_mainactivity_list);
		listview.setonRefreshListener(this);

		findViewById(R.id.photoalbum_mainlist_llbtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 新建相册，成功后新相册插在共享列表最前面，回到本页时刷新
		findViewById(R.id.tv_newalbum).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PhotoAlbumMainActivity.this, NewPhotoAlbumActivity.class));
			}
		});
		findViewById(R.id.photoalbum_main_btnUpload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PhotoAlbumMainActivity.this, UploadphotosMainActivity.class));
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是刷新头
				Intent intent = new Intent(PhotoAlbumMainActivity.this, PhotoAlbumPicturesActivity.class);
				intent.putExtra("info", app.getPhotoAlbumInfos().get(position - 1));
				startActivity(intent);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showManageSheet(app.getPhotoAlbumInfos().get(position - 1));
				return true;
			}
		});
		loadAlbums();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 新建、删除、上传、移动都直接改共享的相册列表
		if (adapter != null && app.getPhotoAlbumInfos() != null) {
			adapter.onDateChange(app.getPhotoAlbumInfos());
		}
	}

	@Override
	public void onRefresh() {
		loadAlbums();
	}

	private void loadAlbums() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<PhotoAlbumInfo> infos = service.getAlbumLists(UserManager.getInstance().getMyInfo().getBravarioId());
					app.setPhotoAlbumInfos(infos);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private void showManageSheet(final PhotoAlbumInfo info) {
		new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("编辑相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(PhotoAlbumMainActivity.this, EditPhotoAlbumActivity.class);
						intent.putExtra("info", info);
						startActivityForResult(intent, 1);
					}
				}).addSheetItem("删除相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						confirmDelete(info);
					}
				}).show();
	}

	private void confirmDelete(final PhotoAlbumInfo info) {
		final MessageFormDialog dialog = new MessageFormDialog(this);
		dialog.show();
		dialog.setFormMessage("确定删除此相册,删除后相册中照片将一同被删除.");
		dialog.setBtnCommitText("继续删除");
		dialog.setOnBtnCommitClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message message = handler.obtainMessage(3);
						try {
							if (service.DelectPhotoAlbum(info.getAlbumId()) == 1) {
								message.what = 2;
								message.obj = info;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendMessage(message);
					}
				}).start();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑相册返回修改后的相册（副本），按id写回共享列表
		if (requestCode == 1 && data != null && data.getSerializableExtra("info") != null) {
			PhotoAlbumInfo edited = (PhotoAlbumInfo) data.getSerializableExtra("info");
			String permissions = edited.getPermissions();
			// 编辑页改过可见范围时返回的是代码"0"～"3"
			if (permissions != null && permissions.matches("[0-3]")) {
				permissions = PERMISSIONS[Integer.parseInt(permissions)];
			}
			for (PhotoAlbumInfo info : app.getPhotoAlbumInfos()) {
				if (info.getAlbumId().equals(edited.getAlbumId())) {
					info.setName(edited.getName());
					info.setDescribe(edited.getDescribe());
					info.setPermissions(permissions);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
