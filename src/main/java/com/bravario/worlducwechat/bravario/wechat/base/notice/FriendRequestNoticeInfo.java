/*
 * Friend-request notice adding a user name and a request description; addByMsgInfo stores only the
 * description, into the desciption column, for notiType 2.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

public class FriendRequestNoticeInfo extends NoticeInfo {
	private String euserName;
	private String addDescripting;

	public String getEuserName() {
		return euserName;
	}

	public void setEuserName(String euserName) {
		this.euserName = euserName;
	}

	public String getAddDescripting() {
		return addDescripting;
	}

	public void setAddDescripting(String addDescripting) {
		this.addDescripting = addDescripting;
	}
}
