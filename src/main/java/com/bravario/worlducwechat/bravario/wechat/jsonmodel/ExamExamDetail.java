/*
 * Serializable data record linking an id to an ExamExamInfo. It carries a status code and its
 * text, the flags test, posted, scored and allow_viewanswers, a score, question and done counts, a
 * test_begintime string and the list of ExamQuestionPart sections.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.io.Serializable;
import java.util.List;

public class ExamExamDetail implements Serializable{
	private int id;
	private ExamExamInfo exam;
	/**
	 * status and status_str are separate fields; nothing here keeps the text in step with the
	 * code.
	 */
	private int status;
	private String status_str;
	private boolean test;
	private boolean posted;
	private boolean scored;
	/**
	 * Stored independently of scored; nothing here checks the flag before score is read.
	 */
	private int score;
	private int questions_count;
	/**
	 * Stored as supplied and not recomputed from question_part.
	 */
	private int questions_done;
	private String test_begintime;
	private boolean allow_viewanswers;
	
	/**
	 * The getter is isAllow_viewanswers, following the bean rule for a boolean field.
	 */
	public boolean isAllow_viewanswers() {
		return allow_viewanswers;
	}
	public void setAllow_viewanswers(boolean allow_viewanswers) {
		this.allow_viewanswers = allow_viewanswers;
	}
	public int getQuestions_count() {
		return questions_count;
	}
	public void setQuestions_count(int questions_count) {
		this.questions_count = questions_count;
	}
	public int getQuestions_done() {
		return questions_done;
	}
	public void setQuestions_done(int questions_done) {
		this.questions_done = questions_done;
	}
	public String getTest_begintime() {
		return test_begintime;
	}
	public void setTest_begintime(String test_begintime) {
		this.test_begintime = test_begintime;
	}
	public List<ExamQuestionPart> getQuestion_part() {
		return question_part;
	}
	public void setQuestion_part(List<ExamQuestionPart> question_part) {
		this.question_part = question_part;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public ExamExamInfo getExam() {
		return exam;
	}
	public void setExam(ExamExamInfo exam) {
		this.exam = exam;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStatus_str() {
		return status_str;
	}
	public void setStatus_str(String status_str) {
		this.status_str = status_str;
	}
	public boolean isTest() {
		return test;
	}
	public void setTest(boolean test) {
		this.test = test;
	}
	public boolean isPosted() {
		return posted;
	}
	public void setPosted(boolean posted) {
		this.posted = posted;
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
	/**
	 * Declared after the accessors that use it, which Java allows; it is still an ordinary private
	 * instance field.
	 */
	private List<ExamQuestionPart> question_part;
}
