/*
 * Shows the application's cached album list so the user can pick where to move the photos held in
 * ImageBuffer.moveSelectImage. Tapping a row joins the selected photo ids into a comma list and
 * calls MoveSelectPhoto on a worker thread. On success that thread adjusts the cached counts of
 * both albums. The handler then opens the target album and closes this screen. Pull-to-refresh
 * reloads the list from the service on another thread, and the handler copies it into the shared
 * list on the main thread.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//选择移动到的相册
public class MovePhotoAlbumSelectActivity extends Activity implements
		MyListView.OnRefreshListener {
	private LinearLayout llbtnBack;// 返回按钮
	private TextView tv_newalbum;
	private PhotoAlbumService service = new PhotoAlbumService();
	private PhotoAlbumInfo minfo;
	private List<PhotoAlbumInfo> photoalbumlist;// 相册列表
	private PhotoAlbumMainAdapter adapter;
	private MyListView listview;
	private BravarioWechatApp app;
	private LinearLayout linear;
	private LinearLayout photoalbum_loading_linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoalbum_mainactivity);
		PhoneInfo.setStatusBarColor(MovePhotoAlbumSelectActivity.this,
				getResources().getColor(R.color.titleWhite));
		llbtnBack = (LinearLayout) findViewById(R.id.photoalbum_mainlist_llbtnBack);
		linear = (LinearLayout) findViewById(R.id.linear_photoalbum);
		// Hides the new-album controls and the loading panel of the shared album layout, since
		// this screen only picks a target.
		linear.setVisibility(View.GONE);
		tv_newalbum = (TextView) findViewById(R.id.tv_newalbum);
		photoalbum_loading_linear = (LinearLayout) findViewById(R.id.photoalbum_loading_linear);
		tv_newalbum.setVisibility(View.GONE);
		listview = (MyListView) findViewById(R.id.photoalbum_mainactivity_list);
		app = (BravarioWechatApp) getApplication();
		photoalbumlist = app.getPhotoAlbumInfos();
		adapter = new PhotoAlbumMainAdapter(MovePhotoAlbumSelectActivity.this,
				photoalbumlist, R.layout.photoalbum_mainactivity_item);
		// The adapter is built on this list object, so refreshes must change it in place, as
		// handler case 1 does, rather than replace the reference.
		listview.setAdapter(adapter);
		photoalbum_loading_linear.setVisibility(View.GONE);
		listview.setonRefreshListener(this);
		// 返回
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MovePhotoAlbumSelectActivity.this.finish();
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one past the album index (position 1 is album 0), because the
				// list keeps position 0 for itself.
				minfo = photoalbumlist.get(position - 1);

				String albumid = photoalbumlist.get(position - 1).getAlbumId();
				String photoids = "";
				// Builds "id,id,...," and then drops the trailing comma; e.g. ids 5 and 9 give
				// "5,9". An empty selection makes the substring call throw.
				for (Map<String, Object> map : ImageBuffer.moveSelectImage) {
					photoids = photoids + map.get("photoid") + ",";
				}
				photoids = photoids.substring(0, photoids.length() - 1);
				moveselectphoto(photoids, albumid);

			}

		});
	}

	private void moveselectphoto(final String photoids, final String albumid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					int data = service.MoveSelectPhoto(photoids, albumid);
					if (data == 1) {
						// Success uses what 2 because code 1 is already taken by the refresh
						// result in handler; a service result other than 1 is reported as 0.
						message.what = 2;
						List<PhotoAlbumInfo> infos = app
								.getPhotoAlbumInfos();
						// Raises the cached count of the target album by the number of moved
						// photos, for example 4 plus 3 gives "7", and lowers the source album's
						// (the one open before, selectAlbumInfo); parseInt throws if the stored
						// number is not numeric.
						for (int i = 0; i < infos.size(); i++) {
							if (infos.get(i).getAlbumId()
									.equals(minfo.getAlbumId())) {
								infos.get(i)
										.setNumber(
												(Integer.parseInt(minfo
														.getNumber())
														+ ImageBuffer.moveSelectImage
																.size())
														+ "");
							}
							if (infos.get(i).getAlbumId()
									.equals(PhotoAlbumMainActivity.selectAlbumInfo.getAlbumId())) {
								infos.get(i).setNumber((Integer.parseInt(infos.get(i).getNumber())
										- ImageBuffer.moveSelectImage.size()) + "");
							}
						}
					} else {
						message.what = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 0;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread and serves both workers: 1 is a finished refresh, 0 is any
			// failure from either task, 2 is a completed move.
			switch (msg.what) {
			case 1:
				photoalbumlist.clear();
				// msg.obj is the list that getrefreshdata attached, so the cast holds for what 1.
				for (PhotoAlbumInfo temp : (List<PhotoAlbumInfo>) msg.obj) {
					photoalbumlist.add(temp);
				}
				// Stores the refreshed list back in the application so other screens read the same
				// albums.
				app.setPhotoAlbumInfos(photoalbumlist);
				adapter.notifyDataSetChanged();
				listview.onRefreshComplete();
				break;
			case 0:
				Toast.makeText(MovePhotoAlbumSelectActivity.this, "网络异常！请重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Global.MOVEOPEN is static state shared across screens and is set before the
				// target album opens.
				Global.MOVEOPEN = true;
				Toast.makeText(MovePhotoAlbumSelectActivity.this, "移动照片成功！",
						Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				// minfo is the tapped row, so the pictures screen opens on the album the photos
				// were moved into.
				bundle.putSerializable("info", minfo);
				Intent intent = new Intent(MovePhotoAlbumSelectActivity.this,
						PhotoAlbumPicturesActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				MovePhotoAlbumSelectActivity.this.finish();
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		getrefreshdata();
	}

	private void getrefreshdata() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				try {
					List<PhotoAlbumInfo> photoalbumlisttemp = new ArrayList<PhotoAlbumInfo>();
					// Fetches the albums for the logged-in user's id from UserManager; the empty
					// ArrayList created above is replaced by the service's list.
					photoalbumlisttemp = service.getAlbumLists(UserManager
							.getInstance().getMyInfo().getBravarioId());
					// Hands the fetched list to the handler, which clears and refills the shared
					// list on the main thread before notifyDataSetChanged runs in case 1.
					message.obj = photoalbumlisttemp;
					message.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 0;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
}
