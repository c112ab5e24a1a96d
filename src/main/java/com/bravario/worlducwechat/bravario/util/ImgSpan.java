package com.bravario.worlducwechat.bravario.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns chat text into a SpannableString in which face codes show as inline images. It reads two
 * kinds of code: "/e" with three digits, and <img ...> tags whose digits before "gif" pick the
 * face. Each code's number is looked up in Global.FACEMAP to get a resource id. That bitmap is
 * decoded, sized to 20dp and wrapped in an ImageSpan. The span covers the code's characters in
 * place of the text.
 */
public class ImgSpan {

    /**
     * 获取SpanStr
     * 
     * @param oriText
     * @param context
     * @return
     */
    public static SpannableString getEmojiSpanStr(String oriText, Context context) {
        // The span string wraps the same text, so offsets found in oriText are valid positions for
        // setSpan.
        SpannableString spanStr = new SpannableString(oriText);
        // Each match is exactly five characters, for example "/e012".
        Pattern pattern = Pattern.compile("(/e)(\\d{3})");
        Matcher matcher = pattern.matcher(oriText);
        int end = 0;
        while (matcher.find()) {
            String tag = matcher.group();
            // Searching from the previous end skips earlier identical codes, so repeated codes
            // each get their own span.
            int start = oriText.indexOf(tag, end);
            // The fixed length 5 works because the pattern always matches five characters. For
            // "hi/e012", start is 2 and end is 7.
            end = start + 5;
            ImageSpan imgSpan = getEmojiSpan(tag, context);
            // With EXCLUSIVE_EXCLUSIVE, text typed at either edge later is not pulled into the
            // image span.
            spanStr.setSpan(imgSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    /**
     * 转换Image字符串 获取SpanStr
     * 
     * @param oriText
     * @param context
     * @return
     */
    public static SpannableString getImageSpanStr(String oriText, Context context) {
        SpannableString spanStr = new SpannableString(oriText);
        // The reluctant .*? stops each match at the first '>', so two tags in one string become
        // two spans.
        Pattern pattern = Pattern.compile("<img.*?>");
        Matcher matcher = pattern.matcher(oriText);
        int end = 0;
        while (matcher.find()) {
            String tag = matcher.group();
            int start = oriText.indexOf(tag, end);
            // Here the span length is the tag's own length, because tags vary in size.
            end = start + tag.length();
            ImageSpan imgSpan = getImgSpan(tag, context);
            spanStr.setSpan(imgSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    /**
     * 获取Image
     * 
     * @param tag
     * @param context
     * @return
     */
    public static ImageSpan getImgSpan(String tag, Context context) {
        if (tag != null) {
            // The dot before "gif" is unescaped and matches any character. The last four
            // characters of the match are cut off, leaving the digits: "07.gif" gives "07", which
            // gives key 7.
            Pattern pattern = Pattern.compile("\\d+.gif");
            Matcher matcher = pattern.matcher(tag);
            if (matcher.find()) {
                String imgName = matcher.group();
                imgName = imgName.substring(0, imgName.length() - 4);
                int path = Global.FACEMAP.get(Integer.valueOf(imgName));
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), path);
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                int size = PhoneInfo.dip2px(context,20);
                drawable.setBounds(0, 0, size, size);
                ImageSpan imgSpan = new ImageSpan(drawable);
                return imgSpan;
            }
        }
        // Returns null when the tag is null or holds no number followed by gif.
        return null;
    }

    /**
     * 获取Image
     * 
     * @param tag
     * @param context
     * @return
     */
    public static ImageSpan getEmojiSpan(String tag, Context context) {
        // Stripping "/e" leaves the three digits, which parse with leading zeros dropped: "/e012"
        // gives 12.
        int imgNum = Integer.valueOf(tag.replace("/e", ""));
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), Global.FACEMAP.get(imgNum));
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        int size = PhoneInfo.dip2px(context,20);
        drawable.setBounds(0, 0, size, size);
        ImageSpan imgSpan = new ImageSpan(drawable);
        return imgSpan;
    }

}
