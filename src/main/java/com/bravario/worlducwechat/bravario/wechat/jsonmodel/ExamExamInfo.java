/*
 * Read-only exam data. It is Serializable, so it can go in an Intent extra or a Bundle, and every
 * field is a String or an int, which serialise with no extra work.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.io.Serializable;

/**
 * The exam an ExamExamDetail belongs to: its name, author, time window, description, full score
 * and time limit in minutes.
 */
public class ExamExamInfo implements Serializable {
	private String name;
	private String username;
	private int userid;
	private String begintime;
	private String endtime;
	private String description;
	/**
	 * The whole exam's full score, as an int.
	 */
	private int total_score;
	/**
	 * In minutes: 90 means one and a half hours.
	 */
	private int examtime;

	public String getName() {
		return name;
	}
	public String getUsername() {
		return username;
	}
	public int getUserid() {
		return userid;
	}
	public String getBegintime() {
		return begintime;
	}
	public String getEndtime() {
		return endtime;
	}
	public String getDescription() {
		return description;
	}
	public int getTotal_score() {
		return total_score;
	}
	public int getExamtime() {
		return examtime;
	}
}
