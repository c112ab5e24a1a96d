/*
 * Groups a list of ExamTestDetail entries under one paperid and papaername, each with a getter and
 * setter; nothing checks that each entry's own paperid matches.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

public class ExamTestInfo {
	private int paperid;
	private String papaername;
	private List<ExamTestDetail> tests;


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

	public List<ExamTestDetail> getTests() {
		return tests;
	}

	public void setTests(List<ExamTestDetail> tests) {
		this.tests = tests;
	}

}
