/*
 * Shows one video's details and its paged comment list, drawing from a local database copy when
 * one exists and otherwise from the network. onCreate binds the views and then initDate picks the
 * path: a stored video is shown at once and its first comment page is fetched, while a missing one
 * is fetched by loadOnlineInfo, which also stores the result. Background threads never touch
 * views; they post results and message codes to the handler, which runs refreshUI,
 * refreshCommentUI, the refresh-complete call and error notices on the UI thread. Pull-down
 * reloads the whole video, pull-up appends the next comment page, and results from the comment
 * screens edit commInfos and the comment count in place.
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
import android.view.LayoutInflater;
import android.view.View;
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
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentExListAdapter;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentPublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentService;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.model.VideoInfo;
import com.bravario.worlducwechat.bravario.wechat.view.AlertFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ExpandableListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshBase;
import com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 非课堂视频观看页
 */
public class OtherVideoShowActivity extends Activity {

    /**
     * Message codes for the handler; they share the handler's switch with the Global codes, so
     * they must not equal any of those.
     */
    private final static int SET_VIDEO_URL = 0xe1;  //设置视频路径
    private final static int SET_VIDEO_THUMB = 0xe2;    //设置视频预览图
    private final static int UPDATE_COMMENT_UI = 0xe0;
    private final static int NOT_CHECK_VIDEO = 0x4d1;

    private UserInfo userInfo;
    private VideoInfo videoInfo;
    private VideoService videoService;
    private CommentService commentService;

    private PullToRefreshScrollView refreshSV;
    private FrameLayout flLoading;
    private ScrollView svContent;
    private LinearLayout llbtnBack, llBtnComment, llNotComment;
    private TextView tvTitle, tvName, tvTime, tvClass, tvDescription, tvCommentNum,
            tvReadNum;
    private ImageView ivHeadImg, ivPic;

    private ExpandableListViewForScrollView lvComment;
    private CommentExListAdapter clAdapter;

    /**
     * Set by a pull-down refresh so that loadOnlineInfo ends the spinner when it finishes.
     */
    private boolean isRefreshing = false;
    /**
     * Marks that a comment fetch came from a pull-up, so loadOnlineComment both ends the spinner
     * and, on failure, rolls back the page number.
     */
    private boolean isLoadComm = false;
    /**
     * 1-based comment page number; page 1 is the first one fetched, and each pull-up asks for the
     * next.
     */
    private int nowReadCommNum = 1;

    /**
     * The comment list shown by the adapter; loadOnlineInfo may replace it with a new list object,
     * so every refresh passes it to the adapter again through refreshAll.
     */
    private List<CommentInfo> commInfos;

    private String picNavPath;
    private int nowVideoId;

    public boolean isTranfer = false;
    private RelativeLayout rlPlay;
    /**
     * Group index of the comment opened in the detail screen, used to remove it when that screen
     * reports a deletion; -1 until a comment is clicked.
     */
    private int selectedPostion = -1;

    private JZVideoPlayerStandard jzVideoPlayerStandard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_other_activity_show);
        // initView must run first because initDate sets an adapter and content on the views it
        // looks up.
        initView();
        initDate();
    }

    // 设置界面
    private void initView() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.video_view_videoshow_content, null);
        // The inflated content is added to the refreshable scroll view before the lookups below,
        // so its views are part of the activity's hierarchy when findViewById runs.
        refreshSV = (PullToRefreshScrollView) findViewById(R.id.videoShow_svContent);
        refreshSV.setOnRefreshListener(new RefreshListener());
        svContent = refreshSV.getRefreshableView();
        svContent.addView(view);
        svContent.setOverScrollMode(View.OVER_SCROLL_NEVER);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
        llbtnBack = (LinearLayout) findViewById(R.id.videoShow_llbtnBack);
        tvTitle = (TextView) findViewById(R.id.videoShow_tvTitle);
        ivHeadImg = (ImageView) findViewById(R.id.videoShow_ivHeadImg);
        ivPic = (ImageView) findViewById(R.id.videoShow_ivPic);
        tvName = (TextView) findViewById(R.id.videoShow_tvName);
        tvTime = (TextView) findViewById(R.id.videoShow_tvTime);
        tvClass = (TextView) findViewById(R.id.videoShow_tvClass);
        tvDescription = (TextView) findViewById(R.id.videoShow_tvDescription);
        tvCommentNum = (TextView) findViewById(R.id.videoShow_tvCommentNum);
        lvComment = (ExpandableListViewForScrollView) findViewById(R.id.videoShow_lvComment);
        llBtnComment = (LinearLayout) findViewById(R.id.videoShow_llBtnComment);
        llNotComment = (LinearLayout) findViewById(R.id.videoShow_llNotComment);
        rlPlay = (RelativeLayout) findViewById(R.id.videoShow_rlPlay);
        BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
        llbtnBack.setOnClickListener(btnOnClickListener);
        llBtnComment.setOnClickListener(btnOnClickListener);
        rlPlay.setOnClickListener(btnOnClickListener);

    }

    // 加载数据
    private void initDate() {
        userInfo = new UserInfo();
        // The poster's identity comes only from the launching intent; a missing id gives -1.
        userInfo.setBravarioId(getIntent().getIntExtra("userId", -1));
        userInfo.setNickname(getIntent().getStringExtra("userNickName"));
        userInfo.setHeadImgNavPath(getIntent().getStringExtra("headImgNavPath"));
        GlobalSet.setIntoIndex(ivHeadImg, this, userInfo.getBravarioId());
        GlobalSet.setIntoIndex(tvName, this, userInfo.getBravarioId());


        videoService = new VideoService();
        commentService = new CommentService();

        commInfos = new ArrayList<CommentInfo>();
        clAdapter = new CommentExListAdapter(this, commInfos, commentService, 1);
        lvComment.setAdapter(clAdapter);
        lvComment.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The clicked comment reaches the detail screen through a static field, not the
                // intent, so that screen works on this same object; request code 1 routes its
                // result to onActivityResult.
                CommentInfo commentInfo = commInfos.get(groupPosition);
                selectedPostion = groupPosition;
                Intent intent = new Intent(OtherVideoShowActivity.this,
                        CommentDetailActivity.class);
                CommentDetailActivity.selectedCI = commentInfo;
                startActivityForResult(intent, 1);
                // Returning true marks the click as handled, so the list skips its own expand and
                // collapse and groups stay expanded.
                return true;
            }
        });

        // A missing id gives 0, which then goes to both the local lookup and the network fetch.
        nowVideoId = getIntent().getIntExtra("videoId", 0);

        loadDBInfo(); // pull DB
        // No stored copy: the network fetch runs in the background while the title, preview
        // picture and comment count from the intent fill the screen under the loading overlay.
        if (videoInfo == null) {
            loadOnlineInfo(); // pull NetWork
            int commentCount = getIntent().getIntExtra("commentCount", 0);
            tvTitle.setText(Html.fromHtml(getIntent().getStringExtra("title")));
            flLoading.setVisibility(View.VISIBLE);
            picNavPath = getIntent().getStringExtra("picNavPath");
            if (!StringUtil.isEmpty(picNavPath)) {
                ivPic.setImageBitmap(BitmapFactory.decodeFile(picNavPath));
            }
            // Hides the empty-comments placeholder early when the intent says comments exist,
            // before any are loaded.
            if (commentCount > 0)
                llNotComment.setVisibility(View.GONE);
        } else {
            refreshUI();
            if (videoInfo.getCommentCount() > 0) {
                // A stored video needs only its comments fetched, starting again from the first
                // page.
                nowReadCommNum = 1;
                loadOnlineComment();
            }
        }

    }

    // 刷新界面
    private void refreshUI() {
        // Runs only on the UI thread, either straight from initDate or through the REFRESHING_UI
        // message.
        flLoading.setVisibility(View.GONE);
        tvTitle.setText(Html.fromHtml(videoInfo.getTitle()));
        if (!StringUtil.isEmpty(videoInfo.getPicNavPath())) {
            ivPic.setImageBitmap(BitmapFactory.decodeFile(videoInfo.getPicNavPath()));
        }
        // The head image and name come from the intent-built userInfo, not from videoInfo.
        ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(userInfo.getHeadImgNavPath()));
        tvName.setText(userInfo.getNickname());
        tvTime.setText(TimeTool.getTimeNotss(videoInfo.getCreateDate()));
        tvClass.setText(videoInfo.getSpacemenuname());
        tvDescription.setText(Html.fromHtml(videoInfo.getDescription()));
        // The count label uses the stored count, which can differ from the number of comments
        // loaded so far.
        tvCommentNum.setText("评论" + videoInfo.getCommentCount() + "条");
        if (videoInfo.getCommentCount() > 0)
            llNotComment.setVisibility(View.GONE);

        clAdapter.refreshAll(commInfos);
        // Every group is expanded after each refresh so that replies show without a tap.
        for (int i = 0; i < clAdapter.getGroupCount(); i++) {
            lvComment.expandGroup(i);
        }
        // Jumps back to the top, so a pull-down reload ends at the start of the content.
        svContent.smoothScrollTo(0, 0);
    }

    // 加载评论
    private void loadOnlineComment() {
        new Thread() {
            public void run() {
                try {
                    // Reads nowReadCommNum as it stands when the thread runs; the pull-up handler
                    // raises it before starting this fetch.
                    final List<CommentInfo> newComms = commentService.getVideoCommentInfos(
                            videoInfo.getVideoId(), nowReadCommNum);
                    // Pages are appended in the order they arrive, on the UI thread that reads
                    // the same list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            commInfos.addAll(newComms);
                        }
                    });
                    // Sent after the post above through the same handler, so the refresh runs
                    // after the new page has been appended.
                    handler.sendEmptyMessage(UPDATE_COMMENT_UI);
                    if (isLoadComm) {
                        isLoadComm = false;
                        // The spinner closes 2000 ms later rather than at once.
                        handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed pull-up keeps its page for the next pull and closes the spinner.
                    if (isLoadComm) {
                        isLoadComm = false;
                        nowReadCommNum--;
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                        handler.sendEmptyMessage(Global.REFRESHING_COMPLETE);
                    }
                }
            }
        }.start();

    }

    // 加载视频
    private void loadOnlineInfo() {
        new Thread() {
            public void run() {
                try {
                    // Overwrites the field from this thread; the UI reads it only after the
                    // REFRESHING_UI message.
                    videoInfo = videoService
                            .getVideoInfoByVideoId(nowVideoId);

                    if (videoInfo == null) {
                        // 无数据删除视频
                        handler.sendEmptyMessage(NOT_CHECK_VIDEO);
                        return;
                    }

                    if (videoInfo.getCommentCount() > 0) {
                        nowReadCommNum = 1;
                        // Replaces the list object rather than appending, so a pull-down reload
                        // drops any later pages and resets to page 1; with a count of 0 the old
                        // list is kept.
                        commInfos = commentService.getVideoCommentInfos(
                                videoInfo.getVideoId(), nowReadCommNum);
                    }
                    handler.sendEmptyMessage(Global.REFRESHING_UI);
                    // 持久化信息
                    SQLiteDatabase sqlDB = DBManager.getInstance()
                            .getSQLiteDBObject();
                    // The fetched video is stored (replacing an older copy) so the next open of
                    // the same id takes the local path.
                    DBVideoInfoService.deleteByVideoId(sqlDB, videoInfo.getVideoId());
                    DBVideoInfoService.addByVideoInfo(sqlDB, videoInfo);
                    // Storage happens after the UI message is sent, so a storage error only prints
                    // and toasts; the screen has already been filled.
                    DBManager.getInstance().closeSQLiteDBObject();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
                // Runs after both success and caught exceptions; the missing-video return above
                // leaves before it.
                if (isRefreshing) {
                    isRefreshing = false;
                    handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 2000);
                }
            }
        }.start();
    }

    // 加载本地数据
    private void loadDBInfo() {
        // Runs on the UI thread during onCreate, opening and closing the database around a single
        // lookup.
        SQLiteDatabase sqlDB = DBManager.getInstance().getSQLiteDBObject();
        videoInfo = DBVideoInfoService.getByVideoId(sqlDB, nowVideoId);
        DBManager.getInstance().closeSQLiteDBObject();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 comes back from the publish screen; its new comment is read from a static field
        // and placed first in the list.
        if (resultCode == 4) {
            addComments(0, CommentPublishActivity.publishCI);
        } else if (resultCode == 111) {
            // 执行返回删除操作 更新评论
            commInfos.remove(selectedPostion);
            videoInfo.setCommentCount(videoInfo.getCommentCount() - 1);
            refreshCommentUI();
        } else {
            // Any other result just redraws the list, which shows whatever the detail screen
            // changed on the shared comment object.
            refreshCommentUI();
        }
    }

    /**
     * Updates the list and count on the calling thread, then saves the new count on a background
     * thread; videoInfo must already be loaded.
     */
    public void addComments(int position, CommentInfo newComm) {
        commInfos.add(position, newComm);
        videoInfo.setCommentCount(videoInfo.getCommentCount() + 1);
        refreshCommentUI();
        new Thread() {
            public void run() {
                try {
                    SQLiteDatabase sqlDB = DBManager.getInstance()
                            .getSQLiteDBObject();
                    DBVideoInfoService.updateByVideoInfo(sqlDB, videoInfo);
                    DBManager.getInstance().closeSQLiteDBObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 更新评论数量
    private void refreshCommentUI() {
        tvCommentNum.setText("评论" + videoInfo.getCommentCount() + "条");
        clAdapter.refreshAll(commInfos);
        for (int i = 0; i < clAdapter.getGroupCount(); i++) {
            lvComment.expandGroup(i);
        }
        // Placeholder visibility here follows the loaded list size, whereas refreshUI follows the
        // stored count.
        if (commInfos.size() > 0) {
            llNotComment.setVisibility(View.GONE);
        } else {
            llNotComment.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // When the player takes the back press for itself, the activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops and releases any playing video.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Created in a field initializer during construction on the UI thread, so it handles messages
     * there; this is what lets the worker threads update views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.REFRESHING_UI:
                    refreshUI();
                    break;
                case UPDATE_COMMENT_UI:
                    refreshCommentUI();
                    break;
                case Global.REFRESHING_COMPLETE:
                    refreshSV.onRefreshComplete();
                    break;
                case Global.NET_EXCEPTION_CODE:
                    Toast.makeText(getApplicationContext(), "网络异常，请稍后重试",
                            Toast.LENGTH_SHORT).show();
                    break;
                case NOT_CHECK_VIDEO:
                    // A video the server no longer returns gets a dialog that cannot be dismissed
                    // by an outside tap; its confirm button closes the screen.
                    AlertFormDialog alertFormDialog = new AlertFormDialog(OtherVideoShowActivity.this);
                    alertFormDialog.setCanceledOnTouchOutside(false);
                    alertFormDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OtherVideoShowActivity.this.finish();
                        }
                    });
                    alertFormDialog.show();
                    break;
            }
        }
    };

    // 刷新模式监听器
    private final class RefreshListener implements
            PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh() {
            // The flag is set in both modes, but only loadOnlineInfo reads and clears it.
            isRefreshing = true;
            // Mode 1 is the pull-down: the whole video and its first comment page are fetched
            // again.
            if (refreshSV.getRefreshMode() == 1) {
                loadOnlineInfo();
            } else {
                // The page is raised before the check and stays raised when no fetch starts.
                // Example: with page 1 shown a pull-up asks for 2; if that fetch fails it returns
                // to 1.
                nowReadCommNum++;
                if (commentService.Isloading(nowReadCommNum)) {
                    isLoadComm = true;
                    loadOnlineComment();
                } else {
                    // No more pages: the spinner still closes after 2000 ms.
                    handler.sendEmptyMessageDelayed(Global.REFRESHING_COMPLETE, 2000);
                }
            }
        }
    }

    // 按钮监听
    private final class BtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.videoShow_llbtnBack:
                    Intent data = new Intent();
                    // Only this on-screen button sets result 12; the system back key goes through
                    // onBackPressed, which sets no result.
                    if (isTranfer) {
                        data.putExtra("isTranfer", isTranfer);
                        // Reads videoInfo, so this branch needs the video to be loaded.
                        data.putExtra("columnId", videoInfo.getSpacemenuid());
                    }
                    setResult(12, data);
                    finish();
                    break;
                case R.id.videoShow_llBtnComment:
                    // Both actions are ignored until a video has loaded; request code 1 brings the
                    // published comment back to onActivityResult.
                    if (videoInfo != null) {
                        Intent intent = new Intent(
                                OtherVideoShowActivity.this,
                                CommentPublishActivity.class);
                        intent.putExtra("bindId", videoInfo.getVideoId());
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 1);
                    }
                    break;
                case R.id.videoShow_rlPlay:

                    if (videoInfo != null) {
                        Intent intent1 = new Intent(OtherVideoShowActivity.this, VideoPlayActivity.class);

                        String[] splStr = videoInfo.getVideoUrl().split("/");
                        // A URL with fewer than five segments, or one missing the '=' or '.',
                        // throws here and is not caught.
                        String serverInfo = splStr[3].split("=")[1];
                        String channelId = splStr[4].split("\\.")[0];
                        String videoType = splStr[4].split("\\.")[1];

                        intent1.putExtra("id", videoInfo.getVideoId());
                        intent1.putExtra("ChannelId", channelId);
                        intent1.putExtra("ServerInfo", serverInfo);
                        intent1.putExtra("VideoType", videoType);
                        intent1.putExtra("videoTitle", videoInfo.getTitle());
                        startActivity(intent1);

                    }


                    break;
            }
        }

    }

}
