/*
 * Holds one subcategory of a MoocClassify, an int ID and a name, set through the two-argument
 * constructor or the setters.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

public class MoocClassifyChild {
	private int ID;
	private String ClassifyName;

	public MoocClassifyChild() {
	}

	public MoocClassifyChild(int ID, String classifyName) {
		super();
		this.ID = ID;
		ClassifyName = classifyName;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getClassifyName() {
		return ClassifyName;
	}

	public void setClassifyName(String classifyName) {
		ClassifyName = classifyName;
	}

}
