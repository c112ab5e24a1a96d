/*
 * Static helpers for device and app details and for window styling. init stores the application
 * context that the no-argument screen-size methods and CommonUtils read, so init must run before
 * those are called. The other methods take a context or activity and keep no state.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

/**
 * 手机信息：系统版本、应用版本、屏幕尺寸、状态栏颜色等
 */
public class PhoneInfo {

    /** 应用的Context，init后可用于弹出Toast等 */
    public static Context context;

    public static void init(Context ctx) {
        // Storing the application context keeps an Activity out of this static field.
        context = ctx.getApplicationContext();
    }

    /** Android系统版本，如"9" */
    public static String getAndroidRelease(Context ctx) {
        return Build.VERSION.RELEASE;
    }

    /** 应用的版本名称（versionName），读取失败时返回"" */
    public static String getAppVersion(Context ctx) {
        try {
            String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 屏幕宽度（像素） */
    public static int getPixelWidth() {
        // Throws NullPointerException if init has not run.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int getPixelHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** dp转px */
    public static int dip2px(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置状态栏颜色；浅色背景时状态栏文字改为深色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and system-bar drawing enabled because the window
        // ignores setStatusBarColor otherwise.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Colors with luminance above 0.5 get dark status-bar icons; darker colors clear that flag
        // so the icons turn light again.
        if (Color.luminance(color) > 0.5f) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * 应用是否在后台（本进程不在前台）
     */
    public static boolean isBackground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Matches only the process named after the package. A missing entry or a null
                // process list returns false, which reports the app as in the foreground.
                if (info.processName.equals(ctx.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
