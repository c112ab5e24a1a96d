/*
 * Mutable profile of free-text fields, all strings, so an empty value and an unset (null) value
 * are told apart only by the caller. No field is validated or normalized here; each is stored and
 * returned as given.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 用户详细资料
 */
public class UserDetails {
    /**
     * 空间名称
     */
    private String spaceName;
    /**
     * 个人简介
     */
    private String presentation;
    /**
     * 家乡省份（名称）
     */
    private String homeProv;
    /**
     * 家乡城市（名称）
     */
    private String homeCity;
    /**
     * 生日
     */
    private String birthday;
    private String qq;
    /**
     * 手机
     */
    private String mobile;

    public String getSpaceName() {
        return spaceName;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public String getPresentation() {
        return presentation;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    public String getHomeProv() {
        return homeProv;
    }

    public void setHomeProv(String homeProv) {
        this.homeProv = homeProv;
    }

    public String getHomeCity() {
        return homeCity;
    }

    public void setHomeCity(String homeCity) {
        this.homeCity = homeCity;
    }

    /**
     * Kept as text with no format enforced, so any date arithmetic needs the caller to parse it
     * first.
     */
    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * Stored as text, so leading zeros and a leading plus sign survive, which an int or long would
     * drop.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
