/*
 * Process-wide store for blogs and comments held offline, in four lists: unpublished blogs,
 * unpublished comments, draft blogs and draft comments. Adding an unpublished item sets the
 * hasUnPublishData flag, while drafts do not; the getters hand out the live lists, so callers
 * change them in place.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线数据缓存管理
 */
public class OfflineDataManager {
    /**
     * 静态实例
     */
    private static OfflineDataManager dataManager;
    /**
     * 关键变量
     */
    int blogId=-1;
    int comId=-1;
    //是否有未发表数据
    private Boolean hasUnPublishData;
    private List<MiniBlog> unPubBlogs;
    private List<CommentInfo> unPubComs;
    private List<MiniBlog> draftBlogs;
    private List<CommentInfo> draftComs;

    /**
     * 私有构造方法
     */
    private OfflineDataManager() {
        super();
        hasUnPublishData=false;
        unPubBlogs=new ArrayList<MiniBlog>();
        unPubComs=new ArrayList<CommentInfo>();
        draftBlogs=new ArrayList<MiniBlog>();
        draftComs=new ArrayList<CommentInfo>();
    }

    /**
     * 取唯一静态实例
     */
    public static OfflineDataManager getInstance() {
        // Created on the first call; every later call returns that same object.
        if (dataManager == null) {
            dataManager = new OfflineDataManager();
        }
        return dataManager;
    }
    public void addUnPubBlogs(int typeId, String contentString,String[] picsNavPath){
        MiniBlog miniBlog=new MiniBlog();
        miniBlog.setTypeId(typeId);
        // The counter's value is used before it is decremented, so the first unpublished blog gets
        // -1 and the second -2.
        miniBlog.setMiniBlogId(blogId);
        miniBlog.setContent(contentString);
        miniBlog.setPicsNavPath(picsNavPath);
        miniBlog.setIsPublishFail(true);

        unPubBlogs .add(miniBlog);
        hasUnPublishData=true;
        blogId--;
    }
    /**
     * Draft blogs get no id from the counter and do not set the unpublished flag.
     */
    public void addDraftBlogs(int typeId, String contentString,String[] picsNavPath){
        MiniBlog miniBlog=new MiniBlog();
        miniBlog.setTypeId(typeId);
        miniBlog.setContent(contentString);
        miniBlog.setPicsNavPath(picsNavPath);
        miniBlog.setIsPublishFail(true);
        draftBlogs.add(miniBlog);
    }
    /**
     * Here blogId is the parameter, which hides the counter field of the same name.
     */
    public void addUnPubComs(int blogId,int parentId, String contentString){
        CommentInfo commentInfo=new CommentInfo();
        // The comment's bind id is the blogId parameter, linking it to its blog.
        commentInfo.setBindId(blogId);
        commentInfo.setParentId(parentId);
        commentInfo.setContent(contentString);
        commentInfo.setIsPublishFail(true);
        unPubComs .add(commentInfo);
        hasUnPublishData=true;
        comId--;

    }
    public void addDraftComs(int blogId,int parentId, String contentString) {
        CommentInfo commentInfo = new CommentInfo();
        commentInfo.setParentId(parentId);
        commentInfo.setContent(contentString);
        commentInfo.setIsPublishFail(true);
        draftComs.add(commentInfo);
    }

    public List<MiniBlog> getDraftBlogs() {
        return draftBlogs;
    }

    public List<CommentInfo> getDraftComs() {
        return draftComs;
    }

    public Boolean getHasUnPublishData() {
        return hasUnPublishData;
    }

    public List<MiniBlog> getUnPubBlogs() {
        return unPubBlogs;
    }

    public List<CommentInfo> getUnPubComs() {
        return unPubComs;
    }

    /**
     * Only this setter clears the flag; nothing here empties the lists.
     */
    public void setHasUnPublishData(Boolean hasUnPublishData) {
        this.hasUnPublishData = hasUnPublishData;
    }
}
