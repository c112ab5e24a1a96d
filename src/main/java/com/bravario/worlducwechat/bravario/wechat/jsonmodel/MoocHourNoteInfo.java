/*
 * One note on a lesson hour. Every field has a setter, so a note can be built on the client as
 * well as parsed. The author's picture field is named UserHeader here, unlike HeadImg in
 * MoocAnswer, so each class reads its own name.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * One note on a lesson hour with its author. IsSecret marks a private note.
 */
public class MoocHourNoteInfo {
	private int ID;
	private String Content;
	/**
	 * False by default, so a note built locally is public unless setIsSecret(true) is called.
	 */
	private boolean IsSecret;
	/**
	 * Epoch milliseconds as text; notes added locally use System.currentTimeMillis().
	 */
	private String CreateTime;
	private int UserID;
	private String UserHeader;
	private String UserName;

	/**
	 * The no-arg constructor lets a note be created empty and then filled through the setters.
	 */
	public MoocHourNoteInfo() {
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public boolean isIsSecret() {
		return IsSecret;
	}

	public void setIsSecret(boolean isSecret) {
		IsSecret = isSecret;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserHeader() {
		return UserHeader;
	}

	public void setUserHeader(String userHeader) {
		UserHeader = userHeader;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
}
