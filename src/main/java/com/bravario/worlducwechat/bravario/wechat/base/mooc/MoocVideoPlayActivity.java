/*
 * Plays one course hour's video full screen, with a side directory for switching to another hour.
 * Creating the surface starts a background fetch of the hour's data by id, and the handler
 * receives the result as a message on the main thread. On success, setData builds the playback
 * address and calls createMedia, which sends the stream through the app's caching proxy and
 * prepares it asynchronously. When preparation completes, playback starts and a timer reports
 * progress, while the isPrepared flag (set there, cleared by closeMedia) gates seeking, pausing,
 * resuming and the tap-to-show controls. Back, the back icon, completion and choosing a text hour
 * all end in stopPlay, which releases the player and finishes.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseHour;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements CacheListener so the proxy can report how much of the stream is cached, shown as the
 * seekbar's secondary progress.
 */
public class MoocVideoPlayActivity extends Activity implements CacheListener {
	private LinearLayout llDir;
	private ImageView ivNote, ivAsk, ivDir, ivPlayStop, ivBack, ivPB;
	private View vLeft;
	private ImageCheckBox cbStatus;
	private int courseHourId;// 课时id
	private ExpandableListView elvContent;
	private DirectoryAdapter dirAdapter;
	/**
	 * Latest buffering percentage from the player, 0 to 100, reset to 0 whenever createMedia
	 * builds a new player.
	 */
	private int mCurrentBufferPercentage;
	private SurfaceView surfaceView;
	private TextView tvTitle,tvDuration,tvPlayedTime;
	private SeekBar seekbar;
	/**
	 * Created once per prepared video to poll the position every 50 ms; it is cancelled before the
	 * player is closed in stopPlay and on a directory switch.
	 */
	private Timer playedTimer;
	
	private RelativeLayout rlMain,rlControl,rlLoadbg;
	private GestureDetector myGestureListener;
	private MoocService dataServer;
	private MoocCourseHour dataObj;
	
	private int mVideoWidth, mVideoHeight;
	private Animation cycleAnim;
	private float mcBrightness = 0.65f;
	/**
	 * isPrepared is true only between onPrepared and the next closeMedia; isOneLoading lets only
	 * the first surface creation show the loading overlay.
	 */
	private boolean isPrepared = false,isOneLoading=true;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Length of the current video in milliseconds, also used as the seekbar maximum, so progress
	 * values are milliseconds too.
	 */
	private int videoDuration;
	private IjkMediaPlayer ijkMediaPlayer;
	private String urlPath;
	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			Log.d("XXX", "IMediaPlayer 出现错误 what : " + what + " , extra : "
					+ extra);
			// Only logs the codes; returning false reports the error as not handled.
			return false;
		}
	};

	private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			// Reaching the end closes the player and leaves the screen.
			stopPlay();
		}
	};

	private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
			// Widened to long before multiplying so the product cannot overflow int; with a 600000
			// ms video at 25 percent, 25 * 600000 / 100 = 150000 ms of the bar is marked buffered.
			seekbar.setSecondaryProgress((int) ((long) mCurrentBufferPercentage
					* videoDuration / 100));
		}
	};

	private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
				int arg3, int arg4) {
		}
	};

	private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onPrepared(IMediaPlayer mp) {
			isPrepared = true;
			
			mVideoHeight = mp.getVideoHeight();
			mVideoWidth = mp.getVideoWidth();

			// A zero width or height is treated as an unplayable video, and the else branch closes
			// the player and finishes.
			if (mVideoHeight != 0 && mVideoWidth != 0) {
				SurfaceHolder mSurfaceHolder = surfaceView.getHolder();
				mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
				videoDuration = (int) ijkMediaPlayer.getDuration();
				seekbar.setMax(videoDuration);
				// Splits milliseconds into h:m:s; 3725000 ms gives secs 3725, minutes 62, hours 1,
				// then 3725 % 60 = 5 and 62 % 60 = 2, shown as 01:02:05.
				int secs = videoDuration / 1000;
				int minutes = secs / 60;
				int hours = minutes / 60;
				secs = secs % 60;
				minutes = minutes % 60;
				tvDuration.setText(String.format("%02d:%02d:%02d", hours, minutes, secs));
				Log.d("XXX", "media Start");
				ijkMediaPlayer.start();
				rlLoadbg.setVisibility(View.GONE);
				// A daemon timer, so its thread does not keep the process alive.
				playedTimer = new Timer(true); 
				TimerTask task=new TimerTask(){  
		            public void run() {  
		            	// Polls only while playing, so the shown time stays still during a pause.
		            	if(ijkMediaPlayer.isPlaying()){
		            		final int currentPosition = (int) ijkMediaPlayer.getCurrentPosition();
			            	seekbar.setProgress(currentPosition);
			            	int secs = currentPosition / 1000;
				    		int minutes = secs / 60;
				    		int hours = minutes / 60;
				    		secs = secs % 60;
				    		minutes = minutes % 60;
				    		final int finsecs=secs;
			            	final int finminutes=minutes;
			            	final int finhours=hours;
			                // The task runs on the timer's thread, so the label is set through the
			                // main-thread handler.
			                handler.post(new Runnable() {
								@Override
								public void run() {
									tvPlayedTime.setText(String.format("%02d:%02d:%02d", finhours, finminutes, finsecs));
								}
							});
		            	}
		                
		            }  
		        };  
		        // First run at once, then every 50 ms until cancelled.
		        playedTimer.schedule(task, 0, 50);  
			} else {
				Toast.makeText(getApplicationContext(),
						"视频解码错误，播放不受支持", Toast.LENGTH_SHORT).show();
				closeMedia();
				finish();
			}
		}
	};

	private SurfaceHolder.Callback mHolderCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d("XXX", "surface Destroyed");
			// Losing the surface pauses a prepared player; surfaceChanged resumes it when a
			// surface is back.
			if (isPrepared) {
				pauseMedia();
			}
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d("XXX", "surface Created");
			if(isOneLoading){
				rlLoadbg.setVisibility(View.VISIBLE);
				isOneLoading=false;
			}
			mSurfaceHolder = holder;
			// Only an unprepared player triggers a load, so a surface recreated after a pause does
			// not fetch the data again.
			if (!isPrepared) {
				loadOnlineInfo();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.d("XXX", "surface Changed");
			// A prepared player is resumed; restartMedia also rebinds it to the current holder.
			if (isPrepared) {
				restartMedia();
			}
		}
	};
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The immersive flags are applied only above API 16; sticky immersive keeps the status and
		// navigation bars hidden.
		if (Build.VERSION.SDK_INT > 16) {
			getWindow().getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		setContentView(R.layout.mooc_activity_learning_videoplay);
		// The hour to play comes from the "infoId" extra, 0 if absent.
		courseHourId = getIntent().getIntExtra("infoId", 0);

		ivNote = (ImageView) findViewById(R.id.mooc_index_ivNote);
		ivAsk = (ImageView) findViewById(R.id.mooc_index_ivAsk);
		ivDir = (ImageView) findViewById(R.id.mooc_index_ivDir);
		cbStatus = (ImageCheckBox) findViewById(R.id.mooc_index_cbStatus);
		elvContent = (ExpandableListView) findViewById(R.id.elvContent);
		llDir = (LinearLayout) findViewById(R.id.mooc_index_llDir);
		vLeft = findViewById(R.id.mooc_index_vLeft);
		rlControl=(RelativeLayout) findViewById(R.id.mooc_index_rlControl);
		ivPlayStop=(ImageView) findViewById(R.id.mooc_index_ivPlayStop);
		ivBack=(ImageView) findViewById(R.id.mooc_index_ivBack);
		seekbar=(SeekBar) findViewById(R.id.mooc_index_seekbar);
		tvPlayedTime=(TextView) findViewById(R.id.mooc_index_tvPlayedTime);
		tvDuration=(TextView) findViewById(R.id.mooc_index_tvDuration);
		tvTitle=(TextView) findViewById(R.id.mooc_index_tvTitle);
		rlLoadbg=(RelativeLayout) findViewById(R.id.mooc_index_rlLoadbg);
		ivPB=(ImageView) findViewById(R.id.mooc_index_ivPB);
		surfaceView=(SurfaceView) findViewById(R.id.mooc_index_surfaceview);
		
		BtnClickListner btnClickListener = new BtnClickListner();
		ivPlayStop.setOnClickListener(btnClickListener);
		cbStatus.setOnClickListener(btnClickListener);
		ivBack.setOnClickListener(btnClickListener);
		ivAsk.setOnClickListener(btnClickListener);
		ivDir.setOnClickListener(btnClickListener);
		ivNote.setOnClickListener(btnClickListener);
		vLeft.setOnClickListener(btnClickListener);
		dataServer=new MoocService();
		myGestureListener = new GestureDetector(this,new MyGestureListener());
		setBrightness(mcBrightness);
		
		
		//视频初始化
		rlControl.setVisibility(View.GONE);
		surfaceView.getHolder().addCallback(mHolderCallback);
		
		cycleAnim = AnimationUtils.loadAnimation(this,
				R.anim.cus_progress_rotate);
		ivPB.startAnimation(cycleAnim);
		

		// The directory reads the static CourseDirectoryFragment.dataLists, and each group's
		// isCheck decides whether it starts expanded.
		dirAdapter = new DirectoryAdapter(
				CourseDirectoryFragment.dataLists, this);
		elvContent.setAdapter(dirAdapter);
		for (int i = 0; i < CourseDirectoryFragment.dataLists.size(); i++) {
			if (CourseDirectoryFragment.dataLists.get(i).isCheck()) {
				elvContent.expandGroup(i);
			} else {
				elvContent.collapseGroup(i);
			}
		}

		elvContent.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				MoocCourseHour moocCourseHour = CourseDirectoryFragment.dataLists
						.get(groupPosition).getCourseHours().get(childPosition);
				// The chosen hour is kept in the static MoocCourseHour.opMulu, which submitFinish
				// later updates, and refreshDir re-toggles the groups so the list redraws.
				MoocCourseHour.opMulu = moocCourseHour;
				refreshDir();
				// Flag 1 opens the text player and ends this screen; any other flag reloads this
				// screen's player with the chosen hour's id.
				if (moocCourseHour.getFlag() == 1) {
					Intent intent = new Intent(MoocVideoPlayActivity.this,
							MoocTextPlayActivity.class);
					intent.putExtra("infoId", moocCourseHour.getID());
					startActivity(intent);
					stopPlay();
				} else {
					llDir.setVisibility(View.GONE);
					// The old player is released, playing or not, before createMedia replaces it.
					if(ijkMediaPlayer!=null){
						if(playedTimer!=null){
							playedTimer.cancel();
						}
						closeMedia();
					}
					rlLoadbg.setVisibility(View.VISIBLE);
					courseHourId = moocCourseHour.getID();
					loadOnlineInfo();
				}
				return false;
			}
		});
		
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; the timer's setProgress calls arrive with fromUser false
				// and so never seek.
				if(fromUser==true&&ijkMediaPlayer!=null&&isPrepared){
					ijkMediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// While the user drags, any pending hide is cancelled so the controls stay up.
				handler.removeMessages(VIDEO_HIDECONTROL);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// After the drag ends, the controls hide in 5 seconds.
				handler.sendEmptyMessageDelayed(VIDEO_HIDECONTROL, 5000);
			}
			
		});
	}
	/**
	 * Message id for hiding the controls, handled by the same handler as the load result codes.
	 */
	private final int VIDEO_HIDECONTROL=22;
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Global.REFRESHING_UI:
				// A load that ends after the screen was left starts no player.
				if (!isFinishing()) {
					setData();
				}
				break;
			case Global.NET_EXCEPTION_CODE:
				// A failed or empty load shows a toast and closes the screen.
				ToastTool.showToast("课程视频加载失败，请稍后重试", MoocVideoPlayActivity.this);
				finish();
				break;
			case VIDEO_HIDECONTROL:
				hideControl();
				break;
			default:
				break;
			}
		}
		
	};
	private void setData(){
		// An empty video path ends the screen before any player is made.
		if(StringUtil.emptyObject(dataObj.getVideoPath())){
			ToastTool.showToast("视频地址错误或不存在，请联系课程发布者！", this);
			finish();
		}else{
			tvTitle.setText(dataObj.getTitle());
			// The playback address is the fixed online prefix followed by the hour's video path.
			urlPath=NetUtils.VIDEO_ONLINE_URL+dataObj.getVideoPath();
			if(dataObj.isIsFinish()){
				cbStatus.setCheck(true);
			}else{
				cbStatus.setCheck(false);
			}
			LogTool.log(urlPath);
			// Only hours marked for preview create a player; others show a notice and finish.
			if(dataObj.isIsPreview()){
				createMedia();
			}else{
				ToastTool.showToast("课时暂时不支持预览，请申请或加入课程后查看！", this);
				finish();
			}
		}
	}
	private void refreshDir() {
		// Collapsing then expanding, or the reverse, leaves each group in the state its isCheck
		// gives while forcing it to be redrawn.
		for (int i = 0; i < CourseDirectoryFragment.dataLists.size(); i++) {
			if (CourseDirectoryFragment.dataLists.get(i).isCheck()) {
				elvContent.collapseGroup(i);
				elvContent.expandGroup(i);
			} else {
				elvContent.expandGroup(i);
				elvContent.collapseGroup(i);
			}
		}
	}

	private void loadOnlineInfo(){
		new Thread(){
			@Override
			public void run() {
				try {
					// Runs on a worker thread; the result reaches the UI only through handler
					// messages, and a null result is handled like an exception.
					dataObj=dataServer.getCourseHourBaseInfo(courseHourId);
					if(dataObj==null){
						handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					}else{
						handler.sendEmptyMessage(Global.REFRESHING_UI);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}
		}.start();
	}
	
	private void submitFinish() {
		new Thread() {
			@Override
			public void run() {
				try {
					// The local finish flags are set only after the server call returns, taking
					// the checkbox state; an exception skips them.
					dataServer.courseHourIsFinish(courseHourId);
					dataObj.setIsFinish(cbStatus.isCheck());
					MoocCourseHour.opMulu.setIsFinish(cbStatus.isCheck());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		}.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogTool.log("on Configuration Changed");
		super.onConfigurationChanged(newConfig);
	}

	private void createMedia(){
		try {
			// Each call builds a new player; the directory click closes the previous one first.
			ijkMediaPlayer = new IjkMediaPlayer();
			ijkMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
			ijkMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			ijkMediaPlayer.setOnCompletionListener(mCompletionListener);
			ijkMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mCurrentBufferPercentage = 0;
			ijkMediaPlayer.setDisplay(mSurfaceHolder);
			ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			ijkMediaPlayer.setScreenOnWhilePlaying(true);
			// Sets the player option "min-frames" to 50.
			ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 50);// 50
			ijkMediaPlayer.setOnErrorListener(mErrorListener);
			// The player reads the proxy's URL, which caches the download; registering this
			// activity feeds onCacheAvailable, and closeMedia unregisters it.
			HttpProxyCacheServer proxy = BravarioWechatApp.getProxy(this);
			String proxyUrl = proxy.getProxyUrl(urlPath);
			proxy.registerCacheListener(this, urlPath);
			ijkMediaPlayer.setDataSource(proxyUrl);
			// Preparation runs asynchronously and continues in mOnPreparedListener, which starts
			// playback.
			ijkMediaPlayer.prepareAsync();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Always finishes the activity, releasing the player first.
	 */
	private void stopPlay() {
		if (ijkMediaPlayer != null) {
			if(playedTimer!=null){
				playedTimer.cancel();
			}
			closeMedia();
		}
		finish();
	}
	
	private void closeMedia() {
		// Cleared first so the seekbar, gesture and surface callbacks treat the player as gone
		// even if stopping throws.
		isPrepared=false;
		if (ijkMediaPlayer != null) {
			// The listener that createMedia registered on the shared proxy goes with the player.
			BravarioWechatApp.getProxy(this).unregisterCacheListener(this);
			try{
				// Stop, reset, then release; any exception is only printed, and the field is set
				// to null afterwards either way.
				ijkMediaPlayer.stop();
				Log.d("XXX", "stop");
				ijkMediaPlayer.reset();
				ijkMediaPlayer.release();
				Log.d("XXX", "release");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			ijkMediaPlayer = null;
		}
	}
	
	private void pauseMedia() {
		// Pauses only a prepared player that is playing, so repeated calls do nothing.
		if (ijkMediaPlayer != null&& ijkMediaPlayer.isPlaying()&&isPrepared) {
			ijkMediaPlayer.pause();
		}
	}

	private void restartMedia() {
		if (ijkMediaPlayer != null&&!ijkMediaPlayer.isPlaying()&&isPrepared) {
			// The display is rebound in case the surface was recreated since the player last drew.
			ijkMediaPlayer.setDisplay(surfaceView.getHolder());
			ijkMediaPlayer.start();
		}
	}
	
	private void setBrightness(float brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
		mcBrightness = brightness;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches go to the gesture detector first; the activity's own handling runs only if it
		// did not take the event.
		boolean result = myGestureListener.onTouchEvent(event);
		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

			}
			result = super.onTouchEvent(event);
		}
		return result;
	}
	
	@Override
	public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
		// The cache percentage is scaled into the seekbar's millisecond range, as buffering is.
		seekbar.setSecondaryProgress((int) ((long) percentsAvailable * videoDuration / 100));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press acts, so a held key does not repeat; it closes an
		// open directory, otherwise stops and finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(llDir.getVisibility()==View.VISIBLE){
				llDir.setVisibility(View.GONE);
			}else{
				stopPlay();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void hideControl(){
		if(rlControl.getVisibility()==View.VISIBLE){
			rlControl.setVisibility(View.GONE);
		}
	}
	
	private void showControl(){
		if(rlControl.getVisibility()==View.GONE){
			rlControl.setVisibility(View.VISIBLE);
		}
	}
	
	private final class BtnClickListner implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.mooc_index_vLeft:
				llDir.setVisibility(View.GONE);
				break;
			case R.id.mooc_index_ivDir:
				// Opening the directory hides the playback controls.
				hideControl();
				llDir.setVisibility(View.VISIBLE);
				break;
			case R.id.mooc_index_ivNote:
				Intent intent = new Intent(MoocVideoPlayActivity.this,
						MoocHourNoteListActivity.class);
				// Note and question screens get the loaded hour's id, so they need dataObj to have
				// loaded.
				intent.putExtra("hourId",  dataObj.getID());
				startActivity(intent);
				break;
			case R.id.mooc_index_ivAsk:
				Intent intent1 = new Intent(MoocVideoPlayActivity.this,
						MoocHourQuestionListActivity.class);
				intent1.putExtra("hourId",  dataObj.getID());
				intent1.putExtra("title",dataObj.getTitle());
				startActivity(intent1);
				break;
			case R.id.mooc_index_cbStatus:
				// The checkbox flips before the submit, so submitFinish reads the new state.
				cbStatus.changeState();
				submitFinish();
				break;
			case R.id.mooc_index_ivBack:
				stopPlay();
				break;
			case R.id.mooc_index_ivPlayStop:
				// Toggles between pause and resume, with the icon showing the action the next tap
				// will take.
				if(ijkMediaPlayer.isPlaying()){
					pauseMedia();
					ivPlayStop.setImageResource(R.drawable.video_flag_play);
				}else{
					restartMedia();
					ivPlayStop.setImageResource(R.drawable.video_flag_pause);
				}
				break;
			}
		}
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent arg0) {
			// Each touch-down on a prepared video toggles the controls; showing them cancels a
			// pending hide, and a confirmed single tap schedules the next hide.
			if(isPrepared){
				if(rlControl.getVisibility()==View.VISIBLE){
					hideControl();
				}else{
					handler.removeMessages(VIDEO_HIDECONTROL);
					showControl();
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Controls hide 5 seconds after a confirmed single tap.
			handler.sendEmptyMessageDelayed(VIDEO_HIDECONTROL, 5000);
			return true;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}
	}
}
