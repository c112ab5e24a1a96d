/*
 * Wraps the notice server's read and write actions. Each public method builds a form-parameter
 * list with an op name plus the shared NetUtils.TOKEN and NetUtils.CLIENT, posts it with
 * NetUtils.postRequest and parses the reply into CommonData. It then either maps the data JSON
 * into notice model objects or reports success when the flag is "1". List fetches use the Read
 * endpoint, while delete, ignore, agree, reply, send and greet calls use the Write endpoint. The
 * paged list methods all write one isLoadingAll field, and most list methods also push the newest
 * item and a count into the NoticeInfoManager singleton, tagged with the same type code they stamp
 * on each item.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.util.Base64;

import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.PictureUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds only the last-page flag, so a caller paging through two different lists with
 * one instance must read isLoadingAll right after each call, before the next paged call overwrites
 * it.
 */
public class NoticeService {
	/**
	 * Set true when the requested page is at or past the server's page count and false otherwise.
	 * getLetterDetailListByPage, getEnterpriseNoticeList, the detail calls and the write calls
	 * never change it.
	 */
	private boolean isLoadingAll = false; // 是否加载完毕

	/**
	 * Meaningful only after a paged fetch has returned; before any paged fetch it is false.
	 */
	public boolean isLoadingAll() {
		return isLoadingAll;
	}

	/**
	 * 
	 * getSayHelloListByPage:与我打招呼列表(分页). <br/>
	 * 
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public List<HelloNoticeInfo> getSayHelloListByPage(int page) throws Exception {
		// The page number is sent as decimal text, and nothing here checks that it is positive.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "message_my_greet"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("page", Integer.toString(page)));
		String url = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		// A malformed data string makes the JSONObject constructor throw JSONException, so the
		// method leaves before isLoadingAll or the manager are touched.
		JSONObject dataObj = new JSONObject(customer.getData());
		// This reply uses underscored keys (Page_Count, Record_Count), unlike the other paged
		// calls. Example: page 2 with Page_Count 5 leaves isLoadingAll false, page 5 sets it true,
		// and so does page 1 when Page_Count is 0.
		int pageCount = dataObj.getInt("Page_Count");
		if (page >= pageCount) {
			isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}
		JSONArray datas = dataObj.getJSONArray("Greets");
		List<HelloNoticeInfo> notices = new ArrayList<HelloNoticeInfo>();
		// Every greeting is created unread because the entry carries no read flag. getInt and
		// getString throw JSONException on a missing key, so one bad entry aborts the whole page.
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jObject = datas.getJSONObject(i);
			HelloNoticeInfo helloNI = new HelloNoticeInfo();
			helloNI.setNotiType(0);
			helloNI.setRead(false);
			helloNI.setNotiSvrId(jObject.getInt("Id"));
			long posstime = StringUtil.getNumByString(jObject.getString("PostTime"));
			helloNI.setNotiTime(posstime);
			// Sender fields sit in a nested Sender object here, whereas the friend-request list
			// reads similar fields directly from each entry.
			JSONObject senderObj = jObject.getJSONObject("Sender");
			helloNI.setSenderId(senderObj.getInt("UserId"));
			helloNI.setSenderName(senderObj.getString("UserName"));
			helloNI.setEuserName(senderObj.getString("EUserName"));
			helloNI.setEuserId(senderObj.getInt("EUserId"));
			helloNI.setSenderHeadNavPath(PictureUtil.getHeadNavPathByNetImg(senderObj.getString("Headpic_Small")));
			notices.add(helloNI);
		}
		// The count given to the manager is Record_Count as returned, not notices.size(), paired
		// with the first item of the page; an empty page resets the display to null and 0. This
		// runs for every page, not only page 1.
		int helloCount = dataObj.getInt("Record_Count");
		if (notices.size() > 0) {
			NoticeInfoManager.getInstance().setNoticeMsgShow(notices.get(0), helloCount, 0);
		} else {
			NoticeInfoManager.getInstance().setNoticeMsgShow(null, 0, 0);
		}
		return notices;
	}

	/**
	 * 
	 * getAddFriendListByPage:加好友申请列表(分页). <br/>
	 * 
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public List<FriendRequestNoticeInfo> getAddFriendListByPage(int page) throws Exception {
		// Same flow as the greeting list, but with the PageCount, RequestList and RecordCount
		// keys, and type code 2 both on each item and in the manager call.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "get_request_friends"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("page", Integer.toString(page)));
		String url = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		int pageCount = dataObj.getInt("PageCount");
		if (page >= pageCount) {
			isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}
		JSONArray datas = dataObj.getJSONArray("RequestList");
		List<FriendRequestNoticeInfo> notices = new ArrayList<FriendRequestNoticeInfo>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jObject = datas.getJSONObject(i);
			FriendRequestNoticeInfo nNI = new FriendRequestNoticeInfo();
			nNI.setNotiType(2);
			nNI.setRead(false);
			nNI.setNotiSvrId(jObject.getInt("Id"));
			long posstime = StringUtil.getNumByString((jObject.getString("PostTime")));
			nNI.setNotiTime(posstime);
			nNI.setAddDescripting(jObject.getString("Content"));
			nNI.setSenderId(jObject.getInt("UserId"));
			nNI.setSenderName(jObject.getString("UserName"));
			nNI.setSenderHeadNavPath(PictureUtil.getHeadNavPathByNetImg(jObject.getString("HeadPic_Small")));
			nNI.setEuserName(jObject.getString("EUserName"));
			notices.add(nNI);
		}
		// As with greetings, the manager is updated on every page, including later ones, with
		// RecordCount as the count.
		int count = dataObj.getInt("RecordCount");
		if (notices.size() > 0) {
			NoticeInfoManager.getInstance().setNoticeMsgShow(notices.get(0), count, 2);
		} else {
			NoticeInfoManager.getInstance().setNoticeMsgShow(null, 0, 2);
		}
		return notices;
	}

	/**
	 * 
	 * getLetterReceiveListByPage:私信接收/发送列表(分页). <br/>
	 * 
	 * @param page
	 * @param isReceive
	 * @return
	 * @throws Exception
	 */
	public List<LetterNoticeInfo> getLetterReceiveListByPage(int page, boolean isReceive) throws Exception {
		// isReceive picks the op between the received and sent lists; both replies are parsed with
		// the same keys, including the RequestList array.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		if (isReceive) {
			list.add(new BasicNameValuePair("op", "get_receiver_letter_list"));
		} else {
			list.add(new BasicNameValuePair("op", "get_send_letter_list"));
		}
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("page", Integer.toString(page)));
		String url = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		JSONObject dataObj = new JSONObject(customer.getData());
		int pageCount = dataObj.getInt("PageCount");
		if (page >= pageCount) {
			isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}
		// Counts only received entries with IsNew equal to 1. Sent letters are always marked read
		// and never counted.
		int newCount = 0;
		
		JSONArray datas = dataObj.getJSONArray("RequestList");
		List<LetterNoticeInfo> notices = new ArrayList<LetterNoticeInfo>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jObject = datas.getJSONObject(i);
			LetterNoticeInfo nNI = new LetterNoticeInfo();
			nNI.setNotiType(1);
			if (isReceive) {
				int isNew = jObject.getInt("IsNew");
				if (isNew == 1) {
					nNI.setRead(false);
					newCount++;
				} else {
					nNI.setRead(true);
				}
			} else {
				nNI.setRead(true);
			}
			nNI.setNotiSvrId(jObject.getInt("Id"));
			long posstime = StringUtil.getNumByString((jObject.getString("PostTime")));
			nNI.setNotiTime(posstime);
			nNI.setTitle(jObject.getString("Title"));
			nNI.setSenderId(jObject.getInt("SenderId"));
			nNI.setSenderName(jObject.getString("SenderName"));
			nNI.setSenderHeadNavPath(PictureUtil.getHeadNavPathByNetImg(jObject.getString("Head_Small")));
			nNI.setTalkerId(jObject.getInt("TalkerId"));
			nNI.setTalkerName(jObject.getString("TalkerName"));
			nNI.setCount(jObject.getInt("Count"));
			notices.add(nNI);
		}
		// Only page 1 of the received list updates the manager, using this page's unread count.
		// Example: 10 letters of which 3 have IsNew 1 pass the first letter and 3. Later pages and
		// the sent list leave the display as it was.
		if (isReceive && page == 1) {
			if (notices.size() > 0) {
				NoticeInfoManager.getInstance().setNoticeMsgShow(notices.get(0), newCount, 1);
			} else {
				NoticeInfoManager.getInstance().setNoticeMsgShow(null, 0, 1);
			}
		}
		return notices;
	}

	/**
	 * 
	 * getLetterDetailListByPage:私信详情列表. <br/>
	 * 
	 * @param letterId
	 * @return
	 * @throws Exception
	 */
	public List<LetterDetailInfo> getLetterDetailListByPage(int letterId) throws Exception {
		// Not paged despite its name. The letterId selects one conversation, the data field is a
		// JSON array parsed whole, and isLoadingAll is left alone.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("op", "get_letter_detail"));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("letterid", Integer.toString(letterId)));
		String url = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";

		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		JSONArray datas = new JSONArray(customer.getData());
		List<LetterDetailInfo> notices = new ArrayList<LetterDetailInfo>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jObject = datas.getJSONObject(i);
			LetterDetailInfo nNI = new LetterDetailInfo();
			nNI.setLetterId(jObject.getInt("Id"));
			long posstime = StringUtil.getNumByString(jObject.getString("PostTime"));
			nNI.setTime(posstime);
			nNI.setContent(jObject.getString("Content"));
			nNI.setRead(jObject.getBoolean("IsRead"));
			nNI.setSenderId(jObject.getInt("SenderId"));
			// letterType is 1 when the sender id equals the current user's id from UserManager and
			// 0 otherwise, so one array mixes both directions. getMyInfo must return a user here.
			if (nNI.getSenderId() == UserManager.getInstance().getMyInfo().getBravarioId()) {
				nNI.setLetterType(1);
			} else {
				nNI.setLetterType(0);
			}
			nNI.setSenderName(jObject.getString("SenderName"));
			nNI.setSenderHeadNavPath(PictureUtil.getHeadNavPathByNetImg(jObject.getString("HeadPic_Small")));
			// Attachment must exist or getJSONArray throws. fileList is set only when the array
			// holds at least one entry; for an empty array the item keeps whatever default
			// LetterDetailInfo gives it.
			JSONArray jArray = jObject.getJSONArray("Attachment");
			if (jArray.length() > 0) {
				List<String> files = new ArrayList<String>();
				for (int j = 0; j < jArray.length(); j++) {
					files.add(jArray.getString(j));
				}
				nNI.setFileList(files);
			}
			notices.add(nNI);
		}
		return notices;
	}

	/**
	 * 
	 * getBaseNoticeByPage:通知列表(分页). <br/>
	 * 
	 * @param page
	 * @param updateflag
	 * @return
	 * @throws Exception
	 */
	public List<BaseNoticeInfo> getBaseNoticeByPage(int page, int updateflag) throws Exception {
		// updateflag is forwarded as decimal text and is not used locally.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("op", "get_notice_list"));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("page", Integer.toString(page)));
		list.add(new BasicNameValuePair("updateflag", Integer.toString(updateflag)));
		String url = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		JSONObject dataObj = new JSONObject(customer.getData());

		int pageCount = dataObj.getInt("PageCount");
		if (page >= pageCount) {
			isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}
		int newCount = 0;
		JSONArray datas = dataObj.getJSONArray("DataList");
		List<BaseNoticeInfo> notices = new ArrayList<BaseNoticeInfo>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jObject = datas.getJSONObject(i);
			BaseNoticeInfo nNI = new BaseNoticeInfo();
			nNI.setNotiType(3);
			// newCount is raised from IsRead before setBind runs, so an unread entry that setBind
			// later rejects still adds to the count passed to the manager.
			nNI.setRead(jObject.getBoolean("IsRead"));
			if (!nNI.isRead()) {
				newCount++;
			}

			// MsgType must be stored before setBind, because setBind switches on getBaseType.
			nNI.setBaseType(jObject.getInt("MsgType"));

			JSONObject notiJO = jObject.getJSONObject("NoticeInfo");
			// setBind fills the bind fields from NoticeInfo and returns -1 for an empty object, an
			// unknown MsgType or a missing key. Its JSONException is caught inside, unlike
			// failures on the outer keys below, which abort the page.
			int result = setBind(nNI, notiJO);
			if (result == -1) {
				continue;// 如果notiJO数据结构解析失败或MsgType找不到对应不存储此条消息
			}
			long posstime = StringUtil.getNumByString((jObject.getString("PostTime")));
			nNI.setNotiTime(posstime);
			nNI.setSenderId(jObject.getInt("SenderId"));
			nNI.setSenderName(jObject.getString("SenderName"));
			nNI.setSenderHeadNavPath(PictureUtil.getHeadNavPathByNetImg(jObject.getString("HeadPic_Small")));
			notices.add(nNI);
		}
		// Only page 1 updates the manager, and the item shown is the first entry that survived
		// setBind.
		if (page == 1) {
			if (notices.size() > 0) {
				NoticeInfoManager.getInstance().setNoticeMsgShow(notices.get(0), newCount, 3);
			} else {
				NoticeInfoManager.getInstance().setNoticeMsgShow(null, 0, 3);
			}
		}
		return notices;
	}

	/**
	 * 
	 * setBind:封装绑定数据. <br/>
	 * 
	 * @param nNi
	 * @param notiJO
	 * @return
	 */
	private int setBind(BaseNoticeInfo nNi, JSONObject notiJO) {
		// 0 means the bind fields were filled; -1 tells the caller to drop the entry.
		int result = 0;
		// An empty NoticeInfo object is rejected before the switch, so no key lookups are tried.
		if (notiJO.length() == 0) {
			result = -1;
		} else {
			try {
				// Each case reads only the keys its MsgType uses. Bind fields that a case does not
				// set stay at their defaults.
				switch (nNi.getBaseType()) {
				case 3:
					nNi.setBindDesciption(notiJO.getString("Desc"));
					break;
				case 4:
					nNi.setBindId(notiJO.getInt("PhotoId"));
					nNi.setBindDesciption(notiJO.getString("Desc"));
					break;
				case 5:
					nNi.setBindId(notiJO.getInt("LeaveId"));
					nNi.setBindDesciption(notiJO.getString("Desc"));
					break;
				case 6:
					// Type is stored as bindType. Type 0 reads BlogId and any other Type reads
					// VideoId. In every branch the description becomes Desc, two spaces and the
					// title inside 《》; for example, Desc "A" and Title "B" give "A  《B》".
					int commentType = notiJO.getInt("Type");
					nNi.setBindType(commentType);
					if (commentType == 0) {
						nNi.setBindId(notiJO.getInt("BlogId"));
						nNi.setBindTitle(notiJO.getString("Title"));
						nNi.setBindDesciption(notiJO.getString("Desc") + "  《" + nNi.getBindTitle() + "》");
					} else if (commentType == 1) {
						nNi.setBindId(notiJO.getInt("VideoId"));
						nNi.setBindTitle(notiJO.getString("Title"));
						nNi.setBindDesciption(notiJO.getString("Desc") + "  《" + nNi.getBindTitle() + "》");
					} else {
						nNi.setBindId(notiJO.getInt("VideoId"));
						nNi.setBindTitle(notiJO.getString("Title"));
						nNi.setBindDesciption(notiJO.getString("Desc") + "  《" + nNi.getBindTitle() + "》");
					}
					break;
				case 9:
					nNi.setBindId(notiJO.getInt("MiniBlogId"));
					nNi.setBindDesciption(notiJO.getString("Desc"));
					break;
				case 16:
					// 留言回复
					nNi.setBindId(notiJO.getInt("LeaveId"));
					// The prefix does not contain the searched phrase, so adding it before the
					// contains test does not change the result. The branch decides which keys name
					// the leave receiver, and bindType records which branch ran.
					nNi.setBindDesciption("回复了" + notiJO.getString("Desc"));
					if (nNi.getBindDesciption().contains("在你留言板上的留言")) {
						// 回复了你
						nNi.setBindType(1);
						nNi.setLeaveReceiverId(notiJO.getInt("SenderId"));
						nNi.setLeaveReceiverName(notiJO.getString("UserName"));
					} else {
						// 回复他人
						nNi.setBindType(0);
						nNi.setLeaveReceiverId(notiJO.getInt("ReceiverId"));
						nNi.setLeaveReceiverName(notiJO.getString("ReceiverName"));
					}

					break;
				case 17:
					// 分享了文章
					nNi.setBindId(notiJO.getInt("BlogId"));
					// The description is built locally from BlogTitle; the server's Desc is not
					// read in this case.
					nNi.setBindTitle(notiJO.getString("BlogTitle"));
					nNi.setBindDesciption("给你分享了文章  《" + nNi.getBindTitle() + "》");
					break;
				case 19:
					// 分享了视频
					nNi.setBindId(notiJO.getInt("VideoId"));
					// split takes a regex, and this phrase has no special characters, so it
					// matches literally. The last piece is kept: "X分享了视频Y" gives ["X","Y"] and the
					// title Y. Because split drops trailing empty strings, "X分享了视频" gives ["X"]
					// and the title X.
					String[] splStr = notiJO.getString("VideoTitle").split("分享了视频");
					String videoTitle = splStr[splStr.length - 1];// 没有"分享了视频"时整个即标题
					nNi.setBindTitle(videoTitle);
					nNi.setBindDesciption("给你分享了视频  《" + videoTitle + "》");
					break;
				case 22:
					nNi.setBindId(notiJO.getInt("MiniBlogId"));
					nNi.setBindContent(notiJO.getString("MiniBlogContent"));
					// The micro-blog content, not a title, goes inside the 《》 here.
					nNi.setBindDesciption(notiJO.getString("Desc") + "  《" + nNi.getBindContent() + "》");
					break;
				case 24:
					nNi.setBindDesciption(notiJO.getString("Desc"));
					break;
				// Any MsgType without a case makes the caller skip the entry.
				default:
					result = -1;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -1;
			}
		}
		return result;
	}

	/**
	 * 
	 * getEnterpriseNoticeList:系统通知列表. <br/>
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<EnterpriseNoticeInfo> getEnterpriseNoticeList() throws Exception {
		// Not paged and leaves isLoadingAll unchanged. The data field is a bare JSON array rather
		// than an object with a page count.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("op", "get_sys_notice"));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";
		String data = NetUtils.postRequest(url, list, null);

		CommonData customer = JSONHelper.parseObject(data, CommonData.class);
		int newCount = 0;
		JSONArray datas = new JSONArray(customer.getData());
		List<EnterpriseNoticeInfo> notices = new ArrayList<EnterpriseNoticeInfo>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jObject = datas.getJSONObject(i);
			EnterpriseNoticeInfo nNI = new EnterpriseNoticeInfo();
			nNI.setNotiType(5);

			nNI.setNotiSvrId(jObject.getInt("Id"));
			// StartTime, not PostTime, supplies the time for these entries, and EUserId is used as
			// the sender id.
			long posstime = StringUtil.getNumByString((jObject.getString("StartTime")));
			nNI.setNotiTime(posstime);
			nNI.setTitle(jObject.getString("Title"));
			nNI.setSenderId(jObject.getInt("EUserId"));
			nNI.setRead(jObject.getBoolean("IsRead"));
			if (!nNI.isRead()) {
				newCount++;
			}
			nNI.setSenderName(jObject.getString("UserName"));
			nNI.setContent(jObject.getString("Content"));
			notices.add(nNI);
		}
		// The manager gets the first item and the unread count of the whole list, since everything
		// arrives in one response.
		if (notices.size() > 0) {
			NoticeInfoManager.getInstance().setNoticeMsgShow(notices.get(0), newCount, 5);
		} else {
			NoticeInfoManager.getInstance().setNoticeMsgShow(null, 0, 5);
		}
		return notices;
	}

	/**
	 * 
	 * getEnterpriseNoticeDetail:系统通知列表-->查看详情. <br/>
	 * 
	 * @param noticeId
	 * @return
	 * @throws Exception
	 */
	public EnterpriseNoticeInfo getEnterpriseNoticeDetail(int noticeId) throws Exception {
		// Stays null when JSONHelper yields null or the flag is not "1", so callers must check for
		// null rather than expect an exception for a refused request.
		EnterpriseNoticeInfo nNI = null;
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("op", "get_sys_notice_detail"));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("noticeid", Integer.toString(noticeId)));
		String url = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";
		String data = NetUtils.postRequest(url, list, null);

		CommonData customer = JSONHelper.parseObject(data, CommonData.class);
		if (customer != null && customer.getFlag().equals("1")) {

			JSONObject jObject = new JSONObject(customer.getData());
			nNI = new EnterpriseNoticeInfo();
			nNI.setNotiType(5);
			nNI.setNotiSvrId(jObject.getInt("Id"));
			long posstime = StringUtil.getNumByString((jObject.getString("StartTime")));
			nNI.setNotiTime(posstime);
			nNI.setTitle(jObject.getString("Title"));
			// Unlike the list entries, the detail also fills the sender avatar, and it takes the
			// sender from PublisherId and Publisher.
			nNI.setSenderHeadNavPath(PictureUtil.getHeadNavPathByNetImg(jObject.getString("HeadPic_Small")));
			nNI.setSenderId(jObject.getInt("PublisherId"));
			nNI.setSenderName(jObject.getString("Publisher"));
			nNI.setContent(jObject.getString("Content"));
		}
		return nNI;
	}

	/**
	 * 
	 * getBBSNoticeListByPage:BBS通告通知列表(分页). <br/>
	 * 
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public List<BbsNoticeInfo> getBBSNoticeListByPage(int page) throws Exception {
		// Like the other paged lists, but IsSecret is also copied, SendTime gives the time, and
		// the items carry no sender fields.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("op", "get_org_notice_list"));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("page", Integer.toString(page)));

		String url = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";
		String data = NetUtils.postRequest(url, list, null);

		CommonData customer = JSONHelper.parseObject(data, CommonData.class);
		JSONObject dataObj = new JSONObject(customer.getData());
		int pageCount = dataObj.getInt("PageCount");
		if (page >= pageCount) {
			isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}
		int newCount = 0;
		JSONArray datas = dataObj.getJSONArray("NoticeList");
		List<BbsNoticeInfo> notices = new ArrayList<BbsNoticeInfo>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jObject = datas.getJSONObject(i);
			BbsNoticeInfo nNI = new BbsNoticeInfo();
			nNI.setNotiType(4);
			nNI.setRead(jObject.getBoolean("IsRead"));
			if (!nNI.isRead()) {
				newCount++;
			}
			nNI.setSecret(jObject.getBoolean("IsSecret"));
			nNI.setNotiSvrId(jObject.getInt("Id"));
			long posstime = StringUtil.getNumByString((jObject.getString("SendTime")));
			nNI.setNotiTime(posstime);
			nNI.setTitle(jObject.getString("Title"));
			nNI.setContent(jObject.getString("Content"));
			notices.add(nNI);
		}
		// The manager is updated on every page with only the current page's unread count. Example:
		// loading page 2 with 0 unread entries replaces the count that page 1 set.
		if (notices.size() > 0) {
			NoticeInfoManager.getInstance().setNoticeMsgShow(notices.get(0), newCount, 4);
		} else {
			NoticeInfoManager.getInstance().setNoticeMsgShow(null, 0, 4);
		}
		return notices;
	}

	/**
	 * 
	 * getBBSNoticeDetail:BBS通告通知列表-->查看详情. <br/>
	 * 
	 * @param noticeId
	 * @return
	 * @throws Exception
	 */
	public BbsNoticeInfo getBBSNoticeDetail(int noticeId) throws Exception {
		// Returned as null when JSONHelper yields null or the flag is not "1".
		BbsNoticeInfo info = null;

		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

		list.add(new BasicNameValuePair("op", "get_org_notice_detail"));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("noticeid", Integer.toString(noticeId)));

		String url = "http://app.notice-host.example/mobileAPI/Read/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		if (customer != null && customer.getFlag().equals("1")) {

			JSONObject jObject = new JSONObject(customer.getData());
			info = new BbsNoticeInfo();
			info.setNotiType(4);
			// The id comes from the noticeId argument rather than from the reply.
			info.setNotiSvrId(noticeId);
			long posstime = StringUtil.getNumByString((jObject.getString("SendTime")));
			info.setNotiTime(posstime);
			info.setSecret(jObject.getBoolean("IsSecret"));
			info.setTitle(jObject.getString("Title"));
			info.setContent(jObject.getString("Content"));
			info.setSenderId(jObject.getInt("EUserId"));
			info.setSenderName(jObject.getString("Sender"));
			info.setSenderHeadNavPath(PictureUtil.getHeadNavPathByNetImg(jObject.getString("HeadPic_Small")));
			// Receivers must be present. Each receiver becomes a UserInfo with id, nickname and
			// avatar path, in reply order, and the list is set even when it is empty.
			JSONArray jArray = jObject.getJSONArray("Receivers");
			List<UserInfo> sendUserList = new ArrayList<UserInfo>();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject uJO = jArray.getJSONObject(i);
				UserInfo uInfo = new UserInfo();
				uInfo.setBravarioId(uJO.getInt("UserId"));
				uInfo.setNickname(uJO.getString("UserName"));
				uInfo.setHeadImgNavPath(PictureUtil.getHeadNavPathByNetImg(uJO.getString("HeadPic_Small")));
				sendUserList.add(uInfo);
			}
			info.setSendUserList(sendUserList);
		}
		return info;
	}

	/**
	 * 
	 * deleteBBS:删除一条BBS通知. <br/>
	 * 
	 * @param noticeId
	 * @return
	 * @throws Exception
	 */
	public boolean deleteBBS(int noticeId) throws Exception {
		// The write calls return true only when JSONHelper yields a non-null reply whose flag is
		// "1". Exceptions from postRequest are not caught and reach the caller.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "org_notice_delete"));
		list.add(new BasicNameValuePair("noticeid", String.valueOf(noticeId)));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.notice-host.example/mobileAPI/Write/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * 
	 * ignoreSayHello:忽略打招呼. <br/>
	 * 
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public boolean ignoreSayHello(int uid) throws Exception {
		// The user id is sent under the uid key, while the friend-request calls send it under
		// friendid.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "message_greet_ignore"));
		list.add(new BasicNameValuePair("uid", String.valueOf(uid)));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.notice-host.example/mobileAPI/Write/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * 
	 * ignoreFriendRequest:忽略好友申请. <br/>
	 * 
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public boolean ignoreFriendRequest(int uid) throws Exception {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "message_friendrequest_refuse"));
		list.add(new BasicNameValuePair("friendid", String.valueOf(uid)));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.notice-host.example/mobileAPI/Write/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * 
	 * agreeFriendRequest:同意好友申请. <br/>
	 * 
	 * @param uid
	 * @param remarksName
	 * @param newGroupName
	 * @param friendgroupid
	 * @param requestId
	 * @return
	 * @throws Exception
	 */
	public boolean agreeFriendRequest(int uid, String remarksName, String newGroupName, int friendgroupid,
			int requestId) throws Exception {
		// friendgroupid is always sent. remarksname and friendgroupname are added only when
		// StringUtil.isEmpty reports them non-empty, so the server sees no key at all rather than
		// an empty value.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "message_friendrequest_accept"));
		list.add(new BasicNameValuePair("friendid", String.valueOf(uid)));
		list.add(new BasicNameValuePair("requestid", String.valueOf(requestId)));
		list.add(new BasicNameValuePair("friendgroupid", String.valueOf(friendgroupid)));
		if (!StringUtil.isEmpty(remarksName)) {
			list.add(new BasicNameValuePair("remarksname", remarksName));
		}
		if (!StringUtil.isEmpty(newGroupName)) {
			list.add(new BasicNameValuePair("friendgroupname", newGroupName));
		}

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.notice-host.example/mobileAPI/Write/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * 
	 * replyLetter:回复私信. <br/>
	 * 
	 * @param letter
	 * @param receiveId
	 * @return
	 * @throws Exception
	 */
	public boolean replyLetter(LetterDetailInfo letter, int receiveId) throws Exception {
		// content passes through String.valueOf, so a null content is sent as the text "null".
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "reply_letter"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("receiverid", String.valueOf(receiveId)));
		list.add(new BasicNameValuePair("letterid", String.valueOf(letter.getLetterId())));
		list.add(new BasicNameValuePair("content", String.valueOf(letter.getContent())));
		// Attachments are read from local paths in the letter's file list and encoded with Android
		// Base64 DEFAULT flags. Data and names are joined with "|" in the same order, so the i-th
		// name matches the i-th data chunk; for example, paths a.jpg and b.png give filenames
		// "a.jpg|b.png".
		if (letter.getFileList() != null && letter.getFileList().size() > 0) {
			StringBuilder sbFileBase = new StringBuilder();
			StringBuilder sbFileName = new StringBuilder();

			for (int i = 0; i < letter.getFileList().size(); i++) {
				String path = letter.getFileList().get(i);
				String fileName = StringUtil.getPathFileName(path);
				String base64Str = Base64.encodeToString(FileUtil.getBytes(path), Base64.DEFAULT);
				// The separator is skipped only after the last element, so neither string ends
				// with "|", and a single file produces no separator at all.
				if (i != letter.getFileList().size() - 1) {
					sbFileBase.append(base64Str).append("|");
					sbFileName.append(fileName).append("|");
				} else {
					sbFileBase.append(base64Str);
					sbFileName.append(fileName);
				}
			}
			list.add(new BasicNameValuePair("files", sbFileBase.toString()));
			list.add(new BasicNameValuePair("filenames", sbFileName.toString()));
		}
		String url = "http://app.notice-host.example/mobileAPI/Write/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * 
	 * sendLetter:发送私信. <br/>
	 * 
	 * @param title
	 * @param content
	 * @param fUids
	 * @param fileLists
	 * @return
	 * @throws Exception
	 */
	public boolean sendLetter(String title, String content, String fUids, List<String> fileLists) throws Exception {
		// fUids is sent unchanged as friendids, so the caller must build whatever id list format
		// the server expects. Title and content are sent as given.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "send_letter"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("friendids", fUids));
		list.add(new BasicNameValuePair("title", title));
		list.add(new BasicNameValuePair("content", content));
		// Uses the same "|"-joined Base64 encoding as replyLetter. A null or empty fileLists sends
		// no files or filenames keys.
		if (fileLists != null && fileLists.size() > 0) {
			StringBuilder sbFileBase = new StringBuilder();
			StringBuilder sbFileName = new StringBuilder();

			for (int i = 0; i < fileLists.size(); i++) {
				String path = fileLists.get(i);
				String fileName = StringUtil.getPathFileName(path);
				String base64Str = Base64.encodeToString(FileUtil.getBytes(path), Base64.DEFAULT);
				if (i != fileLists.size() - 1) {
					sbFileBase.append(base64Str).append("|");
					sbFileName.append(fileName).append("|");
				} else {
					sbFileBase.append(base64Str);
					sbFileName.append(fileName);
				}
			}
			list.add(new BasicNameValuePair("files", sbFileBase.toString()));
			list.add(new BasicNameValuePair("filenames", sbFileName.toString()));
		}
		String url = "http://app.notice-host.example/mobileAPI/Write/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * 
	 * agreeSayHello:同意别人向我打招呼. <br/>
	 * 
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public boolean agreeSayHello(int uid) throws Exception {
		// Accepts a greeting from uid; it uses the same uid key as the ignore call, and success
		// means flag "1".
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "message_greet_agree"));
		list.add(new BasicNameValuePair("uid", String.valueOf(uid)));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.notice-host.example/mobileAPI/Write/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}

	/**
	 * 
	 * sayHello:我打招呼. <br/>
	 * 
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public boolean sayHello(int uid) throws Exception {
		// Sends a greeting to uid and, like the other write calls, reports true only for a parsed
		// reply with flag "1".
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "message_greet_submit"));
		list.add(new BasicNameValuePair("uid", String.valueOf(uid)));

		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.notice-host.example/mobileAPI/Write/Message.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		return customer != null && customer.getFlag().equals("1");
	}
}
