/*
 * Shows one mini-blog post and its comments, and lets the user open, reply to and publish
 * comments. The post comes from the launching intent, and the header shows the user currently
 * being viewed, taken from UserManager. Comments are fetched on worker threads through
 * MiniBlogService. Those threads post message codes to a main-thread Handler, which redraws the
 * header and the expandable comment list. Results from the publish screen (request 2) and the
 * comment-detail screen (request 3) update the local list and the comment count without
 * refetching. Pressing back hands the possibly changed blog to the caller.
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

import java.util.List;

/**
 * 微志详情页面
 */
public class UserActivity_MiniBlog_Comments extends Activity {

    /**
     * Gets the activity's handler so it can post its own message codes, and is given the comment
     * list through refreshAll after each fetch.
     */
    private OtherMiniBlogCommentExListAdapter adapter;

    private LinearLayout llbtnBack;
    private PullToRefreshScrollView refreshSV;
    private ScrollView svContent;

    private ImageView ivHeadImg;
    private TextView tvName;
    private TextView tvTime, tvClass;
    private TextView tvContent;
    private TextView tvCommentNum;
    private ExpandableListViewForScrollView lvComment;
    private LinearLayout llNotComment;

    private LinearLayout llBtnComment;
    /**
     * 评论按钮绑定EditText
     */
    private EditText miniblog_edtext;
    /**
     * 服务
     */
    private MiniBlogService service;
    //存储被选中的blog
    MiniBlog blog;

    private UserInfo userInfo;

    /**
     * Flat comment list: top-level entries have level 0, and each reply sits after its parent,
     * before the next level-0 entry. refreshComment replaces this list and loadComment appends to
     * it.
     */
    private List<CommentInfo> commInfos;

    /**
     * The publish screen's returned comment; Info always points to the same object.
     */
    private CommentInfo otherInfo;
    private CommentInfo Info;
    List<CommentInfo> subComments;
    /**
     * 被选中分组的位置
     */
    private int selectedPostion;
    /**
     * Child count of the clicked comment, captured before the detail screen opens, so the change
     * can be computed when it returns.
     */
    private int commentNum;

    /**
     * 进度对话框
     */
    ImageLoadingDialog dialog;
    /**
     * 主线程更新UI
     */
    private Handler handler = new Handler() {
        // Codes 0 and 1 report a move, 2 and 3 a delete (2 also closes the page), 4 and 5 a
        // first-page refresh, 6 and 7 a load-more, and 8 a comment added elsewhere. Codes 4 to 7
        // stop the pull indicator whether the fetch succeeded or not.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "移动成功", Toast.LENGTH_SHORT).show();
                    refreshBlogInforUI();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "移动失败,请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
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
                    Toast.makeText(getApplicationContext(), "加载成功", Toast.LENGTH_SHORT).show();
                    refreshBlogInforUI();
                    refreshCommentUI();
                    break;
                case 7:
                    refreshSV.onRefreshComplete();
                    break;
                case 8:
                    blog.setCommentCount(blog.getCommentCount() + 1);
                    refreshBlogInforUI();
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.miniblog_activity_comment);
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
        blog = new MiniBlog();
        Intent intent = getIntent();
        // Replaces the blank MiniBlog with the "miniBlog" serializable extra, so the caller must
        // supply extras.
        blog = (MiniBlog) intent.getExtras().getSerializable("miniBlog");

        service = new MiniBlogService();
        // The header shows the user being looked at, not the signed-in user.
        userInfo = UserManager.getInstance().getNowLookUserInfo();

        // No comments have loaded yet; they reach the adapter through refreshAll when
        // refreshComment's worker posts code 4.
        adapter = new OtherMiniBlogCommentExListAdapter(this, commInfos, service, handler);
        initView();
        refreshBlogInforUI();
        // Asynchronous: the list is filled later on the main thread, so attaching the adapter
        // afterwards is fine.
        refreshComment();
        lvComment.setAdapter(adapter);


        dialog = new ImageLoadingDialog(this);
        dialog.setCanceledOnTouchOutside(false);

    }

    private void initView() {
        // The header is inflated without a parent and then added to the scroll view. Because it is
        // then part of the content view, the findViewById calls below also find its views.
        View view = LayoutInflater.from(this).inflate(R.layout.miniblog_comment_header, null);
        refreshSV = (PullToRefreshScrollView) findViewById(R.id.articleShow_svContent);
        refreshSV.setOnRefreshListener(new RefreshListener());

        svContent = refreshSV.getRefreshableView();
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
        // TYPE_NULL keeps the soft keyboard from opening, so tapping the box only opens the
        // publish screen.
        miniblog_edtext.setInputType(InputType.TYPE_NULL);
        miniblog_edtext.setOnClickListener(btnOnClickListener);

        // The clicked comment reaches the detail screen through the static selectedCI field rather
        // than the intent. Returning true suppresses the default expand/collapse, so groups stay
        // expanded.
        lvComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                CommentInfo commentInfo = commInfos.get(groupPosition);
                UserActivity_MiniBlog_Comments.this.selectedPostion = groupPosition;
                MiniBlogCommentDetailActivity.selectedCI = commentInfo;
                commentNum = commentInfo.getChildrenCount();
                Intent intent = new Intent(UserActivity_MiniBlog_Comments.this, MiniBlogCommentDetailActivity.class);
                startActivityForResult(intent, 3);
                return true;
            }
        });
        // Resets the input type on each touch. Returning false lets the click reach the click
        // listener.
        miniblog_edtext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                miniblog_edtext.setInputType(InputType.TYPE_NULL);
                return false;
            }
        });
    }

    /**
     * 刷新博客基本信息UI
     */
    private void refreshBlogInforUI() {
        // Scrolls to the top and shows the cached head bitmap, falling back to decoding the image
        // file at the nav path.
        svContent.smoothScrollTo(0, 0);
        if (userInfo.getHeadBitmap() != null) {
            ivHeadImg.setImageBitmap(userInfo.getHeadBitmap());
        } else {
            ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(userInfo.getHeadImgNavPath()));
        }
        tvName.setText(userInfo.getNickname());
        tvTime.setText(TimeTool.getTimeNotss(blog.getPosttime()));
        tvClass.setText(blog.getType());
        // Passing myImageGetter makes img tags in the content render as emoticon drawables.
        tvContent.setText(Html.fromHtml(blog.getContent(), myImageGetter, null));
        tvCommentNum.setText("评论" + blog.getCommentCount() + "条");

        // The no-comment placeholder is only ever hidden here, never shown again.
        if (blog.getCommentCount() > 0) {
            llNotComment.setVisibility(View.GONE);
        }
    }

    private void loadComment() {
        new Thread() {
            @Override
            public void run() {
                // Passes the current list to the service instead of a page number. The result is
                // appended, and code 6 redraws both the header and the list.
                List<CommentInfo> newCommentInfos = service.getMiniBlogComments(blog.getMiniBlogId(), commInfos);
                if (newCommentInfos != null) {
                    commInfos.addAll(newCommentInfos);
                    handler.sendEmptyMessage(6);
                } else {
                    handler.sendEmptyMessage(7);
                }
            }
        }.start();
    }

    private void refreshComment() {
        new Thread() {
            @Override
            public void run() {
                // Always requests page 1, and the whole list reference is replaced with the
                // result.
                List<CommentInfo> newCommentInfos = service.getMiniBlogComments(blog.getMiniBlogId(), 1);
                if (newCommentInfos != null) {
                    commInfos = newCommentInfos;
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        }.start();
    }

    /**
     * Every group is expanded after the adapter reloads, so replies show without tapping.
     */
    private void refreshCommentUI() {
        svContent.smoothScrollTo(0, 0);
        if (commInfos.size() > 0) {
            llNotComment.setVisibility(View.GONE);
        }
        adapter.refreshAll(commInfos);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            lvComment.expandGroup(i);
        }
    }





    /**
     * Maps the pull direction to a full reload or to appending the next comments.
     */
    private final class RefreshListener implements PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh() {
            // 1: 下拉刷新, 2: 上拉加载更多
            if (refreshSV.getRefreshMode() == 1) {
                refreshComment();
            } else if (refreshSV.getRefreshMode() == 2) {
                loadComment();
            }
        }
    }

    /**
     * The back button finishes without setting a result, unlike onBackPressed. The comment bar and
     * the edit box both open the publish screen with the blog id under request code 2.
     */
    private final class BtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.articleShow_llbtnBack:
                    finish();
                    break;
                case R.id.articleShow_llBtnComment:
                case R.id.miniblog_edtext:
                    Intent intent = new Intent(UserActivity_MiniBlog_Comments.this, OtherActivity_MiniBlog_PublishComment.class);
                    intent.putExtra("blogID", blog.getMiniBlogId());
                    startActivityForResult(intent, 2);
                    break;
            }
        }

    }

    /**
     * The header and list are redrawn for request 2 even when the result is not OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // 从评论界面返回的回调处理
                if (resultCode == RESULT_OK) {
                    // The returned comment is stamped with the signed-in user's nickname and head
                    // path, and the blog's count rises by one.
                    otherInfo = (CommentInfo) data.getExtras().getSerializable("comment");
                    Info = otherInfo;
                    UserInfo userInfor = UserManager.getInstance().getMyInfo();
                    Info.setNickname(userInfor.getNickname());
                    Info.setHeadpicNav(userInfor.getHeadImgNavPath());
                    blog.setCommentCount(blog.getCommentCount() + 1);
                    // A level-0 comment goes to the front. A reply is placed after its parent,
                    // before the next level-0 entry, or at the end of the list. Example: for
                    // [A(0), a1(1), B(0)], a reply to A is inserted at index 2, before B. If no
                    // parent id matches, the count still rises but nothing is inserted.
                    if (Info.getLevel() != 0) {
                        for (int i = 0; i < commInfos.size(); i++) {
                            if (commInfos.get(i).getCommentId() == Info.getParentId()) {
                                commInfos.get(i).setChildrenCount(commInfos.get(i).getChildrenCount() + 1);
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
                    } else commInfos.add(0, Info);

                }
                refreshBlogInforUI();//更新评论个数
                if (commInfos != null) {
                    refreshCommentUI();
                }
                break;
            case 3:
                // With result code 111 the clicked group is removed, and the count drops by one
                // plus its captured children. Example: a count of 10 with a 3-reply comment
                // removed gives 6.
                if (resultCode == 111) {
                    commInfos.remove(selectedPostion);
                    blog.setCommentCount(blog.getCommentCount() - 1 - commentNum);
                    refreshBlogInforUI();
                    refreshCommentUI();
                } else {
                    // Otherwise the count is adjusted by the change in child count. Example: 10
                    // total, the comment had 3 replies and now has 1, giving 8.
                    blog.setCommentCount(blog.getCommentCount() - commentNum + MiniBlogCommentDetailActivity.selectedCI.getChildrenCount());
                    refreshBlogInforUI();
                    refreshCommentUI();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The blog is returned under "blog" with RESULT_OK, so the caller sees updated counts.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("blog", blog);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 处理微志或评论内容中表情
     */
    private final Html.ImageGetter myImageGetter = new Html.ImageGetter() {

        // Takes a name from the source path through StringUtil. A numeric name is looked up in
        // Global.FACEMAP, and a zero result is treated as no face.
        @Override
        public Drawable getDrawable(String source) {
            Drawable img = null;

            if (source != null) {
                String imgName = StringUtil.getNameByPathName(StringUtil
                        .getPathFileName(source));
                if (StringUtil.isNumeric(imgName)) {
                    int faceNum = Global.FACEMAP.get(Integer.valueOf(imgName).intValue());
                    if (faceNum != 0) {
                        img = UserActivity_MiniBlog_Comments.this.getResources().getDrawable(faceNum);
                        // Bounds must be set or the span has no size. Faces are drawn as 18 dp
                        // squares converted to pixels.
                        int size = PhoneInfo.dip2px(UserActivity_MiniBlog_Comments.this, 18.0F);
                        img.setBounds(0, 0, size, size);
                    }
                }

            }

            return img;
        }
    };
}
