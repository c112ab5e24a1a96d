/*
 * Holds one user's entry attached to a course or lesson, carrying fields for a question
 * (QuestionID, Support, SimpleDes), a note (NoteID, Content, IsSecret) and a rating (EvalTime,
 * EvalStar, EvalContent) together with the user's ID, name and pictures. MoocEval keeps its rating
 * list as MoocUser entries.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

public class MoocUser {
	/**
	 * Fields not filled for a given entry stay at their defaults: null for Strings, 0 for ints and
	 * false for IsSecret.
	 */
	private int UserID;
	private int QuestionID;
	private int NoteID;
	/**
	 * HeadImg and UserPic are separate fields with separate accessors; setting one leaves the
	 * other unchanged.
	 */
	private String HeadImg;
	private String Content;
	private String UserPic;
	/**
	 * Time and EvalTime are Strings kept as received, so nothing here parses or compares them as
	 * dates.
	 */
	private String Time;
	private String EvalTime;
	private int EvalStar;
	private String UserName;
	private int Support;
	private String SimpleDes;
	private String EvalContent;
	private boolean IsSecret;//是否是密记

	
	public String getUserPic() {
		return UserPic;
	}

	public void setUserPic(String userPic) {
		UserPic = userPic;
	}

	public int getNoteID() {
		return NoteID;
	}

	public void setNoteID(int noteID) {
		NoteID = noteID;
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

	public int getQuestionID() {
		return QuestionID;
	}

	public void setQuestionID(int questionID) {
		QuestionID = questionID;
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

	public int getSupport() {
		return Support;
	}

	public void setSupport(int support) {
		Support = support;
	}

	public String getEvalTime() {
		return EvalTime;
	}

	public void setEvalTime(String evalTime) {
		EvalTime = evalTime;
	}

	public int getEvalStar() {
		return EvalStar;
	}

	public void setEvalStar(int evalStar) {
		EvalStar = evalStar;
	}

	public String getEvalContent() {
		return EvalContent;
	}

	public void setEvalContent(String evalContent) {
		EvalContent = evalContent;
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

	public String getHeadImg() {
		return HeadImg;
	}

	public void setHeadImg(String headImg) {
		HeadImg = headImg;
	}

}
