/*
 * Shows one post by the user being viewed, with its comment thread, and keeps the post's comment
 * count in step as comments are added, replied to or removed. The post comes in as a serialized
 * extra and the header is drawn from it; comments are fetched on background threads, which report
 * back to the UI thread through numbered handler messages. Pulling down reloads page one and
 * pulling up appends the next page. The publish screen (request 2) and the comment detail screen
 * (request 3) report back through onActivityResult, and finish() returns the updated post to the
 * caller.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.comment.MiniBlogCommentDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ExpandableListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ImageLoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshBase;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class OtherActivity_MiniBlog_Comments extends Activity {

	// 下拉刷新布局和scrollView
	private PullToRefreshScrollView refreshSV;
	private ScrollView svContent;
	private LinearLayout llbtnBack;
	private ImageView ivHeadImg;
	private TextView tvName, tvTime, tvClass, tvContent, tvCommentNum;
	// 没有评论
	private LinearLayout llNotComment;
	private ExpandableListViewForScrollView lvComment;
	private LinearLayout llBtnComment;
	private OtherMiniBlogCommentExListAdapter adapter;
	/**
	 * The post on display; its comment count is changed locally and handed back to the caller in
	 * finish().
	 */
	MiniBlog blog;
	private MiniBlogService service;
	/**
	 * Reply count of the comment opened in the detail screen, captured before it opens so the
	 * change can be worked out when it returns.
	 */
	private int commentNum;
	private int selectedPostion;

	List<CommentInfo> subComments;
	private UserInfo userInfo;
	private EditText miniblog_edtext;
	/**
	 * Flat list in which each top-level comment (level 0) is followed by its replies, as the
	 * insertion in onActivityResult assumes; refreshComment replaces it and loadComment appends to
	 * it.
	 */
	private List<CommentInfo> commInfos;
	private CommentInfo otherInfo;
	private CommentInfo Info;// 更新到adapter里
	ImageLoadingDialog dialog;
	/**
	 * Message codes: 0/1 move result, 2/3 delete result, 4/5 first page loaded or failed, 6/7 more
	 * loaded or failed, 8 a reply was added; the adapter is also given this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "移动成功", Toast.LENGTH_SHORT).show();
				refreshBlogInforUI();// 更改数据
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "移动失败,请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				// Closing here goes through the overridden finish(), so the caller still receives
				// the post.
				finish();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "删除失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				refreshSV.onRefreshComplete();
				refreshCommentUI();
				break;
			case 5:
				refreshSV.onRefreshComplete();
				break;
			case 6:
				refreshSV.onRefreshComplete();
				refreshBlogInforUI();
				refreshCommentUI();
				break;
			case 7:
				refreshSV.onRefreshComplete();
				break;
			case 8:// 回复评论
				blog.setCommentCount(blog.getCommentCount() + 1);
				refreshBlogInforUI();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miniblog_activity_comment);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		blog = new MiniBlog();
		Intent intent = getIntent();
		// The starting Intent must carry a "miniBlog" extra, or this line throws.
		blog = (MiniBlog) intent.getExtras().getSerializable("miniBlog");
		service = new MiniBlogService();
		// The header shows the user being viewed, not the logged-in user.
		userInfo = UserManager.getInstance().getNowLookUserInfo();
		// commInfos is still null at this point; the adapter receives real data later through
		// refreshAll in refreshCommentUI.
		adapter = new OtherMiniBlogCommentExListAdapter(this, commInfos, service, handler);
		initView();
		refreshBlogInforUI();
		refreshComment();// 获取评论后更新，评论UI
		lvComment.setAdapter(adapter);
		dialog = new ImageLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.miniblog_comment_header, null);
		refreshSV = (PullToRefreshScrollView) findViewById(R.id.articleShow_svContent);
		refreshSV.setOnRefreshListener(new RefreshListener());
		svContent = refreshSV.getRefreshableView();
		// Attaching the inflated header to the scroll view before the lookups below lets
		// findViewById reach views inside it.
		svContent.addView(view);
		llbtnBack = (LinearLayout) findViewById(R.id.articleShow_llbtnBack);
		ivHeadImg = (ImageView) findViewById(R.id.articleShow_ivHeadImg);
		tvName = (TextView) findViewById(R.id.articleShow_tvName);
		tvTime = (TextView) findViewById(R.id.articleShow_tvTime);
		tvClass = (TextView) findViewById(R.id.articleShow_tvClass);
		tvContent = (TextView) findViewById(R.id.articleShow_tvContent);
		tvCommentNum = (TextView) findViewById(R.id.commentNum);
		lvComment = (ExpandableListViewForScrollView) findViewById(R.id.articleShow_lvComment);
		llNotComment = (LinearLayout) findViewById(R.id.articleShow_llNotComment);
		llBtnComment = (LinearLayout) findViewById(R.id.articleShow_llBtnComment);
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		llbtnBack.setOnClickListener(btnOnClickListener);
		llBtnComment.setOnClickListener(btnOnClickListener);
		miniblog_edtext = (EditText) findViewById(R.id.miniblog_edtext);
		// With TYPE_NULL no soft keyboard opens, so the field acts as a button that launches the
		// publish screen.
		miniblog_edtext.setInputType(InputType.TYPE_NULL);// 屏蔽输入法，含有软键盘
		miniblog_edtext.setOnClickListener(btnOnClickListener);
		lvComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 打开评论详情  布局
				CommentInfo commentInfo = commInfos.get(groupPosition);
				// Position and reply count are saved because the detail screen works on the shared
				// static selectedCI and may change its reply count; request code 3 is handled in
				// onActivityResult.
				selectedPostion = groupPosition;
				MiniBlogCommentDetailActivity.selectedCI = commentInfo;
				commentNum = commentInfo.getChildrenCount();
				Intent intent = new Intent(OtherActivity_MiniBlog_Comments.this, MiniBlogCommentDetailActivity.class);
				startActivityForResult(intent, 3);
				// Returning true consumes the click, so the group does not collapse or expand.
				return true;
			}
		});
		miniblog_edtext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				miniblog_edtext.setInputType(InputType.TYPE_NULL);
				// Returning false lets the click listener still fire after the input type is
				// reset.
				return false;
			}
		});
	}

	// 刷新头部微博UI
	private void refreshBlogInforUI() {
		svContent.smoothScrollTo(0, 0);// 滑到ListView顶部
		// Uses the cached head bitmap when present; otherwise it decodes the file at the stored
		// path on every refresh.
		if (userInfo.getHeadBitmap() != null)
			ivHeadImg.setImageBitmap(userInfo.getHeadBitmap());
		else
			ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(userInfo.getHeadImgNavPath()));
		tvName.setText(userInfo.getNickname());
		tvTime.setText(TimeTool.getTimeNotss(blog.getPosttime()));
		tvClass.setText(blog.getType());
		// Post content is HTML; emoticon img tags are resolved by myImageGetter.
		tvContent.setText(Html.fromHtml(blog.getContent(), myImageGetter, null));
		tvCommentNum.setText("评论" + blog.getCommentCount() + "条");
		// This only hides the placeholder; nothing here shows it again.
		if (blog.getCommentCount() > 0)
		{
			llNotComment.setVisibility(View.GONE);
		}
	}

	/**
	 * @Description 网络加载更多评论
	 */
	private void loadComment() {

		new Thread() {
			@Override
			public void run() {
				// This runs on a worker thread and mutates commInfos, which the UI thread reads.
				// Pages hold 20 top-level comments, so the next page follows from the loaded count.
				int topCount = 0;
				for (CommentInfo ci : commInfos) {
					if (ci.getLevel() == 0) {
						topCount++;
					}
				}
				// Only level-0 entries count toward pages because replies are mixed into the list.
				// Worked example: 0 loaded asks for page 1, 20 loaded asks for (39/20)+1 = 2, and
				// 25 loaded asks for (44/20)+1 = 3.
				List<CommentInfo> newCommentInfos = service.getMiniBlogComments(blog.getMiniBlogId(), (topCount + 19) / 20 + 1);
				if (newCommentInfos != null) {
					commInfos.addAll(newCommentInfos);
					handler.sendEmptyMessage(6);
				} else {
					handler.sendEmptyMessage(7);
				}
			}

		}.start();
	}

	/**
	 * @Description 重新获取第一页评论
	 */
	private void refreshComment() {
		new Thread() {
			@Override
			public void run() {
				// A successful first-page fetch replaces the whole list. On failure the existing
				// list is kept, or an empty one is created so the UI code never meets null.
				List<CommentInfo> result = service.getMiniBlogComments(blog.getMiniBlogId(), 1);
				if (result != null) {
					commInfos = result;
					handler.sendEmptyMessage(4);
				} else {
					if (commInfos == null) {
						commInfos = new ArrayList<CommentInfo>();
					}
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	private void refreshCommentUI() {
		svContent.smoothScrollTo(0, 0);
		if (commInfos.size() > 0)
		{
			llNotComment.setVisibility(View.GONE);
		}
		adapter.refreshAll(commInfos);
		// Every group is expanded so replies are visible without tapping.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			lvComment.expandGroup(i);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				// The publish screen returns the new comment or reply under "comment".
				otherInfo = (CommentInfo) data.getExtras().getSerializable("comment");
				Info = otherInfo;
				// 得到评论个人信息,同时更新图片。
				UserInfo userInfor = UserManager.getInstance().getMyInfo();
				Info.setNickname(userInfor.getNickname());
				Info.setHeadpicNav(userInfor.getHeadImgNavPath());
				blog.setCommentCount(blog.getCommentCount() + 1);//微博评论+1
				// A reply is inserted after its parent's existing replies, just before the next
				// level-0 entry or at the end. Worked example: in [A(0), a1(1), B(0)], a reply to
				// A goes to index 2, before B.
				if (Info.getLevel() != 0)// 回复评论
				{
					for (int i = 0; i < commInfos.size(); i++) {
						if ((commInfos.get(i)).getCommentId() == Info.getParentId())
						{
							(commInfos.get(i)).setChildrenCount((commInfos.get(i)).getChildrenCount() + 1);
							// k runs up to size inclusive so that a parent with no later top-level
							// comment gets the reply appended at the end.
							for (int k = i + 1; k <= commInfos.size(); k++) {
								if (k == commInfos.size()) {
									commInfos.add(k, Info);
									break;
								}
								if (commInfos.get(k).getLevel() == 0 || k == commInfos.size()) {
									commInfos.add(k, Info);
									break;
								}
							}
							break;
						}
					}
				} else {
					// A new top-level comment goes to the front of the list.
					commInfos.add(0, Info);
				}
			}
			// Both refreshes run even when the publish screen was cancelled.
			refreshBlogInforUI();//先刷新微博信息，再刷新评论信息
			refreshCommentUI();//刷新评论UI
			break;
		case 3:
			// Result 111 means the detail screen deleted the comment; the count drops by the
			// comment plus its replies. Worked example: 10 − 1 − 3 = 6 for a comment with 3
			// replies.
			if (resultCode == 111) {
				commInfos.remove(selectedPostion);
				blog.setCommentCount(blog.getCommentCount() - 1 - commentNum);
				refreshBlogInforUI();
				refreshCommentUI();
			} else
			{
				// Otherwise the count is adjusted by the change in reply count. Worked example: 10
				// with 2 replies before and 4 after gives 10 − 2 + 4 = 12.
				blog.setCommentCount(blog.getCommentCount() - commentNum + MiniBlogCommentDetailActivity.selectedCI.getChildrenCount());
				refreshBlogInforUI();
				refreshCommentUI();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * {@link Html.ImageGetter} 显示字符串中包含的表情图片：
	 * 通过图片的名称从 {@link Global#FACEMAP} 拿到相应的资源ID
	 */
	private final Html.ImageGetter myImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable img = null;
			if (source != null) {
				// The emoticon name is the file name of src without its extension; only numeric
				// names are looked up in FACEMAP.
				String imgName = StringUtil.getNameByPathName(StringUtil.getPathFileName(source));
				if (StringUtil.isNumeric(imgName)) {
					int faceNum = Global.FACEMAP.get(Integer.valueOf(imgName).intValue());
					// A value of 0 means no mapped resource, so null is returned for that image.
					if (faceNum != 0) {
						img = getResources().getDrawable(faceNum);
						// Emoticons are drawn as 18dp squares to sit inline with the text.
						int size = PhoneInfo.dip2px(OtherActivity_MiniBlog_Comments.this, 18.0F);
						img.setBounds(0, 0, size, size);
					}
				}
			}
			return img;
		}
	};

	@Override
	public void finish() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("blog", blog);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		super.finish();
	}

	private final class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.articleShow_llbtnBack:
				finish();
				break;
			// The button and the text field both open the publish screen with the post id under
			// request code 2.
			case R.id.articleShow_llBtnComment://发送评论
				Intent intent = new Intent(OtherActivity_MiniBlog_Comments.this, OtherActivity_MiniBlog_PublishComment.class);
				intent.putExtra("blogID", blog.getMiniBlogId());
				startActivityForResult(intent, 2);
				break;
			case R.id.miniblog_edtext://发送评论
				intent = new Intent(OtherActivity_MiniBlog_Comments.this, OtherActivity_MiniBlog_PublishComment.class);
				intent.putExtra("blogID", blog.getMiniBlogId());
				startActivityForResult(intent, 2);
				break;
			default:
				break;
			}
		}
	}

	private final class RefreshListener implements PullToRefreshBase.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Both branches finish asynchronously and stop the refresh indicator through handler
			// messages 4 to 7.
			if (refreshSV.getRefreshMode() == 1) {
				refreshComment();// 下拉：刷新最新评论
			} else if (refreshSV.getRefreshMode() == 2) {
				loadComment();// 上拉：加载更多评论
			}
		}
	}

}
