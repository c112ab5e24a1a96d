/*
 * A read-only exam paper with its parts nested in question_part. questions_count and score are the
 * server's totals and are not computed from the parts here.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

/**
 * One exam paper. type 2 is a random paper, whose parts carry no fixed questions. examtime is the
 * time limit in minutes.
 */
public class ExamPaperInfo {
	private int id;
	private String name;
	/**
	 * Only type 2 has a stated meaning. Code that walks the parts must check it before expecting
	 * questions.
	 */
	private int type;
	/**
	 * The paper's full score, as an int.
	 */
	private int score;
	private int examtime;
	private int questions_count;
	private String username;
	private int userid;
	private String eusername;
	private String createtime;
	private String subjectname;
	/**
	 * Null when the reply has no parts. For type 2 the parts exist but hold no fixed questions.
	 */
	private List<ExamQuestionPart> question_part;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public int getScore() {
		return score;
	}
	public int getExamtime() {
		return examtime;
	}
	public int getQuestions_count() {
		return questions_count;
	}
	public String getUsername() {
		return username;
	}
	public int getUserid() {
		return userid;
	}
	public String getEusername() {
		return eusername;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getSubjectname() {
		return subjectname;
	}
	public List<ExamQuestionPart> getQuestion_part() {
		return question_part;
	}
}
