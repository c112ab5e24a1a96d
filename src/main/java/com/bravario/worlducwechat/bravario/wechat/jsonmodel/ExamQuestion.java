/*
 * One exam question that also records the user's attempt. answer and takeanswer are untyped
 * Objects whose shape depends on type. done, scored and takescore are set as the user answers and
 * the paper is graded. clone gives a shallow copy, and Serializable lets a question travel in a
 * Bundle.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.io.Serializable;
import java.util.List;

/**
 * One question. description is HTML. answer is the correct answer and takeanswer the user's; both
 * are Objects whose shape follows the type, as ExamAnswer describes (JSON numbers arrive as
 * Double).
 */
public class ExamQuestion implements Cloneable, Serializable {
	private int id;
	private int type;
	private String description;
	private List<String> option;
	private int optioncount;
	/**
	 * Serialising a question only works if both answer objects are Serializable too. Otherwise
	 * Java serialisation throws NotSerializableException.
	 */
	private Object answer;
	private Object takeanswer;
	private String analysis;
	/**
	 * done, scored and takescore have setters and are updated on the client during answering and
	 * grading.
	 */
	private boolean done;
	private boolean scored;
	/**
	 * The score awarded for this question, as an int.
	 */
	private int takescore;

	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public String getDescription() {
		return description;
	}
	public List<String> getOption() {
		return option;
	}
	public int getOptioncount() {
		return optioncount;
	}
	public Object getAnswer() {
		return answer;
	}
	public void setAnswer(Object answer) {
		this.answer = answer;
	}
	public Object getTakeanswer() {
		return takeanswer;
	}
	public void setTakeanswer(Object takeanswer) {
		this.takeanswer = takeanswer;
	}
	public String getAnalysis() {
		return analysis;
	}
	public boolean isDone() {
		return done;
	}
	public void setDone(boolean done) {
		this.done = done;
	}
	public boolean isScored() {
		return scored;
	}
	public void setScored(boolean scored) {
		this.scored = scored;
	}
	public int getTakescore() {
		return takescore;
	}
	public void setTakescore(int takescore) {
		this.takescore = takescore;
	}

	/**
	 * Shallow copy: the option list and answer objects are shared with the original.
	 */
	@Override
	public Object clone() {
		try {
			// Since the class implements Cloneable, Object.clone copies every field and does not
			// throw here; the catch exists only for the checked exception. Giving the copy a new
			// takeanswer leaves the original alone, but changing a shared list changes both.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
