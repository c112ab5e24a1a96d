/*
 * Wraps the friend-related web API. Each method builds form pairs with an op name plus the session
 * token and client values from NetUtils, posts them with NetUtils.postRequest, and parses the
 * reply into a CommonData envelope. In that envelope a flag of "1" means success and the data
 * string holds the JSON payload. Replies become FriendInfo or GroupInfo objects, with pinyin
 * fields filled by PinYinUtil and avatar paths built for both the server and local storage. An
 * instance also keeps state across calls: the last id seen while listing friends, and the error
 * code and text from the last failed friend request.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import com.bravario.worlducwechat.bravario.util.PinYinUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.PictureUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.db.AreaManager;
import com.bravario.worlducwechat.bravario.wechat.model.AccessFriendResponse;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友相关的服务
 * 
 */
public class FriendService
{
	/**
	 * Id of the previous row handled by getBestSimpleFrInfos. It stays set between calls on the
	 * same instance, so a new call skips a first row whose id equals the last row of the previous
	 * call.
	 */
	private int lastBravarioId = -1;
	/**
	 * Stays -1, and errorInfo stays empty, until sendFriendRequest gets a failed reply; neither is
	 * reset after a later success.
	 */
	private int errorCode = -1;
	private String errorInfo = "";

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorInfo()
	{
		return errorInfo;
	}

	/*
	 * 筛选(获取最好的联系人)
	 */
	public List<FriendInfo> getBestSimpleFrInfos() throws Exception
	{
		// 存放数据传递的载体List
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// 构建请求数据的JSON列表
		list.add(new BasicNameValuePair("op", "friend_my_friendbestsimple"));
		// Every request in this class carries the session token and client values held in
		// NetUtils.
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String friendUrl = "http://app.eduportal.example/mobileAPI/Read/Friend.ashx";
		String myFriends = NetUtils.postRequest(friendUrl, list, null);
		// json转成对象
		CommonData commonData = JSONHelper.parseObject(myFriends, CommonData.class);
		// data is a JSON array of rows. Each friend row is a positional array: index 0 id, 1
		// nickname, 2 remark name, 3 avatar path, 4 email, 5 enterprise flag, 6 group name, 7 user
		// type.
		JSONArray dataArr = new JSONArray(commonData.getData());
		List<FriendInfo> fInfos = new ArrayList<FriendInfo>();
		// 得到第二个data获得具体数据
		for (int i = 1; i < dataArr.length(); i++)
		{
			// The loop starts at index 1, so element 0 of the outer array is never read; an array
			// of length 0 or 1 yields an empty list.
			JSONArray jObject = dataArr.getJSONArray(i);
			FriendInfo fInfo = new FriendInfo();

			int bravarioId = jObject.getInt(0);
			fInfo.setBravarioId(bravarioId);
			// 防止一个人被多次添加为好友
			if (bravarioId == lastBravarioId)
			{
				// Only a row that repeats the id of the row just before it is skipped; duplicates
				// that are not adjacent still produce two entries.
				continue;
			}
			else
			{
				lastBravarioId = bravarioId;
			}

			// The JID is the numeric id followed by Global.HOST_DOMAIN.
			fInfo.setJid(fInfo.getBravarioId() + Global.HOST_DOMAIN);
			fInfo.setNickname(jObject.getString(1));
			// 备注名
			fInfo.setRemarkName(jObject.getString(2));
			// 如果备注名为空
			if (fInfo.getRemarkName().equals(""))
			{
				fInfo.setRemarkName(fInfo.getNickname());
				// With no remark name, the nickname becomes the remark name, and its pinyin fills
				// both full-pinyin fields and the short pinyin that FriendManager sorts on.
				String[] allPY = PinYinUtil.getPinYinandFirstSpell(fInfo.getNickname());
				fInfo.setQuanPin(allPY[0]);
				fInfo.setrNameQuanPin(allPY[0]);
				fInfo.setrNamePYShort(allPY[1]);
			}
			// 不为空
			else
			{
				// Otherwise the full pinyin comes from the nickname, while the remark-name pinyin
				// fields used for sorting come from the remark name.
				fInfo.setQuanPin(PinYinUtil.getPinYin(fInfo.getNickname()));
				String[] allPY = PinYinUtil.getPinYinandFirstSpell(fInfo.getRemarkName());
				fInfo.setrNameQuanPin(allPY[0]);
				fInfo.setrNamePYShort(allPY[1]);
			}
			// The email also serves as the username.
			String email = jObject.getString(4);
			fInfo.setUsername(email);
			fInfo.setEmail(email);
			fInfo.setIsenterprise(jObject.getInt(5));
			fInfo.setGroupName(jObject.getString(6));
			// 如果用户类型为1，则为学生
			int typeint = jObject.getInt(7);
			String userType;
			// Type 1 maps to the student label, 2 to the teacher label, and any other value to a
			// generic label.
			if (typeint == 1)
			{
				userType = "学生";
			}
			// 如果用户类型为2，则为老师
			else if (typeint == 2)
			{
				userType = "教师";
			}
			else
			{
				userType = "其他";
			}
			fInfo.setType(userType);
			// 好友的头像地址
			String headpic = jObject.getString(3);
			// 好友头像的下载路径
			String imgUrl = new StringBuilder().append("http://app.eduportal.example").append(UserInfoService.SMALL_HEADIMG_PATH)
				.append(headpic).toString();
			// The server URL is built even when the avatar path is empty; only the local path
			// falls back to Global.DEFAULT_HEADIMG_PATH. Otherwise the local path is the
			// small-avatar folder plus the file name taken from the server path.
			String imgPath;
			// 若好友没有设置头像，则设置默认的头像
			if (headpic.equals(""))
			{
				imgPath = Global.DEFAULT_HEADIMG_PATH;
			}
			else
			// 若好友已经设置过头像
			{
				// 保存在本地的相对路径(不含域名)
				imgPath = Global.SMALL_HEADIMG_PATH + StringUtil.getPathFileName(headpic);
			}
			fInfo.setHeadImgNavPath(imgPath);
			fInfo.setHeadImgNetPath(imgUrl);
			// 设置好友关系(1为已经是好友，0为非好友)
			fInfo.setRelation(1);
			// Every row is marked as a friend with relation 1, so the list holds only friends.
			fInfos.add(fInfo);
		}
		return fInfos;

	}

	/**
	 * 根据worlducId获取一个FriendInfo
	 * 
	 * @param bravarioId
	 *            好友的worlduc号
	 * @return 若为好友：返回一个该好友的信息; 若不是好友：返回null
	 */
	public FriendInfo getFriend(int bravarioId) throws Exception
	{
		// 存放数据传递的载体List
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// 构建请求数据的JSON列表
		list.add(new BasicNameValuePair("op", "get_userinfo_byid"));
		list.add(new BasicNameValuePair("friendid", String.valueOf(bravarioId)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String friendUrl = "http://app.eduportal.example/mobileAPI/Read/Friend.ashx";
		// 获得网络请求后的数据
		String myFriends = NetUtils.postRequest(friendUrl, list, null);
		// json转成对象
		CommonData cus = JSONHelper.parseObject(myFriends, CommonData.class);

		// Stays null unless the reply flag is "1"; addFriendByBravarioId relies on this to detect
		// a person who was not found.
		FriendInfo info = null;
		// 找到了该好友
		if (cus.getFlag().equals("1"))
		{
			info = new FriendInfo();
			JSONObject data = new JSONObject(cus.getData());
			// The id comes from the argument, not from the reply.
			info.setBravarioId(bravarioId);
			info.setJid(info.getBravarioId() + Global.HOST_DOMAIN);
			info.setNickname(data.getString("username"));
			info.setRemarkName(data.getString("remarkname"));
			// 如果备注名为空
			if (info.getRemarkName().equals(""))
			{
				info.setRemarkName(info.getNickname());
				String[] allPY = PinYinUtil.getPinYinandFirstSpell(info.getNickname());
				info.setQuanPin(allPY[0]);
				info.setrNameQuanPin(allPY[0]);
				info.setrNamePYShort(allPY[1]);
			}
			// 不为空
			else
			{
				info.setQuanPin(PinYinUtil.getPinYin(info.getNickname()));
				String[] allPY = PinYinUtil.getPinYinandFirstSpell(info.getRemarkName());
				info.setrNameQuanPin(allPY[0]);
				info.setrNamePYShort(allPY[1]);
			}
			info.setType(data.getString("usertype"));
			String email = data.getString("email");
			info.setEmail(email);
			info.setUsername(email);
			String sex;
			// Only "0" gives the female label; any other sex value, including an empty one, gives
			// the male label.
			if (data.getString("sex").equals("0"))
			{
				sex = "女";
			}
			else
			{
				sex = "男";
			}
			info.setSex(sex);
			String province = data.getString("province");
			String city = data.getString("city");
			// An empty or "0" province or city becomes an empty string. Any other value must be a
			// numeric area id, which Integer.parseInt and AreaManager turn into a name; a
			// non-numeric value throws out of the method.
			if (StringUtil.emptyObject(province) || (province.trim().equals("0")))
			{
				province = "";
			}
			else
				province = AreaManager.getInstance().getAreaById(Integer.parseInt(province)).getName();
			if (StringUtil.emptyObject(city) || (city.trim().equals("0")))
			{
				city = "";
			}
			else
				city = AreaManager.getInstance().getAreaById(Integer.parseInt(city)).getName();

			info.setProvince(province);
			info.setCity(city);
			info.setEuserId(data.getString("euserid"));
			info.setEuserName(data.getString("eusername"));
			info.setGroupName(data.getString("groupname"));
			info.setRelation(1);
			// 好友头像的相对路径
			String headpic = data.getString("headpic_small");
			// 该好友在服务器上的头像地址
			String imgUrl = "http://app.eduportal.example" + UserInfoService.SMALL_HEADIMG_PATH + headpic;
			// Here the local avatar path comes from PictureUtil, with no separate default-avatar
			// branch for an empty path.
			String imgPath = PictureUtil.getHeadNavPathByNetImg(headpic);
			info.setHeadImgNavPath(imgPath);
			info.setHeadImgNetPath(imgUrl);
		}
		return info;
	}

	/**
	 * 获取好友的详细信息
	 * 
	 * @param fInfo
	 * @return
	 * @throws Exception
	 */
	public FriendInfo getFriendDetails(FriendInfo fInfo) throws Exception
	{
		// 存放数据传递的载体List
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// 构建请求数据的JSON列表
		list.add(new BasicNameValuePair("op", "get_userinfo_byid"));
		list.add(new BasicNameValuePair("friendid", String.valueOf(fInfo.getBravarioId())));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String friendUrl = "http://app.eduportal.example/mobileAPI/Read/Friend.ashx";
		// 获得网络请求后的数据
		String myFriends = NetUtils.postRequest(friendUrl, list, null);
		// json转成对象
		CommonData cus = JSONHelper.parseObject(myFriends, CommonData.class);

		// Fills the passed object in place. When the flag is not "1" the object is returned
		// unchanged, so the return value alone does not show whether the lookup failed.
		if (cus.getFlag().equals("1"))
		{
			JSONObject data = new JSONObject(cus.getData());
			// Same field mapping as getFriend, except that the id is already on the object and is
			// not set again.
			fInfo.setJid(fInfo.getBravarioId() + Global.HOST_DOMAIN);
			fInfo.setNickname(data.getString("username"));
			fInfo.setRemarkName(data.getString("remarkname"));
			// 如果备注名为空
			if (fInfo.getRemarkName().equals(""))
			{
				fInfo.setRemarkName(fInfo.getNickname());
				String[] allPY = PinYinUtil.getPinYinandFirstSpell(fInfo.getNickname());
				fInfo.setQuanPin(allPY[0]);
				fInfo.setrNameQuanPin(allPY[0]);
				fInfo.setrNamePYShort(allPY[1]);
			}
			// 不为空
			else
			{
				fInfo.setQuanPin(PinYinUtil.getPinYin(fInfo.getNickname()));
				String[] allPY = PinYinUtil.getPinYinandFirstSpell(fInfo.getRemarkName());
				fInfo.setrNameQuanPin(allPY[0]);
				fInfo.setrNamePYShort(allPY[1]);
			}
			fInfo.setType(data.getString("usertype"));
			String email = data.getString("email");
			fInfo.setEmail(email);
			fInfo.setUsername(email);
			String sex;
			if (data.getString("sex").equals("0"))
			{
				sex = "女";
			}
			else
			{
				sex = "男";
			}
			fInfo.setSex(sex);
			String province = data.getString("province");
			String city = data.getString("city");
			if (StringUtil.emptyObject(province) || (province.trim().equals("0")))
			{
				province = "";
			}
			else
				province = AreaManager.getInstance().getAreaById(Integer.parseInt(province)).getName();
			if (StringUtil.emptyObject(city) || (city.trim().equals("0")))
			{
				city = "";
			}
			else
				city = AreaManager.getInstance().getAreaById(Integer.parseInt(city)).getName();

			fInfo.setProvince(province);
			fInfo.setCity(city);
			fInfo.setEuserId(data.getString("euserid"));
			fInfo.setEuserName(data.getString("eusername"));
			fInfo.setGroupName(data.getString("groupname"));
			// Relation is set to 1 here too, so an object refreshed through this method is always
			// marked as a friend.
			fInfo.setRelation(1);
			// 好友头像的相对路径
			String headpic = data.getString("headpic_small");
			// 该好友在服务器上的头像地址
			String imgUrl = "http://app.eduportal.example" + UserInfoService.SMALL_HEADIMG_PATH + headpic;
			String imgPath = PictureUtil.getHeadNavPathByNetImg(headpic);
			fInfo.setHeadImgNavPath(imgPath);
			fInfo.setHeadImgNetPath(imgUrl);
		}
		return fInfo;
	}

	/**
	 * 浏览好友空间
	 * 
	 * @param uid
	 *            被浏览人的id
	 * @return true：浏览成功
	 */
	public boolean accessFriendSpace(String uid)
	{
		// Stays false unless the reply flag is "1".
		boolean result = false;
		// 存放数据传递的载体List
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// 构建请求数据的JSON列表
		list.add(new BasicNameValuePair("op", "visit_add"));
		list.add(new BasicNameValuePair("uid", uid));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String friendUrl = "http://app.eduportal.example/mobileAPI/Write/Visit.ashx";
		// 获得网络请求后的数据
		String accessFriend = NetUtils.postRequest(friendUrl, list, null);
		// json转成对象 判断是否操作成功
		try
		{
			AccessFriendResponse accessFriendResponse = JSONHelper.parseObject(accessFriend,
				AccessFriendResponse.class);
			// Only flag "1" counts as success; a JSONException from parsing is printed and leaves
			// the result false.
			if (accessFriendResponse.getFlag().equals("1"))
				result = true;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 获得用户的好友分组列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<GroupInfo> getMyFriendsGroup() throws Exception
	{
		// 存放数据传递的载体List
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// 构建请求数据的JSON列表
		list.add(new BasicNameValuePair("op", "friendgroup_my_friendgroup"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String myBaseInfoUrl = "http://app.eduportal.example/mobileAPI/Read/FriendGroup.ashx";
		// 获得网络请求后的数据
		String date = NetUtils.postRequest(myBaseInfoUrl, list, null);
		// Unlike the write calls, no flag is checked; data must be a JSON array of objects with
		// GroupId, GroupName and Count, or the JSON calls throw to the caller.
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		// 获得数据后转换为相应的数据结构
		JSONArray datas = new JSONArray(customer.getData());
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		for (int i = 0; i < datas.length(); i++)
		{
			GroupInfo group = new GroupInfo();
			JSONObject jObject = datas.getJSONObject(i);
			group.setGroupId(jObject.getInt("GroupId"));
			group.setGroupName(jObject.getString("GroupName"));
			group.setCount(jObject.getInt("Count"));
			groups.add(group);
		}
		return groups;
	}

	/**
	 * 添加好友分组
	 * 
	 * @param groupName
	 * @return
	 * @throws Exception
	 */
	public GroupInfo addFriendsGroup(String groupName) throws Exception
	{
		// Returns null when the reply is missing or its flag is not "1".
		GroupInfo group = null;
		// 存放数据传递的载体List
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// 构建请求数据的JSON列表
		list.add(new BasicNameValuePair("op", "add_friendgroup"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("groupname", groupName));
		String myBaseInfoUrl = "http://app.eduportal.example/mobileAPI/Write/FriendGroup.ashx";
		// 获得网络请求后的数据
		String date = NetUtils.postRequest(myBaseInfoUrl, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		// 获得数据后转换为相应的数据结构
		if ((customer != null) && (customer.getFlag().equals("1")))
		{
			JSONObject jObject = new JSONObject(customer.getData());
			group = new GroupInfo();
			// The new group's id comes from the reply's Id field; its count starts at 0 because it
			// has no members yet.
			group.setGroupId(jObject.getInt("Id"));
			group.setGroupName(jObject.getString("GroupName"));
			group.setCount(0);
		}
		return group;
	}

	/**
	 * 申请好友请求
	 * 
	 * @param uId
	 *            好友的Id
	 * @param remarksname
	 *            好友的备注名
	 * @param newFriendsGroupsName
	 *            新的好友的分组名
	 * @param friendsGroupsId
	 *            好友分组的Id（增加好友时）
	 * @return
	 */
	public boolean sendFriendRequest(int uId, String remarksname, String newFriendsGroupsName, int friendsGroupsId,
		String info) throws Exception
	{
		boolean b = false;
		// 存放数据传递的载体List
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// 构建请求数据的JSON列表
		list.add(new BasicNameValuePair("op", "message_friendrequest_submit"));
		list.add(new BasicNameValuePair("friendid", String.valueOf(uId)));
		// friendgroupid is always sent, while the remark name, new group name and message text are
		// added only when non-empty.
		list.add(new BasicNameValuePair("friendgroupid", String.valueOf(friendsGroupsId)));

		if (!StringUtil.isEmpty(remarksname))
		{
			list.add(new BasicNameValuePair("remarksname", remarksname));
		}
		if (!StringUtil.isEmpty(newFriendsGroupsName))
		{
			list.add(new BasicNameValuePair("friendgroupname", newFriendsGroupsName));
		}
		if (!StringUtil.isEmpty(info))
		{
			list.add(new BasicNameValuePair("info", info));
		}
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String myBaseInfoUrl = "http://app.eduportal.example/mobileAPI/Write/Message.ashx";
		// 获得网络请求后的数据
		String date = NetUtils.postRequest(myBaseInfoUrl, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		// 获得数据后转换为相应的数据结构
		if ((customer != null) && (customer.getFlag().equals("1")))
		{
			b = true;
		}
		// 获得数据失败
		else if (customer != null)
		{
			// On a failed reply the data object carries error_code and error_tips, which are
			// stored for getErrorCode and getErrorInfo; a null reply returns false and leaves the
			// earlier values unchanged.
			JSONObject jObject = new JSONObject(customer.getData());
			errorCode = jObject.getInt("error_code");
			errorInfo = jObject.getString("error_tips");
		}
		return b;

	}

	/**
	 * 删除好友
	 * 
	 * @param uid
	 *            好友的Id
	 * @return
	 * @throws Exception
	 */
	public boolean deleteFriend(int uid) throws Exception
	{
		// 存放数据传递的载体List
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// 构建请求数据的JSON列表
		list.add(new BasicNameValuePair("op", "friend_delete"));
		list.add(new BasicNameValuePair("friendid", String.valueOf(uid)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		// Deletion is posted to the same message write handler as friend requests, using op
		// friend_delete.
		String myBaseInfoUrl = "http://app.eduportal.example/mobileAPI/Write/Message.ashx";
		// 获得网络请求后的数据
		String date = NetUtils.postRequest(myBaseInfoUrl, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		// True only for a non-null reply whose flag is "1"; any other reply gives false without
		// recording an error.
		return (customer != null) && (customer.getFlag().equals("1"));
	}
}
