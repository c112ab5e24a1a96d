/*
 * Records diagnostics in two ways. Text entries and error entries are appended to log.txt or
 * error.txt under Global.BRAVARIO_DIR. Each entry starts with TimeTool.getTime() and ends with a
 * separator line. Messages are also sent to Android's Log at a chosen priority, under the tag
 * "XXX" when no tag is given. getStackMsg flattens a throwable and its cause chain to plain text
 * for the file writers.
 */
package com.bravario.worlducwechat.bravario.util;

import android.util.Log;

import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 工具类
 */
public class LogTool {
    /**
     * 将Log输入本地文件
     * 
     * @param log
     */
    public static void printlnLogToNative(String log) {
        FileWriter fw;
        try {
            // Opening with append true keeps earlier entries. Each call opens the file, writes one
            // entry and closes it again.
            fw = new FileWriter(Global.BRAVARIO_DIR + "/log.txt", true);
            fw.write("时间：" + TimeTool.getTime());
            fw.write("\n");
            fw.write(log);
            fw.write("\n\n-------------------  Separate  ------------------\n\n");
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将错误Log输入本地文件
     * 
     * @param errorLog
     */
    public static void printlnErrorLogToNative(String errorLog) {
        FileWriter fw;
        try {
            fw = new FileWriter(Global.BRAVARIO_DIR + "/error.txt", true);
            // Error entries put the time on its own line, followed by a blank line before the
            // text.
            fw.write("时间：" + TimeTool.getTime() + "\n");
            fw.write("\n");
            fw.write(errorLog);
            fw.write("\n\n-------------------  Separate  ------------------\n\n");
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将错误Log输入本地文件
     * 
     * @param ex
     */
    public static void printlnErrorLogToNative(Throwable ex) {
        FileWriter fw;
        try {
            fw = new FileWriter(Global.BRAVARIO_DIR + "/error.txt", true);
            fw.write("时间：" + TimeTool.getTime() + "\n");
            // The written trace comes from getStackMsg, so it holds the top message and the frames
            // of each cause. Cause messages are not included.
            fw.write(getStackMsg(ex));
            fw.write("\n\n-------------------  Separate  ------------------\n\n");
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 也是将错误Log输入本地文件
     * 
     * @param ex
     */
    public static void printWriterErrorLogToNative(Throwable ex) {
        FileWriter fw;
        PrintWriter pw = null;
        try {
            fw = new FileWriter(Global.BRAVARIO_DIR + "/error.txt", true);
            // The PrintWriter lets printStackTrace write straight into the file instead of
            // standard error.
            pw = new PrintWriter(fw);
            pw.write("时间：" + TimeTool.getTime() + "\n");
            ex.printStackTrace(pw);
            Throwable cause = ex.getCause();
            // After the full trace, each cause in the chain is printed again in full, one after
            // another.
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.write("\n\n-------------------  Separate  ------------------\n\n");
            pw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the PrintWriter also closes the FileWriter under it. Doing this in finally
            // means it runs even when a write fails.
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Builds the text from the top message line, then one line per frame of ex, then the frames of
     * each cause in turn. A null message appears as "null".
     */
    public static String getStackMsg(Throwable ex) {
        String x = "";
        StringBuffer sb = new StringBuffer();
        sb.append(ex.getMessage() + "\n");
        StackTraceElement[] stackArray = ex.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element.toString() + "\n");
        }
        Throwable cause = ex.getCause();
        while (cause != null) {
            stackArray = cause.getStackTrace();
            for (int i = 0; i < stackArray.length; i++) {
                StackTraceElement element = stackArray[i];
                sb.append(element.toString() + "\n");
            }
            cause = cause.getCause();
        }
        x = sb.toString();
        return x;
    }

    public static String getLineInfo() {
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        return ste.getFileName() + ": Line " + ste.getLineNumber();
    }

    /**
     * Null messages are dropped, not logged.
     */
    public static void log(String message) {
        if (message != null) {
            log(message, Log.DEBUG, "XXX");
        }
    }

    public static void logDeBug(String message, String tag) {
    }

    /**
     * The number is turned into text and logged at debug level.
     */
    public static void log(int message) {
        log(message + "", Log.DEBUG, "XXX");
    }

    public static void log(String message, String tag) {
        if (message != null) {
            log(message, Log.DEBUG, tag);
        }
    }

    /**
     * Any printType other than the five known levels falls back to debug.
     */
    public static void log(String message, int printType, String tag) {
        if (message != null) {
            switch (printType) {
            case Log.VERBOSE:
                Log.v(tag, message);
                break;
            case Log.DEBUG:
                Log.d(tag, message);
                break;
            case Log.INFO:
                Log.i(tag, message);
                break;
            case Log.WARN:
                Log.w(tag, message);
                break;
            case Log.ERROR:
                Log.e(tag, message);
                break;
            default:
                Log.d(tag, message);
                break;
            }
        }
    }

    public static void log(String message, int printType) {
        if (message != null) {
            log(message, printType, "XXX");
        }
    }

}
