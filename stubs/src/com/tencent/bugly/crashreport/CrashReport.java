// Stand-in for Bugly's CrashReport, written for this project: only the members the app calls.
// Crash reporting is a service that is not rebuilt here; the values are only kept.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static String appId;
    private static boolean debug;
    private static String userId;

    /**
     * Only stores the values; Bugly's initCrashReport also installs crash capture and starts
     * reporting.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
    }

    public static void setUserId(Context context, String userId) {
        CrashReport.userId = userId;
    }
}
