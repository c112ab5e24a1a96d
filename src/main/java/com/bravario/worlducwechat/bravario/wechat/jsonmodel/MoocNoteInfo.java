/*
 * A read-only row of my notes, with getters only.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * One of my notes within a course, with the name of the lesson hour it was written on.
 */
public class MoocNoteInfo {
	private int NoteID;
	private String Content;
	/**
	 * Epoch milliseconds as text.
	 */
	private String CreateTime;
	private String CourseHourName;

	public int getNoteID() {
		return NoteID;
	}

	public String getContent() {
		return Content;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getCourseHourName() {
		return CourseHourName;
	}
}
