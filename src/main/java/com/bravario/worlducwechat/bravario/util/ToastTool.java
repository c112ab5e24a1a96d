/*
 * Shows short or long toasts from any thread, posting to the main looper when called from another
 * thread.
 */
package com.bravario.worlducwechat.bravario.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类，可在任意线程调用
 */
public class ToastTool {

    public static void showToast(String msg, Context context) {
        show(msg, context, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg, Context context) {
        show(msg, context, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, Context context, final int duration) {
        // The application context keeps the toast from holding an activity that may finish before
        // the toast appears.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, duration).show();
                }
            });
        }
    }
}
