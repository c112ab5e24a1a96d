package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * One exam I assigned, as listed: its time window and how many receivers have taken it.
 */
public class ExamSendInfo {
	private int id;
	private String name;
	private String begintime;
	private String endtime;
	/**
	 * Compared with user_count to show progress: 3 of 10 means 7 receivers have not taken it yet.
	 */
	private int test_user_count;
	private int user_count;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getBegintime() {
		return begintime;
	}
	public String getEndtime() {
		return endtime;
	}
	public int getTest_user_count() {
		return test_user_count;
	}
	public int getUser_count() {
		return user_count;
	}
}
