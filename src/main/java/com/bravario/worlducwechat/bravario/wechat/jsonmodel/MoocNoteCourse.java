/*
 * Holds one course in a list of courses the user has noted, with its ID, picture, name, number of
 * notes and a study time.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

public class MoocNoteCourse {

	private int CourseID;
	private String CoursePic;
	private String CourseName;
	private int NoteCount;
	/**
	 * Kept as a String exactly as supplied; no date or duration is parsed from it.
	 */
	private String StudyTime;

	public int getCourseID() {
		return CourseID;
	}

	public void setCourseID(int courseID) {
		CourseID = courseID;
	}

	public String getCoursePic() {
		return CoursePic;
	}

	public void setCoursePic(String coursePic) {
		CoursePic = coursePic;
	}

	public String getCourseName() {
		return CourseName;
	}

	public void setCourseName(String courseName) {
		CourseName = courseName;
	}

	public int getNoteCount() {
		return NoteCount;
	}

	public void setNoteCount(int noteCount) {
		NoteCount = noteCount;
	}

	public String getStudyTime() {
		return StudyTime;
	}

	public void setStudyTime(String studyTime) {
		StudyTime = studyTime;
	}

}
