/*
 * A read-only page of MoocCourseInfo rows. Courses stays null until filled. Page 2 with PageCount
 * 2 is the last page.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

/**
 * One page of courses with the page and record counts of the whole list.
 */
public class MoocCourseList {
	private int PageCount;
	private int RecordCount;
	private List<MoocCourseInfo> Courses;

	public int getPageCount() {
		return PageCount;
	}

	public int getRecordCount() {
		return RecordCount;
	}

	public List<MoocCourseInfo> getCourses() {
		return Courses;
	}
}
