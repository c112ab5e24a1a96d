/*
 * Looks up resources by name at run time, through the application's Resources and package name, so
 * callers can refer to ids and strings as text.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.content.res.Resources;

import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;

/**
 * 选图界面按名字取资源（控件id、字符串）
 */
public class PhotoAlbumRes {

	public static int getWidgetID(String name) {
		return res().getIdentifier(name, "id", BravarioWechatApp.getInstance().getPackageName());
	}

	public static String getString(String name) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException.
		return res().getString(res().getIdentifier(name, "string", BravarioWechatApp.getInstance().getPackageName()));
	}

	private static Resources res() {
		return BravarioWechatApp.getInstance().getResources();
	}
}
