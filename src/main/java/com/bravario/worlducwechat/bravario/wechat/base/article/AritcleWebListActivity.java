/*
 * Shows one article's title, summary and comment count as a list header above its comments, which
 * load from the server page by page as the list scrolls to the end. Tapping the header opens the
 * full article and tapping a comment opens its detail screen. Both come back through
 * onActivityResult, which passes deletion or move results to the opener, reloads the comments, or
 * adjusts the count. Every change to the comment list or the count ends in showCommentCount, which
 * also refreshes the adapter.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.ApiServiceImpl;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ResponseHandlerListener;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.model.AritcleCommentResponse;
import com.bravario.worlducwechat.bravario.wechat.model.TwoLevelCommentReplay;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 文章列表、动态列表点开的一篇文章：列表头是标题、摘要和评论数，下面是评论列表（网络分页加载）。
 * 点列表头阅读全文：自己的文章进ArticleShowActivity（可移动、删除），别人的进OtherArticleShowActivity；
 * 全文页的结果（2删除、12移动）交回打开者。点一条评论进AritcleCommentDetailActivity看回复、回复、删除。
 * 参数：articleId、isMyArticle、commentCount、title、contentSub。
 */
public class AritcleWebListActivity extends Activity {
	/**
	 * Page size sent with every comment request.
	 */
	private static final int PAGE_COUNT = 20;

	private ListView lvComment;
	private TextView tvCommentNum;
	private CommonAdapter<AritcleCommentResponse.DataBean.DatasBean> adapter;
	private List<AritcleCommentResponse.DataBean.DatasBean> comments = new ArrayList<AritcleCommentResponse.DataBean.DatasBean>();
	/** 进入详情的评论 */
	private AritcleCommentResponse.DataBean.DatasBean selected;

	private int articleId;
	private boolean isMyArticle;
	/** 评论数（含回复） */
	private int commentCount;
	/**
	 * nowPage stays 0 until the first page arrives, which stops the scroll listener from paging
	 * early; pageCount is replaced from the server with each page.
	 */
	private int nowPage = 0, pageCount = 1;
	/**
	 * True while a request is in flight, so scroll events that keep firing at the bottom of the
	 * list start only one request; both callbacks reset it.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_activity_weblist);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

		articleId = getIntent().getIntExtra("articleId", 0);
		isMyArticle = getIntent().getBooleanExtra("isMyArticle", false);
		commentCount = getIntent().getIntExtra("commentCount", 0);

		View header = getLayoutInflater().inflate(R.layout.article_view_weblist_header, null);
		((TextView) header.findViewById(R.id.articleWebList_tvTitle)).setText(Html.fromHtml(String.valueOf(getIntent().getStringExtra("title"))));
		((TextView) header.findViewById(R.id.articleWebList_tvContentSub)).setText(Html.fromHtml(String.valueOf(getIntent().getStringExtra("contentSub"))));
		tvCommentNum = (TextView) header.findViewById(R.id.articleWebList_tvCommentNum);
		lvComment = (ListView) findViewById(R.id.articleWebList_lvComment);
		lvComment.addHeaderView(header);

		adapter = new CommonAdapter<AritcleCommentResponse.DataBean.DatasBean>(this, comments, R.layout.comment_item_first) {
			@Override
			public void convert(ViewHolder holder, AritcleCommentResponse.DataBean.DatasBean data) {
				// The avatar path is appended to a fixed host before loading.
				ImageLoader.getInstance().displayImage("http://app.campus.example" + data.getUser().getHeadpic_small(),
						(ImageView) holder.getView(R.id.item_comment_ivHeadImg));
				holder.getView(R.id.item_comment_ivAddComment).setVisibility(View.GONE);
				// A comment with no children list counts as having no replies; with 2 replies the
				// time line ends in "  2条回复".
				int replies = data.getChildren() == null ? 0 : data.getChildren().size();
				holder.setText(R.id.item_comment_tvName, data.getUser().getUsername());
				holder.setText(R.id.item_comment_tvTime, TimeTool.getMinutesTime(StringUtil.getNumByString(data.getPosttime()))
						+ (replies > 0 ? "  " + replies + "条回复" : ""));
				holder.setText(R.id.item_comment_tvCommentContent, Html.fromHtml(data.getContent()));
			}
		};
		lvComment.setAdapter(adapter);
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header takes the first positions, so a tap there opens the article, and a
				// comment's index is its position minus the header count.
				if (position < lvComment.getHeaderViewsCount()) {
					openArticle();
					return;
				}
				// 评论详情：评论对象经静态字段传过去，回复直接加在这条评论上
				selected = comments.get(position - lvComment.getHeaderViewsCount());
				AritcleCommentDetailActivity.selectedCI = selected;
				Intent intent = new Intent(AritcleWebListActivity.this, AritcleCommentDetailActivity.class);
				intent.putExtra("bindId", String.valueOf(articleId));
				intent.putExtra("isMyArticle", isMyArticle);
				// Request code 1; onActivityResult picks its branch by result code alone.
				startActivityForResult(intent, 1);
			}
		});
		// 滑到底部加载下一页评论
		lvComment.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pages only after the first page has loaded and while pages remain: with
				// pageCount 3 and nowPage 1, reaching the end requests page 2.
				if (nowPage > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && nowPage < pageCount) {
					loadComments(nowPage + 1);
				}
			}
		});
		findViewById(R.id.articleWebList_llbtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showCommentCount();
		// The header shows the passed-in count until every page has loaded.
		loadComments(1);
	}

	/** 加载第page页评论，第1页替换列表 */
	private void loadComments(final int page) {
		if (isLoading) {
			return;
		}
		// The flag is set only if the call returns a request object; a null return leaves loading
		// off, so the next scroll can try again.
		isLoading = null != ApiServiceImpl.getArticleCommentInfos(String.valueOf(articleId), page, PAGE_COUNT,
				new ResponseHandlerListener<AritcleCommentResponse>(this) {
					@Override
					public void success(int statusCode, Response<AritcleCommentResponse> response) {
						isLoading = false;
						AritcleCommentResponse.DataBean data = response.body().getData();
						// A reply without flag 1 or without data leaves the list and the page
						// counters unchanged, so the same page can be requested again.
						if (response.body().getFlag() != 1 || data == null || data.getDatas() == null) {
							Toast.makeText(AritcleWebListActivity.this, "评论加载失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// Page 1 replaces the list, which is how a reload after returning from the
						// article drops stale comments; later pages append.
						if (page == 1) {
							comments.clear();
						}
						comments.addAll(data.getDatas());
						nowPage = page;
						pageCount = data.getPage_count();
						showCommentCount();
					}

					@Override
					public void failure(int statusCode, Object o) {
						isLoading = false;
						super.failure(statusCode, o);
					}
				});
	}

	/** 评论全部载入后按列表计数（评论加回复） */
	private void showCommentCount() {
		// Once the last page is in, the count is rebuilt from the list as comments plus their
		// replies: two comments with 3 and 0 replies give 5.
		if (nowPage > 0 && nowPage >= pageCount) {
			commentCount = 0;
			for (AritcleCommentResponse.DataBean.DatasBean c : comments) {
				commentCount += 1 + (c.getChildren() == null ? 0 : c.getChildren().size());
			}
		}
		tvCommentNum.setText("评论" + commentCount + "条");
		// Notifying here makes this the single refresh point after any change to the list or the
		// count.
		adapter.notifyDataSetChanged();
	}

	/** 阅读全文 */
	private void openArticle() {
		// Own articles and other people's articles open different screens, both under request code
		// 2.
		Intent intent = new Intent(this, isMyArticle ? ArticleShowActivity.class : OtherArticleShowActivity.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("commentCount", commentCount);
		intent.putExtra("title", getIntent().getStringExtra("title"));
		if (!isMyArticle) {
			// 作者取自正在查看的用户（他人主页的文章列表进来时已设置）
			UserInfo author = UserManager.getInstance().getNowLookUserInfo();
			// If no user is being looked at, the author extras are left out.
			if (author != null) {
				intent.putExtra("userId", author.getBravarioId());
				intent.putExtra("userNickName", author.getNickname());
				intent.putExtra("headImgNavPath", author.getHeadImgNavPath());
			}
		}
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes, not request codes, choose the branch, so the same code from either child
		// screen is handled the same way.
		if (resultCode == 2) {
			// 文章已删除
			setResult(2, data);
			finish();
			return;
		} else if (resultCode == 12) {
			// 全文页返回（可能移动了栏目），返回时交给打开者；评论可能有增删，重新加载
			setResult(12, data);
			// Reloading from page 1 resets nowPage, so the count is recomputed once all pages are
			// back.
			loadComments(1);
		} else if (resultCode == 111) {
			// 整条评论已删除
			comments.remove(selected);
			// The count drops by record_count, or by 1 if the extra is absent.
			commentCount -= data.getIntExtra("record_count", 1);
		} else if (resultCode == RESULT_OK && data != null) {
			// 回复已加在这条评论上，这里只改计数
			ArrayList<TwoLevelCommentReplay> replays = data.getParcelableArrayListExtra("replay");
			if (replays != null) {
				for (TwoLevelCommentReplay replay : replays) {
					// Each returned reply adds one, or subtracts one if it is flagged deleted:
					// three new replies and one deleted give +2.
					commentCount += replay.isIs_delete() ? -1 : 1;
				}
			}
		}
		// Runs after every branch except deletion, updating the header and the list.
		showCommentCount();
	}
}
