/*
 * Sends login, logout and error records to server endpoints through NetUtils.postRequest. Each
 * request has op, token and client fields plus fields specific to the call. Each method waits for
 * the reply and parses it into CommonData, but returns nothing and passes no outcome back to the
 * caller. A JSONException is printed and swallowed, so a malformed reply never reaches the caller
 * as an error.
 */
package com.bravario.worlducwechat.bravario.wechat.base;

import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SysInfoService {

	/**
	 * 记录登陆日志
	 * 
	 * @param mobilemodel
	 *            机型系统信息
	 * @param ip
	 */
	public void recordLoginLog(String mobilemodel, String ip) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Login and logout post to the same endpoint and are told apart only by this op value.
		params.add(new BasicNameValuePair("op", "login_log"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("mobilemodel", mobilemodel));
		params.add(new BasicNameValuePair("ip", ip));
		String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/LoginLog.ashx", params, null);
		CommonData customer = null;
		try {
			// If parsing fails, customer stays null and the flag check below is skipped.
			customer = JSONHelper.parseObject(date, CommonData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (customer != null) {
			if (customer.getFlag().equals("1")) {

			}
		}
	}

	/**
	 * 记录登出日志
	 */
	public void recordExitLog() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A logout record carries only op, token and client, with no device or address fields.
		params.add(new BasicNameValuePair("op", "exit_log"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/LoginLog.ashx", params, null);
		CommonData customer = null;
		try {
			customer = JSONHelper.parseObject(date, CommonData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (customer != null) {
			if (customer.getFlag().equals("1")) {

			}
		}
	}
	
	/**
	 * 记录错误日志
	 * string op					操作类型
	 * string token					当前令牌
	 * string client				客户端标识
	 * string ip					ip
	 * string version				版本
	 * string errorbrief			错误简介
	 * string errordes				错误详细信息
	 * 
	 */
	public void sendErrorLog(String ip,String version,String errorbrief,String errordes){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "write_errorlog"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("ip", ip));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("errorbrief", errorbrief));
		params.add(new BasicNameValuePair("errordes", errordes));
		
		// Errors go to their own endpoint, unlike the shared login and logout one.
		String date = NetUtils.postRequest("http://app.campus-portal.example/mobileAPI/Write/ErrorLog.ashx", params, null);
		// The raw reply is logged before parsing, so it can be seen even when parsing fails.
		LogTool.log("上传异常成功："+date);
		CommonData customer = null;
		try {
			customer = JSONHelper.parseObject(date, CommonData.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (customer != null) {
			if (customer.getFlag().equals("1")) {

			}
		}
	}
}
