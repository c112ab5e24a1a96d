/*
 * One receiver's sitting of an exam, read from JSON. scored and score have setters, so a grader's
 * result can update the row in place without refetching. The other fields have getters only.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * One receiver's sitting of an assigned exam. id is the take id, examid the exam.
 * test_begintime starting with "0001" means the paper was never collected.
 */
public class ExamUserTakeInfo {
	private int id;
	private int examid;
	/**
	 * The receiver, nested as an ExamUserInfo.
	 */
	private ExamUserInfo user;
	private boolean test;
	/**
	 * test and posted have getters only, so nothing here changes them.
	 */
	private boolean posted;
	private boolean scored;
	private int score;
	/**
	 * The check is a prefix test on the text, done before any date parsing, since the value is
	 * kept as a string.
	 */
	private String test_begintime;
	private String posttime;

	public int getId() {
		return id;
	}
	public int getExamid() {
		return examid;
	}
	public ExamUserInfo getUser() {
		return user;
	}
	public boolean isTest() {
		return test;
	}
	public boolean isPosted() {
		return posted;
	}
	public boolean isScored() {
		return scored;
	}
	public void setScored(boolean scored) {
		this.scored = scored;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getTest_begintime() {
		return test_begintime;
	}
	public String getPosttime() {
		return posttime;
	}
}
