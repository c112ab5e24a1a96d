/*
 * Plain data holder for one notice, with its local and server ids, the sender's id, name and head
 * image path, a time, a type code and a read flag, each behind a getter and setter. notiType takes
 * one of the seven type constants declared here. NoticeInfoManager keys its per-type summaries on
 * the same codes and reads the sender name and time from these objects when it builds the summary
 * text.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

/**
 * 
 * 消息列表Model
 */
public class NoticeInfo {
	//通知Id
	private int notiId;
	//服务器通知Id
	private int notiSvrId;
	//发送者ID
	private int senderId;
	//发送者姓名
	private String senderName;
	//发送者头像
	private String senderHeadNavPath;
	//通知时间
	private long notiTime;
	//通知类型(0.打招呼   1.私信  2.请求加好友  3.空间通知  4.电子公告  5.机构通知  6.系统通知)
	private int notiType;
	//是否已读
	private boolean isRead;
	
	//打招呼
	public static final int SAY_HELLO = 0;
	//私信
	public static final int PRIVATE_LETTER = 1;
	//请求加好友
	public static final int REQUEST_ADD_FRIEND = 2;
	//空间通知
	public static final int BASE_NOTICE = 3;
	//电子公告
	public static final int BBS_NOTICE = 4;
	//机构通知
	public static final int ENTERPRISE_NOTICE = 5;
	//系统通知
	public static final int SYSTEM_NOTICE = 6;
	
	/**
	 * One more than the highest type code above (SYSTEM_NOTICE is 6), so it equals the number of
	 * notice types.
	 */
	public static final int MAX_NOTICE_COUNT = 7;
	
	public int getNotiId() {
		return notiId;
	}
	public void setNotiId(int notiId) {
		this.notiId = notiId;
	}
	public int getNotiSvrId() {
		return notiSvrId;
	}
	public void setNotiSvrId(int notiSvrId) {
		this.notiSvrId = notiSvrId;
	}
	public int getSenderId() {
		return senderId;
	}
	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}
	public String getSenderName() {
		return senderName;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getSenderHeadNavPath() {
		return senderHeadNavPath;
	}
	public void setSenderHeadNavPath(String senderHeadNavPath) {
		this.senderHeadNavPath = senderHeadNavPath;
	}
	public long getNotiTime() {
		return notiTime;
	}
	public void setNotiTime(long notiTime) {
		this.notiTime = notiTime;
	}
	public int getNotiType() {
		return notiType;
	}
	public void setNotiType(int notiType) {
		this.notiType = notiType;
	}
	/**
	 * The getter and setter drop the "is" prefix of the field, so the property reads as "read".
	 */
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	
}
