/*
 * A voice message body with setters for all three fields.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * Body of a group-chat voice message (subject "recording"), sent as JSON: the file name (the
 * receiver appends ".amr"), the duration as "recordTime:<seconds>" and the .amr file as Base64
 * text.
 */
public class MsgVoice {
	/**
	 * Leave the extension off, because the receiver adds it: "voice1" is saved as "voice1.amr".
	 */
	private String fileName;
	/**
	 * A 12-second clip is sent as "recordTime:12".
	 */
	private String time;
	private String content;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
