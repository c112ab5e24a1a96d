/*
 * Lets a teacher grade one student's homework reply. The top half shows the student's reply text,
 * voice recording, images and files, and the bottom half collects the teacher's voice, photos,
 * score and comment. initData reads the launching Intent's extras and either reuses the static
 * cwData or fetches it on a background thread. Worker threads never touch views; they post message
 * codes to handler, which updates the UI on the thread that created it. After a successful submit,
 * cwData with the teacher's attachments is handed to ClassWorkReadActivity through a static field,
 * ClassWorkDetailActivity's static state is updated, and this screen finishes.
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
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkAttach;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkFile;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkUserWork;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.EditFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ListViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.GlideLoader;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageConfig;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业批阅
 */
public class ClassWorkInspectActivity extends Activity {

    /**
     * Assigned in the instance initializer block below, which runs during construction, so it is
     * already set when initData passes it to MyImageGetter.
     */
    private Handler handler;
    private ToastDialog submitDialog;//提交对话框

    private LinearLayout llbtnBack;
    private TextView tvTitle;
    private ImageView ivHeadImg;//头像显示
    private TextView tvName;//名字
    private TextView tvTime;//上传时间
    private ImageView ivTakeVoice;//声音
    private ImageView ivGetImage;//图片
    private GridViewForScrollView gvImageBottom;//图片,下
    /**
     * Request code used when the success branch starts ClassWorkReadActivity.
     */
    private static final int READ_REQUERY = 11;
    private RelativeLayout rlMakeScore;//打分
    private TextView tvMakeScore;//分数
    private CheckBox cbRedo;//重做作业
    private TextView tvSubmit;//提交修改后的内容
    private EditText etContent;//评语
    private TextView tvContent;
    private ListAniImageView flLoading;//加载中
    /**
     * Holds the teacher's own attachments: the recorded voice path and duration, and the paths of
     * compressed copies of the chosen photos. submitInspect uploads it, and the success branch
     * copies it into cwData.
     */
    private ClassWorkAttach cwInspectAttach = new ClassWorkAttach();//需要上传的东西
    private FrameLayout flVoiceBottom;//下层布局
    private LinearLayout llBtnVoiceBottom;//播放，下
    private RelativeLayout rlDeleteBottom;//删除，下
    private ListAniImageView lvVoiceBottom;//声音，下
    private TextView tvDurationBottom;//时长,下
    private GridViewForScrollView gvImageTop;//学生图片上传，上层，不可删除
    private ListViewForScrollView lvFilesTop;//学生文件上传，上层
    private FrameLayout flVoiceTop;//上层布局
    private LinearLayout llBtnVoiceTop;//播放，上
    private ListAniImageView lvVoiceTop;//声音，上
    private TextView tvDurationTop;//时长,上
    private ClassWorkService cwService;
    /**
     * Static, so it survives between instances of this screen and can be filled by the caller
     * before launch. initData shows it right away only when its id equals the requested workId.
     */
    public static ClassWorkUserWork cwData;//学生回复信息 参数
    private MyImageGetter imGetter;//富文本图片加载
    private int workId;
    private int userId;
    private String replayTime;
    private String headImgPath;
    private int scoreType;
    private SimpleImageAdapter imageAdapter;
    /**
     * The same list is given to the bottom image adapter and to the image selector's pathList.
     */
    private ArrayList<String> selectPhotos = new ArrayList<>();
    private AudioHelper audioHelper;

    /**
     * requestWindowFeature must run before setContentView. initView must run before initData
     * because initData writes into the views it looks up.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.classwork_activity_inspect);
        initView();
        initData();
    }
    /**
     * 控件初始化
     */
    private void initView() {
        flVoiceBottom=(FrameLayout) findViewById(R.id.classwork_flVoiceBottom);
        llBtnVoiceBottom = (LinearLayout) findViewById(R.id.classwork_llBtnVoiceBottom);
        rlDeleteBottom=(RelativeLayout) findViewById(R.id.classwork_rlDeleteBottom);
        lvVoiceBottom = (ListAniImageView) findViewById(R.id.classwork_lvVoiceBottom);
        gvImageBottom = (GridViewForScrollView) findViewById(R.id.classwork_gvImageBottom);
        tvDurationBottom=(TextView) findViewById(R.id.classwork_tvDurationBottom);

        gvImageTop=(GridViewForScrollView) findViewById(R.id.classwork_gvImageTop);
        flVoiceTop=(FrameLayout)findViewById(R.id.classwork_flVoiceTop);
        llBtnVoiceTop=(LinearLayout)findViewById(R.id.classwork_llBtnVoiceTop);
        lvVoiceTop=(ListAniImageView)findViewById(R.id.classwork_lvVoiceTop);
        tvDurationTop=(TextView)findViewById(R.id.classwork_tvDurationTop);
        lvFilesTop=(ListViewForScrollView)findViewById(R.id.classwork_lvFilesTop);
        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivHeadImg = (ImageView) findViewById(R.id.classwork_inspect_ivHeadImg);
        rlMakeScore = (RelativeLayout) findViewById(R.id.classwork_inspect_rlMakeScore);
        tvName = (TextView) findViewById(R.id.classwork_inspect_tvName);
        tvTime = (TextView) findViewById(R.id.classwork_inspect_tvTime);
        tvMakeScore = (TextView) findViewById(R.id.classwork_inspect_tvMakeScore);
        cbRedo = (CheckBox) findViewById(R.id.classwork_inspect_cbRedo);
        tvContent = (TextView) findViewById(R.id.classwork_inspect_tvContent);
        tvSubmit = (TextView) findViewById(R.id.classwork_inspect_tvSubmit);
        etContent = (EditText) findViewById(R.id.classwork_inspect_etContent);
        ivTakeVoice = (ImageView) findViewById(R.id.classwork_inspect_ivTakeVoice);
        ivGetImage = (ImageView) findViewById(R.id.classwork_inspect_ivGetImage);
        flLoading = (ListAniImageView) findViewById(R.id.flLoading);
        // One listener instance serves every clickable view and picks the action by view id.
        ClickListener clickListener = new ClickListener();
        ivTakeVoice.setOnClickListener(clickListener);
        ivGetImage.setOnClickListener(clickListener);
        llbtnBack.setOnClickListener(clickListener);
        rlMakeScore.setOnClickListener(clickListener);
        tvSubmit.setOnClickListener(clickListener);
        llBtnVoiceBottom.setOnClickListener(clickListener);
        llBtnVoiceTop.setOnClickListener(clickListener);
        rlDeleteBottom .setOnClickListener(clickListener);
    }
    /**
     *  数据初始化
     */
    private void initData() {
        // The two top adapters start with no data and are filled through onDataChange once cwData
        // is known.
        gvImageTop.setAdapter(new SimpleImageAdapter(this,null,R.layout.activity_gradview_item));
        lvFilesTop.setAdapter(new SimpleFileAdapter(this,null, R.layout.classwork_item_file));
        imageAdapter = new SimpleImageAdapter(this, cwInspectAttach.getPhotos(), R.layout.activity_gradview_item, selectPhotos);
        gvImageBottom.setAdapter(imageAdapter);
        imGetter = new MyImageGetter(handler, this);
        cwService = new ClassWorkService();
        // A missing workId or userId becomes -1. A missing scoreType becomes 1, which
        // showScoreDialog treats as the 0–100 scale.
        workId = getIntent().getIntExtra("workId", -1);
        userId = getIntent().getIntExtra("userId", -1);
        scoreType = getIntent().getIntExtra("scoreType", 1);
        tvName.setText(getIntent().getStringExtra("userName"));
        // When regrading, no network request is made, so cwData must already have been set by the
        // caller.
        boolean isreCorrect = getIntent().getBooleanExtra("isreCorrect", false);
        if (isreCorrect) {
            tvTitle.setText("重新批阅");
            tvSubmit.setText("提交重批");
        }
        replayTime = getIntent().getStringExtra("replyTime");
        // The reply time string is converted to milliseconds and then formatted by
        // TimeTool.getTimeNote for display.
        tvTime.setText(TimeTool.getTimeNote(TimeTool.parseTimeToMS(replayTime)));
        headImgPath = getIntent().getStringExtra("userHeadImg");
        UserInfo.setNetHead(headImgPath, ivHeadImg);
        GlobalSet.setIntoIndex(ivHeadImg, this, userId);

        if (isreCorrect) {
            setData();
        } else {
            // A cached reply for the same work is shown at once. loadOnlineInfo still runs, and
            // its result replaces cwData and redraws through REFRESHING_UI.
            if (cwData != null && cwData.getId() == workId) {
                setData();
            }

            loadOnlineInfo();
        }
    }

    /**
     * Hides the loading view and renders the reply as HTML, with imGetter resolving embedded
     * images. The top attachment area is filled only if there is at least one photo, a voice path
     * or at least one file.
     */
    private void setData() {//学生回复数据
        flLoading.setVisibility(View.GONE);
        tvContent.setText(Html.fromHtml(cwData.getReply(), imGetter,null));
        if (cwData.getWorkAttach().getPhotos().size() > 0
                || !StringUtil.isEmpty(cwData.getWorkAttach().getVoiceNavPath())
                || cwData.getWorkAttach().getFiles().size() > 0) {
            tvContent.setMinLines(2);

            if (!StringUtil.isEmpty(cwData.getWorkAttach().getVoiceNavPath())) {
                flVoiceTop.setVisibility(View.VISIBLE);
                lvVoiceTop.stopAnimation();
                // The duration gets a '' suffix, so a 12-second recording reads 12''.
                tvDurationTop.setText(cwData.getWorkAttach().getVoiceDuration() + "''");
            }
            ((SimpleImageAdapter)gvImageTop.getAdapter()).onDataChange(cwData.getWorkAttach().getPhotos());
            ((SimpleFileAdapter)lvFilesTop.getAdapter()).onDataChange(cwData.getWorkAttach().getFiles());
        }
    }

    /**
     * Runs both network calls off the main thread and reports back only through handler codes.
     */
    private void loadOnlineInfo() {//联网请求数据
        new Thread() {
            @Override
            public void run() {
                try {
                    cwData = cwService.getUsersWorkById(workId);
                    if (cwData == null) {
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                    } else {
                        // REFRESHING_UI is sent before the file list is fetched, so the reply text
                        // appears without waiting for files.
                        handler.sendEmptyMessage(Global.REFRESHING_UI);
                        List<ClassWorkFile> files = cwService.getUserFiles(workId, cwData.getWorkAttach());
                        // Code 44 is sent only when at least one file comes back; its handler case
                        // redraws the top voice, images and files from cwData.getWorkAttach().
                        if (files != null && files.size() > 0) {
                            handler.sendEmptyMessage(44);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from either call ends up as NET_EXCEPTION_CODE, the same
                    // outcome as a null reply.
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
            }
        }.start();
    }

    /**
     * Validates the input, stores score and comment on cwData, shows a progress dialog, then posts
     * the grade and the teacher's attachments on a worker thread.
     */
    private void submitInspect() {//提交事件
        String makescore = tvMakeScore.getText().toString();
        final String comment = etContent.getText().toString();
        // A score label still reading 请打分 means no score was chosen. An empty comment is also
        // rejected, and nothing is sent.
        if (makescore.equals("请打分") || StringUtil.isEmpty(comment)) {
            ToastTool.showToast("成绩或评语不能为空", this);
            return;
        }

        if (cwData == null) {
            ToastTool.showToast("数据加载失败，请稍后重试", this);
            return;
        }

        // Drops the last character, the 分 suffix that showScoreDialog appends, so 85分 becomes 85.
        final String score = makescore.substring(0, (makescore.length() - 1));
        cwData.setScore(score);
        cwData.setComment(comment);
        // The dialog is created once and reused across submits. The success and failure handler
        // cases depend on it being non-null.
        if (submitDialog == null) {
            submitDialog = new ToastDialog(this);
        }
        submitDialog.setMsg("正在提交...");
        submitDialog.show();

        new Thread() {
            @Override
            public void run() {
                boolean flag = false;
                try {
                    // flag holds the result of postCorrect. An exception from postCorrect or
                    // from upInspectFile is caught and clears flag, so 78 is sent.
                    flag = cwService.postCorrect(workId, score, comment, cbRedo.isChecked());
                    // Runs whenever postCorrect returns without throwing, even if it returned
                    // false. Its own result does not affect flag.
                    cwService.upInspectFile(workId, cwInspectAttach);
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = false;
                }
                if (flag) {//提交成功
                    handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
                } else
                    handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
            }
        }.start();
    }

    /**
     * scoreType 1 allows 0–100; any other value allows 0–5.
     */
    private void showScoreDialog() {//打分对话框
        int max;
        if (scoreType == 1)
            max = 100;
        else
            max = 5;
        final String hint;
        if (scoreType == 1)
            hint = "请输入数字，不要超过100分";
        else
            hint = "请输入数字，不要超过5分";

        final EditFormDialog efDialog = new EditFormDialog(this);
        // Input is limited to digits and to 0..max through setIntMinAndMax. On commit, the number
        // is shown as, for example, 85分, which submitInspect later strips back to 85.
        efDialog.setFormTitle("评分").setTextHint(hint).setInputType(InputType.TYPE_CLASS_NUMBER).setIntMinAndMax(0, max).setOnBtnCommitClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input keeps the dialog open and shows a toast instead of setting a score.
                if (!StringUtil.isEmpty(efDialog.getContent().toString())) {
                    int score = Integer.parseInt(efDialog.getContent());
                    tvMakeScore.setText(score + "分");
                    efDialog.dismiss();
                } else
                    ToastTool.showToast("请打分！", ClassWorkInspectActivity.this);
            }
        }).show();
    }

    /**
     * 图片选择对话框
     */
    private void showPhotoPopWindow() {
        // Up to 9 images, camera enabled, and request code 5, which onActivityResult checks for.
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                new GlideLoader())
                // 修改状态栏颜色
                .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                // 修改标题栏颜色
                .titleBgColor(getResources().getColor(R.color.titleBlue))
                // 修改Toolbar 标题字体和图片选取数量的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                // 开启多选，最多选择 9 张
                .mutiSelectMaxSize(9)
                .pathList(selectPhotos)
                // 保存文件的地址
                .filePath("/bravario/temp")
                // 开启拍照功能
                .showCamera()
                .requestCode(5)
                .build();
        // The selection comes back through onActivityResult as a string list under select_result.
        ImageSelector.open(this, imageConfig);  // 开启图片选择器
    }
    /**
     * 用于处理消息事件
     */
    {
        // Created with the constructing thread's looper, so handleMessage runs there and may
        // update views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted by loadOnlineInfo after user files were found. It repeats the
                    // attachment part of setData without touching the reply text.
                    case 44:
                        tvContent.setMinLines(2);
                        if (!StringUtil.isEmpty(cwData.getWorkAttach().getVoiceNavPath())) {
                            flVoiceTop.setVisibility(View.VISIBLE);
                            lvVoiceTop.stopAnimation();
                            tvDurationTop.setText(cwData.getWorkAttach().getVoiceDuration() + "''");
                        }
                        ((SimpleImageAdapter)gvImageTop.getAdapter()).onDataChange(cwData.getWorkAttach().getPhotos());
                        ((SimpleFileAdapter)lvFilesTop.getAdapter()).onDataChange(cwData.getWorkAttach().getFiles());
                        break;
                    case Global.REFRESHING_UI://联网请求数据成功
                        setData();
                        break;
                    // Hands the graded data to ClassWorkReadActivity through its static cwData and
                    // updates ClassWorkDetailActivity's static progressUsers, inspectIsChange and
                    // IsGetRedo, then closes this screen.
                    case Global.SUBMIT_SUCCESS_CODE://提交成功
                        ToastTool.showToast("批阅成功", ClassWorkInspectActivity.this);
                        submitDialog.dismiss();
                        Intent intent = new Intent(ClassWorkInspectActivity.this, ClassWorkReadActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("userName", tvName.getText().toString());
                        intent.putExtra("userHeadImg", headImgPath);
                        intent.putExtra("replyTime", replayTime);
                        intent.putExtra("workId", workId);
                        intent.putExtra("score", cwData.getScore());
                        intent.putExtra("isTeacher", true);
                        intent.putExtra("scoreType", scoreType);
                        intent.putExtra("isInspectInto", true);
                        // The teacher's attachments are attached to cwData before the object is
                        // shared, so the read screen receives them together with the score.
                        cwData.setInspectAttach(cwInspectAttach);
                        ClassWorkReadActivity.cwData = cwData;
                        startActivityForResult(intent, READ_REQUERY);
                        ClassWorkDetailActivity.progressUsers.setScore(cwData.getScore());
                        ClassWorkDetailActivity.progressUsers.setFlag(2);
                        ClassWorkDetailActivity.inspectIsChange = true;
                        // IsGetRedo is only ever set to true here, and only when the redo box was
                        // checked at this point.
                        if (cbRedo.isChecked())
                            ClassWorkDetailActivity.IsGetRedo = true;
                        finish();
                        break;
                    case Global.SUBMIT_FAILED_CODE://提交失败
                        ToastTool.showToast("批阅失败，请稍后重试", ClassWorkInspectActivity.this);
                        submitDialog.dismiss();
                        break;
                    // Only a toast is shown. flLoading is hidden only by setData, so it stays
                    // visible after a failed first load.
                    case Global.NET_EXCEPTION_CODE:
                        ToastTool.showToast("数据加载失败，请稍后重试", ClassWorkInspectActivity.this);
                        break;
                    // Rebuilds the reply HTML with imGetter again. This class never sends 222
                    // itself, but imGetter holds this handler.
                    case 222:
                        tvContent.setText(Html.fromHtml(cwData.getReply(), imGetter, null));
                        break;
                }
            }
        };
    }


    /**
     * Dispatches every click by view id. Playback of the top and bottom voices shares a single
     * AudioHelper.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;
                case R.id.classwork_inspect_rlMakeScore://打分
                    showScoreDialog();
                    break;
                case R.id.classwork_inspect_ivTakeVoice://录制声音
                    final TakeVoiceDialog takeVoicePopup = new TakeVoiceDialog(ClassWorkInspectActivity.this);
                    // The file name comes from the current time in milliseconds, so each recording
                    // gets a new .amr file under the temp path.
                    final String newVoicePath = Global.FILE_TEMP_PATH + System.currentTimeMillis() + ".amr";
                    // The second argument tells the dialog whether a teacher recording is already
                    // shown, based on the bottom voice layout's visibility.
                    takeVoicePopup.setRecordPath(newVoicePath, flVoiceBottom.getVisibility()==View.VISIBLE);
                    takeVoicePopup.setBtnSubmitOnClickListener(new TakeVoiceDialog.OnTakeVoiceClickListener() {

                        @Override
                        public void onClick() {
                            // Only one teacher recording is kept. The previous file is deleted
                            // before its path is replaced.
                            FileUtil.deleteFile(cwInspectAttach.getVoiceNavPath());
                            cwInspectAttach.setVoiceNavPath(newVoicePath);
                            flVoiceBottom.setVisibility(View.VISIBLE);
                            lvVoiceBottom.stopAnimation();
                            tvDurationBottom.setText(takeVoicePopup.getDuration() + "''");
                            cwInspectAttach.setVoiceDuration(takeVoicePopup.getDuration());
                        }
                    });
                    takeVoicePopup.show();
                    break;

                case R.id.classwork_inspect_ivGetImage://相册
                    showPhotoPopWindow();
                    break;
                case R.id.classwork_inspect_tvSubmit://提交
                    submitInspect();
                    break;
                case R.id.classwork_llBtnVoiceBottom://播放声音,下
                    // Acts as a toggle. If the shared player is playing anything, including the
                    // top voice, this click stops it instead of starting the bottom one.
                    if (audioHelper == null || !audioHelper.isPlaying()) {
                        lvVoiceBottom.startAnimation();
                        if (audioHelper == null)
                            audioHelper = new AudioHelper();
                        audioHelper.startPlayer(cwInspectAttach.getVoiceNavPath());
                        // The completion listener is set after startPlayer and only stops the
                        // bottom animation.
                        audioHelper.setOnCompletionPlayListener(new AudioHelper.OnCompletionPlayListener() {

                            @Override
                            public void onCompletion() {
                                lvVoiceBottom.stopAnimation();
                            }
                        });
                    } else {
                        lvVoiceBottom.stopAnimation();
                        audioHelper.stopPlayer();
                    }
                    break;
                case R.id.classwork_rlDeleteBottom://删除声音，下
                    // Playback is stopped before the file is deleted and the path cleared. The
                    // bottom voice layout is then hidden so it cannot be replayed.
                    if (audioHelper != null&&audioHelper.isPlaying())
                        audioHelper.stopPlayer();
                    FileUtil.deleteFile(cwInspectAttach.getVoiceNavPath());
                    cwInspectAttach.setVoiceNavPath(null);
                    flVoiceBottom.setVisibility(View.GONE);
                    break;
                case R.id.classwork_llBtnVoiceTop://播放声音,上
                    // Plays the student's recording from cwData, using the same toggle logic as
                    // the bottom button.
                    if (audioHelper == null || !audioHelper.isPlaying()) {
                        lvVoiceTop.startAnimation();
                        if (audioHelper == null)
                            audioHelper = new AudioHelper();
                        audioHelper.startPlayer(cwData.getWorkAttach().getVoiceNavPath());
                        audioHelper.setOnCompletionPlayListener(new AudioHelper.OnCompletionPlayListener() {

                            @Override
                            public void onCompletion() {
                                lvVoiceTop.stopAnimation();
                            }
                        });
                    } else {
                        lvVoiceTop.stopAnimation();
                        audioHelper.stopPlayer();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops playback and both animations when the screen leaves view. The null checks cover
        // views that were never looked up.
        if (audioHelper != null && audioHelper.isPlaying()) {
            if(lvVoiceTop!=null)
                lvVoiceTop.stopAnimation();
            if(lvVoiceBottom!=null)
                lvVoiceBottom.stopAnimation();
            audioHelper.stopPlayer();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 5 with a result list are handled. Each new selection
        // replaces the previous one entirely.
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("select_result");
            // Deletes the compressed copies from the last selection before clearing the list, so
            // temp files do not pile up.
            for (String cwPhoto : cwInspectAttach.getPhotos()) {
                FileUtil.deleteFile(cwPhoto);
            }
            cwInspectAttach.getPhotos().clear();
            for (String path : pathList) {
                // Each chosen image is compressed to a new temp file named from
                // StringUtil.getRandomStringByDate plus compress.jpg.
                String compOutPath = Global.FILE_TEMP_PATH + StringUtil.getRandomStringByDate() + "compress.jpg";
                try {
                    ImageHelper.buildCompImg(path, compOutPath);
                } catch (IOException e) {
                    // A compression failure is only printed, and the output path is still added to
                    // the photo list.
                    e.printStackTrace();
                }
                cwInspectAttach.getPhotos().add(compOutPath);
            }
            // Tells the bottom grid to redraw from the refilled photo list.
            imageAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
