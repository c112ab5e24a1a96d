/*
 * Fetches and updates user profiles over the server's space and friend-log endpoints. Each method
 * builds a form parameter list from an op code plus the shared NetUtils token and client values,
 * posts it, parses the reply into CommonData, and maps its JSON data into a UserInfo, a
 * UserDetails or a local image path. The four static area ids are state shared between methods:
 * getMyUserInfo fills the current-location pair, getUserDetails fills the hometown pair when
 * isSelf is true, and uploadingUserInfo reads both pairs as fallbacks and overwrites them after a
 * successful save. Head images are downloaded to local paths, and the path falls back to
 * Global.DEFAULT_HEADIMG_PATH whenever the name is a default image or the download fails or
 * throws. getFriendChangeLog applies friend add and remove events to FriendManager and returns the
 * last event id read.
 */
package com.bravario.worlducwechat.bravario.wechat.base.index;

import android.graphics.BitmapFactory;

import com.bravario.worlducwechat.bravario.util.PinYinUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.db.AreaManager;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.UserDetails;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserResource;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoService {
	/**
	 * Server path segments: uploadingHeadImg puts the small one before the bare file name it gets
	 * back, and getUserLargeHeadImg puts the large one before the file name it takes from a small
	 * path.
	 */
	public static String SMALL_HEADIMG_PATH = "/uploadImage/head/x0/";
	public static String LARGE_HEADIMG_PATH = "/uploadImage/head/z0/";
	public static String HD_HEADIMG_PATH = "/uploadImage/photo/w0/";

	/**
	 * Current-location area ids of the logged-in user, where 0 means not known; set by
	 * getMyUserInfo, then read and overwritten by uploadingUserInfo.
	 */
	public static int MYUSER_LOCATION_PROVINCEID = 0;
	public static int MYUSER_LOCATION_CITYID = 0;

	/**
	 * Hometown area ids of the logged-in user, filled only by getUserDetails when isSelf is true.
	 */
	public static int MYUSER_HOMTDOWN_PROVINCEID = 0;
	public static int MYUSER_HOMEDOWN_CITYID = 0;

	/**
	 * Returns null when the reply flag is "0"; otherwise every key read with getString or getInt
	 * must be present, or the org.json call throws and the whole call fails.
	 */
	public UserInfo getMyUserInfo() throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "space_my_baseinfo"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String myBaseInfoUrl = "http://app.sample-site.example/mobileAPI/Read/Space.ashx";

		String myinfo = NetUtils.postRequest(myBaseInfoUrl, params, null);
		CommonData cusarray2 = JSONHelper.parseObject(myinfo,
				CommonData.class);
		// 获取用户信息
		JSONObject info = null;
		UserInfo uInfo = null;
		// The data is parsed before the flag is checked, so even a failure reply must carry a JSON
		// object in data or this constructor throws.
		info = new JSONObject(cusarray2.getData().toString());
		if (cusarray2.getFlag().equals("0")) {
			if (info.getString("error_code").equals("10002")) {
			}
		} else {
			uInfo = new UserInfo();
			String email = info.getString("email");// 用户邮箱
			uInfo.setUsername(email);
			uInfo.setNickname(info.getString("username"));//用户姓名
			int bravarioId = info.getInt("userid");// 用户ID
			uInfo.setBravarioId(bravarioId);
			// The jid is the numeric id with Global.HOST_DOMAIN appended, e.g. id 1024 gives
			// "1024" followed by that domain.
			uInfo.setJid(bravarioId + Global.HOST_DOMAIN);
			uInfo.setType(info.getString("usertype"));// 用户类型
			// Computed from the nickname set just above, so it must stay after setNickname.
			uInfo.setQuanPin(PinYinUtil.getPinYin(uInfo.getNickname()));
			uInfo.setEmail(email);
			uInfo.setSex(info.getString("sex"));//性别
			uInfo.setProvince(info.getString("province"));
			uInfo.setCity(info.getString("city"));
			
			// The area ids are optional: if either key is missing or not an int, both are reset to
			// 0, so a province id from this reply never sits next to a city id from an earlier
			// one.
			try{
				MYUSER_LOCATION_PROVINCEID = info.getInt("provinceid");
				MYUSER_LOCATION_CITYID = info.getInt("cityid");
			}catch(Exception e)
			{
				MYUSER_LOCATION_PROVINCEID = 0;
				MYUSER_LOCATION_CITYID=0;
			}
			
			uInfo.setIsenterprise(0);
			uInfo.setEuserId(info.getString("euserid"));
			uInfo.setEuserName(info.getString("eusername"));
			// Own profile gets relation 2, while getOtherUserInfo sets 0.
			uInfo.setRelation(2);
			String headpic= info.getString("headpic_small");
			// The network URL is kept even when the local path later falls back to the default
			// image.
			String imgUrl = "http://app.sample-site.example" + headpic;
			String imgPath = "";
			// Default avatars are not downloaded; the bundled default path is used instead.
			if (headpic.contains("default_1.jpg")
					|| headpic.contains("default.jpg")) {
				imgPath = Global.DEFAULT_HEADIMG_PATH;
			} else {
				// The "me00" prefix gives the own avatar a local name apart from other users'
				// copies, which getOtherUserInfo saves under the plain file name, and each new
				// fetch writes over the same file.
				imgPath = Global.SMALL_HEADIMG_PATH
						+ "me00" + StringUtil.getPathFileName(headpic); // 添加前缀：强制覆盖
				try {
					// Both a false result and an exception fall back to the default path, so the
					// caller always gets a usable path.
					boolean flag = ImageHelper.saveNetImgToNative(imgUrl,
							imgPath, 3000);
					if (!flag) {
						imgPath = Global.DEFAULT_HEADIMG_PATH;
					}
				} catch (Exception e) {
					e.printStackTrace();
					imgPath = Global.DEFAULT_HEADIMG_PATH;
				}
			}
			uInfo.setHeadImgNavPath(imgPath);
			uInfo.setHeadImgNetPath(imgUrl);
			// 用户资源信息
			JSONObject resource = info.getJSONObject("res_count");
			UserResource userResource = new UserResource();
			userResource.setBravarioId(bravarioId);
			userResource.setBlogNum(resource.getInt("blog")); // 日志数量
			userResource.setVideoNum(resource.getInt("video")); // 视频数量
			userResource.setVipVideoNum(resource.getInt("vipvideo")); // vip视频数量
			userResource.setFriendNum(resource.getInt("friend")); // 好友数量
			userResource.setLeavewordNum(resource.getInt("leaveword")); // 留言数量
			userResource.setMiniblogNum(resource.getInt("miniblog")); // 迷你博客数量
			userResource.setAlbumNum(resource.getInt("album")); // 相册数量
			userResource.setVisit_todayNum(resource.getInt("visit_today")); // 今日访问数量
			userResource.setVisit_sumNum(resource.getInt("visit_sum")); // 总访问数量
			uInfo.setUserResource(userResource);
		}
		return uInfo;
	}
	
	/**
	 * 上传个人信息
	 * @param uDetails
	 * @return
	 * @throws Exception
	 */
	public boolean uploadingUserInfo(UserDetails uDetails,int city_provinceId,
			int city_cityId,int home_provinceId,
			int home_cityId) throws Exception {
		// Returns true only when the reply parses and its flag is "1"; the five text fields are
		// sent exactly as they are in uDetails.
		boolean isFinished = false;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "edit_user_info"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		
		params.add(new BasicNameValuePair("spacename", uDetails.getSpaceName())); 
		params.add(new BasicNameValuePair("personalprofile", uDetails.getPresentation())); 
		params.add(new BasicNameValuePair("birthday", uDetails.getBirthday())); 
		params.add(new BasicNameValuePair("qq", uDetails.getQq())); 
		params.add(new BasicNameValuePair("tel", uDetails.getMobile()));
		
		// A province id of 0 means not chosen, so both ids of that pair are taken from the cached
		// statics; a city id of 0 with a non-zero province is sent as given.
		if (city_provinceId == 0) {
			city_provinceId = UserInfoService.MYUSER_LOCATION_PROVINCEID;
			city_cityId = UserInfoService.MYUSER_LOCATION_CITYID;
		}
		if (home_provinceId == 0) {
			home_provinceId = UserInfoService.MYUSER_HOMTDOWN_PROVINCEID;
			home_cityId = UserInfoService.MYUSER_HOMEDOWN_CITYID;
		}
		
		params.add(new BasicNameValuePair("localprovince", String.valueOf(city_provinceId))); 
		params.add(new BasicNameValuePair("localcity", String.valueOf(city_cityId))); 
		params.add(new BasicNameValuePair("hometownprovince", String.valueOf(home_provinceId))); 
		params.add(new BasicNameValuePair("hometowncity", String.valueOf(home_cityId))); 
		
		String myBaseInfoUrl = "http://app.sample-site.example/mobileAPI/Write/Space.ashx";
		String date = NetUtils.postRequest(myBaseInfoUrl, params, null);
		CommonData customer = JSONHelper.parseObject(date,
				CommonData.class);
		// The statics are updated only after the server accepts the edit, so they keep matching
		// what was saved.
		if (customer != null) {
			if (customer.getFlag().equals("1")) {
				UserInfoService.MYUSER_LOCATION_PROVINCEID = city_provinceId;
				UserInfoService.MYUSER_LOCATION_CITYID = city_cityId;
				UserInfoService.MYUSER_HOMTDOWN_PROVINCEID = home_provinceId;
				UserInfoService.MYUSER_HOMEDOWN_CITYID = home_cityId;
				isFinished = true;
			}
		}
		return isFinished;
	}
	
	/**
	 * 上传头像
	 * @param imgBase64
	 * @return
	 * @throws Exception
	 */
	public boolean uploadingHeadImg(String imgBase64,UserInfo userInfo) throws Exception {
		// imgBase64 is sent as the photo field; on success the reply data is a file name, which is
		// placed after SMALL_HEADIMG_PATH instead of being used as a full server path the way
		// headpic_small is.
		boolean isFinished = false;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "upload_head_portrait"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		
		params.add(new BasicNameValuePair("photo", imgBase64)); 
		
		String myBaseInfoUrl = "http://app.sample-site.example/mobileAPI/Write/Space.ashx";
		String date = NetUtils.postRequest(myBaseInfoUrl, params, null);
		CommonData customer = JSONHelper.parseObject(date,
				CommonData.class);
		if (customer != null) {
			if (customer.getFlag().equals("1")) {
				String headpic= customer.getData();
				String imgUrl = "http://app.sample-site.example" + SMALL_HEADIMG_PATH + headpic;
				String imgPath = "";
				if (headpic.contains("default_1.jpg")
						|| headpic.contains("default.jpg")) {
					imgPath = Global.DEFAULT_HEADIMG_PATH;
				} else {
					// Same "me00" local name as in getMyUserInfo, so a new upload writes over the
					// cached own avatar.
					imgPath = Global.SMALL_HEADIMG_PATH
							+ "me00" + StringUtil.getPathFileName(headpic); // 添加前缀：强制覆盖
					
					try {
						boolean flag = ImageHelper.saveNetImgToNative(imgUrl,
								imgPath, 3000);
						if (!flag) {
							imgPath = Global.DEFAULT_HEADIMG_PATH;
						}
					} catch (Exception e) {
						e.printStackTrace();
						imgPath = Global.DEFAULT_HEADIMG_PATH;
					}
				}
				// userInfo is changed in place only on success; on failure it is left untouched
				// and false is returned.
				userInfo.setHeadImgNavPath(imgPath);
				// Decoded from the path that was just chosen, so a fallback shows the default
				// image; BitmapFactory.decodeFile returns null if the file cannot be decoded.
				userInfo.setHeadBitmap(BitmapFactory
						.decodeFile(userInfo.getHeadImgNavPath()));
				userInfo.setHeadImgNetPath(imgUrl);
				isFinished = true;
			}
		}
		return isFinished;
	}

	/**
	 * 获取个人信息
	 * @return
	 * @throws Exception
	 */
	public UserDetails getUserDetails(int userId,boolean isSelf) throws Exception {
		// Unlike the space endpoints, this reply uses capitalized keys, and the home province and
		// city come as id strings that are turned into area names below.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "get_detail_userinfo"));
		params.add(new BasicNameValuePair("uid", String.valueOf(userId)));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String myBaseInfoUrl = "http://app.sample-site.example/mobileApp/UserInfo.ashx";
		
		String myinfo = NetUtils.postRequest(myBaseInfoUrl, params, null);
		CommonData cusarray2 = JSONHelper.parseObject(myinfo,
				CommonData.class);
		// 获取用户信息
		JSONObject info = null;
		UserDetails uInfo = null;
		info = new JSONObject(cusarray2.getData().toString());
		if (cusarray2.getFlag().equals("0")) {
			if (info.getString("error_code").equals("10002")) {
			}
		} else {
			uInfo = new UserDetails();
			uInfo.setSpaceName(info.getString("SpaceName"));
			uInfo.setPresentation(info.getString("Presentation"));
			
			String province= info.getString("HomeProv");
			String city= info.getString("HomeCity");
			// Only the viewer's own hometown ids are cached; each id parses on its own, so a bad
			// city leaves a valid province in place and the city id becomes 0.
			if(isSelf)
			{
				try
				{
					UserInfoService.MYUSER_HOMTDOWN_PROVINCEID = Integer.parseInt(province);
				}
				catch(Exception e)
				{
					UserInfoService.MYUSER_HOMTDOWN_PROVINCEID=0;
				}
				
				try
				{
					UserInfoService.MYUSER_HOMEDOWN_CITYID = Integer.parseInt(city);
				}
				catch(Exception e)
				{
					UserInfoService.MYUSER_HOMEDOWN_CITYID=0;
				}
			}
			
			// A non-empty id other than "0" is replaced by its area name from AreaManager; an
			// empty value or "0" becomes an empty string, e.g. "0" gives "".
			if(!StringUtil.emptyObject(province) && !province.trim().equals("0")){
				province=AreaManager.getInstance().getAreaById(Integer.parseInt(province)).getName();
				
			}else{
				province="";
			}
			if(!StringUtil.emptyObject(city) && !city.trim().equals("0")){
				city=AreaManager.getInstance().getAreaById(Integer.parseInt(city)).getName();
				
			}else{
				city="";
			}
			uInfo.setHomeProv(province);
			uInfo.setHomeCity(city);
			
			// The raw Birthday string goes through TimeTool.getParseDate before it is stored.
			uInfo.setBirthday(TimeTool
					.getParseDate(info.getString("Birthday")));
			uInfo.setQq(info.getString("QQ"));
			uInfo.setMobile(info.getString("Mobile"));
		}
		return uInfo;
	}
	
	
	/**
	 * 获取别人信息
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public UserInfo getOtherUserInfo(String uid) throws Exception {
		// Same mapping as getMyUserInfo, except that it caches no area ids, uses no "me00" prefix
		// for the local avatar, and sets relation 0.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "space_user_baseinfo"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("uid", uid));
		String myBaseInfoUrl = "http://app.sample-site.example/mobileAPI/Read/Space.ashx";

		String myinfo = NetUtils.postRequest(myBaseInfoUrl, params, null);
		CommonData cusarray2 = JSONHelper.parseObject(myinfo,
				CommonData.class);
		// 获取用户信息
		JSONObject info = null;
		UserInfo uInfo = null;
		info = new JSONObject(cusarray2.getData().toString());
		if (cusarray2.getFlag().equals("0")) {
			if (info.getString("error_code").equals("10002")) {
			}
		} else {
			uInfo = new UserInfo();
			String email = info.getString("email");// 用户邮箱
			uInfo.setUsername(email);
			uInfo.setNickname(info.getString("username"));//用户姓名
			int bravarioId = info.getInt("userid");// 用户ID
			uInfo.setBravarioId(bravarioId);
			uInfo.setJid(bravarioId + Global.HOST_DOMAIN);
			uInfo.setType(info.getString("usertype"));// 用户类型
			uInfo.setQuanPin(PinYinUtil.getPinYin(uInfo.getNickname()));
			uInfo.setEmail(email);
			uInfo.setSex(info.getString("sex"));//性别
			uInfo.setProvince(info.getString("province"));
			uInfo.setCity(info.getString("city"));
			uInfo.setIsenterprise(0);
			uInfo.setEuserId(info.getString("euserid"));
			uInfo.setEuserName(info.getString("eusername"));
			String headpic= info.getString("headpic_small");
			String imgUrl = "http://app.sample-site.example" + headpic;
			String imgPath = "";
			if (headpic.contains("default_1.jpg")
					|| headpic.contains("default.jpg")) {
				imgPath = Global.DEFAULT_HEADIMG_PATH;
			} else {
				// Saved under the plain file name, so another user's avatar never writes over the
				// viewer's own "me00" copy.
				imgPath = Global.SMALL_HEADIMG_PATH
						+ StringUtil.getPathFileName(headpic);
				try {
					boolean flag = ImageHelper.saveNetImgToNative(imgUrl,
							imgPath, 3000);
					if (!flag) {
						imgPath = Global.DEFAULT_HEADIMG_PATH;
					}
				} catch (Exception e) {
					e.printStackTrace();
					imgPath = Global.DEFAULT_HEADIMG_PATH;
				}
			}
			uInfo.setHeadImgNavPath(imgPath);
			uInfo.setHeadImgNetPath(imgUrl);
			uInfo.setRelation(0);
			// 用户资源信息
			JSONObject resource = info.getJSONObject("res_count");
			UserResource userResource = new UserResource();
			userResource.setBravarioId(bravarioId);
			userResource.setBlogNum(resource.getInt("blog")); // 日志数量
			userResource.setVideoNum(resource.getInt("video")); // 视频数量
			userResource.setVipVideoNum(resource.getInt("vipvideo")); // vip视频数量
			userResource.setFriendNum(resource.getInt("friend")); // 好友数量
			userResource.setLeavewordNum(resource.getInt("leaveword")); // 留言数量
			userResource.setMiniblogNum(resource.getInt("miniblog")); // 迷你博客数量
			userResource.setAlbumNum(resource.getInt("album")); // 相册数量
			userResource.setVisit_todayNum(resource.getInt("visit_today")); // 今日访问数量
			userResource.setVisit_sumNum(resource.getInt("visit_sum")); // 总访问数量
			uInfo.setUserResource(userResource);
		}
		return uInfo;
	}

	/**
	 * 通过小图片，查找大图
	 * @param smallImgPath
	 * @return
	 * @throws Exception
	 */
	public String getUserLargeHeadImg(String smallImgPath) throws Exception {
		// Returns null for an empty input. Otherwise the file name part of the small path is
		// fetched from the large-image server path and saved under Global.HD_HEADIMG_PATH, with
		// the default path returned for default names or a failed download.
		String imgPath = null;
		if (StringUtil.isEmpty(smallImgPath)) {
			imgPath = null;
		} else {
			String headpic = StringUtil.getPathFileName(smallImgPath);
			String imgUrl = "http://app.sample-site.example" + LARGE_HEADIMG_PATH + headpic;
			if (headpic.contains("default_1.jpg")
					|| headpic.contains("default.jpg")) {
				imgPath = Global.DEFAULT_HEADIMG_PATH;
			} else {
				imgPath = Global.HD_HEADIMG_PATH + StringUtil.getPathFileName(headpic);
				try {
					boolean flag = ImageHelper.saveNetImgToNative(imgUrl,imgPath, 3000);
					if (!flag) {
						imgPath = Global.DEFAULT_HEADIMG_PATH;
					}
				} catch (Exception e) {
					e.printStackTrace();
					imgPath = Global.DEFAULT_HEADIMG_PATH;
				}
			}
		}
		return imgPath;
	}
	

	/**
	 * A lastReadId of 0 asks for the full log; any other value, -1 included, is sent as id. The
	 * result is the Id of the last array element, or the input unchanged when a non-(-1) call gets
	 * an empty array.
	 */
	public int getFriendChangeLog(int lastReadId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if(lastReadId==0){
			params.add(new BasicNameValuePair("op", "GetListByUserId"));
		}else{
			params.add(new BasicNameValuePair("op", "GetListByUserIdAndId"));
			params.add(new BasicNameValuePair("id", String.valueOf(lastReadId)));
		}
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String myBaseInfoUrl = "http://app.sample-site.example/mobileAPI/Read/FriendLog.ashx";

		String myinfo = NetUtils.postRequest(myBaseInfoUrl, params, null);
		CommonData cusarray = JSONHelper.parseObject(myinfo,CommonData.class);
		JSONArray logs = null;
		logs = new JSONArray(cusarray.getData());
		// -1 only looks up the newest id without applying any change, e.g. entries with Ids 5 and
		// 9 return 9 and an empty array returns 0.
		if(lastReadId==-1){
			if (logs.length() > 0) {
				JSONObject jObject = logs.getJSONObject(logs.length()-1);
				lastReadId = jObject.getInt("Id");
			}else{
				lastReadId = 0;
			}
		}else{
			for (int i = 0; i < logs.length(); i++) {
				JSONObject jObject = logs.getJSONObject(i);
				int friendId = jObject.getInt("FriendId");
				int Flag = jObject.getInt("Flag");
				// Flag 0 adds the friend and 1 or 2 removes it; any other flag is skipped but
				// still moves the returned id forward.
				if(Flag==0){
					FriendManager.getInstance().addFriendByBravarioId(friendId);
				}else if (Flag == 1 || Flag == 2) {
					FriendManager.getInstance().deleteFriend(friendId);
				}
				
				// Keeping the final element's Id lets the caller pass it back on the next call.
				if(i==logs.length()-1){
					lastReadId = jObject.getInt("Id");
				}
			}
		}
		return lastReadId;
	}

}
