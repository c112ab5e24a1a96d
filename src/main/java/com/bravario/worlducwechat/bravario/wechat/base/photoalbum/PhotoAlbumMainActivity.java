/*
 * Shows the user's albums from the list held on the application object, reloading it from the
 * server on create and on pull-to-refresh. loadAlbums fetches on a new thread and stores the
 * result on the application. It then posts message 1, or message 0 on any exception. The handler
 * hides the loading view, ends the refresh, and either builds the adapter or gives it the new
 * list. Other album screens change the same application list, and onResume pushes it to the
 * adapter again.
 */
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

import java.util.List;

/**
 * 我的相册列表：点相册进入照片页（在那里管理相册），右上角新建相册，下方上传照片
 */
public class PhotoAlbumMainActivity extends Activity implements MyListView.OnRefreshListener {

	/** 正在查看的相册，相册照片页设置，上传照片页默认上传到这里 */
	public static PhotoAlbumInfo selectAlbumInfo;

	private PhotoAlbumService service = new PhotoAlbumService();
	private BravarioWechatApp app;
	private MyListView listview;
	private PhotoAlbumMainAdapter adapter;
	private LinearLayout photoalbum_loading_linear;

	/**
	 * Created on the main thread, so its messages run there; the worker thread in loadAlbums
	 * reaches the UI only through it.
	 */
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
				// The first success creates the adapter over the application's list; later ones
				// hand the existing adapter the fresh list.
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
				// For example, the first album is row 1, so position 1 - 1 = 0.
				intent.putExtra("info", app.getPhotoAlbumInfos().get(position - 1));
				startActivity(intent);
			}
		});
		// The first fetch; the loading view stays visible until the handler gets a result.
		loadAlbums();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 新建、编辑、删除、上传、移动都直接改共享的相册列表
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
					// Runs off the main thread; any exception on the way ends in message 0.
					List<PhotoAlbumInfo> infos = service.getAlbumLists(UserManager.getInstance().getMyInfo().getBravarioId());
					// Stored before signalling, so the handler and the other screens read the new
					// list.
					app.setPhotoAlbumInfos(infos);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
}
