/*
 * Converts Chinese text to toneless lowercase pinyin with pinyin4j, producing both the full
 * spelling and the per-character initials. getAlphaToUpperCase derives a single index letter from
 * the first character. All methods share one output format configured once in the static block.
 * Every character goes through toPinYin, which returns null for anything it cannot convert.
 */
package com.bravario.worlducwechat.bravario.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 汉字转拼音（小写、不带声调），非汉字原样保留
 */
public class PinYinUtil {

    /**
     * The format is configured once in the static block and only read afterwards.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so converted syllables stay within a–z.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** 全拼，如 "张三" 得到 "zhangsan" */
    public static String getPinYin(String str) {
        return getPinYinandFirstSpell(str)[0];
    }

    /** [0] 全拼，[1] 每个字的首字母，如 "张三" 得到 {"zhangsan", "zs"} */
    public static String[] getPinYinandFirstSpell(String str) {
        StringBuilder full = new StringBuilder();
        StringBuilder first = new StringBuilder();
        if (str != null) {
            for (char c : str.toCharArray()) {
                String py = toPinYin(c);
                if (py != null) {
                    full.append(py);
                    // Only the first letter of each syllable enters the initials, so "zhang"
                    // contributes "z".
                    first.append(py.charAt(0));
                } else {
                    // Characters that cannot be converted pass through lowercased into both
                    // strings, so "A1" gives {"a1", "a1"}.
                    String s = String.valueOf(c).toLowerCase(Locale.ENGLISH);
                    full.append(s);
                    first.append(s);
                }
            }
        }
        return new String[]{full.toString(), first.toString()};
    }

    /** 首字母的大写，不是字母时为 "#"，如 "zs" 得到 "Z" */
    public static String getAlphaToUpperCase(String str) {
        if (str == null || str.length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(str.charAt(0));
        // Latin letters of either case are answered directly. Digits and symbols fall through to
        // the pinyin lookup and end as "#".
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        String py = toPinYin(str.charAt(0));
        return py != null ? String.valueOf(Character.toUpperCase(py.charAt(0))) : "#";
    }

    /** 单个汉字的拼音（多音字取第一个），不是汉字时为 null */
    private static String toPinYin(char c) {
        // Characters outside this range skip the library call and are treated as not convertible.
        if (c < 0x4e00 || c > 0x9fa5) {
            return null;
        }
        try {
            String[] pys = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            // A character with several readings returns all of them, and only the first is used.
            return pys != null && pys.length > 0 ? pys[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
