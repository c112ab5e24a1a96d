/*
 * A generic page in which T is the row type, so questions and answers both fit. Questions stays
 * null until filled.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

/**
 * One page of questions (or answers) with the page and record counts of the whole list.
 */
public class MoocQuestionList<T> {
	private int PageCount;
	private int RecordCount;
	private List<T> Questions;

	public int getPageCount() {
		return PageCount;
	}

	public int getRecordCount() {
		return RecordCount;
	}

	public List<T> getQuestions() {
		return Questions;
	}
}
