/*
 * Backs a list of second-level comments with a list of CommentInfo owned by the caller. Each row
 * shows an avatar decoded from a file path, the nickname, the post time, and HTML content whose
 * img tags are resolved to local face drawables. Tapping the content opens a two-button dialog
 * (copy, delete) when the comment's user id equals the current user's id, and a one-button copy
 * dialog otherwise. Delete does not change the list here; it only posts a message to the Handler
 * given at construction, so the owning Activity must remove the item and refresh.
 */
package com.bravario.worlducwechat.bravario.wechat.base.comment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.view.DoubleSelectFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.OnceSelectFormDialog;

import java.util.List;

/**
 * 二级评论适配器
 */
public class CommentItemDetailListAdapter extends BaseAdapter{

	//上下文
	private Context context;
	//显示的评论数据
	private List<CommentInfo> tlCIs;
	//调用Activity的Hander
	private Handler activityHandler;
	/**
	 * Keeps the caller's list reference, so later changes to that list show after
	 * notifyDataSetChanged, and positions index straight into it.
	 */
	public CommentItemDetailListAdapter(Context context, List<CommentInfo> tlLWs, Handler activityHandler){
		this.context = context;
		this.tlCIs = tlLWs;
		this.activityHandler = activityHandler;
	}
	@Override
	public int getCount() {
		return tlCIs.size();
	}

	@Override
	public Object getItem(int position) {
		return tlCIs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever earlier items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentItemDetailViewHolder lwitViewHolder = null;
		// View holder pattern: a new row looks up its four child views once and caches them in the
		// tag, while a recycled row reuses that holder, so every view below must be set on each
		// call to overwrite the previous row's values.
		if (convertView == null) {
			lwitViewHolder = new CommentItemDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_itemdetail_item_second, null);//调用布局文件
			lwitViewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.comment_itemdetail_second_ivHeadImg);
			lwitViewHolder.tvName = (TextView) convertView.findViewById(R.id.comment_itemdetail_second_tvName);
			lwitViewHolder.tvTime = (TextView) convertView.findViewById(R.id.comment_itemdetail_second_tvTime);
			lwitViewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.comment_itemdetail_second_tvCommentContent);
			convertView.setTag(lwitViewHolder);
		} else {
			lwitViewHolder = (CommentItemDetailViewHolder) convertView.getTag();
		}
		final CommentInfo tlInfo = tlCIs.get(position);//得到每个填充项
		// BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
		// avatar empty.
		lwitViewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(tlInfo.getHeadpicNav()));//组件填充
		GlobalSet.setIntoIndex(lwitViewHolder.ivHeadImg, context, tlInfo.getUserId());
		lwitViewHolder.tvName.setText(tlInfo.getNickname());
		GlobalSet.setIntoIndex(lwitViewHolder.tvName, context, tlInfo.getUserId());
		lwitViewHolder.tvTime.setText(TimeTool.getTimeNotss((tlInfo.getPosttime())));
		final String text = tlInfo.getContent();
		// Html.fromHtml calls TwoLevelImageGetter once per img tag, passing its src, and no tag
		// handler is used.
		lwitViewHolder.tvCommentContent.setText(Html.fromHtml(text, TwoLevelImageGetter,null));
		
		// A new listener replaces the one from this row's previous binding, so the captured
		// position, tlInfo and text always match the item now shown.
		lwitViewHolder.tvCommentContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//当选择的是自己的评论时，显示Copy和Del
				//否则只显示Copy
				if (tlInfo.getUserId() == UserManager.getInstance().getMyInfo().getBravarioId()) {
					final DoubleSelectFormDialog dsfd = new DoubleSelectFormDialog(context, v);
					dsfd.setLeftClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//复制内容到粘贴板
							ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
									Context.CLIPBOARD_SERVICE); 
							clipboard.setText(text);
							dsfd.dismiss();
						}
					});
					dsfd.setRightClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//发送删除评论转移消息
							Message msg = activityHandler.obtainMessage();
							// The receiver gets message 11 with the server comment id in arg1 and
							// the list index in arg2, so it can delete remotely and remove the
							// row.
							msg.what = 11;
							msg.arg1 = tlInfo.getCommentId();
							msg.arg2 = position;
							msg.sendToTarget();
							dsfd.dismiss();
						}
					});
					dsfd.show();
				}else {
					final OnceSelectFormDialog osfd = new OnceSelectFormDialog(context, v);
					osfd.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//复制内容到粘贴板
							ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
									Context.CLIPBOARD_SERVICE); 
							clipboard.setText(text);
							osfd.dismiss();
						}
					});
					osfd.show();
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views and is stored as that row view's tag.
	 */
	private final class CommentItemDetailViewHolder {
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
	}
	//=================================对表情的显示=========================================

	//用来显示评论，处理归属表情的显示
	private final Html.ImageGetter TwoLevelImageGetter = new Html.ImageGetter() { 
		@Override

		public Drawable getDrawable(String source) 
		{ 
			Drawable dr = null;
			if (source == null) {
				return Global.DEFAULT_NULL_DRAWABLE;
			}
			// The src is reduced to a file name and then to its name part; only a purely numeric
			// name, such as 12, is looked up in FACEMAP, here with key 12.
			String path = StringUtil.getPathFileName(source);
			String numberStr = StringUtil.getNameByPathName(path);
			if (StringUtil.isNumeric(numberStr)) {
				int faceId = Global.FACEMAP.get(Integer.valueOf(numberStr).intValue());
				// A 0 from the lookup means the number has no mapped face.
				if (faceId == 0) {
					//原ID不存在于映射中
					dr = Global.DEFAULT_NULL_DRAWABLE;
				}else {
					dr = context.getResources().getDrawable(faceId);
					//设置边界
					int fzID = PhoneInfo.dip2px(context, 16);
					dr.setBounds(0, 0, fzID, fzID); 
				}	
			}else {
				dr = Global.DEFAULT_NULL_DRAWABLE;
			}
			return dr;
		}
	};
}
