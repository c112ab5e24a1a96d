/*
 * Shows a two-level comment list, with top-level comments as groups and their replies as children,
 * and lets the user reply to any top-level comment. Data comes from the commInfos list given to
 * the constructor or to refreshAll, and the adapter reads it on every bind. Tapping a group's add
 * icon opens a ReplyDialog, and a non-blank reply is sent through MiniBlogService on a worker
 * thread. On success the reply is appended to that comment's child list, and the private handler
 * both calls notifyDataSetChanged and sends message 8 to the activity's handler.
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
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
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
public class OtherMiniBlogCommentExListAdapter extends BaseExpandableListAdapter {
	/**
	 * Top-level comments; each one's child list holds its replies. Null is read as zero groups.
	 */
	private List<CommentInfo> commInfos;

	private LayoutInflater inflater;
	private Context context;
	private MiniBlogService manager;

	private FaceImageGetter imageGetter;// 用于获取emoji表情资源
	private Handler activityHandler;

	public OtherMiniBlogCommentExListAdapter(Context context,
			List<CommentInfo> commInfos, MiniBlogService manager,
			Handler activityHandler) {
		this.commInfos = commInfos;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.manager = manager;
		imageGetter = new FaceImageGetter(context);
		this.activityHandler = activityHandler;
	}

	/**
	 * Swaps in the new list reference and redraws; reply threads keep changing the CommentInfo
	 * objects held in whichever list is current.
	 */
	public void refreshAll(List<CommentInfo> commInfos) {
		this.commInfos = commInfos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null list yields zero groups, so the list view never calls the per-group methods that
		// index into it.
		return commInfos == null ? 0 : commInfos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CommentInfo comm = commInfos.get(groupPosition);
		// A comment with no child list reports zero children instead of failing.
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
		// The id is the position itself.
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
		// The holder is stored as the view's tag on first inflate, so recycled rows skip the
		// findViewById lookups.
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

		// Declared final so the click listeners below can capture it; each bind captures the
		// comment now at this position, so a recycled row always replies to its current comment.
		final CommentInfo commInfo = commInfos.get(groupPosition);
		// 设置头部下方分割线是否可见
		if (groupPosition == 0) {
			// The top row hides the divider above it, while INVISIBLE keeps its space so the rows
			// stay the same height.
			fcViewHolder.borderLine.setVisibility(View.INVISIBLE);
		} else {
			fcViewHolder.borderLine.setVisibility(View.VISIBLE);
		}
		// BitmapFactory.decodeFile returns null when the path can't be decoded, which leaves the
		// avatar without an image.
		fcViewHolder.ivHeadImg.setImageBitmap(BitmapFactory
				.decodeFile(commInfo.getHeadpicNav()));
		GlobalSet.setIntoIndex(fcViewHolder.ivHeadImg, context,
				commInfo.getUserId());
		// The listener is set again on every bind, replacing the one from the row's previous use.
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
								// The text is read before dismiss, and a blank or whitespace-only
								// reply shows a toast and sends nothing.
								final String content = replyDialog.getContent();
								replyDialog.dismiss();
								if (content.trim().equals("")) {
									Toast.makeText(context, "回复内容不能为空",
											Toast.LENGTH_SHORT).show();
								} else {
									// 发送一条评论给服务器
									// 并刷新列表
									new Thread() {
										// The network call runs off the calling thread; it passes
										// the comment's bind id, the reply text and this comment's
										// id as the parent.
										public void run() {
											try {
												CommentInfo newCom = manager
														.publishOtherMiniblogComment(
																commInfo.getBindId(),
																content,
																commInfo.getCommentId());
												// 在信息列表中
												// 刷新该条微博对应评论列表集合
												// 刷新列表
												if (newCom != null) {
													// Only the tapped comment gets the reply: its count
													// rises by one and the reply is appended to its list.
													commInfo.setChildrenCount(commInfo
															.getChildrenCount() + 1);
													// Nickname and avatar path are taken from the
													// current user's profile, so the new child row can
													// show the author without another fetch.
													newCom.setNickname(UserManager
															.getInstance()
															.getMyInfo()
															.getNickname());
													newCom.setHeadpicNav(UserManager
															.getInstance()
															.getMyInfo()
															.getHeadImgNavPath());
													// A comment with no replies yet has a null list, so
													// one is created before the first add.
													if (commInfo
															.getChildList() == null) {
														List<CommentInfo> newCommentInfos = new ArrayList<CommentInfo>();
														commInfo.setChildList(newCommentInfos);
													}
													commInfo.getChildList().add(
															newCom);
													// The refresh goes through the handler, so the
													// redraw runs on the thread that created this
													// adapter.
													handler.sendEmptyMessage(NOTIFI_COMMENTLIST_REFRESHING);
												} else {
													// A null result and any thrown exception end in the
													// same failure toast.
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
		// The content is read as HTML, and the image getter turns its image tags into face icons.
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

		// The child comes from the parent's list, and a reply added by a reply thread shows up
		// here after the next refresh.
		CommentInfo tlComm = commInfos.get(groupPosition).getChildList()
				.get(childPosition);

		scViewHolder.tvTime
				.setText(TimeTool.getTimeNotss(tlComm.getPosttime()));
		// The row text is the nickname, a colon, then the HTML content, e.g. nickname "Amy" and
		// content "hi" give "Amy:hi".
		SpannableStringBuilder builder = new SpannableStringBuilder(
				tlComm.getNickname() + ":");
		builder.append(Html.fromHtml(tlComm.getContent(), imageGetter, null));
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(
				Color.parseColor("#576b95"));
		// The span runs from 0 to the nickname's length, so for "Amy" it colors indexes 0 to 2 and
		// leaves the colon at index 3 plain.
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
	 * Cached views for a top-level comment row.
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
	 * Cached views for a reply row.
	 */
	private final class SecondCommentViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
		public View bottomBorder;
	}

	public static final int NOTIFI_COMMENTLIST_REFRESHING = 0x13;
	/**
	 * Handles messages from reply threads on the looper of the thread that built the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFI_COMMENTLIST_REFRESHING:
				// 通知所在界面刷新评论列表
				activityHandler
						.sendEmptyMessage(8);
				notifyDataSetChanged();
				break;
			case REPLY_FAILED:
				// Shown for both a null server result and an exception.
				Toast.makeText(context, "回复失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	public static final int REPLY_FAILED = 0x16;
}
