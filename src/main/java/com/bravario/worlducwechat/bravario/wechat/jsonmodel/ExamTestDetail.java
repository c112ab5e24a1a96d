/*
 * Serializable data record of one test: its id and paperid, the paper name, question and done
 * counts, posted and scored flags, score and total_score, examtime, post and begin time strings,
 * and the list of ExamQuestionPart sections, each with a getter and setter.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.io.Serializable;
import java.util.List;

public class ExamTestDetail implements Serializable{
	
	private int id;
	/**
	 * questions_count and questions_done are stored as supplied and not recomputed from
	 * question_part.
	 */
	private int questions_count;
	private int questions_done;
	private int paperid;
	private String papaername;
	private boolean posted;
	private boolean scored;
	/**
	 * Nothing here ties score to scored or caps it at total_score.
	 */
	private int score;
	/**
	 * Times are kept as strings; this class does not parse them.
	 */
	private String post_time;
	private int examtime;
	private int total_score;
	private String test_begintime;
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
	public int getPaperid() {
		return paperid;
	}
	public void setPaperid(int paperid) {
		this.paperid = paperid;
	}
	public String getPapaername() {
		return papaername;
	}
	public void setPapaername(String papaername) {
		this.papaername = papaername;
	}
	public int getExamtime() {
		return examtime;
	}
	public void setExamtime(int examtime) {
		this.examtime = examtime;
	}
	public int getTotal_score() {
		return total_score;
	}
	public void setTotal_score(int total_score) {
		this.total_score = total_score;
	}
	public String getPost_time() {
		return post_time;
	}
	public void setPost_time(String post_time) {
		this.post_time = post_time;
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
	 * Declared after its accessors; Java field order does not matter here, and the field is
	 * serialized with the others.
	 */
	private List<ExamQuestionPart> question_part;

	public String getTest_begintime() {
		return test_begintime;
	}
	public void setTest_begintime(String test_begintime) {
		this.test_begintime = test_begintime;
	}
}
