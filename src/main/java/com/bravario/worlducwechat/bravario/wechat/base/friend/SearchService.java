/*
 * Sends search requests to a remote endpoint as HTTP POST and turns the replies into model
 * objects. User search is paged, and each user is built field by field from JSON. Enterprise types
 * and the enterprises of a type are parsed with Gson into a flag-plus-data envelope. Every request
 * carries op, token and client parameters taken from NetUtils. User search also records in
 * isLoadingAll whether the requested page was the last one, so callers check it after each page
 * before asking for the next; network and parse errors are thrown to the caller.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.PictureUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.db.AreaManager;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.EnterpriseInfo;
import com.bravario.worlducwechat.bravario.wechat.model.EnterpriseType;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchService {
	/**
	 * One Gson instance is shared by both enterprise queries.
	 */
	Gson gson = new Gson();
	// 是否已加载全部搜索数据
	private boolean isLoadingAll = false;

	/**
	 * 是否全部搜索信息或数据
	 * 
	 * @return true 全部完成搜索;false 未完成
	 */
	public boolean isLoadingAll() {
		return isLoadingAll;
	}

	/**
	 * 找人接口，按关键字搜索指定页
	 *
	 */
	public List<SearchUserInfo> getSearchUsersByKey(int page, String key)throws Exception{
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "search_user"));
		list.add(new BasicNameValuePair("token",NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client",NetUtils.CLIENT));
		list.add(new BasicNameValuePair("key",key));
		list.add(new BasicNameValuePair("page",Integer.toString(page)));
		String url="http://app.service.example/mobileAPI/Read/Search.ashx";
		// The reply is an envelope whose data field is itself a JSON string holding PageCount and
		// the List of users.
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer=JSONHelper.parseObject(date, CommonData.class);
		JSONObject dataObj=new JSONObject(customer.getData());
		int pageCount=dataObj.getInt("PageCount");
		// With PageCount 3, requests for pages 1 and 2 clear the flag and page 3 sets it; a
		// PageCount of 0 sets it for any non-negative page.
		if (page>=pageCount) {
			isLoadingAll=true;
		}else{
			isLoadingAll=false;
		}
		JSONArray datas=dataObj.getJSONArray("List");
		List<SearchUserInfo> Objs=new ArrayList<SearchUserInfo>();
		for (int i = 0; i < datas.length(); i++) {
			JSONObject jObject=datas.getJSONObject(i);
			SearchUserInfo searchUser=new SearchUserInfo();
			//userId
			searchUser.setBravarioId(jObject.getInt("UserId"));
			//userName
			searchUser.setNickname(jObject.getString("UserName"));
			//headImg
			searchUser.setHeadImgNavPath(PictureUtil.getHeadNavPathByNetImg(jObject.getString("HeadPic_Small")));
			//userType
			searchUser.setType(jObject.getString("UserType"));
			//euserId
			searchUser.setEuserId(jObject.getString("EUserId"));
			//eUserName
			String euserName=jObject.getString("EUserName");
			// An empty organisation name is replaced with the "无所属机构" label, so the row never
			// shows a blank organisation.
			if(StringUtil.isEmpty(euserName)){
				searchUser.setEuserName("无所属机构");
			} else {
				searchUser.setEuserName(euserName);
			}
			String province =jObject.getString("ProvinceId");
			String city = jObject.getString("City");
			// An empty value or "0" means no area. Any other value is parsed as an id and replaced
			// by the AreaManager area name, and a non-numeric id throws, which aborts the whole
			// page.
			if (StringUtil.emptyObject(province)||province.trim().equals("0")) {
				province = "";
			} else {
				province = AreaManager.getInstance().getAreaById(Integer.parseInt(province)).getName();
			}
			if (StringUtil.emptyObject(city)||city.trim().equals("0")) {
				city = "";
			} else {
				city = AreaManager.getInstance().getAreaById(Integer.parseInt(city)).getName();
			}
			searchUser.setProvince(province);
			searchUser.setCity(city);
			String sex=jObject.getString("Sex");
			// Missing sex and "true" both become 男; every other value, including "false", becomes
			// 女.
			if (StringUtil.emptyObject(sex)) {
				sex="男";
			}else{
				if(sex.equals("true")){
					sex="男";
				}else{
					sex="女";
				}
			}
			searchUser.setSex(sex);
			Objs.add(searchUser);
		}
		return Objs;
	}

	/**
	 * 搜索企业时调用，获取企业类型集合
	 * 
	 * @return 返回企业类型集合 ；null
	 * @throws Exception 
	 */
	public List<EnterpriseType> getSearchEnterpriseTypeList() throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "enterprise_list_bytype"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));

		String url = "http://app.service.example/mobileAPI/Read/OnlineTest/Search.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<List<EnterpriseType>>>() {
		}.getType();
		BravarioData<List<EnterpriseType>> wdata = gson.fromJson(data, type);
		// Only flag 1 counts as success; in every other case callers receive null and must handle
		// it.
		if (wdata.getFlag() == 1) {
			return wdata.getData();
		} else {
			return null;
		}
	}

	/**
	 * 搜索企业时调用，获取指定类型下的企业
	 * 
	 * @param eType
	 *            所要获取企业的类型id
	 * @return 获取指定企业类型下的企业（倒序） ；null
	 * @throws Exception 
	 */
	public List<EnterpriseInfo> getSearchEnterpriseListByType(int eType) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "enterprise_list_bytype"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("type", String.valueOf(eType)));

		String url = "http://app.service.example/mobileAPI/Read/OnlineTest/Search.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<List<EnterpriseInfo>>>() {
		}.getType();
		BravarioData<List<EnterpriseInfo>> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			// The list is reversed in place, so entries come back in the opposite of the server's
			// order.
			Collections.reverse(wdata.getData());
			return wdata.getData();
		} else {
			return null;
		}
	}

}
