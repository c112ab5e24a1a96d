/*
 * Shows a username/password login form, checks the network and the fields, then validates on a
 * background thread and passes the outcome back to the UI thread as a result code through a
 * Handler. On an account's first login the worker thread fetches user, friend and room data into
 * fields, and the UI-thread success path writes them into a per-user SQLite database in one
 * transaction. Later logins read those records back from that database instead. Either way the
 * data is loaded into the in-memory managers and per-account keys are saved in the "info"
 * preferences. The activity then returns a result code to its caller or opens the main screen.
 */
package com.bravario.worlducwechat.bravario.wechat.base.index;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupService;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.DBRoomInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.DBFriendInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendService;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatMsgManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.XmppConnectionManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 登录页面活动类
 * 
 */
public class LoginActivity extends FragmentActivity {

	/**
	 * Assigned only in login(), so loginSucceed() depends on a login() call having run first in
	 * the same activity instance.
	 */
	private SharedPreferences shaPreferences;

	private ImageView ivDeleteUser;// 删除用户名的按钮
	private ImageView ivDeletePsd;// 删除密码的按钮
	private LinearLayout llBtnLogin;// 登录的按钮
	private EditText etUsername; // 用户名文本框
	private EditText etPassword; // 密码文本框
	private ImageView ivUsername; // 用户名标志
	private ImageView ivPassword; // 密码标志
	/**
	 * 当用户进行第一次登录操作时，判断更新的参数，如果是第一次登录则更新为false，否则不操作
	 */
	private boolean userIsFirstLogin = true;

	/**
	 * 好友信息集合，用来确定第一次好友获取完成后存入名字为用户名的数据库中
	 */
	List<FriendInfo> fInfos;
	/** 第一次登录时从服务器读取的班级和群聊 */
	private List<RoomInfo> rooms;


	/**
	 * Written on the UI thread in login() and read by ProcessThread; firstLogin() and
	 * loginSucceed() overwrite it with the account's stored username, so it may no longer match
	 * the typed text.
	 */
	private String username;
	private String password;

	/**
	 * Created anew on every login attempt; each handled result code dismisses it, either in the
	 * handler or at the end of loginSucceed().
	 */
	private ToastDialog dialog;

	/** 登录成功 */
	public static final int LOGIN_MAIN = 1;
	/** 用户名或密码错误 */
	public static final int USER_PASS_ERROR = 11;
	/** 机构用户不能使用提示 */
	public static final int ENTERPRISE_NOTLOGIN = 3;
	/** 用户登录验证失败次数超过5次 */
	public static final int VALIDATE_FIVE_ERROR = 5;
	/** 大学城数据出现异常 */
	public static final int BRAVARIO_DATA_ERROR = 4;

	/** 异步返回信息Handler */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the activity, the
		// main thread, so these branches may touch views that the worker thread must not.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success runs loginSucceed() here, so all of its database reads and writes happen on
			// the UI thread.
			case LOGIN_MAIN:
				loginSucceed();
				break;
			case USER_PASS_ERROR:
				dialog.dismiss();
				etPassword.setText("");
				Toast.makeText(getApplicationContext(), "用户名或密码错误！", Toast.LENGTH_SHORT).show();
				break;
			case ENTERPRISE_NOTLOGIN:
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "机构用户暂时无法使用，敬请期待！", Toast.LENGTH_SHORT).show();
				break;
			case BRAVARIO_DATA_ERROR:
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "大学城数据读取异常！", Toast.LENGTH_SHORT).show();
				break;
			case VALIDATE_FIVE_ERROR:
				dialog.dismiss();
				etPassword.setText("");
				Toast.makeText(getApplicationContext(), "您已经连续输入多次错误，请稍后尝试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Directories and default images are prepared only when the caller sets the isYunClassInto
		// extra; otherwise the Global paths are left as they already are.
		if (this.getIntent().getBooleanExtra("isYunClassInto", false)) {
			initFileDirs();
		}

		// 初始化布局文件
		initView();
	}

	/**
	 * 初始化布局文件的控件
	 */
	private void initView() {
		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		ivUsername = (ImageView) findViewById(R.id.ivUsername);
		ivPassword = (ImageView) findViewById(R.id.ivPassword);

		ivDeleteUser = (ImageView) findViewById(R.id.ivDeleteUser);
		ivDeletePsd = (ImageView) findViewById(R.id.ivDeletePsd);
		llBtnLogin = (LinearLayout) findViewById(R.id.llBtnLogin);

		// 按钮监听
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		llBtnLogin.setOnClickListener(btnOnClickListener);
		ivDeleteUser.setOnClickListener(btnOnClickListener);
		ivDeletePsd.setOnClickListener(btnOnClickListener);
		// 登录名文本框文字变化监听
		etUsername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text switches to the highlighted icon and shows the clear button;
				// emptying the field reverts both.
				if (s.length() > 0) {
					ivUsername.setImageResource(R.drawable.index_flag_username2);
					ivDeleteUser.setVisibility(View.VISIBLE);
				} else {
					ivUsername
							.setImageResource(R.drawable.index_flag_username);
					ivDeleteUser.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 登录名文本框焦点变化监听
		etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear button shows only while the field is focused and non-empty, whereas
				// the text watcher shows it on any non-empty change, focused or not.
				if (hasFocus && etUsername.length() > 0) {
					ivDeleteUser.setVisibility(View.VISIBLE);
				} else {
					ivDeleteUser.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 密码文本框文字变化监听
		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ivDeletePsd.setVisibility(View.VISIBLE);
					ivPassword
							.setImageResource(R.drawable.index_flag_password2);
				} else {
					ivDeletePsd.setVisibility(View.INVISIBLE);
					ivPassword.setImageResource(R.drawable.index_flag_password);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 密码文本框焦点变化监听
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && etPassword.length() > 0) {
					ivDeletePsd.setVisibility(View.VISIBLE);
				} else {
					ivDeletePsd.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/** 按钮监听事件 */
	private final class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener instance serves all three views, so the branch is chosen by view id.
			switch (v.getId()) {
			case R.id.ivDeleteUser:
				etUsername.setText("");
				break;
			case R.id.ivDeletePsd:
				etPassword.setText("");
				break;
			case R.id.llBtnLogin:
				login();
				break;
			}
		}
	}

	/** 用户登录 */
	private void login() {
		// The network check comes first, so with no connection the fields are not read at all.
		if (!NetUtils.isOpenNetwork(this)) {
			Toast.makeText(getApplicationContext(), "无网络连接，请连接网络后重试...", Toast.LENGTH_SHORT).show();
		} else {
			username = etUsername.getText().toString();
			password = etPassword.getText().toString();

			// A value made only of spaces counts as empty, but a value that passes is sent
			// untrimmed, with any surrounding spaces kept.
			if (StringUtil.isTrimEmpty(username)
					|| StringUtil.isTrimEmpty(password)) {
				Toast.makeText(getApplicationContext(), "用户名、密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// 显示登录进度框
				dialog = new ToastDialog(this);
				// Touches outside do not cancel the dialog; only a handler result or
				// loginSucceed() closes it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMsg("正在登录...").show();

				shaPreferences = getSharedPreferences("info", MODE_PRIVATE);
				userIsFirstLogin = shaPreferences.getBoolean(shaPreferences.getString(username + "_username", username)
						+ "_isFirstLogin", true);// 读取该登录用户是否为第一次登录，默认为true

				// Validation and the first-login fetch run off the UI thread and report back only
				// through handler messages.
				new ProcessThread().start();
			}
		}
	}

	/**
	 * 验证登录用户的密码和用户名
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return 验证结果代码
	 */
	private int validateLogin(String username, String password) {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "Authen_Login"));
		list.add(new BasicNameValuePair("email", username));
		list.add(new BasicNameValuePair("password", password));

		// The returned int is the result code that ProcessThread compares against the failure
		// constants.
		return NetUtils.postFirstGetNetInfo("https://app.example/mobileAPI/OAuth/Authen.ashx", list);
	}

	/**
	 * 用户第一次登录：读取用户信息和所有好友信息
	 * 
	 * @return 我的大学城ID
	 * @throws Exception
	 */
	private String firstLogin() throws Exception {
		
		// Runs on the worker thread. Any exception from these three fetches reaches ProcessThread,
		// which reports BRAVARIO_DATA_ERROR instead of success.
		UserInfoService userInfoService = new UserInfoService();
		UserInfo uInfo = userInfoService.getMyUserInfo();
		
		// Replaces the typed login name with the account's username, which loginSucceed() then
		// uses for the database name and preference keys.
		username = uInfo.getUsername();
		UserManager.getInstance().setMyInfo(uInfo);
		LogTool.log("用户信息读取完成");

		FriendService friendService = new FriendService();
		// fInfos and rooms stay in fields until loginSucceed() stores them on the UI thread.
		fInfos = friendService.getBestSimpleFrInfos();
		LogTool.log("好友信息读取完成");

		rooms = new ClassGroupService().getRoomsByJid(uInfo.getJid());
		LogTool.log("班群信息读取完成");

		return String.valueOf(uInfo.getBravarioId());
	}

	/** 登录成功，把数据加在到数据库和内存中，并跳转到主页面 */
	private void loginSucceed() {
		// Maps the current name through "<name>_username", falling back to the name itself, so the
		// database file is named after the stored account name.
		username = shaPreferences.getString(username + "_username", username);
		DBManager dbManager = DBManager.getInstance();
		dbManager.initDB(this, username + ".db", null, 3);

		UserInfo myInfo;
		if (userIsFirstLogin) {// 第一次使用该用户登录
			myInfo = UserManager.getInstance().getMyInfo();
			LogTool.log("开始存储用户数据");
			SQLiteDatabase writeDB = dbManager.getSQLiteDBObject();
			// One transaction covers the user, friend and room inserts, so they are committed
			// together at endTransaction().
			writeDB.beginTransaction(); // 开启事务批处理

			DBUserInfoService.addIncludeRes(writeDB, myInfo);// 把我的信息写入数据库
			LogTool.log("用户数据存储完成");
			LogTool.log("开始存储好友数据");

			DBFriendInfoService.addListByfInfos(writeDB, fInfos);// 把好友信息写入数据库
			// A null room list is treated as empty, so no rooms are written.
			for (RoomInfo room : rooms == null ? new ArrayList<RoomInfo>() : rooms) {// 把班群信息写入数据库
				RoomManager.setData(room, "");
				DBRoomInfoService.addRoom(writeDB, room);
			}

			writeDB.setTransactionSuccessful();
			writeDB.endTransaction();
			LogTool.log("好友数据存储完成");
			// Friends are re-read after the commit, so the in-memory list is built from what the
			// database holds.
			fInfos = DBFriendInfoService.getAllFriends(writeDB);

			DBManager.getInstance().closeSQLiteDBObject();
		} else {
			// A returning user's profile, friends and stranger records all come from the local
			// database; no network data is used on this path.
			SQLiteDatabase readDB = dbManager.getSQLiteDBObject();
			myInfo = DBUserInfoService.getIncludeResByUsername(
					readDB, username);

			fInfos = DBFriendInfoService.getAllFriends(readDB);
			SparseArray<UserInfo> strangerMap = DBUserInfoService
					.getAllStranger(readDB);
			DBManager.getInstance().closeSQLiteDBObject();
			
			UserManager.getInstance().setStrangerMap(strangerMap);
		}
		
		// BitmapFactory.decodeFile returns null when the path cannot be decoded, leaving the head
		// bitmap null.
		myInfo.setHeadBitmap(BitmapFactory.decodeFile(myInfo.getHeadImgNavPath()));
		UserManager.getInstance().setMyInfo(myInfo);
		FriendManager.getInstance().initFriends(fInfos);
		RoomManager.getInstance().getDBAllRoom();
		ChatMsgManager.getInstance().getDBMsg();
		

		// The cleared flag is saved under "<username>_isFirstLogin", so the next login with either
		// name takes the database path.
		userIsFirstLogin = false;
		SharedPreferences.Editor editor = shaPreferences.edit();
		editor.putBoolean("APP_isFirstStart", false);
		editor.putString("lastLoginUser", username);
		// Keyed by the typed text, so a later login with the same text finds the account name (see
		// the lookup in login()).
		editor.putString(etUsername.getText().toString() + "_username", username);
		editor.putBoolean(username + "_isFirstLogin", userIsFirstLogin);
		// Token and client are saved per user next to the bravarioId, for use by later sessions of
		// the same account.
		editor.putString(username + "_token", NetUtils.TOKEN);
		editor.putString(username + "_client", NetUtils.CLIENT);
		editor.putString(username + "_bravarioId", String.valueOf(myInfo.getBravarioId()));
		editor.commit();
		
		dialog.dismiss();
		Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT)
				.show();
		// When started with isYunClassInto, the activity sets the user directory and returns
		// result 200 instead of opening MainActivity.
		if (this.getIntent().getBooleanExtra("isYunClassInto", false)) {
			Global.BRAVARIO_USER_PATH = Global.BRAVARIO_DIR + "/userdir"
					+ UserManager.getInstance().getMyInfo().getUsername();
			this.setResult(200);
			this.finish();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

	/** 用户登录线程 */
	private class ProcessThread extends Thread {
		@Override
		public void run() {
			// Only codes 11, 3 and 5 count as failures; any other value returned by
			// validateLogin() is treated as a valid login.
			int result = validateLogin(username, password);
			if (result == USER_PASS_ERROR || result == ENTERPRISE_NOTLOGIN
					|| result == VALIDATE_FIVE_ERROR) {
				handler.sendEmptyMessage(result);// 登录信息验证不成功，异步显示提示信息到前台
			} else {// 登录信息验证成功，进行登录操作
				// Reads the flag set in login() before this thread started.
				if (userIsFirstLogin) {
					try {
						firstLogin();
						handler.sendEmptyMessage(LOGIN_MAIN);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(BRAVARIO_DATA_ERROR);
					}
				} else {
					handler.sendEmptyMessage(LOGIN_MAIN);
				}
			}
		}
	}

	/***
	 * 判断目录是否存在，不存在则创建
	 */
	private void initFileDirs() {
		// 判断SD卡目录是否存在
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// 大学城数据存放目录
			Global.BRAVARIO_DIR = Environment.getExternalStorageDirectory()
					+ "" + "/bravario";

			// 用户头像缓存路径
			Global.SMALL_HEADIMG_PATH = Global.BRAVARIO_DIR + "/head/";
			Global.HD_HEADIMG_PATH = Global.BRAVARIO_DIR + "/headHD/";

			// 动态图片缓存路径 location
			Global.IMGNAV_CACHE_PATH = Global.BRAVARIO_DIR + "/cache/image/";
			Global.THUBNAV_CACHE_PATH = Global.BRAVARIO_DIR + "/cache/thumb/";

			// Unlike the other paths, downloads go under the app's own external files directory
			// instead of BRAVARIO_DIR.
			Global.DOWNLOAD_FILE_PATH = BravarioWechatApp.getInstance()
					.getExternalFilesDir(null)
					+ java.io.File.separator
					+ "download/";
			
			
			Global.FILE_TEMP_PATH = Global.BRAVARIO_DIR + "/temp/";
			Global.DATA_TEMP_PATH = Global.BRAVARIO_DIR + "/data/";

			// Every cache and working directory is created here; mkdirs() also builds missing
			// parent directories, including BRAVARIO_DIR itself.
			String[] dirs = new String[] { 
					Global.SMALL_HEADIMG_PATH,
					Global.HD_HEADIMG_PATH,
					Global.IMGNAV_CACHE_PATH,
					Global.THUBNAV_CACHE_PATH, 
					Global.DOWNLOAD_FILE_PATH,
					Global.FILE_TEMP_PATH, 
					Global.DATA_TEMP_PATH
			};
			
			File file = null;
			for (int i = 0; i < dirs.length; i++) {
				file = new File(dirs[i]);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT)
					.show();
			// finish() does not stop this method, so the steps below still run with BRAVARIO_DIR
			// possibly unset.
			finish();
		}
		
		// 把目录中的文件进行媒体库扫描屏蔽
		File mediaNoFindFile = new File(Global.BRAVARIO_DIR +"/" + ".nomedia");
		if (!mediaNoFindFile.exists()) {
			try {
				mediaNoFindFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 判断用户是否存在默认头像
		Global.DEFAULT_HEADIMG_DRAWABLE = this.getResources().getDrawable(R.drawable.touxiang2);
		Global.DEFAULT_HEADIMG_PATH = Global.BRAVARIO_DIR + "/head/default_1.png";
		Global.DEFAULT_SHOWIMG_PATH = Global.BRAVARIO_DIR + "/cache/thumb/default_showimg.jpg";
		File defaultHead = new File(Global.DEFAULT_HEADIMG_PATH);
		// Both default images are copied from assets only when the default head image is missing,
		// so the show image is not restored on its own.
		if (!defaultHead.exists()) {
			try {
				InputStream inputStream = this.getResources().getAssets()
						.open("default_1.png");
				ImageHelper.readAsSaveFile(inputStream, defaultHead);
				inputStream = this.getResources().getAssets()
						.open("default_showimg.jpg");
				ImageHelper.readAsSaveFile(inputStream, new File(Global.DEFAULT_SHOWIMG_PATH));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// 删除数据目录下的error.txt
		File error = new File( Global.BRAVARIO_DIR+"/error.txt");
		// Deletes any error.txt left in the data directory and empties the temp directory, so each
		// launch through this path starts clean.
		FileUtil.deleteFile(error.getPath());
		
		// 清空临时文件夹
		FileUtil.clearDir(Global.FILE_TEMP_PATH);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled; auto-repeat events, which have a repeat
		// count above zero, fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (this.getIntent().getBooleanExtra("isYunClassInto", false)) {
				// When launched by another screen, back returns result 201 so the caller can tell
				// a cancelled login from success (200).
				this.setResult(201);
				this.finish();
			} else {
				// 关闭服务器连接
				XmppConnectionManager.getInstance().disconnect();

				finish(); // 退出程序
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
