/*
 * Response holder: a flag plus a list of PhotoCommentData entries, each carrying post time, user
 * name, head picture and content as strings.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import java.util.ArrayList;

public class PhotoComment {
	/**
	 * 反馈标志位
	 * 
	 */
	public String flag;
	/**
	 * 反馈数据
	 */
	public ArrayList<PhotoCommentData> data;

	public class PhotoCommentData {
		/**
		 * 评论时间
		 */
		public String PostTime;
		/**
		 * 评论昵称
		 */
		public String UserName;
		/**
		 * 评论头像
		 */
		public String HeadPic;
		/**
		 * 评论内容
		 */
		public String Content;
	}
}
