/*
 * A read-only row of a favourites list. Paper details are read through getPaper, which is null if
 * the reply held no paper object.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * One collected (favourite) paper. id is the collect id, which deleting the collection needs;
 * the paper's own id is paper.id.
 */
public class ExamCollectInfo {
	private int id;
	private ExamPaperInfo paper;
	private String subjectname;
	private String collecttime;

	public int getId() {
		return id;
	}
	public ExamPaperInfo getPaper() {
		return paper;
	}
	public String getSubjectname() {
		return subjectname;
	}
	public String getCollecttime() {
		return collecttime;
	}
}
