/*
 * Fetches paged article and video comment lists from a remote endpoint and turns the JSON payload
 * into CommentInfo trees. It also posts new comments, replies and deletions. Each list call stores
 * page_count on the instance and sets isLoadingAll, so Isloading and isLoadingAll reflect only the
 * latest list call on that instance, whether it was for an article or a video. Top-level comments
 * come back as level 0, with their replies nested in childList as level 1. Each avatar is
 * downloaded to a local file under Global.SMALL_HEADIMG_PATH, and that local path is what goes
 * into headpicNav. Network and JSON errors propagate to the caller.
 */
package com.bravario.worlducwechat.bravario.wechat.base.comment;

import android.util.Log;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论
 */
public class CommentService {

    //当前是否已加载全部评论
    private boolean isLoadingAll = false;

    /**
     * True once a list call has requested a page at or past the reported page count, and false
     * until the first list call. Because both list methods write this flag, a video fetch
     * overwrites the state left by an article fetch.
     */
    public boolean isLoadingAll() {
        return isLoadingAll;
    }

    //数据总页数
    private int pageCount;
    //头像远程地址
    public static final String headImgUrl = "http://app.eduhub.example/uploadImage/head/x0/";

    /**
     * 是否继续加载数据
     *
     * @param page
     * @return
     */
    public boolean Isloading(int page) {
        // pageCount starts at 0, so this returns false until a list call has stored a positive
        // count. Example: with page_count 3, page 3 gives true and page 4 gives false.
        if (page <= pageCount && pageCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取文章评论数据集
     *
     * @param articleId
     * @param page      //页码
     * @return
     */
    public List<CommentInfo> getArticleCommentInfos(int articleId, int page) throws Exception {
        // The POST body carries the operation name, the article id as bid, the page number and the
        // shared NetUtils token and client values.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("op", "comment_blog_comment_list"));
        list.add(new BasicNameValuePair("bid", String.valueOf(articleId)));

        list.add(new BasicNameValuePair("page", String.valueOf(page)));
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

        String url = "http://app.eduhub.example/mobileAPI/Read/Comment.ashx";
        // The raw response body is parsed into a CommonData wrapper whose data field holds a JSON
        // object string. Unlike the write methods, no flag check is made here, and any missing key
        // raises a JSONException to the caller.
        String date = NetUtils.postRequest(url, list, null);

        CommonData customer = JSONHelper.parseObject(date,
                CommonData.class);
        JSONObject dataObj = new JSONObject(customer.getData());

        Log.e("TAG", "getArticleCommentInfos: " + date);

        //设置总页数
        pageCount = dataObj.getInt("page_count");
        // Example: with page_count 2, page 2 sets isLoadingAll to true and page 1 sets it to
        // false. A page_count of 0 makes any non-negative page count as fully loaded.
        if (page >= pageCount) {
            isLoadingAll = true;
        } else {
            isLoadingAll = false;
        }

        // The datas value is read as text and re-parsed as an array. An empty array yields an
        // empty list, but pageCount is still updated.
        JSONArray comments = new JSONArray(dataObj.getString("datas"));
        List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();

        for (int i = 0; i < comments.length(); i++) {
            JSONObject obData = comments.getJSONObject(i);
            JSONObject userData = obData.getJSONObject("user");

            CommentInfo commInfo = new CommentInfo();
            commInfo.setCommentId(obData.getInt("id"));
            commInfo.setUserId(userData.getInt("userid"));
            commInfo.setNickname(userData.getString("username"));
            // The local file name is the file-name part of the server path, appended to the shared
            // small-avatar directory. Two users whose server paths end in the same file name
            // therefore map to the same local file.
            String pathName = userData.getString("headpic_small");
            String imgPath = Global.SMALL_HEADIMG_PATH
                    + StringUtil.getPathFileName(pathName);
            // The download runs inline with a 3000 timeout argument, so every avatar in the page
            // adds to the time this call blocks.
            ImageHelper.saveNetImgToNative("http://app.eduhub.example" + pathName, imgPath, 3000);
            // headpicNav stores the local path, not the server path, so consumers read the cached
            // file.
            commInfo.setHeadpicNav(imgPath);
            // posttime arrives as a string and is reduced to a long by StringUtil.getNumByString
            // before it is stored.
            commInfo.setPosttime(StringUtil.getNumByString(obData
                    .getString("posttime")));
            commInfo.setContent(obData.getString("content"));

            // The server's count field alone decides whether the children array is read. When
            // count is above 0, a children key must be present or getJSONArray throws.
            int childrenCount = obData.getInt("count");
            commInfo.setChildrenCount(childrenCount);
            // Level 0 marks a top-level comment and type 0 marks an article comment. bindId ties
            // the comment to the article so the local cache can query it by article id.
            commInfo.setLevel(0);
            commInfo.setType(0);
            commInfo.setBindId(articleId);

            // The parent goes into the returned list first. Its replies are attached through
            // setChildList, not added to this flat list, so callers see only top-level items at
            // the outer level.
            commentInfos.add(commInfo);

            if (childrenCount > 0) {
                ArrayList<CommentInfo> tlList = new ArrayList<CommentInfo>();
                JSONArray childrenComments = obData.getJSONArray("children");

                for (int j = 0; j < childrenComments.length(); j++) {
                    JSONObject chilData = childrenComments.getJSONObject(j);
                    JSONObject chilUserData = chilData.getJSONObject("user");

                    CommentInfo childCommInfo = new CommentInfo();
                    childCommInfo.setCommentId(chilData.getInt("id"));
                    childCommInfo.setUserId(chilUserData.getInt("userid"));
                    childCommInfo.setNickname(chilUserData
                            .getString("username"));
                    String childPath = chilUserData.getString("headpic_small");
                    String imgUrl2 = "http://app.eduhub.example" + childPath;
                    String imgPath2 = Global.SMALL_HEADIMG_PATH
                            + StringUtil.getPathFileName(childPath);
                    ImageHelper.saveNetImgToNative(imgUrl2,imgPath2,3000);

                    childCommInfo.setHeadpicNav(imgPath2);
                    childCommInfo.setPosttime(StringUtil
                            .getNumByString(chilData.getString("posttime")));
                    childCommInfo.setContent(chilData.getString("content"));

                    childCommInfo.setLevel(1);
                    childCommInfo.setType(0);
                    childCommInfo.setBindId(articleId);
                    // parentId links each reply to its top-level comment. The local cache uses
                    // this link when it reloads replies with its parentId and level 1 query.
                    childCommInfo.setParentId(commInfo.getCommentId());

                    tlList.add(childCommInfo);
                }
                commInfo.setChildList(tlList);
            }
        }
        return commentInfos;
    }


    /**
     * 获取视频评论数据集
     *
     * @param videoId
     * @param page
     * @return
     */
    public List<CommentInfo> getVideoCommentInfos(int videoId, int page) throws Exception {
        // Follows the same flow as the article list, but sends vid, sets type 1 and binds comments
        // to the video id. It also overwrites the same pageCount and isLoadingAll fields.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("op", "comment_video_comment_list"));
        list.add(new BasicNameValuePair("vid", String.valueOf(videoId)));
        list.add(new BasicNameValuePair("page", String.valueOf(page)));
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

        String url = "http://app.eduhub.example/mobileAPI/Read/Comment.ashx";
        String date = NetUtils.postRequest(url, list, null);
        CommonData customer = JSONHelper.parseObject(date,
                CommonData.class);
        JSONObject dataObj = new JSONObject(customer.getData());
        //设置总页数
        pageCount = dataObj.getInt("page_count");
        // Uses the same rule as the article list: a requested page at or past page_count marks
        // everything as loaded.
        if (page >= pageCount) {
            isLoadingAll = true;
        } else {
            isLoadingAll = false;
        }

        JSONArray comments = new JSONArray(dataObj.getString("datas"));
        List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
        for (int i = 0; i < comments.length(); i++) {
            JSONObject obData = comments.getJSONObject(i);
            JSONObject userData = obData.getJSONObject("user");

            CommentInfo commInfo = new CommentInfo();
            commInfo.setCommentId(obData.getInt("id"));
            commInfo.setUserId(userData.getInt("userid"));
            commInfo.setNickname(userData.getString("username"));
            String name = userData.getString("headpic_small");
            String imgUrl="http://app.eduhub.example"+name;
            String imgPath = Global.SMALL_HEADIMG_PATH
                    + StringUtil.getPathFileName(name);
            // Top-level avatars here use a 5000 timeout argument, while replies and the article
            // list use 3000.
            ImageHelper.saveNetImgToNative(imgUrl,imgPath,5000);

            commInfo.setHeadpicNav(imgPath);
            commInfo.setPosttime(StringUtil.getNumByString(obData
                    .getString("posttime")));
            commInfo.setContent(obData.getString("content"));
            int childrenCount = obData.getInt("count");
            commInfo.setChildrenCount(childrenCount);
            commInfo.setLevel(0);
            // Type 1 marks a video comment, matching the videoCommentInfo table choice in the
            // local cache.
            commInfo.setType(1);
            commInfo.setBindId(videoId);

            commentInfos.add(commInfo);

            if (childrenCount > 0) {
                ArrayList<CommentInfo> tlList = new ArrayList<CommentInfo>();
                JSONArray childrenComments = obData.getJSONArray("children");

                for (int j = 0; j < childrenComments.length(); j++) {
                    JSONObject chilData = childrenComments.getJSONObject(j);
                    JSONObject chilUserData = chilData.getJSONObject("user");

                    CommentInfo childCommInfo = new CommentInfo();
                    childCommInfo.setCommentId(chilData.getInt("id"));
                    childCommInfo.setUserId(chilUserData.getInt("userid"));
                    childCommInfo.setNickname(chilUserData
                            .getString("username"));
                    String name2= chilUserData.getString("headpic_small");
                    String imgUrl2="http://app.eduhub.example"+name2;
                    String imgPath2 = Global.SMALL_HEADIMG_PATH
                            + StringUtil.getPathFileName(name2);
                    ImageHelper.saveNetImgToNative(imgUrl2,imgPath2,3000);

                    childCommInfo.setHeadpicNav(imgPath2);
                    childCommInfo.setPosttime(StringUtil
                            .getNumByString(chilData.getString("posttime")));
                    childCommInfo.setContent(chilData.getString("content"));

                    childCommInfo.setLevel(1);
                    childCommInfo.setType(1);
                    childCommInfo.setBindId(videoId);
                    childCommInfo.setParentId(commInfo.getCommentId());

                    tlList.add(childCommInfo);
                }
                commInfo.setChildList(tlList);
            }
        }
        return commentInfos;
    }

    /**
     * 发表评论
     *
     * @param bindId   绑定Id
     * @param content  文本内容
     * @param type     0文章评论，1视频评论
     * @param uInfo
     * @return
     * @throws Exception
     */
    public CommentInfo publishComment(int bindId, String content, int type, UserInfo uInfo) throws Exception {
        // Stays null unless the server reports success, so callers must handle a null return for a
        // rejected post.
        CommentInfo commInfo = null;

        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        // Type 0 selects the article operation and the bid field. Any other value, not only 1,
        // selects the video operation and the vid field.
        if (type == 0) {
            list.add(new BasicNameValuePair("op",
                    "comment_blog_comment_submit"));

            list.add(new BasicNameValuePair("bid", String.valueOf(bindId)));
        } else {
            list.add(new BasicNameValuePair("op",
                    "comment_video_comment_submit"));
            list.add(new BasicNameValuePair("vid", String.valueOf(bindId)));
        }
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        list.add(new BasicNameValuePair("content", content));

        String url = "http://app.eduhub.example/mobileAPI/Write/Comment.ashx";
        String date = NetUtils.postRequest(url, list, null);
        CommonData customer = JSONHelper.parseObject(date,
                CommonData.class);

        // A flag of "1" is the only success case. The null check on customer runs first so an
        // unparsable response returns null.
        if (customer != null && customer.getFlag().equals("1")) {
            JSONObject dataObj = new JSONObject(customer.getData());
            commInfo = new CommentInfo();
            commInfo.setCommentId(dataObj.getInt("id"));
            commInfo.setUserId(dataObj.getInt("userid"));
            commInfo.setNickname(dataObj.getString("username"));
            // The avatar comes from the caller's UserInfo and not from the response, so uInfo must
            // be non-null once the post succeeds. The nickname, by contrast, is taken from the
            // response.
            commInfo.setHeadpicNav(uInfo.getHeadImgNavPath());

            commInfo.setPosttime(StringUtil.getNumByString(dataObj
                    .getString("posttime")));
            commInfo.setContent(dataObj.getString("content"));
            // A freshly posted comment has no replies and is always top-level.
            commInfo.setChildrenCount(0);
            commInfo.setLevel(0);
            commInfo.setType(type);
            commInfo.setBindId(bindId);
        }
        return commInfo;
    }

    /**
     * @param miniBlogId
     * @param content
     * @param commentid      评论ID
     * @return
     * @throws Exception
     */
    public CommentInfo publishMiniblogComment(int miniBlogId, String content, int commentid, UserInfo uInfo) throws Exception {
        // Always targets the miniblog endpoint and ignores article and video types. A commentid of
        // 0 posts a top-level comment, and any other value replies to that comment.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("op", "miniblog_comment_send"));
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        list.add(new BasicNameValuePair("content", content));
        list.add(new BasicNameValuePair("commentid", String.valueOf(commentid)));
        list.add(new BasicNameValuePair("miniblogid", "" + miniBlogId));

        String url = "http://app.eduhub.example/mobileAPI/Write/MiniBlogComment.ashx";
        String date = NetUtils.postRequest(url, list, null);
        CommonData customer = JSONHelper.parseObject(date,
                CommonData.class);
        if (customer != null && customer.getFlag().equals("1")) {
            // This response uses capitalised keys (Id, CommentID, MiniBlogID, Commentator,
            // PostTime), unlike the lowercase keys of the article and video responses.
            JSONObject data = new JSONObject(customer.getData());
            CommentInfo info = new CommentInfo();
            info.setCommentId(data.getInt("Id"));
            info.setParentId(data.getInt("CommentID"));
            info.setContent(data.getString("Content"));
            info.setBindId(data.getInt("MiniBlogID"));
            info.setUserId(data.getInt("Commentator"));
            // Nickname and avatar come from uInfo, because the response carries only the
            // commentator's id.
            info.setNickname(uInfo.getNickname());
            info.setHeadpicNav(uInfo.getHeadImgNavPath());
            // The level follows the request argument rather than the response. Example: commentid
            // 0 gives level 0, and commentid 57 gives level 1, with parentId taken from the
            // response's CommentID.
            if (commentid == 0)
                info.setLevel(0);
            else
                info.setLevel(1);
            long posstime =StringUtil.getNumByString(data.getString("PostTime"));
            info.setPosttime(posstime);
            return info;
        }
        return null;
    }

    /**
     * 回复评论
     *
     * @param bindId
     * @param content
     * @param parentCommentId
     * @param type
     * @return
     * @throws Exception
     */
    public CommentInfo replyComment(int bindId, String content, int parentCommentId, int type) throws Exception {
        // Returns null unless the server reports success. On success the result is a level-1 reply
        // whose parentId is the given parentCommentId.
        CommentInfo info = null;
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

        if (type == 0) {
            list.add(new BasicNameValuePair("op",
                    "comment_blog_comment_reply"));
            list.add(new BasicNameValuePair("bid", String.valueOf(bindId)));
        } else {
            list.add(new BasicNameValuePair("op",
                    "comment_video_comment_reply"));
            list.add(new BasicNameValuePair("vid", String.valueOf(bindId)));
        }
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        list.add(new BasicNameValuePair("content", content));
        // The parent comment's id is sent as commentid. This field is what separates a reply from
        // a top-level submission on the same endpoint.
        list.add(new BasicNameValuePair("commentid", String
                .valueOf(parentCommentId)));

        String url = "http://app.eduhub.example/mobileAPI/Write/Comment.ashx";
        String date = NetUtils.postRequest(url, list, null);
        CommonData customer = JSONHelper.parseObject(date,
                CommonData.class);

        if (customer != null && customer.getFlag().equals("1")) {
            JSONObject dataObj = new JSONObject(customer.getData());
            // Unlike publishComment, the author's details come from a nested user object in the
            // response. Its avatar is downloaded the same way the list methods download avatars.
            JSONObject chilUserData = dataObj.getJSONObject("user");

            info = new CommentInfo();
            info.setCommentId(dataObj.getInt("id"));
            info.setUserId(chilUserData.getInt("userid"));
            info.setNickname(chilUserData.getString("username"));
            String name2= chilUserData.getString("headpic_small");
            String imgUrl2="http://app.eduhub.example"+name2;
            String imgPath2 = Global.SMALL_HEADIMG_PATH
                            + StringUtil.getPathFileName(name2);
            ImageHelper.saveNetImgToNative(imgUrl2, imgPath2, 3000);

            info.setHeadpicNav(imgPath2);

            info.setPosttime(StringUtil.getNumByString(dataObj
                    .getString("posttime")));
            info.setContent(dataObj.getString("content"));
            info.setLevel(1);
            info.setType(type);
            info.setBindId(bindId);
            info.setParentId(parentCommentId);
        }
        return info;
    }

    /**
     * 删除评论
     *
     * @param bindId
     * @param commentId
     * @param type
     * @throws Exception
     */
    public boolean deleteComment(int bindId, int commentId, int type) throws Exception {
        // Sends only the delete request and leaves the local cache untouched. Removing the row
        // locally requires a separate call to DBCommentInfoService.deleteByCommentId.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (type == 0) {
            list.add(new BasicNameValuePair("op",
                    "comment_blog_comment_delete"));
            list.add(new BasicNameValuePair("bid", String.valueOf(bindId)));
        } else {
            list.add(new BasicNameValuePair("op",
                    "comment_video_comment_delete"));
            list.add(new BasicNameValuePair("vid", String.valueOf(bindId)));
        }
        list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        list.add(new BasicNameValuePair("id", String.valueOf(commentId)));

        String url = "http://app.eduhub.example/mobileAPI/Write/Comment.ashx";
        String date = NetUtils.postRequest(url, list, null);
        CommonData customer = JSONHelper.parseObject(date,
                CommonData.class);
        // True only when the response parses and its flag is "1". Any other outcome returns false,
        // except network or parse exceptions, which propagate.
        return (customer != null && customer.getFlag().equals("1"));
    }

}
