/*
 * Holds one top-level course category, an int ID, a name and a list of MoocClassifyChild
 * subcategories, with four numbered category constants; instances are filled through the
 * constructor or setters and read back through getters.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

public class MoocClassify {
	// 基础
	public final static int CLASSIFY_JICHU = 1;
	// 职业
	public final static int CLASSIFY_ZHIYE = CLASSIFY_JICHU + 1;
	// 高等
	public final static int CLASSIFY_GAODENG = CLASSIFY_ZHIYE + 1;
	// 自学
	public final static int CLASSIFY_ZIXUE = CLASSIFY_GAODENG + 1;

	private int ID;
	private String ClassifyName;
	private List<MoocClassifyChild> Child;

	public MoocClassify() {
	}

	public MoocClassify(int ID, String classifyName,
			List<MoocClassifyChild> child) {
		super();
		this.ID = ID;
		ClassifyName = classifyName;
		Child = child;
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

	public List<MoocClassifyChild> getChild() {
		return Child;
	}

	public void setChild(List<MoocClassifyChild> child) {
		Child = child;
	}

}
