/*
 * Plain data record for a user: an id, a name, three head picture strings in small, large and hd
 * sizes, and an isenterprise flag.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

public class ExamUserInfo {
	/**
	 * These two type constants are not read by any field or method of this class.
	 */
	public static final int USER_TYPE_SELECTION = 1;
	public static final int USER_TYPE_GROUP = 2;

	private int id;
	private String name;
	private String headpic_small;
	private String headpic_large;
	private String headpic_hd;
	private boolean isenterprise;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadpic_small() {
		return headpic_small;
	}

	public void setHeadpic_small(String headpic_small) {
		this.headpic_small = headpic_small;
	}

	public String getHeadpic_large() {
		return headpic_large;
	}

	public void setHeadpic_large(String headpic_large) {
		this.headpic_large = headpic_large;
	}

	public String getHeadpic_hd() {
		return headpic_hd;
	}

	public void setHeadpic_hd(String headpic_hd) {
		this.headpic_hd = headpic_hd;
	}

	/**
	 * Named isIsenterprise because the boolean field itself is isenterprise.
	 */
	public boolean isIsenterprise() {
		return isenterprise;
	}

	public void setIsenterprise(boolean isenterprise) {
		this.isenterprise = isenterprise;
	}

}
