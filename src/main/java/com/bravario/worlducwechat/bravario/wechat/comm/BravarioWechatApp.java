/*
 * Sets up process-wide services when the app starts and keeps shared state that screens pass to
 * each other. onCreate runs in this order: crash reporting, the static instance, storage folders
 * through SDCardTools, the image loader, and then FileDownloader over OkHttp. The video cache
 * proxy is only built on the first getProxy call. The handlers, lists and flags live on the single
 * application object, so one screen can set a value and another can read it; each is null or false
 * until something sets it.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.danikula.videocache.HttpProxyCacheServer;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.bugly.crashreport.CrashReport;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumInfo;
import com.bravario.worlducwechat.bravario.wechat.model.FkInfo;
import com.bravario.worlducwechat.bravario.wechat.model.LoginConfig;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BravarioWechatApp extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null for any code that runs before that.
     */
    private static BravarioWechatApp mInstance;
    private CrashHandler cHandler;
    private LoginConfig loginConfig;
    /** 主页handler */
    private Handler mainActivityHandler;
    /** 微聊页handler */
    private Handler pageWeChatHandler;
    /** 显示相册界面handler */
    private Handler showImgActiHandler;
    /**
     * Static, unlike the other handlers, so it can be set and read without an application
     * instance.
     */
    private static Handler mainHandler;
    // true为开发者模式
    public static final boolean DEVELOPER_MODE = true;

    /**
     * 在移除的图片列表中是否有和移动到的相册名称相同的相册
     * */
    public boolean moveIsCancel;

    public static void setMainHandler(Handler mainHandler) {
        BravarioWechatApp.mainHandler = mainHandler;
    }

    public static BravarioWechatApp getInstance() {
        return mInstance;
    }


    /**
     * MultiDex.install has to run here, before onCreate, so that classes held in secondary dex
     * files can be loaded when onCreate uses them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 集成Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        mInstance = this;
        // Sets SDCardTools.SD_PATH and creates the project folders, so it must come before any
        // code that asks SDCardTools for a path. The true/false result is not used here.
        SDCardTools.isSDCardEnable(getApplicationContext());
        initImageLoader(getApplicationContext());

        // FileDownloader opens its connections through OkHttp3Connection.Creator, which is built
        // from this OkHttp builder and its connect timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10000L, TimeUnit.SECONDS);
        FileDownloader.setupOnApplicationOnCreate(this).connectionCreator(new OkHttp3Connection.Creator(builder));

    }

    /**
     * Stays null until the first getProxy call creates it, and that one instance is reused after
     * that.
     */
    private HttpProxyCacheServer proxy;


    /**
     * Works with any context from this app, because it casts the application context to this
     * class. It builds the proxy on the first call and returns the same proxy on every later call.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        BravarioWechatApp app = (BravarioWechatApp) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    /**
     * The cache is capped at 1024 × 1024 × 1024 = 1,073,741,824 bytes and at 20 files. It is
     * stored in a "Video" folder under FileUtil's disk cache directory.
     */
    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .maxCacheFilesCount(20)
                .cacheDirectory(new File(FileUtil.getDiskCacheDir(this) + "Video" + File.separator))
                .build();
    }


    /**
     * Static, so it only needs a context. The memory cache is an LRU of 10 × 1024 × 1024 =
     * 10,485,760 bytes. Three download threads run at priority NORM_PRIORITY − 2 = 3. LIFO order
     * loads the most recently requested image first. The downloader waits 5,000 ms to connect and
     * 30,000 ms to read.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800) // 用于mermory cache
                // 线程池配置，图片队列次序配置
                .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024)).tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new LimitedAgeDiskCache(
                        new File(Environment.getExternalStorageDirectory() + "/bravario/uilCache"),
                        2592000))// 缓存30天
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // 设置超时时间
                .build();
        // Turns off Universal Image Loader's own logging for every later load.
        L.disableLogging();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
        // Display options are set only after ImageLoader.init has run with the configuration
        // above.
        GlobalSet.setImgLoadingOptions();

    }



    public void setCrashActivityContext(Context context) {
    }

    /**
     * The handler getters return whatever a screen last registered through the matching setter,
     * and null if nothing has been registered.
     */
    public Handler getMainActivityHandler() {
        return mainActivityHandler;
    }

    public void setMainActivityHandler(Handler mainActivityHandler) {
        this.mainActivityHandler = mainActivityHandler;
    }

    public Handler getPageWeChatHandler() {
        return pageWeChatHandler;
    }

    public void setPageWeChatHandler(Handler pageWeChatHandler) {
        this.pageWeChatHandler = pageWeChatHandler;
    }

    public LoginConfig getLoginConfig() {
        return loginConfig;
    }

    public void setLoginConfig(LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
    }

    public Handler getShowImgActiHandler() {
        return showImgActiHandler;
    }

    public void setShowImgActiHandler(Handler showImgActiHandler) {
        this.showImgActiHandler = showImgActiHandler;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    private List<FkInfo> fkforinfolist;

    private List<FkInfo> fkbyinfolist;

    /* 相册信息 */
    private List<Map<String, Object>> showphotolist;

    /* 框架动态handler */
    private Handler pageDynamicHandler;

    /* 框架好友handler */
    private Handler pageFriendsHandler;

    /* 框架相册信息list */
    private List<PhotoAlbumInfo> photoAlbumInfos;

    /* 是否显示框架底部布局 */
    private boolean pictures_bottom_flag;

    /*
     * 获取是否显示框架底部信息
     */
    public boolean getPictures_bottom_flag() {
        return pictures_bottom_flag;
    }

    public void setPictures_bottom_flag(boolean pictures_bottom_flag) {
        this.pictures_bottom_flag = pictures_bottom_flag;
    }

    /*
     * 获取横行相册list
     */
    public List<PhotoAlbumInfo> getPhotoAlbumInfos() {
        return photoAlbumInfos;
    }

    public void setPhotoAlbumInfos(List<PhotoAlbumInfo> photoAlbumInfos) {
        this.photoAlbumInfos = photoAlbumInfos;
    }

    public Handler getPageDynamicHandler() {
        return pageDynamicHandler;
    }

    public void setPageDynamicHandler(Handler pageDynamicHandler) {
        this.pageDynamicHandler = pageDynamicHandler;
    }

    /*
     * 获取相册信息数据
     */
    public List<Map<String, Object>> getShowphotolist() {
        return showphotolist;
    }

    public void setShowphotolist(List<Map<String, Object>> showphotolist) {
        this.showphotolist = showphotolist;
    }

    public Handler getPageFriendsHandler() {
        return pageFriendsHandler;
    }

    public void setPageFriendsHandler(Handler pageFriendsHandler) {
        this.pageFriendsHandler = pageFriendsHandler;
    }

    public List<FkInfo> getFkforinfolist() {
        return fkforinfolist;
    }

    public void setFkforinfolist(List<FkInfo> fkforinfolist) {
        this.fkforinfolist = fkforinfolist;
    }

    public List<FkInfo> getFkbyinfolist() {
        return fkbyinfolist;
    }

    public void setFkbyinfolist(List<FkInfo> fkbyinfolist) {
        this.fkbyinfolist = fkbyinfolist;
    }

    /**
     * 检测本地是否安装了APK
     *
     * @param packageName
     * @return
     */
    public boolean checkApkExist(String packageName) {
        PackageInfo packageInfo = null;
        try {
            // The flag value passed here is handed to getPackageInfo unchanged; the result only
            // matters as found or not found.
            packageInfo = getPackageManager().getPackageInfo(packageName, 16384);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return packageInfo != null;
    }

}
