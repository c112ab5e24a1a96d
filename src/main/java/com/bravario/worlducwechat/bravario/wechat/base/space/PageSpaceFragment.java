/*
 * Shows the signed-in user's personal space page: a profile header, a background image, resource
 * counts and a grid of buttons that open other screens. onCreateView first draws everything from
 * the cached user info, then starts a worker thread that loads fresh info, friend groups and the
 * friend change log from the services. The worker hands view updates back through the handler and
 * writes the refreshed user to the local database. The last friend change log id and the
 * background image id are kept in the "info" preferences, keyed by username, so each account on
 * the device keeps its own values.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListStudentActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListTeacherActivity;
import com.bravario.worlducwechat.bravario.wechat.base.dynamic.MyDynamicActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamStudentIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.filemanage.FileDownManageActivity;
import com.bravario.worlducwechat.bravario.wechat.base.fk.FKMainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendService;
import com.bravario.worlducwechat.bravario.wechat.base.friend.GroupInfo;
import com.bravario.worlducwechat.bravario.wechat.base.index.DBUserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.LeaveWordListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Main;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumMainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.VideoListActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserResource;
import com.bravario.worlducwechat.bravario.wechat.view.RoundedImageView;

import java.util.Calendar;
import java.util.List;

public class PageSpaceFragment extends Fragment{
	private BitmapUtils bitmapUtils;
	private UserInfo myInfo;
	private UserResource uResource;
	private RoundedImageView ivHeadImg;
	private TextView tvInfoName;
	private TextView tvEnterprise;
	private RelativeLayout rlBtnFriendRing;
	private RelativeLayout rlBtnMyDynamic;
	private RelativeLayout rlBtnArticle;
	private RelativeLayout rlBtnVideo;
	private RelativeLayout rlBtnWeibo;
	private RelativeLayout rlBtnLeaveword;
	private RelativeLayout rlBtnVisitor;
	private RelativeLayout rlBtnCollect;
	private RelativeLayout rlBtnSet;
	private TextView tvArticleNum;
	private TextView tvVideoNum;
	private TextView tvWeiboNum;
	private TextView tvLeavewordNum;
	private RelativeLayout rlBtnClassWork;
	private RelativeLayout rlBtnExam;
	private RelativeLayout rlBtnMOOC;
	private RelativeLayout rlBtnFile;
	private UserInfoService uService;
	private SharedPreferences sp;
	/**
	 * Last friend change log id that has been handled, saved as "<username>_lastReadLogId"; it is
	 * -1 when nothing has been saved yet.
	 */
	private int lastReadLodId = 0;
	/**
	 * Built when the fragment object is constructed, so posted runnables run on that thread's
	 * looper; the worker thread uses it for every view update.
	 */
	private Handler handler = new Handler();
	private LinearLayout space_infolinear;
	private ImageView space_head_img;
	private RelativeLayout rlBtnPhoto;
	private TextView tvPhotoNum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires UserManager to already hold the user's info, since its resource object is read
		// straight away.
		myInfo = UserManager.getInstance().getMyInfo();
		uResource = myInfo.getUserResource();
		uService = new UserInfoService();

	}
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bitmapUtils = new BitmapUtils(getActivity());
		View view =inflater.inflate(R.layout.space_fragment_main2, container, false);
		ivHeadImg = (RoundedImageView) view.findViewById(R.id.pageSpace_ivHeadImg);
		tvInfoName = (TextView) view.findViewById(R.id.pageSpace_tvInfoName);
		tvEnterprise = (TextView) view.findViewById(R.id.pageSpace_tvEnterprise);
		rlBtnFriendRing = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnFriendRing);
		rlBtnMyDynamic = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnMyDynamic);
		rlBtnArticle = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnArticle);
		rlBtnVideo = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnVideo);
		rlBtnPhoto= (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnPhoto);
		rlBtnWeibo = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnWeibo);
		rlBtnLeaveword = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnLeaveword);
		rlBtnVisitor = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnVisitor);
		rlBtnCollect = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnCollect);
		rlBtnSet = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnSet);
		rlBtnClassWork = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnClassWork);
		rlBtnExam = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnExam);
		rlBtnMOOC = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnMOOC);
		rlBtnFile = (RelativeLayout) view.findViewById(R.id.pageSpace_rlBtnFile);

		tvArticleNum = (TextView) view.findViewById(R.id.pageSpace_tvArticleNum);
		tvVideoNum = (TextView) view.findViewById(R.id.pageSpace_tvVideoNum);
		tvPhotoNum = (TextView) view.findViewById(R.id.pageSpace_tvPhotoNum);
		tvWeiboNum = (TextView) view.findViewById(R.id.pageSpace_tvWeiboNum);
		tvLeavewordNum = (TextView) view.findViewById(R.id.pageSpace_tvLeavewordNum);
		space_infolinear = (LinearLayout) view.findViewById(R.id.space_infolinear);
		space_head_img = (ImageView) view.findViewById(R.id.space_head_img);
		
		sp = getActivity().getSharedPreferences("info", Activity.MODE_PRIVATE);
		// Read here, before loginSuccessOP runs, so the worker compares against the saved id and
		// not against the field's initial 0.
		lastReadLodId = sp.getInt(myInfo.getUsername()+"_lastReadLogId", -1);
		//登录时： 获取背景图片信息userinfo
		String path=myInfo.getUsername()+"_background";
		// The stored value is passed to BitmapUtils as an image source; null or empty falls back
		// to the bundled default header.
		String bgimgid = sp.getString(path, null);
		if (TextUtils.isEmpty(bgimgid)) {
			space_head_img.setImageResource(R.drawable.pagespace_bg_headbg_default);
		}else {
			bitmapUtils.display(space_head_img, bgimgid);
		}
		
		// One listener serves every button and tells them apart by view id in its switch.
		BtnOnClickListener toclistener = new BtnOnClickListener();
		ivHeadImg.setOnClickListener(toclistener);
		rlBtnArticle.setOnClickListener(toclistener);
		rlBtnVideo.setOnClickListener(toclistener);
		rlBtnLeaveword.setOnClickListener(toclistener);
		rlBtnWeibo.setOnClickListener(toclistener);
		rlBtnVisitor.setOnClickListener(toclistener);
		rlBtnSet.setOnClickListener(toclistener);
		rlBtnMOOC.setOnClickListener(toclistener);
		rlBtnFile.setOnClickListener(toclistener);
		rlBtnExam.setOnClickListener(toclistener);
		rlBtnClassWork.setOnClickListener(toclistener);
		rlBtnMyDynamic.setOnClickListener(toclistener);
		space_head_img.setOnClickListener(toclistener);
		rlBtnPhoto.setOnClickListener(toclistener);
		
		// setData fills the page from cached info at once; loginSuccessOP then refreshes it in the
		// background and calls setData again when done.
		setData();
		loginSuccessOP();
		
		return view;
	}
	
	private void setData() {
		// Re-read on every call because the worker may have replaced myInfo with a newer object.
		uResource = myInfo.getUserResource();
		if(myInfo.getHeadBitmap()!=null){
			ivHeadImg.setImageBitmap(myInfo.getHeadBitmap());
		}else{
			ivHeadImg.setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
		}
		
		// A nickname N with ID 1001 is shown as "N(ID：1001)".
		tvInfoName.setText(myInfo.getNickname()+"(ID："+myInfo.getBravarioId()+")");
		
		if(StringUtil.isEmpty(myInfo.getEuserName())){
			tvEnterprise.setText("");
			// The cast assumes the name view sits in a LinearLayout; the 35-pixel top margin moves
			// the name down into the space left by the empty organisation line.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvInfoName.getLayoutParams();
			layoutParams.topMargin=35;	
		}else{
			tvEnterprise.setText("机构："+myInfo.getEuserName());
		}
		
		// Each count gets a leading space, so a blog count of 3 is shown as " 3".
		tvArticleNum.setText(" "+uResource.getBlogNum());
		tvVideoNum.setText(" "+uResource.getVideoNum());
		tvPhotoNum.setText(" "+uResource.getAlbumNum());
		tvWeiboNum.setText(" "+uResource.getMiniblogNum());
		tvLeavewordNum.setText(" "+uResource.getLeavewordNum());
		
	}
	
	private void loginSuccessOP(){
	// All network and database work runs here, off the thread that owns the views.
	new Thread(){
		public void run() {
					try {
						// Replaces the myInfo field with the server copy; on null only message 189
						// goes to the main activity handler and nothing else is refreshed.
						myInfo = uService.getMyUserInfo();
						if(myInfo==null){
							BravarioWechatApp myApp = BravarioWechatApp.getInstance();
							myApp.getMainActivityHandler().sendEmptyMessage(189);
						}else{
							updateUserData();
							List<GroupInfo> groups = new FriendService().getMyFriendsGroup();
							// Friend groups are stored in FriendManager so other screens can read
							// them without fetching again.
							FriendManager.getInstance().setMyFriendsGroup(groups);//将获取的好友分组信息存到好友管理中
							// Copies the old id before the call so the posted runnable can tell
							// whether the server returned a new one.
							int oldId = lastReadLodId;
							// The service is given the last handled id and returns the id to
							// remember next.
							lastReadLodId = uService.getFriendChangeLog(lastReadLodId);
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Example: saved -1 and the server returns 57, so the friends
									// page gets message 11 and 57 is saved; if 57 comes back
									// again, nothing happens. A changed id of 0 or less is saved
									// without a notification.
									if(oldId!=lastReadLodId){
										if(lastReadLodId>0){
											BravarioWechatApp myApp = BravarioWechatApp.getInstance();
											myApp.getPageFriendsHandler().sendEmptyMessage(11);
										}
										SharedPreferences.Editor edit = sp.edit();
										edit.putInt(myInfo.getUsername()+"_lastReadLogId", lastReadLodId);
										edit.commit();
									}								
								}
							});
						}
					} catch (Exception e) {
						// Any failure in the refresh is only printed, so the page keeps showing
						// the cached data.
						e.printStackTrace();
					}
				}
	}.start();
}
	//每个空间版块信息更新
	private void updateUserData(){
		// decodeFile returns null when the file is missing or can't be decoded, and setData then
		// shows the default head image.
		myInfo.setHeadBitmap(BitmapFactory.decodeFile(myInfo.getHeadImgNavPath()));
		// Publishes the refreshed info so later screens read the server copy.
		UserManager.getInstance().setMyInfo(myInfo);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the handler's thread because setData touches views.
				setData();
			}
		});
		
		// The shared database object is opened and closed around the single update, which also
		// writes the resource counts.
		SQLiteDatabase writeDB = DBManager.getInstance().getSQLiteDBObject();
		DBUserInfoService.updateIncludeRes(writeDB,myInfo);
		DBManager.getInstance().closeSQLiteDBObject();
	}
	
	private final class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//背景图片设置
			case R.id.space_head_img:
				Intent intent = new Intent(getActivity(),SpacebackgroundActivity.class);
				intent.putExtra("come", "PageSpaceFragment");
				// Screens started for a result come back through onActivityResult, which calls
				// setData so changed counts or profile details show on return.
				startActivityForResult(intent, 1);
					break;
			//个人信息设置
			case R.id.pageSpace_ivHeadImg:
				Intent to = new Intent(getActivity(),MyInfoActivity.class);
				startActivityForResult(to, 1);
			    break; 
			//文章信息
			case R.id.pageSpace_rlBtnArticle:
				Intent toIntent = new Intent(getActivity(),ArticleListActivity.class);
				startActivityForResult(toIntent, 1);
				break; 
			//视频列表
			case R.id.pageSpace_rlBtnVideo:
				Intent toIntent2 = new Intent(getActivity(), VideoListActivity.class);
				startActivityForResult(toIntent2, 1);
				break; 
			//相册信息
			case R.id.pageSpace_rlBtnPhoto:
				Intent toIntent1 = new Intent(getActivity(), PhotoAlbumMainActivity.class);
				startActivityForResult(toIntent1, 1);
				break; 
			//微博信息
			case R.id.pageSpace_rlBtnWeibo:
				Intent toIntent3 = new Intent(getActivity(),Activity_MiniBlog_Main.class);
				startActivityForResult(toIntent3, 1);
				break; 
			//留言板信息	
			case R.id.pageSpace_rlBtnLeaveword:
				Intent toIntent4 = new Intent(getActivity(), LeaveWordListActivity.class);
				// Started without a result, so the page is not redrawn on return from the screens
				// below.
				startActivity(toIntent4);
				break; 
			case R.id.pageSpace_rlBtnMyDynamic:
				Intent toIntent5 = new Intent(getActivity(), MyDynamicActivity.class);
				startActivity(toIntent5);
				break; 
			
			case R.id.pageSpace_rlBtnVisitor:
				Intent toIntent6 = new Intent(getActivity(), FKMainActivity.class);
				startActivity(toIntent6);
				break; 
				
			case R.id.pageSpace_rlBtnSet:
				String package_name = "com.bravario.yunclassroom";
				// If the other app is installed, its launch intent is started; if it has no launch
				// intent, the tap does nothing.
				boolean isExist = BravarioWechatApp.getInstance().checkApkExist(package_name);
				if(isExist){
					PackageManager packageManager = getActivity().getPackageManager();
					Intent intent1=packageManager.getLaunchIntentForPackage(package_name);
					if (intent1!=null) {
						startActivity(intent1);
					}
				}else {
					Uri uri = Uri.parse("http://app.campus-portal.example/app_mobile.html?id=2");  
					//调用系统自带的浏览器打开网页  
					Intent intent2=new Intent (Intent.ACTION_VIEW, uri);
					startActivity(intent2);
				}
				
				break; 
			case R.id.pageSpace_rlBtnClassWork:
				// Any type other than "教师" gets the student screen.
				if(myInfo.getType().equals("教师")){
					Intent intent3 = new Intent(getActivity(), ClassWorkListTeacherActivity.class);
					startActivity(intent3);
				}else{
					Intent intent3 = new Intent(getActivity(), ClassWorkListStudentActivity.class);
					startActivity(intent3);
				}
					break;
			case R.id.pageSpace_rlBtnExam:
					if(myInfo.getType().equals("教师")){
						Intent intent4 = new Intent(getActivity(), ExamTeacherIndexActivity.class);
						startActivity(intent4);
					}else{
						Intent intent5 = new Intent(getActivity(), ExamStudentIndexActivity.class);
						startActivity(intent5);
					}
					break;
			case R.id.pageSpace_rlBtnMOOC:		
					Intent intent11 = new Intent(getActivity(), MoocIndexActivity.class);
					startActivity(intent11);
					break;
			case R.id.pageSpace_rlBtnFile:		
				Intent intent12 = new Intent(getActivity(), FileDownManageActivity.class);
				startActivity(intent12);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 22 carries a new background in the "imgid" extra; setData runs on every
		// return, whatever the code.
		if (resultCode==22) {
			String string = data.getExtras().getString("imgid");
			bitmapUtils.display(space_head_img, string);
		}
		setData();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the special header is applied again after returning from
		// another screen.
		checkCurrentData();
	}
	
	//更换新年的显示
	private void checkCurrentData() {
		// Compares the current time with two fixed calendar points; set() changes only year, month
		// and day, so both points keep the current time of day.
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		calendar2.set(2018, 1, 8);
		Calendar calendar3 = Calendar.getInstance();
		calendar3.set(2018, 2, 2);
		int result2 = calendar1.compareTo(calendar2);
		int result3 = calendar1.compareTo(calendar3);
		// Outside the window the branch is empty, and the header keeps whatever image was last
		// set.
		if (result2==-1 || result3 == 1) {
			
		}else {
			//换图片的时候，记得把点击事件取消掉
			space_head_img.setImageResource(R.drawable.chinese_new_year);
			// The special image gets no click handling, so the background picker can't be opened
			// while it shows.
			space_head_img.setClickable(false);
		}
	}
}
