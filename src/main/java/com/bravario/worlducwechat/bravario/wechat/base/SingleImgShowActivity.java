/*
 * Shows a head image in zoomable full-screen views. A cached high-resolution copy, located by
 * appending the local file's name to Global.HD_HEADIMG_PATH, is used if present, and the default
 * head path uses a shared drawable. Otherwise the local file is shown, and if a network path was
 * passed, a larger image is fetched on a background thread. The larger image is then shown in a
 * second view that replaces the first. A single tap in either view closes the screen with a
 * zoom-out animation.
 */
package com.bravario.worlducwechat.bravario.wechat.base;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import java.io.File;

public class SingleImgShowActivity extends Activity implements ZoomImageView.OnIsSingleListener{
	private RelativeLayout rlContent;
	private ZoomImageView ivShowImg;
	private ZoomImageView ivShowHDImg;
	private ProgressBar pbShow;
	private Handler handler;
	private String netPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showimg_single);
		rlContent = (RelativeLayout) findViewById(R.id.showimg_rlContent);
		ivShowImg = (ZoomImageView) findViewById(R.id.showimg_ivShowImg);
		ivShowHDImg = (ZoomImageView) findViewById(R.id.showimg_ivShowHDImg);
		pbShow = (ProgressBar) findViewById(R.id.showimg_pbShow);
		ivShowImg.setOnIsSingleListener(this);
		ivShowHDImg.setOnIsSingleListener(this);

		String path = getIntent().getStringExtra("imgPath");
		netPath = getIntent().getStringExtra("imgNetPath");
		String hdHead = Global.HD_HEADIMG_PATH + StringUtil.getPathFileName(path);
		// The default head path uses the shared drawable rather than decoding a file.
		if (new File(hdHead).exists() || path.equals(Global.DEFAULT_HEADIMG_PATH)) {
			if(path.equals(Global.DEFAULT_HEADIMG_PATH)){
				ivShowImg.setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
			}else{
				ivShowImg.setImageBitmap(BitmapFactory.decodeFile(hdHead));
			}
			pbShow.setVisibility(View.GONE);
		} else {
			ivShowImg.setImageBitmap(BitmapFactory.decodeFile(path));
			if (!StringUtil.isEmpty(netPath)) {
				// The Handler is created here on the main thread before getNetImg starts, because
				// the worker posts its result through it.
				handler = new Handler();
				getNetImg();
				// Hides the spinner after three seconds whether or not the download has finished;
				// a successful download hides it earlier.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pbShow.setVisibility(View.GONE);
					}
				}, 3000);
			} else {
				pbShow.setVisibility(View.GONE);
			}
		}
	}

	private void getNetImg() {
		// The network call runs off the main thread, and the views are only touched inside the
		// posted Runnable. On an exception the trace is printed and the local image stays visible.
		new Thread() {
			@Override
			public void run() {
				try {
					final String newPath = new UserInfoService()
							.getUserLargeHeadImg(netPath);
					handler.post(new Runnable() {
						@Override
						public void run() {
							ivShowHDImg.setImageBitmap(BitmapFactory
									.decodeFile(newPath));
							ivShowHDImg.setVisibility(View.VISIBLE);
							ivShowImg.setVisibility(View.GONE);
							pbShow.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the zoom-out animation replaces the default exit transition.
		overridePendingTransition(0, R.anim.zoom_out);
	}

	@Override
	public void onSingleClick() {
		SingleImgShowActivity.this.finish();
	}
}
