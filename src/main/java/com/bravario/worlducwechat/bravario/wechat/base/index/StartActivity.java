/*
 * Launch screen that prepares storage folders, device info and XMPP settings, then decides where
 * the user goes next. onCreate runs initFileDirs, getPhoneInfo and initIMConfig in that order,
 * then calls enterHome, which after a short delay opens either LoginActivity or loginMain.
 * loginMain restores the last user's own database and saved credentials, runs a one-off version 2
 * to 3 data upgrade when needed, and otherwise loads user, friend and stranger data into shared
 * singletons before opening MainActivity. State is passed on through static fields of Global,
 * NetUtils and DBOpenHelper.
 */
package com.bravario.worlducwechat.bravario.wechat.base.index;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.DBFriendInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendService;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatMsgManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.XmppConnectionManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.db.DBOpenHelper;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.LoginConfig;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 启动页
 */
public class StartActivity extends Activity {
    /**
     * The "info" preferences file, opened in onCreate; enterHome and loginMain read from it.
     */
    private SharedPreferences shaPreferences;
    /**
     * Created with the activity on the main thread, so every Runnable posted here, including those
     * posted from the upgrade worker thread, runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by loginMain from "lastLoginUser"; it becomes the prefix of the database name and of the
     * client and token keys.
     */
    private String username;

    private String client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The condition holds only on API 15 and above. Android clears this flag again as soon as
        // the user touches the screen.
        if (Build.VERSION.SDK_INT > 14) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//虚拟按键的隐藏方法
        }


        setContentView(R.layout.activity_start);

        // Must be opened before enterHome runs, since enterHome and loginMain read it.
        shaPreferences = getSharedPreferences("info", MODE_PRIVATE);

        // Runs first so the Global paths are set before anything else uses them.
        initFileDirs();

        getPhoneInfo();

        initIMConfig();

        enterHome();
    }

    protected void onRestart() {
        super.onRestart();

        // Coming back to this screen routes the user again rather than leaving a blank launch
        // page.
        enterHome();
    }

    private void enterHome() {
        // 判断APP是否第一次启动
        boolean isFirstStart = shaPreferences.getBoolean("APP_isFirstStart", true);
        if (isFirstStart) {
            // Waits 1000 ms on the login path and 200 ms on the returning-user path.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 进入登录界面
                    Intent intent = new Intent(StartActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginMain();
                }
            }, 200);
        }
    }

    private void updateInfo() {
        // Runs every version step between the old and new database versions. Only step 3 does any
        // work, so for old 2 and new 3 the loop body runs once, with i = 3.
        for (int i = DBOpenHelper.oldVersion + 1; i <= DBOpenHelper.newVersion; i++) {//执行更新操作
            switch (i) {
                case 3: {
                    final ToastDialog tDialog = new ToastDialog(this).setMsg("正在更新数据...");
                    tDialog.show();
                    // The friend data is fetched off the UI thread while the dialog is showing.
                    // The failure toast points to the network as a likely cause.
                    new Thread() {
                        public void run() {
                            try {
                                FriendService friendService = new FriendService();
                                List<FriendInfo> newfInfos = friendService.getBestSimpleFrInfos();
                                LogTool.log("新好友信息读取完成");
                                SQLiteDatabase writeDB = DBManager.getInstance().getSQLiteDBObject();
                                // The updated friend rows are written inside one transaction and
                                // the database is closed before the UI is told.
                                writeDB.beginTransaction();
                                DBFriendInfoService.updateList(writeDB, newfInfos);
                                writeDB.setTransactionSuccessful();
                                writeDB.endTransaction();
                                DBManager.getInstance().closeSQLiteDBObject();
                                LogTool.log("新好友数据更新完成");

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Setting oldVersion to 3 makes the versions match. The
                                        // enterHome call below then reaches loginMain again after
                                        // 200 ms and takes the normal loading branch.
                                        DBOpenHelper.oldVersion = 3;
                                        tDialog.dismiss();
                                        enterHome();
                                    }
                                });
                            } catch (final Exception e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tDialog.dismiss();
                                        ToastTool.showToast("数据更新失败，检查网络或稍后重试！", StartActivity.this);
                                        // On failure the launch screen closes with oldVersion
                                        // unchanged, so the next launch tries the upgrade again.
                                        finish();
                                    }
                                });
                            }
                        }
                    }.start();
                    break;

                }
            }
        }
    }

    private void loginMain() {
        // With no saved user the name is an empty string, which gives a database file named ".db".
        username = shaPreferences.getString("lastLoginUser", "");

        DBManager dbManager = DBManager.getInstance();
        // Each user has a separate database file, opened at schema version 3. The opening step
        // sets DBOpenHelper.oldVersion and newVersion, which the check below compares.
        dbManager.initDB(this, username + ".db", null, 3);
        // 赋值client和token

        NetUtils.CLIENT = shaPreferences.getString(username + "_client", null);
        // The keys are prefixed with the user name, so user "a" reads "a_client" and "a_token".
        // Either value is null if it was never saved.
        NetUtils.TOKEN = shaPreferences.getString(username + "_token", null);

        SQLiteDatabase readDB = DBManager.getInstance().getSQLiteDBObject();
        // Only the 2 to 3 upgrade goes to updateInfo. Matching versions and any other mismatch
        // fall through to the normal load.
        if (DBOpenHelper.newVersion != DBOpenHelper.oldVersion
                && DBOpenHelper.newVersion == 3 && DBOpenHelper.oldVersion == 2) {//数据库从版本2升级到版本3
            updateInfo();
        } else {
            UserInfo uInfo = DBUserInfoService.getIncludeResByUsername(readDB, username);// 数据库取出用户信息
            List<FriendInfo> fInfos = DBFriendInfoService.getAllFriends(readDB);// 数据库取出好友信息
            SparseArray<UserInfo> allStranger = DBUserInfoService.getAllStranger(readDB);// 数据库取出陌生人信息
            // All reads finish before the database is closed, and the managers below are filled
            // from the lists already in memory.
            DBManager.getInstance().closeSQLiteDBObject();

            uInfo.setHeadBitmap(BitmapFactory.decodeFile(uInfo.getHeadImgNavPath()));
            UserManager.getInstance().setMyInfo(uInfo);
            FriendManager.getInstance().initFriends(fInfos);
            UserManager.getInstance().setStrangerMap(allStranger);
            RoomManager.getInstance().getDBAllRoom();
            ChatMsgManager.getInstance().getDBMsg();

            // The singletons are filled before MainActivity starts, so they are ready when it
            // opens. A zero transition switches screens with no animation.
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(0, 0);
            finish();

        }

    }

    /**
     * Each call resets the configuration to its defaults, for example font scale 1.0, so the
     * user's system settings do not change this screen's text or layout.
     */
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    /**
     * 初始化文件目录
     */
    private void initFileDirs() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// SD卡可用
            Global.BRAVARIO_DIR = Environment.getExternalStorageDirectory() + "/bravario";

            Global.SMALL_HEADIMG_PATH = Global.BRAVARIO_DIR + "/head/";// 头像子文件夹路径
            Global.HD_HEADIMG_PATH = Global.BRAVARIO_DIR + "/headHD/";// 高清头像子文件夹路径
            Global.IMGNAV_CACHE_PATH = Global.BRAVARIO_DIR + "/cache/image/";// 图片子文件夹路径
            Global.THUBNAV_CACHE_PATH = Global.BRAVARIO_DIR + "/cache/thumb/";// 缩略图子文件夹路径
            // Downloads go to the app's own external files directory, not under BRAVARIO_DIR like
            // the other folders.
            Global.DOWNLOAD_FILE_PATH = BravarioWechatApp.getInstance().getExternalFilesDir(null) + File.separator + "download/";// 下载文件路径
            Global.FILE_TEMP_PATH = Global.BRAVARIO_DIR + "/temp/";
            Global.DATA_TEMP_PATH = Global.BRAVARIO_DIR + "/data/";

            // 创建文件夹
            String[] dirs = {Global.SMALL_HEADIMG_PATH, Global.HD_HEADIMG_PATH, //
                    Global.IMGNAV_CACHE_PATH, Global.THUBNAV_CACHE_PATH, //
                    Global.DOWNLOAD_FILE_PATH, Global.FILE_TEMP_PATH, //
                    Global.DATA_TEMP_PATH};
            // mkdirs also creates any missing parent folders, so one pass builds the whole tree
            // under BRAVARIO_DIR.
            for (int i = 0; i < dirs.length; i++) {
                File file = new File(dirs[i]);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

        } else {// SD卡不可用
            Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
            // finish() does not return, so the steps below still run. With no SD card, BRAVARIO_DIR
            // keeps whatever value it already had.
            finish();
        }

        // 在文件夹里面加入.nomedia，使系统对该文件夹不予扫描，即不在媒体浏览器中出现
        File mediaNoFindFile = new File(Global.BRAVARIO_DIR + "/.nomedia");
        if (!mediaNoFindFile.exists()) {
            try {
                mediaNoFindFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Global.DEFAULT_HEADIMG_DRAWABLE = getResources().getDrawable(R.drawable.touxiang2);
        Global.DEFAULT_HEADIMG_PATH = Global.BRAVARIO_DIR + "/head/default_1.png";
        Global.DEFAULT_SHOWIMG_PATH = Global.BRAVARIO_DIR + "/cache/thumb/default_showimg.jpg";
        File defaultHead = new File(Global.DEFAULT_HEADIMG_PATH);
        // Both assets are copied only when the default head image is missing. They share one try
        // block, so if the first copy fails the second is skipped.
        if (!defaultHead.exists()) {
            try {
                InputStream inputStream = getResources().getAssets().open("default_1.png");
                ImageHelper.readAsSaveFile(inputStream, defaultHead);

                InputStream inputStream2 = getResources().getAssets().open("default_showimg.jpg");
                ImageHelper.readAsSaveFile(inputStream2, new File(Global.DEFAULT_SHOWIMG_PATH));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // An old error.txt and everything in the temp folder are removed on every launch.
        FileUtil.deleteFile(Global.BRAVARIO_DIR + "/error.txt");

        FileUtil.clearDir(Global.FILE_TEMP_PATH);
    }

    /**
     * IM配置
     */
    private void initIMConfig() {
        // 设置配置信息
        LoginConfig loginConfig = new LoginConfig();
        loginConfig.setXmppHost("im.service.example");
        loginConfig.setXmppPort(5222);
        loginConfig.setXmppServiceName("campus.example");
        // The same config is stored on the Application object and passed to the connection
        // manager, so both hold the same server settings. Port 5222 is the standard XMPP client
        // port.
        BravarioWechatApp myApp = (BravarioWechatApp) getApplication();
        myApp.setLoginConfig(loginConfig);
        XmppConnectionManager.getInstance().init(loginConfig);
    }

    // 获取手机信息
    private void getPhoneInfo() {
        PhoneInfo.init(this);
        // The parts are joined with no separators, so release R and app version V give
        // "AndroidRAppV".
        Global.APP_RESOURSE = "Android" + PhoneInfo.getAndroidRelease(this) + "App" + PhoneInfo.getAppVersion(this);
    }

    // 禁用back键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the first back press, so back does nothing on this screen.
        // Repeat events from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
