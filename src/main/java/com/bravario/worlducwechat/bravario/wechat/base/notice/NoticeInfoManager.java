/*
 * Keeps, in one shared instance, a summary message for each notice type, stored in a SparseArray
 * keyed by the NoticeInfo type codes, along with the latest fetched list for each kind of notice.
 * loadNewNoticeData refetches page one of every list on a background thread and hands the
 * summaries that have content to DBLoopProcessThread for saving. Both setNoticeMsgShow overloads
 * fill in a type's unread count, time and description. The first time a type is seen, they create
 * its summary in memory and insert it into the message table.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.DBMsgInfoService;
import com.bravario.worlducwechat.bravario.wechat.db.DBLoopProcessThread;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.NoticeMsgInfo;

import java.util.ArrayList;
import java.util.List;

/** 所有消息类型的管理类*/

public class NoticeInfoManager {
	/**
	 * The single instance, created by the first call to getInstance.
	 */
	private static NoticeInfoManager msgManager = null;
	/**
	 * One summary message per notice type code; a type with no entry yields null from get.
	 */
	private SparseArray<NoticeMsgInfo> myNoticeMsgs = new SparseArray<NoticeMsgInfo>(); 
    
	private NoticeService noticeService = new NoticeService();
	
	private List<HelloNoticeInfo> helloList = new ArrayList<HelloNoticeInfo>();
	private List<LetterNoticeInfo> letterList = new ArrayList<LetterNoticeInfo>();
	private List<FriendRequestNoticeInfo> addFriendList = new ArrayList<FriendRequestNoticeInfo>();
	private List<BaseNoticeInfo> baseList = new ArrayList<BaseNoticeInfo>();
	private List<EnterpriseNoticeInfo> enterpriseList = new ArrayList<EnterpriseNoticeInfo>();
	private List<BbsNoticeInfo> bbsList = new ArrayList<BbsNoticeInfo>();
	
	private NoticeInfoManager(){}
	public static NoticeInfoManager getInstance(){
		if(msgManager == null){
			msgManager = new NoticeInfoManager();
		}
		return msgManager;
	}

	/**
	 * 根据消息类型，取得相应的消息实体
	 */
	public NoticeMsgInfo getNoticeMsgByNoticeType(int noticeType){
		return myNoticeMsgs.get(noticeType);
	}
	
	/**
	 * 根据消息类型，添加消息
	 */
	public void addNoticeMsgInfo(int type, NoticeMsgInfo msg){
		this.myNoticeMsgs.put(type, msg);
	}
	
	
	/**
	 * 根据消息类型，删除消息
	 */
	public void removeNoticeMsgInfo(int noticeType){
		this.myNoticeMsgs.remove(noticeType);
	}
	
	/**
	 * 根据消息类型，判断消息是否已经创建
	 */
	public boolean containsMsgByType(int noticeType){
		// indexOfKey returns a negative value when the key is absent, so any index from 0 up means
		// the type has a summary.
		int flag = this.myNoticeMsgs.indexOfKey(noticeType);
		return flag>=0;
	}
	
	/**
	 * 刷新后加载数据
	 */
	public void loadNewNoticeData(){
		// The lists are replaced with new objects fetched from the service, not filled in place.
		// Any exception in a fetch or a save step is only printed, and it ends the run, so later
		// lists and types are left as they were.
		new Thread(){
			public void run() {
				try {
					helloList = noticeService.getSayHelloListByPage(1);
					addFriendList = noticeService.getAddFriendListByPage(1);
					letterList = noticeService.getLetterReceiveListByPage(1, true);
					baseList = noticeService.getBaseNoticeByPage(1, 0);
					enterpriseList = noticeService.getEnterpriseNoticeList();
					bbsList = noticeService.getBBSNoticeListByPage(1);
					Log.e("TAG", "run: SYSTEM_NOTICE SYSTEM_NOTICE");
					// Hello and friend-request summaries are saved when their fetched list is
					// non-empty. The other four are saved only when their summary's unread count
					// is above zero. Those four checks read the summary directly, so a type with
					// no summary yet throws there and the catch ends the run.
					if (helloList.size() > 0) {
						DBLoopProcessThread.getInstance().saveMsg(getNoticeMsgByNoticeType(NoticeInfo.SAY_HELLO));
					}
					if (addFriendList.size() > 0) {
						DBLoopProcessThread.getInstance().saveMsg(getNoticeMsgByNoticeType(NoticeInfo.REQUEST_ADD_FRIEND));
					}
					if (getNoticeMsgByNoticeType(NoticeInfo.PRIVATE_LETTER).getUnreadCount() > 0) {
						DBLoopProcessThread.getInstance().saveMsg(getNoticeMsgByNoticeType(NoticeInfo.PRIVATE_LETTER));
					}
					if (getNoticeMsgByNoticeType(NoticeInfo.BASE_NOTICE).getUnreadCount() > 0) {
						DBLoopProcessThread.getInstance().saveMsg(getNoticeMsgByNoticeType(NoticeInfo.BASE_NOTICE));
					}
					if (getNoticeMsgByNoticeType(NoticeInfo.ENTERPRISE_NOTICE).getUnreadCount() > 0) {
						DBLoopProcessThread.getInstance().saveMsg(getNoticeMsgByNoticeType(NoticeInfo.ENTERPRISE_NOTICE));
					}
					if (getNoticeMsgByNoticeType(NoticeInfo.BBS_NOTICE).getUnreadCount() > 0) {
						DBLoopProcessThread.getInstance().saveMsg(getNoticeMsgByNoticeType(NoticeInfo.BBS_NOTICE));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			};
			
		}.start();
	}
	/**
	 * 设置消息在消息列表显示的内容
	 * @param notice
	 * @param count
	 * @param type
	 */
	public void setNoticeMsgShow(NoticeInfo notice,int count,int type){
		// The count replaces the stored unread count, whereas the text overload adds one. When
		// count is above zero, the description is built from the notice, so the notice must be
		// non-null and of the subclass that matches the type. For example, PRIVATE_LETTER with
		// count 2 casts to LetterNoticeInfo and shows the talker name followed by "给您发了私信".
		// SYSTEM_NOTICE has no case, so its description is left unchanged.
		NoticeMsgInfo msg = getNoticeMsgByNoticeType(type);
		boolean isNew = msg == null;
		if (isNew) {
			msg = newNoticeMsg(type);
		}
		msg.setUnreadCount(count);
		// A null notice stamps the summary with the current time in milliseconds; either way the
		// time is stored as a decimal string.
		if(notice!=null){
			msg.setMsgTime(Long.toString(notice.getNotiTime()));
		}else{
			msg.setMsgTime(Long.toString(System.currentTimeMillis()));
		}
		
		
		switch (type) {
		case NoticeInfo.SAY_HELLO: 
			if(count>0){
				msg.setNoticeDesc(notice.getSenderName()+"向你打招呼");
			}else{
				msg.setNoticeDesc("点击查看招呼");
			}
			break;
		case NoticeInfo.PRIVATE_LETTER: 
			if(count>0){
				LetterNoticeInfo lInfo=(LetterNoticeInfo) notice;
				msg.setNoticeDesc(lInfo.getTalkerName()+"给您发了私信");
			}else{
				msg.setNoticeDesc("点击查看私信");
			}
			break;
		case NoticeInfo.REQUEST_ADD_FRIEND:
			if(count>0){
				msg.setNoticeDesc(notice.getSenderName()+"请求加您为好友");
			}else{
				msg.setNoticeDesc("点击查看好友请求");
			}
			break;
		case NoticeInfo.BASE_NOTICE:
			if(count>0){
				BaseNoticeInfo bni=(BaseNoticeInfo) notice;
				if(!StringUtil.isTrimEmpty(bni.getBindDesciption())){
					msg.setNoticeDesc(bni.getBindDesciption());
				}else{
					msg.setNoticeDesc("点击查看空间消息");
				}
			}else{
				msg.setNoticeDesc("点击查看空间消息");
			}
			break;
		case NoticeInfo.BBS_NOTICE:
			if(count>0){
				BbsNoticeInfo bni=(BbsNoticeInfo) notice;
				if(!StringUtil.isTrimEmpty(bni.getTitle())){
					msg.setNoticeDesc(bni.getTitle());
				}else{
					msg.setNoticeDesc("点击查看电子公告");
				}
			}else{
				msg.setNoticeDesc("点击查看电子公告");
			}
			break;
		case NoticeInfo.ENTERPRISE_NOTICE:
			if(count>0){
				EnterpriseNoticeInfo bni=(EnterpriseNoticeInfo) notice;
				if(!StringUtil.isTrimEmpty(bni.getTitle())){
					msg.setNoticeDesc(bni.getTitle());
				}else{
					msg.setNoticeDesc("点击查看机构通知");
				}
			}else{
				msg.setNoticeDesc("点击查看机构通知");
			}
			break;
		}
		// The database insert happens only after every field is set, so the new row holds the
		// filled-in values. An existing summary is changed here only in memory.
		if (isNew) {
			saveNewNoticeMsg(msg);
		}
	}

	/**
	 * 该类型的消息还没有记录时（新用户的消息表中没有它的行），新建一条
	 */
	private NoticeMsgInfo newNoticeMsg(int type) {
		// The summary is put in myNoticeMsgs at once, before it has a database id;
		// saveNewNoticeMsg then sets the id from the insert.
		NoticeMsgInfo msg = new NoticeMsgInfo(0, Integer.toString(type), "", "0",
				MsgInfo.MSG_MSGTYPE_NOTICE, MsgInfo.MSG_SHOWTYPE_FROMMSG, "", 0);
		addNoticeMsgInfo(type, msg);
		return msg;
	}

	/**
	 * 新建的消息先存入消息表，之后DBLoopProcessThread才能按talker更新它
	 */
	private void saveNewNoticeMsg(NoticeMsgInfo msg) {
		// The database is opened for a single insert and closed right after. The value returned by
		// addByMsgInfo becomes the summary's message id.
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		msg.setMsgId(DBMsgInfoService.addByMsgInfo(db, msg));
		DBManager.getInstance().closeSQLiteDBObject();
	}
	/**
	 * 未读数加一，并设置显示的内容
	 * @param text
	 * @param type
	 */
	public void setNoticeMsgShow(String text,int type){
		// Each call adds one to the unread count and replaces the text and time, e.g. a summary
		// with 3 unread becomes 4 with the new text.
		NoticeMsgInfo msg = getNoticeMsgByNoticeType(type);
		boolean isNew = msg == null;
		if (isNew) {
			msg = newNoticeMsg(type);
		}
		msg.setUnreadCount(msg.getUnreadCount()+1);
		msg.setNoticeDesc(text);
		msg.setMsgTime(Long.toString(System.currentTimeMillis()));
		if (isNew) {
			saveNewNoticeMsg(msg);
		}
	}
	
	/**
	 * @param myNoticeMsgs the myNoticeMsgs to set
	 */
	public void setMyNoticeMsgs(SparseArray<NoticeMsgInfo> myNoticeMsgs) {
		// Replaces the whole map, so summaries added before this call are no longer found by type.
		this.myNoticeMsgs = myNoticeMsgs;
	}
	/**
	 * @return the helloList
	 */
	public List<HelloNoticeInfo> getHelloList() {
		return helloList;
	}
	/**
	 * @param helloList the helloList to set
	 */
	public void setHelloList(List<HelloNoticeInfo> helloList) {
		this.helloList = helloList;
	}
	/**
	 * @return the letterList
	 */
	public List<LetterNoticeInfo> getLetterList() {
		return letterList;
	}
	/**
	 * @param letterList the letterList to set
	 */
	public void setLetterList(List<LetterNoticeInfo> letterList) {
		this.letterList = letterList;
	}
	/**
	 * @return the addFriendList
	 */
	public List<FriendRequestNoticeInfo> getAddFriendList() {
		// Returns the list object itself. Because loadNewNoticeData swaps in a new object, a
		// caller holding an earlier reference keeps the older list.
		return addFriendList;
	}
	/**
	 * @param addFriendList the addFriendList to set
	 */
	public void setAddFriendList(List<FriendRequestNoticeInfo> addFriendList) {
		this.addFriendList = addFriendList;
	}
	/**
	 * @return the baseList
	 */
	public List<BaseNoticeInfo> getBaseList() {
		return baseList;
	}
	/**
	 * @param baseList the baseList to set
	 */
	public void setBaseList(List<BaseNoticeInfo> baseList) {
		this.baseList = baseList;
	}
	/**
	 * @return the enterpriseList
	 */
	public List<EnterpriseNoticeInfo> getEnterpriseList() {
		return enterpriseList;
	}
	/**
	 * @param enterpriseList the enterpriseList to set
	 */
	public void setEnterpriseList(List<EnterpriseNoticeInfo> enterpriseList) {
		this.enterpriseList = enterpriseList;
	}
	/**
	 * @return the bbsList
	 */
	public List<BbsNoticeInfo> getBbsList() {
		return bbsList;
	}
	/**
	 * @param bbsList the bbsList to set
	 */
	public void setBbsList(List<BbsNoticeInfo> bbsList) {
		this.bbsList = bbsList;
	}
	
	
}
