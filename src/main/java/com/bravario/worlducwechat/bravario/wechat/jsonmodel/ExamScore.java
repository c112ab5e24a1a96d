/*
 * A write-only pair with setters only. One is built per graded question and they are sent together
 * as a JSON array.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * The score given to one question when a paper is graded; posted as JSON [{id,score}].
 */
public class ExamScore {
	private int id;
	private int score;

	public ExamScore() {
	}

	public void setId(int id) {
		this.id = id;
	}
	public void setScore(int score) {
		this.score = score;
	}
}
