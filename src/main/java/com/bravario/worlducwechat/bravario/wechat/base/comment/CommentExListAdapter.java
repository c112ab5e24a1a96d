/*
 * Adapts a list of comments to an ExpandableListView. Each top-level comment is a group row and
 * each entry of its child list is a child row, so at most two levels are shown. A group row's
 * reply button opens a ReplyDialog and sends the reply through the shared CommentService on a new
 * thread. The handler field then appends the result to that comment's child list and redraws. The
 * adapter keeps the list it is given and reads it on every call, so changes to that list show
 * after notifyDataSetChanged; refreshAll swaps in a different list.
 */
package com.bravario.worlducwechat.bravario.wechat.base.comment;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 交流评论的ExpandListView的适配器，适用于最多二级评论的ExpandListView列表，效果像微信的朋友圈的那种
 */
public class CommentExListAdapter extends BaseExpandableListAdapter {
	/**
	 * Handler codes: 19 redraws the list after a reply is appended, and 22 shows the reply-failed
	 * toast.
	 */
	public static final int NOTIFI_COMMENTLIST_REFRESHING = 19;
	public static final int REPLY_FAILED = 22;
	private List<CommentInfo> commInfos;
	private LayoutInflater inflater;
	private Context context;
	private CommentService commentService;
	/** 表情加载工具类 */
	private FaceImageGetter imageGetter;
	/** 评论类型 */
	private int type;

	/**
	 * type is passed unchanged to every replyComment call, and one FaceImageGetter is shared by
	 * all rows for parsing content HTML.
	 */
	public CommentExListAdapter(Context context, List<CommentInfo> commInfos, CommentService commentService, int type) {
		this.commInfos = commInfos;
		this.inflater 	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context 	= context;
		this.commentService 	= commentService;
		imageGetter 	= new FaceImageGetter(context);
		this.type 		= type;
	}
	
	/**
	 * Stores the caller's list reference without copying it, so later edits the caller makes to
	 * that list also reach the adapter.
	 */
	public void refreshAll(List<CommentInfo> commInfos){
		this.commInfos = commInfos;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return commInfos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		CommentInfo comm = commInfos.get(groupPosition);
		// A comment with no child list has zero child rows, so the list view asks getChild for
		// none of them.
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
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Views are recycled: the holder made with a new view is stored as its tag and read back
		// when convertView is reused, so every field below must be set again on each bind.
		FirstCommentViewHolder fcViewHolder = null;
		if (convertView == null) {
			fcViewHolder = new FirstCommentViewHolder();
			convertView = inflater.inflate(R.layout.comment_item_first, null);
			fcViewHolder.borderLine 	= convertView.findViewById(R.id.item_comment_borderLine);
			fcViewHolder.ivHeadImg 		= (ImageView) convertView.findViewById(R.id.item_comment_ivHeadImg);
			fcViewHolder.ivAddComment	= (ImageView) convertView.findViewById(R.id.item_comment_ivAddComment);
			fcViewHolder.tvName 		= (TextView) convertView.findViewById(R.id.item_comment_tvName);
			fcViewHolder.tvTime 		= (TextView) convertView.findViewById(R.id.item_comment_tvTime);
			fcViewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.item_comment_tvCommentContent);
			convertView.setTag(fcViewHolder);
		} else {
			fcViewHolder = (FirstCommentViewHolder) convertView.getTag();
		}
		
		final CommentInfo commInfo = commInfos.get(groupPosition);
		if (groupPosition == 0) {	//第一条评论也就是第一个排在listview第一个的评论则将其上面的线隐藏起来
			fcViewHolder.borderLine.setVisibility(View.INVISIBLE);
		}else {
			fcViewHolder.borderLine.setVisibility(View.VISIBLE);
		}
		//-------------------填充评论数据-----------------------
		fcViewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(commInfo.getHeadpicNav()));
		GlobalSet.setIntoIndex(fcViewHolder.ivHeadImg, context, commInfo.getUserId());
		//二级评论回复功能监听器
		fcViewHolder.ivAddComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ReplyDialog replyDialog = new ReplyDialog(context);
				replyDialog.show();
				replyDialog.setHintText("回复" + commInfo.getNickname() + "的评论...");
				replyDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String content = replyDialog.getContent();
						replyDialog.dismiss();
						// Whitespace-only text counts as empty; for example, "  " trims to "",
						// which gives the toast and sends no request.
						if (content.trim().equals("")) {
							Toast.makeText(context, "回复内容不能为空", Toast.LENGTH_SHORT).show();
						}else {
							// 执行回复网络操作
							new Thread() {
								public void run() {
									try {
										// The network call runs off the UI thread, and a null
										// result or an exception sends REPLY_FAILED.
										final CommentInfo newTlComm = commentService.replyComment(commInfo.getBindId(), content, commInfo.getCommentId(), type);
										if (newTlComm != null) {
											// The append is posted before the refresh message is
											// sent. Both go into the same handler queue and run in
											// that order, so notifyDataSetChanged already sees the
											// new child. The child count is raised by one along
											// with the list add.
											handler.post(new Runnable() {
												public void run() {
													/** 向列表数据的 次级评论 中添加新评论 */
													commInfo.setChildrenCount(commInfo.getChildrenCount() + 1);
													if (commInfo.getChildList() == null) {
														commInfo.setChildList(new ArrayList<CommentInfo>());
													}
													commInfo.getChildList().add(newTlComm);
												}
											});
											//更新界面
											handler.sendEmptyMessage(NOTIFI_COMMENTLIST_REFRESHING);
										} else {
											handler.sendEmptyMessage(REPLY_FAILED);
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(REPLY_FAILED);
									}
								};
							}.start();
						}
						
					}
				});
			}
		});
		fcViewHolder.tvName.setText(commInfo.getNickname());
		GlobalSet.setIntoIndex(fcViewHolder.tvName, context, commInfo.getUserId());
		fcViewHolder.tvTime.setText(TimeTool.getTimeNotss(commInfo.getPosttime()));
		fcViewHolder.tvCommentContent.setText(Html.fromHtml(commInfo.getContent(), imageGetter, null));	//可加载html标签的方法
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		SecondCommentViewHolder scViewHolder = null;
		if (convertView == null) {
			scViewHolder = new SecondCommentViewHolder();
			convertView = inflater.inflate(R.layout.comment_item_second, null);
			scViewHolder.tvName = (TextView) convertView.findViewById(R.id.item_comment_tvName);
			scViewHolder.tvTime = (TextView) convertView.findViewById(R.id.item_comment_tvTime);
			scViewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.item_comment_tvCommentContent);
			scViewHolder.bottomBorder	= convertView.findViewById(R.id.item_comment_bottomBorder);
			convertView.setTag(scViewHolder);
		} else {
			scViewHolder = (SecondCommentViewHolder) convertView.getTag();
		}
		
		//-------------------填充次级评论数据-----------------------
		CommentInfo tlComm = commInfos.get(groupPosition).getChildList().get(childPosition);
		scViewHolder.tvTime.setText(TimeTool.getTimeNotss(tlComm.getPosttime()));
		// The nickname and a colon come first, then the parsed content. The blue span covers only
		// the nickname: for the nickname "Ann" it spans 0 to 3 of "Ann:…", so the colon and the
		// text keep the default color.
		SpannableStringBuilder builder = new SpannableStringBuilder(tlComm.getNickname()+":");//先放入昵称，以便单独给昵称部分设置颜色
		/** 在昵称后追加经Html.fromHtml()转换的评论内容（含表情） */
		builder.append(Html.fromHtml(tlComm.getContent(), imageGetter, null));
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));  
        builder.setSpan(blueSpan, 0, tlComm.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		scViewHolder.tvCommentContent.setText(builder);	//可加载html标签的方法
		// A child is last when the list size equals childPosition + 1; for example, 3 replies and
		// childPosition 2. That row's border is INVISIBLE and keeps its space, while the other
		// rows' borders are GONE.
		if (commInfos.get(groupPosition).getChildList().size() == childPosition+1) {	//去掉次级评论列表最后一项下面的横线
			scViewHolder.bottomBorder.setVisibility(View.INVISIBLE);
		}else{
			scViewHolder.bottomBorder.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Holds the views looked up once for each inflated group row, so rebinding needs no further
	 * findViewById calls.
	 */
	private final class FirstCommentViewHolder {
		public View borderLine;
		public ImageView ivHeadImg;
		public ImageView ivAddComment;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
	}

	private final class SecondCommentViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
		public View bottomBorder;
	}
	
	/**
	 * Bound to the looper of the thread that builds the adapter. The posted appends and these
	 * messages run on that thread in the order they were queued.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFI_COMMENTLIST_REFRESHING:
				//刷新评论主列表
				notifyDataSetChanged();
				break;
			case REPLY_FAILED:
				//评论回复失败
				Toast.makeText(context, "回复失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
