/*
 * Carries one reply between screens as a Parcelable. writeToParcel writes the fields in a fixed
 * order and the Parcel constructor reads them back in exactly that order, with the boolean sent as
 * one byte. Any new field must be written and read at the same position in both methods. If it is
 * not, every later value is read from the wrong slot and the object comes back corrupted.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 在评论详情页新增的回复，返回上一页面时传回（Parcelable）
 */
public class TwoLevelCommentReplay implements Parcelable {
    private int id;
    private String content;
    private String posttime;
    private String userid;
    private String username;
    private String headpic_small;
    /**
     * 是否已删除
     */
    private boolean is_delete;

    public TwoLevelCommentReplay() {
    }

    /**
     * Reads id, then the five strings, then one byte, mirroring writeToParcel. Any byte other than
     * 0 counts as true.
     */
    protected TwoLevelCommentReplay(Parcel in) {
        id = in.readInt();
        content = in.readString();
        posttime = in.readString();
        userid = in.readString();
        username = in.readString();
        headpic_small = in.readString();
        is_delete = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeString(posttime);
        dest.writeString(userid);
        dest.writeString(username);
        dest.writeString(headpic_small);
        // The flag is sent as byte 1 for true and 0 for false, matching the read in the
        // constructor.
        dest.writeByte((byte) (is_delete ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only case this flag
        // marks.
        return 0;
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild instances. newArray only
     * allocates the array and leaves every slot null.
     */
    public static final Creator<TwoLevelCommentReplay> CREATOR = new Creator<TwoLevelCommentReplay>() {
        @Override
        public TwoLevelCommentReplay createFromParcel(Parcel in) {
            return new TwoLevelCommentReplay(in);
        }

        @Override
        public TwoLevelCommentReplay[] newArray(int size) {
            return new TwoLevelCommentReplay[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPosttime() {
        return posttime;
    }

    public void setPosttime(String posttime) {
        this.posttime = posttime;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadpic_small() {
        return headpic_small;
    }

    public void setHeadpic_small(String headpic_small) {
        this.headpic_small = headpic_small;
    }

    public boolean isIs_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }
}
