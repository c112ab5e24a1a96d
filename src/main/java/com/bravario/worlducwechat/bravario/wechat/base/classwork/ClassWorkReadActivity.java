/*
 * Shows one student's submitted answer to a homework task next to the teacher's inspection of it:
 * reply and comment HTML, score, reply time, head image, and for each side a voice clip and
 * photos, with a file list for the answer. The record comes from the static cwData when a caller
 * has already set it for the same work id. Otherwise a worker thread fetches it through
 * ClassWorkService and reports back to the main-thread handler by message code. setData fills the
 * views from cwData, and message 44 refreshes the attachment views once the attachment lists are
 * fetched. Both voice buttons share one AudioHelper, which onStop halts.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkFile;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkUserWork;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;

import java.util.List;

/**
 * 作业 完成作答后，显示的数据
 */
@SuppressWarnings("deprecation")
public class ClassWorkReadActivity extends Activity {
    /**
     * Shared between screens. A caller may fill it before starting this activity to skip the
     * network load, and it is used only when its id equals the workId extra. loadOnlineInfo
     * overwrites it from its worker thread, and a re-inspection hands it on to
     * ClassWorkInspectActivity.
     */
    public static ClassWorkUserWork cwData;

    private boolean isTeacher = true;
    private ClassWorkService cwService;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, which is
     * the main thread. This lets the worker thread and imGetter get view updates run there by
     * sending message codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when the fetch returns null or throws, including a throw while fetching
                // attachments after the text was already shown.
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("数据加载失败，请稍后重试", ClassWorkReadActivity.this);
                    break;
                case Global.REFRESHING_UI:
                    setData();
                    break;
                case 222:
                    // Both texts are rendered again with the image that has arrived; without a
                    // comment tvRead keeps the text setData put there.
                    tvContent.setText(Html.fromHtml(cwData.getReply(),
                            imGetter, null));
                    if (!StringUtil.isEmpty(cwData.getComment()))
                        tvRead.setText(Html.fromHtml(cwData.getComment(),
                                imGetter, null));
                    break;
                // Sent by loadOnlineInfo when either fetched attachment list is non-empty. It
                // repeats the attachment part of setData without setData's check that some
                // attachment exists, so the views show whatever the work and inspect attachments
                // hold after getUserFiles and getInspectFiles.
                case 44:
                    tvContent.setMinLines(2);
                    if (!StringUtil.isEmpty(cwData.getWorkAttach().getVoiceNavPath())) {
                        flVoiceTop.setVisibility(View.VISIBLE);
                        lvVoiceTop.stopAnimation();
                        tvDurationTop.setText(cwData.getWorkAttach()
                                .getVoiceDuration() + "''");
                    }
                    ((SimpleImageAdapter) gvImageTop.getAdapter())
                            .onDataChange(cwData.getWorkAttach().getPhotos());
                    ((SimpleFileAdapter) lvFilesTop.getAdapter())
                            .onDataChange(cwData.getWorkAttach().getFiles());

                    // The inspection side has a voice clip and a photo grid but no file list on
                    // this screen.
                    tvRead.setMinLines(2);
                    if (!StringUtil.isEmpty(cwData.getInspectAttach().getVoiceNavPath())) {
                        flVoiceBottom.setVisibility(View.VISIBLE);
                        lvVoiceBottom.stopAnimation();
                        tvDurationBottom.setText(cwData.getInspectAttach()
                                .getVoiceDuration() + "''");
                    }
                    ((SimpleImageAdapter) gvImageBottom.getAdapter())
                            .onDataChange(cwData.getInspectAttach().getPhotos());
                    break;
                default:
                    break;
            }
        }
    };

    private String headImgPath;
    /**
     * Both default to -1 when the intent lacks the extra. A workId of -1 never matches a cached
     * cwData unless its id is also -1.
     */
    private int workId, userId;

    /**
     * 学生姓名
     */
    private TextView tvName;

    /**
     * 解析类
     */
    private MyImageGetter imGetter;

    /**
     * 批阅等级
     */
    private String score;
    /**
     * Read from the intent with a default of 1, and only passed on to ClassWorkInspectActivity.
     */
    private int scoreType;
    private TextView tvScore;

    /**
     * 批阅内容
     */
    private TextView tvRead;

    /**
     * 回复时间
     */
    private String replayTime;
    private TextView tvTime;

    /**
     * 作答头像
     */
    private ImageView ivHeadImg;

    /**
     * 作答内容
     */
    private TextView tvContent;

    /**
     * 重新批阅的文本
     */
    private TextView tvReInspect;

    /**
     * 作业详细内容的voice部分控件
     */
    private FrameLayout flVoiceTop;
    private ListAniImageView lvVoiceTop;
    private TextView tvDurationTop;
    /**
     * Tap target for the answer's voice clip; its frame is made visible by setData or message 44
     * only when a voice path exists.
     */
    private LinearLayout llBtnVoiceTop;
    // 文件
    private ListViewForScrollView lvFilesTop;
    // 图片
    private GridViewForScrollView gvImageTop;

    /**
     * 作业详情内的删除部分
     */
    private RelativeLayout rlDeleteBottom;

    /**
     * 作业批阅的detail部分内容控件
     */
    private FrameLayout flVoiceBottom;
    private ListAniImageView lvVoiceBottom;
    private LinearLayout llBtnVoiceBottom;
    private TextView tvDurationBottom;
    private GridViewForScrollView gvImageBottom;

    /**
     * 返回按钮
     */
    private LinearLayout llbtnBack;

    private TextView tvTitle;
    /**
     * Created lazily on the first voice tap and shared by both buttons. It stays null until then,
     * which onStop and the click handler check.
     */
    private AudioHelper audioHelper;

    /**
     * loading 界面
     */
    private ListAniImageView flLoading;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws when
        // the feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KITKAT), which is also the level named in
        // @TargetApi.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.classwork_activity_read);
        // initView must run first because initData sets adapters and text on the views it looks
        // up.
        initView();
        initData();
    }

    private void initView() {
        flVoiceBottom = (FrameLayout) findViewById(R.id.classwork_flVoiceBottom);
        llBtnVoiceBottom = (LinearLayout) findViewById(R.id.classwork_llBtnVoiceBottom);

        rlDeleteBottom = (RelativeLayout) findViewById(R.id.classwork_rlDeleteBottom);

        lvVoiceBottom = (ListAniImageView) findViewById(R.id.classwork_lvVoiceBottom);
        gvImageBottom = (GridViewForScrollView) findViewById(R.id.classwork_gvImageBottom);
        tvDurationBottom = (TextView) findViewById(R.id.classwork_tvDurationBottom);
        gvImageTop = (GridViewForScrollView) findViewById(R.id.classwork_gvImageTop);
        flVoiceTop = (FrameLayout) findViewById(R.id.classwork_flVoiceTop);
        llBtnVoiceTop = (LinearLayout) findViewById(R.id.classwork_llBtnVoiceTop);
        lvVoiceTop = (ListAniImageView) findViewById(R.id.classwork_lvVoiceTop);
        tvDurationTop = (TextView) findViewById(R.id.classwork_tvDurationTop);
        lvFilesTop = (ListViewForScrollView) findViewById(R.id.classwork_lvFilesTop);

        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        ivHeadImg = (ImageView) findViewById(R.id.classwork_read_ivHeadImg);
        tvRead = (TextView) findViewById(R.id.classwork_read_tvReadInpsect);
        tvName = (TextView) findViewById(R.id.classwork_read_tvName);
        tvTime = (TextView) findViewById(R.id.classwork_read_tvTime);
        tvScore = (TextView) findViewById(R.id.classwork_read_tvScore);
        tvContent = (TextView) findViewById(R.id.classwork_read_tvContent);
        tvReInspect = (TextView) findViewById(R.id.classwork_read_tvReInspect);

        flLoading = (ListAniImageView) findViewById(R.id.flLoading);

        ClickListener listener = new ClickListener();
        llbtnBack.setOnClickListener(listener);
        tvReInspect.setOnClickListener(listener);
        llBtnVoiceBottom.setOnClickListener(listener);
        llBtnVoiceTop.setOnClickListener(listener);

        rlDeleteBottom.setOnClickListener(listener);
        // ClickListener has no case for this view's id, so a tap on it falls to the default
        // branch.
        rlDeleteBottom.setVisibility(View.GONE);
    }

    private void initData() {
        // The adapters start with no data so that setData and message 44 can cast getAdapter() and
        // push the lists in later.
        gvImageTop.setAdapter(new SimpleImageAdapter(this, null,
                R.layout.activity_gradview_item));
        lvFilesTop.setAdapter(new SimpleFileAdapter(this, null,
                R.layout.classwork_item_file));
        gvImageBottom.setAdapter(new SimpleImageAdapter(this, null,
                R.layout.activity_gradview_item));

        // Both the reply and comment HTML are parsed with this getter, which holds the same
        // handler the worker thread uses.
        imGetter = new MyImageGetter(handler, this);
        cwService = new ClassWorkService();
        workId = getIntent().getIntExtra("workId", -1);
        userId = getIntent().getIntExtra("userId", -1);
        tvName.setText(getIntent().getStringExtra("userName"));
        score = getIntent().getStringExtra("score");
        // When the extra is missing the viewer counts as a teacher; only teachers keep the
        // re-inspect text visible.
        isTeacher = getIntent().getBooleanExtra("isTeacher", true);
        scoreType = getIntent().getIntExtra("scoreType", 1);

        if (!isTeacher) {
            tvReInspect.setVisibility(View.GONE);
        }

        // A null or empty score hides the score view instead of showing blank text.
        if (StringUtil.isEmpty(score)) {
            tvScore.setVisibility(View.GONE);
        } else {
            tvScore.setText(score);
        }

        replayTime = getIntent().getStringExtra("replyTime");
        // The reply time string is parsed to milliseconds, and TimeTool then turns that into the
        // displayed note.
        tvTime.setText(TimeTool.getTimeNote(TimeTool.parseTimeToMS(replayTime)));

        // headImgPath is kept so the re-inspect click can pass it on.
        headImgPath = getIntent().getStringExtra("userHeadImg");
        GlobalSet.setIntoIndex(ivHeadImg, this, userId);
        UserInfo.setNetHead(headImgPath, ivHeadImg);

        // Example: a caller sets cwData with id 12 and passes workId 12, so the view renders at
        // once with no network call. If the workId is 13 or missing (-1), the record is fetched
        // online.
        if (cwData != null && cwData.getId() == workId) {
            setData();
        } else {
            loadOnlineInfo();
        }
    }

    /**
     * Runs on the main thread and needs a non-null cwData. Its work and inspect attachments and
     * their photo and file lists are dereferenced without null checks.
     */
    private void setData() {
        flLoading.setVisibility(View.GONE);
        tvContent.setText(Html.fromHtml(cwData.getReply(), imGetter,
                null));

        // A non-empty comment is rendered as HTML. An empty comment on a scored answer shows a
        // short placeholder, and an unscored one shows the not-yet-reviewed text.
        if (!StringUtil.isEmpty(cwData.getComment())) {
            tvRead.setText(Html.fromHtml(cwData.getComment(), imGetter,
                    null));
        } else if (cwData.isIsscored()) {
            tvRead.setText("无");
        } else {
            tvRead.setText("该作答暂未评阅");
        }

        // The block runs if any one of photos, voice or files is present. For example, 0 photos,
        // no voice and 1 file gives two minimum lines and filled adapters, while the voice frame
        // stays hidden.
        if (cwData.getWorkAttach().getPhotos().size() > 0
                || !StringUtil.isEmpty(cwData.getWorkAttach().getVoiceNavPath())
                || cwData.getWorkAttach().getFiles().size() > 0) {

            tvContent.setMinLines(2);
            if (!StringUtil.isEmpty(cwData.getWorkAttach().getVoiceNavPath())) {

                flVoiceTop.setVisibility(View.VISIBLE);
                lvVoiceTop.stopAnimation();

                // The duration is followed by two apostrophes as a seconds mark, so 15 shows as
                // 15''.
                tvDurationTop.setText(cwData.getWorkAttach().getVoiceDuration()
                        + "''");
            }
            ((SimpleImageAdapter) gvImageTop.getAdapter())
                    .onDataChange(cwData.getWorkAttach().getPhotos());
            ((SimpleFileAdapter) lvFilesTop.getAdapter())
                    .onDataChange(cwData.getWorkAttach().getFiles());
        }

        // Inspection files count toward this condition, but only the voice and photos are shown
        // below.
        if (cwData.getInspectAttach().getPhotos().size() > 0
                || !StringUtil.isEmpty(cwData.getInspectAttach().getVoiceNavPath())
                || cwData.getInspectAttach().getFiles().size() > 0) {

            tvRead.setMinLines(2);

            if (!StringUtil.isEmpty(cwData.getInspectAttach().getVoiceNavPath())) {

                flVoiceBottom.setVisibility(View.VISIBLE);
                lvVoiceBottom.stopAnimation();

                tvDurationBottom.setText(cwData.getInspectAttach()
                        .getVoiceDuration() + "''");
            }

            ((SimpleImageAdapter) gvImageBottom.getAdapter()).onDataChange(cwData
                    .getInspectAttach().getPhotos());
        }
    }

    /**
     * Network calls run off the main thread, and every outcome reaches the UI only through handler
     * messages. REFRESHING_UI is sent before the attachment fetches, so the text appears before
     * the attachments do.
     */
    private void loadOnlineInfo() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // cwData is written here on the worker thread and read on the main thread when
                    // the message is handled.
                    cwData = cwService.getUsersWorkById(workId);
                    if (cwData == null) {
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                    } else {
                        handler.sendEmptyMessage(Global.REFRESHING_UI);
                        List<ClassWorkFile> userFile = cwService.getUserFiles(workId,
                                cwData.getWorkAttach());
                        // Both lists are fetched before either is checked, so an exception from
                        // either one goes to the catch.
                        List<ClassWorkFile> inspectFile = cwService.getInspectFiles(workId,
                                cwData.getInspectAttach());
                        // 如果作答或者批阅有附件则刷新附件显示
                        if ((inspectFile != null && inspectFile.size() > 0) || (userFile != null && userFile.size() > 0))
                            handler.sendEmptyMessage(44);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
            }
        }.start();
    }

    @Override
    protected void onStop() {
        // Leaving the screen stops playback and both icon animations. The helper object itself is
        // kept for a later tap.
        if (audioHelper != null && audioHelper.isPlaying()) {
            if (lvVoiceTop != null)
                lvVoiceTop.stopAnimation();
            if (lvVoiceBottom != null)
                lvVoiceBottom.stopAnimation();
            audioHelper.stopPlayer();
        }
        super.onStop();
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;
                // The same extras this screen received are passed on, along with cwData through
                // the inspect screen's static field. Because this activity finishes right after,
                // the inspect screen takes its place.
                case R.id.classwork_read_tvReInspect:
                    Intent intent = new Intent(ClassWorkReadActivity.this,
                            ClassWorkInspectActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", tvName.getText().toString());
                    intent.putExtra("userHeadImg", headImgPath);
                    intent.putExtra("replyTime", replayTime);
                    intent.putExtra("workId", workId);
                    intent.putExtra("scoreType", scoreType);
                    intent.putExtra("isreCorrect", true);
                    ClassWorkInspectActivity.cwData = cwData;
                    startActivityForResult(intent, 1);
                    finish();

                    break;
                // The one AudioHelper is shared. If it is playing anything, this tap stops it
                // instead of switching clips. Otherwise it starts the inspection clip and animates
                // the bottom icon.
                case R.id.classwork_llBtnVoiceBottom:
                    // 批阅语音播放
                    if (audioHelper != null && audioHelper.isPlaying()) {
                        lvVoiceBottom.stopAnimation();
                        audioHelper.stopPlayer();
                    } else {
                        lvVoiceBottom.startAnimation();
                        if (audioHelper == null)
                            audioHelper = new AudioHelper();
                        audioHelper.startPlayer(cwData.getInspectAttach().getVoiceNavPath());
                        // The completion listener is set again on each start, so when the clip
                        // ends it stops the icon that started it.
                        audioHelper
                                .setOnCompletionPlayListener(new AudioHelper.OnCompletionPlayListener() {

                                    @Override
                                    public void onCompletion() {
                                        lvVoiceBottom.stopAnimation();
                                    }
                                });
                    }
                    break;

                // This mirrors the inspection button: a tap while anything plays stops it,
                // otherwise the answer clip starts with the top icon animated until completion.
                case R.id.classwork_llBtnVoiceTop:
                    // 作答语音播放
                    if (audioHelper != null && audioHelper.isPlaying()) {
                        lvVoiceTop.stopAnimation();
                        audioHelper.stopPlayer();
                    } else {
                        lvVoiceTop.startAnimation();
                        if (audioHelper == null)
                            audioHelper = new AudioHelper();
                        audioHelper.startPlayer(cwData.getWorkAttach().getVoiceNavPath());
                        audioHelper
                                .setOnCompletionPlayListener(new AudioHelper.OnCompletionPlayListener() {

                                    @Override
                                    public void onCompletion() {
                                        lvVoiceTop.stopAnimation();
                                    }
                                });

                    }
                    break;
                default:
                    break;
            }
        }
    }
}
