/*
 * Binds a two-level list of leave-word entries to an expandable list. Each top-level entry becomes
 * a group row showing avatar, name, time and HTML content, and its child list supplies reply rows
 * that start with the replier's name in color. Tapping a group's add icon opens a ReplyDialog; on
 * commit a background thread sends the reply through the shared LeaveWordService and appends the
 * returned entry to that group's child list. The thread then messages the handler, which refreshes
 * the list or shows a failure toast. Img tags in content are resolved to face drawables by two
 * ImageGetters that differ in icon size and exception handling.
 */
package com.bravario.worlducwechat.bravario.wechat.base.leaveword;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.LeaveWordInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.ArrayList;
import java.util.List;

public class LeaveWordListAdapter extends BaseExpandableListAdapter {

	/**
	 * Held by reference, so replies appended by the reply thread land in the caller's own entry
	 * objects as well.
	 */
	private List<LeaveWordInfo> lwInfos; // 评论主集合
	private Context context;
	private LayoutInflater inflater;
	private LeaveWordService lwService;// 发表评论的网络请求Service
	private UserInfo userInfo; // 发表者用户信息

	public LeaveWordListAdapter(Context context, List<LeaveWordInfo> oneLevelLWs, LeaveWordService lwService) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.lwInfos = oneLevelLWs;
		this.context = context;
		this.lwService = lwService;
		// Read once at construction and sent as the sender of every reply made through this
		// adapter.
		userInfo = UserManager.getInstance().getMyInfo();
		
        //加载默认null资源
        if(Global.DEFAULT_NULL_DRAWABLE == null){
        	Global.DEFAULT_NULL_DRAWABLE = context.getResources().getDrawable(R.drawable.touxiang);
        }
	}
	
	/**
	 * 数据更新方法
	 */
	public void refreshAll(List<LeaveWordInfo> lwInfos) {
		// Replaces the list outright rather than merging; the new list must be non-null because
		// getGroupCount calls size() on it.
		this.lwInfos = lwInfos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return lwInfos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		LeaveWordInfo parent = lwInfos.get(groupPosition);
		// A null child list counts as zero, so getChild is never asked for a child of such a
		// group.
		return parent.getChildList() == null ? 0 : parent.getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return lwInfos.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return lwInfos.get(groupPosition).getChildList().get(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LeaveWordOneLevelViewHolder oneLevelHolder;
		// Inflates and looks up the child views only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			oneLevelHolder = new LeaveWordOneLevelViewHolder();
			convertView = inflater.inflate(R.layout.leaveword_item_first, null);
			oneLevelHolder.ivHeadImg = (ImageView) convertView
					.findViewById(R.id.item_leaveword_ivHeadImg);
			oneLevelHolder.tvName = (TextView) convertView
					.findViewById(R.id.item_leaveword_tvName);
			oneLevelHolder.ivAddLeaveWord = (ImageView) convertView
					.findViewById(R.id.item_leaveword_ivAddLeaveWord);
			oneLevelHolder.tvTime = (TextView) convertView
					.findViewById(R.id.item_leaveword_tvTime);
			oneLevelHolder.tvCommentContent = (TextView) convertView
					.findViewById(R.id.item_leaveword_tvCommentContent);
			convertView.setTag(oneLevelHolder);

		} else {
			oneLevelHolder = (LeaveWordOneLevelViewHolder) convertView.getTag();
		}
		
		// Final so the click listeners below capture this row's entry; they are re-set on every
		// bind, so a recycled row never replies to the entry it showed before.
		final LeaveWordInfo oneLevelInfo = lwInfos.get(groupPosition);
        // 留言头像
		oneLevelHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(oneLevelInfo
				.getHeadpicNav()));
		// 留言用户进入其主页
		GlobalSet.setIntoIndex(oneLevelHolder.ivHeadImg, context, oneLevelInfo.getUserId());
		// 添加评论
		oneLevelHolder.ivAddLeaveWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ReplyDialog replyDialog = new ReplyDialog(context);
				replyDialog.show();
				replyDialog.setHintText("回复"+oneLevelInfo.getNickname()+"的留言...");
				replyDialog.setOnBtnCommitClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The text is read from the dialog before it is dismissed.
								final String content = replyDialog.getContent();
								replyDialog.dismiss();

								// The network call runs off the UI thread; results reach the UI
								// only through handler messages 0 and 1.
								new Thread() {
									@Override
									public void run() {
										try {
											// Sends the owner's user id, the reply text, the
											// parent leave-word id and the current user; a null
											// result means the reply failed.
											LeaveWordInfo newTlInfo = lwService
													.replyLW(oneLevelInfo
															.getUserId(),
															content,
															oneLevelInfo
																	.getLeavewordId(), userInfo);
											if (newTlInfo != null) { 
												// 如果评论成功,则刷新数据,刷新显示
												if (oneLevelInfo.getChildList() == null) {
													oneLevelInfo.setChildList(new ArrayList<LeaveWordInfo>());
												}
												oneLevelInfo.getChildList().add(newTlInfo);
												// Message 0 makes the handler call
												// notifyDataSetChanged so the new reply row appears
												// under its group.
												handler.sendEmptyMessage(0);
												
												// 添加评论至数据库（缓存只存自己的留言板）
												if (context instanceof LeaveWordListActivity) {
													// The database is opened for this one insert and
													// closed right after it.
													SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
													DBLeaveWordInfoService
															.addTwoLevelByCommentInfo(
																	db,
																	oneLevelInfo,
																	newTlInfo);
													DBManager.getInstance().closeSQLiteDBObject();
												}
											} else {
												// Both a null result and any exception send message
												// 1, which shows the failure toast.
												handler.sendEmptyMessage(1);
											}
										} catch (Exception e) {
											e.printStackTrace();
											handler.sendEmptyMessage(1);
										}
									}
								}.start();
							}
						});
			}
		});

		oneLevelHolder.tvName.setText(oneLevelInfo.getNickname());
		GlobalSet.setIntoIndex(oneLevelHolder.tvName, context, oneLevelInfo.getUserId());
		oneLevelHolder.tvTime.setText(TimeTool.getTimeNotss(oneLevelInfo
				.getPosttime()));
		// Img tags in the content are resolved through OneLevelImageGetter; no tag handler is
		// given.
		oneLevelHolder.tvCommentContent.setText(Html.fromHtml(oneLevelInfo
				.getContent(), OneLevelImageGetter, null));

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LeaveWordTwoLevelViewHolder twoLevelHolder;

		if (convertView == null) {
			twoLevelHolder = new LeaveWordTwoLevelViewHolder();
			convertView = inflater.inflate(R.layout.leaveword_item_second, null);
			twoLevelHolder.tvCommentContent = (TextView) convertView
					.findViewById(R.id.item_leaveword_tvCommentContent);
			twoLevelHolder.bottomLine = convertView
					.findViewById(R.id.bottomLine);

			convertView.setTag(twoLevelHolder);
		} else {
			twoLevelHolder = (LeaveWordTwoLevelViewHolder) convertView.getTag();
		}

		LeaveWordInfo twoLevelInfo = lwInfos.get(groupPosition)
				.getChildList().get(childPosition);
		// The row text starts as "nickname: " and the reply's HTML content is appended after it.
		SpannableStringBuilder builder = new SpannableStringBuilder(twoLevelInfo.getNickname()+": ");

		Spanned fromHtml = Html.fromHtml(twoLevelInfo
				.getContent(), TwoLevelImageGetter, null);
		builder.append(fromHtml);
		// The blue span covers only the nickname: for "Ann" it spans characters 0 to 3, leaving ":
		// " and the content in the default color.
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));
	    //下面这一步可以实现不同颜色的字体显示
	    builder.setSpan(blueSpan,0,twoLevelInfo.getNickname().length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    twoLevelHolder.tvCommentContent.setText(builder, TextView.BufferType.SPANNABLE);
		// 同父项的最后一条二级评论保留分割线占位但不可见,其余隐藏分割线
		if (lwInfos.get(groupPosition).getChildList().size() == childPosition + 1) {
			twoLevelHolder.bottomLine.setVisibility(View.INVISIBLE);
		} else {
			twoLevelHolder.bottomLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Caches the group row's views so findViewById runs only when a row is first inflated.
	 */
	public final class LeaveWordOneLevelViewHolder {
		public ImageView ivHeadImg;
		public TextView tvName;
		public ImageView ivAddLeaveWord;
		public TextView tvTime;
		public TextView tvCommentContent;
	}

	/**
	 * getChildView fills only tvCommentContent and bottomLine.
	 */
	public final class LeaveWordTwoLevelViewHolder {
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
		public View bottomLine;
	}
	
	/**
	 * 一级评论内容文字或图
	 */
	private final Html.ImageGetter OneLevelImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			try {
				if (source != null) {
					String pathFile = StringUtil.getPathFileName(source);
					String namePoint = StringUtil.getNameByPathName(pathFile);

					if (StringUtil.isNumeric(namePoint)) {
						int numPoint = Integer.valueOf(namePoint);
						// A result of 0 means the number has no face icon.
						int resPoint = Global.FACEMAP.get(numPoint);
						
						//如果是图片ID在表情表中不存在,则显示默认图
						if (resPoint == 0) {
							return Global.DEFAULT_NULL_DRAWABLE;
						} else {
							d = context.getResources().getDrawable(resPoint);
							// Html lays the drawable out by its bounds, so it is sized here to an
							// 18dp square for top-level text.
							int widthToDp = PhoneInfo.dip2px(context, 18);
							d.setBounds(0,0,widthToDp,widthToDp);
							return d;
						}
					} else {
						return Global.DEFAULT_NULL_DRAWABLE;
					}
				} else {
					return Global.DEFAULT_NULL_DRAWABLE;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return Global.DEFAULT_NULL_DRAWABLE;
			}
		}
	};
	
	/**
	 * 二级评论内容文字或图
	 */
	private final Html.ImageGetter TwoLevelImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (source != null) {
				String pathFile = StringUtil.getPathFileName(source);
				String namePoint = StringUtil.getNameByPathName(pathFile);

				if (StringUtil.isNumeric(namePoint)) {
					int numPoint = Integer.valueOf(namePoint);
					int resPoint = Global.FACEMAP.get(numPoint);
					
					//如果是图片ID在表情表中不存在,则显示默认图
					if (resPoint == 0) {
						return Global.DEFAULT_NULL_DRAWABLE;
					} else {
						d = context.getResources().getDrawable(resPoint);
						int widthToDp = PhoneInfo.dip2px(context, 16);
						d.setBounds(0,0,widthToDp,widthToDp);
						return d;
					}
				} else {
					return Global.DEFAULT_NULL_DRAWABLE;
				}
			} else {
				return Global.DEFAULT_NULL_DRAWABLE;
			}
		}
	};
	
	/**
	 * 消息更新处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LeaveWordListAdapter.this.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(context, "回复失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

}
