/*
 * Holds user records for the whole process: the logged-in user, the user being viewed and a cache
 * of strangers keyed by id. getUserInfo resolves an id by checking self first, then FriendManager,
 * then the stranger cache. addStranger also hands each record to DBLoopProcessThread to be saved.
 * isMe and getUserInfo read myUserInfo, so setMyInfo must be called before them.
 */
package com.bravario.worlducwechat.bravario.wechat.base.index;

import android.util.SparseArray;

import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.db.DBLoopProcessThread;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

/**
 * 用户管理模块，对一些用户数据进行缓存，方便使用哦
 */
public class UserManager {
	
	/**
	 * Created lazily on the first getInstance call, with no locking.
	 */
	private static UserManager userManager = null;
	/** 我的信息 */
	private UserInfo myUserInfo;
	/** 当前查看的用户，会随时改变 */
	private UserInfo nowLookUserInfo;
	/** 陌生人缓存 key是worlducid */
	private SparseArray<UserInfo> strangerMap = new SparseArray<UserInfo>();

	public static UserManager getInstance() {
		if (userManager == null) {
			userManager = new UserManager();
		}
		return userManager;
	}

	private UserManager() {

	}


	/** 是不是我自己 */
	public boolean isMe(UserInfo userInfo) {
		// Compares only ids and reads myUserInfo, which must already be set.
		return userInfo.getBravarioId() == myUserInfo.getBravarioId();
	}

	/** 是不是我自己 */
	public boolean isMe(int bravarioId) {
		return bravarioId == myUserInfo.getBravarioId();
	}

	/** 我的信息 */
	public UserInfo getMyInfo() {
		return myUserInfo;
	}

	/** 设置我的信息*/
	public void setMyInfo(UserInfo myUserInfo) {
		this.myUserInfo = myUserInfo;
	}

	public UserInfo getNowLookUserInfo() {
		return nowLookUserInfo;
	}

	/** 设置现在看到的用户，会随时改变 */
	public void setNowLookUserInfo(UserInfo nowLookUserInfo) {
		this.nowLookUserInfo = nowLookUserInfo;
	}

	/** 陌生人缓存 */
	public void setStrangerMap(SparseArray<UserInfo> strangerMap) {
		this.strangerMap = strangerMap;
	}

	/** 陌生人缓存 */
	public UserInfo getStrangerByUid(int bravarioId) {
		// Returns null when the id is not cached.
		UserInfo  user=strangerMap.get(bravarioId);
		return user;
	}

	/** 添加陌生人缓存 */
	public void addStranger(UserInfo user) {
		// SparseArray.append replaces an entry that already has this id, so the cache never holds
		// two records for one user.
		strangerMap.append(user.getBravarioId(), user);
		DBLoopProcessThread.getInstance().saveStranger(user);
	}
	
	/** 是否包含陌生人缓存 */
	public boolean containStrangerByUId(int bravarioId) {
		// indexOfKey returns a negative value when the key is absent.
		return strangerMap.indexOfKey(bravarioId) > -1;
	}

	/** 通过worlducId获取用户信息 */
	public UserInfo getUserInfo(int bravarioId) {
		UserInfo userinfo=null;
		// Self is checked before friends, and friends before strangers; null is returned when none
		// match.
		if(bravarioId==myUserInfo.getBravarioId()){
			userinfo = UserManager.getInstance().getMyInfo();
		}else if(FriendManager.getInstance().containFriendByUId(bravarioId)){
			userinfo = FriendManager.getInstance().getFriendByUId(bravarioId);
		}else{
			userinfo = strangerMap.get(bravarioId);
		}
		return userinfo;
	}
}
