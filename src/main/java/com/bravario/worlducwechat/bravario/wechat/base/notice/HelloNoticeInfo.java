/*
 * Notice carrying a user id and user name beyond the shared NoticeInfo fields; addByMsgInfo never
 * reads either of them.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

/**
 * Hello
 */
public class HelloNoticeInfo extends NoticeInfo {
	private int euserId;
	private String euserName;

	public int getEuserId() {
		return euserId;
	}

	public void setEuserId(int euserId) {
		this.euserId = euserId;
	}

	public String getEuserName() {
		return euserName;
	}

	public void setEuserName(String euserName) {
		this.euserName = euserName;
	}
}
