/*
 * Fetches, posts, replies to and deletes leave-word messages on a remote service, sending form
 * parameters by HTTP POST and turning the JSON replies into LeaveWordInfo objects. Read calls go
 * to a read endpoint and write calls go to a write endpoint. Each reply is first parsed by
 * JSONHelper into a CommonData envelope whose data string holds the payload. Results form a
 * two-level tree: top-level messages have level 0, and their replies have level 1, a parentId, and
 * sit in the parent's child list. The two paging methods share the isLoadingAll field, which
 * callers read after a page call returns.
 */
package com.bravario.worlducwechat.bravario.wechat.base.leaveword;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.PictureUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.LeaveWordInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 留言服务
 *
 */
public class LeaveWordService {
	/**
	 * Path segment placed between the host and the server-supplied headpic_small file name to
	 * build the URL an avatar is downloaded from.
	 */
	public static final String headImgUrl = "/uploadImage/head/x0/";
	
	/**
	 * 是否全部加载了的标记，默认是false
	 */
	private boolean isLoadingAll = false;
	
	/**
	 * @return the isLoadingAll
	 */
	public boolean isLoadingAll() {
		return isLoadingAll;
	}

	/**
	 * 单页获取留言列表
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public List<LeaveWordInfo> getSimpleLeaveWordsByPage(int page) throws Exception{
		// Token and client are read from NetUtils' static fields when the call is made, so every
		// request carries whatever values they hold at that moment.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "leaveword_my_timeline_simple"));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.campus-net.example/mobileAPI/Read/LeaveWord.ashx";
		// Unlike getLeaveWordDetail, this method does not check the envelope flag. The data string
		// is parsed at once, and any JSONException from a missing key or a malformed payload
		// reaches the caller instead of producing an empty list.
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		JSONObject dataObj = new JSONObject(customer.getData());
		int pageCount = dataObj.getInt("page_count");
		// A page at or past page_count means nothing more can be loaded. For example, page 3 with
		// page_count 3 sets true, page 2 sets false, and page 1 with page_count 0 also sets true.
		if(page>=pageCount){
			isLoadingAll = true;
		}else{
			isLoadingAll = false;
		}
		// datas is read as a string and then parsed a second time as an array. Each element
		// becomes one level-0 LeaveWordInfo, kept in server order.
		JSONArray comments = new JSONArray(dataObj.getString("datas"));
		List<LeaveWordInfo> olLists = new ArrayList<LeaveWordInfo>();
		for (int i = 0; i < comments.length(); i++) {
			JSONObject obData = comments.getJSONObject(i);
			JSONObject userData = obData.getJSONObject("user");
			LeaveWordInfo lwInfo = new LeaveWordInfo();
			lwInfo.setLeavewordId(obData.getInt("id"));
			lwInfo.setUserId(userData.getInt("userid"));
			lwInfo.setNickname(userData.getString("username"));
			// Top-level entries use getBoolean, which throws if isenterprise is missing or not a
			// boolean, whereas replies use optBoolean, which yields false. Either way the flag is
			// stored as 1 or 0.
			boolean isEp = userData.getBoolean("isenterprise");
			int intEp = 0;
			if (isEp) {
				intEp = 1;
			}
			lwInfo.setIsenterprise(intEp);
			String headpic = userData.getString("headpic_small");
			String imgUrl = "http://app.campus-net.example" + headImgUrl + headpic;
			String imgPath;
			// Avatar names containing either default file name skip the download and use the local
			// default path. Any other name is saved under SMALL_HEADIMG_PATH with the file name
			// taken from getPathFileName. A false return or an exception falls back to the default
			// path, so one bad avatar never aborts the page.
			if (headpic.contains("default_1.jpg") || headpic.contains("default.jpg")) {
				imgPath = Global.DEFAULT_HEADIMG_PATH;
			}else{
				imgPath = Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(headpic);
				try {
					boolean flag = ImageHelper.saveNetImgToNative(imgUrl, imgPath, 500);
					if(!flag){
						imgPath = Global.DEFAULT_HEADIMG_PATH;
					}
				} catch (Exception e) {
					e.printStackTrace();
					imgPath = Global.DEFAULT_HEADIMG_PATH;
				}
			}
			lwInfo.setHeadpicNav(imgPath);
			lwInfo.setPosttime(StringUtil.getNumByString(obData.getString("posttime")));
			lwInfo.setContent(obData.getString("content"));
			lwInfo.setReplyflag(obData.getInt("replyflag"));//用于判断留言是否可回复
			lwInfo.setDeleteflag(obData.getInt("deleteflag"));
			// The count field alone decides whether children are read. With 0, the children array
			// is ignored and no child list is set. With a positive count, a missing children array
			// makes getJSONArray throw. The number of parsed replies follows the array length, not
			// count: count 5 with three children gives childrenCount 5 but three child objects.
			int childrenCount = obData.getInt("count");
			lwInfo.setChildrenCount(childrenCount);
			lwInfo.setLevel(0);
			// The parent is added to the result before its replies are parsed; the same object
			// then receives its child list further down.
			olLists.add(lwInfo);
			//如果有回复，就放入回复集合中
			if (childrenCount>0) {
				List<LeaveWordInfo> tlLists = new ArrayList<LeaveWordInfo>();
				JSONArray childrenLWs = obData.getJSONArray("children");
				for (int j = 0; j < childrenLWs.length(); j++) {
					JSONObject chilData = childrenLWs.getJSONObject(j);
					JSONObject chilUserData = chilData.getJSONObject("user");
					LeaveWordInfo childLW = new LeaveWordInfo();
					childLW.setLeavewordId(chilData.getInt("id"));
					childLW.setUserId(chilUserData.getInt("userid"));
					childLW.setNickname(chilUserData.getString("username"));
					boolean childIsEp = chilUserData.optBoolean("isenterprise");
					int childIntEp = 0;
					if (childIsEp) {
						childIntEp = 1;
					}
					childLW.setIsenterprise(childIntEp);
					String headpic2 = chilUserData.getString("headpic_small");
					String imgUrl2 = "http://app.campus-net.example" + headImgUrl + headpic2;
					String imgPath2;
					if (headpic2.contains("default_1.jpg") || headpic2.contains("default.jpg")) {
						imgPath2 = Global.DEFAULT_HEADIMG_PATH;
					}else{
						imgPath2 = Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(headpic2);
						try {
							boolean flag = ImageHelper.saveNetImgToNative(imgUrl2, imgPath2, 500);
							if(!flag){
								imgPath2 = Global.DEFAULT_HEADIMG_PATH;
							}
						} catch (Exception e) {
							e.printStackTrace();
							imgPath2 = Global.DEFAULT_HEADIMG_PATH;
						}
					}
					childLW.setHeadpicNav(imgPath2);
					childLW.setPosttime(StringUtil.getNumByString(chilData.getString("posttime")));
					childLW.setContent(chilData.getString("content"));
					// Replies get no replyflag; only deleteflag is copied for them.
					childLW.setDeleteflag(chilData.getInt("deleteflag"));//一级留言判断是否可以删除，二级留言判断自己是否可以删除
					childLW.setLevel(1);
					// Links the reply to its top-level message by that message's id, which is
					// already set on lwInfo.
					childLW.setParentId(lwInfo.getLeavewordId());
					tlLists.add(childLW);
				}
				// The child list is set only after every reply parses; an exception in any reply
				// abandons the whole page.
				lwInfo.setChildList(tlLists);
			}
		}
		return olLists;
	}
	
	/**
	 * 单页获取他人直系后代留言列表
	 * @param page
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<LeaveWordInfo> getOther_SimpleLeaveWordsByPage(int page, int userId)
			throws Exception {
		// Mirrors getSimpleLeaveWordsByPage, except for the op and the uid of the user whose
		// timeline is read. Parsing, avatar handling and the isLoadingAll update are the same, so
		// either method overwrites the flag left by the other.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "leaveword_user_timeline_simple"));
		list.add(new BasicNameValuePair("uid", String.valueOf(userId)));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.campus-net.example/mobileAPI/Read/LeaveWord.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		JSONObject dataObj = new JSONObject(customer.getData());
		int pageCount = dataObj.getInt("page_count");
		// Same rule as the own-timeline method: page >= page_count marks everything loaded.
		if(page>=pageCount){
			isLoadingAll = true;
		}else{
			isLoadingAll = false;
		}
		JSONArray comments = new JSONArray(dataObj.getString("datas"));
		List<LeaveWordInfo> olLists = new ArrayList<LeaveWordInfo>();
		for (int i = 0; i < comments.length(); i++) {
			JSONObject obData = comments.getJSONObject(i);
			JSONObject userData = obData.getJSONObject("user");
			LeaveWordInfo lwInfo = new LeaveWordInfo();
			lwInfo.setLeavewordId(obData.getInt("id"));
			lwInfo.setUserId(userData.getInt("userid"));
			lwInfo.setNickname(userData.getString("username"));
			boolean isEp = userData.getBoolean("isenterprise");
			int intEp = 0;
			if (isEp) {
				intEp = 1;
			}
			lwInfo.setIsenterprise(intEp);
			String headpic = userData.getString("headpic_small");
			String imgUrl = "http://app.campus-net.example" + headImgUrl	+ headpic;
			String imgPath;
			if (headpic.contains("default_1.jpg") || headpic.contains("default.jpg")) {
				imgPath = Global.DEFAULT_HEADIMG_PATH;
			}else{
				imgPath = Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(headpic);
				try {
					boolean flag = ImageHelper.saveNetImgToNative(imgUrl, imgPath, 500);
					if(!flag){
						imgPath = Global.DEFAULT_HEADIMG_PATH;
					}
				} catch (Exception e) {
					e.printStackTrace();
					imgPath = Global.DEFAULT_HEADIMG_PATH;
				}
			}
			lwInfo.setHeadpicNav(imgPath);
			lwInfo.setPosttime(StringUtil.getNumByString(obData.getString("posttime")));
			lwInfo.setContent(obData.getString("content"));
			lwInfo.setReplyflag(obData.getInt("replyflag"));//用于判断留言是否可回复
			lwInfo.setDeleteflag(obData.getInt("deleteflag"));
			// As above, count gates reading children, and the child objects come from the children
			// array length.
			int childrenCount = obData.getInt("count");
			lwInfo.setChildrenCount(childrenCount);
			lwInfo.setLevel(0);
			olLists.add(lwInfo);
			//如果有回复，就放入回复集合中
			if (childrenCount>0) {
				List<LeaveWordInfo> tlLists = new ArrayList<LeaveWordInfo>();
				JSONArray childrenLWs = obData.getJSONArray("children");
				for (int j = 0; j < childrenLWs.length(); j++) {
					JSONObject chilData = childrenLWs.getJSONObject(j);
					JSONObject chilUserData = chilData.getJSONObject("user");
					LeaveWordInfo childLW = new LeaveWordInfo();
					childLW.setLeavewordId(chilData.getInt("id"));
					childLW.setUserId(chilUserData.getInt("userid"));
					childLW.setNickname(chilUserData.getString("username"));
					boolean childIsEp = chilUserData.optBoolean("isenterprise");
					int childIntEp = 0;
					if (childIsEp) {
						childIntEp = 1;
					}
					childLW.setIsenterprise(childIntEp);
					String headpic2 = chilUserData.getString("headpic_small");
					String imgUrl2 = "http://app.campus-net.example" + headImgUrl	+ headpic2;
					String imgPath2;
					if (headpic2.contains("default_1.jpg") || headpic2.contains("default.jpg")) {
						imgPath2 = Global.DEFAULT_HEADIMG_PATH;
					}else{
						imgPath2 = Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(headpic2);
						try {
							boolean flag = ImageHelper.saveNetImgToNative(imgUrl2, imgPath2, 500);
							if(!flag){
								imgPath2 = Global.DEFAULT_HEADIMG_PATH;
							}
						} catch (Exception e) {
							e.printStackTrace();
							imgPath2 = Global.DEFAULT_HEADIMG_PATH;
						}
					}
					childLW.setHeadpicNav(imgPath2);
					childLW.setPosttime(StringUtil.getNumByString(chilData.getString("posttime")));
					childLW.setContent(chilData.getString("content"));
					childLW.setDeleteflag(chilData.getInt("deleteflag"));//一级留言判断是否可以删除，二级留言判断自己是否可以删除
					childLW.setLevel(1);
					childLW.setParentId(lwInfo.getLeavewordId());
					tlLists.add(childLW);
				}
				lwInfo.setChildList(tlLists);
			}
		}
		return olLists;
	}
	
	/**
	 * 获取一条留言及其回复
	 * @param oneLevelLeaveId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public LeaveWordInfo getLeaveWordDetail(int oneLevelLeaveId, int userId) throws Exception{
		// Asks for one top-level message (tid) together with its replies, passing uid as well.
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "leaveword_replylist_simple"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("tid", Integer.toString(oneLevelLeaveId)));
		list.add(new BasicNameValuePair("uid", Integer.toString(userId)));
		String url = "http://app.campus-net.example/mobileAPI/Read/LeaveWord.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		LeaveWordInfo info = null;
		// The payload is parsed only for a non-null envelope whose flag is "1"; any other result
		// leaves info null, and null is returned.
		if (customer != null && customer.getFlag().equals("1")) {
			JSONObject topData = new JSONObject(customer.getData());
			// leaveright_flag lives on the payload object, not on the message. A value of 0 sets
			// allowReply to 1, and any other value leaves allowReply as LeaveWordInfo initialises
			// it.
			int isAllowReply = topData.getInt("leaveright_flag");
			JSONArray jADatas = topData.getJSONArray("datas");
			// Only the first element of datas is used; an empty array makes getJSONObject throw.
			JSONObject obData = jADatas.getJSONObject(0);
			JSONObject userData = obData.getJSONObject("user");
			info = new LeaveWordInfo();
			info.setLeavewordId(obData.getInt("id"));
			info.setUserId(userData.getInt("userid"));
			info.setNickname(userData.getString("username"));
			boolean isEp = userData.getBoolean("isenterprise");
			int intEp = 0;
			if (isEp) {
				intEp = 1;
			}
			info.setIsenterprise(intEp);
			if (isAllowReply == 0) {
				info.setAllowReply(1);//如果对方允许回复该留言就是 1
			}
			// Avatar paths here come from PictureUtil.getHeadNavPathByNetImg rather than the
			// inline download and fallback used by the paging methods.
			info.setHeadpicNav(PictureUtil.getHeadNavPathByNetImg(userData.getString("headpic_small")));
			info.setPosttime(StringUtil.getNumByString(obData.getString("posttime")));
			info.setContent(obData.getString("content"));
			info.setReplyflag(obData.getInt("replyflag"));//用于判断留言是否可回复
			info.setDeleteflag(obData.getInt("deleteflag"));
			int childrenCount = obData.getInt("count");
			info.setChildrenCount(childrenCount);
			info.setLevel(0);
			// Same count gating as the list methods: replies are read only when count is positive.
			if (childrenCount>0) {
				List<LeaveWordInfo> tlLists = new ArrayList<LeaveWordInfo>();
				JSONArray childrenLWs = obData.getJSONArray("children");
				for (int j = 0; j < childrenLWs.length(); j++) {
					JSONObject chilData = childrenLWs.getJSONObject(j);
					JSONObject chilUserData = chilData.getJSONObject("user");
					LeaveWordInfo childLW = new LeaveWordInfo();
					childLW.setLeavewordId(chilData.getInt("id"));
					childLW.setUserId(chilUserData.getInt("userid"));
					childLW.setNickname(chilUserData.getString("username"));
					boolean childIsEp = chilUserData.optBoolean("isenterprise");
					int childIntEp = 0;
					if (childIsEp) {
						childIntEp = 1;
					}
					childLW.setIsenterprise(childIntEp);
					childLW.setHeadpicNav(PictureUtil.getHeadNavPathByNetImg(chilUserData.getString("headpic_small")));
					childLW.setPosttime(StringUtil.getNumByString(chilData.getString("posttime")));
					childLW.setContent(chilData.getString("content"));
					childLW.setDeleteflag(chilData.getInt("deleteflag"));//一级留言判断是否可以删除，二级留言判断自己是否可以删除
					childLW.setLevel(1);
					// Replies point back to the id just set on info.
					childLW.setParentId(info.getLeavewordId());
					tlLists.add(childLW);
				}
				info.setChildList(tlLists);
			}
		}
		return info;
	}
	
	/**
	 * 给他人留言
	 * @param receiverId
	 * @param content
	 * @param userInfo
	 * @return 成功返回新留言，失败返回null
	 */
	public LeaveWordInfo leavewordToOther(int receiverId, String content, UserInfo userInfo) throws Exception{
		// Returns null unless the envelope is non-null with flag "1"; network and parse exceptions
		// propagate.
		LeaveWordInfo leaveword = null;
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "leaveword_submit"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("content", content));
		list.add(new BasicNameValuePair("receiver", String.valueOf(receiverId)));
		String url = "http://app.campus-net.example/mobileAPI/Write/LeaveWord.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		if (customer != null && customer.getFlag().equals("1")) {
			// The submit response wraps the new message in a datas array, and only its first
			// element is read.
			JSONArray arr = new JSONObject(customer.getData())
					.getJSONArray("datas");
			JSONObject dataObj = arr.getJSONObject(0);
			leaveword = new LeaveWordInfo();
			leaveword.setLeavewordId(dataObj.getInt("id"));
			leaveword.setContent(dataObj.getString("content"));
			leaveword.setPosttime(StringUtil.getNumByString(dataObj.getString("posttime")));
			// Author fields come from the local UserInfo, not from the server response. replyflag,
			// deleteflag and isenterprise are not set on the new message.
			leaveword.setHeadpicNav(userInfo.getHeadImgNavPath());
			leaveword.setNickname(userInfo.getNickname());
			leaveword.setUserId(userInfo.getBravarioId());
			leaveword.setLevel(0);
			// A parentId of 0 with level 0 marks a new top-level message.
			leaveword.setParentId(0);
		}
		return leaveword;
	}
	
	/**
	 * 回复留言
	 * @param receiverId
	 * @param content
	 * @param parentLWId
	 * @param userInfo
	 * @return
	 * @throws Exception
	 */
	public LeaveWordInfo replyLW(int receiverId,String content,int parentLWId, UserInfo userInfo) throws Exception{
		// Returns null unless the envelope is non-null with flag "1"; receiverId and parentLWId
		// are sent as-is.
		LeaveWordInfo leaveword = null;
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "leaveword_reply"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("content", content));
		list.add(new BasicNameValuePair("receiver", String.valueOf(receiverId)));
		list.add(new BasicNameValuePair("leavewordid", String.valueOf(parentLWId)));
		String url = "http://app.campus-net.example/mobileAPI/Write/LeaveWord.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		if (customer != null && customer.getFlag().equals("1")) {
			// Unlike leavewordToOther, the reply's fields sit directly in the data object rather
			// than in a datas array.
			JSONObject dataObj = new JSONObject(customer.getData());
			leaveword = new LeaveWordInfo();
			leaveword.setLeavewordId(dataObj.getInt("id"));
			leaveword.setContent(dataObj.getString("content"));
			leaveword.setPosttime(StringUtil.getNumByString(dataObj.getString("posttime")));
			leaveword.setHeadpicNav(userInfo.getHeadImgNavPath());
			// The nickname is the fixed literal shown, not userInfo's nickname. Author avatar and
			// id still come from userInfo.
			leaveword.setNickname("我");
			leaveword.setUserId(userInfo.getBravarioId());
			leaveword.setLevel(1);
			// The level and parentId let the caller attach the returned reply to the parent
			// message it answered.
			leaveword.setParentId(parentLWId);
		}
		return leaveword;
	}
	
	/**
	 * 删除留言
	 * @param leavewordId
	 * @param level
	 * @return
	 * @throws Exception
	 */
	public boolean deleteLW(int leavewordId,int level)throws Exception{
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Level 0 selects the top-level delete op keyed by leavewordid. Any other level selects
		// the reply delete op keyed by lreplyid, so level 1 with id 42 sends lreplyid=42.
		if (level == 0) {
			list.add(new BasicNameValuePair("op", "leaveword_delete_simple"));
			list.add(new BasicNameValuePair("leavewordid", String.valueOf(leavewordId)));
		}
		else{
			list.add(new BasicNameValuePair("op", "leavewordreply_delete_simple"));
			list.add(new BasicNameValuePair("lreplyid", String.valueOf(leavewordId)));
		}
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.campus-net.example/mobileAPI/Write/LeaveWord.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		// True only for a non-null envelope whose flag is "1". Any other envelope gives false,
		// while exceptions from the request or the parsing propagate instead.
		if (customer != null && customer.getFlag().equals("1")) {
			return true;
		}
		else{
			return false;
		}
	}
}
