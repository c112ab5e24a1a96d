/*
 * Removes every U+FFFC object replacement character, then trims; if that throws, as it does for
 * null, the input comes back unchanged.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

public class ExamCommon {
    /**
     * 去除游离字符
     */
    public static String removeEndLineBreak(String str) {
        String s;
        try {
            String trimStr = str.replace("\ufffc", "");
            s = trimStr.trim();
        } catch (Exception e) {
            s = str;
        }
        return s;
    }
}
