/*
 * Grid of the images in one folder, where the user picks photos into the shared selection
 * ImageBuffer.tempSelectBitmap, capped at ImageBuffer.selectableNum. The images come from the
 * static dataList, which nothing here fills, so it must be set before this activity starts. The
 * folder title comes from the "folderName" extra. Grid clicks, the clear button and onRestart all
 * end in isShowOkBt, which updates the counter and the enabled state of the preview and finish
 * buttons. A receiver for "data.broadcast.action" redraws the grid, and the finish button forwards
 * the incoming intent, extras included, to UploadphotosMainActivity.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

import java.util.ArrayList;

/**
 * 相册内的;
 */
public class AlbumOneAlbumActivity extends Activity {

	private Intent intent;
	private GridView gridView;
	private Button okButton, preview;
	private AlbumGridViewAdapter gridImageAdapter;
	private TextView back, clear, headTitle;
	private ProgressBar progressBar;
	/**
	 * Both finish and onDestroy try to unregister. The second unregisterReceiver would throw
	 * IllegalArgumentException, so this flag prevents it.
	 */
	private boolean receiverRegistered;
	/**
	 * Static, so it outlives this activity and is shared by every instance; grid click positions
	 * index into this list.
	 */
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>(); // 相册图片数据源


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_onealbum_photo);
        // 状态栏颜色
        PhoneInfo.setStatusBarColor(this,this.getResources().getColor(R.color.titleWhite));

        back = (TextView) findViewById(PhotoAlbumRes.getWidgetID("showallphoto_back"));
		clear = (TextView) findViewById(PhotoAlbumRes.getWidgetID("showallphoto_tvClear"));
		preview = (Button) findViewById(PhotoAlbumRes.getWidgetID("showallphoto_preview"));
		okButton = (Button) findViewById(PhotoAlbumRes.getWidgetID("showallphoto_ok_button"));
		headTitle = (TextView) findViewById(PhotoAlbumRes.getWidgetID("showallphoto_headtitle"));
		intent = getIntent();
		// The "folderName" extra is required; if it is missing, length() throws.
		String folderName = intent.getStringExtra("folderName");
		// Names longer than 8 characters keep their first 9 plus "...": "Screenshots" (11) shows
		// as "Screensho...", and a 9-character name such as "Downloads" still gains "..." as
		// "Downloads...".
		if (folderName.length() > 8) {
			folderName = folderName.substring(0, 9) + "...";
		}
		headTitle.setText(folderName);
		clear.setOnClickListener(new ClearClickListener());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		preview.setOnClickListener(new PreviewClickListener());
		init();
		initListener();
		isShowOkBt();
	}


	@Override
	public void finish() {
		// The receiver is registered in init and unregistered here or in onDestroy, at most once.
		unregisterBroadcastReceiver();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		unregisterBroadcastReceiver();
		super.onDestroy();
	}

	/**
	 * The flag is cleared before unregistering, so whichever of finish and onDestroy runs second
	 * skips the call.
	 */
	private void unregisterBroadcastReceiver() {
		if (receiverRegistered) {
			receiverRegistered = false;
			unregisterReceiver(broadcastReceiver);
		}
	}

	private void init() {
		// 注册一个广播，收到后刷新图片列表
		IntentFilter filter = new IntentFilter("data.broadcast.action");
		registerReceiver(broadcastReceiver, filter);
		receiverRegistered = true;

		progressBar = (ProgressBar) findViewById(PhotoAlbumRes
				.getWidgetID("showallphoto_progressbar"));
		progressBar.setVisibility(View.GONE);

		gridView = (GridView) findViewById(PhotoAlbumRes
				.getWidgetID("showallphoto_myGrid"));
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				ImageBuffer.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		okButton = (Button) findViewById(PhotoAlbumRes.getWidgetID("showallphoto_ok_button"));
	}

	private void initListener() {
		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(ToggleButton toggleButton,
					int position, boolean isChecked, Button chooseBt, ImageView imageView) {
				// At the limit only a new check is refused: the toggle and its marker are reset
				// and a toast is shown, while unchecking still works. Example: with a limit of 9
				// and 9 selected, checking a tenth image leaves the counter at 9/9.
				if (ImageBuffer.tempSelectBitmap.size() >= ImageBuffer.selectableNum
						&& isChecked) {
					chooseBt.setVisibility(View.GONE);
					toggleButton.setChecked(false);
					ToastTool.showToast(PhotoAlbumRes
							.getString("only_choose_num"),
							AlbumOneAlbumActivity.this);
					return;
				}
				if (isChecked) {
					chooseBt.setVisibility(View.VISIBLE);
					// The ImageItem object itself is stored, and unchecking finds it again through
					// List.remove(Object), that is by equals.
					ImageBuffer.tempSelectBitmap.add(dataList.get(position));
					okButton.setText(PhotoAlbumRes.getString("finish") + "("
							+ ImageBuffer.tempSelectBitmap.size() + "/"
							+ ImageBuffer.selectableNum + ")");
				} else {
					chooseBt.setVisibility(View.GONE);
					ImageBuffer.tempSelectBitmap.remove(dataList.get(position));
					okButton.setText(PhotoAlbumRes.getString("finish") + "("
							+ ImageBuffer.tempSelectBitmap.size() + "/"
							+ ImageBuffer.selectableNum + ")");
				}
				isShowOkBt();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reusing the received intent carries its extras, folderName among them, to the
				// next screen; finish then closes this screen and unregisters the receiver.
				intent.setClass(AlbumOneAlbumActivity.this, UploadphotosMainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}


	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	private class ClearClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ImageBuffer.tempSelectBitmap.clear();
			gridImageAdapter.notifyDataSetChanged();
			isShowOkBt();
		}
	}

	/**
	 * The counter reads the finish text plus "(selected/limit)", for example "(3/9)", and is the
	 * same in both branches. Only the buttons differ: white and enabled when something is
	 * selected, grey #A6A6A6 and disabled when the selection is empty.
	 */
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
	 * 预览按钮监听
	 */
	private class PreviewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Preview opens only with a non-empty selection, matching the disabled state that
			// isShowOkBt sets.
			if (ImageBuffer.tempSelectBitmap.size() > 0) {
				intent.setClass(AlbumOneAlbumActivity.this,
						GalleryActivity.class);
				startActivity(intent);
			}

		}

	}

	@Override
	protected void onRestart() {
		// Returning to this screen resyncs the buttons, since the shared static selection may have
		// been changed by another screen meanwhile.
		isShowOkBt();
		super.onRestart();
	}
}
