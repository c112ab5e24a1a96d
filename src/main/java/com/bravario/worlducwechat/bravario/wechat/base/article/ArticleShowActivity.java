/*
 * Shows one article with its comment thread and handles moving, editing and deleting it. initDate
 * first looks for a local database copy; if there is none, a background thread fetches the article
 * and its first comment page, and posts REFRESHING_UI so the main-thread handler can call
 * refreshUI. Pull-down reloads the article, and pull-up appends the next comment page. Article
 * HTML images go through myImageGetter, which maps emoticons to resources or downloads images to a
 * cache, then re-renders the content. Child activities report back through onActivityResult, and
 * this screen returns result code 12 on back or 2 after a delete.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsSelectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentExListAdapter;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentPublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ExpandableListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshBase;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章显示页面Acticity实现类
 */
public class ArticleShowActivity extends Activity {

	/** 刷新 */
	private PullToRefreshScrollView refreshSV;
	/** 内容滚动区域 */
	private ScrollView svContent;
	/** 加载 */
	private FrameLayout flLoading;

	/** 标题 */
	private ImageView imgMenuMore;
	private LinearLayout llbtnBack;
	private TextView tvTitle;
	/** 中间部分 */
	private ImageView ivHeadImg;
	private TextView tvName, tvTime, tvClass;
	private TextView tvContent;
	private TextView tvCommentNum, tvReadNum;
	private ExpandableListViewForScrollView lvComment;
	private LinearLayout llNotComment;
	/** 底部评论按钮 */
	private LinearLayout llBtnComment;

	/** 文章内容宽度 */
	private int tvContentWidth;

	/** 更新文章内容 */
	private static final int UPDATE_CONTENT = 222;
	/** 更新评论区域 */
	private static final int UPDATE_COMMENT_UI = 224;

	/**
	 * Created in initDate and used from background threads to fetch and delete the article.
	 */
	private ArticleService articleService;
	private CommentService commentService;

	/** 当前浏览文章 */
	private int nowArticleId;
	/** 文章详情 */
	private ArticleInfo articleInfo;
	/** 浏览者信息（目前是自己） */
	private UserInfo userInfo;
	/** 评论列表 */
	private List<CommentInfo> commInfos;
	/**
	 * Built over the first commInfos list. loadOnlineInfo can swap commInfos for a new list, so
	 * refreshUI and refreshCommentUI pass the current list through refreshAll each time.
	 */
	private CommentExListAdapter clAdapter;
	/** 是否正在刷新 */
	private boolean isRefreshing = false;
	/** 当前评论页码 */
	private int nowReadCommNum = 1;
	/** 是否正在加载评论 */
	private boolean isLoadComm = false;
	/** 是否改变了分类 */
	public boolean isTranfer = false;
	/** 当前选择的评论(用于删除) */
	private int selectedPostion = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must come before setContentView, because Android rejects
		// feature requests once content is set.
		setContentView(R.layout.article_activity_show);
		// 修改状态栏颜色
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

		// Must run before initDate, which uses lvComment, tvTitle, flLoading and llNotComment.
		initView();
		initDate();
	}

	/** 初始化界面 */
	private void initView() {
		// 读取文章显示内容
		View view = LayoutInflater.from(this).inflate(R.layout.article_view_articleshow_contentview, null);
		// 刷新
		refreshSV = (PullToRefreshScrollView) findViewById(R.id.articleShow_svContent);
		refreshSV.setOnRefreshListener(new RefreshListener());
		// 添加界面
		svContent = refreshSV.getRefreshableView();
		// The content view was inflated with no parent, so it joins the activity's hierarchy only
		// here.
		svContent.addView(view);
		// 去除内拉部分
		svContent.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		// 加载
		flLoading = (FrameLayout) findViewById(R.id.flLoading);
		// 标题
		imgMenuMore = (ImageView) findViewById(R.id.articleShow_imgMenuMore);
		llbtnBack = (LinearLayout) findViewById(R.id.articleShow_llbtnBack);
		tvTitle = (TextView) findViewById(R.id.articleShow_tvTitle);
		// 中间部分
		ivHeadImg = (ImageView) findViewById(R.id.articleShow_ivHeadImg);
		tvName = (TextView) findViewById(R.id.articleShow_tvName);
		tvTime = (TextView) findViewById(R.id.articleShow_tvTime);
		tvClass = (TextView) findViewById(R.id.articleShow_tvClass);
		tvContent = (TextView) findViewById(R.id.articleShow_tvContent);
		tvCommentNum = (TextView) findViewById(R.id.articleShow_tvCommentNum);
		tvReadNum = (TextView) findViewById(R.id.articleShow_tvReadNum);
		lvComment = (ExpandableListViewForScrollView) findViewById(R.id.articleShow_lvComment);
		llNotComment = (LinearLayout) findViewById(R.id.articleShow_llNotComment);
		llBtnComment = (LinearLayout) findViewById(R.id.articleShow_llBtnComment);

		// A single listener serves all three clickable views and dispatches on the view id.
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		// 标题
		imgMenuMore.setOnClickListener(btnOnClickListener);
		llbtnBack.setOnClickListener(btnOnClickListener);
		// 底部评论按钮
		llBtnComment.setOnClickListener(btnOnClickListener);

		// 获得文章内容宽度
		int width = PhoneInfo.getPixelWidth();
		int padding = PhoneInfo.dip2px(this, 20);
		// Used by myImageGetter to fit wide images. On a 1080 px screen where 20 dp is 60 px, this
		// gives 1020.
		tvContentWidth = width - padding;
	}

	/** 初始化数据 */
	private void initDate() {
		// refreshUI shows this user's avatar and nickname in the header.
		this.userInfo = UserManager.getInstance().getMyInfo();
		this.articleService = new ArticleService();
		this.commentService = new CommentService();
		// 评论
		this.commInfos = new ArrayList<CommentInfo>();
		clAdapter = new CommentExListAdapter(this, commInfos, this.commentService, 0);
		lvComment.setAdapter(clAdapter);
		lvComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 点击评论跳转到评论详情页面
				CommentInfo commentInfo = commInfos.get(groupPosition);
				// Remembered so that result code 111 in onActivityResult removes this comment.
				selectedPostion = groupPosition;
				// The comment is handed over through a static field, not through the intent.
				CommentDetailActivity.selectedCI = commentInfo;

				Intent intent = new Intent(ArticleShowActivity.this, CommentDetailActivity.class);
				startActivityForResult(intent, 1);
				// Returning true consumes the click, so the group is not collapsed by the default
				// toggle.
				return true;
			}
		});
		// A missing extra gives 0.
		nowArticleId = this.getIntent().getIntExtra("articleId", 0);
		// 读取数据库
		this.loadDBInfo();
		// Null means there is no local row for this id.
		if (this.articleInfo == null) {
			// 加载在线
			this.loadOnlineInfo();
			// 读取intent数据
			int commentCount = this.getIntent().getIntExtra("commentCount", 0);
			// Uses the title passed by the caller while the full article loads.
			tvTitle.setText(Html.fromHtml(this.getIntent().getStringExtra("title")));
			flLoading.setVisibility(View.VISIBLE);
			// The caller's count hides the empty-comments placeholder before any comment arrives.
			if (commentCount > 0) {
				llNotComment.setVisibility(View.GONE);
			}
		} else {
			// 刷新界面
			this.refreshUI();
			// The local copy carries no comments, so the list stays empty until the first page
			// loads.
			if (this.articleInfo.getCommentCount() > 0) {
				// 加载评论
				this.nowReadCommNum = 1;
				this.loadOnlineComment();
			}
		}
	}

	/** 更新界面 */
	private void refreshUI() {
		// Requires articleInfo to be non-null. It runs only on the main thread.
		flLoading.setVisibility(View.GONE);
		tvTitle.setText(Html.fromHtml(this.articleInfo.getTitle()));
		ivHeadImg.setImageBitmap(this.userInfo.getHeadBitmap());
		tvName.setText(this.userInfo.getNickname());
		tvTime.setText(TimeTool.getTimeNotss(this.articleInfo.getPosttime()));
		tvClass.setText(this.articleInfo.getSpacemenuname());
		// Each img tag goes to myImageGetter, which may start downloads that later trigger
		// UPDATE_CONTENT.
		tvContent.setText(Html.fromHtml(this.articleInfo.getContent(), myImageGetter, null));
		// Shows the article's stored count. refreshCommentUI shows the number of loaded comments
		// instead.
		tvCommentNum.setText("评论" + this.articleInfo.getCommentCount() + "条");
		if (this.articleInfo.getCommentCount() > 0) {
			// This only hides the placeholder and never shows it again.
			llNotComment.setVisibility(View.GONE);
		}
		tvReadNum.setText("浏览" + this.articleInfo.getReadCount() + "次");
		// 更新评论
		clAdapter.refreshAll(this.commInfos);
		// Must follow refreshAll so that every group, including new ones, is expanded to show its
		// replies.
		for (int i = 0; i < clAdapter.getGroupCount(); i++) {
			lvComment.expandGroup(i);
		}
		svContent.smoothScrollTo(0, 0);
	}

	/** 加载在线评论信息 */
	private void loadOnlineComment() {
		// The network call runs off the main thread.
		new Thread() {
			public void run() {
				try {
					// Reads the page number current when the thread runs.
					final List<CommentInfo> newComms = commentService.getArticleCommentInfos(articleInfo.getArticleId(),
							nowReadCommNum);
					// The list is changed on the main thread. Handler queues in FIFO order, so
					// addAll runs before the UPDATE_COMMENT_UI message below.
					handler.post(new Runnable() {
						public void run() {
							commInfos.addAll(newComms);
						}
					});
					handler.sendEmptyMessage(UPDATE_COMMENT_UI);
				} catch (Exception e) {
					// A failed page is only logged, with no toast, unlike a failed article load.
					e.printStackTrace();
				}
				// The pull-up spinner is stopped one second later, whether the load worked or not.
				if (isLoadComm) {
					isLoadComm = false;
					handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 1000);
				}
			}
		}.start();
	}

	/** 刷新评论区域 */
	private void refreshCommentUI() {
		// Counts loaded comments, so it grows as pages are appended.
		tvCommentNum.setText("评论" + this.commInfos.size() + "条");
		clAdapter.refreshAll(this.commInfos);
		for (int i = 0; i < clAdapter.getGroupCount(); i++) {
			lvComment.expandGroup(i);
		}
		// Unlike refreshUI, this shows the placeholder again when the list becomes empty, for
		// example after a delete.
		if (this.commInfos.size() > 0) {
			llNotComment.setVisibility(View.GONE);
		} else {
			llNotComment.setVisibility(View.VISIBLE);
		}
	}

	/** 加载在线文章信息 */
	private void loadOnlineInfo() {
		// Used for the first load and for pull-down, so the network work stays off the main
		// thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// Replaces the shared field from this thread. Views only read it later,
					// through the handler.
					articleInfo = articleService.getArticleInfo(nowArticleId);
					if (articleInfo.getCommentCount() > 0) {
						nowReadCommNum = 1;
						// A new first-page list replaces commInfos and drops any appended pages.
						// refreshUI then hands it to the adapter.
						commInfos = commentService.getArticleCommentInfos(articleInfo.getArticleId(), nowReadCommNum);
					}
					handler.sendEmptyMessage(Global.REFRESHING_UI);
				} catch (Exception e) {
					// On failure flLoading keeps its current state, and a toast reports the error.
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
					e.printStackTrace();
				}
				// The flag is cleared here whichever direction set it in RefreshListener.
				if (isRefreshing) {
					isRefreshing = false;
					handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 1000);
				}
			}
		}.start();
	}

	/** 加载数据库文章信息 */
	private void loadDBInfo() {
		// 读取数据库信息
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		// Returns null when the article is not stored locally.
		articleInfo = DBArticleInfoService.getByArticleId(db, this.nowArticleId);
		// The database is opened for a single lookup and closed straight away.
		DBManager.getInstance().closeSQLiteDBObject();
	}

	/** 添加某个评论到指定位数下 */
	public void addComments(int position, CommentInfo newComm) {
		// Position 0 puts a newly published comment at the top.
		commInfos.add(position, newComm);
		articleInfo.setCommentCount(articleInfo.getCommentCount() + 1);
		refreshCommentUI();

		new Thread() {
			public void run() {
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked: 4 for a published comment, 3 for a column change and
		// 111 for a deleted comment. All three requests use request code 1.
		if (resultCode == 4) {
			// 在文章底部的评论 resultCode为4
			this.addComments(0, CommentPublishActivity.publishCI);
		} else if (resultCode == 3) {
			// 改变模块
			this.isTranfer = true;
			// -1 means no column came back, and the view stays as it was.
			int columnId = data.getIntExtra("columnId", -1);
			if (columnId > -1) {
				this.articleInfo.setSpacemenuid(columnId);
				this.articleInfo.setSpacemenuname(data.getStringExtra("columnName"));
				// Re-renders the whole article so that tvClass shows the new column name.
				this.refreshUI();
			}
		} else if (resultCode == 111) {
			// 删除评论
			commInfos.remove(selectedPostion);
			// Relies on selectedPostion still pointing at the comment opened from onGroupClick.
			refreshCommentUI();
		} else {
			// 其他情况
			this.refreshCommentUI();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeats while the key is held.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 按下返回键
			Intent data = new Intent();
			// Extras are added only after a column move. The caller gets code 12 either way.
			if (this.isTranfer) {
				data.putExtra("isTranfer", this.isTranfer);
				data.putExtra("columnId", this.articleInfo.getSpacemenuid());
			}
			setResult(12, data);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 下拉/上拉刷新监听 */
	private final class RefreshListener implements PullToRefreshBase.OnRefreshListener {
		@Override
		public void onRefresh() {
			// For pull-up this flag is cleared only when loadOnlineInfo next runs.
			isRefreshing = true;
			// Any mode other than 1 is treated as pull-up.
			if (refreshSV.getRefreshMode() == 1) {
				// 下拉刷新文章信息
				loadOnlineInfo();
			} else {
				// 上拉刷新评论信息
				nowReadCommNum++;
				// The page number goes up before the check. After page 1, a pull-up asks for page
				// 2 and keeps it at 2 even when there is no more to load, in which case the
				// spinner stops after 2 s.
				if (commentService.Isloading(nowReadCommNum)) {
					isLoadComm = true;
					loadOnlineComment();
				} else {
					// 加载完成
					handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 2000);
				}
			}

		}
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there.
	 * Background threads send every view change through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				// 失败
				Toast.makeText(ArticleShowActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_CONTENT:
				// 图片下载完成后重新显示文章内容
				tvContent.setText(Html.fromHtml(articleInfo.getContent(), myImageGetter, null));
				break;
			case Global.REFRESHING_UI:
				// 更新界面
				refreshUI();
				break;
			case UPDATE_COMMENT_UI:
				// 更新评论界面
				refreshCommentUI();
				break;
			case Global.REFRESHING_COMPLETE:
				// 结束刷新
				refreshSV.onRefreshComplete();
				break;
			case Global.DELETE_SUCCESS_CODE:
				// 删除成功
				SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
				// Removes the local full and brief copies, so lists and later openings do not show
				// the deleted article.
				DBArticleInfoService.deleteByArticleId(db, nowArticleId);
				DBArticleBriefInfoService.deleteByArticleId(db, nowArticleId);
				DBManager.getInstance().closeSQLiteDBObject();
				// 返回
				Intent data = new Intent(ArticleShowActivity.this, ArticleListActivity.class);
				data.putExtra("deleteArticleId", nowArticleId);
				data.putExtra("columnId", articleInfo.getSpacemenuid());
				// Code 2 tells ArticleListActivity which article to drop and from which column.
				setResult(2, data);
				finish();
				break;
			case Global.DELETE_FAILED_CODE:
				// 删除失败
				Toast.makeText(ArticleShowActivity.this, "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Runs on the main thread during Html.fromHtml. Any source that cannot be shown yet gets the
	 * shared placeholder.
	 */
	private final Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			if (source != null) {
				// find() matches the emoticon folder anywhere in the source.
				Pattern p = Pattern.compile("http://www.edu-portal.example/kindeditor401/plugins/emoticons/images/");
				Matcher m = p.matcher(source);
				if (m.find()) {
					// 表情
					String imgName = StringUtil.getNameByPathName(StringUtil.getPathFileName(source));
					// The base file name must be numeric to serve as a FACEMAP key.
					if (!StringUtil.isNumeric(imgName)) {
						return null;
					}
					int faceNum = Global.FACEMAP.get(Integer.valueOf(imgName));
					// A zero result is treated as having no emoticon resource.
					if (faceNum == 0) {
						return null;
					}
					Drawable img = getResources().getDrawable(faceNum);
					int size = PhoneInfo.dip2px(ArticleShowActivity.this, 20);
					// Emoticons are drawn as a fixed 20 dp square.
					img.setBounds(0, 0, size, size);
					return img;
				} else {
					// 普通图片
					final String imgPath = Global.IMGNAV_CACHE_PATH + StringUtil.getPathFileName(source);
					// 如果没有此图下载
					if (!new File(imgPath).exists()) {
						// Relative sources are prefixed with the site host. Absolute "http:" and
						// "https:" URLs are used as they are.
						final String downImg = source.startsWith("http:") || source.startsWith("https:") ? source
								: "http://app.edu-portal.example" + source;
						// 启动新线程，下载网络图片
						new Thread() {
							public void run() {
								try {
									// While the download runs, this call returns the placeholder.
									// On success UPDATE_CONTENT re-renders the content with the
									// cached file.
									boolean succ = ImageHelper.saveNetImgToNative(downImg, imgPath, 2000);
									if (succ) {
										handler.sendEmptyMessage(UPDATE_CONTENT);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					} else {
						Bitmap bitmap = null;
						try {
							// Decode errors are swallowed. A null bitmap falls through to the
							// placeholder.
							bitmap = BitmapFactory.decodeFile(imgPath);
						} catch (Exception e) {
						}
						if (bitmap != null) {
							float dwWidth = bitmap.getWidth();
							float dwHeight = bitmap.getHeight();

							// Wide images are fitted to the content width with the aspect ratio
							// kept. A 1000x600 image with tvContentWidth 1020 gives a scale of
							// 1.02, so 1020x612.
							if (dwWidth > 500) {
								float scale = tvContentWidth / dwWidth;
								dwWidth = tvContentWidth;
								dwHeight = dwHeight * scale;
							} else {
								// Scaled by the screen width relative to 500: a 1080 px screen
								// draws a 300x200 image at 648x432.
								float scale = PhoneInfo.getPixelWidth() / 500f;
								dwWidth = dwWidth * scale;
								dwHeight = dwHeight * scale;
							}
							Drawable img = new BitmapDrawable(getResources(), bitmap);
							// Html uses these bounds as the drawn size.
							img.setBounds(0, 0, (int) dwWidth, (int) dwHeight);
							return img;
						}
					}
				}
			}
			// The placeholder is built once as a 30 dp square and then shared through Global by
			// every call.
			if (Global.DEFAULT_SHOW_IMG == null) {
				Global.DEFAULT_SHOW_IMG = getResources().getDrawable(R.drawable.global_default_showimg);
				Global.DEFAULT_SHOW_IMG.setBounds(0, 0, PhoneInfo.dip2px(ArticleShowActivity.this, 30),
						PhoneInfo.dip2px(ArticleShowActivity.this, 30));
			}
			return Global.DEFAULT_SHOW_IMG;
		}
	};

	private final class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.articleShow_llbtnBack:
				// 返回按钮
				Intent data = new Intent();
				// Gives the same result as the back key in onKeyDown.
				if (isTranfer) {
					data.putExtra("isTranfer", isTranfer);
					data.putExtra("columnId", articleInfo.getSpacemenuid());
				}
				setResult(12, data);
				finish();
				break;
			case R.id.articleShow_imgMenuMore:
				// 菜单
				final AritcleMenuDialog menuDialog = new AritcleMenuDialog(ArticleShowActivity.this, imgMenuMore);
				menuDialog.show();

				// A single listener serves all three menu buttons and dismisses the menu after any
				// of them.
				View.OnClickListener onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_aritclemenu_llBtnMove:
							// 移动
							if (articleInfo == null) {
								break;
							}
							Intent moveIntent = new Intent(ArticleShowActivity.this, ColumnsSelectActivity.class);
							moveIntent.putExtra("columnsType", 0);
							moveIntent.putExtra("bindId", articleInfo.getArticleId());
							moveIntent.putExtra("mode", 1);
							// The picked column comes back as result code 3, handled in
							// onActivityResult.
							startActivityForResult(moveIntent, 1);
							break;
						case R.id.dialog_aritclemenu_llBtnEdit:
							// 编辑
							if (articleInfo == null) {
								break;
							}
							Intent editIntent = new Intent(ArticleShowActivity.this, ArticleEditActivity.class);
							editIntent.putExtra("articleId", articleInfo.getArticleId());
							editIntent.putExtra("title", articleInfo.getTitle());
							editIntent.putExtra("content", articleInfo.getContent());
							editIntent.putExtra("spacemenuname", articleInfo.getSpacemenuname());
							// Started without a result, so edits are not reflected on this screen.
							startActivity(editIntent);
							break;
						case R.id.dialog_aritclemenu_llBtnDelete:
							// 删除
							final MessageFormDialog mfDialog = new MessageFormDialog(ArticleShowActivity.this);
							mfDialog.show();
							mfDialog.setFormMessage("确定删除文章？");
							// The delete runs only after the user confirms in this dialog.
							mfDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new Thread() {
										public void run() {
											boolean isDelete = false;
											try {
												// An exception counts as a failed delete.
												isDelete = articleService.deleteArticleByArticleId(nowArticleId);
											} catch (Exception e) {
												e.printStackTrace();
											}
											if (isDelete) {
												handler.sendEmptyMessage(Global.DELETE_SUCCESS_CODE);
											} else {
												handler.sendEmptyMessage(Global.DELETE_FAILED_CODE);
											}

										};
									}.start();
									// The confirmation closes at once, before the network result
									// arrives.
									mfDialog.dismiss();
								}
							});
							break;
						}
						// Runs after each button. For delete, the confirmation dialog stays open
						// on its own.
						menuDialog.dismiss();
					}
				};
				// 设置按钮监听
				menuDialog.setBtnMoveOnClickListener(onClickListener);
				menuDialog.setBtnEditOnClickListener(onClickListener);
				menuDialog.setBtnDeleteOnClickListener(onClickListener);
				break;
			case R.id.articleShow_llBtnComment:
				// 底部评论
				if (articleInfo == null) {
					break;
				}
				Intent intent = new Intent(ArticleShowActivity.this, CommentPublishActivity.class);
				intent.putExtra("bindId", articleInfo.getArticleId());
				// A published comment returns result code 4 and is inserted at the top by
				// addComments.
				intent.putExtra("type", 0);

				startActivityForResult(intent, 1);
				break;
			}
		}
	}

}
