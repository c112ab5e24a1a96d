/*
 * Plays a channel through a local relay. onCreate reads the channel, server and type extras, sets
 * up the player and starts a worker thread that asks ForceTVTools to switch to the channel. The
 * handler then either points the VideoView at the relay's local URL or shows a failure toast. The
 * handler is created with the activity on the main thread, so both worker results and player
 * errors are applied on the UI thread. onDestroy stops playback, drops pending results and asks
 * the relay to stop the channel.
 */
package com.bravario.worlducwechat.bravario.wechat.base.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.forcetech.android.ForceTVTools;

/**
 * 视频播放：视频地址形如 .../k=ServerInfo/ChannelId.VideoType，
 * 先让本机ForceTV P2P服务（127.0.0.1:9906）切换到该频道，再播放它输出的
 * http://127.0.0.1:9906/ChannelId.VideoType；退出时停止该频道。
 */
public class VideoPlayActivity extends Activity {

	private static final String FORCETV_HOST = "http://127.0.0.1:9906/";

	private VideoView vvPlayer;
	private ProgressBar pbLoading;
	private View llTop;
	private String channelId;
	private String serverInfo;
	private String videoType;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				vvPlayer.setVideoURI(Uri.parse(FORCETV_HOST + channelId + "." + videoType));
				vvPlayer.start();
			} else {
				pbLoading.setVisibility(View.GONE);
				ToastTool.showToast("视频加载失败，请稍后重试", VideoPlayActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_activity_play);
		channelId = getIntent().getStringExtra("ChannelId");
		serverInfo = getIntent().getStringExtra("ServerInfo");
		videoType = getIntent().getStringExtra("VideoType");
		((TextView) findViewById(R.id.videoPlay_tvTitle)).setText(getIntent().getStringExtra("videoTitle"));
		pbLoading = (ProgressBar) findViewById(R.id.videoPlay_pbLoading);
		llTop = findViewById(R.id.videoPlay_llTop);
		findViewById(R.id.videoPlay_llbtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vvPlayer = (VideoView) findViewById(R.id.videoPlay_vvPlayer);
		vvPlayer.setMediaController(new MediaController(this));
		vvPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pbLoading.setVisibility(View.GONE);
				// The spinner and the title bar hide once the stream is ready. Completion brings
				// the bar back so the back button can be reached.
				llTop.setVisibility(View.GONE);
			}
		});
		vvPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.sendEmptyMessage(0);
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and the completion listener is not called.
				return true;
			}
		});
		vvPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				llTop.setVisibility(View.VISIBLE);
			}
		});
		new Thread() {
			@Override
			public void run() {
				boolean ok = ForceTVTools.sendHttpRequest(channelId, serverInfo, "switch_chan");
				handler.sendEmptyMessage(ok ? 1 : 0);
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		vvPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		vvPlayer.stopPlayback();
		// Removes a switch result that arrives after destruction, so it cannot start playback on a
		// torn-down view.
		handler.removeCallbacksAndMessages(null);
		new Thread() {
			@Override
			public void run() {
				// null is passed for serverInfo when stopping. The request runs on its own thread
				// so that finishing the activity is not held up.
				ForceTVTools.sendHttpRequest(channelId, null, "stop_chan");
			}
		}.start();
		super.onDestroy();
	}
}
