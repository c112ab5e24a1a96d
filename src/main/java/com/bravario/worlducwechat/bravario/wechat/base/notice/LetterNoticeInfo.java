/*
 * Summary of one private conversation for a list row. It adds a title, content, the other party's
 * id and name, and a message count to the NoticeInfo fields.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

/**
 * 私信会话（类型1）
 */
public class LetterNoticeInfo extends NoticeInfo {
	// 私信标题
	private String title;
	// 私信内容
	private String content;
	// 对话方ID
	private int talkerId;
	// 对话方名字
	private String talkerName;
	// 会话中的私信条数
	private int count;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The other participant's id; it reads 0, the int default, until a setter runs.
	 */
	public int getTalkerId() {
		return talkerId;
	}

	public void setTalkerId(int talkerId) {
		this.talkerId = talkerId;
	}

	public String getTalkerName() {
		return talkerName;
	}

	public void setTalkerName(String talkerName) {
		this.talkerName = talkerName;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
