/*
 * Wraps the campus portal's mini-blog HTTP endpoints: listing posts, fetching one post, paging
 * through comments, and creating, editing, moving and deleting posts, comments and post
 * categories. Each method builds a list of form pairs with an "op" value and posts it through
 * NetUtils.postRequest to a Read or Write endpoint. The reply is parsed into CommonData through
 * JSONHelper, and its data string is then read with org.json. Most requests add the shared
 * NetUtils.TOKEN and NetUtils.CLIENT values, so they depend on whatever NetUtils currently holds.
 * While parsing, the three post-listing calls download post images into Global cache folders and
 * swap them for local thumbnail paths, so those calls block on image I/O as well as the request.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so any instance behaves the same, and each method runs its network request on
 * the calling thread.
 */
public class MiniBlogService {

    /**
     * 获取我的校讯信息
     * 
     * @param typeId
     * @return
     */
    public List<MiniBlog> getMiniBlogInfors(int typeId) {
        // Zeros for uid, page, count, since_id and max_id mean none of those pairs is sent, so the
        // request carries only op, token, client and classifyid.
        List<MiniBlog> list = getMiniBlogInfors(0, 0, 0, 0, 0, typeId);
        return list;
    }

    /**
     * 获取我的校讯信息
     * 
     * @param userId
     * @param page
     * @param count
     * @param since_id
     * @param max_id
     * @param typeId
     * @return
     */
    public List<MiniBlog> getMiniBlogInfors(int userId, int page, int count, int since_id, int max_id, int typeId) {
        // Returns null only when the reply cannot be parsed into CommonData. Any later JSON error
        // is printed and the posts built so far are returned, so a bad field in the third post
        // yields a list of two.
        List<MiniBlog> miniBlogInfors = new ArrayList<MiniBlog>();
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        // -1 switches to the timeline op. Any other value, including 0, asks for the posts of that
        // one category.
        if (typeId == -1) {
            requestParams.add(new BasicNameValuePair("op", "miniblog_my_timeline"));
        } else {
            requestParams.add(new BasicNameValuePair("op", "getmyminiblog_by_classify"));
        }
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        // Each optional paging field is sent only when non-zero, so 0 cannot be passed as a real
        // value; e.g. page 2, count 20 and the rest 0 adds just page=2 and count=20.
        if (userId != 0) {
            requestParams.add(new BasicNameValuePair("uid", userId + ""));
        }
        if (page != 0) {
            requestParams.add(new BasicNameValuePair("page", page + ""));
        }
        if (count != 0) {
            requestParams.add(new BasicNameValuePair("count", count + ""));
        }
        if (since_id != 0) {
            requestParams.add(new BasicNameValuePair("since_id", since_id + ""));
        }
        if (max_id != 0) {
            requestParams.add(new BasicNameValuePair("max_id", max_id + ""));
        }
        // classifyid is added in both branches, so the timeline request also carries
        // classifyid=-1.
        requestParams.add(new BasicNameValuePair("classifyid", typeId + ""));
        String url = "http://app.campus-portal.example/mobileAPI/Read/MiniBlog.ashx";
        String date = NetUtils.postRequest(url, requestParams, null);
        CommonData customer;
        try {
            // Any exception while turning the body into CommonData ends the call with null before
            // any post is built.
            customer = JSONHelper.parseObject(date, CommonData.class);
        } catch (Exception e) {
            return null;
        }
        try {
            // The CommonData data string is itself JSON text; its "MiniBlogs" field is read as a
            // string and parsed again as an array.
            JSONObject jobject = new JSONObject(customer.getData());
            UserInfo myInfo = UserManager.getInstance().getMyInfo();
            // 解析content
            JSONArray jsonArray = new JSONArray(jobject.getString("MiniBlogs"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                MiniBlog minBlogInfor = new MiniBlog();
                minBlogInfor.setMiniBlogId(jObject.getInt("id"));
                minBlogInfor.setTypeId(jObject.getInt("menuid"));
                String content = jObject.getString("content");
                // Content passes through chekcImageTag, which drops a trailing unclosed <img tag
                // and everything after it; the other listing method stores content as received.
                content = chekcImageTag(content);
                minBlogInfor.setContent(content);
                long posstime = StringUtil.getNumByString(jObject.getString("posttime"));
                minBlogInfor.setPosttime(posstime);
                // The text form of pic_urls is compared with "[]", so an empty array skips this
                // branch and leaves the post's picture paths unset rather than set to an empty
                // array.
                if (!jObject.getString("pic_urls").equals("[]")) {
                    JSONArray jsonArrayPic = jObject.getJSONArray("pic_urls");
                    String picNavPaths[] = null;
                    if (jsonArrayPic.length() != 0) {
                        // The array is one shorter than pic_urls and the loop stops before the
                        // last index, so the last entry is never downloaded or listed: three URLs
                        // give two thumbnail paths, and a single URL gives an empty array.
                        picNavPaths = new String[(jsonArrayPic.length() - 1)];
                        for (int j = 0; j < jsonArrayPic.length() - 1; j++) {
                            String imgUrl;
                            String netPath = jsonArrayPic.get(j).toString();
                            // Paths that already start with "http:" are used as they are; anything
                            // else, such as a relative "/upload/a.jpg", gets the portal host
                            // prefixed.
                            if (netPath.startsWith("http:")) {
                                imgUrl = netPath;
                            } else {
                                imgUrl = "http://app.campus-portal.example" + netPath;
                            }
                            // Both cache paths use only the file name taken from the server path,
                            // so two posts whose images share a file name map to the same cached
                            // file and thumbnail.
                            String imgPath = Global.IMGNAV_CACHE_PATH + StringUtil.getPathFileName(netPath);
                            String thubPath = Global.THUBNAV_CACHE_PATH + StringUtil.getPathFileName(netPath);
                            // Download and thumbnail errors are printed and skipped, and the
                            // thumbnail path is still stored below, so a post can list a path
                            // whose file was not written.
                            try {
                                ImageHelper.saveNetImgToNative(imgUrl, imgPath, 3000);
                                ImageHelper.buildThumImg(imgPath, thubPath, 100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            picNavPaths[j] = thubPath;
                        }
                    }
                    minBlogInfor.setPicsNavPath(picNavPaths);
                }
                // commentCount is read after the pictures, so a post missing that field throws
                // after its images were already fetched, and that post is not added.
                minBlogInfor.setCommentCount(jObject.getInt("commentCount"));
                miniBlogInfors.add(minBlogInfor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return miniBlogInfors;
    }

    /**
     * 根据ID获取校讯详情
     * 
     * @param miniblogId
     * @return
     * @throws Exception
     */
    public MiniBlog getMiniBlogDetailById(int miniblogId) throws Exception {
        // Unlike the list calls, any failure from the request, the parsing or a missing field
        // propagates to the caller instead of being caught, so no partly built post is returned.
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_detail"));
        requestParams.add(new BasicNameValuePair("miniblogid", String.valueOf(miniblogId)));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String url = "http://app.campus-portal.example/mobileAPI/Read/MiniBlog.ashx";
        String date = NetUtils.postRequest(url, requestParams, null);
        CommonData customer = JSONHelper.parseObject(date, CommonData.class);
        JSONObject jobject = new JSONObject(customer.getData());
        // 解析content
        MiniBlog miniBlog = new MiniBlog();
        // The id comes from the argument rather than the reply. The detail reply uses capitalised
        // keys (Content, PostTime, MenuID, MenuName, PicUrls), unlike the list replies.
        miniBlog.setMiniBlogId(miniblogId);
        // Content is stored unchanged here, without the chekcImageTag trim, and the comment count
        // is not set; the category name is set only by this method.
        miniBlog.setContent(jobject.getString("Content"));
        miniBlog.setPosttime(StringUtil.getNumByString(jobject.getString("PostTime")));
        miniBlog.setTypeId(jobject.getInt("MenuID"));
        miniBlog.setType(jobject.getString("MenuName"));
        // Same picture rule as the lists: an empty PicUrls leaves the paths unset; otherwise all
        // but the last URL are cached and turned into thumbnail paths.
        if (!jobject.getString("PicUrls").equals("[]")) {
            JSONArray jsonArrayPic = jobject.getJSONArray("PicUrls");
            String picNavPaths[] = null;
            if (jsonArrayPic.length() != 0) {
                picNavPaths = new String[(jsonArrayPic.length() - 1)];
                for (int j = 0; j < jsonArrayPic.length() - 1; j++) {
                    String imgUrl;
                    String netPath = jsonArrayPic.get(j).toString();
                    if (netPath.startsWith("http:")) {
                        imgUrl = netPath;
                    } else {
                        imgUrl = "http://app.campus-portal.example" + netPath;
                    }
                    String imgPath = Global.IMGNAV_CACHE_PATH + StringUtil.getPathFileName(netPath);
                    String thubPath = Global.THUBNAV_CACHE_PATH + StringUtil.getPathFileName(netPath);
                    // Image errors are the one failure this method swallows instead of passing on.
                    try {
                        ImageHelper.saveNetImgToNative(imgUrl, imgPath, 3000);
                        ImageHelper.buildThumImg(imgPath, thubPath, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    picNavPaths[j] = thubPath;
                }
            }
            miniBlog.setPicsNavPath(picNavPaths);
        }

        return miniBlog;
    }

    /**
     * 获取用户的校讯信息
     * 
     * @param userId
     * @param page
     * @param count
     * @param since_id
     * @param max_id
     * @param typeId
     * @return
     * @throws Exception
     */
    public List<MiniBlog> getUserMiniBlogInfors(int userId, int page, int count, int since_id, int max_id, int typeId)
            throws Exception {
        // Returns null when the reply is not CommonData or when page is past page_count. Any other
        // failure is printed and rethrown as a plain Exception with a fixed message, so callers
        // cannot tell a missing field from a transport error by type.
        List<MiniBlog> miniBlogInfors = new ArrayList<MiniBlog>();
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_user_timeline"));
        // uid is always sent, even when it is 0, and this request carries no token or client pair.
        requestParams.add(new BasicNameValuePair("uid", userId + ""));
        if (page != 0) {
            requestParams.add(new BasicNameValuePair("page", page + ""));
        }
        if (count != 0) {
            requestParams.add(new BasicNameValuePair("count", count + ""));
        }
        if (since_id != 0) {
            requestParams.add(new BasicNameValuePair("since_id", since_id + ""));
        }
        if (max_id != 0) {
            requestParams.add(new BasicNameValuePair("max_id", max_id + ""));
        }
        // Here -1 means no category filter, so classifyid is left out, whereas the own-timeline
        // method always sends it.
        if (typeId != -1) {
            requestParams.add(new BasicNameValuePair("classifyid", typeId + ""));
        }
        String url = "http://app.campus-portal.example/mobileAPI/Read/MiniBlog.ashx";
        String date = NetUtils.postRequest(url, requestParams, null);
        try {
            CommonData customer;
            try {
                customer = JSONHelper.parseObject(date, CommonData.class);
            } catch (Exception e) {
                miniBlogInfors = null;
                // Returning from inside the outer try skips its catch, so a parse failure yields
                // null rather than the rethrown exception.
                return miniBlogInfors;
            }
            JSONObject jobject = new JSONObject(customer.getData());
            int page_count = jobject.getInt("page_count");
            // A page_count below the requested page means the caller has paged past the end:
            // page_count 3 with page 4 returns null. Page 0, which is not sent, passes whenever
            // page_count is 0 or more.
            if (page_count < page) {
                miniBlogInfors = null;
            } else {
                // 解析content
                JSONArray jsonArray = new JSONArray(jobject.getString("MiniBlogs"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    MiniBlog minBlogInfor = new MiniBlog();
                    minBlogInfor.setMiniBlogId(jObject.getInt("id"));
                    minBlogInfor.setTypeId(jObject.getInt("menuid"));
                    // Content is stored as received here, without the chekcImageTag trim applied
                    // by getMiniBlogInfors.
                    minBlogInfor.setContent(jObject.getString("content"));
                    long posstime = StringUtil.getNumByString(jObject.getString("posttime"));
                    minBlogInfor.setPosttime(posstime);
                    if (!jObject.getString("pic_urls").equals("[]")) {

                        JSONArray jsonArrayPic = jObject.getJSONArray("pic_urls");
                        String picNavPaths[] = null;
                        if (jsonArrayPic.length() != 0) {
                            picNavPaths = new String[(jsonArrayPic.length() - 1)];
                            for (int j = 0; j < jsonArrayPic.length() - 1; j++) {
                                String imgUrl;
                                String netPath = jsonArrayPic.get(j).toString();
                                if (netPath.startsWith("http:")) {
                                    imgUrl = netPath;
                                } else {
                                    imgUrl = "http://app.campus-portal.example" + netPath;
                                }
                                String imgPath = Global.IMGNAV_CACHE_PATH + StringUtil.getPathFileName(netPath);
                                String thubPath = Global.THUBNAV_CACHE_PATH + StringUtil.getPathFileName(netPath);
                                try {
                                    ImageHelper.saveNetImgToNative(imgUrl, imgPath, 3000);
                                    ImageHelper.buildThumImg(imgPath, thubPath, 100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                picNavPaths[j] = thubPath;
                            }
                        }
                        minBlogInfor.setPicsNavPath(picNavPaths);
                    }
                    // A post missing commentCount throws; the outer catch then rethrows, and the
                    // whole list is discarded.
                    minBlogInfor.setCommentCount(jObject.getInt("commentCount"));
                    miniBlogInfors.add(minBlogInfor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("网络故障");
        }

        return miniBlogInfors;
    }

    /**
     * 分页获取校讯评论
     * 
     * @param miniBlogId
     * @param page
     * @return
     */
    public List<CommentInfo> getMiniBlogComments(int miniBlogId, int page) {

        // Returns an empty list when the reply contains "error_code" or when page exceeds
        // PageCount. Returns null when any exception is thrown, including one thrown by an avatar
        // download, because those calls have no try of their own.
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_comment"));
        requestParams.add(new BasicNameValuePair("miniblogid", miniBlogId + ""));
        // page is always sent, even when it is 0, and this request carries no token or client.
        requestParams.add(new BasicNameValuePair("page", page + ""));
        List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
        try {
            String url = "http://app.campus-portal.example/mobileAPI/Read/MiniBlogComment.ashx";
            String date = NetUtils.postRequest(url, requestParams, null);
            // This is a plain substring search: "error_code" anywhere in the body, even inside
            // comment text, makes the method return the empty list without parsing.
            Pattern pattern = Pattern.compile("error_code");
            Matcher matcher = pattern.matcher(date);
            if (!matcher.find()) {
                CommonData customer = JSONHelper.parseObject(date, CommonData.class);
                JSONObject datas = new JSONObject(customer.getData());
                // PageCount 2 with page 3 returns the empty list, while a page equal to PageCount
                // is still parsed.
                if (datas.getInt("PageCount") >= page) {
                    JSONArray jsonObject = new JSONArray(datas.getString("MiniBlogComments"));
                    for (int i = 0; i < jsonObject.length(); i++) {
                        JSONObject obData = jsonObject.getJSONObject(i);
                        // The reply array is read before the entry is built, so a comment without
                        // ReplyComment throws and the whole result becomes null.
                        JSONArray subComment = obData.getJSONArray("ReplyComment");
                        CommentInfo commInfo = new CommentInfo();
                        commInfo.setCommentId(obData.getInt("Id"));
                        commInfo.setUserId(obData.getInt("UserId"));
                        commInfo.setNickname(obData.getString("UserName"));
                        String name = obData.getString("UserHeader");
                        // Avatar paths are always treated as host-relative. The image is saved
                        // under SMALL_HEADIMG_PATH by its file name, and that local path, not the
                        // URL, is stored.
                        String imgUrl = "http://app.campus-portal.example" + name;
                        String imgPath = Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(name);
                        ImageHelper.saveNetImgToNative(imgUrl, imgPath, 3000);
                        commInfo.setHeadpicNav(imgPath);
                        commInfo.setPosttime(StringUtil.getNumByString(obData.getString("PostTime")));
                        commInfo.setContent(obData.getString("Content"));
                        int childrenCount = subComment.length();
                        commInfo.setChildrenCount(childrenCount);
                        // Top-level entries get level 0 and the post id as bindId; each reply
                        // below gets level 1 and this comment's id as parentId.
                        commInfo.setLevel(0);
                        commInfo.setBindId(miniBlogId);
                        commentInfos.add(commInfo);
                        // In this page-based variant, replies are attached to their parent through
                        // setChildList and are not added to the returned list, so its size equals
                        // the number of top-level comments.
                        if (childrenCount > 0) {
                            ArrayList<CommentInfo> tlList = new ArrayList<CommentInfo>();
                            // This reads ReplyComment a second time; it holds the same entries as
                            // subComment above.
                            JSONArray childrenComments = obData.getJSONArray("ReplyComment");
                            for (int j = 0; j < childrenComments.length(); j++) {
                                JSONObject chilData = childrenComments.getJSONObject(j);
                                CommentInfo childCommInfo = new CommentInfo();
                                childCommInfo.setCommentId(chilData.getInt("Id"));
                                childCommInfo.setUserId(chilData.getInt("UserId"));
                                childCommInfo.setNickname(chilData.getString("UserName"));
                                String childPath = chilData.getString("UserHeader");
                                String imgUrl2 = "http://app.campus-portal.example"+ childPath;
                                String imgPath2 = Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(childPath);
                                ImageHelper.saveNetImgToNative(imgUrl2, imgPath2, 3000);
                                childCommInfo.setHeadpicNav(imgPath2);
                                childCommInfo.setPosttime(StringUtil.getNumByString(chilData.getString("PostTime")));
                                childCommInfo.setContent(chilData.getString("Content"));
                                childCommInfo.setLevel(1);
                                // Replies here also get type 0, which the max_id variant leaves
                                // unset.
                                childCommInfo.setType(0);
                                childCommInfo.setBindId(miniBlogId);
                                childCommInfo.setParentId(commInfo.getCommentId());
                                tlList.add(childCommInfo);
                            }
                            commInfo.setChildList(tlList);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            commentInfos = null;
        }
        return commentInfos;
    }

    /**
     * 获取校讯评论
     * 
     * @param miniBlogId
     * @param oldCommentInfos
     * @return
     */
    public List<CommentInfo> getMiniBlogComments(int miniBlogId, List<CommentInfo> oldCommentInfos) {
        // max_id gets the comment id of the last top-level entry; replies follow their parent in
        // the list.
        int mix_id = 0;
        // A null list throws here, before the try below, and is not caught. An empty list leaves
        // max_id at 0, which is still sent.
        for (CommentInfo c : oldCommentInfos) {
            if (c.getLevel() == 0) mix_id = c.getCommentId(); // 当前页中最后一条顶层评论的id
        }
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_comment"));
        requestParams.add(new BasicNameValuePair("miniblogid", miniBlogId + ""));
        // No page number is sent in this variant, and the reply is parsed without any PageCount
        // check.
        requestParams.add(new BasicNameValuePair("max_id", mix_id + ""));
        List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
        try {
            String url = "http://app.campus-portal.example/mobileAPI/Read/MiniBlogComment.ashx";
            String date = NetUtils.postRequest(url, requestParams, null);
            Pattern pattern = Pattern.compile("error_code");
            Matcher matcher = pattern.matcher(date);
            // Same error_code substring guard as the paged variant: a match returns the empty
            // list.
            if (!matcher.find()) {
                CommonData customer = JSONHelper.parseObject(date, CommonData.class);
                JSONObject datas = new JSONObject(customer.getData());
                JSONArray jsonObject = new JSONArray(datas.getString("MiniBlogComments"));
                for (int i = 0; i < jsonObject.length(); i++) {
                    JSONObject obData = jsonObject.getJSONObject(i);
                    JSONArray subComment = obData.getJSONArray("ReplyComment");
                    CommentInfo commInfo = new CommentInfo();
                    commInfo.setCommentId(obData.getInt("Id"));
                    commInfo.setUserId(obData.getInt("UserId"));
                    commInfo.setNickname(obData.getString("UserName"));
                    String name = obData.getString("UserHeader");
                    String imgUrl = "http://app.campus-portal.example" + name;
                    String imgPath = Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(name);
                    ImageHelper.saveNetImgToNative(imgUrl, imgPath, 3000);
                    commInfo.setHeadpicNav(imgPath);
                    commInfo.setPosttime(StringUtil.getNumByString(obData.getString("PostTime")));
                    commInfo.setContent(obData.getString("Content"));
                    int childrenCount = subComment.length();
                    commInfo.setChildrenCount(childrenCount);
                    commInfo.setLevel(0);
                    commInfo.setBindId(miniBlogId);
                    // Unlike the paged variant, the result is flat: each top-level comment is
                    // followed directly by its replies, so A with replies a1 and a2, then B, gives
                    // [A, a1, a2, B]; setChildList is never called.
                    commentInfos.add(commInfo);
                    if (childrenCount > 0) {
                        for (int j = 0; j < subComment.length(); j++) {
                            JSONObject chilData = subComment.getJSONObject(j);
                            CommentInfo childCommInfo = new CommentInfo();
                            childCommInfo.setCommentId(chilData.getInt("Id"));
                            childCommInfo.setUserId(chilData.getInt("UserId"));
                            childCommInfo.setNickname(chilData.getString("UserName"));
                            String name2 = chilData.getString("UserHeader");
                            // Reply avatars, like top-level avatars, prepend only the host to the
                            // path.
                            String imgUrl2 = "http://app.campus-portal.example"+ name2;
                            String imgPath2 = Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(name2);
                            ImageHelper.saveNetImgToNative(imgUrl2, imgPath2, 3000);
                            childCommInfo.setHeadpicNav(imgPath2);
                            childCommInfo.setPosttime(StringUtil.getNumByString(chilData.getString("PostTime")));
                            childCommInfo.setContent(chilData.getString("Content"));
                            childCommInfo.setLevel(1);
                            // Replies get level 1 and their parentId from the top-level comment
                            // just built; type stays at CommentInfo's default.
                            childCommInfo.setBindId(miniBlogId);
                            childCommInfo.setParentId(commInfo.getCommentId());
                            commentInfos.add(childCommInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing field in one reply, discards everything parsed so
            // far and returns null.
            commentInfos = null;
        }
        return commentInfos;
    }

    /**
     * 获取校讯类型信息
     * 
     * @return
     */
    public List<MiniBlogType> getMiniBlogType() {
        // Failures are printed and the categories parsed so far are returned, so an unparseable
        // reply gives an empty list rather than null.
        List<MiniBlogType> miniBlogTypes = new ArrayList<MiniBlogType>();
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_my_classify"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));

        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Read/MiniBlog.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            // Here the data string is a JSON array itself, one object per category with MenuId,
            // MenuName and MiniBlogCount.
            JSONArray types = new JSONArray(customer.getData());
            for (int i = 0; i < types.length(); i++) {
                JSONObject jObject = types.getJSONObject(i);
                MiniBlogType miniBlogType = new MiniBlogType();
                miniBlogType.setTypeId(jObject.getInt("MenuId"));
                miniBlogType.setTypeName(jObject.getString("MenuName"));
                miniBlogType.setContentCount(jObject.getInt("MiniBlogCount"));
                miniBlogTypes.add(miniBlogType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return miniBlogTypes;
    }

    /**
     * 获取用户的校讯类型信息
     * 
     * @param userID 用户Id
     * @return
     */
    public List<MiniBlogType> getUserMiniBlogType(int userID) {
        // Same parsing and failure handling as getMiniBlogType, but the op asks for the categories
        // of the user passed as uid, alongside the shared token.
        List<MiniBlogType> miniBlogTypes = new ArrayList<MiniBlogType>();
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_user_classify"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("uid", userID + ""));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Read/MiniBlog.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            JSONArray types = new JSONArray(customer.getData());
            for (int i = 0; i < types.length(); i++) {
                JSONObject jObject = types.getJSONObject(i);
                MiniBlogType miniBlogType = new MiniBlogType();
                miniBlogType.setTypeId(jObject.getInt("MenuId"));
                miniBlogType.setTypeName(jObject.getString("MenuName"));
                miniBlogType.setContentCount(jObject.getInt("MiniBlogCount"));
                miniBlogTypes.add(miniBlogType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return miniBlogTypes;
    }

    /**
     * 校讯发布
     * 
     * @param typeId
     * @param content
     * @param picturePath
     * @return
     */
    public MiniBlog publishMiniBlog(int typeId, String content, String[] picturePath) {

        // Returns the created post only when the reply flag is "1"; any other flag, or a parse or
        // field error, returns null.
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_send"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        // The post text goes in the "status" field and the category in "classifyId", with a
        // capital I, unlike the read calls.
        requestParams.add(new BasicNameValuePair("status", content));
        requestParams.add(new BasicNameValuePair("classifyId", typeId + ""));

        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/MiniBlog.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            if (customer.getFlag().equals("1")) {
                JSONObject data = new JSONObject(customer.getData());
                MiniBlog minBlog = new MiniBlog();
                minBlog.setMiniBlogId(data.getInt("Id"));
                minBlog.setTypeId(data.getInt("ClassifyId"));
                // The reply mixes key casing (Id, ClassifyId and PostTime, but lower-case
                // content), and no picture paths or comment count are filled in.
                minBlog.setContent(data.getString("content"));
                long posstime = StringUtil.getNumByString(data.getString("PostTime"));
                minBlog.setPosttime(posstime);
                return minBlog;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 删除校讯
     * 
     * @param miniBlogId
     * @return
     */
    public boolean deleteMiniBlog(int miniBlogId) {
        boolean success = false;

        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_delete"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        requestParams.add(new BasicNameValuePair("id", miniBlogId + ""));

        String dataStr = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/MiniBlog.ashx", requestParams, null);
        /** 只取第一个逗号前的部分并补上 "}"，再转成json对象解析 */
        try {

            // The reply is cut at its first comma and closed with "}" before parsing, so only the
            // leading field is read: {"flag":"1","msg":"ok"} becomes {"flag":"1"}. This holds only
            // while flag is the first field and its value has no comma; otherwise parsing fails
            // and false is returned.
            String jsonText = dataStr.split(",")[0] + "}";
            JSONObject jsonObject = new JSONObject(jsonText);
            if (jsonObject.getString("flag").equals("1")) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 移动校讯到新的类型
     * 
     * @param miniBlogId
     * @param typeId
     * @return true if success.
     */
    public boolean moveMiniBlog(int miniBlogId, int typeId) {
        boolean success = false;
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_move"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        // The post id goes in "bid" and the target category in "classifyid"; the result is true
        // only for flag "1" and false on any other flag or failure.
        requestParams.add(new BasicNameValuePair("bid", miniBlogId + ""));
        requestParams.add(new BasicNameValuePair("classifyid", typeId + ""));
        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/MiniBlog.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            if (customer.getFlag().equals("1")) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 发布校讯评论
     * 
     * @param miniBlogId
     * @param content
     * @param commentid 要回复的评论ID，0 表示直接评论校讯
     * @return
     */
    public CommentInfo publishMiniblogComment(int miniBlogId, String content, int commentid) {
        // A commentid of 0 posts a top-level comment, and the returned entry gets level 0. Any
        // other id posts a reply, which gets level 1 and its parentId from the reply's CommentID.
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_comment_send"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        requestParams.add(new BasicNameValuePair("content", content));
        // commentid is always sent, including 0, so the server receives an explicit 0 for a
        // top-level comment.
        requestParams.add(new BasicNameValuePair("commentid", commentid + ""));
        requestParams.add(new BasicNameValuePair("miniblogid", miniBlogId + ""));

        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/MiniBlogComment.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            if (customer.getFlag().equals("1")) {
                JSONObject data = new JSONObject(customer.getData());
                CommentInfo comment = new CommentInfo();
                comment.setCommentId(data.getInt("Id"));
                // The returned comment carries only ids, content, author id and time; nickname and
                // avatar path stay at CommentInfo's defaults.
                comment.setParentId(data.getInt("CommentID"));
                comment.setContent(data.getString("Content"));
                comment.setBindId(data.getInt("MiniBlogID"));
                comment.setUserId(data.getInt("Commentator"));
                if (commentid == 0) {
                    comment.setLevel(0);

                } else {
                    comment.setLevel(1);
                }
                long posstime = StringUtil.getNumByString(data.getString("PostTime"));
                comment.setPosttime(posstime);
                return comment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 发布别人校讯评论
     * 
     * @param miniBlogId
     * @param content
     * @param commentid 要回复的评论ID，0 表示直接评论校讯
     * @return
     */
    public CommentInfo publishOtherMiniblogComment(int miniBlogId, String content, int commentid) {
        // Sends the same op and fields as publishMiniblogComment and parses the reply the same
        // way; the two methods differ only by name.
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_comment_send"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        requestParams.add(new BasicNameValuePair("content", content));
        requestParams.add(new BasicNameValuePair("commentid", commentid + ""));
        requestParams.add(new BasicNameValuePair("miniblogid", miniBlogId + ""));

        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/MiniBlogComment.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            if (customer.getFlag().equals("1")) {
                JSONObject data = new JSONObject(customer.getData());
                CommentInfo comment = new CommentInfo();
                comment.setCommentId(data.getInt("Id"));
                comment.setParentId(data.getInt("CommentID"));
                comment.setContent(data.getString("Content"));
                comment.setBindId(data.getInt("MiniBlogID"));
                comment.setUserId(data.getInt("Commentator"));
                if (commentid == 0) {
                    comment.setLevel(0);

                } else {
                    comment.setLevel(1);
                }
                long posstime = StringUtil.getNumByString(data.getString("PostTime"));
                comment.setPosttime(posstime);
                return comment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Makes no request and always returns false.
     */
    public boolean publishSubMiniBlogComment(int subCommntId) {
        return false;
    }

    /**
     * 添加校讯类型
     * 
     * @param typeName 校讯类型
     * @return 新分类，失败时返回null
     */
    public MiniBlogType addMiniBlogType(String typeName) {
        // Returns the new category with its server id and name, leaving its content count unset;
        // returns null on a flag other than "1" or on any failure.
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_classify_add"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        requestParams.add(new BasicNameValuePair("menuName", typeName));
        String url = "http://app.campus-portal.example/mobileAPI/Write/MiniBlog.ashx";
        String date = NetUtils.postRequest(url, requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            if (customer.getFlag().equals("1")) {
                JSONObject data = new JSONObject(customer.getData());
                MiniBlogType miniBlogType = new MiniBlogType();
                miniBlogType.setTypeId(data.getInt("Id"));
                miniBlogType.setTypeName(data.getString("MenuName"));
                return miniBlogType;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 修改某个校讯类型的名字
     * 
     * @param typeId 要修改的类型的id
     * @param typeName 改成修改成的名字
     * @return false 修改名字失败, true 修改名字成功
     */
    public boolean editMiniBlogType(int typeId, String typeName) {
        // Returns true only when the reply flag is "1". A parse error or a missing flag is caught
        // and gives false.
        boolean success = false;
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_classify_edit"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        requestParams.add(new BasicNameValuePair("menuName", typeName));
        requestParams.add(new BasicNameValuePair("classifyId", typeId + ""));
        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/MiniBlog.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            if (customer.getFlag().equals("1")) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 删除校讯类型
     * 
     * @param typeId 要删除类型ID
     * @return false 删除失败, true 删除成功
     */
    public boolean deleteMiniBlogType(int typeId) {
        boolean success = false;
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        // The category id is sent as "classifyId"; any failure gives false rather than an
        // exception.
        requestParams.add(new BasicNameValuePair("op", "miniblog_classify_delete"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        requestParams.add(new BasicNameValuePair("classifyId", typeId + ""));
        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/MiniBlog.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            if (customer.getFlag().equals("1")) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 调整校讯类型顺序
     * 
     * @param newTypeSequence 新的类型排队，如，21,23,45,34,32,22
     * @return
     */
    public boolean moveMiniBlogType(String newTypeSequence) {
        boolean success = false;
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_classify_sort"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        // The sequence string is passed through as given, e.g. "21,23,45" in the order the
        // categories should appear; nothing here splits or checks it.
        requestParams.add(new BasicNameValuePair("classifyids", newTypeSequence));
        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/MiniBlog.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            if (customer.getFlag().equals("1")) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * 删除校讯评论
     * 
     * @param bindId
     * @param commentId
     * @return
     * @throws Exception
     */
    public boolean deleteComment(int bindId, int commentId) throws Exception {
        // Unlike the other write calls, a request or parse exception propagates to the caller. A
        // null CommonData gives false because of the null check before getFlag.
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_comment_delete"));
        requestParams.add(new BasicNameValuePair("miniblogid", String.valueOf(bindId)));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        requestParams.add(new BasicNameValuePair("commentid", String.valueOf(commentId)));
        String url = "http://app.campus-portal.example/mobileAPI/Write/MiniBlogComment.ashx";
        String date = NetUtils.postRequest(url, requestParams, null);
        CommonData customer = JSONHelper.parseObject(date, CommonData.class);
        if (customer != null && customer.getFlag().equals("1")) {
            return true;
        }
        return false;
    }

    public Boolean editMiniBlog(int miniBlogId, int typeId, String content) {
        // Returns true only for flag "1"; a failed parse or any other flag gives false, so the
        // boxed result is never null. The post id goes in "bid", the category in "classifyid" and
        // the text in "content".
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        requestParams.add(new BasicNameValuePair("op", "miniblog_edit"));
        requestParams.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        requestParams.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        requestParams.add(new BasicNameValuePair("bid", miniBlogId + ""));
        requestParams.add(new BasicNameValuePair("classifyid", typeId + ""));
        requestParams.add(new BasicNameValuePair("content", content));
        String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/MiniBlog.ashx", requestParams, null);
        try {
            CommonData customer = JSONHelper.parseObject(date, CommonData.class);
            if (customer.getFlag().equals("1")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    // 最后一个 <img 标签若未闭合，则截掉该标签及其后内容
    private String chekcImageTag(String content) {
        // Finds the last "<img" by searching again from one past each match: "a<img>b<img" has
        // matches at 1 and 7, so lastIndex ends at 7.
        int index = content.indexOf("<img");
        int lastIndex = 0;
        while (index >= 0) {
            lastIndex = index;
            index = content.indexOf("<img", index + 1);
        }
        // lastIndex also stays 0 when the only "<img" is at the very start, so such content is
        // returned unchanged even if that tag is unclosed.
        if (lastIndex != 0) {
            index = content.indexOf(">", lastIndex);
            // With no ">" anywhere after the last tag, the tag is cut off: "abc<img src=x" becomes
            // "abc", while "abc<img src=x>" is kept whole.
            if (index < 0) {
                return content = content.substring(0, lastIndex);
            }
        }
        return content;
    }

}
