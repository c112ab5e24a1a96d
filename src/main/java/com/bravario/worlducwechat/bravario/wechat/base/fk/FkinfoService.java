/*
 * Fetches visitor records from a remote service and turns them into FkInfo lists. Every method
 * posts form parameters with the shared token and client values, parses the reply into CommonData,
 * and reads its data field as a JSON object. Each element of that object's datas array becomes an
 * FkInfo with id, visitor id, name, avatar address and visit time. Most methods also write paging
 * and count values into static fields of FKMainActivity or OtherFkActivity, which callers read
 * after the call returns. Any network or JSON failure is thrown to the caller.
 */
package com.bravario.worlducwechat.bravario.wechat.base.fk;

import android.text.TextUtils;

import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherFkActivity;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.FkInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 *与后台交互访客记录的网络请求连接
 */
public class FkinfoService {

	
	/**
	 * 获取为我点赞的访客记录
	 * @return List<FkInfo>
	 * @throws Exception
	 */
	public List<FkInfo> getfordata() throws Exception {
		// First page of the for-me list at 40 rows per page; the counts stored below are the ones
		// FKMainActivity shows.
		List<BasicNameValuePair> params=new ArrayList<>();
		params.add(new BasicNameValuePair("op", "visitor_for_me"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("count", "40"));
		params.add(new BasicNameValuePair("page", "1"));
		// The reply text is returned directly, so callers run this on a worker thread, as
		// FKMainActivity.getData does.
		String data=	NetUtils.postRequestThrows("http://app.eduspace.example/mobileAPI/Read/Visit.ashx", params,"");
		List<FkInfo> infolist=new ArrayList<FkInfo>();
		// CommonData is the reply envelope; its data field holds the JSON object text parsed on
		// the next line.
		CommonData customer = JSONHelper.parseObject(data,
				CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		// getInt and getString throw JSONException when a key is missing, so a partial reply
		// aborts the whole call before any list is returned.
		FKMainActivity.for_page_count=dataObj.getInt("page_count");
		FKMainActivity.record_count=dataObj.getString("sum");
		FKMainActivity.todaycount=dataObj.getString("todaycount");
		// datas is read as text and parsed again, which works whether the field is a JSON array or
		// a string holding one; an empty array yields an empty list.
		JSONArray infos = new JSONArray(dataObj.getString("datas"));
		for (int i = 0; i < infos.length(); i++) {
			JSONObject jObject = infos.getJSONObject(i);
			FkInfo fkInfo=new FkInfo();
			fkInfo.setId(jObject.getString("id"));
			
			fkInfo.setVisitorid(jObject.getString("visitorid"));
			
			fkInfo.setVisitorname(jObject.getString("visitorname"));
			
			String Headpic_small=jObject.getString("headpic_small");
			// TextUtils.isEmpty catches an empty avatar name and substitutes the fixed default
			// image; otherwise the name is appended to the same avatar base path, e.g. "a.jpg"
			// becomes that base path followed by a.jpg.
			if (TextUtils.isEmpty(Headpic_small)) {
				 Headpic_small="http://app.eduspace.example/uploadImage/head/x0/default_1.jpg";
				fkInfo.setHeadpic_small(Headpic_small);
			}else {
				fkInfo.setHeadpic_small("http://app.eduspace.example/uploadImage/head/x0/"+Headpic_small);
			}
			fkInfo.setVisittime(jObject.getString("visittime"));
			infolist.add(fkInfo);
		}
		return infolist;
	}
	
	/**
	 * 获取空间访问记录列表
	 * @return
	 * @throws Exception
	 */
	public List<FkInfo> getfordata(int count, String uid, int page) throws Exception {
		// Same request as the no-argument version but with caller-chosen count and page plus a
		// uid; e.g. count 20 and page 2 are sent as "20" and "2".
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "visitor_for_me"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("count", "" + count));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("page", "" + page));
		String data=NetUtils.postRequestThrows("http://app.eduspace.example/mobileAPI/Read/Visit.ashx", params,"");
		List<FkInfo> infolist=new ArrayList<FkInfo>();
		CommonData customer = JSONHelper.parseObject(data,
				CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		// Writes OtherFkActivity's static fields instead of FKMainActivity's, so the two screens
		// keep separate counters.
		OtherFkActivity.for_page_count=dataObj.getInt("page_count");
		OtherFkActivity.record_count=dataObj.getString("sum");
		OtherFkActivity.todaycount=dataObj.getString("todaycount");
		JSONArray infos = new JSONArray(dataObj.getString("datas"));
		for (int i = 0; i < infos.length(); i++) {
			JSONObject jObject = infos.getJSONObject(i);
			FkInfo fkInfo=new FkInfo();
			fkInfo.setId(jObject.getString("id"));
			fkInfo.setVisitorid(jObject.getString("visitorid"));
			fkInfo.setVisitorname(jObject.getString("visitorname"));
			String Headpic_small=jObject.getString("headpic_small");
			if (TextUtils.isEmpty(Headpic_small)) {
				Headpic_small="http://app.eduspace.example/uploadImage/head/x0/default_1.jpg";
				fkInfo.setHeadpic_small(Headpic_small);
			}else {
				fkInfo.setHeadpic_small("http://app.eduspace.example/uploadImage/head/x0/"+Headpic_small);
			}
			fkInfo.setVisittime(jObject.getString("visittime"));
			infolist.add(fkInfo);
		}
		return infolist;
	}
	
	/**
	 * 获取我的访客记录
	 * @return List<FkInfo>
	 * @throws Exception
	 */
	public List<FkInfo> getbydata() throws Exception {
		// The by-me list uses 28 rows per page rather than 40; loadfkbydata sends the same 28 so
		// its page numbers refer to the same rows.
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "visitor_by_me"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("count", "28"));
		params.add(new BasicNameValuePair("page", "1"));
		String data=	NetUtils.postRequestThrows("http://app.eduspace.example/mobileAPI/Read/Visit.ashx", params,"");
		List<FkInfo> infolist=new ArrayList<FkInfo>();
		CommonData customer = JSONHelper.parseObject(data,
				CommonData.class);
		JSONObject dataObj = new JSONObject(customer.getData());
		// Only the page count is stored here; sum and todaycount are not read for this list.
		FKMainActivity.by_page_count=dataObj.getInt("page_count");
		JSONArray infos = new JSONArray(dataObj.getString("datas"));
		for (int i = 0; i < infos.length(); i++) {
			JSONObject jObject = infos.getJSONObject(i);
			FkInfo fkInfo=new FkInfo();
			fkInfo.setId(jObject.getString("id"));
			
			fkInfo.setVisitorid(jObject.getString("visitorid"));
			
			fkInfo.setVisitorname(jObject.getString("visitorname"));
			
			String Headpic_small=jObject.getString("headpic_small");
			if (TextUtils.isEmpty(Headpic_small)) {
				 Headpic_small="http://app.eduspace.example/uploadImage/head/x0/default_1.jpg";
				fkInfo.setHeadpic_small(Headpic_small);
			}else {
				fkInfo.setHeadpic_small("http://app.eduspace.example/uploadImage/head/x0/"+Headpic_small);
			}
			fkInfo.setVisittime(jObject.getString("visittime"));
			infolist.add(fkInfo);
		}
		return infolist;
	}
	//加载更多我的点赞的数据
	public List<FkInfo> loadfkbydata(int page) throws Exception {
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "visitor_by_me"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("count", "28"));
		// The page number comes from the caller, e.g. 2 is sent as "2"; no static field is
		// updated, so by_page_count keeps the value from getbydata.
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		String data=	NetUtils.postRequestThrows("http://app.eduspace.example/mobileAPI/Read/Visit.ashx", params,"");
		List<FkInfo> infolist=new ArrayList<FkInfo>();
		CommonData customer = JSONHelper.parseObject(data,
				CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());

		JSONArray infos = new JSONArray(dataObj.getString("datas"));
		for (int i = 0; i < infos.length(); i++) {
			JSONObject jObject = infos.getJSONObject(i);
			FkInfo fkInfo=new FkInfo();
			fkInfo.setId(jObject.getString("id"));
			fkInfo.setVisitorid(jObject.getString("visitorid"));
			fkInfo.setVisitorname(jObject.getString("visitorname"));
			String Headpic_small=jObject.getString("headpic_small");
			if (TextUtils.isEmpty(Headpic_small)) {
				Headpic_small="http://app.eduspace.example/uploadImage/head/x0/default_1.jpg";
				fkInfo.setHeadpic_small(Headpic_small);
			}else {
				fkInfo.setHeadpic_small("http://app.eduspace.example/uploadImage/head/x0/"+Headpic_small);
			}
			fkInfo.setVisittime(jObject.getString("visittime"));
			infolist.add(fkInfo);
		}
		return infolist;
	}
	
	//加载更多为我点赞的数据
	public List<FkInfo> loadfkfordata(int page) throws Exception {
		List<BasicNameValuePair> params=new ArrayList<>();
		params.add(new BasicNameValuePair("op", "visitor_for_me"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		// Matches the 40-row page size of getfordata so later pages continue where the first one
		// stopped.
		params.add(new BasicNameValuePair("count", "40"));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		String data=	NetUtils.postRequestThrows("http://app.eduspace.example/mobileAPI/Read/Visit.ashx", params,"");
		List<FkInfo> infolist=new ArrayList<FkInfo>();
		CommonData customer = JSONHelper.parseObject(data,
				CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		// Refreshes for_page_count on every load, unlike loadfkbydata, but leaves record_count and
		// todaycount untouched.
		FKMainActivity.for_page_count=dataObj.getInt("page_count");
		JSONArray infos = new JSONArray(dataObj.getString("datas"));
		for (int i = 0; i < infos.length(); i++) {
			JSONObject jObject = infos.getJSONObject(i);
			FkInfo fkInfo=new FkInfo();
			fkInfo.setId(jObject.getString("id"));
			fkInfo.setVisitorid(jObject.getString("visitorid"));
			fkInfo.setVisitorname(jObject.getString("visitorname"));
			String Headpic_small=jObject.getString("headpic_small");
			if (TextUtils.isEmpty(Headpic_small)) {
				Headpic_small="http://app.eduspace.example/uploadImage/head/x0/default_1.jpg";
				fkInfo.setHeadpic_small(Headpic_small);
			}else {
				fkInfo.setHeadpic_small("http://app.eduspace.example/uploadImage/head/x0/"+Headpic_small);
			}
			fkInfo.setVisittime(jObject.getString("visittime"));
			infolist.add(fkInfo);
		}
		return infolist;
	}
}
