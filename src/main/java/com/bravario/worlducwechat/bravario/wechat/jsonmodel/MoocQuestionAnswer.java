/*
 * A course question whose filled fields depend on the reply it came from: summary fields in my
 * lists, plus asker, answers and paging in a detail. Only AnswerCount has a setter.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

/**
 * A course question. In my question/answer lists it carries the summary (course, text, answer
 * count, likes); as a question detail it also carries the asker and one page of answers, with the
 * page and record counts of all answers.
 */
public class MoocQuestionAnswer {
	/**
	 * In a detail these count answers, not questions. For example, 23 answers at 10 per page give
	 * a PageCount of 3.
	 */
	private int PageCount;
	private int RecordCount;
	private int QuestionID;
	private String CourseName;
	private String SimpleDes;
	private int AnswerCount;
	private int Support;
	private int UserID;
	private String UserName;
	private String HeadImg;
	/**
	 * Epoch milliseconds as text.
	 */
	private String Time;
	/**
	 * Null in summary rows, which carry no answers.
	 */
	private List<MoocAnswer> AnswerList;

	public int getPageCount() {
		return PageCount;
	}

	public int getRecordCount() {
		return RecordCount;
	}

	public int getQuestionID() {
		return QuestionID;
	}

	public String getCourseName() {
		return CourseName;
	}

	public String getSimpleDes() {
		return SimpleDes;
	}

	public int getAnswerCount() {
		return AnswerCount;
	}

	/**
	 * Lets a caller change the shown count without refetching, such as raising 4 to 5 after adding
	 * an answer locally.
	 */
	public void setAnswerCount(int answerCount) {
		AnswerCount = answerCount;
	}

	public int getSupport() {
		return Support;
	}

	public int getUserID() {
		return UserID;
	}

	public String getUserName() {
		return UserName;
	}

	public String getHeadImg() {
		return HeadImg;
	}

	public String getTime() {
		return Time;
	}

	public List<MoocAnswer> getAnswerList() {
		return AnswerList;
	}
}
