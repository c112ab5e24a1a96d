/*
 * Adapts a two-level comment list to an ExpandableListView. Each top-level CommentInfo becomes a
 * group row, and the entries of its getChildList become child rows showing the replies under it. A
 * group row's reply button opens a ReplyDialog, and a background thread sends the text through
 * MiniBlogDataManager. The thread reports back through the adapter's own handler, which reloads
 * commInfos from the manager on success or shows a toast on failure. Rows are recycled, and their
 * looked-up views are cached in holder objects stored as view tags.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FaceImageGetter;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.List;

public class MiniBlogCommentExListAdapter extends BaseExpandableListAdapter {

	/**
	 * Message codes sent by the reply thread and handled by the private handler at the end of the
	 * class.
	 */
	public static final int NOTIFI_COMMENTLIST_REFRESHING = 0x13;
	public static final int REPLY_FAILED = 0x16;

	/**
	 * May be null: getGroupCount then reports zero groups. The other accessors index into it
	 * directly.
	 */
	private List<CommentInfo> commInfos;
	private LayoutInflater inflater;
	private Context context;
	private MiniBlogDataManager manager;
	private FaceImageGetter imageGetter;
	private Handler activityHandler;

	public MiniBlogCommentExListAdapter(final Context context,
			List<CommentInfo> commInfos, MiniBlogDataManager manager,
			Handler activityHandler) {
		this.commInfos = commInfos;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.manager = manager;
		this.imageGetter = new FaceImageGetter(context);
		this.activityHandler = activityHandler;
	}

	/**
	 * Swaps in the caller's list reference and redraws every row; the adapter does not merge the
	 * old and new lists.
	 */
	public void refreshAll(List<CommentInfo> commInfos) {
		this.commInfos = commInfos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return commInfos == null ? 0 : commInfos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as zero replies, so the view never asks getChild for rows under
		// that group.
		CommentInfo comm = commInfos.get(groupPosition);
		return comm.getChildList() == null ? 0 : comm.getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return commInfos.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return commInfos.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		FirstCommentViewHolder fcViewHolder;
		// Inflates and looks up the views only for a fresh row; a recycled row gets its cached
		// holder back from the tag.
		if (convertView == null) {
			fcViewHolder = new FirstCommentViewHolder();
			convertView = inflater.inflate(R.layout.comment_item_first, null);
			fcViewHolder.borderLine = convertView
					.findViewById(R.id.item_comment_borderLine);
			fcViewHolder.ivHeadImg = (ImageView) convertView
					.findViewById(R.id.item_comment_ivHeadImg);
			fcViewHolder.ivAddComment = (ImageView) convertView
					.findViewById(R.id.item_comment_ivAddComment);
			fcViewHolder.tvName = (TextView) convertView
					.findViewById(R.id.item_comment_tvName);
			fcViewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.item_comment_tvTime);
			fcViewHolder.tvCommentContent = (TextView) convertView
					.findViewById(R.id.item_comment_tvCommentContent);
			convertView.setTag(fcViewHolder);
		} else {
			fcViewHolder = (FirstCommentViewHolder) convertView.getTag();
		}
		
		final CommentInfo commInfo = commInfos.get(groupPosition);
		
		// Both branches are needed because a recycled row keeps the visibility its last position
		// gave it.
		if (groupPosition == 0) {
			// 第一项不显示上边框
			fcViewHolder.borderLine.setVisibility(View.INVISIBLE);
		} else {
			fcViewHolder.borderLine.setVisibility(View.VISIBLE);
		}
		
		// 加载头像
		fcViewHolder.ivHeadImg.setImageBitmap(BitmapFactory
				.decodeFile(commInfo.getHeadpicNav()));
		
		// 为头像标记用户ID,供响应点击时使用
		GlobalSet.setIntoIndex(fcViewHolder.ivHeadImg, context,
				commInfo.getUserId());
		
		
		// The listener is replaced on every bind, so a recycled row's button always captures the
		// commInfo for its current position, not the one it was first built for.
		fcViewHolder.ivAddComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ReplyDialog replyDialog = new ReplyDialog(context);
				replyDialog.show();
				replyDialog.setHintText("回复" + commInfo.getNickname()
						+ "的评论...");
				replyDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String content = replyDialog.getContent();
						replyDialog.dismiss();
						// Trimming is used only for the emptiness test: "   " shows the toast,
						// while " hi " is sent as typed, spaces included.
						if (content.trim().equals("")) {
							Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT)
									.show();
						} else {
							// publishComment runs off the UI thread. A false result and a thrown
							// exception both end as REPLY_FAILED, so the user always gets a
							// message back.
							new Thread() {
								@Override
								public void run() {
									try {
										Boolean isReplySucc = manager.publishComment(
												commInfo.getCommentId(),
												content);
										if (isReplySucc) {
											// Success notifies both the adapter's own handler,
											// which reloads the list, and the activity's handler
											// with code 8.
											handler.sendEmptyMessage(NOTIFI_COMMENTLIST_REFRESHING);
											activityHandler.sendEmptyMessage(8);
										} else {
											handler.sendEmptyMessage(REPLY_FAILED);
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(REPLY_FAILED);
									}
								}
							}.start();
						}
					}
				});
			}
		});
		fcViewHolder.tvName.setText(commInfo.getNickname());
		// 为昵称标记用户ID,供响应点击时使用
		GlobalSet.setIntoIndex(fcViewHolder.tvName, context,
				commInfo.getUserId());
		
		fcViewHolder.tvTime
				.setText(TimeTool.getTimeNotss(commInfo.getPosttime()));
		
		// 评论内容
		// 解析html内容
		fcViewHolder.tvCommentContent.setText(
				Html.fromHtml(commInfo.getContent(), imageGetter, null));
		
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		SecondCommentViewHolder scViewHolder;
		if (convertView == null) {
			scViewHolder = new SecondCommentViewHolder();
			convertView = inflater.inflate(R.layout.comment_item_second, null);
			scViewHolder.tvName = (TextView) convertView
					.findViewById(R.id.item_comment_tvName);
			scViewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.item_comment_tvTime);
			scViewHolder.tvCommentContent = (TextView) convertView
					.findViewById(R.id.item_comment_tvCommentContent);
			scViewHolder.bottomBorder = convertView
					.findViewById(R.id.item_comment_bottomBorder);
			convertView.setTag(scViewHolder);
		} else {
			scViewHolder = (SecondCommentViewHolder) convertView.getTag();
		}
		// Each reply row shows its nickname inside the content text rather than in a separate name
		// field.
		CommentInfo tlComm = commInfos.get(groupPosition).getChildList()
				.get(childPosition);
		scViewHolder.tvTime
				.setText(TimeTool.getTimeNotss(tlComm.getPosttime()));
		
		 // 评论内容
	    SpannableStringBuilder builder = new SpannableStringBuilder(tlComm.getNickname() + ":");
	    // 解析html内容
	    builder.append(Html.fromHtml(tlComm.getContent(), imageGetter, null));
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));  
	    builder.setSpan(blueSpan,0,tlComm.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    scViewHolder.tvCommentContent.setText(builder);
	    
		// The last reply in a group matches size == childPosition + 1: with 3 replies,
		// childPosition 2 hides the border but keeps its space, while earlier rows drop it
		// entirely with GONE.
		if (commInfos.get(groupPosition).getChildList().size() == childPosition + 1) {
			// 最后一项的下边框占位但不显示
			scViewHolder.bottomBorder.setVisibility(View.INVISIBLE);
		} else {
			scViewHolder.bottomBorder.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 处理返回的线程
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The field is created while the adapter is constructed, so the no-argument Handler
			// uses that thread's looper. Messages from the reply thread are therefore handled
			// there.
			switch (msg.what) {
				case NOTIFI_COMMENTLIST_REFRESHING:
					// After a successful reply the whole list is fetched again from the manager
					// rather than appending the new reply locally.
					commInfos = manager.getComment();
					notifyDataSetChanged();
					break;
				case REPLY_FAILED:
					Toast.makeText(context, "回复失败，请检查网络", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Caches the views of a group row so that recycled rows need no repeated findViewById calls.
	 */
	private final class FirstCommentViewHolder {
		public View borderLine;
		public ImageView ivHeadImg;
		public ImageView ivAddComment;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
	}

	/**
	 * Caches the views of a reply row; bottomBorder is switched between INVISIBLE and GONE
	 * depending on whether the row is last in its group.
	 */
	private final class SecondCommentViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
		public View bottomBorder;
	}

}
