/*
 * Adapter for a mixed feed of user activity items (short posts, articles, videos and photo albums)
 * shown in one list. getItemViewType maps each DynamicInfo's numeric type to one of four row
 * layouts, and getView inflates or recycles the matching view holder and fills it. Tapping a row
 * or its expand link opens a detail screen chosen by the adapter's mode. The add-comment icon
 * opens a ReplyDialog, posts the comment on a background thread, and hands the result back to the
 * main thread through the shared handler. The ImageGetter turns numeric image names inside post
 * HTML into local emoticon drawables.
 */
package com.bravario.worlducwechat.bravario.wechat.base.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.article.AritcleWebListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Comments;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.OtherActivity_MiniBlog_Comments;
import com.bravario.worlducwechat.bravario.wechat.base.video.OtherVideoShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.VideoShowActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.DynamicInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one list reference that refreshAll can swap out; every row and click handler reads items
 * from that list by position.
 */
public class DynamicListAdapter extends BaseAdapter {

	// 动态类型（列表项视图类型）
	private static final int DYNAMIC_PUBLISH_MINIBLOG = 0;// 发表微博
	private static final int DYNAMIC_PUBLISH_ARTICLE = 1;// 发表文章
	private static final int DYNAMIC_PUBLISH_VIDEO = 2;// 发表视频
	private static final int DYNAMIC_PUBLISH_PHOTOS = 3;// 上传相册

	public static final int MODE_FRIENDS_DYNAMIC = 0;// 模式:朋友动态
	public static final int MODE_MY_DYNAMIC = 1; // 模式:我的动态
	public static final int MODE_OTHER_DYNAMIC = 2;// 模式:他人的动态

	/**
	 * Message codes understood by the handler at the end of the class; background comment threads
	 * send one of them when they finish.
	 */
	private static final int NOTIFI_DATA_REFRESHING = 1;
	private static final int NET_EXCETION = 2;

	/**
	 * The caller's list is kept as given, not copied, so getCount, getItem and getView see
	 * whatever state that list is in.
	 */
	private List<DynamicInfo> dynamicInfos;
	private Context context;
	private CommentService commentService;
	/**
	 * Read once at construction from UserManager and passed as the author of every comment this
	 * adapter posts; later changes to the signed-in user are not picked up.
	 */
	private UserInfo myInfo;

	/**
	 * Only MODE_MY_DYNAMIC is tested; any other value, friends or others, takes the branches that
	 * open the screens for another user's content.
	 */
	private int mode;

	public DynamicListAdapter(Context context, List<DynamicInfo> dynamicInfos,
			int mode) {
		this.dynamicInfos = dynamicInfos;
		this.context = context;
		commentService = new CommentService();
		myInfo = UserManager.getInstance().getMyInfo();
		this.mode = mode;

	}

	/**
	 * Replaces the backing list reference and redraws all rows; the old list is no longer read.
	 */
	public void refreshAll(List<DynamicInfo> dynamicInfos) {
		this.dynamicInfos = dynamicInfos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dynamicInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	/** 返回view要显示item项，共4种，type取值40、20、50、11分别对应微博、文章、视频、相册，其余按微博显示 */
	public int getItemViewType(int position) {
		// Reads the item at this position, so the position must be within the current list.
		DynamicInfo dinfo = dynamicInfos.get(position);
		int num = dinfo.getType();
		if (num == 40) {
			return DYNAMIC_PUBLISH_MINIBLOG;
		} else if (num == 20) {
			return DYNAMIC_PUBLISH_ARTICLE;
		} else if (num == 50) {
			return DYNAMIC_PUBLISH_VIDEO;
		} else if (num == 11) {
			return DYNAMIC_PUBLISH_PHOTOS;
		}
		// Any other type value falls back to the short-post layout; for example, type 30 is drawn
		// as a short post.
		return DYNAMIC_PUBLISH_MINIBLOG;
	}

	/** 数目为各种view的总数 */
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0 to 3), otherwise
		// ListView recycling can hand a view of the wrong layout to getView.
		return 4;
	}

	/**
	 * Fills a row in two phases: first obtain a holder, by inflating a new view for this type or
	 * taking the holder from a recycled view's tag; then bind the item's data and click handlers.
	 * Only the holder variable for the current type is non-null.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		PublicMiniblogDynamicViewHolder pmdViewHolder = null;
		PublicArticleDynamicViewHolder padViewHolder = null;
		PublicVideoDynamicViewHolder pvdViewHolder = null;
		PublicAblumDynamicViewHolder ppdViewHolder = null;

		// The type is computed once and drives both the inflate step and the bind step, so the two
		// switches always agree.
		int itemType = getItemViewType(position);
		if (convertView == null) {
			switch (itemType) {
			case DYNAMIC_PUBLISH_MINIBLOG:
				// Inflating with a null parent means the layout root's own layout params are not
				// applied; the list supplies default params.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dynamic_item_miniblog, null);
				pmdViewHolder = new PublicMiniblogDynamicViewHolder();
				pmdViewHolder.llBtnContentArea = (LinearLayout) convertView
						.findViewById(R.id.item_dynamic_llBtnContentArea);
				pmdViewHolder.ivHeadImg = (ImageView) convertView
						.findViewById(R.id.item_dynamic_ivHeadImg);
				pmdViewHolder.tvName = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvName);
				pmdViewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvTime);
				pmdViewHolder.tvNumInfo = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvNumInfo);
				pmdViewHolder.ivAddComment = (ImageView) convertView
						.findViewById(R.id.item_dynamic_ivAddComment);
				pmdViewHolder.lvComment = (ListViewForScrollView) convertView
						.findViewById(R.id.item_dynamic_lvComment);
				pmdViewHolder.tvMiniBlog = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvMiniBlog);
				pmdViewHolder.tvCommentExpend = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvCommentExpend);
				// The holder is stored in the tag so a recycled view can skip the findViewById
				// calls.
				convertView.setTag(pmdViewHolder);
				break;
			case DYNAMIC_PUBLISH_ARTICLE:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dynamic_item_article, null);
				padViewHolder = new PublicArticleDynamicViewHolder();
				padViewHolder.llBtnContentArea = (LinearLayout) convertView
						.findViewById(R.id.item_dynamic_llBtnContentArea);
				padViewHolder.ivHeadImg = (ImageView) convertView
						.findViewById(R.id.item_dynamic_ivHeadImg);
				padViewHolder.tvName = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvName);
				padViewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvTime);
				padViewHolder.tvNumInfo = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvNumInfo);
				padViewHolder.ivAddComment = (ImageView) convertView
						.findViewById(R.id.item_dynamic_ivAddComment);
				padViewHolder.lvComment = (ListViewForScrollView) convertView
						.findViewById(R.id.item_dynamic_lvComment);
				padViewHolder.tvArticle = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvArticle);
				padViewHolder.tvCommentExpend = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvCommentExpend);

				convertView.setTag(padViewHolder);
				break;
			case DYNAMIC_PUBLISH_VIDEO:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dynamic_item_video, null);
				pvdViewHolder = new PublicVideoDynamicViewHolder();
				pvdViewHolder.llBtnContentArea = (LinearLayout) convertView
						.findViewById(R.id.item_dynamic_llBtnContentArea);
				pvdViewHolder.ivHeadImg = (ImageView) convertView
						.findViewById(R.id.item_dynamic_ivHeadImg);
				pvdViewHolder.tvName = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvName);
				pvdViewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvTime);
				pvdViewHolder.tvNumInfo = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvNumInfo);
				pvdViewHolder.ivAddComment = (ImageView) convertView
						.findViewById(R.id.item_dynamic_ivAddComment);
				pvdViewHolder.lvComment = (ListViewForScrollView) convertView
						.findViewById(R.id.item_dynamic_lvComment);
				pvdViewHolder.ivPic = (ImageView) convertView
						.findViewById(R.id.item_dynamic_ivPic);
				pvdViewHolder.tvDuration = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvDuration);
				pvdViewHolder.tvVideoTitle = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvVideoTitle);
				pvdViewHolder.tvCommentExpend = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvCommentExpend);
				convertView.setTag(pvdViewHolder);
				break;
			case DYNAMIC_PUBLISH_PHOTOS:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dynamic_item_album, null);
				// The album holder looks up fewer views; it has no comment list, comment icon or
				// count text.
				ppdViewHolder = new PublicAblumDynamicViewHolder();
				ppdViewHolder.llBtnContentArea = (LinearLayout) convertView
						.findViewById(R.id.item_dynamic_llBtnContentArea);
				ppdViewHolder.ivHeadImg = (ImageView) convertView
						.findViewById(R.id.item_dynamic_ivHeadImg);
				ppdViewHolder.tvName = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvName);
				ppdViewHolder.tvTime = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvTime);
				ppdViewHolder.tvDescription = (TextView) convertView
						.findViewById(R.id.item_dynamic_tvDescription);
				ppdViewHolder.gvPhotos = (GridViewForScrollView) convertView
						.findViewById(R.id.item_dynamic_gvPhotos);
				convertView.setTag(ppdViewHolder);
				break;

			default:
				break;
			}
		} else {
			// A recycled convertView is assumed to hold the holder class for this type, which
			// holds because ListView only recycles views of the same view type; the cast would
			// fail otherwise.
			switch (itemType) {
			case DYNAMIC_PUBLISH_MINIBLOG:
				pmdViewHolder = (PublicMiniblogDynamicViewHolder) convertView
						.getTag();
				break;
			case DYNAMIC_PUBLISH_ARTICLE:
				padViewHolder = (PublicArticleDynamicViewHolder) convertView
						.getTag();
				break;
			case DYNAMIC_PUBLISH_VIDEO:
				pvdViewHolder = (PublicVideoDynamicViewHolder) convertView
						.getTag();
				break;
			case DYNAMIC_PUBLISH_PHOTOS:
				ppdViewHolder = (PublicAblumDynamicViewHolder) convertView
						.getTag();
				break;

			default:
				break;
			}
		}
		// Final copies let the anonymous listeners below capture the item and position of this
		// bind.
		final DynamicInfo dynamicInfo = dynamicInfos.get(position);
		final int p = position;
		switch (itemType) {
		case DYNAMIC_PUBLISH_MINIBLOG:
			// Listeners are set on every bind, not only on inflate, because a recycled view must
			// act on its new item and not the one it showed before.
			pmdViewHolder.llBtnContentArea
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							miniBlogPublishOnClick(dynamicInfo, p);
						}
					});
			// The avatar is decoded from a local file path on the UI thread at each bind.
			pmdViewHolder.ivHeadImg.setImageBitmap(BitmapFactory
					.decodeFile(dynamicInfo.getHeadpicNav()));
			// Passes the avatar view, context and poster's user id to GlobalSet; the same call is
			// made for the name text below.
			GlobalSet.setIntoIndex(pmdViewHolder.ivHeadImg, context,
					dynamicInfo.getUserId());
			pmdViewHolder.tvName.setText(dynamicInfo.getNickname());
			GlobalSet.setIntoIndex(pmdViewHolder.tvName, context,
					dynamicInfo.getUserId());
			pmdViewHolder.tvTime.setText(TimeTool.getTimeNotss(dynamicInfo
					.getPosttime()));

			pmdViewHolder.tvNumInfo.setText(dynamicInfo.getCommentCount()
					+ "评论");

			// Logs the id, type and nickname of a post whose content is empty, before that content
			// is given to Html.fromHtml.
			if (StringUtil.isEmpty(dynamicInfo.getContent())) {
				LogTool.log(dynamicInfo.getDynamicId() + "  "
						+ dynamicInfo.getType() + "  "
						+ dynamicInfo.getNickname() + " ");
			}
			// Post content is treated as HTML; img tags are resolved through MiniBlogImageGetter,
			// so numeric image names render as 18dp emoticons inline.
			pmdViewHolder.tvMiniBlog.setText(Html.fromHtml(
					dynamicInfo.getContent(), MiniBlogImageGetter, null));

			pmdViewHolder.ivAddComment
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new dialog is built on each tap; the commit listener below closes
							// over this dialog instance.
							final ReplyDialog replyDialog = new ReplyDialog(
									context);
							replyDialog.show();
							replyDialog.setHintText("回复"
									+ dynamicInfo.getNickname() + "的微博...");
							replyDialog
									.setOnBtnCommitClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// The text is read before dismiss so the input is
											// captured while the dialog still holds it.
											final String content = replyDialog
													.getContent();
											replyDialog.dismiss();
											// The network call runs on a plain thread so the UI
											// thread is not blocked; results come back only
											// through handler.
											new Thread() {
												public void run() {
													try {
														final CommentInfo newCInfo = commentService
																.publishMiniblogComment(
																		dynamicInfo
																				.getTypeId(),
																		content,
																		0,
																		myInfo);
														// A null result is treated like an exception: both
														// send NET_EXCETION, which shows the failure toast.
														if (newCInfo != null) {
															// The comment list is created here, on the worker
															// thread, so the runnable posted below always finds
															// a non-null list to add to.
															if (dynamicInfo
																	.getCommentList() == null) {
																dynamicInfo
																		.setCommentList(new ArrayList<CommentInfo>());
															}
															// The mutation is posted before the refresh message
															// is sent, and both go to the same main-thread
															// queue, so the list and count change before
															// notifyDataSetChanged redraws the row.
															handler.post(new Runnable() {
																public void run() {
																	// Short-post comments go in at index 0, newest
																	// first; the article and video paths append at the
																	// end instead.
																	dynamicInfo
																			.getCommentList()
																			.add(0,
																					newCInfo);
																	dynamicInfo
																			.setCommentCount(dynamicInfo
																					.getCommentCount() + 1);
																}
															});
															handler.sendEmptyMessage(NOTIFI_DATA_REFRESHING);
														} else {
															handler.sendEmptyMessage(NET_EXCETION);
														}
													} catch (Exception e) {
														e.printStackTrace();
														handler.sendEmptyMessage(NET_EXCETION);
													}
												};
											}.start();
										}
									});
						}
					});
			// With a count of 0 the adapter is cleared, so a recycled view shows no comments left
			// over from its earlier item.
			if (dynamicInfo.getCommentCount() > 0) {
				pmdViewHolder.lvComment
						.setAdapter(new DynamicCommentExternalAdapter(context,
								dynamicInfo.getCommentList()));
			} else {
				pmdViewHolder.lvComment.setAdapter(null);
			}
			// The expand link shows only above five comments; for example, a count of 6 shows it
			// and opens the same detail screen as the content area, while a count of 5 hides it.
			if (dynamicInfo.getCommentCount() > 5) {
				pmdViewHolder.tvCommentExpend.setVisibility(View.VISIBLE);
				pmdViewHolder.tvCommentExpend
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								miniBlogPublishOnClick(dynamicInfo, p);
							}
						});
			} else {
				pmdViewHolder.tvCommentExpend.setVisibility(View.GONE);
			}
			break;
		case DYNAMIC_PUBLISH_ARTICLE:
			padViewHolder.llBtnContentArea
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							articlePublishOnClick(dynamicInfo, p);
						}
					});
			padViewHolder.ivHeadImg.setImageBitmap(BitmapFactory
					.decodeFile(dynamicInfo.getHeadpicNav()));
			GlobalSet.setIntoIndex(padViewHolder.ivHeadImg, context,
					dynamicInfo.getUserId());
			padViewHolder.tvName.setText(dynamicInfo.getNickname());
			GlobalSet.setIntoIndex(padViewHolder.tvName, context,
					dynamicInfo.getUserId());
			padViewHolder.tvTime.setText(TimeTool.getTimeNotss(dynamicInfo
					.getPosttime()));
			// Articles and videos show both a read count and a comment count; short posts show
			// only comments.
			padViewHolder.tvNumInfo.setText(dynamicInfo.getReadCount() + "浏览 "
					+ dynamicInfo.getCommentCount() + "评论");
			padViewHolder.tvArticle.setText("【" + dynamicInfo.getTitle() + "】");// ！！括号内文章标题
			padViewHolder.ivAddComment
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final ReplyDialog replyDialog = new ReplyDialog(
									context);
							replyDialog.show();
							replyDialog.setHintText("评论"
									+ dynamicInfo.getNickname() + "的文章...");
							replyDialog
									.setOnBtnCommitClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											final String content = replyDialog
													.getContent();
											replyDialog.dismiss();
											new Thread() {
												public void run() {
													try {
														// Same flow as the short-post reply, but uses
														// publishComment with 0 as the third argument and
														// appends the new comment at the end.
														final CommentInfo newCInfo = commentService
																.publishComment(
																		dynamicInfo
																				.getTypeId(),
																		content,
																		0,
																		myInfo);
														if (newCInfo != null) {
															if (dynamicInfo
																	.getCommentList() == null) {
																dynamicInfo
																		.setCommentList(new ArrayList<CommentInfo>());
															}
															handler.post(new Runnable() {
																public void run() {
																	dynamicInfo
																			.getCommentList()
																			.add(newCInfo);
																	dynamicInfo
																			.setCommentCount(dynamicInfo
																					.getCommentCount() + 1);
																}
															});
															handler.sendEmptyMessage(NOTIFI_DATA_REFRESHING);
														} else {
															handler.sendEmptyMessage(NET_EXCETION);
														}
													} catch (Exception e) {
														e.printStackTrace();
														handler.sendEmptyMessage(NET_EXCETION);
													}
												};
											}.start();
										}
									});
						}
					});
			if (dynamicInfo.getCommentCount() > 0) {
				padViewHolder.lvComment
						.setAdapter(new DynamicCommentExternalAdapter(context,
								dynamicInfo.getCommentList()));
			} else {
				padViewHolder.lvComment.setAdapter(null);
			}
			if (dynamicInfo.getCommentCount() > 5) {
				padViewHolder.tvCommentExpend.setVisibility(View.VISIBLE);
				padViewHolder.tvCommentExpend
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								articlePublishOnClick(dynamicInfo, p);
							}
						});
			} else {
				padViewHolder.tvCommentExpend.setVisibility(View.GONE);
			}
			break;
		case DYNAMIC_PUBLISH_VIDEO:
			pvdViewHolder.llBtnContentArea
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							videoPublishOnClick(dynamicInfo, p);
						}
					});
			pvdViewHolder.ivHeadImg.setImageBitmap(BitmapFactory
					.decodeFile(dynamicInfo.getHeadpicNav()));
			GlobalSet.setIntoIndex(pvdViewHolder.ivHeadImg, context,
					dynamicInfo.getUserId());
			pvdViewHolder.tvName.setText(dynamicInfo.getNickname());
			GlobalSet.setIntoIndex(pvdViewHolder.tvName, context,
					dynamicInfo.getUserId());
			pvdViewHolder.tvTime.setText(TimeTool.getTimeNotss(dynamicInfo
					.getPosttime()));
			pvdViewHolder.tvNumInfo.setText(dynamicInfo.getReadCount() + "浏览 "
					+ dynamicInfo.getCommentCount() + "评论");
			// Falls back to a bundled placeholder when no thumbnail path is set, so a recycled
			// view does not keep the previous item's picture.
			if (!StringUtil.isEmpty(dynamicInfo.getVideoPicNavPath())) {
				pvdViewHolder.ivPic.setImageBitmap(BitmapFactory
						.decodeFile(dynamicInfo.getVideoPicNavPath()));
			} else {
				pvdViewHolder.ivPic
						.setImageResource(R.drawable.video_bg_notimage2);
			}
			String duration = dynamicInfo.getVideoDuration();
			// The value compared here is replaced on screen by "00:00"; any other duration text is
			// shown as given.
			if (duration.equals("未检测出时间")) {
				pvdViewHolder.tvDuration.setText("00:00");
			} else {
				pvdViewHolder.tvDuration.setText(duration);
			}
			pvdViewHolder.tvVideoTitle.setText("《" + dynamicInfo.getTitle()
					+ "》");
			pvdViewHolder.ivAddComment
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final ReplyDialog replyDialog = new ReplyDialog(
									context);
							replyDialog.show();
							replyDialog.setHintText("评论"
									+ dynamicInfo.getNickname() + "的视频...");
							replyDialog
									.setOnBtnCommitClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											final String content = replyDialog
													.getContent();
											replyDialog.dismiss();
											new Thread() {
												public void run() {
													try {
														// Differs from the article reply only in the third
														// argument, 1 instead of 0.
														final CommentInfo newCInfo = commentService
																.publishComment(
																		dynamicInfo
																				.getTypeId(),
																		content,
																		1,
																		myInfo);
														if (newCInfo != null) {
															if (dynamicInfo
																	.getCommentList() == null) {
																dynamicInfo
																		.setCommentList(new ArrayList<CommentInfo>());
															}
															handler.post(new Runnable() {
																public void run() {
																	dynamicInfo
																			.getCommentList()
																			.add(newCInfo);
																	dynamicInfo
																			.setCommentCount(dynamicInfo
																					.getCommentCount() + 1);
																}
															});
															handler.sendEmptyMessage(NOTIFI_DATA_REFRESHING);
														} else {
															handler.sendEmptyMessage(NET_EXCETION);
														}
													} catch (Exception e) {
														e.printStackTrace();
														handler.sendEmptyMessage(NET_EXCETION);
													}
												};
											}.start();
										}
									});
						}
					});
			if (dynamicInfo.getCommentCount() > 0) {
				pvdViewHolder.lvComment
						.setAdapter(new DynamicCommentExternalAdapter(context,
								dynamicInfo.getCommentList()));
			} else {
				pvdViewHolder.lvComment.setAdapter(null);
			}
			if (dynamicInfo.getCommentCount() > 5) {
				pvdViewHolder.tvCommentExpend.setVisibility(View.VISIBLE);
				pvdViewHolder.tvCommentExpend
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								videoPublishOnClick(dynamicInfo, p);
							}
						});
			} else {
				pvdViewHolder.tvCommentExpend.setVisibility(View.GONE);
			}
			break;
		case DYNAMIC_PUBLISH_PHOTOS:
			// Album rows bind only avatar, name, time and title-as-description; no click listeners
			// or comment views are set for them.
			ppdViewHolder.ivHeadImg.setImageBitmap(BitmapFactory
					.decodeFile(dynamicInfo.getHeadpicNav()));
			ppdViewHolder.tvName.setText(dynamicInfo.getNickname());
			ppdViewHolder.tvTime.setText(TimeTool.getTimeNotss(dynamicInfo
					.getPosttime()));
			ppdViewHolder.tvDescription.setText(dynamicInfo.getTitle());
			break;

		default:
			break;
		}

		return convertView;
	}

	/**
	 * In MODE_MY_DYNAMIC the context must be an Activity, because the cast is needed to start the
	 * screen for a result; the list position is the request code, so the caller can tell which row
	 * to update.
	 */
	private void miniBlogPublishOnClick(DynamicInfo dynamicInfo, int p) {
		if (mode == MODE_MY_DYNAMIC) {
			Intent intent = new Intent(context,
					Activity_MiniBlog_Comments.class);
			intent.putExtra("miniblogId", dynamicInfo.getTypeId());
			intent.putExtra("commentCount", dynamicInfo.getCommentCount());
			intent.putExtra("content", dynamicInfo.getContent());
			((Activity) context).startActivityForResult(intent, p);
		} else {
			Intent intent = new Intent(context,
					OtherActivity_MiniBlog_Comments.class);
			// In the other modes the post is rebuilt as a serializable MiniBlog and passed in a
			// Bundle under "miniBlog", not as separate extras.
			MiniBlog mBlog = new MiniBlog();
			mBlog.setMiniBlogId(dynamicInfo.getTypeId());
			mBlog.setPosttime(dynamicInfo.getPosttime());
			mBlog.setCommentCount(dynamicInfo.getCommentCount());
			mBlog.setContent(dynamicInfo.getContent());
			mBlog.setUserId(dynamicInfo.getUserId());

			Bundle bundle = new Bundle();
			bundle.putSerializable("miniBlog", mBlog);
			intent.putExtras(bundle);
			UserInfo user = new UserInfo();
			user.setNickname(dynamicInfo.getNickname());
			user.setHeadImgNavPath(dynamicInfo.getHeadpicNav());
			// The poster's nickname and avatar path go into UserManager's shared state as the user
			// being viewed before the screen starts, not into the intent.
			UserManager.getInstance().setNowLookUserInfo(user);

			context.startActivity(intent);
		}
	}

	/**
	 * Both branches open the same article screen with the same extras; they differ in the
	 * isMyArticle flag, and the other-user branch also stores the poster in UserManager and starts
	 * the screen without a result.
	 */
	private void articlePublishOnClick(DynamicInfo dynamicInfo, int p) {
		if (mode == MODE_MY_DYNAMIC) {
			Intent intent = new Intent(context, AritcleWebListActivity.class);
			intent.putExtra("articleId", dynamicInfo.getTypeId());
			intent.putExtra("commentCount", dynamicInfo.getCommentCount());
			intent.putExtra("title", dynamicInfo.getTitle());
			intent.putExtra("contentSub", dynamicInfo.getContent());
			// Uses the list position as the request code, as the short-post path does, so the
			// result can be matched to a row.
			intent.putExtra("isMyArticle", true);
			((Activity) context).startActivityForResult(intent, p);
		} else {
			Intent intent = new Intent(context, AritcleWebListActivity.class);
			intent.putExtra("articleId", dynamicInfo.getTypeId());
			intent.putExtra("commentCount", dynamicInfo.getCommentCount());
			intent.putExtra("title", dynamicInfo.getTitle());
			intent.putExtra("contentSub", dynamicInfo.getContent());
			intent.putExtra("isMyArticle", false);
			UserInfo user = new UserInfo();
			user.setBravarioId(dynamicInfo.getUserId());
			user.setNickname(dynamicInfo.getNickname());
			user.setHeadImgNavPath(dynamicInfo.getHeadpicNav());
			UserManager.getInstance().setNowLookUserInfo(user);
			context.startActivity(intent);
		}
	}

	/**
	 * Own videos open VideoShowActivity for a result; other users' videos open
	 * OtherVideoShowActivity.
	 */
	private void videoPublishOnClick(DynamicInfo dynamicInfo, int p) {
		if (mode == MODE_MY_DYNAMIC) {
			Intent intent = new Intent(context, VideoShowActivity.class);
			intent.putExtra("videoId", dynamicInfo.getTypeId());
			intent.putExtra("commentCount", dynamicInfo.getCommentCount());
			intent.putExtra("title", dynamicInfo.getTitle());
			intent.putExtra("picNavPath", dynamicInfo.getVideoPicNavPath());
			((Activity) context).startActivityForResult(intent, p);
		} else {
			Intent intent = new Intent(context, OtherVideoShowActivity.class);
			intent.putExtra("videoId", dynamicInfo.getTypeId());
			intent.putExtra("commentCount", dynamicInfo.getCommentCount());
			intent.putExtra("title", dynamicInfo.getTitle());
			intent.putExtra("picNavPath", dynamicInfo.getVideoPicNavPath());
			// Unlike the post and article paths, the poster's id, nickname and avatar path are
			// passed as intent extras rather than through UserManager.
			intent.putExtra("userId", dynamicInfo.getUserId());
			intent.putExtra("userNickName", dynamicInfo.getNickname());
			intent.putExtra("headImgNavPath", dynamicInfo.getHeadpicNav());
			context.startActivity(intent);
		}
	}

	/**
	 * Holders cache child views of each layout so rebinding a recycled row does no view lookups;
	 * each class matches exactly one layout file.
	 */
	public final class PublicMiniblogDynamicViewHolder {
		public LinearLayout llBtnContentArea;
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvNumInfo;
		public ImageView ivAddComment;
		public ListViewForScrollView lvComment;
		public TextView tvMiniBlog;
		public TextView tvCommentExpend;

	}

	public final class PublicArticleDynamicViewHolder {
		public LinearLayout llBtnContentArea;
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvNumInfo;
		public ImageView ivAddComment;
		public ListViewForScrollView lvComment;
		public TextView tvArticle;
		public TextView tvCommentExpend;
	}

	public final class PublicVideoDynamicViewHolder {
		public LinearLayout llBtnContentArea;
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvNumInfo;
		public ImageView ivAddComment;
		public ListViewForScrollView lvComment;
		public ImageView ivPic;
		public TextView tvDuration;
		public TextView tvVideoTitle;
		public TextView tvCommentExpend;
	}

	/**
	 * Holds two views, the content area and the photo grid, that are looked up on inflate but
	 * never bound in getView.
	 */
	public final class PublicAblumDynamicViewHolder {
		public LinearLayout llBtnContentArea;
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvDescription;
		public GridViewForScrollView gvPhotos;
	}

	// 本地图片Imagegetter
	private final Html.ImageGetter MiniBlogImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Every path returns a drawable: the shared default when the source is null, when the
			// derived name is not numeric, or when the lookup yields 0.
			Drawable drawable = null;
			if (source != null) {
				// The source is first reduced by getPathFileName and then by getNameByPathName;
				// only the resulting name is looked at.
				source = StringUtil.getPathFileName(source);
				String name = StringUtil.getNameByPathName(source);
				if (!StringUtil.isNumeric(name)) {
					drawable = Global.DEFAULT_NULL_DRAWABLE;
				} else {
					// A numeric name, for example "12", is turned into an int key for
					// Global.FACEMAP; a returned id of 0 is treated as no mapping.
					int id = Global.FACEMAP.get(Integer.valueOf(name).intValue());
					if (id == 0) {
						drawable = Global.DEFAULT_NULL_DRAWABLE;
					} else {
						drawable = context.getResources().getDrawable(id);
						// Bounds are set explicitly because Html only draws a drawable within its
						// bounds; the size is 18dp converted to pixels for this screen.
						int m = PhoneInfo.dip2px(context, 18);
						drawable.setBounds(0, 0, m, m);// 设置图片宽高
					}
				}
			} else {
				drawable = Global.DEFAULT_NULL_DRAWABLE;
			}
			return drawable;
		}
	};

	/**
	 * Created when the adapter is constructed, so it runs on the looper of that thread; worker
	 * threads reach the UI only through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NOTIFI_DATA_REFRESHING:
				// Redraws every row, which rebinds the comment list and count of the item that
				// just changed.
				notifyDataSetChanged();
				break;
			case NET_EXCETION:
				// Shown for both a null result and an exception, so the message cannot say which
				// one happened.
				Toast.makeText(context,
						"评论失败，您可能没有此文章的评论权限，或请检查网络重试。",
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

}
