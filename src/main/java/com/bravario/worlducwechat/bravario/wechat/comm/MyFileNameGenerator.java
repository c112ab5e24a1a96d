/*
 * Names each video cache file by passing the whole url, query included, to Md5Uills.generateCode
 * and adding .flv; the parsed Uri is only logged.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;
import com.bravario.worlducwechat.bravario.util.Md5Uills;

/**
 * 功能：视频缓存文件名生成，取url的MD5加.flv后缀
 */
public class MyFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {

        Uri uri = Uri.parse(url);
        Log.e("avg","------------------MyFileNameGenerator url :"+url+"--------uri:"+uri);
        return Md5Uills.generateCode(url)+".flv";
    }
}
