/*
 * Shows another user's home page: a profile header with resource counts, visitor avatars and
 * shortcuts to that user's leave words, articles, videos, mini blog, album and visitors, above a
 * paged list of the user's dynamics. onCreate reads the launch extras and calls setData, which
 * either restores a saved login session (yunClassInto launch) or takes the user being looked at
 * from UserManager, then starts a background thread that checks access and fetches the profile and
 * visitors. That thread reports through the handler, and message 22 builds and fills the header
 * and loads the first page of dynamics. Later pages and pull-to-refresh go through loadInfo,
 * guarded by the isReading, isRefreshing and isDataLast flags that both background threads and the
 * UI thread read and write.
 */
package com.bravario.worlducwechat.bravario.wechat.base.otherindex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.wechat.base.article.OtherArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.dynamic.DynamicListAdapter;
import com.bravario.worlducwechat.bravario.wechat.base.dynamic.DynamicService;
import com.bravario.worlducwechat.bravario.wechat.base.fk.FkinfoService;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendService;
import com.bravario.worlducwechat.bravario.wechat.base.index.DBUserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.LoginActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.OtherLeaveWordListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.OtherActivity_MiniBlog_Main;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.base.video.OtherVideoListActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.DynamicInfo;
import com.bravario.worlducwechat.bravario.wechat.model.FkInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OtherIndexActivity extends Activity implements
		RefreshListView.OnListViewOPListener {

	/**
	 * Image loader created in setData with a disk cache under the user's photoalbum directory; it
	 * shows visitor avatars and the network head image, so setData must run before initheaddata.
	 */
	private BitmapUtils bitmapUtils;
	private RoundImageView other_index_headimg;
	private TextView other_index_tvTitle,tv_infoname,tv_leave_num,tv_aritcle_num,tv_video_num,tv_album_num,tv_miniblog_num;
	private RelativeLayout other_miniblog_relative,other_leave_relative,other_aritcle_relative,other_video_relative,other_album_relative;
	private RefreshListView lvContent;
	private LinearLayout llbtnBack;
	private FrameLayout other_head_frame, pageDynamic_flLoading;
	private LinearLayout other_img_linear;
	private ImageView sex_img;
	private ImageView other_index_imgview1, other_index_imgview2,
			other_index_imgview3, other_index_imgview4, other_index_imgview5,
			other_index_imgview6;
	private ImageView other_album_icon;
	private ImageView other_index_ivFK;
	/**
	 * The six visitor avatar slots in header order; slot i shows entry i of fkInfos.
	 */
	private List<ImageView> imageviews;
	/**
	 * True when launched with the yunClassInto extra; uid then comes from the teacherId extra and
	 * the login session may have to be restored from preferences.
	 */
	private boolean isYunClassInto;
	/**
	 * Filled on the background thread before message 22 is sent, then read on the UI thread by
	 * setimageview.
	 */
	private List<FkInfo> fkInfos;
	private FkinfoService fkinfoService;
	private FriendService friendService;
	/**
	 * uid is the id of the user whose page is shown; it is passed to every child screen and to the
	 * service calls.
	 */
	private int friendUid,uid;
	/**
	 * Profile being shown; on the yunClassInto path it stays null until the background fetch fills
	 * it.
	 */
	private UserInfo userInfo;
	private UserInfoService userInfoService;
	private DynamicService dynamicService;
	private List<DynamicInfo> myDynamicList;
	//动态刷新相关
	private DynamicListAdapter dynamicListAdapter;
	/**
	 * Set by onRefresh and cleared by the load thread after its one-second delay, just before it
	 * tells the list the refresh is done.
	 */
	private boolean isRefreshing = false;
	/**
	 * Allows only one load at a time: set before a load thread starts, cleared on the UI thread
	 * once the page is merged, or by the thread itself on failure.
	 */
	private boolean isReading = false;
	/**
	 * Set once the service reports everything loaded; onLoading then asks for no more pages until
	 * a later load reports otherwise.
	 */
	private boolean isDataLast = false;
	/**
	 * Latest requested page, starting at 1; onLoading increments it before loading, so pages go 1,
	 * 2, 3.
	 */
	private int nowLoadPage = 1;
	/**
	 * 消息处理类
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: 1 no more data, 2 refresh finished, 3 network error toast, 22 profile and
			// visitors ready.
			switch (msg.what) {
			case 1:
				lvContent.showLoadNotDataView();
				break;
			case 2:
				lvContent.notifyRefreshFinished();
				break;
			case 3:
				Toast.makeText(OtherIndexActivity.this, "网络连接异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 22:
				// The header is inflated before it is filled, and initData sets the adapter after
				// the header is added; only then is the loading cover hidden.
				loadheadview();
				initheaddata();
				initData();
				pageDynamic_flLoading.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other_index_activity);
		PhoneInfo.setStatusBarColor(this,getResources().getColor(R.color.titleWhite));
		lvContent = (RefreshListView)findViewById(R.id.pageDynamic_lvContent);	
		lvContent.setOnListViewOPListener(this);
		isYunClassInto = getIntent().getBooleanExtra("yunClassInto", false);
		// Defaults to 0 when the extra is absent; on the other path setData replaces it with the
		// looked-at user's id.
		uid = getIntent().getIntExtra("teacherId", 0);
		pageDynamic_flLoading = (FrameLayout) findViewById(R.id.pageDynamic_flLoading);
		// 返回
		llbtnBack = (LinearLayout) findViewById(R.id.otherindex_llbtnBack);
		llbtnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setData();
	}

	/**
	 * Decides where the shown user and the session come from, then configures the image cache and
	 * starts the background fetch. With no static token it reads the last login user's client and
	 * token from the private info preferences; if none is stored it opens LoginActivity for a
	 * result and returns, and onActivityResult runs setData again on result 200. With a token it
	 * opens that user's database to rebuild the logged-in user's info.
	 */
	private void setData() {
		if (isYunClassInto) {
			if (NetUtils.TOKEN == null || NetUtils.TOKEN.isEmpty()) {
				SharedPreferences shaPreferences = getSharedPreferences("info",
						MODE_PRIVATE);
				String username = shaPreferences.getString("lastLoginUser", "");
				NetUtils.CLIENT = shaPreferences
						.getString(username + "_client", null);
				NetUtils.TOKEN = shaPreferences
						.getString(username + "_token", null);
				if (NetUtils.TOKEN == null) {
					Intent intent = new Intent(OtherIndexActivity.this,
							LoginActivity.class);
					intent.putExtra("isYunClassInto", true);
					startActivityForResult(intent, 0);
					return;
				} else {
					// The database file is named after the username, schema version 3; it is
					// closed right after reading, before the head bitmap is decoded from its local
					// path.
					DBManager dbManager = DBManager.getInstance();
					dbManager.initDB(OtherIndexActivity.this, username+".db", null, 3);
					SQLiteDatabase readDB = DBManager.getInstance()
							.getSQLiteDBObject();
					UserInfo uInfo = DBUserInfoService.getIncludeResByUsername(
							readDB, username);
					DBManager.getInstance().closeSQLiteDBObject();
					uInfo.setHeadBitmap(BitmapFactory.decodeFile(uInfo
							.getHeadImgNavPath()));
					UserManager.getInstance().setMyInfo(uInfo);
					// The path is only built when it is still empty, so an existing session's
					// directories are kept. initFileDirs has to run first because the path is
					// built from BRAVARIO_DIR.
					if (Global.BRAVARIO_USER_PATH.isEmpty()) {
						initFileDirs();
						Global.BRAVARIO_USER_PATH = Global.BRAVARIO_DIR
								+ "/userdir"
								+ UserManager.getInstance().getMyInfo()
										.getUsername();
					}
				}
			}
		} else {
			// The caller put the user to show into UserManager, and its id replaces the teacherId
			// extra.
			userInfo = UserManager.getInstance().getNowLookUserInfo();
			uid = userInfo.getBravarioId();
		}
		// The cache path is built from BRAVARIO_USER_PATH, which on the restored-session path was
		// set just above.
		bitmapUtils = new BitmapUtils(OtherIndexActivity.this,
				Global.BRAVARIO_USER_PATH + "/photoalbum");
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(true);
		// Thirty days in milliseconds: 30*24*60*60 = 2,592,000, times 1000L gives 2,592,000,000,
		// which the long literal keeps from overflowing the int maximum of 2,147,483,647.
		bitmapUtils.configDefaultCacheExpiry(30 * 24 * 60 * 60 * 1000l);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.touxiang2);		
		GetFkandFriendDatas(Integer.toString(uid));
	}

	/**
	 * Puts this page's user back as the one being looked at in UserManager when the user returns
	 * to this screen.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		UserManager.getInstance().setNowLookUserInfo(userInfo);
	}

	/**
	 * Inflates the profile header, adds it to the list and looks up its views; each call adds a
	 * further header view. The title text is looked up in the activity layout, not in the header.
	 */
	private void loadheadview() {
		View headView = LayoutInflater.from(OtherIndexActivity.this).inflate(
				R.layout.other_index_headview, null);
		lvContent.addHeaderView(headView);
		other_miniblog_relative = (RelativeLayout) headView
				.findViewById(R.id.other_miniblog_relative);
		other_leave_relative = (RelativeLayout) headView
				.findViewById(R.id.other_leave_relative);
		other_aritcle_relative = (RelativeLayout) headView
				.findViewById(R.id.other_aritcle_relative);
		other_video_relative = (RelativeLayout) headView
				.findViewById(R.id.other_video_relative);
		other_album_relative = (RelativeLayout) headView
				.findViewById(R.id.other_album_relative);
		other_index_tvTitle=(TextView) findViewById(R.id.other_index_tvTitle);
		tv_infoname = (TextView) headView.findViewById(R.id.tv_infoname);
		tv_leave_num = (TextView) headView.findViewById(R.id.tv_leave_num);
		tv_aritcle_num = (TextView) headView.findViewById(R.id.tv_aritcle_num);
		tv_video_num = (TextView) headView.findViewById(R.id.tv_video_num);
		tv_album_num = (TextView) headView.findViewById(R.id.tv_album_num);
		tv_miniblog_num = (TextView) headView.findViewById(R.id.tv_miniblog_num);
		sex_img=(ImageView) headView.findViewById(R.id.sex_img);
		other_index_imgview1 = (ImageView) headView
				.findViewById(R.id.other_index_imgview1);
		other_index_imgview2 = (ImageView) headView
				.findViewById(R.id.other_index_imgview2);
		other_index_imgview3 = (ImageView) headView
				.findViewById(R.id.other_index_imgview3);
		other_index_imgview4 = (ImageView) headView
				.findViewById(R.id.other_index_imgview4);
		other_index_imgview5 = (ImageView) headView
				.findViewById(R.id.other_index_imgview5);
		other_index_imgview6 = (ImageView) headView
				.findViewById(R.id.other_index_imgview6);
		imageviews = new ArrayList<ImageView>();
		imageviews.add(other_index_imgview1);
		imageviews.add(other_index_imgview2);
		imageviews.add(other_index_imgview3);
		imageviews.add(other_index_imgview4);
		imageviews.add(other_index_imgview5);
		imageviews.add(other_index_imgview6);
		other_index_headimg = (RoundImageView) headView
				.findViewById(R.id.other_index_headimg);
		other_head_frame = (FrameLayout) headView
				.findViewById(R.id.other_head_frame);
		other_img_linear = (LinearLayout) headView
				.findViewById(R.id.other_img_linear);
		other_album_icon = (ImageView) headView
				.findViewById(R.id.other_album_icon);
		other_index_ivFK = (ImageView) headView
				.findViewById(R.id.other_index_ivFK);
		// One listener instance serves every tappable area and dispatches on the clicked view's
		// id.
		LayoutOnClickListener layoutOnClickListener = new LayoutOnClickListener();
		other_head_frame.setOnClickListener(layoutOnClickListener);
		other_img_linear.setOnClickListener(layoutOnClickListener);
		other_miniblog_relative.setOnClickListener(layoutOnClickListener);
		other_leave_relative.setOnClickListener(layoutOnClickListener);
		other_aritcle_relative.setOnClickListener(layoutOnClickListener);
		other_video_relative.setOnClickListener(layoutOnClickListener);
		other_album_icon.setOnClickListener(layoutOnClickListener);
		other_index_ivFK.setOnClickListener(layoutOnClickListener);
	}

	/**
	 * Opens the matching screen for the shown user. Leave word, article and video screens get uid
	 * as an int under userId, the mini blog gets it as text under userId, and the album and
	 * visitor screens get it as text under uid. Ids without a case, such as the head frame, do
	 * nothing here.
	 */
	private class LayoutOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.other_leave_relative:
				Intent oLeavewordintent = new Intent(OtherIndexActivity.this,
						OtherLeaveWordListActivity.class);
				oLeavewordintent.putExtra("userId", uid);
				startActivity(oLeavewordintent);
				break;
			case R.id.other_aritcle_relative:
				Intent oArticleintent = new Intent(OtherIndexActivity.this,
						OtherArticleListActivity.class);
				oArticleintent.putExtra("userId", uid);
				startActivity(oArticleintent);
				break;
			case R.id.other_video_relative:
				Intent oVideointent = new Intent(OtherIndexActivity.this,
						OtherVideoListActivity.class);
				oVideointent.putExtra("userId", uid);
				startActivity(oVideointent);
				break;
			case R.id.other_miniblog_relative:
				Intent miniBlogIntent = new Intent(OtherIndexActivity.this,
						OtherActivity_MiniBlog_Main.class);
				miniBlogIntent.putExtra("userId", String.valueOf(uid));
				startActivity(miniBlogIntent);
				break;
			case R.id.other_album_icon://相册

					Intent otherAlbumintent = new Intent();
					otherAlbumintent.putExtra("uid", String.valueOf(uid));
					otherAlbumintent.setClass(OtherIndexActivity.this,
							OtherPhotoAlbumActivity.class);
					startActivity(otherAlbumintent);
				
				break;
			case R.id.other_index_ivFK:

					Intent fkIntent = new Intent(OtherIndexActivity.this,
							OtherFkActivity.class);
					fkIntent.putExtra("uid", String.valueOf(uid));
					startActivity(fkIntent);

				break;
			}
		}

	}

	/**
	 * Fills the header from userInfo, which the background thread has loaded with a resource
	 * summary before sending 22. Counts are joined to an empty string because setText with a bare
	 * int would treat it as a resource id.
	 */
	private void initheaddata() {
		other_index_tvTitle.setText(userInfo.getNickname());
		tv_infoname.setText(userInfo.getNickname());
		tv_leave_num.setText(""+userInfo.getUserResource().getLeavewordNum());
		tv_aritcle_num.setText(""+userInfo.getUserResource().getBlogNum());
		tv_video_num.setText(""+userInfo.getUserResource().getVideoNum());
		tv_miniblog_num.setText(""+userInfo.getUserResource().getMiniblogNum());
		tv_album_num.setText(""+userInfo.getUserResource().getAlbumNum());
		setimageview();
		// A local head file is decoded directly; otherwise the network address goes through the
		// cached loader, which shows the default image if loading fails.
		if (userInfo.getHeadImgNavPath() != null) {
			other_index_headimg.setImageBitmap(BitmapFactory.decodeFile(userInfo
					.getHeadImgNavPath()));
		}else{
			bitmapUtils.display(other_index_headimg, userInfo.getHeadImgNetPath());
		}
		// Only the exact value 女 picks the female flag; any other value, an empty one included,
		// shows the male flag.
		if(userInfo.getSex().equals("女")){
			sex_img.setBackgroundResource(R.drawable.global_flag_sexwoman);
		}else{
			sex_img.setBackgroundResource(R.drawable.global_flag_sexman);
		}
	}

	/**
	 * Fills one slot per fetched visitor in order, then hands each slot to GlobalSet with the
	 * visitor's id parsed as an int.
	 */
	private void setimageview() {
		for (int i = 0; i < fkInfos.size(); i++) {
			bitmapUtils
					.display(imageviews.get(i), fkInfos.get(i).getHeadpic_small());
			imageviews.get(i).setOnClickListener(new LayoutOnClickListener());
			GlobalSet.setIntoIndex(imageviews.get(i),
					OtherIndexActivity.this,
					Integer.parseInt(fkInfos.get(i).getVisitorid()));
		}
	}

	/**
	 * Runs the network calls off the UI thread and sends exactly one message: 22 when the space
	 * can be accessed and the profile and visitors are loaded, otherwise 3. The parameter carries
	 * the same id as the uid field, as text.
	 */
	private void GetFkandFriendDatas(final String uid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				userInfoService = new UserInfoService();
				fkinfoService = new FkinfoService();
				friendService = new FriendService();
				Message message = new Message();
				// a space that cannot be accessed is told like a network error
				message.what = 3;
				try {
					if (friendService.accessFriendSpace(uid)) {
						if (userInfo == null) {
							userInfo = userInfoService.getOtherUserInfo(uid);
							UserManager.getInstance().setNowLookUserInfo(userInfo);
						}
						// A profile without a resource summary is completed from a second fetch;
						// only the summary is copied, so the object UserManager holds keeps the
						// same reference.
						if (userInfo.getUserResource()==null) {
							UserInfo newInfo = userInfoService.getOtherUserInfo(uid);
							userInfo.setUserResource(newInfo.getUserResource());
						}
						fkInfos = fkinfoService.getfordata(6, uid, 1);
						if (userInfo != null) {
							message.what = 22;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = 3;
				}
				// Sent after the try so every outcome reaches the UI thread once.
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Creates the dynamic service and the adapter over the shared list, reusing the list if it
	 * already exists, then loads page 1; loadInfo needs both of these, so it must not run before
	 * initData.
	 */
	private void initData() {
		dynamicService = new DynamicService();
		if(myDynamicList == null) myDynamicList = new ArrayList<DynamicInfo>();
		dynamicListAdapter = new DynamicListAdapter(this, myDynamicList, 2);
		lvContent.setAdapter(dynamicListAdapter);

		// 加载后台的动态数据
		nowLoadPage = 1;
		loadInfo(nowLoadPage);
	}

	/**
	 * 加载信息
	 */
	private void loadInfo(final int page) {
		if (isReading)
			return;
		isReading = true;
		new Thread() {
			public void run() {
				try {
					loadOnlineData(page);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the reading flag is cleared here because the posted runnable that
					// normally clears it never gets posted; without this, no later load or refresh
					// could start. A failed later page is given back so it is asked for again.
					if (page > 1 && nowLoadPage == page) {
						nowLoadPage = page - 1;
					}
					isReading = false;
					handler.sendEmptyMessage(3);
				}
				// Runs after success and failure alike; the one-second sleep keeps the refresh
				// indicator visible a second longer before message 2 ends it.
				if (isRefreshing) {
					try {
						sleep(1000);// 另其刷新的慢点
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isRefreshing = false;
					handler.sendEmptyMessage(2);// 结束刷新
				}
			}
		}.start();
	}

	/**
	 * 加载在线数据
	 * 
	 * @param page
	 *            页数
	 * @throws Exception
	 */
	private void loadOnlineData(final int page) throws Exception {
		final List<DynamicInfo> newDynamicInfos = dynamicService.getOtherDynamicByPage(page, userInfo);
		if (dynamicService.isLoadingAll()) {
			isDataLast = true;
			// 加载完毕提示
			handler.sendEmptyMessage(1);
		} else {
			isDataLast = false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (page == 1) {
					myDynamicList.clear();
				}
				myDynamicList.addAll(newDynamicInfos);
				dynamicListAdapter.refreshAll(myDynamicList);
				isReading = false;
			}
		});
	}

		/**
	 * 加载更多
	 */
	@Override
	public void onLoading() {
		// 加载下一页
		if (isDataLast || isReading) {
			return;
		}
		lvContent.showLoadingView();
		nowLoadPage++;
		loadInfo(nowLoadPage);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		nowLoadPage = 1;
		isRefreshing = true;
		loadInfo(nowLoadPage);
	}

	/**
	 * Sets the global storage paths under the bravario folder on external storage and creates the
	 * missing directories. It writes a .nomedia marker so media scanners skip the folder, copies
	 * the default head and show images from assets the first time, then deletes the error log and
	 * empties the temp directory. Without mounted external storage it shows a toast and finishes
	 * the activity.
	 */
	private void initFileDirs() {
		// 账号配置,SD卡存在时
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 目录初始化
			Global.BRAVARIO_DIR = Environment.getExternalStorageDirectory()
					+ "/bravario";
			Global.SMALL_HEADIMG_PATH = Global.BRAVARIO_DIR + "/head/";
			Global.HD_HEADIMG_PATH = Global.BRAVARIO_DIR + "/headHD/";
			Global.IMGNAV_CACHE_PATH = Global.BRAVARIO_DIR + "/cache/image/";
			Global.THUBNAV_CACHE_PATH = Global.BRAVARIO_DIR + "/cache/thumb/";
			// Downloads go to the app's own external files directory rather than the shared
			// bravario folder.
			Global.DOWNLOAD_FILE_PATH = BravarioWechatApp.getInstance()
					.getExternalFilesDir(null)
					+ File.separator + "download/";
			Global.FILE_TEMP_PATH = Global.BRAVARIO_DIR + "/temp/";
			Global.DATA_TEMP_PATH = Global.BRAVARIO_DIR + "/data/";
			// 目录创建
			String[] dirs = { Global.SMALL_HEADIMG_PATH,
					Global.HD_HEADIMG_PATH, Global.IMGNAV_CACHE_PATH,
					Global.THUBNAV_CACHE_PATH, Global.DOWNLOAD_FILE_PATH,
					Global.FILE_TEMP_PATH, Global.DATA_TEMP_PATH };
			for (int i = 0; i < dirs.length; i++) {
				File file = new File(dirs[i]);
				// mkdirs also creates any missing parent directories.
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		} else {
			// SD卡系统未指定异常
			Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		// 系统文件不扫描
		File mediaNoFindFile = new File(Global.BRAVARIO_DIR + "/.nomedia");
		if (!mediaNoFindFile.exists()) {
			try {
				mediaNoFindFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 默认头像
		Global.DEFAULT_HEADIMG_DRAWABLE = getResources().getDrawable(
				R.drawable.touxiang2);
		Global.DEFAULT_HEADIMG_PATH = Global.BRAVARIO_DIR + "/head/"
				+ "default_1.png";
		Global.DEFAULT_SHOWIMG_PATH = Global.BRAVARIO_DIR
				+ "/cache/thumb/default_showimg.jpg";
		// 初始化默认头像文件
		File defaultHead = new File(Global.DEFAULT_HEADIMG_PATH);
		// Both defaults are copied only when the default head file is missing; the show image is
		// not checked by itself.
		if (!defaultHead.exists()) {
			try {
				InputStream inputStream = getResources().getAssets().open(
						"default_1.png");
				ImageHelper.readAsSaveFile(inputStream, defaultHead);
				InputStream inputStream2 = getResources().getAssets().open(
						"default_showimg.jpg");
				ImageHelper.readAsSaveFile(inputStream2, new File(
						Global.DEFAULT_SHOWIMG_PATH));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 清除异常日志
		FileUtil.deleteFile(Global.BRAVARIO_DIR + "/error.txt");
		// 清除临时文件下的文件
		FileUtil.clearDir(Global.FILE_TEMP_PATH);
	}

	/**
	 * Only LoginActivity is started for a result here: 200 reruns setData now that a session
	 * exists, 201 closes this page, and any other code leaves the page as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 200) {
			setData();
		} else if (resultCode == 201) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
