/*
 * One catalogue section with its lesson hours nested. The list comes from parsing, and only
 * isCheck changes on the client.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

/**
 * One section of a course catalogue with its lesson hours. isCheck is a client-side flag (whether
 * the section is expanded or selected in the list); the server does not send it.
 */
public class MoocSection {
	private String SectionTitle;
	private List<MoocCourseHour> CourseHours;
	/**
	 * transient keeps it out of serialised forms that honour the modifier, so every newly built
	 * section starts with false.
	 */
	private transient boolean isCheck;

	public String getSectionTitle() {
		return SectionTitle;
	}

	public List<MoocCourseHour> getCourseHours() {
		return CourseHours;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
