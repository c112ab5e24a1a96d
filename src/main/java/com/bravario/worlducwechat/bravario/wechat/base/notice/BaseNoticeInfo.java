/*
 * Holds one base notice on top of the fields inherited from NoticeInfo. It adds the leave-word
 * receiver, a baseType code, a bindType qualifier, and the bound item's id, title, content and
 * description. BaseNoticeListActivity reads baseType and bindType to choose which screen to open,
 * and passes bindId and the other values on as intent extras. BaseNoticeListAdapter shows the
 * description as plain text. The static constants give the values those two fields are compared
 * against.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

public class BaseNoticeInfo extends NoticeInfo{
	// 收信人id
	private int leaveReceiverId;

	// 收信人名字
	private String leaveReceiverName;

	/**
	 * Sent as the "userId" extra when a Reply notice opens another user's leave-word box.
	 */
	public int getLeaveReceiverId() {
		return leaveReceiverId;
	}

	public void setLeaveReceiverId(int leaveReceiverId) {
		this.leaveReceiverId = leaveReceiverId;
	}

	public String getLeaveReceiverName() {
		return leaveReceiverName;
	}

	public void setLeaveReceiverName(String leaveReceiverName) {
		this.leaveReceiverName = leaveReceiverName;
	}

	// 类型 绑定 0为回复给别人 1为回复我 leaveword
	static public final int LEAVEWORD_REPLY_OTHER = 0;
	/**
	 * BaseNoticeListActivity compares bindType of a Reply notice with this value; any other
	 * bindType opens the other user's box.
	 */
	static public final int LEAVEWORD_REPLY_MY = 1;

	// 类型 绑定 0为文章评论 1 视屏评论 2VIP视频评论 articleComment
	static public final int ARTICLE_COMMENT = 0;
	/**
	 * For CommentBlog notices only ARTICLE_COMMENT opens an article; VIDEO_COMMENT,
	 * VIP_VIDEO_COMMENT or any other value opens the video screen.
	 */
	static public final int VIDEO_COMMENT = 1;
	static public final int VIP_VIDEO_COMMENT = 2;
	
	// 更新方式
	// 不将新消息标志清除
	static public final int UPDATAFLAG_NOTCLEAR_NEWFLAG = 0;
	// 同时将新消息标志清除
	static public final int UPDATAFLAG_CLEAR_NEWFLAG = 1;
	/**
	 * These codes are matched against baseType. BaseNoticeListActivity opens a screen only for
	 * Leaveword, CommentBlog, Reply, ShareBlog and ShareVideo.
	 */
	public class BaseType {
		public static final int ConfirmFriendDetail = 1;
		public static final int LassoOneself = 2;
		/**
		 * LassoOther has the same value 2 as LassoOneself, so a baseType of 2 matches both names.
		 */
		public static final int LassoOther = 2;
		public static final int AgreeBeFriends = 3;
		public static final int PhotoComm = 4;
		public static final int Leaveword = 5;
		public static final int CommentBlog = 6;
		public static final int GroupAdmin = 8;
		public static final int MiniComment = 9;
		public static final int ReGroupTopic = 10;
		public static final int GiveProps = 11;
		public static final int BuyFriend = 12;
		public static final int ToVote = 13;
		public static final int ProductComm = 14;
		public static final int WriteLetter = 15;
		public static final int Reply = 16;
		public static final int ShareBlog = 17;
		public static final int ShareMenuBlog = 18;
		public static final int ShareVideo = 19;
		public static final int ShareMenuVideo = 20;
		public static final int ShareCusMenuVideo = 21;
		public static final int ShareMiniBlog = 22;
		public static final int ShareMenuMiniBlog = 23;
		public static final int SubscribeMenuBlog = 24;
		public static final int SubscribeMenuVideo = 25;
		public static final int SubscribeCusMenuVideo = 26;
		public static final int SubscribeMenuMiniBlog = 27;
		public static final int Agent = 28;
		public static final int MiniBogTransmit = 29;
	}

	// 类型
	private int baseType;

	// leaveword
	private int bindType;
	/**
	 * bindTitle is passed on as the "title" extra when an article or video screen is opened.
	 */
	private String bindContent;
	private String bindTitle;
	/** 信息描述 **/
	private String bindDesciption;

	/** 要绑定的id **/
	private int bindId;

	/**
	 * The meaning of bindType depends on baseType: it is compared with ARTICLE_COMMENT for
	 * CommentBlog and with LEAVEWORD_REPLY_MY for Reply.
	 */
	public int getBindType() {
		return bindType;
	}

	public void setBindType(int bindType) {
		this.bindType = bindType;
	}

	public String getBindContent() {
		return bindContent;
	}

	public void setBindContent(String bindContent) {
		this.bindContent = bindContent;
	}

	public String getBindTitle() {
		return bindTitle;
	}

	public void setBindTitle(String bindTitle) {
		this.bindTitle = bindTitle;
	}

	public int getBaseType() {
		return baseType;
	}

	public void setBaseType(int baseType) {
		this.baseType = baseType;
	}

	public String getBindDesciption() {
		return bindDesciption;
	}

	/**
	 * The adapter parses this text as HTML and shows it as plain text, so it may hold markup.
	 */
	public void setBindDesciption(String typeDesciption) {
		this.bindDesciption = typeDesciption;
	}

	/**
	 * Sent as "leaveId", "articleId" or "videoId", depending on baseType.
	 */
	public int getBindId() {
		return bindId;
	}

	public void setBindId(int bindId) {
		this.bindId = bindId;
	}

}
