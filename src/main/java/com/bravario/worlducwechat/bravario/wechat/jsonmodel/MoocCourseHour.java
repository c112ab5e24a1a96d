/*
 * Holds one lesson of a course: its course and section IDs, title, video path or text content,
 * preview and finished flags and two int flags, all exposed through getters and setters.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

public class MoocCourseHour {
	/**
	 * 0 is also the value of any int field that was never set, so an unset flag field compares
	 * equal to FLAG_VIDEO.
	 */
	public static final int FLAG_VIDEO = 0;
	public static final int FLAG_ARTICLE = 1;
	/**
	 * Being static, this single value is shared by the whole program rather than held per lesson,
	 * and serializers that work on instance fields, such as Gson by default, skip it.
	 */
	public static MoocCourseHour opMulu;
	private boolean IsFinish;
	private int CourseID;
	private int SectionID;
	private String VideoPath;
	private String Content;
	private int CourseHourFlag;
	private boolean IsPreview;
	private int ID;
	private String Title;
	private int Flag;

	public boolean isIsFinish() {
		return IsFinish;
	}

	public void setIsFinish(boolean isFinish) {
		IsFinish = isFinish;
	}

	public int getCourseID() {
		return CourseID;
	}

	public void setCourseID(int courseID) {
		CourseID = courseID;
	}

	public int getSectionID() {
		return SectionID;
	}

	public void setSectionID(int sectionID) {
		SectionID = sectionID;
	}

	public String getVideoPath() {
		return VideoPath;
	}

	public void setVideoPath(String videoPath) {
		VideoPath = videoPath;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public int getCourseHourFlag() {
		return CourseHourFlag;
	}

	public void setCourseHourFlag(int courseHourFlag) {
		CourseHourFlag = courseHourFlag;
	}

	public boolean isIsPreview() {
		return IsPreview;
	}

	public void setIsPreview(boolean isPreview) {
		IsPreview = isPreview;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getFlag() {
		return Flag;
	}

	public void setFlag(int flag) {
		Flag = flag;
	}

}
