/*
 * Holds the friend feed list in one instance that is created on the first getInstance call and
 * then returned each time. The list stays null until set, and the getter returns whatever
 * reference was stored.
 */
package com.bravario.worlducwechat.bravario.wechat.base.dynamic;

import com.bravario.worlducwechat.bravario.wechat.model.DynamicInfo;

import java.util.List;

// 动态管理类
public class DynamicManager {
	private static DynamicManager dynamicManager = null;
	
	/**
	 * Stored by reference and not copied, so changes made through either side's list are shared.
	 */
	private List<DynamicInfo> friendDynamicDataList;      //用于存放我的所有好友动态
	
	private DynamicManager() {
		;
	}
	
	public static DynamicManager getInstance() {
		if (dynamicManager == null) {
			dynamicManager = new DynamicManager();
		}
		return dynamicManager;
	}
	
	public List<DynamicInfo> getFriendDynamicDataList() {
		return friendDynamicDataList;
	}
	
	public void setFriendDynamicDataList(List<DynamicInfo> friendDynamicDataList) {
		this.friendDynamicDataList = friendDynamicDataList;
	}
}
