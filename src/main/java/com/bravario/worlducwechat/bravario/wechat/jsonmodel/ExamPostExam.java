/*
 * Builds an exam to publish by setters and sends it as a whole. Several fields have setters only;
 * they are written on the client and then read only when the object is turned into JSON.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

/**
 * An exam to publish, sent whole as JSON. usertype 1 sends to the users in user_str
 * ("uid1,uid2,"), 2 to the group whose id is user_str. Times are TimeTool.getTime text.
 */
public class ExamPostExam {
	private int paperid;
	private String name;
	private String description;
	/**
	 * Must agree with user_str. With usertype 1 and users 3 and 7, user_str is "3,7,", keeping the
	 * trailing comma. With usertype 2 and group 12, it is "12".
	 */
	private int usertype;
	private String user_str;
	private String begintime;
	private String endtime;
	/**
	 * Both view permissions start false, so an exam hides answers and scores unless a setter turns
	 * them on.
	 */
	private boolean allow_viewanswers;
	private boolean allow_viewscores;

	public int getPaperid() {
		return paperid;
	}
	public void setPaperid(int paperid) {
		this.paperid = paperid;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	public void setUser_str(String user_str) {
		this.user_str = user_str;
	}
	public String getBegintime() {
		return begintime;
	}
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public void setAllow_viewanswers(boolean allow_viewanswers) {
		this.allow_viewanswers = allow_viewanswers;
	}
	public void setAllow_viewscores(boolean allow_viewscores) {
		this.allow_viewscores = allow_viewscores;
	}
}
