/*
 * Writes each uncaught exception to a timestamped log file, then passes it on to whatever handler
 * was installed before. The constructor installs the instance globally, so creating one is enough.
 * It reads the previous default first so that the chain is kept.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写入工程文件夹下的crash目录，再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 创建并注册为默认的未捕获异常处理器
     */
    public CrashHandler(Context context) {
        this.context = context.getApplicationContext();
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            String path = SDCardTools.getProjectPath();
            // The crash folder goes under the project path when SDCardTools returns one, and
            // otherwise under the app's private files directory.
            File dir = path != null ? new File(path, "crash") : new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash_" + time + ".log")));
            pw.println("thread: " + thread.getName() + ", version: " + PhoneInfo.getAppVersion(context)
                    + ", android: " + PhoneInfo.getAndroidRelease(context));
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            // Any failure while writing the log is swallowed, so the previous handler still
            // receives the original exception.
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
