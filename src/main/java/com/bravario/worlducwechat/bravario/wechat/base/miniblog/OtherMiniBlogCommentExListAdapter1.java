/*
 * Shows a two-level comment list with replies under their top-level comments, and lets the user
 * reply to a top-level comment through a ReplyDialog. Comments come from the commInfos list and
 * are read again on each bind, while refreshAll swaps the whole list. A non-blank reply is sent by
 * publishMiniblogComment on a worker thread. The returned comment is appended through a Runnable
 * posted to the private handler, and a refresh message queued after it then calls
 * notifyDataSetChanged. Unlike the host-notifying variant, nothing is sent to activityHandler, and
 * the new comment is added as the service returns it.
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
import android.view.View.OnClickListener;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 迷你博客评论列表
 * 
 */
public class OtherMiniBlogCommentExListAdapter1 extends BaseExpandableListAdapter {
	/**
	 * Top-level comments with their replies in child lists; null is read as zero groups.
	 */
	private List<CommentInfo> commInfos;

	private LayoutInflater inflater;
	private Context context;
	private MiniBlogService service;

	private FaceImageGetter imageGetter;// 用于获取emoji表情资源
	private Handler activityHandler;

	public OtherMiniBlogCommentExListAdapter1(Context context,
			List<CommentInfo> commInfos, MiniBlogService service,
			Handler activityHandler) {
		this.commInfos = commInfos;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.service = service;
		imageGetter = new FaceImageGetter(context);
		this.activityHandler = activityHandler;
	}

	/**
	 * Replaces the list reference and redraws at once.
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
		CommentInfo comm = commInfos.get(groupPosition);
		// A null child list counts as zero replies.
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// On first inflate the holder is kept in the view's tag for reuse when the row is
		// recycled.
		FirstCommentViewHolder fcViewHolder = null;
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

		// Final so the reply listeners capture this bind's comment, not a row's earlier one.
		final CommentInfo commInfo = commInfos.get(groupPosition);
		// 设置头部下方分割线是否可见
		if (groupPosition == 0) {
			// The first group hides its top divider, and INVISIBLE keeps the space.
			fcViewHolder.borderLine.setVisibility(View.INVISIBLE);
		} else {
			fcViewHolder.borderLine.setVisibility(View.VISIBLE);
		}
		// A path that doesn't decode gives a null bitmap and an empty avatar.
		fcViewHolder.ivHeadImg.setImageBitmap(BitmapFactory
				.decodeFile(commInfo.getHeadpicNav()));
		GlobalSet.setIntoIndex(fcViewHolder.ivHeadImg, context,
				commInfo.getUserId());
		// Set on every bind, so a recycled row's old listener is replaced.
		fcViewHolder.ivAddComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final ReplyDialog replyDialog = new ReplyDialog(context);
				replyDialog.show();
				replyDialog.setHintText("回复" + commInfo.getNickname() + "的评论...");
				replyDialog
						.setOnBtnCommitClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								final String content = replyDialog.getContent();
								replyDialog.dismiss();
								// Whitespace-only text counts as empty; the dialog is already
								// dismissed, so the typed text is gone.
								if (content.trim().equals("")) {
									Toast.makeText(context, "回复内容不能为空",
											Toast.LENGTH_SHORT).show();
								} else {
									// 发送一条评论给服务器
									// 并刷新列表
									new Thread() {
										public void run() {
											try {
												// The reply is sent with the comment's bind id and
												// its comment id as the parent.
												final CommentInfo newTlComm = service
														.publishMiniblogComment(
																commInfo.getBindId(),
																content,
																commInfo.getCommentId());
												// 在单条信息中刷新评论列表
												if (newTlComm != null) {
													// The list is created on the worker thread so the
													// posted Runnable can add to it directly.
													if (commInfo
															.getChildList() == null) {
														commInfo.setChildList(new ArrayList<CommentInfo>());
													}
													// The count and the append run on the handler's
													// thread. The Runnable and the message below go into
													// the same queue in order, so the append is done
													// before notifyDataSetChanged runs.
													handler.post(new Runnable() {
														public void run() {
															commInfo.setChildrenCount(commInfo
																	.getChildrenCount() + 1);
															commInfo.getChildList()
																	.add(newTlComm);
														}
													});
													// Queued after the Runnable, so the redraw already
													// sees the new reply.
													handler.sendEmptyMessage(NOTIFI_COMMENTLIST_REFRESHING);
												} else {
													// A null result gives the same failure toast as an
													// exception.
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
		GlobalSet.setIntoIndex(fcViewHolder.tvName, context,
				commInfo.getUserId());
		fcViewHolder.tvTime.setText(TimeTool.getTimeNotss(commInfo
				.getPosttime()));
		// The HTML content is rendered with the face-image getter for inline emoji.
		fcViewHolder.tvCommentContent.setText(Html.fromHtml(
				commInfo.getContent(), imageGetter, null));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SecondCommentViewHolder scViewHolder = null;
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

		// Reads the reply from the parent's list, which includes replies added by the posted
		// Runnable.
		CommentInfo tlComm = commInfos.get(groupPosition).getChildList()
				.get(childPosition);

		scViewHolder.tvTime
				.setText(TimeTool.getTimeNotss(tlComm.getPosttime()));
		// The child row shows whatever nickname the service result carries, followed by a colon.
		SpannableStringBuilder builder = new SpannableStringBuilder(
				tlComm.getNickname() + ":");
		builder.append(Html.fromHtml(tlComm.getContent(), imageGetter, null));
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(
				Color.parseColor("#576b95"));
		// The span covers only the nickname, e.g. "Bo" colors indexes 0 and 1 and not the colon.
		builder.setSpan(blueSpan, 0, tlComm.getNickname().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		scViewHolder.tvCommentContent.setText(builder);
		// 设置每个子项下方分隔条的可见性
		if (commInfos.get(groupPosition).getChildList().size() == (childPosition + 1)) {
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
	 * Cached views of a top-level row.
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
	 * Cached views of a reply row.
	 */
	private final class SecondCommentViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
		public View bottomBorder;
	}

	public static final int NOTIFI_COMMENTLIST_REFRESHING = 0x13;
	/**
	 * Runs on the looper of the thread that built the adapter, and also runs the Runnables posted
	 * by reply threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFI_COMMENTLIST_REFRESHING:
				// Only this list redraws; the host activity gets no message.
				notifyDataSetChanged();
				break;
			case REPLY_FAILED:
				Toast.makeText(context, "回复失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	public static final int REPLY_FAILED = 0x16;
}
