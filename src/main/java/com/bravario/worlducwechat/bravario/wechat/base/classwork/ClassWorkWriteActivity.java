/*
 * Shows one class assignment and lets a student write a text answer, record a voice clip and
 * attach up to nine compressed photos, then submit them. The assignment comes from the static
 * cwDetail, which is reused when its id matches the classWorkId extra; unless the screen was
 * opened from the detail page, a background thread also loads it again. Background threads never
 * touch views. They post codes to handler, which fills the views through setData or the attachment
 * case, and after a successful submit hands cwData to ClassWorkReadActivity and finishes. One
 * ClickListener routes every tap: the bottom views edit cwData's attachment and the top views play
 * or show the assignment's own attachments.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkFile;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkUserWork;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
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

public class ClassWorkWriteActivity extends Activity {
    // ---------------top--------------------------
    private TextView tvTitle;
    private LinearLayout llbtnBack;

    //-----content------------------
    private LinearLayout llCheckbox, llContent, llCbPull;
    private TextView tvCWTitle, tvStartTime, tvEndTime, tvScoreInfo;
    private TextView tvAuthor, tvContent;
    private TextView tvSubmit;
    private RelativeLayout rlLastDo;
    private CheckBox cbPull;
    private EditText etContent;
    private ImageView ivTakeVoice, ivGetImage;
    /**
     * Visible until setData hides it and reveals llContent.
     */
    private ListAniImageView flLoading;

    //---------bottom--------------
    private FrameLayout flVoiceBottom;
    private TextView tvDurationBottom;
    private LinearLayout llBtnVoiceBottom;
    private ListAniImageView lvVoiceBottom;
    private RelativeLayout rlDeleteBottom;
    private GridViewForScrollView gvImageBottom;

    //---------top--------------
    private GridViewForScrollView gvImageTop;
    private FrameLayout flVoiceTop;
    private TextView tvDurationTop;
    private LinearLayout llBtnVoiceTop;
    private ListAniImageView lvVoiceTop;
    private ListViewForScrollView lvFilesTop;

    //---------other--------------
    private int classWorkId;
    private ClassWorkService cwService;
    /**
     * A shared static slot. initData reuses it only when its id equals classWorkId, loadOnlineInfo
     * overwrites it from a worker thread, and the voice, attachment, description and success paths
     * all read it directly.
     */
    public static ClassWorkDetail cwDetail;//作业信息
    /**
     * The answer being built. Its reply text is set at submit time, and its work attachment holds
     * the recorded voice path, the duration and the compressed photo paths. It is passed on to
     * ClassWorkReadActivity after a successful submit.
     */
    private ClassWorkUserWork cwData = new ClassWorkUserWork();//要提交的作业信息
    private SimpleImageAdapter imageAdapter;
    /**
     * The paths the image selector started from, given to the selector config as pathList and to
     * the bottom photo adapter.
     */
    private ArrayList<String> selectPhotos = new ArrayList<>();
    private AudioHelper audioHelper;
    /**
     * From the isredo extra. It only picks the title text.
     */
    private boolean isredo;
    private ToastDialog submitDialog;
    private MyImageGetter imGetter;
    /**
     * It also decides whether loadOnlineInfo runs, and whether success sets
     * ClassWorkDetailActivity.writeIsChange or result code 4.
     */
    private boolean isDetailInto;//是否从详情页跳转过来，如果是，提交成功后通知详情页
    /**
     * The submission id from the workId extra, default -1. It is used for posting, for the upload,
     * for cwData's id and for the read screen.
     */
    private int workId;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status flag exists only from KitKat (API 19), hence this check and the
        // TargetApi annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.classwork_activity_write);
        // initView must run first, because initData sets adapters on the views it found and writes
        // the title.
        initView();
        initData();
    }

    private void initView() {
        flVoiceBottom = (FrameLayout) this.findViewById(R.id.classwork_flVoiceBottom);
        llBtnVoiceBottom = (LinearLayout) this.findViewById(R.id.classwork_llBtnVoiceBottom);
        rlDeleteBottom = (RelativeLayout) this.findViewById(R.id.classwork_rlDeleteBottom);
        lvVoiceBottom = (ListAniImageView) this.findViewById(R.id.classwork_lvVoiceBottom);
        gvImageBottom = (GridViewForScrollView) this.findViewById(R.id.classwork_gvImageBottom);
        tvDurationBottom = (TextView) this.findViewById(R.id.classwork_tvDurationBottom);

        gvImageTop = (GridViewForScrollView) this.findViewById(R.id.classwork_gvImageTop);
        flVoiceTop = (FrameLayout) this.findViewById(R.id.classwork_flVoiceTop);
        llBtnVoiceTop = (LinearLayout) this.findViewById(R.id.classwork_llBtnVoiceTop);
        lvVoiceTop = (ListAniImageView) this.findViewById(R.id.classwork_lvVoiceTop);
        tvDurationTop = (TextView) this.findViewById(R.id.classwork_tvDurationTop);
        lvFilesTop = (ListViewForScrollView) this
                .findViewById(R.id.classwork_lvFilesTop);

        llbtnBack = (LinearLayout) this.findViewById(R.id.llbtnBack);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);

        rlLastDo = (RelativeLayout) findViewById(R.id.classwork_write_rlLastDo);
        llCheckbox = (LinearLayout) findViewById(R.id.classwork_write_llCheckbox);
        llContent = (LinearLayout) findViewById(R.id.classwork_write_llContent);
        llCbPull = (LinearLayout) findViewById(R.id.classwork_write_llCbPull);

        tvCWTitle = (TextView) findViewById(R.id.classwork_write_tvCWTitle);
        tvStartTime = (TextView) findViewById(R.id.classwork_write_tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.classwork_write_tvEndTime);
        tvScoreInfo = (TextView) findViewById(R.id.classwork_write_tvScoreInfo);
        tvAuthor = (TextView) findViewById(R.id.classwork_write_tvAuthor);
        tvContent = (TextView) findViewById(R.id.classwork_write_tvContent);
        tvSubmit = (TextView) findViewById(R.id.classwork_write_tvSubmit);
        etContent = (EditText) findViewById(R.id.classwork_write_etContent);
        ivTakeVoice = (ImageView) findViewById(R.id.classwork_write_ivTakeVoice);
        ivGetImage = (ImageView) findViewById(R.id.classwork_write_ivGetImage);
        flLoading = (ListAniImageView) findViewById(R.id.flLoading);
        cbPull = (CheckBox) findViewById(R.id.classwork_write_cbPull);
        // The checkbox shows or hides the llCheckbox panel. Taps on the llCbPull row flip the
        // checkbox too, and that reaches this same listener.
        cbPull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) llCheckbox.setVisibility(View.VISIBLE);
                else llCheckbox.setVisibility(View.GONE);
            }
        });
        // One shared listener for all tappable views; its onClick dispatches on the view id.
        ClickListener clickListener = new ClickListener();
        ivTakeVoice.setOnClickListener(clickListener);
        ivGetImage.setOnClickListener(clickListener);
        llbtnBack.setOnClickListener(clickListener);
        rlLastDo.setOnClickListener(clickListener);
        llCbPull.setOnClickListener(clickListener);
        tvSubmit.setOnClickListener(clickListener);
        llBtnVoiceBottom.setOnClickListener(clickListener);
        llBtnVoiceTop.setOnClickListener(clickListener);
        rlDeleteBottom.setOnClickListener(clickListener);
        // INVISIBLE rather than GONE, so the content keeps its space while hidden until setData
        // fills it.
        llContent.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        // The top adapters start with null data. setData or case 44 later supplies the
        // assignment's photos and files through onDataChange.
        gvImageTop.setAdapter(new SimpleImageAdapter(this, null,
                R.layout.activity_gradview_item));
        lvFilesTop.setAdapter(new SimpleFileAdapter(this, null,
                R.layout.classwork_item_file));
        // The bottom grid shows the answer's own photos, which onActivityResult replaces after
        // each pick.
        imageAdapter = new SimpleImageAdapter(this, cwData.getWorkAttach().getPhotos(),
                R.layout.activity_gradview_item, selectPhotos);
        gvImageBottom.setAdapter(imageAdapter);

        // The image getter is given the handler; case 222 re-renders the description HTML with it.
        imGetter = new MyImageGetter(handler, this);

        cwService = new ClassWorkService();
        // Missing extras default to -1 and false. With classWorkId -1, a cached cwDetail matches
        // only if its id is also -1.
        classWorkId = this.getIntent().getIntExtra("classWorkId", -1);
        workId = this.getIntent().getIntExtra("workId", -1);
        isredo = this.getIntent().getBooleanExtra("isredo", false);
        isDetailInto = this.getIntent().getBooleanExtra("isDetailInto", false);
        if (isredo) tvTitle.setText("重做");
        else tvTitle.setText("解答");

        // For example, if the detail page stored cwDetail with id 12 and started this screen with
        // classWorkId 12, the content shows at once. With 13 the cached object is skipped and the
        // view stays hidden until a load delivers data.
        if (cwDetail != null && cwDetail.getId() == classWorkId) {
            setData();
        }

        // Coming from the detail page, the content comes only from the static cwDetail set there;
        // any other entry fetches the assignment again in the background.
        if (!isDetailInto) {
            //如果不是从详情页进来的则需要重新加载作业数据
            loadOnlineInfo();
        }
    }

    /**
     * Fills the header and content from cwDetail and does nothing while it is null. The start and
     * end strings come from TimeTool: each stored time is parsed to milliseconds, then turned into
     * a note.
     */
    private void setData() {
        if (cwDetail != null) {
            flLoading.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);
            tvAuthor.setText(cwDetail.getUsername());
            tvCWTitle.setText(cwDetail.getName());
            GlobalSet.setIntoIndex(tvAuthor, this, cwDetail.getUserid());
            tvContent.setText(Html.fromHtml(cwDetail.getDescription(), imGetter, null));
            String startTimeSub = TimeTool.getTimeNote(TimeTool.parseTimeToMS(cwDetail.getBegintime()));
            String endTimeSub = TimeTool.getTimeNote(TimeTool.parseTimeToMS(cwDetail.getEndtime()));
            tvStartTime.setText(startTimeSub);
            tvEndTime.setText(endTimeSub);
            String subBuffer;
            // Score type 1 means a 100-point scale; any other value shows the 5-point one. For
            // example, type 1 with redo allowed gives 满分100分/允许重复提交.
            if (cwDetail.getScoretype() == 1) subBuffer = "满分100分/";
            else subBuffer = "满分5分/";
            if (cwDetail.isIsallowredo())
                subBuffer += "允许重复提交";
            else
                subBuffer += "不允许重复提交";
            tvScoreInfo.setText(subBuffer);
            // The attachment block is touched only when the assignment has photos, a voice path or
            // files. The description then gets at least two lines.
            if (cwDetail.getPhotos().size() > 0 ||
                    !StringUtil.isEmpty(cwDetail.getVoiceNavPath())
                    || cwDetail.getFiles().size() > 0) {
                tvContent.setMinLines(2);
                if (!StringUtil.isEmpty(cwDetail.getVoiceNavPath())) {
                    flVoiceTop.setVisibility(View.VISIBLE);
                    // The voice icon stays still until the user taps play.
                    lvVoiceTop.stopAnimation();
                    tvDurationTop.setText(cwDetail.getVoiceDuration() + "''");
                }
                ((SimpleImageAdapter) gvImageTop.getAdapter()).onDataChange(cwDetail.getPhotos());
                ((SimpleFileAdapter) lvFilesTop.getAdapter()).onDataChange(cwDetail.getFiles());
            }
        }
    }

    private void loadOnlineInfo() {
        // Network calls run off the main thread. Results reach the views only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The static field is written on this worker thread and read on the UI thread
                    // once the message posted next is handled.
                    cwDetail = cwService.getClassWorkDetailByid(classWorkId);
                    if (cwDetail == null) {
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                    } else {
                        // 1990 shows the assignment first. 44 follows only after getClassWorkFiles
                        // returns a non-empty list, and it redraws the voice, photos and files
                        // from cwDetail.
                        handler.sendEmptyMessage(Global.REFRESHING_UI);
                        // cwDetail is passed along with the id; an empty or null result sends no
                        // message, so the attachment views keep what setData put in them.
                        List<ClassWorkFile> cwf = cwService.getClassWorkFiles(classWorkId, cwDetail);
                        if (cwf != null && cwf.size() > 0)
                            handler.sendEmptyMessage(44);//附件加载完成
                    }
                } catch (Exception e) {
                    // Any exception, including one from getClassWorkFiles after the assignment was
                    // already shown, ends in the load-failed toast.
                    e.printStackTrace();
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
            }
        }.start();
    }

    /**
     * Built in a field initializer on the main thread, so its messages are handled on the UI
     * thread. It receives both the load codes and the submit codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only a toast. If nothing was ever loaded, the content stays hidden behind the
                // loading view.
                case Global.NET_EXCEPTION_CODE://加载失败
                    ToastTool.showToast("数据加载失败，请稍后重试", ClassWorkWriteActivity.this);
                    break;
                case Global.SUBMIT_FAILED_CODE://提交失败
                    ToastTool.showToast("提交失败，请稍后重试", ClassWorkWriteActivity.this);
                    // submitDialog exists here, because submitWrite creates it before starting the
                    // thread that sends this code.
                    submitDialog.dismiss();
                    break;
                case Global.REFRESHING_UI://作业信息加载成功
                    setData();
                    break;
                case 44://显示作业附件
                    // The same attachment drawing as in setData, but without its emptiness check;
                    // 44 is sent only after a non-empty file list came back.
                    if (!StringUtil.isEmpty(cwDetail.getVoiceNavPath())) {
                        flVoiceTop.setVisibility(View.VISIBLE);
                        lvVoiceTop.stopAnimation();
                        tvDurationTop.setText(cwDetail.getVoiceDuration() + "''");
                    }
                    tvContent.setMinLines(2);
                    ((SimpleImageAdapter) gvImageTop.getAdapter()).onDataChange(cwDetail.getPhotos());
                    ((SimpleFileAdapter) lvFilesTop.getAdapter()).onDataChange(cwDetail.getFiles());
                    break;
                case 222://图片获取成功，显示内容
                    // Rebuilds the description from HTML so the image getter's results are drawn.
                    tvContent.setText(Html.fromHtml(cwDetail.getDescription(), imGetter, null));
                    break;
                case Global.SUBMIT_SUCCESS_CODE:
                    ToastTool.showToast("提交成功", ClassWorkWriteActivity.this);
                    submitDialog.dismiss();
                    Intent intent = new Intent(ClassWorkWriteActivity.this, ClassWorkReadActivity.class);
                    // The read screen gets the current user's id, nickname and avatar path, plus
                    // TimeTool's current time as the reply time.
                    UserInfo userInfo = UserManager.getInstance().getMyInfo();
                    intent.putExtra("userId", userInfo.getBravarioId());
                    intent.putExtra("userName", userInfo.getNickname());
                    intent.putExtra("userHeadImg", userInfo.getHeadImgNavPath());
                    intent.putExtra("replyTime", TimeTool.getTime());
                    intent.putExtra("workId", workId);
                    intent.putExtra("isTeacher", false);
                    // Reads cwDetail, which by now has been set either by the detail page or by
                    // the load.
                    intent.putExtra("scoreType", cwDetail.getScoretype());
                    intent.putExtra("isWriteInto", true);
                    // cwData is handed over through the static ClassWorkReadActivity.cwData, not
                    // through the intent, after it takes workId as its id.
                    cwData.setId(workId);
                    ClassWorkReadActivity.cwData = cwData;
                    startActivityForResult(intent, 1);
                    // Notifies the caller: the detail page through its static writeIsChange flag,
                    // any other caller through result code 4, which setResult records before
                    // finish.
                    if (isDetailInto) ClassWorkDetailActivity.writeIsChange = true;
                    else setResult(4);
                    finish();
                    break;
            }
        }
    };

    /**
     * If StringUtil.isEmpty reports the text empty, only a toast shows and nothing is sent,
     * whatever voice or photos are attached.
     */
    private void submitWrite() {
        final String work = etContent.getText().toString();
        if (StringUtil.isEmpty(work))
            ToastTool.showToast("内容不能为空", this);
        else {
            cwData.setReply(work);
            // The dialog is created on the first submit and reused for later ones; each attempt
            // resets its message and shows it.
            if(submitDialog==null)
                submitDialog=new ToastDialog(this);
            submitDialog.setMsg("正在提交...");
            submitDialog.show();
            new Thread() {
                @Override
                public void run() {
                    boolean flag = false;
                    try {
                        // flag holds the result of posting the text. An exception from the post
                        // or from upUserFile is caught and clears flag, so 78 is sent. If the
                        // post itself throws, the upload is skipped.
                        flag = cwService.postClassWork(workId, work);
                        cwService.upUserFile(workId, cwData.getWorkAttach());
                    } catch (Exception e) {
                        e.printStackTrace();
                        flag = false;
                    }
                    // Success is sent only when postClassWork returned true and nothing threw. A
                    // false return still runs the upload but ends in the failure toast.
                    if (flag)
                        handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
                    else handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
                }
            }.start();
        }
    }

    //调用图片选择器
    private void showPhotoPopWindow() {
        // Selector settings: a blue toolbar and title with white text, at most 9 photos, the
        // earlier selection preselected through selectPhotos, a camera entry, captures under
        // /bravario/temp, and request code 5, which onActivityResult checks.
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                .titleBgColor(getResources().getColor(R.color.titleBlue))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .mutiSelectMaxSize(9).pathList(selectPhotos).filePath("/bravario/temp").showCamera()
                .requestCode(5).build();

        ImageSelector.open(this, imageConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the selector's OK result with data is handled. Cancelling leaves the current photos
        // as they are.
        if (requestCode == 5
                && resultCode == Activity.RESULT_OK && data != null) {
            List<String> pathList
                    = data.getStringArrayListExtra("select_result");
            //删除已选的图片
            for (String p : cwData.getWorkAttach().getPhotos())
                FileUtil.deleteFile(p);
            cwData.getWorkAttach().getPhotos().clear();
            for (String path : pathList) {
                // Each compressed copy gets a date-based random name in the temp folder ending in
                // compress.jpg. If compression throws, the path is still added to the list.
                String imgCompress = Global.FILE_TEMP_PATH + StringUtil.getRandomStringByDate() + "compress.jpg";
                try {
                    ImageHelper.buildCompImg(path, imgCompress);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cwData.getWorkAttach().getPhotos().add(imgCompress);
            }
            // Redraws the bottom grid with the rebuilt photo list.
            imageAdapter.notifyDataSetChanged();
        }
        // The super call runs for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //统一事件处理
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.classwork_write_ivTakeVoice://录音
                    // A new recording dialog is built on each tap, so nothing carries over from
                    // the last one.
                    final TakeVoiceDialog takeVoicePopup = new TakeVoiceDialog(ClassWorkWriteActivity.this);
                    // Each recording gets its own timestamped .amr path, so the current clip stays
                    // in place until a new one is accepted.
                    final String newVoicePath = Global.FILE_TEMP_PATH
                            + System.currentTimeMillis() + ".amr";
                    boolean isOver;
                    // Passed to the dialog as true when a clip already exists, that is when the
                    // bottom voice bar is showing.
                    if (flVoiceBottom.getVisibility() == View.VISIBLE)
                        isOver = true;
                    else isOver = false;
                    takeVoicePopup.setRecordPath(newVoicePath, isOver);
                    //设置回调事件
                    takeVoicePopup.setBtnSubmitOnClickListener(
                            new TakeVoiceDialog.OnTakeVoiceClickListener() {
                                @Override
                                public void onClick() {
                                    // Runs only when the dialog's submit button is tapped. It
                                    // deletes the old clip file, stores the new path and duration,
                                    // and shows the bottom bar; a 7-second clip shows as 7''.
                                    FileUtil.deleteFile(cwData.getWorkAttach().getVoiceNavPath());
                                    cwData.getWorkAttach().setVoiceNavPath(newVoicePath);
                                    lvVoiceBottom.stopAnimation();
                                    flVoiceBottom.setVisibility(View.VISIBLE);
                                    tvDurationBottom.setText(takeVoicePopup.getDuration() + "''");
                                    cwData.getWorkAttach().setVoiceDuration(takeVoicePopup.getDuration());
                                }
                            }
                    );
                    takeVoicePopup.show();
                    break;
                case R.id.classwork_write_ivGetImage:
                    showPhotoPopWindow();
                    break;
                case R.id.classwork_write_tvSubmit:
                    submitWrite();
                    break;
                case R.id.classwork_llBtnVoiceBottom:
                    // One AudioHelper is shared by both players and is created on first use. A tap
                    // while anything is playing only stops playback; otherwise it plays the
                    // answer's clip, and the animation stops when playback completes.
                    if (audioHelper != null && audioHelper.isPlaying()) {
                        lvVoiceBottom.stopAnimation();
                        audioHelper.stopPlayer();
                    } else {
                        lvVoiceBottom.startAnimation();
                        if (audioHelper == null) audioHelper = new AudioHelper();
                        audioHelper.startPlayer(cwData.getWorkAttach().getVoiceNavPath());
                        audioHelper.setOnCompletionPlayListener(
                                new AudioHelper.OnCompletionPlayListener() {
                                    @Override
                                    public void onCompletion() {
                                        lvVoiceBottom.stopAnimation();
                                    }
                                }
                        );
                    }
                    break;
                case R.id.classwork_rlDeleteBottom:
                    // Playback stops before the file is deleted. Clearing the path and hiding the
                    // bar means the next recording starts with isOver false.
                    if (audioHelper != null && audioHelper.isPlaying())
                        audioHelper.stopPlayer();
                    FileUtil.deleteFile(cwData.getWorkAttach().getVoiceNavPath());
                    cwData.getWorkAttach().setVoiceNavPath(null);
                    flVoiceBottom.setVisibility(View.GONE);
                    break;
                // Same toggle as the bottom player, but it plays the assignment's own clip from
                // cwDetail and animates the top icon.
                case R.id.classwork_llBtnVoiceTop:
                    if (audioHelper != null && audioHelper.isPlaying()) {
                        lvVoiceTop.stopAnimation();
                        audioHelper.stopPlayer();
                    } else {
                        lvVoiceTop.startAnimation();
                        if (audioHelper == null) audioHelper = new AudioHelper();
                        audioHelper.startPlayer(cwDetail.getVoiceNavPath());
                        audioHelper.setOnCompletionPlayListener(
                                new AudioHelper.OnCompletionPlayListener() {
                                    @Override
                                    public void onCompletion() {
                                        lvVoiceTop.stopAnimation();
                                    }
                                }
                        );
                    }
                    break;
                case R.id.llbtnBack:
                    // Leaves without setting any result or touching the detail page's flag.
                    finish();
                    break;
                case R.id.classwork_write_llCbPull:
                    // Tapping the row flips the checkbox, which fires its listener to show or hide
                    // llCheckbox.
                    if (cbPull.isChecked())
                        cbPull.setChecked(false);
                    else
                        cbPull.setChecked(true);
                    break;
            }
        }
    }
}
