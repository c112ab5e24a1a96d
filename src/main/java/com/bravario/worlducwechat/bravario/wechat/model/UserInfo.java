/*
 * Profile record for one user: identity (username, nickname, JID, numeric id), contact and region
 * details, head-image paths, the viewer's relation, a selection flag, and optional nested resource
 * counters and details. Two static helpers put a head image into an ImageView. setNavHead reads a
 * local file and falls back to Global's default drawable. setNetHead maps default names or an
 * empty path to a bundled logo, sends paths inside Global.BRAVARIO_DIR to the local loader in
 * GlobalSet, and sends anything else to its network loader.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;

import java.io.File;

/**
 * 用户登陆返回信息
 *
 */

public class UserInfo {

    /**
     * 用户与自己关系
     */
    public static final int RELATION_STRANGER = 0; // 陌生人
    public static final int RELATION_FRIEND = 1; // 好友
    public static final int RELATION_SELF = 2; // 自己

    /**
     * 用户类型
     */
    public static final int TYPE_OTHER = 0; // 其它用户
    public static final int TYPE_STUDENT = 1; // 学生用户
    public static final int TYPE_TEACHER = 2; // 教师用户

    /**
     * 用户名
     */
    private String username;
    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 用户JID
     */
    private String jid;

    /**
     * ERP姓名
     */
    private String euserName;

    /**
     * ERP user id kept as text next to euserName; it is set only through the full constructor or
     * setEuserId.
     */
    private String euserId;

    /**
     * 用户worlducid
     */
    private int bravarioId;

    /**
     * 用户类型
     */
    private String type;

    /**
     * 电子邮箱
     */
    private String email;

    /**
     * 性别
     */
    private String sex;

    /**
     * 省份
     */
    private String province;

    /**
     * 地区
     */
    private String city;

    /**
     * 是否是企业用户1是，0否
     */
    private int isenterprise;

    /**
     * 头像下载路径
     */
    private String headImgNetPath;
    /**
     * 头像本地路径
     */
    private String headImgNavPath;

    /**
     * 昵称拼音
     */
    private String quanPin;
    /**
     * Nested counters for this user; the full constructor does not take it, so it stays null until
     * setUserResource is called.
     */
    private UserResource userResource;

    /**
     * The decoded head image is held only in memory; the transient modifier keeps it out of any
     * serialized form that honours that modifier.
     */
    private transient Bitmap headBitmap;

    /**
     * 当前用户与登陆用户的关系
     */
    private int relation;

    /**
     * UI selection flag, set through the full constructor or setSelect and read through
     * isSelect().
     */
    private boolean isSelect;

    /**
     * 返回详细信息
     */
    private UserDetails userDetails;

    /**
     * Parameter order differs from field order: jID is the third argument, and headImgNavPath
     * comes before headImgNetPath, so callers must match positions with care. userResource,
     * headBitmap and userDetails are not taken here and stay null.
     */
    public UserInfo(String username, String nickname, String jID,
                    int bravarioId, String type, String quanPin, String email, String sex,
                    String province, String city, int isenterprise,
                    String euserId,
                    String euserName, String headImgNavPath,
                    String headImgNetPath, boolean isSelect, int relation) {
        super();
        this.username = username;
        this.nickname = nickname;
        this.quanPin = quanPin;
        this.jid = jID;
        this.bravarioId = bravarioId;
        this.type = type;
        this.email = email;
        this.sex = sex;
        this.province = province;
        this.city = city;
        this.isenterprise = isenterprise;
        this.euserId = euserId;
        this.euserName = euserName;
        this.headImgNavPath = headImgNavPath;
        this.headImgNetPath = headImgNetPath;
        this.isSelect = isSelect;
        this.relation = relation;
    }

    /**
     * Leaves every reference field null and every int 0, so relation starts equal to
     * RELATION_STRANGER.
     */
    public UserInfo() {

    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public int getIsenterprise() {
        return isenterprise;
    }

    public void setIsenterprise(int isenterprise) {
        this.isenterprise = isenterprise;
    }

    public UserResource getUserResource() {
        return userResource;
    }

    public void setUserResource(UserResource userResource) {
        this.userResource = userResource;
    }

    public Bitmap getHeadBitmap() {
        return headBitmap;
    }

    public void setHeadBitmap(Bitmap headBitmap) {
        this.headBitmap = headBitmap;
    }

    public String getEuserId() {
        return euserId;
    }

    public void setEuserId(String euserId) {
        this.euserId = euserId;
    }

    public String getQuanPin() {
        return quanPin;
    }

    public void setQuanPin(String quanPin) {
        this.quanPin = quanPin;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jID) {
        this.jid = jID;
    }

    public int getBravarioId() {
        return bravarioId;
    }

    public void setBravarioId(int bravarioId) {
        this.bravarioId = bravarioId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEuserName() {
        return euserName;
    }

    public void setEuserName(String euserName) {
        this.euserName = euserName;
    }

    public String getHeadImgNavPath() {
        return headImgNavPath;
    }

    public void setHeadImgNavPath(String headImgNavPath) {
        this.headImgNavPath = headImgNavPath;
    }

    public String getHeadImgNetPath() {
        return headImgNetPath;
    }

    public void setHeadImgNetPath(String headImgNetPath) {
        this.headImgNetPath = headImgNetPath;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * 加载头像
     *
     * @param navPath
     */
    public static void setNavHead(String navPath, ImageView iv) {
        // navPath must be non-null, because new File(null) throws NullPointerException before any
        // check runs.
        File file = new File(navPath);
        // The default drawable is used when no file exists at navPath, and also when navPath
        // equals Global.DEFAULT_HEADIMG_PATH even if that file exists, so the default path is
        // never decoded.
        if (!file.exists() || navPath.equals(Global.DEFAULT_HEADIMG_PATH)) {
            iv.setImageDrawable(Global.DEFAULT_HEADIMG_DRAWABLE);
        } else {
            // Decoding runs synchronously on the caller's thread, which must also be the UI thread
            // because the result is then set on iv.
            Bitmap user = BitmapFactory.decodeFile(navPath);
            iv.setImageBitmap(user);
        }
    }

    /**
     * 加载头像
     *
     * @param netPath
     */
    public static void setNetHead(String netPath, ImageView ivHeadImg) {
        // A path ending in "default_1.jpg" or "default.jpg", or one that StringUtil.isEmpty
        // reports as empty, gets the bundled logo3 drawable. For example, ".../head/default_1.jpg"
        // never reaches either GlobalSet loader.
        if (netPath.endsWith("default_1.jpg") || netPath.endsWith("default.jpg") || StringUtil.isEmpty(netPath)) {
            ivHeadImg.setImageResource(R.drawable.logo3);
        } else {
            // This is a substring match, so Global.BRAVARIO_DIR anywhere in the string, not only
            // as a prefix, selects the local branch.
            if (netPath.contains(Global.BRAVARIO_DIR)) {
                //按本地方式处理
                GlobalSet.showNavHeadImg(netPath, ivHeadImg);
                // Returning here keeps a local path from also being passed to showNetHeadImg
                // below.
                return;
            }
            // Every remaining non-default path, such as a remote address, goes to the network
            // loader.
            GlobalSet.showNetHeadImg(netPath, ivHeadImg);
        }
    }

}
