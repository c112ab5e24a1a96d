/*
 * Plain bean for one message in a private conversation: who sent it and when, its text, its read
 * state and its attachments. letterType and fileMode hold coded ints described on their
 * declarations, and nothing here checks that the values are in range.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import java.util.List;

/**
 * 私信详情中的一条私信
 */
public class LetterDetailInfo {
	// 私信所属会话ID
	private int letterId;
	// 发送时间
	private long time;
	// 私信内容
	private String content;
	// 是否已读
	private boolean isRead;
	// 发送者ID
	private int senderId;
	// 发送者姓名
	private String senderName;
	// 发送者头像
	private String senderHeadNavPath;
	// 0.对方发送  1.自己发送
	private int letterType;
	// 附件列表（服务器路径，或自己发送时的本地路径）
	private List<String> fileList;
	// 附件打开方式：1.本地文件  其它.从服务器下载
	private int fileMode;

	public int getLetterId() {
		return letterId;
	}

	public void setLetterId(int letterId) {
		this.letterId = letterId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderHeadNavPath() {
		return senderHeadNavPath;
	}

	public void setSenderHeadNavPath(String senderHeadNavPath) {
		this.senderHeadNavPath = senderHeadNavPath;
	}

	/**
	 * The int default 0 means the other side sent it, so a new instance counts as incoming until
	 * it is set to 1.
	 */
	public int getLetterType() {
		return letterType;
	}

	public void setLetterType(int letterType) {
		this.letterType = letterType;
	}

	/**
	 * Returned as stored, and null until a setter runs.
	 */
	public List<String> getFileList() {
		return fileList;
	}

	public void setFileList(List<String> fileList) {
		this.fileList = fileList;
	}

	/**
	 * Only 1 means the paths are local files. Any other value, including the default 0 of a fresh
	 * instance, means the files are downloaded from the server.
	 */
	public int getFileMode() {
		return fileMode;
	}

	public void setFileMode(int fileMode) {
		this.fileMode = fileMode;
	}
}
