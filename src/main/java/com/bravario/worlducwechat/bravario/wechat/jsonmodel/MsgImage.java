/*
 * A photo message body with setters for both fields.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * Body of a group-chat photo message (subject "compImg"), sent as JSON: the file name and the
 * compressed image as Base64 text.
 */
public class MsgImage {
	private String fileName;
	/**
	 * Base64 grows data by about 4/3, so a 300 KB image becomes roughly 400 KB of text.
	 */
	private String content;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
