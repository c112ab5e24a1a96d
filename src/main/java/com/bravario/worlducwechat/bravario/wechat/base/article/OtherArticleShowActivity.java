/*
 * Shows one article, chosen by the intent's article id, with its author header, an HTML body that
 * can contain inline emoticons and images, and a paged list of comments shown fully expanded.
 * onCreate builds the views and then calls initDate, which first looks for a copy of the article
 * in the local database. If none is found, it shows a loading overlay and fetches the article on a
 * worker thread; otherwise it renders at once and fetches the first comment page. Worker threads
 * pass their UI work to handler, which rebuilds the screen, the comments or the body, or ends the
 * pull-to-refresh. Pulling down reloads the article, pulling up asks for the next comment page,
 * and results from the publish and detail screens edit the shared commInfos list before the
 * comments are redrawn.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentExListAdapter;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentPublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentService;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.AlertFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ExpandableListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshBase;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章展示Activity类
 */
public class OtherArticleShowActivity extends Activity
{
	/**
	 * Message codes handled by handler, alongside Global.REFRESHING_UI, Global.REFRESHING_COMPLETE
	 * and 1366.
	 */
	private static final int UPDATE_CONTENT = 0x0001;//刷新内容
	private static final int UPDATE_COMMENT_UI = 0x0002;// 更新评论UI
	private ImageView		  ivHeadImg;// 头像图标
	private LinearLayout llbtnBack;
	private FrameLayout  flLoading;
	private PullToRefreshScrollView refreshSV;
	private ScrollView svContent;// 滚动内容
	private LinearLayout llNotComment;
	private TextView tvTitle;// 标题
	private TextView tvName;// 昵称
	private TextView tvTime;// 发表时间
	private TextView tvClass;// 专栏分类：tclass
	private TextView tvContent;// 文章内容
	private TextView tvCommentNum;// 评论数量
	private TextView tvReadNum;// 浏览次数
	private ExpandableListViewForScrollView lvComment;
	private CommentExListAdapter clAdapter;
	private LinearLayout llBtnComment;// 评论按钮,点击转去CommentPublishActivity
	private ArticleInfo articleInfo;
	private UserInfo		  userInfo;// 作者详细信息
	private ArticleService articleService;
	private CommentService commentService;
	private List<CommentInfo> commInfos;
	private int nowArticleId;
	/**
	 * Set by a pull-down; the article thread clears it and then ends the spinner, so the first
	 * load with this false never sends REFRESHING_COMPLETE.
	 */
	private boolean isRefreshing = false;// 数据是否刷新状态
	/**
	 * A full reload resets this to 1, while a pull-up raises it before asking commentService
	 * whether that page can be loaded.
	 */
	private int  nowReadCommNum = 1;// 当前读取评论的页码，初始化为1，上拉加载时+1
	/**
	 * Target width for wide inline images: on a screen 1080 px wide where 20 dp is 60 px, this is
	 * 1020.
	 */
	private int tvContentWidth;
	/**
	 * Set only by a pull-up, so loadOnlineComment knows to end the spinner afterwards.
	 */
	private boolean isLoadComm = false;// 是否正在加载更多评论
	/**
	 * When true, the back button returns this flag together with the article's column id.
	 */
	public boolean isTranfer = false;// 是否转发
	/**
	 * Group index of the last comment tapped, used to remove that comment when the detail screen
	 * returns 111; it is -1 until the first tap.
	 */
	private int selectedPostion=-1;//选中评论的位置
	/**
	 * Built with no Looper argument while the activity is being constructed on the main thread, so
	 * every message is handled on the UI thread; worker threads reach the views only through it.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case UPDATE_CONTENT:
					// Sent once an inline image has been downloaded; rendering again makes
					// myImageGetter find the cached file and return the real bitmap in place of
					// the placeholder.
					tvContent.setText(Html.fromHtml(articleInfo.getContent(), myImageGetter, null));
					break;
				case Global.REFRESHING_UI:// 在线数据加载完成
					refreshUI();
					break;
				// Sent by loadOnlineInfo when anything in it throws; the dialog ignores outside
				// touches, and its commit button closes this screen.
				case 1366:// 加载文章失败
					final AlertFormDialog alertFormDialog = new AlertFormDialog(OtherArticleShowActivity.this);
					alertFormDialog.setCanceledOnTouchOutside(false);
					alertFormDialog.setFormMessage("您没有权限查看这篇文章！");
					alertFormDialog.setOnBtnCommitClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							finish();
						}
					});
					alertFormDialog.show();
					break;
				// Always sent with a 2000 ms delay, which keeps the refresh indicator visible for
				// that long.
				case Global.REFRESHING_COMPLETE:// 结束刷新
					refreshSV.onRefreshComplete();
					break;
				case UPDATE_COMMENT_UI:
					refreshCommentUI();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_other_activity_show);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		initView();
		initDate();
	}
	
	/** 初始化控件 **/
	private void initView()
	{
		// 初始化内容视图
		View view = LayoutInflater.from(this)
				.inflate(R.layout.article_view_articleshow_contentview, null);
		// 初始化PullToRefreshScrollView
		refreshSV = (PullToRefreshScrollView) findViewById(R.id.articleShow_svContent);
		refreshSV.setOnRefreshListener(new RefreshListener());
		svContent = refreshSV.getRefreshableView();
		// The content layout is attached here, before the findViewById calls below, which search
		// the whole window including this added view.
		svContent.addView(view);
		svContent.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		
		//顶部视图
		flLoading = (FrameLayout) findViewById(R.id.flLoading);
		llbtnBack = (LinearLayout) findViewById(R.id.articleShow_llbtnBack);
		tvTitle = (TextView) findViewById(R.id.articleShow_tvTitle);
		//内容视图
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
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		llbtnBack.setOnClickListener(btnOnClickListener);
		llBtnComment.setOnClickListener(btnOnClickListener);
		tvContentWidth = PhoneInfo.getPixelWidth() - PhoneInfo.dip2px(this, 20);
	}
	
	/** 初始化数据**/
	private void initDate()
	{
		//此处因只传值要查看的作者个人信息，所以只初始化少量作者详细信息
		userInfo = new UserInfo();
		//从列表选项传入作者信息
		userInfo.setBravarioId(getIntent().getIntExtra("userId", -1));
		userInfo.setNickname(getIntent().getStringExtra("userNickName"));
		userInfo.setHeadImgNavPath(getIntent().getStringExtra("headImgNavPath"));
		
		//注册头像的点击事件
		GlobalSet.setIntoIndex(ivHeadImg, this, userInfo.getBravarioId());//设置头像点击
		GlobalSet.setIntoIndex(tvName, this, userInfo.getBravarioId());//设置昵称点击
		articleService = new ArticleService();
		commentService = new CommentService();
		commInfos = new ArrayList<CommentInfo>();
		// The adapter is given the same list object that the loaders and onActivityResult edit.
		clAdapter = new CommentExListAdapter(this, commInfos, commentService, 0);
		lvComment.setAdapter(clAdapter);
		// Returning true consumes the tap, so groups never collapse; the comment is handed over
		// through the static selectedCI field, and request code 1 brings the outcome back to
		// onActivityResult.
		lvComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id)
			{
				// 选中评论实体数据传递
				CommentInfo commentInfo = commInfos.get(groupPosition);
				selectedPostion=groupPosition;
				CommentDetailActivity.selectedCI = commentInfo;
				Intent intent = new Intent(OtherArticleShowActivity.this, CommentDetailActivity.class);
				startActivityForResult(intent, 1);
				return true;
			}
		});
		
		// Defaults to 0 when the extra is missing; this id drives both the database lookup and the
		// online fetch.
		nowArticleId = getIntent().getIntExtra("articleId", 0);
		loadDBInfo();
		// With nothing cached, the title comes from the intent and the comment count from the
		// intent is used only to hide the empty-comments placeholder early.
		if (articleInfo == null)// 不存在，联网获取数据
		{
			loadOnlineInfo();
			int commentCount = getIntent().getIntExtra("commentCount", 0);
			//顶部标题赋值
			tvTitle.setText(Html.fromHtml(getIntent().getStringExtra("title")));
			// 加载动画
			flLoading.setVisibility(View.VISIBLE);
			
			if (commentCount > 0)
			{
				llNotComment.setVisibility(View.GONE);
			}
		}
		else
		{
			// The cached path renders at once with an empty comment list, then fetches page 1 if
			// the cached count is above zero.
			refreshUI();
			if(articleInfo.getCommentCount()>0){
				nowReadCommNum = 1;
				loadOnlineComment();
			}
		}
		
	}
	
	/**
	 * 跟新数据
	 */
	private void refreshUI()
	{
		flLoading.setVisibility(View.GONE);
		tvTitle.setText(Html.fromHtml(articleInfo.getTitle()));// 标题文字
		// The avatar is decoded from the local path given in the intent; decodeFile returns null
		// for a missing or unreadable file, which leaves the view empty.
		ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(userInfo.getHeadImgNavPath()));// 头像图片
		tvName.setText(userInfo.getNickname());// 昵称
		tvTime.setText(TimeTool.getTimeNotss(articleInfo.getPosttime()));// 发表时间
		tvClass.setText(articleInfo.getSpacemenuname());// 专栏分类：tclass
		// 正文内容
		tvContent.setText(Html.fromHtml(articleInfo.getContent(), myImageGetter, null));
		// 评论数量
		tvCommentNum.setText("评论" + articleInfo.getCommentCount() + "条");
		if (articleInfo.getCommentCount() > 0)
			llNotComment.setVisibility(View.GONE);
		tvReadNum.setText("浏览" + articleInfo.getReadCount() + "次");//阅读量
		// 评论
		clAdapter.refreshAll(commInfos);
		// Every group is expanded so replies show without a tap, since group taps are consumed by
		// the click listener.
		for (int i = 0; i < clAdapter.getGroupCount(); i++)
		{
			lvComment.expandGroup(i);
		}
		svContent.smoothScrollTo(0, 0);
	}
	
	/**
	 * 加载在线评论信息
	 */
	private void loadOnlineComment()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// Runs off the UI thread; an exception skips both the append and the UI
					// message.
					final List<CommentInfo> newComms = commentService
							.getArticleCommentInfos(articleInfo.getArticleId(), nowReadCommNum);
					// The page is appended on the UI thread, where the adapter reads the same list,
					// just before UPDATE_COMMENT_UI.
					handler.post(new Runnable()
					{
						public void run()
						{
							commInfos.addAll(newComms);
						}
					});
					// Queued on the same handler right after the posted append, so the redraw sees
					// the new page.
					handler.sendEmptyMessage(UPDATE_COMMENT_UI);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Reached after success or failure, so a pull-up spinner always stops 2 s later.
				if (isLoadComm)
				{
					isLoadComm = false;
					handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 2000);
				}
			}
		}.start();
	}
	
	/**
	 * 刷新评论UI
	 */
	private void refreshCommentUI()
	{
		// Shows the loaded list size: after two pages of 10 it reads 20.
		tvCommentNum.setText("评论" + commInfos.size() + "条");
		clAdapter.refreshAll(commInfos);
		for (int i = 0; i < clAdapter.getGroupCount(); i++)
		{
			lvComment.expandGroup(i);
		}
		if (commInfos.size() > 0) llNotComment.setVisibility(View.GONE);
		else
			llNotComment.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 点击事件监听类
	 */
	private final class BtnOnClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// Always finishes with result code 12; the extras are added only when isTranfer is
				// set.
				case R.id.articleShow_llbtnBack:// 点击返回按钮
					Intent data = new Intent();
					if (isTranfer)
					{
						data.putExtra("isTranfer", isTranfer);
						data.putExtra("columnId", articleInfo.getSpacemenuid());// 分类编号
					}
					OtherArticleShowActivity.this.setResult(12, data);
					OtherArticleShowActivity.this.finish();
					break;
				case R.id.articleShow_llBtnComment:
					// Taps are ignored until an article has been loaded from the database or the
					// network.
					if (articleInfo == null) {
						break;
					}
					Intent intent = new Intent(OtherArticleShowActivity.this,
							CommentPublishActivity.class);
					intent.putExtra("bindId", articleInfo.getArticleId());
					// The article id is passed as bindId with type 0; a published comment returns
					// as result code 4.
					intent.putExtra("type", 0);
					startActivityForResult(intent, 1);
					break;
			}
		}
	}
	
	/**
	 * 下拉刷新监听器
	 *
	 */
	private final class RefreshListener implements PullToRefreshBase.OnRefreshListener
	{
		@Override
		public void onRefresh()
		{
			isRefreshing = true;
			// Any mode other than 1 is treated as a pull-up for more comments.
			if (refreshSV.getRefreshMode() == 1)// 下拉刷新
			{
				loadOnlineInfo();
			}
			else
			{
				// The page number is raised before the check and stays raised if Isloading
				// refuses, so after page 1 the first pull-up asks for page 2.
				nowReadCommNum++;
				if (commentService.Isloading(nowReadCommNum))
				{
					isLoadComm = true;
					loadOnlineComment();
				}
				else
					handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 2000);
			}
		}
		
	}
	
	/**
	 * 在线加载文章数据
	 */
	private void loadOnlineInfo()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// Page 1 replaces commInfos with a new list only when the count is positive;
					// otherwise the current list is kept.
					articleInfo = articleService.getArticleInfo(nowArticleId);
					// 加载评论
					if (articleInfo.getCommentCount() > 0)
					{
						nowReadCommNum = 1;
						commInfos = commentService.getArticleCommentInfos(
								articleInfo.getArticleId(), nowReadCommNum);
					}
					// The UI message goes out before the database write, so the screen does not
					// wait for storage.
					handler.sendEmptyMessage(Global.REFRESHING_UI);// 更新UI线程
					// 刷新数据库
					SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
					// Saves the article so the next open finds it through loadDBInfo.
					DBArticleInfoService.addByArticleInfo(db, articleInfo);
					DBManager.getInstance().closeSQLiteDBObject();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any exception above, including one from the database write after the UI
					// message, shows the failure dialog.
					handler.sendEmptyMessage(1366);
				}
				if (isRefreshing)
				{
					isRefreshing = false;
					handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 2000);
				}
			}
		}.start();
	}
	
	/**
	 * 本地数据库加载文章信息
	 */
	private void loadDBInfo()
	{
		// Runs on the UI thread during onCreate and leaves articleInfo null when the article is
		// not stored.
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		articleInfo = DBArticleInfoService.getByArticleId(db, nowArticleId);
		DBManager.getInstance().closeSQLiteDBObject();
	}
	
	/**
	 * 添加评论结果
	 * 
	 * @param position
	 *            加入的位置
	 * @param newComm
	 *            新评论
	 */
	public void addComments(int position, CommentInfo newComm)
	{
		// onActivityResult passes position 0, so a new comment appears first.
		commInfos.add(position, newComm);
		// 评论加1
		articleInfo.setCommentCount(articleInfo.getCommentCount() + 1);
		handler.sendEmptyMessage(UPDATE_COMMENT_UI);
		new Thread()
		{
			public void run()
			{
				try
				{
					// 刷新数据库
					SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
					DBArticleInfoService.updateByArticleInfo(db, articleInfo);
					DBManager.getInstance().closeSQLiteDBObject();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result 4 comes back from CommentPublishActivity, which leaves the new comment in its
		// static publishCI field.
		if (resultCode == 4)// 发表评论
		{
			addComments(0, CommentPublishActivity.publishCI);
		}
		else if(resultCode==111) {// 删除评论
			commInfos.remove(selectedPostion);
			refreshCommentUI();
		}
		else
		{
			refreshCommentUI();
		}
	}
	
	/**
	 * Html.fromHtml calls this on the calling thread once for each img source in the body.
	 */
	private final Html.ImageGetter myImageGetter = new Html.ImageGetter()
	{
		public Drawable getDrawable(String source)
		{
			Drawable img = null;
			// 判断是否是系统默认表情
			if (source != null)
			{
				// 系统表情图片URL
				Pattern pattern = Pattern
						.compile("http://www.sample-site.example/kindeditor401/plugins/emoticons/images/");
				Matcher matcher = pattern.matcher(source);
				// find() matches the emoticon prefix anywhere in the source.
				if (matcher.find())
				{
					// The file name without its extension must be numeric; it is mapped through
					// Global.FACEMAP, and a result of 0 means there is no emoticon for it.
					String imgName = StringUtil.getNameByPathName(StringUtil
							.getPathFileName(source));
					if (!StringUtil.isNumeric(imgName)) return null;
					int faceNum = Global.FACEMAP.get(Integer.valueOf(imgName).intValue());
					if (faceNum == 0) return null;
					img = getResources().getDrawable(faceNum);
					// Emoticons are drawn as 20 dp squares.
					int size = PhoneInfo.dip2px(OtherArticleShowActivity.this, 20);
					img.setBounds(0, 0, size, size);
					return img;
				}
				// 正文图片
				final String imgPath = Global.IMGNAV_CACHE_PATH + StringUtil.getPathFileName(source);// 本地路径
				String downImg = source;// 网络路径,如果不是完整路径,添加前缀
				// A missing file starts a download and falls through to the placeholder; on
				// success UPDATE_CONTENT renders the body again, and this getter then finds the
				// file.
				if (!new File(imgPath).exists())
				{
					// Sources without an http or https scheme get a host prefix before download.
					if (!source.startsWith("http:") && !source.startsWith("https:"))
					{
						downImg = "http://app.sample-site.example" + source;
					}
					final String finalDownImg = downImg;
					new Thread()
					{
						public void run()
						{
							try
							{
								boolean bool = ImageHelper.saveNetImgToNative(finalDownImg, imgPath,
										2000);
								if (bool) handler.sendEmptyMessage(UPDATE_CONTENT);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}.start();
				}
				else
				{
					Bitmap bitmap = null;
					try
					{
						bitmap = BitmapFactory.decodeFile(imgPath);
					}
					catch (Exception e)
					{
						bitmap = null;
					}
					if (bitmap != null)
					{
						float dwWidth = bitmap.getWidth();
						float dwHeight = bitmap.getHeight();
						float scale;
						// Images wider than 500 px are fitted to tvContentWidth: 1000x600 with a
						// width of 1020 gives 1020x612. Smaller images scale by screen width over
						// 500: 400x300 on a 1080 px screen gives 2.16, so 864x648.
						if (dwWidth > 500)
						{
							scale = tvContentWidth / dwWidth;
							dwWidth = tvContentWidth;
							dwHeight = dwHeight * scale;
						}
						else
						{
							scale = PhoneInfo.getPixelWidth() / 500f;
							dwWidth = dwWidth * scale;
							dwHeight = dwHeight * scale;
						}
						img = new BitmapDrawable(getResources(), bitmap);
						img.setBounds(0, 0, (int) dwWidth, (int) dwHeight);
						return img;
					}
				}
			}
			// 默认展示图片
			if (Global.DEFAULT_SHOW_IMG == null)
			{
				Global.DEFAULT_SHOW_IMG = getResources()
						.getDrawable(R.drawable.global_default_showimg);
				Global.DEFAULT_SHOW_IMG.setBounds(0, 0, PhoneInfo.dip2px(OtherArticleShowActivity.this,
						30), PhoneInfo.dip2px(OtherArticleShowActivity.this, 30));
			}
			return Global.DEFAULT_SHOW_IMG;
		}
	};
	
}
