/*
 * Shows another user's photo albums in a pull-to-refresh list and opens an album's pictures when
 * one is tapped; the user is taken from the "uid" intent extra. onCreate builds the views and,
 * only when a uid is present, starts GetAlbumListTask, which loads the albums off the main thread
 * and passes them to showList. The adapter and the refresh listener are created only after a first
 * load that returns at least one album, so pull-to-refresh is available only from then on.
 * RefreshDataTask later reloads the same uid and copies the result into the existing albumInfos
 * list.
 */
package com.bravario.worlducwechat.bravario.wechat.base.otherindex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.MyListView;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumInfo;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumMainAdapter;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumPicturesActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumService;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

import java.util.List;

/**
 * @description 相册
 */
public class OtherPhotoAlbumActivity extends Activity implements MyListView.OnRefreshListener {
	private MyListView listview;
	private PhotoAlbumMainAdapter adapter;
	private PhotoAlbumService service;
	private List<PhotoAlbumInfo> albumInfos;
	private LinearLayout llbtnBack, photoalbum_loading_linear;
	private TextView tv_newalbum;
	/**
	 * Read from the "uid" extra; both tasks parse it with Integer.parseInt, so it must be a
	 * decimal integer string.
	 */
	private String mUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoalbum_mainactivity);
		// 状态栏颜色
		PhoneInfo.setStatusBarColor(this, getResources().getColor(
				R.color.titleWhite));
		mUid = getIntent().getStringExtra("uid");
		initView();
		service = new PhotoAlbumService();
		// With an empty or missing uid no load starts, so the loading view stays visible and the
		// list stays empty.
		if (!TextUtils.isEmpty(mUid)) {
			new GetAlbumListTask().execute(mUid);
		}
	}

	/**
	 * When an adapter already exists, the new list goes to onDateChange instead of building a
	 * second adapter.
	 */
	private void showList() {
		if (adapter == null) {
			listview.setonRefreshListener(this);
			adapter = new PhotoAlbumMainAdapter(this, albumInfos,
					R.layout.photoalbum_mainactivity_item);
			listview.setAdapter(adapter);
		} else {
			adapter.onDateChange(albumInfos);
		}
	}

	private void initView() {
		LinearLayout linear_photoalbum = (LinearLayout) findViewById(R.id.linear_photoalbum);
		linear_photoalbum.setVisibility(View.GONE);
		llbtnBack = (LinearLayout) findViewById(R.id.photoalbum_mainlist_llbtnBack);
		tv_newalbum = (TextView) findViewById(R.id.tv_newalbum);
		tv_newalbum.setVisibility(View.GONE);
		TextView tv_album_title = (TextView) findViewById(R.id.tv_album_title);
		tv_album_title.setText("相册");
		listview = (MyListView) findViewById(R.id.photoalbum_mainactivity_list);
		photoalbum_loading_linear = (LinearLayout) findViewById(R.id.photoalbum_loading_linear);
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					//去掉头部实际位置减一
					int position, long id) {
				PhotoAlbumInfo info = albumInfos.get(position-1);
				Intent intent = new Intent(OtherPhotoAlbumActivity.this,PhotoAlbumPicturesActivity.class);
				// Besides the Serializable album under "info", the pictures screen receives the
				// boolean extra "other" set to true.
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				intent.putExtra("other",true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		new RefreshDataTask().execute(mUid);
	}

	/**
	 * Pull-to-refresh reload; on failure the albums already shown are left as they are.
	 */
	private class RefreshDataTask extends
			AsyncTask<String, Void, List<PhotoAlbumInfo>> {

		@Override
		protected List<PhotoAlbumInfo> doInBackground(String... params) {
			int uid = Integer.parseInt(params[0]);
			List<PhotoAlbumInfo> albumLists = null;
			// Service exceptions are swallowed and leave null, which onPostExecute reports as a
			// network error.
			try {
				albumLists = service.getAlbumLists(uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return albumLists;
		}

		@Override
		protected void onPostExecute(List<PhotoAlbumInfo> result) {
			if(result!=null){
				// Clearing and refilling the list, rather than replacing the field, keeps
				// albumInfos the same list object that was passed to the adapter;
				// notifyDataSetChanged then redraws it.
				albumInfos.clear();
				albumInfos.addAll(result);
				adapter.notifyDataSetChanged();
				listview.onRefreshComplete();
				//获取失败
			}else{
				// On failure onRefreshComplete is still called, so the refresh header leaves its
				// refreshing state.
				listview.onRefreshComplete();
				Toast.makeText(OtherPhotoAlbumActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Initial load: the service result is written straight into albumInfos from the background
	 * thread, so the field is replaced before onPostExecute runs.
	 */
	private class GetAlbumListTask extends
			AsyncTask<String, Void, List<PhotoAlbumInfo>> {
		@Override
		protected List<PhotoAlbumInfo> doInBackground(String... params) {
			int uid = Integer.parseInt(params[0]);
			try {
				albumInfos = service.getAlbumLists(uid);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return albumInfos;
		}

		@Override
		protected void onPostExecute(List<PhotoAlbumInfo> result) {
			// Null means the service threw, and the loading view then stays visible alongside the
			// toast. An empty list hides the loading view and shows a "no albums" toast without
			// creating the adapter.
			if (result != null) {
				photoalbum_loading_linear.setVisibility(View.GONE);
				if (result.size() == 0) {
					ToastTool.showToast("暂无相册", OtherPhotoAlbumActivity.this);
				} else {
					showList();
				}
			} else {
				Toast.makeText(OtherPhotoAlbumActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
