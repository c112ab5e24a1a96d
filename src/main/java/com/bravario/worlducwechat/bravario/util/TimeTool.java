/*
 * Formats millisecond timestamps into the app's display strings and parses server time text back
 * into milliseconds. Every formatter goes through format, which builds a new SimpleDateFormat per
 * call in the device's default time zone. Parsing funnels into parseTimeToMS: numeric and
 * "/Date(...)/" text is handed to StringUtil.getNumByString, and other text is normalized and
 * tried against PARSE_PATTERNS. The parse-to-pattern helpers format that result, or return the
 * input unchanged when it comes back as 0.
 */
package com.bravario.worlducwechat.bravario.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类。
 * 显示格式：getTime "yyyy-MM-dd HH:mm:ss"，getTimeNotss "yyyy-MM-dd HH:mm"，getTimeSlashYMDHM "yyyy/MM/dd HH:mm"。
 * 解析的时间文本可以是毫秒数 "1434076215000"、"/Date(1434076215000)/" 或日期
 * "2015-06-12 10:30:15"、"2015-06-12T10:30:15.123"、"2015/06/12 10:30"。
 */
public class TimeTool {

    /**
     * The patterns are tried in order. DateFormat.parse accepts trailing text, so the longest
     * pattern must come first or the time of day would be dropped.
     */
    private static final String[] PARSE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static String format(String pattern, long ms) {
        // A new formatter is built on each call, so nothing is shared between threads.
        // Locale.CHINA fixes the digits, and the time zone is the device default.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getTime() {
        return getTime(System.currentTimeMillis());
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getTime(long ms) {
        return format("yyyy-MM-dd HH:mm:ss", ms);
    }

    /** 当前时间的毫秒数文本 */
    public static String getCurrentDateTimeMs() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** yyyy-MM-dd HH:mm */
    public static String getTimeNotss(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }

    /** yyyy-MM-dd HH:mm（文件列表） */
    public static String getTimeIncludeLastHHmm(long ms) {
        return getTimeNotss(ms);
    }

    /** yyyy-MM-dd */
    public static String getDateYMD(long ms) {
        return format("yyyy-MM-dd", ms);
    }

    /** yyyy年MM月dd日 */
    public static String getDateChinese(long ms) {
        return format("yyyy年MM月dd日", ms);
    }

    /** 星期几，如 "星期五" */
    public static String getWeekChinese(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the seven-character
        // string, which starts with Sunday.
        return "星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** 距今的日子："今天"、"昨天"、"前天"，更早为 "M月d日" */
    public static String getChineseTime(long ms) {
        Calendar day = Calendar.getInstance();
        // Starts at today's local midnight.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String[] names = {"今天", "昨天", "前天"};
        for (String name : names) {
            // Each pass moves the boundary back one day, so yesterday afternoon fails the first
            // test and passes the second. Future times count as today.
            if (ms >= day.getTimeInMillis()) {
                return name;
            }
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        // Reached for anything before the start of the day before yesterday.
        return format("M月d日", ms);
    }

    /** HH:mm */
    public static String getTimeHourMinute(long ms) {
        return format("HH:mm", ms);
    }

    /** yyyy年MM月dd日 HH:mm */
    public static String getChineseNotSS(long ms) {
        return format("yyyy年MM月dd日 HH:mm", ms);
    }

    /** MM月dd日 HH:mm，不是今年时带上年份 */
    public static String getTimeNote(long ms) {
        return isSameYear(ms) ? format("MM月dd日 HH:mm", ms) : getChineseNotSS(ms);
    }

    /** 当前时间 yyyy/MM/dd HH:mm */
    public static String getTimeSlashYMDHM() {
        return getTimeSlashYMDHM(System.currentTimeMillis());
    }

    /** yyyy/MM/dd HH:mm */
    public static String getTimeSlashYMDHM(long ms) {
        return format("yyyy/MM/dd HH:mm", ms);
    }

    /**
     * 聊天列表中的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"
     */
    public static String getGeneralTime(long ms) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long todayStart = day.getTimeInMillis();
        if (ms >= todayStart) {
            return format("HH:mm", ms);
        }
        // add crosses month and year boundaries, so 1 March steps back to the last day of
        // February.
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (ms >= day.getTimeInMillis()) {
            return "昨天 " + format("HH:mm", ms);
        }
        return isSameYear(ms) ? format("MM-dd HH:mm", ms) : getDateYMD(ms);
    }

    /** 距现在的时间："刚刚"、"N分钟前"、"N小时前"，超过一天为 yyyy-MM-dd HH:mm */
    public static String getMinutesTime(long ms) {
        // Integer division truncates, so 119 seconds ago is 1 minute. Times up to a minute in the
        // future also give less than 1 and show as "刚刚".
        long minutes = (System.currentTimeMillis() - ms) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            // Hours are truncated, so 150 minutes shows as 2 hours.
            return (minutes / 60) + "小时前";
        }
        return getTimeNotss(ms);
    }

    /** 秒数转为 hh:mm:ss，如 3725 得到 "01:02:05" */
    public static String secToTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours are not wrapped at 24, so 90000 seconds gives "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** 时间文本转为毫秒数，无法解析时为 0 */
    public static long parseTimeToMS(String time) {
        if (StringUtil.isTrimEmpty(time)) {
            return 0;
        }
        String str = time.trim();
        // Pure digits and "/Date(...)/" text are read as milliseconds. Neither kind can reach
        // getNumByString's date branch, so the two methods never recurse.
        if (StringUtil.isNumeric(str) || str.contains("Date(")) {
            return StringUtil.getNumByString(str);
        }
        // "2015-06-12T10:30:15.123+08:00" → "2015-06-12 10:30:15"
        str = str.replace('T', ' ').replace('/', '-').replaceAll("\\.\\d+", "")
                .replaceAll("(Z|[+-]\\d\\d:?\\d\\d)$", "");
        // The normalization turns "2015/06/12 10:30" into "2015-06-12 10:30", which the second
        // pattern accepts. Because the zone suffix is stripped, the time is read as device-local
        // whatever its offset was.
        for (String pattern : PARSE_PATTERNS) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
            // Non-lenient parsing makes impossible values, such as month 13, fail instead of
            // rolling over.
            sdf.setLenient(false);
            try {
                return sdf.parse(str).getTime();
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        // 0 doubles as the failure value, so the epoch itself cannot be told apart from a failure.
        return 0;
    }

    /** 同 parseTimeToMS */
    public static long parseDataTimeToDate(String time) {
        return parseTimeToMS(time);
    }

    /** 时间文本转为 yyyy-MM-dd HH:mm，无法解析时原样返回 */
    public static String parseDateTime(String time) {
        return parseToPattern(time, "yyyy-MM-dd HH:mm");
    }

    /** 时间文本转为 yyyy/MM/dd HH:mm，无法解析时原样返回 */
    public static String parseDateTimeSlash(String time) {
        return parseToPattern(time, "yyyy/MM/dd HH:mm");
    }

    /** 时间文本转为日期 yyyy-MM-dd（如生日），无法解析时原样返回 */
    public static String getParseDate(String time) {
        return parseToPattern(time, "yyyy-MM-dd");
    }

    /** 毫秒数文本转为 yyyy-MM-dd HH:mm */
    public static String parseDateTimeLongToTimeNotSS(String time) {
        return parseToPattern(time, "yyyy-MM-dd HH:mm");
    }

    /** 毫秒数文本转为 yyyy/MM/dd */
    public static String parseDateTimeLongToSlash(String time) {
        return parseToPattern(time, "yyyy/MM/dd");
    }

    /** 毫秒数文本转为 yyyy-MM-dd HH:mm:ss */
    public static String parseDateTimeLongToTime(String time) {
        return parseToPattern(time, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 按 pattern 解析 GMT 时间（如离线消息的时间戳），返回毫秒数文本。
     * 不符合 pattern 的纯数字按位数当作秒、毫秒或微秒；都不行时用当前时间。
     */
    public static String gmtPattenTimeParse(String pattern, String time) {
        if (!StringUtil.isTrimEmpty(time)) {
            // English names and the GMT zone let month and day names in the pattern match, and
            // keep the result independent of the device zone.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return String.valueOf(sdf.parse(time.trim()).getTime());
            } catch (ParseException e) {
                String str = time.trim();
                // The digit count picks the unit. Up to 10 digits is seconds (1434076215 gives
                // 1434076215000), 11–13 is milliseconds, and 14–16 is microseconds divided down.
                // Anything else falls through to the current time.
                if (StringUtil.isNumeric(str) && str.length() <= 19) {
                    long num = Long.parseLong(str);
                    if (str.length() <= 10) {
                        return String.valueOf(num * 1000);
                    } else if (str.length() <= 13) {
                        return String.valueOf(num);
                    } else if (str.length() <= 16) {
                        return String.valueOf(num / 1000);
                    }
                }
            }
        }
        // Empty input and any unparsed value return the current time, never 0.
        return getCurrentDateTimeMs();
    }

    private static String parseToPattern(String time, String pattern) {
        long ms = parseTimeToMS(time);
        if (ms == 0) {
            // Unparseable text is returned as given, and null as "", so callers can display the
            // result directly.
            return time == null ? "" : time;
        }
        return format(pattern, ms);
    }

    private static boolean isSameYear(long ms) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
    }
}
