package com.bravario.worlducwechat.bravario.wechat.base.wechat;

public class CommentChatVar {

	/**
	 * Notify UI data changed
	 */
	public static final int NOTIFY_UI_REFRESHING = 1;

	/**
	 * Show progress
	 */
	public static final int SHOW_PROGRESS = 2;

	/**
	 * Change progress
	 */
	public static final int CHANGE_PROGRESS = 3;

	/**
	 * Hidden progress
	 */
	public static final int HIDDEN_PROGRESS = 4;

	/**
	 * 正在和哪个好友聊天
	 */
	public static int NOW_CHAT_UID=-1;
	
	/**
	 * 聊天的状态是开还是关闭
	 */
	public static boolean NOW_IS_CHAT=false;
}
