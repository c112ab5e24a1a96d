/*
 * Turns a string into its MD5 digest as lowercase hexadecimal, with each of the 16 digest bytes
 * written as two hex digits.
 */
package com.bravario.worlducwechat.bravario.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class Md5Uills {

    /** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
    public static String generateCode(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so -1 prints as "ff" rather than a
                // negative number.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
