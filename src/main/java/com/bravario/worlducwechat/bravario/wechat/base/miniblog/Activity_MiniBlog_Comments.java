/*
 * Shows one mini blog post with its comment list, and lets the user refresh, page, comment on,
 * move, edit or delete it. Post data and comments live in the shared MiniBlogDataManager
 * singleton. Worker threads call its methods and report back by posting integer codes to the
 * main-thread handler, which redraws the header through refreshBlogInforUI and the list through
 * refreshCommentUI. Child screens are started for results under request codes 0 to 3, and
 * onActivityResult syncs the data manager and the UI with what they changed. When opened with a
 * post id, the activity also hands the post's type, comment count and content back to its caller.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.bravario.worlducwechat.bravario.util.FaceImageGetter;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.comment.MiniBlogCommentDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ExpandableListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ImageLoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshBase;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshScrollView;

import java.util.List;

/**
 * 博文详情
 */
public class Activity_MiniBlog_Comments extends Activity {
    /**
     * Pull-to-refresh wrapper whose refresh mode decides between reloading and paging; its inner
     * ScrollView holds the inflated header.
     */
    private PullToRefreshScrollView refreshSV;
    private ScrollView svContent;

    private ExpandableListViewForScrollView lvComment;
    /**
     * Placeholder shown only when the comment list is empty; refreshCommentUI toggles it.
     */
    private LinearLayout llNotComment;
    private LinearLayout llBtnComment;//评论按钮
    //头部
    private LinearLayout llbtnBack;
    private ImageView imgMenuMore;
    private ImageView ivHeadImg;
    private TextView tvName;
    private TextView tvClass;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvCommentNum;
    /**
     * Current user's profile from UserManager; the header shows this user's avatar and nickname
     * rather than fields of the post.
     */
    private UserInfo userInfo;
    private MiniBlogCommentExListAdapter adapter;
    /**
     * Comment groups, reassigned from the data manager after each fetch; group clicks index into
     * it by position.
     */
    private List<CommentInfo> commInfos;
    /**
     * The post being shown, read from dataManager.getOpMiniBlog() or set by getMiniblogInfor on a
     * worker thread.
     */
    MiniBlog blog;
    /**
     * Created only when the activity is opened with a post id; while non-null, onActivityResult
     * reports the post back to the caller.
     */
    private Intent returnIntent;
    /**
     * Reply count of the comment opened in the detail screen, captured before launch and passed to
     * updateComment when that screen returns.
     */
    int commentNum;


    /**
     * Group index of the comment last opened, used to delete it when the detail screen returns
     * 111.
     */
    private int selectedPostion;
    private EditText miniblog_edtext;


    MiniBlogDataManager dataManager;
    ImageLoadingDialog dialog;
    private int tvContentWidth;

    /**
     * Zero, the default when the extra is missing, means the post already held by the data manager
     * is shown.
     */
    int miniBlogId;//传过来的要显示的名博的ID
    FaceImageGetter ImageGetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.miniblog_activity_comment);

        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
        dataManager = MiniBlogDataManager.getInstance();
        userInfo = UserManager.getInstance().getMyInfo();
        // commInfos has not been assigned yet at this point; the adapter receives real rows later
        // through refreshAll in refreshCommentUI.
        adapter = new MiniBlogCommentExListAdapter(this, commInfos, dataManager, handler);
        ImageGetter = new FaceImageGetter(this);
        initView();


        miniBlogId = getIntent().getIntExtra("miniblogId", 0);
        // A non-zero id means the post must be fetched first, and drawing waits for message 8.
        // With zero, the data manager already holds the post, so the header is drawn now and
        // comments are fetched in the background.
        if (miniBlogId != 0) {

            getMiniblogInfor();
            returnIntent = new Intent();
        } else {
            refreshBlogInforUI();
            refreshComment();
        }
        lvComment.setAdapter(adapter);
        // Loading dialog shared by the move and delete flows; touching outside it does not dismiss
        // it.
        dialog = new ImageLoadingDialog(Activity_MiniBlog_Comments.this);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void refrsh() {
        refreshBlogInforUI();
        refreshComment();
    }

    private void getMiniblogInfor() {
        // Network work runs off the main thread, and results reach the UI only through handler
        // message 8. If any step throws, the trace is printed and no message is sent, so the
        // screen keeps whatever it showed.
        new Thread() {
            @Override
            public void run() {
                MiniBlogService miniBlogService = new MiniBlogService();
                dataManager.refreshAllData();
                try {
                    blog = miniBlogService.getMiniBlogDetailById(miniBlogId);
                    // The detail has no comment count; the caller passes it along.
                    blog.setCommentCount(getIntent().getIntExtra("commentCount", 0));
                    // The id and post are stored in the data manager before message 8 is sent,
                    // because refrsh reads the post back from the manager rather than from the
                    // blog field.
                    dataManager.setMiniBlogOpId(miniBlogId);
                    dataManager.SetOpMiniBlog(blog);
                    handler.sendEmptyMessage(8);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void initView() {
        // Inflated without a parent and added as the scroll view's content. Attaching it before
        // the lookups below lets the activity's findViewById reach any of those ids that live in
        // this header.
        View view = LayoutInflater.from(this).inflate(R.layout.miniblog_comment_header, null);
        refreshSV = (PullToRefreshScrollView) findViewById(R.id.articleShow_svContent);
        refreshSV.setOnRefreshListener(new RefreshListener());

        svContent = refreshSV.getRefreshableView();
        svContent.addView(view);
        imgMenuMore = (ImageView) findViewById(R.id.articleShow_imgMenuMore);
        imgMenuMore.setVisibility(View.VISIBLE);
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
        imgMenuMore.setOnClickListener(btnOnClickListener);
        llbtnBack.setOnClickListener(btnOnClickListener);
        llBtnComment.setOnClickListener(btnOnClickListener);

        lvComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // The comment reaches the detail screen through its static selectedCI field rather
                // than the intent. The position and reply count are remembered for request 3 in
                // onActivityResult. Returning true consumes the click, so the group does not
                // collapse on tap.
                CommentInfo commentInfo = commInfos.get(groupPosition);
                selectedPostion = groupPosition;
                MiniBlogCommentDetailActivity.selectedCI = commentInfo;
                commentNum = commentInfo.getChildrenCount();
                Intent intent = new Intent(Activity_MiniBlog_Comments.this, MiniBlogCommentDetailActivity.class);
                startActivityForResult(intent, 3);
                return true;
            }
        });
        // Screen width in pixels less a 20 dp margin.
        tvContentWidth = PhoneInfo.getPixelWidth() - PhoneInfo.dip2px(this, 20.0F);
        miniblog_edtext = (EditText) findViewById(R.id.miniblog_edtext);
        // Input type 0 keeps the soft keyboard from opening. The field instead acts as a button
        // that opens the comment editor through the click listener.
        miniblog_edtext.setInputType(0);
        miniblog_edtext.setOnClickListener(btnOnClickListener);
        miniblog_edtext.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The type is reset on each touch, and false is returned so the event still
                // reaches the click listener.
                miniblog_edtext.setInputType(0);
                return false;
            }
        });
    }

    /**
     * 刷新博文UI
     */
    private void refreshBlogInforUI() {
        // Reads the post from the data manager each time, so a caller must have stored one there
        // first.
        svContent.smoothScrollTo(0, 0);
        blog = dataManager.getOpMiniBlog();

        ivHeadImg.setImageBitmap(userInfo.getHeadBitmap());
        tvName.setText(userInfo.getNickname());
        tvTime.setText(TimeTool.getTimeNotss(blog.getPosttime()));
        tvClass.setText(blog.getType());
        // Content is parsed as HTML, and FaceImageGetter supplies the drawables for its img tags.
        tvContent.setText(Html.fromHtml(blog.getContent(), ImageGetter, null));
        tvCommentNum.setText("评论" + blog.getCommentCount() + "条");

        // Only the field is updated here; the adapter sees the new list when refreshCommentUI
        // runs.
        commInfos = dataManager.getComment();


    }

    /**
     * Pull-up paging. It appends comments through the data manager and posts 6 on success or 7 on
     * failure; 6 redraws the header and the comment list.
     */
    private void loadComment() {
        new Thread() {
            @Override
            public void run() {
                if (dataManager.loadComment()) {

                    commInfos = dataManager.getComment();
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
                // Pull-down reload, which posts 4 to redraw the list or 5 on failure. Unlike
                // loadComment, its success path does not redraw the header.
                if (dataManager.refreshCommnet()) {

                    commInfos = dataManager.getComment();
                    handler.sendEmptyMessage(4);
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        }.start();
    }

    private void refreshCommentUI() {
        svContent.smoothScrollTo(0, 0);
        commInfos = dataManager.getComment();
        // refreshAll hands the adapter the latest list, and each group is then expanded so replies
        // appear beneath each comment.
        adapter.refreshAll(commInfos);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            lvComment.expandGroup(i);
        }

        // The count comes from the post's comment count, not from the number of loaded rows.
        tvCommentNum.setText("评论" + blog.getCommentCount() + "条");

        if (commInfos.size() > 0)
            llNotComment.setVisibility(View.GONE);
        else
            llNotComment.setVisibility(View.VISIBLE);


    }

    /**
     * 页面跳转接收返回结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 moves the post to another type, 1 edits it, 2 adds a comment and 3
        // returns from comment detail. Only cases 0 and 3 look at resultCode.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    dialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            // The move runs on a worker thread and posts 0 on success or 1 on
                            // failure.
                            if (dataManager.moveMiliBlog()) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }.start();
                    dialog.dismiss();
                }
                break;
            case 1:
                refreshBlogInforUI();
                break;
            case 2:
                refreshBlogInforUI();
                refreshCommentUI();
                break;
            case 3:
                // Result 111 from the detail screen deletes the comment at the remembered
                // position. Any other result writes back selectedCI with the reply count captured
                // before launch.
                if (resultCode == 111) {

                    dataManager.deleteComment(selectedPostion);
                    refreshBlogInforUI();
                    refreshCommentUI();

                } else {
                    dataManager.updateComment(MiniBlogCommentDetailActivity.selectedCI, commentNum);
                    refreshBlogInforUI();
                    refreshCommentUI();

                }

                break;


            default:
                break;
        }
        // Runs after every result, cancelled ones included, so a caller that opened this screen by
        // id gets the current type, comment count and content under result code 4. The local blog
        // shadows the field and is read fresh from the data manager.
        if (returnIntent != null) {
            MiniBlog blog = dataManager.getOpMiniBlog();
            returnIntent.putExtra("typeId", blog.getTypeId());
            returnIntent.putExtra("commentNum", blog.getCommentCount());
            returnIntent.putExtra("content", blog.getContent());
            setResult(4, returnIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * One listener serves the back button, the menu icon, the comment button and the input field,
     * dispatching on the view id.
     */
    final private class BtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.articleShow_llbtnBack:
                    finish();
                    break;
                case R.id.articleShow_imgMenuMore:
                    final MiniBlogMenuDialog menuDialog = new MiniBlogMenuDialog(
                            Activity_MiniBlog_Comments.this, imgMenuMore);
                    menuDialog.show();

                    // The dialog's buttons are looked up after show(), once its content view
                    // exists.
                    LinearLayout llBtnMove = (LinearLayout) menuDialog
                            .findViewById(R.id.dialog_aritclemenu_llBtnMove);
                    LinearLayout llBtnEdit = (LinearLayout) menuDialog
                            .findViewById(R.id.dialog_aritclemenu_llBtnEdit);
                    LinearLayout llBtnDelete = (LinearLayout) menuDialog
                            .findViewById(R.id.dialog_aritclemenu_llBtnDelete);


                    // Each menu choice starts its own flow, and the menu is dismissed afterwards
                    // whichever button was hit.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.dialog_aritclemenu_llBtnMove:
                                    Intent intent = new Intent(Activity_MiniBlog_Comments.this,
                                            Activity_MiniBlog_SelectType.class);

                                    startActivityForResult(intent, 0);
                                    break;
                                case R.id.dialog_aritclemenu_llBtnDelete:
                                    final MessageFormDialog mfDialog = new MessageFormDialog(
                                            Activity_MiniBlog_Comments.this);
                                    mfDialog.show();
                                    mfDialog.setFormMessage("确定删除微博？");
                                    // On confirm, deletion runs on a worker thread that posts 2 or
                                    // 3. Message 2 sets result 2 and closes this screen.
                                    mfDialog.setOnBtnCommitClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.show();
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    if (dataManager.deleteMiniBlog()) {
                                                        handler.sendEmptyMessage(2);
                                                    } else {
                                                        handler.sendEmptyMessage(3);
                                                    }
                                                }
                                            }.start();
                                            mfDialog.dismiss();
                                            dialog.dismiss();
                                        }
                                    });
                                    break;
                                case R.id.dialog_aritclemenu_llBtnEdit:
                                    Intent intent1 = new Intent(Activity_MiniBlog_Comments.this,
                                            Activity_MiniBlog_Publish.class);
                                    // The edit flag is set in the shared data manager before the
                                    // publish screen opens. Its return arrives as request 1, which
                                    // redraws the header.
                                    dataManager.setIsMiniBlogEdit(true);

                                    startActivityForResult(intent1, 1);
                                    break;
                            }
                            menuDialog.dismiss();
                        }
                    };

                    llBtnMove.setOnClickListener(onClickListener);
                    llBtnDelete.setOnClickListener(onClickListener);
                    llBtnEdit.setOnClickListener(onClickListener);
                    break;
                case R.id.articleShow_llBtnComment:
                    Intent btnIntent = new Intent(Activity_MiniBlog_Comments.this,
                            Activity_MiniBlog_PublishComment.class);
                    startActivityForResult(btnIntent, 2);
                    break;
                // Tapping the read-only field does the same as the comment button.
                case R.id.miniblog_edtext:
                    Intent edIntent = new Intent(Activity_MiniBlog_Comments.this,
                            Activity_MiniBlog_PublishComment.class);
                    startActivityForResult(edIntent, 2);
                    break;
            }
        }

    }

    /**
     * Routes the pull gesture to refreshComment or loadComment. Any other mode value is ignored.
     */
    final private class RefreshListener implements PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh() {
            // 1: 下拉刷新, 2: 上拉加载
            if (refreshSV.getRefreshMode() == 1) {
                refreshComment();
            } else if (refreshSV.getRefreshMode() == 2) {
                loadComment();
            }
        }

    }

    /**
     * Created during the activity's construction on the main thread, so every handled message runs
     * on the UI thread, where views may be touched. Codes: 0/1 move, 2/3 delete, 4/5 refresh, 6/7
     * load more, 8 post fetched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(getApplicationContext(), "移动成功", 0).show();
                    refreshBlogInforUI();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "移动失败,请检查网络", 0).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "删除成功", 0).show();
                    setResult(2);
                    finish();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "删除失败，请检查网络", 0).show();
                    break;
                case 4:
                    // Each refresh or load reply first ends the pull animation, whether it
                    // succeeded or not.
                    refreshSV.onRefreshComplete();
                    refreshCommentUI();
                    break;
                case 5:
                    refreshSV.onRefreshComplete();
                    // A failure shows a toast only when the data manager reports the network down;
                    // other failures stay silent.
                    if (!dataManager.getIsNetworkOk())
                        Toast.makeText(getApplicationContext(), "刷新失败，请检查网络", 0).show();
                    break;
                case 6:
                    refreshSV.onRefreshComplete();
                    Toast.makeText(getApplicationContext(), "加载成功", 0).show();
                    refreshBlogInforUI();
                    refreshCommentUI();
                    break;
                case 7:
                    refreshSV.onRefreshComplete();
                    if (!dataManager.getIsNetworkOk())
                        Toast.makeText(getApplicationContext(), "加载失败，请检查网络", 0).show();
                    break;
                case 8:
                    // The post has been fetched: this draws the header, then starts a comment
                    // refresh whose result comes back as 4 or 5.
                    refrsh();
                    break;
            }
        }

    };


}
