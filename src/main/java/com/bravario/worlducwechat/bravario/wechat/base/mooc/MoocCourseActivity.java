/*
 * Shows one course's detail screen: a header chosen by the user's relation to the course, over
 * five tabbed fragments in a pager. onCreate reads infoId, and initData makes sure a login token
 * exists, either restoring it from SharedPreferences or launching LoginActivity. The course is
 * then either reused from the static moocDetail or fetched on a worker thread, and the handler
 * calls setData on the main thread to build the header. Join and favourite taps update local state
 * first and send the request in the background. onPause and onRestart save and restore the shared
 * statics that a stacked course screen overwrites.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.DBUserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.LoginActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseHour;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocSection;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.PagerSlidingTabStrip;
import com.bravario.worlducwechat.bravario.wechat.view.ScrollAbleFragment;
import com.bravario.worlducwechat.bravario.wechat.view.ScrollableLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情页
 */
public class MoocCourseActivity extends FragmentActivity{
	
	/**
	 * llbtnRight2 toggles the favourite; both right-hand buttons are hidden until a fetched course
	 * is drawn.
	 */
	private LinearLayout llbtnBack,llbtnRight,llbtnRight2;
	private ScrollableLayout slContent;
	private PagerSlidingTabStrip pstTab;
	private ViewPager vpTabPager;
	/**
	 * Order fixes tab positions: index 0 is the directory, 1 the intro, matching the titles array
	 * in CoursePageAdapter.
	 */
	private List<ScrollAbleFragment> fragmentList;
	private ClickListener clickListener;
	
	//顶部滚动内容
	private FrameLayout flTopInfo;
	private ImageView ivBanner;
	private ListAniImageView flLoading;
	/**
	 * inflate holds whichever header layout is currently inside flTopInfo, so setData can swap it
	 * out.
	 */
	private View inflate,vMask;
	private ImageCheckBox cbCollect;
	private TextView tvSubmit;
	
	
	//数据
	public static MoocCourseInfo moocDetail;
	/**
	 * Taken from the intent extra "infoId", 0 when absent; static, so another course screen can
	 * change it.
	 */
	public static int infoId;
	private MoocService dataServer;
	/**
	 * Only ever set to true in setData, once the publisher id matches the current user.
	 */
	public boolean isMyPbCourse;
	private CourseIntroFragment ciFragment;
	/**
	 * True when initData reused the cached moocDetail instead of fetching it.
	 */
	public static boolean isLast;
	
	//子布局赋值
	private ImageView ivLookCourse,ivStar1,ivStar2,ivStar3,ivStar4,ivStar5;
	private TextView tvCourseName,tvLearnNum,tvTeacher,tvStatus,tvProgress;
	private ProgressBar pbProgress;
	//提交方式 0加入 1申请
	private int submitMode;
	
	/**
	 * Default is 0 (join); only setData's join/apply branch assigns it, and it is passed unchanged
	 * to joinCourse.
	 */
	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// From KitKat up the status bar is made translucent so content can draw beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		}
		setContentView(R.layout.mooc_activity_course);
		
		// Must be read before initData, which compares it with the cached course id.
		infoId=getIntent().getIntExtra("infoId", 0);
		
		// initView runs first because initData hides slContent and the right-hand buttons found
		// here.
		initView();
		initData();
	}
	
	private void initView() {
		vpTabPager= (ViewPager) findViewById(R.id.mooc_index_vpTabPager);
		fragmentList=new ArrayList<ScrollAbleFragment>();
		
		ciFragment=new CourseIntroFragment();
		fragmentList.add(new CourseDirectoryFragment());
		fragmentList.add(ciFragment);
		fragmentList.add(new CourseCommentFragment());
		fragmentList.add(new CourseQuestionFragment());
		fragmentList.add(new CourseNoteFragment());
		// The adapter serves these same fragment instances rather than creating new ones.
		vpTabPager.setAdapter(new CoursePageAdapter(getSupportFragmentManager(),fragmentList));
		vpTabPager.setCurrentItem(0);
		
		llbtnBack=(LinearLayout) findViewById(R.id.llbtnBack);
		llbtnRight=(LinearLayout) findViewById(R.id.llbtnRight);
		llbtnRight2=(LinearLayout) findViewById(R.id.llbtnRight2);
		flTopInfo=(FrameLayout) findViewById(R.id.mooc_index_flTopInfo);
		tvSubmit=(TextView) findViewById(R.id.mooc_index_tvSubmit);
		cbCollect=(ImageCheckBox) findViewById(R.id.mooc_index_ivCollect);
		ivBanner=(ImageView) findViewById(R.id.mooc_index_ivBanner);
		vMask=findViewById(R.id.mooc_index_vMask);
		flLoading=(ListAniImageView) findViewById(R.id.flLoading);
		slContent=(ScrollableLayout) findViewById(R.id.mooc_index_slContent);
		pstTab=(PagerSlidingTabStrip) findViewById(R.id.mooc_index_pstTab);
		
		// The first page scrolls with the header at start; IndexPageChangeListener keeps this in
		// step with later page changes.
		slContent.getHelper().setCurrentScrollableContainer(fragmentList.get(0));
		pstTab.setViewPager(vpTabPager);
		pstTab.setOnPageChangeListener(new IndexPageChangeListener());
		
		clickListener= new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llbtnRight.setOnClickListener(clickListener);
		llbtnRight2.setOnClickListener(clickListener);
		tvSubmit.setOnClickListener(clickListener);
	}
	
	private void initData() {
		// Kept across repeated initData calls, such as the rerun after a 200 result.
		if(dataServer==null){
			dataServer=new MoocService();
		}

		if (NetUtils.TOKEN == null || NetUtils.TOKEN.isEmpty()){
			SharedPreferences shaPreferences = this.getSharedPreferences("info", Context.MODE_PRIVATE);// 实例化SharedPreferences对象
			String username = shaPreferences.getString("lastLoginUser", "");
			// Keys are built from the last user name, e.g. user "amy" reads "amy_client" and
			// "amy_token".
			NetUtils.CLIENT = shaPreferences.getString(username + "_client", null);
			NetUtils.TOKEN = shaPreferences.getString(username + "_token", null);

			// Only a missing token sends the user to log in; a missing client value alone does
			// not.
			if (NetUtils.TOKEN == null) {
				// The tabs stay hidden, so they load only after the login, with the token.
				slContent.setVisibility(View.GONE);
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("isYunClassInto",true);
				// Request code 0; onActivityResult reruns initData on result 200 and closes this
				// screen on 201.
				startActivityForResult(intent, 0);
				return;
			}else {
				DBManager dbManager = DBManager.getInstance();
				// Opens the per-user database "<username>.db" at version 3, and closes it right
				// after the one lookup.
				dbManager.initDB(this, username + ".db", null, 3);
				SQLiteDatabase sd = DBManager.getInstance().getSQLiteDBObject();
				UserInfo userInfo = DBUserInfoService.getIncludeResByUsername(sd, username);
				DBManager.getInstance().closeSQLiteDBObject();
				userInfo.setHeadBitmap(BitmapFactory.decodeFile(userInfo.getHeadImgNavPath()));
				// setData later compares the course publisher against this user's id, so the user
				// must be set first.
				UserManager.getInstance().setMyInfo(userInfo);
				// Directories are set up only once per process, while BRAVARIO_USER_PATH is still
				// empty.
				if (Global.BRAVARIO_USER_PATH.isEmpty()) {
					initFileDirs();
					// initFileDirs sets BRAVARIO_DIR, so this must follow it; e.g.
					// "/sdcard/bravario" and user "amy" give "/sdcard/bravario/userdiramy" with no
					// separator.
					Global.BRAVARIO_USER_PATH = Global.BRAVARIO_DIR + "/userdir" + UserManager.getInstance().getMyInfo().getUsername();
				}
			}
		}
		
		// Cache hit: the static course from an earlier screen has the same id, so no request is
		// made.
		if(moocDetail!=null&&infoId==moocDetail.getID()){
			isLast=true;
			setData();
		}else{
			isLast=false;
			// llbtnRight stays hidden; setData later shows only llbtnRight2 and slContent, and
			// hides flLoading.
			llbtnRight.setVisibility(View.GONE);
			llbtnRight2.setVisibility(View.GONE);
			slContent.setVisibility(View.GONE);
			loadOnlineInfo();
		}
	}
	
	private void setData(){
		// The intro fragment is filled before the header is rebuilt.
		ciFragment.setData();
		//如果是我发布的课程
		if(moocDetail.getPublishID()==UserManager.getInstance().getMyInfo().getBravarioId()){
			isMyPbCourse=true;
		}
		
		flLoading.setVisibility(View.GONE);
		llbtnRight2.setVisibility(View.VISIBLE);
		slContent.setVisibility(View.VISIBLE);
		cbCollect.setCheck(moocDetail.isIsFav());
		
		GlobalSet.showLogoImg(moocDetail.getCoursePic(), ivBanner);
		
		// Removing the old header first stops repeated setData calls from stacking headers.
		if(inflate!=null){
			flTopInfo.removeView(inflate);
		}
		if(isMyPbCourse){
			inflate=LayoutInflater.from(this).inflate(R.layout.mooc_view_course_my, null);
			flTopInfo.addView(inflate);
			// findViewById searches the whole window, so it finds the views of the header just
			// added.
			tvCourseName=(TextView) findViewById(R.id.mooc_index_tvCourseName);
			tvTeacher=(TextView) findViewById(R.id.mooc_index_tvTeacher);
			tvStatus=(TextView) findViewById(R.id.mooc_index_tvStatus);
			tvLearnNum=(TextView) findViewById(R.id.mooc_index_tvLearnNum);
			ivLookCourse=(ImageView) findViewById(R.id.mooc_index_ivLookCourse);
			ivStar1=(ImageView) findViewById(R.id.mooc_index_ivStar1);
			ivStar2=(ImageView) findViewById(R.id.mooc_index_ivStar2);
			ivStar3=(ImageView) findViewById(R.id.mooc_index_ivStar3);
			ivStar4=(ImageView) findViewById(R.id.mooc_index_ivStar4);
			ivStar5=(ImageView) findViewById(R.id.mooc_index_ivStar5);
			
			// The status line shows only when the close status is 0.
			if(moocDetail.getCloseStatus()==0){
				tvStatus.setVisibility(View.VISIBLE);
			}else{
				tvStatus.setVisibility(View.GONE);
			}
			
			ivLookCourse.setOnClickListener(clickListener);
			
			tvCourseName.setText(moocDetail.getCourseName());
			tvTeacher.setText("讲师："+moocDetail.getPublisher());
			tvLearnNum.setText(moocDetail.getStudyCount()+"人学习");
			setStartShow(moocDetail.getStarNum());
			
		}else if(moocDetail.getStudyState().contains("申请")||moocDetail.getStudyState().contains("审核")||moocDetail.getStudyState().contains("加入")){
			tvSubmit.setVisibility(View.VISIBLE);
			if(moocDetail.getStudyState().contains("申请")){
				submitMode=1;
				tvSubmit.setBackgroundResource(R.drawable.global_blockaction_yellow_selector);
				tvSubmit.setText("申请课程");
			}else if(moocDetail.getStudyState().contains("审核")){
				tvSubmit.setBackgroundResource(R.drawable.global_blockaction_yellow_selector);
				// The pending button is disabled; submitJoin re-enables it if the request fails.
				tvSubmit.setClickable(false);
				tvSubmit.setEnabled(false);
				tvSubmit.setText("等待审核");
			}else {
				submitMode=0;
				tvSubmit.setBackgroundResource(R.drawable.global_blockaction_blue_selector);
				tvSubmit.setText("加入课程");
			}
			// This header has no look-course icon and no progress bar.
			inflate=LayoutInflater.from(this).inflate(R.layout.mooc_view_course_join, null);
			flTopInfo.addView(inflate);
			tvCourseName=(TextView) findViewById(R.id.mooc_index_tvCourseName);
			tvTeacher=(TextView) findViewById(R.id.mooc_index_tvTeacher);
			tvLearnNum=(TextView) findViewById(R.id.mooc_index_tvLearnNum);
			
			ivStar1=(ImageView) findViewById(R.id.mooc_index_ivStar1);
			ivStar2=(ImageView) findViewById(R.id.mooc_index_ivStar2);
			ivStar3=(ImageView) findViewById(R.id.mooc_index_ivStar3);
			ivStar4=(ImageView) findViewById(R.id.mooc_index_ivStar4);
			ivStar5=(ImageView) findViewById(R.id.mooc_index_ivStar5);
			
			tvCourseName.setText(moocDetail.getCourseName());
			tvTeacher.setText("讲师："+moocDetail.getPublisher());
			tvLearnNum.setText(moocDetail.getStudyCount()+"人学习");
			setStartShow(moocDetail.getStarNum());
		}else{
			tvSubmit.setVisibility(View.GONE);
			// Only this layout looks up tvProgress and pbProgress, which setStudyHourNum depends
			// on.
			inflate=LayoutInflater.from(this).inflate(R.layout.mooc_view_course_startlearn, null);
			flTopInfo.addView(inflate);
			tvCourseName=(TextView) findViewById(R.id.mooc_index_tvCourseName);
			ivLookCourse=(ImageView) findViewById(R.id.mooc_index_ivLookCourse);
			tvTeacher=(TextView) findViewById(R.id.mooc_index_tvTeacher);
			tvLearnNum=(TextView) findViewById(R.id.mooc_index_tvLearnNum);
			tvStatus=(TextView) findViewById(R.id.mooc_index_tvStatus);
			tvProgress=(TextView) findViewById(R.id.mooc_index_tvProgress);
			
			ivStar1=(ImageView) findViewById(R.id.mooc_index_ivStar1);
			ivStar2=(ImageView) findViewById(R.id.mooc_index_ivStar2);
			ivStar3=(ImageView) findViewById(R.id.mooc_index_ivStar3);
			ivStar4=(ImageView) findViewById(R.id.mooc_index_ivStar4);
			ivStar5=(ImageView) findViewById(R.id.mooc_index_ivStar5);
			
			pbProgress=(ProgressBar) findViewById(R.id.mooc_index_pbProgress);
			
			
			ivLookCourse.setOnClickListener(clickListener);
			
			tvCourseName.setText(moocDetail.getCourseName());
			tvTeacher.setText("讲师："+moocDetail.getPublisher());
			tvLearnNum.setText(moocDetail.getStudyCount()+"人学习");
			setStartShow(moocDetail.getStarNum());
			
			// The percent string is parsed after stripping "%": "45%" gives 45, while "12.5%" or a
			// null state throws and leaves 0, so the "not started" text shows beside the raw
			// string.
			int max=100,current=0;
			try {
				 current=Integer.valueOf(moocDetail.getStudyPercent().replace("%",""));	
			} catch (Exception e) {}
			tvProgress.setText(moocDetail.getStudyPercent());
			pbProgress.setMax(max);
			pbProgress.setProgress(current);
			
			if(current==0){
				tvStatus.setText("您还没有开始学习该课程");
			}else if(current==100){
				tvStatus.setText("课程已学完！");
			}else{
				tvStatus.setText("目前已完成"+moocDetail.getStudyPercent()+"，加油哦！");
			}
		}
	}
	
	/**
	 * Recounts progress from the directory fragment's static section list; e.g. sections with 4
	 * hours, null hours and 6 hours give all = 10, and 5 finished hours set the bar to 5 of 10
	 * with "目前已完成5课时".
	 */
	public void setStudyHourNum(){
		if(CourseDirectoryFragment.dataLists!=null){
			int hourNum=0,all=0;
			for(MoocSection ms:CourseDirectoryFragment.dataLists){
				if(ms.getCourseHours()!=null){
					for(MoocCourseHour mch:ms.getCourseHours()){
						all++;
						if(mch.isIsFinish()){
							hourNum++;
						}
					}
				}
			}
			// tvProgress is non-null only once the start-learn header has been built; when all is
			// 0, hourNum is 0 and the "not started" text wins.
			if(tvProgress!=null){
				if(hourNum==0){
					tvStatus.setText("您还没有开始学习该课程");
				}else if(hourNum==all){
					tvStatus.setText("课程已学完！");
				}else{
					tvStatus.setText("目前已完成"+hourNum+"课时，加油哦！");
				}
				tvProgress.setText(StringUtil.getPercentage(hourNum, all));
				pbProgress.setMax(all);
				pbProgress.setProgress(hourNum);
			}
		}
	}
	
	/**
	 * All five stars are hidden first, then the first starNum are shown; values outside 1 to 5
	 * leave none visible.
	 */
	private void setStartShow(int starNum){
		ivStar1.setVisibility(View.GONE);
		ivStar2.setVisibility(View.GONE);
		ivStar3.setVisibility(View.GONE);
		ivStar4.setVisibility(View.GONE);
		ivStar5.setVisibility(View.GONE);
		switch (starNum) {
		case 1:
			ivStar1.setVisibility(View.VISIBLE);
			break;
		case 2:
			ivStar1.setVisibility(View.VISIBLE);
			ivStar2.setVisibility(View.VISIBLE);
			break;
		case 3:
			ivStar1.setVisibility(View.VISIBLE);
			ivStar2.setVisibility(View.VISIBLE);
			ivStar3.setVisibility(View.VISIBLE);
			break;
		case 4:
			ivStar1.setVisibility(View.VISIBLE);
			ivStar2.setVisibility(View.VISIBLE);
			ivStar3.setVisibility(View.VISIBLE);
			ivStar4.setVisibility(View.VISIBLE);
			break;
		case 5:
			ivStar1.setVisibility(View.VISIBLE);
			ivStar2.setVisibility(View.VISIBLE);
			ivStar3.setVisibility(View.VISIBLE);
			ivStar4.setVisibility(View.VISIBLE);
			ivStar5.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	//handler
	private final int IS_NOTLOOK=0x10;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.REFRESHING_UI:
				setData();
				break;
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("数据加载失败，请稍后重试", MoocCourseActivity.this);
				break;
			// Private code sent when getCourse returns null; the screen closes after the notice.
			case IS_NOTLOOK:
				ToastTool.showToast("课程已经禁用，具体请联系管理员", MoocCourseActivity.this);
				finish();
				break;
			}
		};
	};
	
	//在线加载课程信息
	private void loadOnlineInfo() {
		// The request runs off the main thread; moocDetail is assigned here and only read on the
		// main thread after REFRESHING_UI arrives.
		new Thread(){
			public void run() {
				try {
					moocDetail=dataServer.getCourse(infoId);
					if(moocDetail==null){
						handler.sendEmptyMessage(IS_NOTLOOK);
					}else{
						handler.sendEmptyMessage(Global.REFRESHING_UI);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			};
		}.start();
	}
	
	//提交课程加入请求
	private void submitJoin(final String oldState) {
		// The course object is captured so a rollback writes to the object that was changed, and
		// redraws only if it is still the one shown.
		final MoocCourseInfo course = moocDetail;
		new Thread(){
			public void run() {
				boolean joined = false;
				try {
					// The local state was already updated before this call; a failed request
					// puts the course's old state back on the main thread.
					joined = dataServer.joinCourse(infoId, submitMode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On success nothing is posted; the state set before the call stays.
				if (!joined) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							course.setStudyState(oldState);
							if (course == moocDetail) {
								// "等待审核" had disabled the button; the old state takes it again.
								tvSubmit.setClickable(true);
								tvSubmit.setEnabled(true);
								setData();
							}
							ToastTool.showToast("提交失败，请稍后重试", MoocCourseActivity.this);
						}
					});
				}
			};
		}.start();
	}
	
	//提交收藏请求
	private void submitFav() {
		// The fav flag is copied from the checkbox only after the request returns without
		// throwing.
		new Thread(){
			public void run() {
				try {
					dataServer.favCourse(infoId);
					moocDetail.setIsFav(cbCollect.isCheck());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	/**
	 * SMALL_HEADIMG_PATH 专门做头像的地方         /bravario/head
     * HD_HEADIMG_PATH 存放合成的高清头像    /bravario/headHD
     * IMGNAV_CACHE_PATH 图片缓存的文件夹      /bravario/cache/image
     * THUBNAV_CACHE_PATH 存放图片缩略图的文件夹      /bravario/cache/thumb
     * DEFAULT_HEADIMG_PATH 默认的头像路径      /bravario/head/default_1.png
     * DEFAULT_SHOWIMG_PATH 默认显示的图片       /bravario/cache/thumb/default_showimg.jpg
     * DEFAULT_HEADIMG_DRAWABLE 默认的头像图片
     */
	private void initFileDirs() {
		// 先创建SD卡上文件夹
		File file = null;
		// 存在sd卡的情况
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// All shared paths hang off /bravario on external storage, except downloads, which go
			// to the app's own external files directory.
			Global.BRAVARIO_DIR = Environment.getExternalStorageDirectory() + "/bravario";
			// Every path except downloads is built from BRAVARIO_DIR, so BRAVARIO_DIR must be
			// assigned first.
			Global.SMALL_HEADIMG_PATH = Global.BRAVARIO_DIR + "/head/";
			Global.HD_HEADIMG_PATH = Global.BRAVARIO_DIR + "/headHD/";
			Global.IMGNAV_CACHE_PATH = Global.BRAVARIO_DIR + "/cache/image/";
			Global.THUBNAV_CACHE_PATH = Global.BRAVARIO_DIR + "/cache/thumb/";
            Global.DOWNLOAD_FILE_PATH = BravarioWechatApp.getInstance().getExternalFilesDir(null)
                    + File.separator + "download/";
			Global.FILE_TEMP_PATH = Global.BRAVARIO_DIR + "/temp/";
			Global.DATA_TEMP_PATH = Global.BRAVARIO_DIR + "/data/";

			// mkdirs also creates missing parents; directories that already exist are left alone.
			String[] tmp = { Global.SMALL_HEADIMG_PATH,
					Global.HD_HEADIMG_PATH,
					Global.IMGNAV_CACHE_PATH,
					Global.THUBNAV_CACHE_PATH,
					Global.DOWNLOAD_FILE_PATH,
					Global.FILE_TEMP_PATH,
					Global.DATA_TEMP_PATH };

			for (int i = 0; i < tmp.length; i++) {
				file = new File(tmp[i]);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不存在",
					Toast.LENGTH_SHORT).show();
			// Without external storage the activity finishes, but the remaining steps below still
			// run with whatever BRAVARIO_DIR holds.
			finish();
		}
		// 在/bravario/下创建.nomedia文件，使其中的图片不出现在系统相册中
		File mediaNoFindFile = new File(Global.BRAVARIO_DIR + "/.nomedia");
		// Created once; later calls see it exists and skip it.
		if (!mediaNoFindFile.exists()) {
			try {
				mediaNoFindFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Global.DEFAULT_HEADIMG_DRAWABLE = getResources().getDrawable(R.drawable.touxiang2); // 用户默认的头像图片
		Global.DEFAULT_HEADIMG_PATH = Global.BRAVARIO_DIR
				+ "/head/default_1.png"; // 默认头像的路径
		Global.DEFAULT_SHOWIMG_PATH = Global.BRAVARIO_DIR
				+ "/cache/thumb/default_showimg.jpg"; // 默认加载图片的路径
		// Both asset images are copied only when the default head file is missing; the show
		// image's own presence is not checked.
		file = new File(Global.DEFAULT_HEADIMG_PATH);
		if (!file.exists()) {
			// 读取assets目录下的图片文件，并生成到sd上
			InputStream inputStream;
			try {
				inputStream = getResources().getAssets().open("default_1.png");
				ImageHelper.readAsSaveFile(inputStream, file);

				inputStream = getResources().getAssets().open(
						"default_showimg.jpg");
				ImageHelper.readAsSaveFile(inputStream, new File(
						Global.DEFAULT_SHOWIMG_PATH));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 删除错误文件
		FileUtil.deleteFile(Global.BRAVARIO_DIR + "/error.txt");

		// 清空temp文件夹
		FileUtil.clearDir(Global.FILE_TEMP_PATH);// FileUtil为封装的文件操作功能
	}
	
	//本课程的数据，叠加打开其他课程页后返回时恢复
	private MoocCourseInfo ownDetail;
	/**
	 * These hold this screen's own values of the statics that a course screen opened on top may
	 * overwrite.
	 */
	private List<MoocSection> ownCatalog;
	private MoocCourseHour ownHour;

	@Override
	protected void onPause() {
		super.onPause();
		// Snapshot taken each time this screen leaves the foreground, so it reflects the latest
		// loaded course.
		ownDetail = moocDetail;
		ownCatalog = CourseDirectoryFragment.dataLists;
		ownHour = MoocCourseHour.opMulu;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The static infoId differs from this screen's own extra only if another screen changed
		// it; then all three statics are put back, otherwise nothing is restored.
		if (infoId != getIntent().getIntExtra("infoId", 0)) {
			infoId = getIntent().getIntExtra("infoId", 0);
			moocDetail = ownDetail;
			CourseDirectoryFragment.dataLists = ownCatalog;
			MoocCourseHour.opMulu = ownHour;
		}
	}

	//课程详情界面发生变化
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Progress is refreshed whenever any started activity returns, since a play screen may
		// have finished course hours; result 4 tells the caller to reload its list.
		setStudyHourNum();
		setResult(4);
		// 200 reruns initData, e.g. after LoginActivity returns with a token; 201 closes this
		// screen too.
		if(resultCode == 200)
		{
			initData();
		}
		else if(resultCode == 201)
		{			
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class IndexPageChangeListener implements OnPageChangeListener{
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int index) {
			// The scrollable layout follows the fragment of the newly selected tab.
			slContent.getHelper().setCurrentScrollableContainer(fragmentList.get(index));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	public class CoursePageAdapter extends FragmentPagerAdapter
	{

		private List<ScrollAbleFragment> mListViews;
		/**
		 * Indexed like fragmentList; five titles for five fragments.
		 */
		String[] title = { "目录", "简介","评价","问题","笔记" };

		public CoursePageAdapter(FragmentManager fm, List<ScrollAbleFragment> fmList)
		{
			super(fm);
			mListViews = fmList;
		}

		@Override
		public Fragment getItem(int position)
		{
			return mListViews.get(position);
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return title[position];
		}

		@Override
		public void finishUpdate(ViewGroup container)
		{
			super.finishUpdate(container);

		}

	}
	
	/**
	 * One listener serves every button, dispatching on the view id.
	 */
	private class ClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.llbtnBack: // 返回
				finish();
				break;
			case R.id.llbtnRight2: // 收藏
				// The checkbox flips at once, before the request is sent.
				cbCollect.changeState();
				submitFav();
				setResult(4);
				break;
				
			case R.id.mooc_index_tvSubmit:
				// The old state is kept for rollback; mode 0 sets "开始学习", which matches no join
				// keyword, so setData shows the start-learn header, while mode 1 shows the pending
				// button.
				String oldState = moocDetail.getStudyState();
				if(submitMode==0){
					moocDetail.setStudyState("开始学习");
					setData();
				}else{
					moocDetail.setStudyState("等待审核");
					setData();
				}
				submitJoin(oldState);
				setResult(4);
				break;
				
			case R.id.mooc_index_ivLookCourse:
				// Nothing happens while opMulu is null; flag 1 opens the text player, any other
				// flag the video player, both with request code 1 so the return refreshes
				// progress.
				if(MoocCourseHour.opMulu!=null){
					if(MoocCourseHour.opMulu.getFlag()==1){
						Intent intent=new Intent(MoocCourseActivity.this, MoocTextPlayActivity.class);
						intent.putExtra("infoId", MoocCourseHour.opMulu.getID());
						startActivityForResult(intent, 1);
					}else{
						Intent intent=new Intent(MoocCourseActivity.this, MoocVideoPlayActivity.class);
						intent.putExtra("infoId", MoocCourseHour.opMulu.getID());
						startActivityForResult(intent, 1);
					}
				}
				break;
			}
		}
	}
}
