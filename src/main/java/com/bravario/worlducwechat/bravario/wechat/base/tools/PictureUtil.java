/*
 * Maps image references from the server to cached local files. Each public method turns a file
 * name, relative path or full address into a URL and a cache path. download then returns the
 * cached file, fetches it, or falls back to a default image path.
 */
package com.bravario.worlducwechat.bravario.wechat.base.tools;

import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

/**
 * 把服务器上的图片下载到本地缓存并返回本地路径（在调用线程中下载，已缓存的不再下载）
 */
public class PictureUtil {

    private static final String IMG_HOST = "http://app.campus.example";

    /**
     * 头像：headpic 可以是文件名（在 /uploadImage/head/x0/ 下）、以 "/" 开头的相对路径或完整地址。
     *
     * @return 本地路径；默认头像或下载失败时为 Global.DEFAULT_HEADIMG_PATH
     */
    public static String getHeadNavPathByNetImg(String headpic) {
        // The default markers are matched anywhere in the string, so any path containing
        // default.jpg maps to the default head image without a download.
        if (StringUtil.emptyObject(headpic) || headpic.contains("default_1.jpg") || headpic.contains("default.jpg")) {
            return Global.DEFAULT_HEADIMG_PATH;
        }
        String url;
        if (headpic.startsWith("http")) {
            url = headpic;
        } else if (headpic.startsWith("/")) {
            url = IMG_HOST + headpic;
        } else {
            url = IMG_HOST + UserInfoService.SMALL_HEADIMG_PATH + headpic;
        }
        // The cache file is named from headpic alone, so two addresses ending in the same file
        // name share one cached copy.
        return download(url, Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(headpic), Global.DEFAULT_HEADIMG_PATH);
    }

    /**
     * 其他图片（视频封面、相册封面等）：netPath 为相对路径或完整地址。
     *
     * @return 本地路径；下载失败时为 Global.DEFAULT_SHOWIMG_PATH
     */
    public static String getImgNavPathByNetImg(String netPath) {
        if (StringUtil.emptyObject(netPath)) {
            return Global.DEFAULT_SHOWIMG_PATH;
        }
        // A relative path gains a leading slash if it lacks one: img/a.jpg and /img/a.jpg both
        // become IMG_HOST + /img/a.jpg.
        String url = netPath.startsWith("http") ? netPath : IMG_HOST + (netPath.startsWith("/") ? "" : "/") + netPath;
        return download(url, Global.IMGNAV_CACHE_PATH + StringUtil.getPathFileName(netPath), Global.DEFAULT_SHOWIMG_PATH);
    }

    private static String download(String url, String localPath, String defaultPath) {
        // An existing local file skips the download, so a cached image is never fetched again;
        // 3000 is the timeout argument passed to FileUtil.downFile.
        if (FileUtil.isExist(localPath) || FileUtil.downFile(url, localPath, 3000)) {
            return localPath;
        }
        return defaultPath;
    }
}
