/*
 * Fetches video lists and single-video details from a remote video API and deletes videos, turning
 * JSON replies into VideoBriefInfo and VideoInfo objects. Every read call posts form pairs to the
 * read endpoint through NetUtils.postRequest. It then unwraps the CommonData envelope with
 * JSONHelper and parses its data string a second time with org.json. The four list methods share
 * one parsing loop and one piece of state: isLoadingAll, which each of them overwrites so that
 * callers can tell whether the last page has been reached.
 */
package com.bravario.worlducwechat.bravario.wechat.base.video;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.PictureUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.VideoBriefInfo;
import com.bravario.worlducwechat.bravario.wechat.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoService {

    /**
     * Shared by all four list methods: each call replaces it, so it only ever describes the most
     * recent list fetch, whichever list that was.
     */
    private boolean isLoadingAll = false;

    /**
     * Read this after a list call returns; before any list call it is false.
     */
    public boolean isLoadingAll() {
        return isLoadingAll;
    }


    /**
     * 得到最新的视频列表
     *
     * @param page 页码
     * @throws Exception 获取失败时，服务器报错或者网络问题
     */
    public List<VideoBriefInfo> getNewVideoBriefInfos(int page) throws Exception {
        // The op value picks the server operation; token and client come from NetUtils statics, so
        // the session they identify must be set before calling.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("op", "video_my_timeline"));
        list.add(new BasicNameValuePair("page", String.valueOf(page)));
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String url = "http://api.example/mobileAPI/Read/Video.ashx";
        String date = NetUtils.postRequest(url, list, null);
        // The envelope's data field is itself a JSON string, so it is parsed again into dataObj
        // rather than used directly.
        CommonData customer = JSONHelper.parseObject(date, CommonData.class);
        JSONObject dataObj = new JSONObject(customer.getData());
        int pageCount = dataObj.getInt("page_count");
        // page_count is the server's total pages; e.g. page 3 of page_count 3 sets true, page 2
        // sets false, and page_count 0 makes any page from 0 up report true.
        if (page >= pageCount) {//表示已经加载到最后一页了
            isLoadingAll = true;
        } else {
            isLoadingAll = false;
        }
        // Videos is read as a string and re-parsed into an array, matching the nested-string
        // layout of data.
        JSONArray blogs = new JSONArray(dataObj.getString("Videos"));
        List<VideoBriefInfo> vidBrInfos = new ArrayList<VideoBriefInfo>();
        // Every key below is read with a throwing getter, so one item lacking a field aborts the
        // whole page with a JSONException after isLoadingAll has already been updated; an empty
        // array yields an empty list.
        for (int i = 0; i < blogs.length(); i++) {
            JSONObject jObject = blogs.getJSONObject(i);
            VideoBriefInfo vbInfo = new VideoBriefInfo();
            vbInfo.setVideoId(jObject.getInt("id"));
            vbInfo.setTitle(jObject.getString("title"));
            String netPath = jObject.getString("pic_path");
            // The server's picture path is converted by PictureUtil before storing, so picNavPath
            // is not the raw pic_path value.
            vbInfo.setPicNavPath(PictureUtil.getImgNavPathByNetImg(netPath));
            // create_date arrives as a string and is reduced to a number by
            // StringUtil.getNumByString before being stored as the create date.
            long posstime = StringUtil.getNumByString(jObject.getString("create_date"));
            vbInfo.setCreateDate(posstime);
            vbInfo.setCommentCount(jObject.getInt("comment_count"));
            vbInfo.setPlayNum(jObject.getInt("play_num"));
            vbInfo.setTotalTime(jObject.getString("total_time"));
            vidBrInfos.add(vbInfo);
        }
        return vidBrInfos;
    }

    /**
     * 获取别人的视频列表
     */
    public List<VideoBriefInfo> getOther_VideoBriefInfos(int page, int userId) throws Exception {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("op", "video_user_timeline"));
        list.add(new BasicNameValuePair("page", String.valueOf(page)));
        list.add(new BasicNameValuePair("uid", String.valueOf(userId)));
        String url = "http://api.example/mobileAPI/Read/Video.ashx";
        String date = NetUtils.postRequest(url, list, null);
        CommonData customer = JSONHelper.parseObject(date, CommonData.class);
        JSONObject dataObj = new JSONObject(customer.getData());
        int pageCount = dataObj.getInt("page_count");
        if (page >= pageCount) {//表示已经加载到最后一页了
            isLoadingAll = true;
        } else {
            isLoadingAll = false;
        }
        JSONArray blogs = new JSONArray(dataObj.getString("Videos"));
        List<VideoBriefInfo> vidBrInfos = new ArrayList<VideoBriefInfo>();
        // The parsing loop is identical to getNewVideoBriefInfos, so a change to the item fields
        // must be made in all four list methods.
        for (int i = 0; i < blogs.length(); i++) {
            JSONObject jObject = blogs.getJSONObject(i);
            VideoBriefInfo vbInfo = new VideoBriefInfo();
            vbInfo.setVideoId(jObject.getInt("id"));
            vbInfo.setTitle(jObject.getString("title"));
            String netPath = jObject.getString("pic_path");
            vbInfo.setPicNavPath(PictureUtil.getImgNavPathByNetImg(netPath));
            long posstime = StringUtil.getNumByString(jObject.getString("create_date"));
            vbInfo.setCreateDate(posstime);
            vbInfo.setCommentCount(jObject.getInt("comment_count"));
            vbInfo.setPlayNum(jObject.getInt("play_num"));
            vbInfo.setTotalTime(jObject.getString("total_time"));
            vidBrInfos.add(vbInfo);
        }
        return vidBrInfos;
    }

    // 查询专栏视频
    public List<VideoBriefInfo> getVideoBriefInfosByColumnId(int columnId, int page) throws Exception {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("op", "video_my_column_video"));
        list.add(new BasicNameValuePair("bid", String.valueOf(columnId)));
        list.add(new BasicNameValuePair("page", String.valueOf(page)));
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String url = "http://api.example/mobileAPI/Read/Video.ashx";
        String date = NetUtils.postRequest(url, list, null);
        CommonData customer = JSONHelper.parseObject(date, CommonData.class);
        JSONObject dataObj = new JSONObject(customer.getData());
        int pageCount = dataObj.getInt("page_count");
        // Same last-page rule as the other lists, so isLoadingAll now reflects this column, not
        // any earlier timeline.
        if (page >= pageCount) {//表示已经加载到最后一页了
            isLoadingAll = true;
        } else {
            isLoadingAll = false;
        }
        JSONArray blogs = new JSONArray(dataObj.getString("Videos"));
        List<VideoBriefInfo> vidBrInfos = new ArrayList<VideoBriefInfo>();
        for (int i = 0; i < blogs.length(); i++) {
            JSONObject jObject = blogs.getJSONObject(i);
            VideoBriefInfo vbInfo = new VideoBriefInfo();
            vbInfo.setVideoId(jObject.getInt("id"));
            vbInfo.setTitle(jObject.getString("title"));
            String netPath = jObject.getString("pic_path");
            vbInfo.setPicNavPath(PictureUtil.getImgNavPathByNetImg(netPath));
            long posstime = StringUtil.getNumByString(jObject.getString("create_date"));
            vbInfo.setCreateDate(posstime);
            vbInfo.setCommentCount(jObject.getInt("comment_count"));
            vbInfo.setPlayNum(jObject.getInt("play_num"));
            vbInfo.setTotalTime(jObject.getString("total_time"));
            vidBrInfos.add(vbInfo);
        }
        return vidBrInfos;
    }

    /**
     * 查询别人专栏
     */
    public List<VideoBriefInfo> getOther_VideoBriefInfosByColumnId(int columnId, int page, int userId) throws Exception {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("op", "video_my_column_video"));
        list.add(new BasicNameValuePair("bid", String.valueOf(columnId)));
        list.add(new BasicNameValuePair("page", String.valueOf(page)));
        list.add(new BasicNameValuePair("uid", String.valueOf(userId)));
        String url = "http://api.example/mobileAPI/Read/Video.ashx";
        String date = NetUtils.postRequest(url, list, null);
        CommonData customer = JSONHelper.parseObject(date, CommonData.class);
        JSONObject dataObj = new JSONObject(customer.getData());
        int pageCount = dataObj.getInt("page_count");
        // Same last-page test; a column with page_count 1 reports true on page 1.
        if (page >= pageCount) {//表示已经加载到最后一页了
            isLoadingAll = true;
        } else {
            isLoadingAll = false;
        }
        JSONArray blogs = new JSONArray(dataObj.getString("Videos"));
        List<VideoBriefInfo> vidBrInfos = new ArrayList<VideoBriefInfo>();
        for (int i = 0; i < blogs.length(); i++) {
            JSONObject jObject = blogs.getJSONObject(i);
            VideoBriefInfo vbInfo = new VideoBriefInfo();
            vbInfo.setVideoId(jObject.getInt("id"));
            vbInfo.setTitle(jObject.getString("title"));
            String netPath = jObject.getString("pic_path");
            vbInfo.setPicNavPath(PictureUtil.getImgNavPathByNetImg(netPath));
            long posstime = StringUtil.getNumByString(jObject.getString("create_date"));
            vbInfo.setCreateDate(posstime);
            vbInfo.setCommentCount(jObject.getInt("comment_count"));
            vbInfo.setPlayNum(jObject.getInt("play_num"));
            vbInfo.setTotalTime(jObject.getString("total_time"));
            vidBrInfos.add(vbInfo);
        }
        return vidBrInfos;
    }


    /**
     * 根据视频Id删除该视频
     *
     * @return flag字段为”1”时返回true，表示成功
     * @throws Exception 出现异常时抛出
     */
    public boolean deleteVideoByArticleId(int videoId) throws Exception {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("op", "video_delete"));
        list.add(new BasicNameValuePair("vid", String.valueOf(videoId)));
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String data = NetUtils.postRequest("http://api.example/mobileAPI/Write/Video.ashx", list, null);
        // 只截取第一个字段（flag）来解析
        String data2 = data.split(",")[0] + "}";
        // Only the exact string "1" counts as success; any other flag value returns false rather
        // than throwing.
        return new JSONObject(data2).getString("flag").equals("1");
    }

    /**
     * Returns null when the server flags failure, so callers must null-check; does not touch
     * isLoadingAll.
     */
    public VideoInfo getVideoInfoByVideoId(int videoId) throws Exception {
        VideoInfo videoInfo = null;
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("op", "video_view"));
        list.add(new BasicNameValuePair("vid", String.valueOf(videoId)));
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String url = "http://api.example/mobileAPI/Read/Video.ashx";
        String date = NetUtils.postRequest(url, list, null);
        CommonData customer = JSONHelper.parseObject(date, CommonData.class);
        // Only flag "0" is treated as failure; any other value, not just "1", goes on to parse the
        // details.
        if (!customer.getFlag().equals("0")) {
            JSONObject dataObj = new JSONObject(customer.getData());
            videoInfo = new VideoInfo();
            // All fields below are required; a missing key throws instead of leaving a default, so
            // a partly filled VideoInfo is never returned.
            videoInfo.setVideoId(dataObj.getInt("id"));
            videoInfo.setLoginflag(dataObj.getInt("loginflag"));
            videoInfo.setCommentflag(dataObj.getInt("commentflag"));
            videoInfo.setCollectflag(dataObj.getInt("collectflag"));
            videoInfo.setPlayid(dataObj.getString("playid"));
            videoInfo.setVideoUrl(dataObj.getString("videoUrl"));
            videoInfo.setTitle(dataObj.getString("title"));
            String netPath = dataObj.getString("pic_path");
            // Picture path goes through the same PictureUtil conversion as the list items.
            videoInfo.setPicNavPath(PictureUtil.getImgNavPathByNetImg(netPath));
            videoInfo.setCreateDate(StringUtil.getNumByString(dataObj.getString("create_date")));
            videoInfo.setPlayNum(dataObj.getInt("play_num"));
            videoInfo.setCommentCount(dataObj.getInt("comment_count"));
            videoInfo.setDescription(dataObj.getString("description"));
            videoInfo.setTotalTime(dataObj.getString("total_time"));
            // spacemenuid and spacemenuname are read together from the same reply.
            videoInfo.setSpacemenuid(dataObj.getInt("spacemenuid"));
            videoInfo.setSpacemenuname(dataObj.getString("spacemenuname"));
        }
        return videoInfo;
    }
}
