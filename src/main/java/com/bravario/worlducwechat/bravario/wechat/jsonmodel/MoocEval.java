/*
 * Holds the ratings of one course: the current user's own star rating and text, the number of
 * users who rated, the average star value and the list of individual ratings as MoocUser entries.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

public class MoocEval {
	private int MyStar;
	private String MyContent;
	private int EvalUserNum;
	/**
	 * An int, so any fractional average is not kept.
	 */
	private int AvgStar;
	private List<MoocUser> EvalList;

	public int getMyStar() {
		return MyStar;
	}

	public void setMyStar(int myStar) {
		MyStar = myStar;
	}

	public String getMyContent() {
		return MyContent;
	}

	public void setMyContent(String myContent) {
		MyContent = myContent;
	}

	public int getEvalUserNum() {
		return EvalUserNum;
	}

	public void setEvalUserNum(int evalUserNum) {
		EvalUserNum = evalUserNum;
	}

	public int getAvgStar() {
		return AvgStar;
	}

	public void setAvgStar(int avgStar) {
		AvgStar = avgStar;
	}

	public List<MoocUser> getEvalList() {
		return EvalList;
	}

	public void setEvalList(List<MoocUser> evalList) {
		EvalList = evalList;
	}

}
