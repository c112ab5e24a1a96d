/*
 * Shows a voice-recording dialog whose single round button walks through four states: idle,
 * recording, recorded and ready to play, and playing. Each tap goes through takeVoiceOnClick,
 * which picks startRecord, stopRecord, startPlay or stopPlay by now_status, and each of these sets
 * the next status and the button icon. One timer Runnable on the shared handler counts seconds
 * into recMinute and recSecond for both recording and playback and writes them to tvTime. Submit,
 * cancel and a tap on the backdrop all run cancelPopup, whose delayed dismiss stops the recorder,
 * the player and the timer.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;

/**
 * 弹出录音按钮框
 * 
 */
public class TakeVoiceDialog extends Dialog {
	private Context context;
	private View popupLayout;
	private ImageView ivTakeVice;
	private TextView tvSubmit, tvCancel, tvTime, tvPrompt;
	private ListAniImageView ivleftVoice, ivRightVoice;
	private LinearLayout llContent, llAnimVoice, llSelect;
	private View vLine;
	/**
	 * Read by takeVoiceOnClick; despite its name, STATUS_STOP is the playing state, in which the
	 * next tap stops playback.
	 */
	private int now_status = STATUS_RECORD;// 0录音,1正在录音，2可播放,3播放中

	private Handler handler = new Handler();
	private AudioHelper audioHelper = new AudioHelper();
	/**
	 * Must be set through setRecordPath before recording, since startRecord, startPlay and the
	 * cancel path all use it.
	 */
	private String voicePathTemp = "";// 上传音频的path

	private int recMinute = 0, recSecond = 0;// 录制消息，分、秒计时
	/**
	 * Length of the last accepted recording as tvTime showed it, e.g. "0:07"; stopPlay puts it
	 * back on tvTime and getDuration returns it.
	 */
	private String allSecondStr = "0:00";

	public static final int STATUS_RECORD = 0;
	public static final int STATUS_RECORDING = 1;
	public static final int STATUS_PLAY = 2;
	public static final int STATUS_STOP = 3;

	public TakeVoiceDialog(Context context) {
		super(context, R.style.popDialog);
		init(context);
	}

	private TakeVoiceDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		setContentView(R.layout.classwork_view_recordvoice_popup);

		popupLayout = this.findViewById(R.id.popupLayout);

		llContent = (LinearLayout) this
				.findViewById(R.id.classwork_takevoice_llContent);

		llAnimVoice = (LinearLayout) this
				.findViewById(R.id.classwork_takevoice_llAnimVoice);

		llSelect = (LinearLayout) this
				.findViewById(R.id.classwork_takevoice_llSelect);

		tvSubmit = (TextView) this
				.findViewById(R.id.classwork_takevoice_tvSubmit);

		tvCancel = (TextView) this
				.findViewById(R.id.classwork_takevoice_tvCancel);

		tvTime = (TextView) this.findViewById(R.id.classwork_takevoice_tvTime);

		tvPrompt = (TextView) this
				.findViewById(R.id.classwork_takevoice_tvPrompt);

		ivTakeVice = (ImageView) this
				.findViewById(R.id.classwork_takevoice_ivTakeVice);

		ivleftVoice = (ListAniImageView) this
				.findViewById(R.id.classwork_takevoice_ivleftVoice);

		ivRightVoice = (ListAniImageView) this
				.findViewById(R.id.classwork_takevoice_ivRightVoice);

		vLine = this.findViewById(R.id.classwork_takevoice_vLine);

		// A tap on the backdrop closes the dialog; startRecord removes this listener while
		// recording.
		popupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击关闭
				cancelPopup();
			}
		});
		llContent.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.space_uploadingheadimg_push_bottom_in));

		llAnimVoice.setVisibility(View.INVISIBLE);
		tvPrompt.setVisibility(View.VISIBLE);

		vLine.setVisibility(View.VISIBLE);
		tvSubmit.setVisibility(View.VISIBLE);

		ivleftVoice.stopAnimation();
		ivRightVoice.stopAnimation();

		ThisOnClickListener listener = new ThisOnClickListener();
		tvSubmit.setOnClickListener(listener);
		tvCancel.setOnClickListener(listener);

		ivTakeVice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takeVoiceOnClick();
			}
		});
		// Widens the dialog window to the full screen width.
		Window dialogWindow = TakeVoiceDialog.this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		dialogWindow.setAttributes(lp);

		// Outside taps do not cancel, so a backdrop close goes through cancelPopup and keeps the
		// slide-out animation.
		this.setCanceledOnTouchOutside(false);
	}

	public String getDuration() {
		return allSecondStr;
	}

	private void takeVoiceOnClick() {
		switch (now_status) {
		case STATUS_RECORD:
			startRecord();
			break;
		case STATUS_RECORDING:
			stopRecord();
			break;
		case STATUS_PLAY:
			startPlay();
			break;
		case STATUS_STOP:
			stopPlay();

			break;
		}
	}

	/**
	 * 开始播放
	 */
	private void startPlay() {
		// The counters were zeroed at the end of stopRecord, so the timer counts playback up from
		// 0:00.
		audioHelper.startPlayer(voicePathTemp);
		ivTakeVice.setImageResource(R.drawable.classwork_icon_voicestop);
		now_status = STATUS_STOP;
		tvTime.setText("0:00");
		handler.postDelayed(timer, 1000);

		ivleftVoice.startAnimation();
		ivRightVoice.startAnimation();

		// When the clip ends by itself, stopPlay returns the dialog to the ready-to-play state.
		audioHelper
				.setOnCompletionPlayListener(new AudioHelper.OnCompletionPlayListener() {

					@Override
					public void onCompletion() {
						stopPlay();
					}
				});
	}

	/**
	 * 停止播放
	 */
	private void stopPlay() {
		audioHelper.stopPlayer();
		// Removing the timer freezes the counter; zeroing it makes the next playback start at
		// 0:00, and tvTime shows the full recorded length again.
		handler.removeCallbacks(timer);
		recSecond = 0;
		recMinute = 0;
		ivTakeVice.setImageResource(R.drawable.classwork_icon_voiceplay);
		now_status = STATUS_PLAY;
		ivleftVoice.stopAnimation();
		ivRightVoice.stopAnimation();
		tvTime.setText(allSecondStr);
	}

	/**
	 * 开始录音
	 */
	private void startRecord() {
		// With no backdrop listener, a stray tap cannot close the dialog mid-recording; only the
		// too-short branch of stopRecord restores it.
		popupLayout.setOnClickListener(null);
		MediaPlayer music = MediaPlayer.create(context, R.raw.reset_sound);
		music.setVolume(0.2f, 0.2f);
		music.start();

		now_status = STATUS_RECORDING;
		ivTakeVice.setImageResource(R.drawable.classwork_icon_voicestop);
		audioHelper.startRecord(voicePathTemp);
		llAnimVoice.setVisibility(View.VISIBLE);
		tvPrompt.setVisibility(View.INVISIBLE);
		ivleftVoice.startAnimation();
		ivRightVoice.startAnimation();
		handler.postDelayed(timer, 1000);
	}

	/**
	 * 停止录音
	 */
	private void stopRecord() {
		MediaPlayer music = MediaPlayer.create(context,
				R.raw.refreshing_sound);
		music.setVolume(0.3f, 0.3f);
		music.start();
		if (audioHelper != null) {
			audioHelper.stopRecord();
		}
		handler.removeCallbacks(timer);
		ivleftVoice.stopAnimation();
		ivRightVoice.stopAnimation();
		// Whole seconds counted by the timer; a stop after 0.8 s gives 0 because the first tick
		// had not fired, so the clip is discarded.
		int allSecond = recMinute * 60 + recSecond;

		// Read before the counters are zeroed below, so it holds the shown length, e.g. "1:05".
		allSecondStr = tvTime.getText().toString();
		if (allSecond < 1) {
			ToastTool.showToast("时间太短！请重新录制", context);
			FileUtil.deleteFile(voicePathTemp);
			tvTime.setText("0:00");
			now_status = STATUS_RECORD;
			ivTakeVice.setImageResource(R.drawable.classwork_icon_voicerecord);
			popupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelPopup();
				}
			});
		} else {
			// Accepted clip: the button now starts playback.
			ivTakeVice.setImageResource(R.drawable.classwork_icon_voiceplay);
			vLine.setVisibility(View.VISIBLE);
			tvSubmit.setVisibility(View.VISIBLE);
			now_status = STATUS_PLAY;
			llSelect.setVisibility(View.VISIBLE);
		}

		// Zeroed on both branches so the next recording or playback counts from 0:00.
		recSecond = 0;
		recMinute = 0;
	}

	/**
	 * 点击关闭-开启动画
	 */
	public void cancelPopup() {
		llContent.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.space_uploadingheadimg_push_bottom_out));
		// Dismisses 300 ms later so the slide-out animation can run first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TakeVoiceDialog.this.dismiss();// 关闭
			}
		}, 300);
	}

	/**
	 * 设置录音文件路径，isOver为true时提示将覆盖原有录音
	 */
	public void setRecordPath(String path, boolean isOver) {
		voicePathTemp = path;
		// isOver only changes the submit label; the file at path is overwritten by the next
		// recording either way.
		if (isOver) {
			tvSubmit.setText("确定（覆盖原有录音）");
		}

	}

	@Override
	public void dismiss() {
		// Stops any recording and, through stopPlay, any playback and the timer before the window
		// goes.
		if (audioHelper != null) {
			audioHelper.stopRecord();
		}
		stopPlay();
		super.dismiss();
	}

	/**
	 * 按钮的监听
	 * 
	 */
	private class ThisOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			// Submit with no listener set falls into the cancel branch and deletes the recording.
			if (id == R.id.classwork_takevoice_tvSubmit
					&& submieClickListener != null) {// 确定
				submieClickListener.onClick();
			} else {// 取消
				if (FileUtil.isExist(voicePathTemp))// 录音存在，将录音删除
				{
					FileUtil.deleteFile(voicePathTemp);
				}

			}
			// Both branches close the dialog.
			cancelPopup();// 点击关闭-开启移除动画
		}

	}

	private OnTakeVoiceClickListener submieClickListener;// 点击确定的监听

	public static interface OnTakeVoiceClickListener {// 点击确定的委托
		public void onClick();
	}

	/**
	 * 设置录音确认的监听
	 */
	public void setBtnSubmitOnClickListener(
			OnTakeVoiceClickListener listener) {
		submieClickListener = listener;
	}

	private Runnable timer = new Runnable() {

		@Override
		public void run() {
			recSecond++;
			// Rolls seconds over into minutes, e.g. tick 60 turns 0:59 into 1:00.
			if (recSecond >= 60) {
				recMinute++;
				recSecond = 0;
			}
			tvTime.setText(String.format("%d:%02d", recMinute, recSecond));

			// 最长录制5分钟
			if (recMinute >= 5) {
				ToastTool.showToast("录制时间太长", context);
				// After 300 ticks recMinute reaches 5, "5:00" is shown and the timer is not posted
				// again.
				stopRecord();
			} else {
				handler.postDelayed(timer, 1000);
			}

		}
	};

}
