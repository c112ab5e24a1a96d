/*
 * Plain data holder for one friend group: its id, name and member count, each with a getter and
 * setter.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

/**
 * 好友分组
 */
public class GroupInfo {
	private int groupId;
	// 分组名称
	private String groupName;
	// 分组中的好友数
	private int count;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
