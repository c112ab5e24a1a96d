/*
 * Adds a title, content, a secrecy flag and a recipient list to the fields inherited from
 * NoticeInfo. It has plain getters and setters and no checks, and the recipient list stays null
 * until it is set.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.List;

/**
 * 电子公告（类型4）
 */
public class BbsNoticeInfo extends NoticeInfo {
	// 公告标题
	private String title;
	// 公告内容
	private String content;
	// 是否为保密公告（不显示接收人）
	private boolean secret;
	// 接收人列表（详情中获取）
	private List<UserInfo> sendUserList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isSecret() {
		return secret;
	}

	public void setSecret(boolean secret) {
		this.secret = secret;
	}

	/**
	 * Returns the stored list itself, so a caller that changes it changes this notice.
	 */
	public List<UserInfo> getSendUserList() {
		return sendUserList;
	}

	public void setSendUserList(List<UserInfo> sendUserList) {
		this.sendUserList = sendUserList;
	}
}
