/*
 * Holds the details of one course as shown to a learner: price, author and publisher data,
 * description, target audience, study state and progress, favourite flag, open or closed status,
 * picture, study count and star rating. Values are set and read through getters and setters; the
 * Gson annotation on CloseStatus ties that field to a differently named JSON key.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import com.google.gson.annotations.SerializedName;

public class MoocCourseInfo {
	/**
	 * STATUS_LEARNING is 0, the value any int field has before it is set, so an unset state
	 * compares equal to it.
	 */
	public final static int STATUS_LEARNING = 0;
	public final static int STATUS_LEARNED = 1;
	public final static int STATUS_APPLYFOR = 2;
	public final static int STATUS_INVITED = 3;
	private float RMB;
	private int CourseID;
	private String Author;
	private String Description;
	/**
	 * StudyStateInt carries the state as a number alongside the StudyState string; the two are set
	 * separately and nothing here keeps them in agreement.
	 */
	private int StudyStateInt;
	private String SuitPepole;
	private String Publisher;
	private String EUserName;
	private int PublishID;
	private String PublishHeadImg;
	private String StudyState;
	/**
	 * Progress is kept as a String, so it is held as received and is not checked as a number here.
	 */
	private String StudyPercent;
	private boolean IsFav;
	/**
	 * Gson reads and writes this field under the JSON key "Status", so renaming CloseStatus keeps
	 * that key, while removing the annotation would change the key to "CloseStatus".
	 */
	@SerializedName("Status")
	private int CloseStatus;
	private int ID;
	private String CourseName;
	private String CoursePic;
	private int StudyCount;
	private int StarNum;

	public float getRMB() {
		return RMB;
	}

	public void setRMB(float rMB) {
		RMB = rMB;
	}

	public int getStudyStateInt() {
		return StudyStateInt;
	}

	public void setStudyStateInt(int studyStateInt) {
		StudyStateInt = studyStateInt;
	}

	public int getCloseStatus() {
		return CloseStatus;
	}

	public void setCloseStatus(int closeStatus) {
		CloseStatus = closeStatus;
	}

	public int getCourseID() {
		return CourseID;
	}

	public void setCourseID(int courseID) {
		CourseID = courseID;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		Author = author;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getSuitPepole() {
		return SuitPepole;
	}

	public void setSuitPepole(String suitPepole) {
		SuitPepole = suitPepole;
	}

	public String getPublisher() {
		return Publisher;
	}

	public void setPublisher(String publisher) {
		Publisher = publisher;
	}

	public String getEUserName() {
		return EUserName;
	}

	public void setEUserName(String eUserName) {
		EUserName = eUserName;
	}

	public int getPublishID() {
		return PublishID;
	}

	public void setPublishID(int publishID) {
		PublishID = publishID;
	}

	public String getPublishHeadImg() {
		return PublishHeadImg;
	}

	public void setPublishHeadImg(String publishHeadImg) {
		PublishHeadImg = publishHeadImg;
	}

	public String getStudyState() {
		return StudyState;
	}

	public void setStudyState(String studyState) {
		StudyState = studyState;
	}

	public String getStudyPercent() {
		return StudyPercent;
	}

	public void setStudyPercent(String studyPercent) {
		StudyPercent = studyPercent;
	}

	public boolean isIsFav() {
		return IsFav;
	}

	public void setIsFav(boolean isFav) {
		IsFav = isFav;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getCourseName() {
		return CourseName;
	}

	public void setCourseName(String courseName) {
		CourseName = courseName;
	}

	public String getCoursePic() {
		return CoursePic;
	}

	public void setCoursePic(String coursePic) {
		CoursePic = coursePic;
	}

	public int getStudyCount() {
		return StudyCount;
	}

	public void setStudyCount(int studyCount) {
		StudyCount = studyCount;
	}

	public int getStarNum() {
		return StarNum;
	}

	public void setStarNum(int starNum) {
		StarNum = starNum;
	}

}
