/*
 * Holds one question posted on a lesson: its ID, the asking user's ID, name and avatar, a support
 * count, the posting time and a short description.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

public class MoocHourQuestion {
	private int QuestionID;
	private int UserID;
	private int Support;
	private String UserName;
	private String HeadImg;
	/**
	 * Time is a plain String, so it is kept as received and not parsed; comparing two values
	 * compares text, not moments.
	 */
	private String Time;
	private String SimpleDes;

	public int getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(int questionID) {
		QuestionID = questionID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public int getSupport() {
		return Support;
	}

	public void setSupport(int support) {
		Support = support;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getHeadImg() {
		return HeadImg;
	}

	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getSimpleDes() {
		return SimpleDes;
	}

	public void setSimpleDes(String simpleDes) {
		SimpleDes = simpleDes;
	}

}
