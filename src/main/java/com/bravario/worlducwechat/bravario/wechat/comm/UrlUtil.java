/*
 * Wraps URLDecoder and URLEncoder with UTF-8 and treats null input as an empty string.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 基本数据处理的类
 * 
 */
public class UrlUtil {

	private static final String ENCODE = "UTF-8";

	/**
	 * 字符串解码，解码失败时返回原字符串
	 * 
	 * @param content
	 *            未转换的字符串
	 * @return 解析过的字符串
	 */
	public static String getURLDecoderString(String content) {
		String result = "";
		if (content == null) {
			content = "";
		}
		try {
			// "a+b%20c" decodes to "a b c". A malformed escape such as "%zz" throws
			// IllegalArgumentException, and the input is then returned unchanged.
			result = URLDecoder.decode(content, ENCODE);
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			result = content;
		}
		return result;
	}

	/**
	 * 编码
	 * 
	 * @param content
	 * @return
	 */
	public static String getURLEncoderString(String content) {
		String result = "";
		if (content == null) {
			content = "";
		}
		try {
			// "a b&c" encodes to "a+b%26c". If encoding fails, the result stays "".
			result = URLEncoder.encode(content, ENCODE);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

}
