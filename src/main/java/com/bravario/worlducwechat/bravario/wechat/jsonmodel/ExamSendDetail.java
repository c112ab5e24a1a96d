/*
 * A read-only detail row of an assigned exam, with the paper it uses flattened into paper_id and
 * paper_name.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * Details of one exam I assigned, with the paper it uses.
 */
public class ExamSendDetail {
	private int id;
	private int paper_id;
	private String paper_name;
	private String description;
	/**
	 * The full score, as an int.
	 */
	private int total_score;
	/**
	 * In minutes: 45 means three quarters of an hour.
	 */
	private int examtime;
	private String begintime;
	private String endtime;

	public int getId() {
		return id;
	}
	public int getPaper_id() {
		return paper_id;
	}
	public String getPaper_name() {
		return paper_name;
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
	public String getBegintime() {
		return begintime;
	}
	public String getEndtime() {
		return endtime;
	}
}
