/*
 * Shows one video's details and its paged comments, using a locally cached VideoInfo when one
 * exists and otherwise fetching it over the network. onCreate builds the views, then initDate
 * takes either the cached path (refreshUI plus the first comment page) or the online path
 * (loadOnlineInfo, with the launching intent's extras shown meanwhile). Network calls, and some
 * database writes, run on plain threads. Those threads reach the UI only by posting message codes
 * to the handler, which applies each change on the main thread. Results from the comment, column
 * and comment-detail screens arrive in onActivityResult, which edits commInfos and videoInfo and
 * re-renders; leaving the screen sets a result that carries any column change.
 */
package com.bravario.worlducwechat.bravario.wechat.base.video;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsSelectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentExListAdapter;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentPublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.model.VideoInfo;
import com.bravario.worlducwechat.bravario.wechat.view.AlertFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ExpandableListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshBase;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class VideoShowActivity extends Activity {
	/**
	 * Message codes for the handler below: UPDATE_COMMENT_UI re-renders the comment list, and
	 * NOT_CHECK_VIDEO shows a dialog that closes the screen when the online fetch returned no
	 * video.
	 */
	private static final int UPDATE_COMMENT_UI = 224;
	private static final int NOT_CHECK_VIDEO = 1233;
	/**
	 * Loaded from the database in initDate or replaced by loadOnlineInfo on a worker thread; it
	 * stays null until one of them succeeds, which is why the comment and play buttons check it.
	 */
	private VideoInfo videoInfo;
	/**
	 * refreshUI fills the head image and name views from this user, not from videoInfo.
	 */
	private UserInfo userInfo;
	/**
	 * The same list object the adapter is given; loadOnlineComment appends to it, loadOnlineInfo
	 * replaces it wholesale, and addComments and onActivityResult edit it.
	 */
	private List<CommentInfo> commInfos;

	private FrameLayout flLoading;
	private PullToRefreshScrollView refreshSV;
	private ScrollView svContent;
	private ImageView imgMenuMore;
	private LinearLayout llbtnBack;
	private TextView tvTitle;
	private ImageView ivHeadImg;
	private ImageView ivPic;//视频的封面图片
	private TextView tvName;
	private TextView tvTime;
	private TextView tvClass;
	private TextView tvDescription;
	private TextView tvCommentNum;
	private ExpandableListViewForScrollView lvComment;
	private CommentExListAdapter clAdapter;
	private LinearLayout llBtnComment;
	private LinearLayout llNotComment;
	private RelativeLayout rlPlay;
	private JZVideoPlayerStandard jzVideoPlayerStandard;

	/**
	 * Set by RefreshListener; loadOnlineInfo clears it and closes the pull spinner one second
	 * later.
	 */
	private boolean isRefreshing = false;
	/**
	 * 1-based number of the comment page last requested; a pull-up increments it before fetching,
	 * and a failed pull-up rolls it back.
	 */
	private int nowReadCommNum = 1;
	/**
	 * True only while a pull-up comment load is in flight, so loadOnlineComment closes the spinner
	 * or reports a network failure only in that case.
	 */
	private boolean isLoadComm = false;
	/**
	 * Becomes true once a result with code 3 arrives; leaving the screen then passes the video's
	 * current column id back to the caller.
	 */
	public boolean isTranfer = false;
	/**
	 * Read from the videoId extra, defaulting to 0; used for the cache lookup, the online fetch
	 * and the delete.
	 */
	private int nowVideoId;
	/**
	 * Index of the comment last opened in CommentDetailActivity, removed when result code 111
	 * comes back; -1 until a group is clicked.
	 */
	private int selectedPostion = -1;

	private VideoService videoService;
	private CommentService commentService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_activity_show);
		PhoneInfo.setStatusBarColor(this,
				getResources().getColor(R.color.titleWhite));
		// initView must run first: initDate attaches the adapter to lvComment and may call
		// refreshUI, and both use the views found there.
		initView();
		initDate();
	}

	// 初始化
	private void initView() {
		// The scrolling body is inflated on its own and placed inside the pull-to-refresh scroll
		// view, so the findViewById calls below can reach its children once it is attached.
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.video_view_videoshow_content, null);
		refreshSV = (PullToRefreshScrollView) findViewById(R.id.videoShow_svContent);
		refreshSV.setOnRefreshListener(new RefreshListener());
		// 滚动视图
		svContent = refreshSV.getRefreshableView();
		svContent.addView(contentView);
		svContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
		flLoading = (FrameLayout) findViewById(R.id.flLoading);
		imgMenuMore = (ImageView) this.findViewById(R.id.videoShow_imgMenuMore);
		llbtnBack = (LinearLayout) this.findViewById(R.id.videoShow_llbtnBack);
		tvTitle = (TextView) this.findViewById(R.id.videoShow_tvTitle);
		ivHeadImg = (ImageView) this.findViewById(R.id.videoShow_ivHeadImg);
		ivPic = (ImageView) this.findViewById(R.id.videoShow_ivPic);
		tvName = (TextView) this.findViewById(R.id.videoShow_tvName);
		tvTime = (TextView) this.findViewById(R.id.videoShow_tvTime);
		tvClass = (TextView) this.findViewById(R.id.videoShow_tvClass);
		tvDescription = (TextView) this
				.findViewById(R.id.videoShow_tvDescription);
		tvCommentNum = (TextView) this
				.findViewById(R.id.videoShow_tvCommentNum);
		lvComment = (ExpandableListViewForScrollView) this
				.findViewById(R.id.videoShow_lvComment);
		llBtnComment = (LinearLayout) this
				.findViewById(R.id.videoShow_llBtnComment);
		llNotComment = (LinearLayout) this
				.findViewById(R.id.videoShow_llNotComment);
		rlPlay = (RelativeLayout) findViewById(R.id.videoShow_rlPlay);
		// 按钮点击监听
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		imgMenuMore.setOnClickListener(btnOnClickListener);
		llbtnBack.setOnClickListener(btnOnClickListener);
		llBtnComment.setOnClickListener(btnOnClickListener);
		rlPlay.setOnClickListener(btnOnClickListener);
	}

	// 数据初始化
	private void initDate() {
		userInfo = UserManager.getInstance().getMyInfo();
		videoService = new VideoService();
		commentService = new CommentService();
		commInfos = new ArrayList<CommentInfo>();

		// refreshAll is later called with commInfos again, which keeps the adapter in step even
		// after loadOnlineInfo swaps in a new list.
		clAdapter = new CommentExListAdapter(this, commInfos, commentService, 1);
		lvComment.setAdapter(clAdapter);
		lvComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the group never collapses. Instead, the
				// clicked comment is handed to CommentDetailActivity through its static field, and
				// its position is saved for a later removal.
				CommentInfo commentInfo = commInfos.get(groupPosition);
				selectedPostion = groupPosition;
				CommentDetailActivity.selectedCI = commentInfo;
				Intent intent = new Intent(VideoShowActivity.this,
						CommentDetailActivity.class);
				startActivityForResult(intent, 1);
				
				return true;
			}
		});
		nowVideoId = getIntent().getIntExtra("videoId", 0);

		// Cache first: a stored VideoInfo is shown at once. Otherwise the screen shows the title,
		// cover path and comment count from the intent while the network fetch runs.
		loadDBInfo();
		if (videoInfo == null) {
			loadOnlineInfo();

			int commentCount = getIntent().getIntExtra("commentCount", 0);
			tvTitle.setText(Html.fromHtml(getIntent().getStringExtra("title")));

			String picNavPath = getIntent().getStringExtra("picNavPath");
			// The loading overlay stays until refreshUI hides it after the online fetch.
			flLoading.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(picNavPath)) {
				ivPic.setImageBitmap(BitmapFactory.decodeFile(picNavPath));
			}
			// Hides the empty-comments placeholder early when the caller reported comments; for
			// example, a commentCount of 3 hides it, while 0 leaves it shown.
			if (commentCount > 0) {
				llNotComment.setVisibility(View.GONE);
			}
		} else {
			refreshUI();
			if (videoInfo.getCommentCount() > 0) {
				// Only the video is cached, so the cached path first renders with an empty comment
				// list and then fetches page 1 online.
				nowReadCommNum = 1;
				loadOnlineComment();
			}
		}
	}

	/**
	 * Renders the whole screen from videoInfo and commInfos on the main thread; it is called from
	 * initDate, after a column move, and for REFRESHING_UI.
	 */
	private void refreshUI() {
		flLoading.setVisibility(View.GONE);
		tvTitle.setText(Html.fromHtml(videoInfo.getTitle()));

		if (!StringUtil.isEmpty(videoInfo.getPicNavPath())) {
			ivPic.setImageBitmap(BitmapFactory.decodeFile(videoInfo
					.getPicNavPath()));
		}
		ivHeadImg.setImageBitmap(userInfo.getHeadBitmap());
		tvName.setText(userInfo.getNickname());
		tvTime.setText(TimeTool.getTimeNotss(videoInfo.getCreateDate()));
		tvClass.setText(videoInfo.getSpacemenuname());
		tvDescription.setText(Html.fromHtml(videoInfo.getDescription()));
		// For example, a count of 5 shows 评论5条.
		tvCommentNum.setText("评论" + videoInfo.getCommentCount() + "条");
		if (videoInfo.getCommentCount() > 0) {
			llNotComment.setVisibility(View.GONE);
		}
		clAdapter.refreshAll(commInfos);
		// Every group is expanded after each render so that the child rows appear without a tap.
		for (int i = 0; i < clAdapter.getGroupCount(); i++) {
			lvComment.expandGroup(i);
		}
		svContent.smoothScrollTo(0, 0);
	}

	// 按钮点击监听器内部类
	private final class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 回退按钮
			case R.id.videoShow_llbtnBack:
				// Result code 12 is always set; the transfer extras are added only after a column
				// move, so the caller can pick up the new column id.
				Intent data = new Intent();
				if (isTranfer) {
					data.putExtra("isTranfer", isTranfer);
					data.putExtra("columnId", videoInfo.getSpacemenuid());
				}
				setResult(12, data);
				finish();
				break;
			// 更多选项按钮
			case R.id.videoShow_imgMenuMore:
				// The menu dialog is anchored to the more-options icon. One listener serves both
				// of its buttons and dismisses the menu after either is pressed.
				final VideoMenuDialog menuDialog = new VideoMenuDialog(
						VideoShowActivity.this, imgMenuMore);
				menuDialog.show();
				View.OnClickListener menuDialogBtnOnClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// 移动
						case R.id.dialog_videomenu_llBtnMove:
							Intent intent = new Intent(VideoShowActivity.this,
									ColumnsSelectActivity.class);
							// The picker is told what to move; onActivityResult treats result code
							// 3 as the chosen column.
							intent.putExtra("columnsType", 1);
							intent.putExtra("bindId", videoInfo.getVideoId());
							intent.putExtra("mode", 1);
							startActivityForResult(intent, 1);
							break;

						// 删除
						case R.id.dialog_videomenu_llBtnDelete:
							final MessageFormDialog mfDialog = new MessageFormDialog(
									VideoShowActivity.this);
							mfDialog.show();
							mfDialog.setFormMessage("确定删除视频？");
							mfDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The delete request runs off the main thread, and an
											// exception counts as a failure. The handler clears
											// the local cache and finishes the screen only when it
											// gets DELETE_VIDEO.
											new Thread() {
												@Override
												public void run() {
													boolean isDelete = false;
													try {
														isDelete = videoService
																.deleteVideoByArticleId(nowVideoId);
													} catch (Exception e) {
														e.printStackTrace();
													}
													if (isDelete) {
														handler.sendEmptyMessage(DELETE_VIDEO);
													} else {
														// 删除失败
														handler.sendEmptyMessage(DELETE_FAIL);
													}
												}
											}.start();
											mfDialog.dismiss();
										}
									});
							break;
						}
						menuDialog.dismiss();
					}
				};
				menuDialog.setBtnDeleteOnClickListener(menuDialogBtnOnClick);
				menuDialog.setBtnMoveOnClickListener(menuDialogBtnOnClick);
				break;
			// 发表评论按钮
			case R.id.videoShow_llBtnComment:
				// Ignored until videoInfo is loaded; a published comment returns as result code 4.
				if (videoInfo != null) {
					Intent intent = new Intent(VideoShowActivity.this,
							CommentPublishActivity.class);
					intent.putExtra("bindId", videoInfo.getVideoId());
					// 评论类型 1代表视频
					intent.putExtra("type", 1);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.videoShow_rlPlay:
				if (videoInfo != null) {
					Intent intent2 = new Intent(VideoShowActivity.this,
							VideoPlayActivity.class);
					// The URL is split on slashes. The text after the first '=' in the fourth
					// piece becomes ServerInfo, and the fifth piece splits at dots: a piece
					// 'abc.mp4' gives ChannelId 'abc' and VideoType 'mp4'. A URL with fewer pieces
					// throws ArrayIndexOutOfBoundsException here.
					String[] splStr = videoInfo.getVideoUrl().split("/");
					String ServerInfo = splStr[3].split("=")[1];
					String ChannelId = splStr[4].split("\\.")[0];
					String VideoType = splStr[4].split("\\.")[1];
					intent2.putExtra("id", videoInfo.getVideoId());
					intent2.putExtra("ChannelId", ChannelId);
					intent2.putExtra("ServerInfo", ServerInfo);
					intent2.putExtra("VideoType", VideoType);
					intent2.putExtra("videoTitle", videoInfo.getTitle());
					startActivity(intent2);
				}
			}
		}
	}

	// 联网更新评论信息
	private void loadOnlineComment() {
		// Fetches page nowReadCommNum for the current video on a worker thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// 更新评论
					final List<CommentInfo> newComms = commentService
							.getVideoCommentInfos(videoInfo.getVideoId(),
									nowReadCommNum);
					// The page is appended to the list the adapter shows on the main thread, just
					// before UPDATE_COMMENT_UI is handled there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							commInfos.addAll(newComms);
						}
					});
					handler.sendEmptyMessage(UPDATE_COMMENT_UI);
					if (isLoadComm) {
						isLoadComm = false;
						// Waits one second before closing the pull-up spinner.
						handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed pull-up keeps its page for the next pull and closes the spinner.
					if (isLoadComm) {
						isLoadComm = false;
						nowReadCommNum--;
						handler.sendEmptyMessage(NOT_NET_CODE);
						handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
					}
				}

			}
		}.start();
	}

	// 更新视频信息
	private void loadOnlineInfo() {
		new Thread() {
			@Override
			public void run() {
				try {
					// 更新视频
					videoInfo = videoService.getVideoInfoByVideoId(nowVideoId);
					if (videoInfo == null) {
						handler.sendEmptyMessage(NOT_CHECK_VIDEO);
						return;
					}
					// The first comment page replaces commInfos on the worker thread before
					// REFRESHING_UI has refreshUI show it.
					if (videoInfo.getCommentCount() > 0) {
						nowReadCommNum = 1;
						commInfos = commentService.getVideoCommentInfos(
								videoInfo.getVideoId(), nowReadCommNum);
					}
					// 更新界面
					handler.sendEmptyMessage(Global.REFRESHING_UI);

					// 数据存库
					SQLiteDatabase db = DBManager.getInstance()
							.getSQLiteDBObject();
					// The fetched video is cached (replacing an older copy) so that the next open of
					// this screen takes the loadDBInfo branch and shows it without waiting.
					DBVideoInfoService.deleteByVideoId(db, videoInfo.getVideoId());
					DBVideoInfoService.addByVideoInfo(db, videoInfo);
					DBManager.getInstance().closeSQLiteDBObject();
				} catch (Exception e) {
					// 加载异常
					e.printStackTrace();
					// Any failure, whether fetching or caching, ends in the same network-error
					// toast.
					handler.sendEmptyMessage(NOT_NET_CODE);
				}
				// 关闭刷新效果
				if (isRefreshing) {
					isRefreshing = false;
					handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 1000);
				}
			}
		}.start();
	}

	// 获取数据库数据
	private void loadDBInfo() {
		// Runs synchronously on the main thread during onCreate and leaves videoInfo null when
		// this id is not cached.
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		// 查库
		videoInfo = DBVideoInfoService.getByVideoId(db, nowVideoId);
		DBManager.getInstance().closeSQLiteDBObject();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 4 inserts the comment left in CommentPublishActivity.publishCI at the top. Code 3
		// applies a column move, 111 drops the comment opened from the list, and any other code
		// only re-renders the comments.
		if (resultCode == 4) {
			addComments(0, CommentPublishActivity.publishCI);
		} else if (resultCode == 3) {
			isTranfer = true;
			// A columnId of -1 (extra missing) skips the label update, but the cached record is
			// still rewritten.
			int columnId = data.getIntExtra("columnId", -1);
			if (columnId > -1) {
				videoInfo.setSpacemenuid(columnId);
				videoInfo.setSpacemenuname(data.getStringExtra("columnName"));
				refreshUI();
			}
			SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
			DBVideoInfoService.updateByVideoInfo(db, videoInfo);
			DBManager.getInstance().closeSQLiteDBObject();
		}else if (resultCode == 111) {
			// Removes by the saved index and lowers the count by one; for example, 5 becomes 4.
			commInfos.remove(selectedPostion);
			videoInfo.setCommentCount(videoInfo.getCommentCount() - 1);
			refreshCommentUI();
		} else {
			refreshCommentUI();
		}
	}

	/**
	 * Inserts at the given index, raises the count and re-renders on the calling thread, then
	 * saves the new count to the cached VideoInfo on a worker thread.
	 */
	public void addComments(int position, CommentInfo commInfo) {
		commInfos.add(position, commInfo);
		videoInfo.setCommentCount(videoInfo.getCommentCount() + 1);
		refreshCommentUI();

		new Thread() {
			@Override
			public void run() {
				try {
					SQLiteDatabase db = DBManager.getInstance()
							.getSQLiteDBObject();
					DBVideoInfoService.updateByVideoInfo(db, videoInfo);
					DBManager.getInstance().closeSQLiteDBObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// When the player takes the back press, for example to leave full screen, it returns true
		// and the screen stays open.
		if (JZVideoPlayer.backPress()) {
			flag = false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Sets the same result as the title-bar back button: code 12, plus the transfer extras
			// after a column move.
			Intent data = new Intent();
			if (isTranfer) {
				data.putExtra("isTranfer", isTranfer);
				data.putExtra("columnId", videoInfo.getSpacemenuid());
			}
			setResult(12, data);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 刷新评论相关UI
	private void refreshCommentUI() {
		tvCommentNum.setText("评论" + videoInfo.getCommentCount() + "条");
		clAdapter.refreshAll(commInfos);
		for (int i = 0; i < clAdapter.getGroupCount(); i++) {
			lvComment.expandGroup(i);
		}
		// Here the placeholder follows the list size, not the stored comment count.
		if (commInfos.size() > 0) {
			llNotComment.setVisibility(View.GONE);
		} else {
			llNotComment.setVisibility(View.VISIBLE);
		}
	}

	// 刷新监听器
	private final class RefreshListener implements PullToRefreshBase.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Mode 1 reloads the video and its first comment page; any other mode requests the
			// next comment page.
			isRefreshing = true;
			// 模式 1 时刷新视频信息，否则加载更多评论
			if (refreshSV.getRefreshMode() == 1) {
				loadOnlineInfo();
			} else {
				nowReadCommNum++;
				// When Isloading returns false for the new page number, no request is made: the
				// spinner closes after two seconds, and the raised nowReadCommNum is kept.
				if (commentService.Isloading(nowReadCommNum)) {
					isLoadComm = true;
					loadOnlineComment();
				} else {
					handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 2000);
				}
			}
		}
	}

	private final static int NOT_NET_CODE = 99;
	private final static int DELETE_FAIL = 76;
	private final static int DELETE_VIDEO = 777;

	/**
	 * Created on the main thread, so every message it receives, including those from worker
	 * threads, runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_COMMENT_UI:
				refreshCommentUI();
				break;
			// 更新界面
			case Global.REFRESHING_UI:
				refreshUI();
				break;
			// 关闭刷新效果
			case Global.REFRESHING_COMPLETE:
				refreshSV.onRefreshComplete();
				break;
				
			case DELETE_VIDEO:
				// 删除视频
				SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
				DBVideoInfoService.deleteByVideoId(db, nowVideoId);
				DBVideoBriefInfoService.deleteByVideoId(db, nowVideoId);
				DBManager.getInstance().closeSQLiteDBObject();
				Intent data = new Intent(VideoShowActivity.this,VideoListActivity.class);
				data.putExtra("deleteVideoId", nowVideoId);
				data.putExtra("columnId", videoInfo.getSpacemenuid());
				setResult(2, data);
				finish();
				break;
			case DELETE_FAIL:
				Toast.makeText(getApplicationContext(), "删除失败，检查网络", Toast.LENGTH_SHORT).show();
				break;
			// 网络异常
			case NOT_NET_CODE:
				Toast.makeText(getApplicationContext(), "网络异常，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case NOT_CHECK_VIDEO:
				AlertFormDialog alertFormDialog = new AlertFormDialog(
						VideoShowActivity.this);
				// An outside touch cannot dismiss the dialog; only its confirm button closes it,
				// and that also finishes the screen.
				alertFormDialog.setCanceledOnTouchOutside(false);
				alertFormDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 返回上一页
								finish();
							}
						});
				alertFormDialog.show();
				break;
			}
		};
	};
	@Override
    public void onBackPressed() {
        // Gives the player the first chance to handle back before the activity does.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player whenever the screen leaves the foreground, which stops playback.
        JZVideoPlayer.releaseAllVideos();
    }
}
