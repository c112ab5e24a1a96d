/*
 * One answer to a course question. Every field has a setter, so an answer can be built on the
 * client as well as parsed. Field names start with capitals, and the accessors keep them.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * One answer to a course question, with its author.
 */
public class MoocAnswer {
	/**
	 * The answer's id, as an int.
	 */
	private int AnswerID;
	private String Content;
	private String HeadImg;
	/**
	 * Epoch milliseconds as text; answers added locally use System.currentTimeMillis().
	 */
	private String Time;
	private int UserID;
	private String UserName;

	public MoocAnswer() {
	}

	public int getAnswerID() {
		return AnswerID;
	}

	public void setAnswerID(int answerID) {
		AnswerID = answerID;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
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

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
}
