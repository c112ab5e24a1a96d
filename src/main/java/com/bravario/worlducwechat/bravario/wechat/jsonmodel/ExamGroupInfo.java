/*
 * A read-only id and name pair. The id is what goes into ExamPostExam.user_str when an exam is
 * sent to a group (usertype 2).
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * A user group that an exam can be assigned to.
 */
public class ExamGroupInfo {
	private int id;
	private String name;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
