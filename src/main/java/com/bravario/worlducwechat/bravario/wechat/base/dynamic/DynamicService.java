/*
 * Fetches one page of feed entries from the server and turns the JSON reply into DynamicInfo
 * objects. The three fetch methods differ only in the request parameters and in where each entry's
 * author comes from. Each one posts a form request, unwraps the CommonData envelope and reads
 * Page_Count to set isLoadingAll. It then walks the Content array and fills DynamicInfo fields
 * according to each entry's Type. The isLoadingAll flag is the only state and is overwritten by
 * every fetch, so callers read it right after the call that produced the page. A missing JSON key
 * throws and aborts the whole page.
 */
package com.bravario.worlducwechat.bravario.wechat.base.dynamic;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.PictureUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.DynamicInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态服务层
 * 
 */
public class DynamicService {
	public static final String headImgUrl="/uploadImage/head/x0/";
	/* 是否已加载全部数据 */
	private boolean isLoadingAll = false;

	/**
	 * 获取是否已加载全部数据
	 * 
	 * @return
	 */
	public boolean isLoadingAll() {
		// The value comes from whichever fetch method ran last on this instance, so it describes
		// the last page fetched and not any particular feed.
		return isLoadingAll;
	}


	
	/**
	 * 得到好友动态信息(分页)
	 * 
	 * @param page
	 *            页数
	 * @return
	 */
	public List<DynamicInfo> getFriendsDynamicByPage(int page) throws Exception {
	
		// 参数
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// top is always sent as 5, and page is the page number the caller asks for (callers start
		// at 1); token and client come from NetUtils statics.
		list.add(new BasicNameValuePair("op", "dynamic_all_friend_with_comment"));
		list.add(new BasicNameValuePair("top", String.valueOf(5)));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		// 请求地址
		String url = "http://app.campus-social.example/mobileAPI/Read/Dynamic.ashx";

		// 请求服务器获取数据
		String date = NetUtils.postRequest(url, list, null);
		// The response is parsed into the CommonData envelope, and its data payload is then turned
		// into a JSONObject holding Page_Count and Content.
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		// getInt throws if Page_Count is absent or not numeric, so the method fails before
		// touching the flag.
		int pageCount = dataObj.getInt("Page_Count");
		
		// Example: with Page_Count 3, pages 1 and 2 set the flag false and page 3 or any later
		// page sets it true; a Page_Count of 0 marks even page 1 as the last.
		if (page >= pageCount) {
			// 如果到最后页了，就设置已加载全部数据为true
			this.isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}

		JSONArray arrayContent = dataObj.getJSONArray("Content");
		List<DynamicInfo> dynamicInfos = new ArrayList<DynamicInfo>();
		// Entries are built in server order, but skipped types are dropped, so the result can be
		// shorter than Content, or empty even when Content is not.
		for (int i = 0; i < arrayContent.length(); i++) {
			JSONObject obData = arrayContent.getJSONObject(i);
			JSONObject userData = obData.getJSONObject("User");
			DynamicInfo dInfo = new DynamicInfo();
			// In this feed the author comes from each entry's nested User object, unlike the other
			// two methods, which take it from a UserInfo.
			dInfo.setUserId(userData.getInt("UserId"));
			dInfo.setNickname(userData.getString("UserName"));
			String headpic=userData.getString("HeadPic");
			// The raw HeadPic value is not stored; only the path PictureUtil derives from it is
			// kept.
			dInfo.setHeadpicNav(PictureUtil.getHeadNavPathByNetImg(headpic));
			dInfo.setDynamicId(obData.getInt("Id"));
			// typeId默认设为动态id
			dInfo.setTypeId(dInfo.getDynamicId());
			int type = obData.getInt("Type");
			// This check comes before PostTime is read, so type 11 entries need no PostTime key.
			if (type == 11) {
				// 跳过类型11的动态
				continue;
			}
			// The PostTime string is reduced to a number by StringUtil.getNumByString before it is
			// stored.
			dInfo.setPosttime(StringUtil.getNumByString(obData.getString("PostTime")));
			dInfo.setType(type);

			// Only types 20, 40 and 50 carry a comment count and comment list; other types skip
			// straight to the switch.
			if (type == 40 || type == 20
					|| type == 50) {
				// 解析评论总数
				try {
					// If CommentCount is absent or not an int, Comment_Num is tried instead; if
					// that also fails, the exception leaves the method and the page is lost.
					dInfo.setCommentCount(obData.getInt("CommentCount"));
				} catch (Exception e) {
					// 找不到该键表示是用Comment_Num
					dInfo.setCommentCount(obData.getInt("Comment_Num"));
				}
				// A count of 0 leaves the comment list unset. A positive count requires a
				// CommentList array or the fetch throws. Every element in the array is parsed,
				// whatever the count says.
				if (dInfo.getCommentCount() > 0) {
					// 解析评论
					List<CommentInfo> commList = new ArrayList<CommentInfo>();
					JSONArray commentList = obData.getJSONArray("CommentList");
					for (int j = 0; j < commentList.length(); j++) {
						JSONObject comment = commentList.getJSONObject(j);
						CommentInfo commentInfo = new CommentInfo();

						commentInfo.setCommentId(comment.getInt("Id"));
						commentInfo.setContent(comment.getString("Content"));
						commentInfo.setNickname(comment.getString("UserName"));
						commentInfo.setUserId(comment.getInt("UserID"));
						// ReplyCount is stored as the comment's child count, and comment PostTime
						// is reduced to a number in the same way as the entry's.
						commentInfo.setChildrenCount(comment.getInt("ReplyCount"));
						commentInfo.setPosttime(StringUtil.getNumByString(comment.getString("PostTime")));

						commList.add(commentInfo);
					}
					dInfo.setCommentList(commList);
				}
			}

			// Fills the fields specific to each type. The default branch uses continue, so an
			// entry whose type is not listed never reaches the result, even though its common
			// fields were already set.
			switch (type) {
			case 11:
				break;

			case 20:
				dInfo.setTitle(obData.getString("Title"));
				dInfo.setContent(obData.getString("Content"));
				dInfo.setReadCount(obData.getInt("ReadCount"));
				break;

			case 40:
				dInfo.setContent(obData.getString("Content"));
				break;

			case 50:
				dInfo.setTitle(obData.getString("Title"));
				
				String netPath = obData.getString("Pic_Path");
				// Video cover pictures go through getImgNavPathByNetImg, a different PictureUtil
				// helper from the one used for head pictures.
				dInfo.setVideoPicNavPath(PictureUtil.getImgNavPathByNetImg(netPath));
				
				dInfo.setVideoDuration(obData.getString("Total_Time"));
				// Play_Num is stored in the readCount field, so type 50 entries report their play
				// count through getReadCount.
				dInfo.setReadCount(obData.getInt("Play_Num"));
				break;
			default:
				// 其他暂时忽略
				continue;
			}

			dynamicInfos.add(dInfo);
		}

		return dynamicInfos;
	}
	/**
	 * 得到自己的动态信息(分页)
	 * 
	 * @param page
	 *            页数
	 * @param myInfo 自己的信息
	 * @return
	 */
	public List<DynamicInfo> getMyDynamicByPage(int page,UserInfo myInfo) throws Exception {
	
		// 参数
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Sends no uid parameter, unlike getOtherDynamicByPage; the remaining parameters and the
		// response handling match getFriendsDynamicByPage.
		list.add(new BasicNameValuePair("op", "dynamic_user_by_uid_with_comment"));
		list.add(new BasicNameValuePair("top", String.valueOf(5)));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		// 请求地址
		String url = "http://app.campus-social.example/mobileAPI/Read/Dynamic.ashx";

		// 请求服务器获取数据
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		int pageCount = dataObj.getInt("Page_Count");
		
		// This writes the same flag that the friends fetch writes, so whichever page was fetched
		// last decides its value.
		if (page >= pageCount) {
			// 如果到最后页了，就设置已加载全部数据为true
			this.isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}

		JSONArray arrayContent = dataObj.getJSONArray("Content");
		List<DynamicInfo> dynamicInfos = new ArrayList<DynamicInfo>();
		for (int i = 0; i < arrayContent.length(); i++) {
			JSONObject obData = arrayContent.getJSONObject(i);
			DynamicInfo dInfo = new DynamicInfo();
			// Each entry's author fields are copied from myInfo, and the response entries are not
			// read for a User object; myInfo must therefore be non-null.
			dInfo.setUserId(myInfo.getBravarioId());
			dInfo.setNickname(myInfo.getNickname());
			dInfo.setHeadpicNav(myInfo.getHeadImgNavPath());
			dInfo.setDynamicId(obData.getInt("Id"));
			// typeId默认设为动态id
			dInfo.setTypeId(dInfo.getDynamicId());
			// From here on, type handling, comment parsing and skipping match
			// getFriendsDynamicByPage line for line.
			int type = obData.getInt("Type");
			if (type == 11) {
				// 跳过类型11的动态
				continue;
			}
			dInfo.setPosttime(StringUtil.getNumByString(obData.getString("PostTime")));
			dInfo.setType(type);

			if (type == 40 || type == 20
					|| type == 50) {
				// 解析评论总数
				try {
					dInfo.setCommentCount(obData.getInt("CommentCount"));
				} catch (Exception e) {
					// 找不到该键表示是用Comment_Num
					dInfo.setCommentCount(obData.getInt("Comment_Num"));
				}
				if (dInfo.getCommentCount() > 0) {
					// 解析评论
					List<CommentInfo> commList = new ArrayList<CommentInfo>();
					JSONArray commentList = obData.getJSONArray("CommentList");
					for (int j = 0; j < commentList.length(); j++) {
						JSONObject comment = commentList.getJSONObject(j);
						CommentInfo commentInfo = new CommentInfo();

						commentInfo.setCommentId(comment.getInt("Id"));
						commentInfo.setContent(comment.getString("Content"));
						commentInfo.setNickname(comment.getString("UserName"));
						commentInfo.setUserId(comment.getInt("UserID"));
						commentInfo.setChildrenCount(comment.getInt("ReplyCount"));
						commentInfo.setPosttime(StringUtil.getNumByString(comment.getString("PostTime")));

						commList.add(commentInfo);
					}
					dInfo.setCommentList(commList);
				}
			}

			switch (type) {
			case 11:
				break;

			case 20:
				dInfo.setTitle(obData.getString("Title"));
				dInfo.setContent(obData.getString("Content"));
				dInfo.setReadCount(obData.getInt("ReadCount"));
				break;

			case 40:
				dInfo.setContent(obData.getString("Content"));
				break;

			case 50:
				dInfo.setTitle(obData.getString("Title"));
				
				String netPath = obData.getString("Pic_Path");
				dInfo.setVideoPicNavPath(PictureUtil.getImgNavPathByNetImg(netPath));
				
				dInfo.setVideoDuration(obData.getString("Total_Time"));
				dInfo.setReadCount(obData.getInt("Play_Num"));
				break;
			default:
				// 其他暂时忽略
				continue;
			}

			dynamicInfos.add(dInfo);
		}

		return dynamicInfos;
	}
	
	/**
	 * 得到其他人动态信息(分页)
	 * 
	 * @param page
	 *            页数
	 * @param uInfo 其他人信息
	 * @return
	 */
	public List<DynamicInfo> getOtherDynamicByPage(int page,UserInfo uInfo) throws Exception {
	
		// 参数
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "dynamic_user_by_uid_with_comment"));
		// The target user's id is sent as uid; it is the only parameter that differs from
		// getMyDynamicByPage.
		list.add(new BasicNameValuePair("uid", String.valueOf(uInfo.getBravarioId())));
		list.add(new BasicNameValuePair("top", String.valueOf(5)));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		// 请求地址
		String url = "http://app.campus-social.example/mobileAPI/Read/Dynamic.ashx";

		// 请求服务器获取数据
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		int pageCount = dataObj.getInt("Page_Count");
		
		if (page >= pageCount) {
			// 如果到最后页了，就设置已加载全部数据为true
			this.isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}

		JSONArray arrayContent = dataObj.getJSONArray("Content");
		List<DynamicInfo> dynamicInfos = new ArrayList<DynamicInfo>();
		for (int i = 0; i < arrayContent.length(); i++) {
			JSONObject obData = arrayContent.getJSONObject(i);
			DynamicInfo dInfo = new DynamicInfo();
			// Author fields come from uInfo, the same object that supplied the uid, so every entry
			// is attributed to that user.
			dInfo.setUserId(uInfo.getBravarioId());
			dInfo.setNickname(uInfo.getNickname());
			dInfo.setHeadpicNav(uInfo.getHeadImgNavPath());
			dInfo.setDynamicId(obData.getInt("Id"));
			// typeId默认设为动态id
			dInfo.setTypeId(dInfo.getDynamicId());
			// Type filtering, comment parsing and per-type fields follow the same rules as
			// getFriendsDynamicByPage.
			int type = obData.getInt("Type");
			if (type == 11) {
				// 跳过类型11的动态
				continue;
			}
			dInfo.setPosttime(StringUtil.getNumByString(obData.getString("PostTime")));
			dInfo.setType(type);

			if (type == 40 || type == 20
					|| type == 50) {
				// 解析评论总数
				try {
					dInfo.setCommentCount(obData.getInt("CommentCount"));
				} catch (Exception e) {
					// 找不到该键表示是用Comment_Num
					dInfo.setCommentCount(obData.getInt("Comment_Num"));
				}
				if (dInfo.getCommentCount() > 0) {
					// 解析评论
					List<CommentInfo> commList = new ArrayList<CommentInfo>();
					JSONArray commentList = obData.getJSONArray("CommentList");
					for (int j = 0; j < commentList.length(); j++) {
						JSONObject comment = commentList.getJSONObject(j);
						CommentInfo commentInfo = new CommentInfo();

						commentInfo.setCommentId(comment.getInt("Id"));
						commentInfo.setContent(comment.getString("Content"));
						commentInfo.setNickname(comment.getString("UserName"));
						commentInfo.setUserId(comment.getInt("UserID"));
						commentInfo.setChildrenCount(comment.getInt("ReplyCount"));
						commentInfo.setPosttime(StringUtil.getNumByString(comment.getString("PostTime")));

						commList.add(commentInfo);
					}
					dInfo.setCommentList(commList);
				}
			}

			switch (type) {
			case 11:
				break;

			case 20:
				dInfo.setTitle(obData.getString("Title"));
				dInfo.setContent(obData.getString("Content"));
				dInfo.setReadCount(obData.getInt("ReadCount"));
				break;

			case 40:
				dInfo.setContent(obData.getString("Content"));
				break;

			case 50:
				dInfo.setTitle(obData.getString("Title"));
				
				String netPath = obData.getString("Pic_Path");
				dInfo.setVideoPicNavPath(PictureUtil.getImgNavPathByNetImg(netPath));
				
				dInfo.setVideoDuration(obData.getString("Total_Time"));
				dInfo.setReadCount(obData.getInt("Play_Num"));
				break;
			default:
				// 其他暂时忽略
				continue;
			}

			dynamicInfos.add(dInfo);
		}

		// The list is newly built on each call and holds only this page; callers append it or
		// replace their own list with it.
		return dynamicInfos;
	}
	
	
}
