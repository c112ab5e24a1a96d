/*
 * Grid of every image in every bucket AlbumHelper finds, where the user adds to or removes from
 * the shared selection ImageBuffer.tempSelectBitmap, up to ImageBuffer.selectableNum. onCreate
 * registers a receiver for DATA_EXCHANGE_BROADCAST. init then loads the buckets, flattens them
 * into dataList and wires the views, initListener hooks up the grid and the finish button, and
 * isShowOkBt sets the starting button state. The album-select link passes the incoming intent on
 * to AlbumSelectActivity, preview opens GalleryActivity, and finish only closes, leaving the
 * selection in ImageBuffer. finish also unregisters the receiver and plays the slide transition.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部照片;
 */
public class AlbumRecentActivity extends Activity{
	
	private Intent intent;
	private GridView gridView;
	private Button okButton, preview;
	private AlbumGridViewAdapter gridImageAdapter;
	private TextView tv,tvPhotoalbumSelect,tvClear;
	private AlbumHelper helper;
	/**
	 * Public and static: init replaces it each time, and it stays set after this activity ends.
	 */
	public static List<ImageBucket> contentList;
	private ArrayList<ImageItem> dataList ;
	/**
	 * Action string this screen and AlbumOneAlbumActivity both listen on; any broadcast with it
	 * redraws the grid.
	 */
	public static final String DATA_EXCHANGE_BROADCAST = "data.broadcast.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_recentalbum);
		// 状态栏颜色
		PhoneInfo.setStatusBarColor(this, this.getResources().getColor(R.color.titleWhite));
		//注册一个广播，收到后刷新图片列表
		IntentFilter filter = new IntentFilter(DATA_EXCHANGE_BROADCAST);
		registerReceiver(broadcastReceiver, filter);
		init();
		initListener();
		isShowOkBt();
	}
	
	@Override
	public void finish() {
		// The receiver registered in onCreate is unregistered only here, not in onDestroy.
		unregisterReceiver(broadcastReceiver);
		super.finish();
		overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
	}

	/**
	 * 初始化
	 */
	private void init() {
		helper = AlbumHelper.getHelper();
		helper.init(this);
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		// Buckets are joined in list order: buckets of 3 and 2 images give 5 items, positions 0–2
		// from the first bucket and 3–4 from the second.
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}

		tvPhotoalbumSelect = (TextView)findViewById(R.id.allAlbumSelect_tvPhotoalbumSelect);
		tvClear = (TextView)findViewById(R.id.allAlbumSelect_tvClear);
		tvClear.setOnClickListener(new ClearClickListener());
		tvPhotoalbumSelect.setOnClickListener(new PhotoAlbumSelectClickListener());
		preview = (Button) findViewById(PhotoAlbumRes.getWidgetID("preview"));
		preview.setOnClickListener(new PreviewClickListener());
		intent = getIntent();
		gridView = (GridView) findViewById(PhotoAlbumRes.getWidgetID("myGrid"));
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
		                                              ImageBuffer.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		tv = (TextView) findViewById(PhotoAlbumRes.getWidgetID("myText"));
		// tv is shown in place of the grid when dataList is empty.
		gridView.setEmptyView(tv);
		okButton = (Button) findViewById(PhotoAlbumRes.getWidgetID("ok_button"));
		// Starts from the literal "完成", while later updates use PhotoAlbumRes.getString("finish");
		// the isShowOkBt call in onCreate overwrites this text right away.
		okButton.setText("完成" + "(" + ImageBuffer.tempSelectBitmap.size() + "/"
				+ ImageBuffer.selectableNum + ")");
	}

	/**
	 * Returns true only if the item was selected, after removing it and refreshing the counter;
	 * otherwise nothing changes.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (ImageBuffer.tempSelectBitmap.contains(imageItem)) {
			ImageBuffer.tempSelectBitmap.remove(imageItem);
			okButton.setText(PhotoAlbumRes.getString("finish") + "("
					+ ImageBuffer.tempSelectBitmap.size() + "/"
					+ ImageBuffer.selectableNum + ")");
			return true;
		}
		return false;
	}

	private void initListener() {

		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(ToggleButton toggleButton,
			                        int position, boolean isChecked, Button chooseBt, ImageView imageView) {
				// Unlike AlbumOneAlbumActivity, this branch runs at the limit for checks and
				// unchecks alike. The toggle is reset and a selected item is removed, so
				// deselecting still works, while a new pick gets the toast. Example with a limit
				// of 9 and 9 selected: tapping a selected image drops the counter to 8/9, and
				// tapping an unselected one keeps 9/9.
				if (ImageBuffer.tempSelectBitmap.size() >= ImageBuffer.selectableNum) {

					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					if (!removeOneData(dataList.get(position))) {
						ToastTool.showToast(PhotoAlbumRes.getString("only_choose_num"),
								AlbumRecentActivity.this);
					}
					// The early return skips isShowOkBt, so here only removeOneData updates the
					// counter.
					return;
				}

				if (isChecked) {
					chooseBt.setVisibility(View.VISIBLE);
					ImageBuffer.tempSelectBitmap.add(dataList.get(position));
					okButton.setText(PhotoAlbumRes.getString("finish") + "("
							+ ImageBuffer.tempSelectBitmap.size() + "/"
							+ ImageBuffer.selectableNum + ")");
				} else {
					ImageBuffer.tempSelectBitmap.remove(dataList.get(position));
					chooseBt.setVisibility(View.GONE);
					okButton.setText(PhotoAlbumRes.getString("finish") + "("
							+ ImageBuffer.tempSelectBitmap.size() + "/"
							+ ImageBuffer.selectableNum + ")");
				}
				isShowOkBt();
			}
		});

		okButton.setOnClickListener(new AlbumSendClickListener());

	}


    public void isShowOkBt() {
        if (ImageBuffer.tempSelectBitmap.size() > 0) {
            okButton.setText(PhotoAlbumRes.getString("finish") + "("
                    + ImageBuffer.tempSelectBitmap.size() + "/"
                    + ImageBuffer.selectableNum + ")");
            preview.setEnabled(true);
            okButton.setEnabled(true);
            okButton.setTextColor(Color.WHITE);
            preview.setTextColor(Color.WHITE);
        } else {
            okButton.setText(PhotoAlbumRes.getString("finish") + "("
                    + ImageBuffer.tempSelectBitmap.size() + "/"
                    + ImageBuffer.selectableNum + ")");
            preview.setEnabled(false);
            okButton.setEnabled(false);
            okButton.setTextColor(Color.parseColor("#A6A6A6"));
            preview.setTextColor(Color.parseColor("#A6A6A6"));
        }
    }

	/**
	 * Redraws the grid whenever DATA_EXCHANGE_BROADCAST arrives, so other screens' changes to the
	 * shared selection show here.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onRestart() {
		isShowOkBt();
		super.onRestart();
	}

	private class ClearClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// The selection is static, so clearing it empties it for every screen that reads
			// ImageBuffer; the grid and buttons are then reset.
			ImageBuffer.tempSelectBitmap.clear();
			gridImageAdapter.notifyDataSetChanged();
			isShowOkBt();
		}
	}

	private class PhotoAlbumSelectClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Forwards the received intent with its extras to AlbumSelectActivity and closes this
			// screen, which also unregisters the receiver.
			intent.setClass(AlbumRecentActivity.this, AlbumSelectActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/** 预览按钮监听  */
	private class PreviewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (ImageBuffer.tempSelectBitmap.size() >0) {
				intent.setClass(AlbumRecentActivity.this, GalleryActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 完成按钮，关闭页面
	 */
	private class AlbumSendClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Only closes the screen: the picks stay in ImageBuffer.tempSelectBitmap, and no
			// result is set.
			finish();
		}
	}
}
