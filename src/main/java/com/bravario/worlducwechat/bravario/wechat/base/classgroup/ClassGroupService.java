/*
 * Wraps the room operations of one HTTP endpoint: each method posts form parameters made of an op
 * name plus the shared NetUtils token and client values, then parses the JSON reply with Gson.
 * Write operations turn the reply into a boolean or an id, treating flag "1" or an
 * operation-specific confirmation text as success. Read operations return null when the reply
 * contains error_code or a flag other than "1", so callers must tell null apart from an empty
 * list. Member lookups attach user data from the FriendManager or UserManager singletons, and they
 * fetch and cache unknown users through a UserInfoService as a side effect.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classgroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Log;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassGroupMember;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.CommonDataType;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/***
 * 班群操作的service
 * 
 */
public class ClassGroupService {
	Gson gson = new Gson();
	private boolean isLoadingAll = false;
	private int allPage = 0;
	/**
	 * Used only to fetch profiles of users missing from the UserManager cache; each such fetch is
	 * a separate network request.
	 */
	private UserInfoService uiService = new UserInfoService();
	
	public boolean isLoadingAll() {
		return isLoadingAll;
	}
	public int getAllPage() {
		return allPage;
	}
	/***
	 * 创建班群
	 * @param name 班群名称
	 * @param desc 班群描述
	 * @return 班群ID
	 * @throws Exception 
	 */
	public int createClass(String name, String desc) throws Exception {
		// Every request repeats the same token and client values from NetUtils, so a change to how
		// requests are authenticated has to be made in each method.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "createClass"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("desc", desc));
		
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		CommonData wdata = gson.fromJson(data, CommonData.class);
		// Only when flag is "1" is the id read, as the second colon-separated field of data, so a
		// data value of "abc:42" yields 42; any other flag yields -1.
		return wdata.getFlag().equals("1")?Integer.parseInt(wdata.getData().split(":")[1]):-1;
	}
	/***
	 * 编辑班群·
	 * @param rid 班群ID
	 * @param name 班群名称
	 * @param desc 班群描述
	 * @throws Exception 
	 */
	public boolean editClass(int rid, String name, String desc) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "editClass"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("rid", String.valueOf(rid)));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("desc", desc));
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		CommonData wdata = gson.fromJson(data, CommonData.class);
		// Success is accepted either by flag or by the exact confirmation text in data, so a reply
		// whose flag is not "1" still counts as success when the server sends that message.
		return wdata.getFlag().equals("1") || "编辑完成".equals(wdata.getData());
	}
	
	/***
	 * 删除班群
	 * @param rid 班群ID
	 * @throws Exception
	 */
	public boolean delClass(int rid) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "delClass"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("rid", String.valueOf(rid)));
		
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		CommonData wdata = gson.fromJson(data, CommonData.class);
		// Same success rule as editClass, with the delete confirmation text; delStudent checks for
		// the same text.
		return wdata.getFlag().equals("1") || "删除完成".equals(wdata.getData());
	}
	
	/***
	 * 批量添加成员
	 * @param rid 班群ID
	 * @param uids 成员字符串
	 * @throws Exception
	 */
	public boolean addStudent(int rid, String uids) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "addStudent"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("rid", String.valueOf(rid)));
		// uids is passed through unchanged as uidStr; nothing here splits or checks it, so its
		// format is whatever the server accepts.
		params.add(new BasicNameValuePair("uidStr", uids));
		
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		CommonData wdata = gson.fromJson(data, CommonData.class);
		return wdata.getFlag().equals("1") || "添加完成".equals(wdata.getData());
	}
	
	/***
	 * 批量删除成员
	 * @param rid 班群ID
	 * @param uids 成员字符串
	 * @throws Exception
	 */
	public boolean delStudent(int rid, String uids) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "delStudent"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("rid", String.valueOf(rid)));
		params.add(new BasicNameValuePair("uidStr", uids));
		
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		CommonData wdata = gson.fromJson(data, CommonData.class);
		return wdata.getFlag().equals("1") || "删除完成".equals(wdata.getData());
	}

	/***
	 * 退出班群
	 * @param rid 班群ID
	 * @throws Exception
	 */
	public boolean quitClass(int rid) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "quitClass"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("rid", String.valueOf(rid)));
		
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		CommonData wdata = gson.fromJson(data, CommonData.class);
		// Quits by room id; quitRoom below does the same by room name and checks for a different
		// confirmation text.
		return wdata.getFlag().equals("1") || "退出完成".equals(wdata.getData());
	}
	/***
	 * 获取我所有班群信息
	 * @return 我的所有班群信息
	 * @throws Exception
	 */
	public List<RoomInfo> getRoomsByJid(String jid) throws Exception {
		// Stays null unless the reply parses with flag "1", so a server error and a failed flag
		// both reach the caller as null.
		List<RoomInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		Log.e("avg", jid);
		Log.e("avg", NetUtils.CLIENT);
		params.add(new BasicNameValuePair("op", "getRoomsByJidHasNum"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("jid", jid));
		
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		// A plain substring test on the raw reply: any reply containing error_code is treated as
		// an error without parsing, and its details are not passed on.
		if(!data.contains("error_code")){
			// A TypeToken is needed because the generic list type inside CommonDataType would
			// otherwise be erased, and Gson could not build RoomInfo elements.
			Type type = new TypeToken<CommonDataType<List<RoomInfo>>>() {}.getType();
			CommonDataType<List<RoomInfo>> wdata = gson.fromJson(data, type);
			if(wdata.getFlag().equals("1")){
				list = wdata.getData();
			}
		}
		return list;
		
	}

	/***
	 * 获取自己班群下面的老师和同学Jid
	 * 
	 * @param rid
	 *            班群ID
	 * @return 班群成员集合
	 * @throws Exception
	 */
	public List<ClassGroupMember> getClassMembers(int rid)
			throws Exception {
		// Null on error; an empty list when the server succeeds but none of the members is a known
		// friend.
		List<ClassGroupMember> nowMember = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getMembersByRoomID"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("rid", String.valueOf(rid)));
		
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		if(!data.contains("error_code")){
			Type type = new TypeToken<CommonDataType<List<ClassGroupMember>>>() {}.getType();
			CommonDataType<List<ClassGroupMember>> wdata = gson.fromJson(data, type);
			if(wdata.getFlag().equals("1")){
				nowMember = new ArrayList<ClassGroupMember>();
				for (ClassGroupMember member : wdata.getData()) {
					//从Jid中解析出WorlducId
					member.setBravarioId(StringUtil.getBravarioIdByJid(member.getJid()));
					FriendInfo friendInfo = FriendManager.getInstance()
							.getFriendByUId(member.getBravarioId());
					// Members not found among the current friends are dropped, so the returned
					// list can be shorter than the server's member list and contains only friends.
					if (friendInfo != null){
						member.setuInfo(friendInfo);
						nowMember.add(member);
					}
				}
			}
		}
		return nowMember;
	}
	
	/***
	 * 获取自己班群下面的老师和同学Jid
	 * 
	 * @param rid
	 *            班群ID
	 * @return 班群成员集合
	 * @throws Exception
	 */
	public List<ClassGroupMember> getMembersByRoomID(int rid,String ownerJid)
			throws Exception {
		List<ClassGroupMember> nowMember = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getMembersByRoomID"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("rid", String.valueOf(rid)));
		
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		if(!data.contains("error_code")){
			Type type = new TypeToken<CommonDataType<List<ClassGroupMember>>>() {}.getType();
			CommonDataType<List<ClassGroupMember>> wdata = gson.fromJson(data, type);
			if(wdata.getFlag().equals("1")){
				nowMember = new ArrayList<ClassGroupMember>();
				for (ClassGroupMember member : wdata.getData()) {
					//从Jid中解析出WorlducId
					member.setBravarioId(StringUtil.getBravarioIdByJid(member.getJid()));
					UserInfo info = UserManager.getInstance().getUserInfo(member.getBravarioId());
					// Unknown users are fetched one at a time and added to UserManager as
					// strangers, so later calls find them in the cache; a room with many uncached
					// members costs one extra request per member.
					if (info == null) {
						info = this.uiService.getOtherUserInfo(String.valueOf(member.getBravarioId()));
						UserManager.getInstance().addStranger(info);
					}
					member.setuInfo(info);
					nowMember.add(member);
				}
				//从Jid中解析出WorlducId
				int ownerId = StringUtil.getBravarioIdByJid(ownerJid);
				UserInfo info = UserManager.getInstance().getUserInfo(ownerId);
				if (info == null) {
					info = this.uiService.getOtherUserInfo(String.valueOf(ownerId));
					UserManager.getInstance().addStranger(info);
				}
				ClassGroupMember member = new ClassGroupMember();
				// The jid and id come from the resolved user info rather than from ownerJid, so
				// the owner entry matches the cached record.
				member.setJid(info.getJid());
				member.setBravarioId(info.getBravarioId());
				member.setuInfo(info);
				nowMember.add(0,member);
			}
		}
		return nowMember;
	}
	
	/***
	 * 获取自己班群下面的老师和同学Jid
	 * 
	 * @param rname
	 *            班群名称
	 * @return 班群成员集合
	 * @throws Exception
	 */
	public List<ClassGroupMember> getMembersByRoomName(String rname,String ownerJid)
			throws Exception {
		// Same flow as getMembersByRoomID, except that the room is identified by name through
		// rname instead of by rid.
		List<ClassGroupMember> nowMember = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getMembersByRoomName"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("rname", rname));

		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		if(!data.contains("error_code")){
			Type type = new TypeToken<CommonDataType<List<ClassGroupMember>>>() {}.getType();
			CommonDataType<List<ClassGroupMember>> wdata = gson.fromJson(data, type);
			if(wdata.getFlag().equals("1")){
				nowMember = new ArrayList<ClassGroupMember>();
				for (ClassGroupMember member : wdata.getData()) {
					//从Jid中解析出WorlducId
					member.setBravarioId(StringUtil.getBravarioIdByJid(member.getJid()));
					UserInfo info = UserManager.getInstance().getUserInfo(member.getBravarioId());
					if(info==null){
						info = this.uiService.getOtherUserInfo(String.valueOf(member.getBravarioId()));
						UserManager.getInstance().addStranger(info);
					}
					member.setuInfo(info);
					nowMember.add(member);
				}
				//从Jid中解析出WorlducId
				int ownerId = StringUtil.getBravarioIdByJid(ownerJid);
				UserInfo info = UserManager.getInstance().getUserInfo(ownerId);
				if (info == null) {
					info = this.uiService.getOtherUserInfo(String.valueOf(ownerId));
					UserManager.getInstance().addStranger(info);
				}
				ClassGroupMember member = new ClassGroupMember();
				member.setJid(info.getJid());
				member.setBravarioId(info.getBravarioId());
				member.setuInfo(info);
				nowMember.add(0,member);
			}
		}
		return nowMember;
	}

	/***
	 * 获取我自己创建的班群信息
	 * 
	 * @return 我自己创建的班群信息
	 * @throws Exception
	 */
	public List<RoomInfo> getRoomsByOwner(String jid) throws Exception {
		// Same parsing and null rules as getRoomsByJid, but it uses the owner-filtered operation,
		// so only rooms owned by jid are returned.
		List<RoomInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getRoomsByOwnerHasNum"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("jid", jid));

		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		if(!data.contains("error_code")){
			Type type = new TypeToken<CommonDataType<List<RoomInfo>>>() {}.getType();
			CommonDataType<List<RoomInfo>> wdata = gson.fromJson(data, type);
			if(wdata.getFlag().equals("1")){
				list = wdata.getData();
			}
		}
		return list;
	}

	/***
	 * 通过班群名称退出班群
	 * @param rname 班群名称
	 * @throws Exception
	 */
	public boolean quitRoom(String rname)
			throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "quitRoom"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("rname", rname));
		
		String url = "http://app.schoolnet.example/mobileAPI/Read/Muc/MucRoom.ashx";
		String data = NetUtils.postRequest(url, params, null);
		CommonData wdata = gson.fromJson(data, CommonData.class);
		// Unlike the other write methods, the confirmation text checked here is "success".
		return wdata.getFlag().equals("1") || "success".equals(wdata.getData());
	}
}
