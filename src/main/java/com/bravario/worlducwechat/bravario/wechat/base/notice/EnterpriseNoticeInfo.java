/*
 * Adds a title and content to the inherited NoticeInfo fields as plain properties with no checks;
 * both stay null until set.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

/**
 * 机构通知（类型5）
 */
public class EnterpriseNoticeInfo extends NoticeInfo {
	// 通知标题
	private String title;
	// 通知内容
	private String content;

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
}
