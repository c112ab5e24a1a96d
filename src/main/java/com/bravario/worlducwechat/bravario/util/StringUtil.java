/*
 * String helpers for emptiness checks, file names, chat JIDs, display text and time text. The JID
 * methods build on each other: wipeFlagGetJid strips the resource after "/", getPrefixByJid takes
 * the part before "@", and getBravarioIdByJid turns the result into a numeric id, using Global's
 * room domains to recognise chat rooms. getNumByString and TimeTool.parseTimeToMS call each other
 * for date-like text, but each guards the branch that would call back, so they never loop.
 */
package com.bravario.worlducwechat.bravario.util;

import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * A single shared generator used by getRandomStringByDate.
     */
    private static final Random RANDOM = new Random();
    /**
     * Indexed by digit value, from zero to nine.
     */
    private static final String[] CN_NUM = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** null 或 "" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** null 或去掉首尾空白后为空 */
    public static boolean isTrimEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** null、空白或 JSON 中的 "null" 都视为空 */
    public static boolean emptyObject(Object obj) {
        if (obj == null) {
            return true;
        }
        String str = obj.toString().trim();
        // Any object is judged by its trimmed toString, so "  null " also counts as empty.
        return str.length() == 0 || str.equals("null");
    }

    /** 是否全部为数字（非空） */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, such as full-width ones.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** 取路径中的文件名，如 "/a/b/c.jpg" 得到 "c.jpg" */
    public static String getPathFileName(String path) {
        if (path == null) {
            return "";
        }
        // Both separator kinds are checked. With neither present, index is -1 and the whole path
        // is returned.
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(index + 1);
    }

    /** 去掉文件名的扩展名，如 "12.gif" 得到 "12" */
    public static String getNameByPathName(String pathName) {
        if (pathName == null) {
            return "";
        }
        int index = pathName.lastIndexOf('.');
        // A leading dot leaves an empty name: ".gif" becomes "".
        return index < 0 ? pathName : pathName.substring(0, index);
    }

    /** 取出字符串中的时间毫秒数，如 "/Date(1434000000000)/" 得到 1434000000000；没有数字时为 0 */
    public static long getNumByString(String str) {
        if (str == null) {
            return 0;
        }
        // 也接受 "2015-06-12 10:30:15" 这样的日期文本
        if (!str.contains("(") && (str.contains("-") || str.contains(":"))) {
            // Date text goes to TimeTool first. When it cannot be parsed, the digit scan below
            // still runs, so "12:30" falls back to 1230.
            long ms = TimeTool.parseTimeToMS(str);
            if (ms > 0) {
                return ms;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Digits are collected across any other characters, such as "/Date(" and ")/".
            if (c >= '0' && c <= '9') {
                sb.append(c);
            } else if ((c == '+' || c == '-') && sb.length() > 0) {
                // "/Date(ms+0800)/"、"/Date(ms-0500)/" 的时区部分不算在内
                break;
            }
        }
        // Text without digits, such as "/Date()/", gives 0.
        if (sb.length() == 0) {
            return 0;
        }
        try {
            // More than 19 digits cannot fit in a long, and that is reported as 0 too.
            return Long.parseLong(sb.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 由当前时间和随机数生成文件名，如 "20150612103015123472" */
    public static String getRandomStringByDate() {
        String date = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        // Appends a number from 100 to 999, always three digits, giving a 20-character name.
        return date + (100 + RANDOM.nextInt(900));
    }

    /** 超过 length 个字符的部分用 "..." 代替 */
    public static String getSplitMsg(String msg, int length) {
        if (msg == null) {
            return "";
        }
        // length must not be negative when msg is longer than it, because substring would throw.
        return msg.length() > length ? msg.substring(0, length) + "..." : msg;
    }

    /** 整数转为中文数字（0~99），如 12 得到 "十二"；其余原样输出 */
    public static String formatInteger(int num) {
        if (num < 0 || num > 99) {
            return String.valueOf(num);
        }
        if (num < 10) {
            return CN_NUM[num];
        }
        // A tens digit of 1 drops the leading numeral, and a ones digit of 0 is omitted. So 10
        // gives just the ten sign, and 30 gives three followed by ten.
        int ten = num / 10, one = num % 10;
        return (ten == 1 ? "" : CN_NUM[ten]) + "十" + (one == 0 ? "" : CN_NUM[one]);
    }

    /** 百分比，如 (1, 4) 得到 "25%" */
    public static String getPercentage(int num, int total) {
        if (total <= 0) {
            return "0%";
        }
        // Integer division truncates: (1, 3) gives "33%".
        return (num * 100 / total) + "%";
    }

    /** 去掉 JID 的资源部分，如 "12@campus.example/Android" 得到 "12@campus.example" */
    public static String wipeFlagGetJid(String jid) {
        if (jid == null) {
            return null;
        }
        int index = jid.indexOf('/');
        // Only the first "/" counts, and everything after it is dropped.
        return index < 0 ? jid : jid.substring(0, index);
    }

    /** JID "@" 之前的部分，如 "12@campus.example/Android" 得到 "12" */
    public static String getPrefixByJid(String jid) {
        String bareJid = wipeFlagGetJid(jid);
        if (bareJid == null) {
            return null;
        }
        int index = bareJid.indexOf('@');
        return index < 0 ? bareJid : bareJid.substring(0, index);
    }

    /**
     * 由 JID 得到 bravarioId：
     * 用户 "12@campus.example" 为 12；
     * 聊天室（@class. / @group. 的地址）为小于 -1 的负数，由房间地址算出，同一房间总是同一个值；
     * 消息提醒的 talker 就是类型号 "0"~"6"，得到 0~6；
     * 无法识别时为 -1。
     */
    public static int getBravarioIdByJid(String jid) {
        String bareJid = wipeFlagGetJid(jid);
        if (isTrimEmpty(bareJid)) {
            return -1;
        }
        if (bareJid.endsWith(Global.CLASS_HOST_DOMAIN) || bareJid.endsWith(Global.GROUP_HOST_DOMAIN)) {
            // The mask keeps 30 bits, giving 0 to 1,073,741,823. The result therefore lies between
            // -2 and -1,073,741,825 and never equals -1 or a user id. Lowercasing first makes case
            // variants of one room map to the same id.
            return -2 - (bareJid.toLowerCase(Locale.ENGLISH).hashCode() & 0x3fffffff);
        }
        try {
            // A non-numeric part before "@" ends up as -1.
            return Integer.parseInt(getPrefixByJid(bareJid));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 群聊消息的发送者：聊天室 JID 的资源部分即成员的 JID，如 "c1@class.campus.example/12@campus.example" 得到 "12@campus.example" */
    public static String getUserJidByRoomJid(String roomJid) {
        if (roomJid == null) {
            return "";
        }
        int index = roomJid.indexOf('/');
        // Without a "/" there is no member part, and "" is returned.
        return index < 0 ? "" : roomJid.substring(index + 1);
    }
}
