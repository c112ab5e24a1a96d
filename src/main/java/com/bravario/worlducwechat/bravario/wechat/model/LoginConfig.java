/*
 * Mutable settings gathered at login: the IM connection target (host, port and service name) and
 * details of the newest app version. Port is a primitive int, so an unset port reads 0 rather than
 * null, and a caller must treat 0 as missing before connecting. The update fields are plain text
 * as received.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 登录配置：IM服务器地址及版本更新信息
 */
public class LoginConfig {
    /**
     * IM服务器地址
     */
    private String xmppHost;
    /**
     * IM服务器端口
     */
    private int xmppPort;
    /**
     * IM服务名（用户JID的域名部分）
     */
    private String xmppServiceName;

    /**
     * 最新版本号
     */
    private String updateVersion;
    /**
     * 更新说明
     */
    private String updateDescription;
    /**
     * 新版本下载地址
     */
    private String updateApkurl;
    /**
     * 新版本发布时间
     */
    private String updateTime;

    public String getXmppHost() {
        return xmppHost;
    }

    public void setXmppHost(String xmppHost) {
        this.xmppHost = xmppHost;
    }

    /**
     * Returns 0 when no port was set, which is not a usable port to connect to.
     */
    public int getXmppPort() {
        return xmppPort;
    }

    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    public String getXmppServiceName() {
        return xmppServiceName;
    }

    public void setXmppServiceName(String xmppServiceName) {
        this.xmppServiceName = xmppServiceName;
    }

    /**
     * The version is kept as text. Comparing versions as strings puts "1.10" before "1.9", so
     * ordering two versions needs numeric parsing of each part.
     */
    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getUpdateApkurl() {
        return updateApkurl;
    }

    public void setUpdateApkurl(String updateApkurl) {
        this.updateApkurl = updateApkurl;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
