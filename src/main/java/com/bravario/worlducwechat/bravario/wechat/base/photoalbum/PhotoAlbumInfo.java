/*
 * Plain Serializable bean for one album, passed between album screens as an intent extra. Every
 * field is a String, the photo count included, so nothing is parsed here.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import java.io.Serializable;

/**
 * 相册信息
 */
public class PhotoAlbumInfo implements Serializable {
	/**
	 * Declared explicitly, so the stream identity does not shift with a computed default when
	 * members change.
	 */
	private static final long serialVersionUID = 1L;
	private String albumId;
	// 相册名称
	private String name;
	// 相册描述
	private String describe;
	// 照片数量
	private String number;
	// 可见范围（显示文字）
	private String permissions;
	// 封面网络地址
	private String headimg;
	// 封面本地路径
	private String headimgNav;

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	/**
	 * Kept as text, e.g. "12"; callers that need arithmetic must parse it.
	 */
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public void setHeadimgNav(String headimgNav) {
		this.headimgNav = headimgNav;
	}
}
