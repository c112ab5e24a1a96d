/*
 * Lets a teacher compose and publish a class work item with a title, content, receivers (one class
 * or several people), start and end times, a category, a score type, photos and one voice clip.
 * Every input is collected into one ClassWorkDetail made in initData, and the matching label views
 * are updated alongside it. Picker screens come back through onActivityResult, which branches on
 * the request code, while the dialogs write straight into cwDetail. submitData checks the fields,
 * then a background thread creates the work, uploads its files and posts the outcome to the
 * handler, which opens the detail screen on success.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupSelectClassActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkCategory;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkDetail;
import com.bravario.worlducwechat.bravario.wechat.lib.wheelselector.DateTimePickerDialog;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.view.GridViewForScrollView;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.GlideLoader;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageConfig;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassWorkAssignActivity extends Activity {

    /**
     * Receiver kinds stored in receivertype: people are chosen when the receiver picker returns
     * result 6, a class when it returns result 5.
     */
    public static final int RECEIVER_PEOPLE = 0;
    public static final int RECEIVER_CLAZZ = 1;

    /**
     * Request codes for startActivityForResult. The category screen must also return GET_CATEGORY
     * as its result code, and the photo selector uses the literal 5 instead.
     */
    public static final int GET_SELECTION = 11;
    public static final int GET_CATEGORY = 15;

    /**
     * -1 means no receiver chosen yet, which submitData rejects. receiverIds holds either one
     * class id such as "42" or comma-joined user ids with a trailing comma, such as "7,9,".
     */
    private int receivertype = -1;
    private String receiverIds;

    private FrameLayout flVoiceBottom;
    private LinearLayout llBtnVoiceBottom;
    private RelativeLayout rlDeleteBottom;
    private ListAniImageView lvVoiceBottom;
    private GridViewForScrollView gvImageBottom;
    private TextView tvDurationBottom;

    private SimpleImageAdapter imageAdapter;
    private ImageView ivGetImage, ivTakeVoice;
    private TextView tvPeople, tvStartTime, tvEndTime, tvCategory, tvScoreType;
    private LinearLayout llbtnBack, llbtnMore;
    private RelativeLayout rlSelectReceiver, rlStartTime, rlEndTime, rlCategory, rlScoreType;
    private EditText etContent, etTitle;
    private CheckBox cbRedo, cbLate;

    /**
     * Created on the first submit and reused afterwards; the handler dismisses it once the outcome
     * arrives.
     */
    private ToastDialog submitDialog;

    private ClassWorkDetail cwDetail;
    private ClassWorkService cwService;
    /**
     * Kept so the receiver picker can be reopened with the previous people selection.
     */
    private int[] selectUserUids;
    /**
     * Created on the first play tap only, so onStop and the delete button check it for null first.
     */
    private AudioHelper audioHelper;

    /**
     * Built while the activity is constructed on the main thread, so messages posted from the
     * submit thread are handled on the main thread and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Global.NET_EXCEPTION_CODE:
                    ToastTool.showToast("数据加载失败，请稍后重试", ClassWorkAssignActivity.this);
                    break;
                case Global.SUBMIT_SUCCESS_CODE:
                    ToastTool.showToast("作业发布成功", ClassWorkAssignActivity.this);
                    Intent intent = new Intent(ClassWorkAssignActivity.this, ClassWorkDetailActivity.class);
                    intent.putExtra("classWorkId", cwDetail.getId());
                    intent.putExtra("isTeacher", true);
                    intent.putExtra("isPublish", true);
                    intent.putExtra("receiverIds", receiverIds);
                    intent.putExtra("receivertype", receivertype);
                    // The filled-in detail object is handed to the next screen through its static
                    // field, not through the intent extras.
                    ClassWorkDetailActivity.cwDetail = cwDetail;
                    startActivity(intent);
                    // The result code 4 is set before finish so the screen that opened this one
                    // receives it.
                    setResult(4);
                    finish();
                    submitDialog.dismiss();
                    break;
                case Global.SUBMIT_FAILED_CODE:
                    ToastTool.showToast("作业发布失败，请稍后重试", ClassWorkAssignActivity.this);
                    submitDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Index picked in the score dialog; it is reset to 0 each time the dialog opens so it matches
     * the item checked by default.
     */
    private int selected = 0;

    /**
     * The same list is given to the image adapter and to the image selector as its preselected
     * paths.
     */
    private ArrayList<String> selectPhotos = new ArrayList<String>();

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting the no-title feature has to happen before setContentView, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status bar flag exists only from KitKat (API 19) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.classwork_activity_assign);
        // initView must run first because initData attaches the adapter to the grid view that
        // initView looks up.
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

        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
        rlSelectReceiver = (RelativeLayout) findViewById(R.id.classwork_assign_rlSelectReceiver);
        rlStartTime = (RelativeLayout) findViewById(R.id.classwork_assign_rlStartTime);
        rlEndTime = (RelativeLayout) findViewById(R.id.classwork_assign_rlEndTime);
        rlCategory = (RelativeLayout) findViewById(R.id.classwork_assign_rlCategory);
        rlScoreType = (RelativeLayout) findViewById(R.id.classwork_assign_rlScoreType);
        tvPeople = (TextView) findViewById(R.id.classwork_assign_tvPeople);
        tvStartTime = (TextView) findViewById(R.id.classwork_assign_tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.classwork_assign_tvEndTime);
        tvCategory = (TextView) findViewById(R.id.classwork_assign_tvCategory);
        tvScoreType = (TextView) findViewById(R.id.classwork_assign_tvScoreType);

        cbRedo = (CheckBox) findViewById(R.id.classwork_assign_cbRePost);
        cbLate = (CheckBox) findViewById(R.id.classwork_assign_cbLate);

        etContent = (EditText) findViewById(R.id.classwork_assign_etContent);
        etTitle = (EditText) findViewById(R.id.classwork_assign_etTitle);

        ivTakeVoice = (ImageView) findViewById(R.id.classwork_assign_ivTakeVoice);
        ivGetImage = (ImageView) findViewById(R.id.classwork_assign_ivGetImage);

        // One listener serves every clickable view and branches on the view id.
        ClickListener clickListener = new ClickListener();
        ivTakeVoice.setOnClickListener(clickListener);
        ivGetImage.setOnClickListener(clickListener);
        llbtnBack.setOnClickListener(clickListener);
        llbtnMore.setOnClickListener(clickListener);
        rlStartTime.setOnClickListener(clickListener);
        rlSelectReceiver.setOnClickListener(clickListener);
        rlEndTime.setOnClickListener(clickListener);
        rlCategory.setOnClickListener(clickListener);
        rlScoreType.setOnClickListener(clickListener);
        llBtnVoiceBottom.setOnClickListener(clickListener);
        rlDeleteBottom.setOnClickListener(clickListener);

    }

    private void initData() {
        // Score type 1 is the default here, which matches the dialog's preselected first item, so
        // a user who never opens the dialog still submits score type 1.
        cwDetail = new ClassWorkDetail();
        cwDetail.setUsername(UserManager.getInstance().getMyInfo().getNickname());
        cwDetail.setScoretype(1);
        cwDetail.setIsactive(true);
        // The adapter is bound to the list from getPhotos. onActivityResult clears and refills
        // that list in place, so calling notifyDataSetChanged is enough to show new photos.
        imageAdapter = new SimpleImageAdapter(this, cwDetail.getPhotos(), R.layout.activity_gradview_item, selectPhotos);
        gvImageBottom.setAdapter(imageAdapter);
        cwService = new ClassWorkService();
    }

    /**
     * 提交数据
     */
    private void submitData() {
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        // The checks run in a fixed order: title and content, then receivers, then both times.
        // Only the first failing check shows a toast. Name and description are already stored on
        // cwDetail even if a later check fails.
        if (StringUtil.isEmpty(title) || StringUtil.isEmpty(content)) {
            ToastTool.showToast("标题或内容不能为空", this);
            return;
        }
        cwDetail.setName(title);
        cwDetail.setDescription(content);
        if (receivertype < 0 || StringUtil.isEmpty(receiverIds)) {
            ToastTool.showToast("接收人不能为空", this);
            return;
        }
        if (StringUtil.isEmpty(cwDetail.getBegintime()) || StringUtil.isEmpty(cwDetail.getEndtime())) {
            ToastTool.showToast("开始时间和结束时间不能为空", this);
            return;
        }
        // The late and redo flags are written only when their box is checked.
        if (cbLate.isChecked())
            cwDetail.setIsallowlate(true);
        if (cbRedo.isChecked())
            cwDetail.setIsallowredo(true);

        // The progress dialog is shown before the thread starts and stays up until the handler
        // gets a success or failure message.
        if (submitDialog == null)
            submitDialog = new ToastDialog(this);
        submitDialog.setMsg("正在提交...");
        submitDialog.show();

        // Network calls run off the main thread. The result comes back only as a message code;
        // cwDetail itself carries the new id to the handler.
        new Thread() {
            public void run() {
                // newId stays -1 if assignClassWork throws, which reports failure. If the
                // assignment succeeds but the file upload throws, newId is reset to -1 and
                // failure is reported as well.
                int newId = -1;
                try {
                    newId = cwService.assignClassWork(cwDetail, receivertype, receiverIds);
                    cwDetail.setId(newId);
                    cwService.upClassWorkFile(newId, cwDetail);
                } catch (Exception e) {
                    e.printStackTrace();
                    newId = -1;
                }

                // Only a positive id counts as success, so an id of 0 is reported as a failure
                // too.
                if (newId > 0)
                    handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
                else
                    handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);

            }
        }.start();

    }

    private void showScoreDialog() {
        // Index 0 is "百分制" and index 1 is "五分制". On confirm they map to score types 1 and 2. If
        // the user presses confirm without tapping an item, selected is still 0 and type 1 is
        // stored.
        selected = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.bravario_icon);
        builder.setTitle("请选择分数形式");
        final String[] sex = {"百分制", "五分制"};
        /**
         *    第一个参数：String数组 适配器绑定的数据源
         *    第二个参数： -1 表示默认都不选中，  0 默认第一个选中， ....
         *    第三个参数：点击某条时执行的方法
         */
        builder.setSingleChoiceItems(sex, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selected == 0)
                    cwDetail.setScoretype(1);
                else
                    cwDetail.setScoretype(2);
                tvScoreType.setText(sex[selected]);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void showPhotoPopWindow() {
        // Up to 9 images can be picked, the camera is offered, and earlier picks are preselected.
        // Request code 5 must match the check in onActivityResult.
        ImageConfig imageConfig
                = new ImageConfig.Builder(new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                .titleBgColor(getResources().getColor(R.color.titleBlue))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .mutiSelectMaxSize(9)
                .pathList(selectPhotos)
                .filePath("/bravario/temp")
                .showCamera()
                .requestCode(5)
                .build();
        ImageSelector.open(this, imageConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The previous compressed files are deleted and the photo list is rebuilt from the new
        // selection. Each picked path gets a fresh temp file named from a date-based random string
        // plus "compress.jpg", so picking 3 images gives 3 new paths. If compression throws
        // IOException, the output path is still added to the list.
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            List<String> pathList = data.getStringArrayListExtra("select_result");
            for (String cwPhoto : cwDetail.getPhotos()) {
                FileUtil.deleteFile(cwPhoto);
            }
            cwDetail.getPhotos().clear();
            for (String photoPath : pathList) {
                String compOutPath = Global.FILE_TEMP_PATH + StringUtil.getRandomStringByDate() + "compress.jpg";
                try {
                    ImageHelper.buildCompImg(photoPath, compOutPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cwDetail.getPhotos().add(compOutPath);
            }
            imageAdapter.notifyDataSetChanged();
        } else if (requestCode == GET_CATEGORY && resultCode == GET_CATEGORY) {
            ClassWorkCategory category = data.getParcelableExtra("category");
            cwDetail.setClassid(category.getId());
            tvCategory.setText(category.getClassname());//得到新Activity 关闭后返回的数据

        } else if (requestCode == GET_SELECTION) {
            // Result 5 means a class was chosen. The class is read from
            // ClassGroupSelectClassActivity's static field, and its id becomes the single receiver
            // id.
            if (resultCode == 5) {
                tvPeople.setText(ClassGroupSelectClassActivity.cwClazzes.getClazzname());
                receivertype = RECEIVER_CLAZZ;
                receiverIds = "" + ClassGroupSelectClassActivity.cwClazzes.getId();

            } else if (resultCode == 6) {
                selectUserUids = data.getIntArrayExtra("bravarioIds");
                if (selectUserUids != null && selectUserUids.length > 0) {
                    receiverIds = "";
                    String text = "";
                    for (int i = 0; i < selectUserUids.length; i++) {
                        FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(selectUserUids[i]);
                        receiverIds += fInfo.getBravarioId() + ",";
                        if (i < 3)
                            text += fInfo.getNickname() + "，";
                        if (i == 3)
                            text += "等" + selectUserUids.length + "人";
                    }
                    if (text.endsWith("，"))
                        text = text.substring(0, text.length() - 1);
                    tvPeople.setText(text);
                    receivertype = RECEIVER_PEOPLE;

                }

            }

        }
        // The superclass is called for every request code, whether or not a branch above handled
        // it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        // Playback and its animation are stopped when the screen is no longer visible, so the clip
        // does not keep playing in the background.
        if (audioHelper != null && audioHelper.isPlaying()) {
            lvVoiceBottom.stopAnimation();
            audioHelper.stopPlayer();
        }
        super.onStop();
    }

    /**
     * Handles every tap on the screen and switches on the id of the tapped view.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llbtnBack:
                    finish();
                    break;

                case R.id.llbtnMore:
                    submitData();
                    break;

                // The current people selection is passed along so the picker can show it; the
                // answer comes back under GET_SELECTION.
                case R.id.classwork_assign_rlSelectReceiver:
                    Intent intent = new Intent(ClassWorkAssignActivity.this, ClassWorkSelectReceiverActivity.class);
                    intent.putExtra("selectUserUids", selectUserUids);
                    startActivityForResult(intent, GET_SELECTION);
                    break;

                case R.id.classwork_assign_rlStartTime:
                    // The start picker opens at the current time. cwDetail gets the
                    // TimeTool.getTime form, and the label gets the Chinese form without seconds.
                    DateTimePickerDialog dialog = new DateTimePickerDialog(ClassWorkAssignActivity.this, System.currentTimeMillis());
                    dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                        @Override
                        public void OnDateTimeSet(AlertDialog dialog, long date) {
                            cwDetail.setBegintime(TimeTool.getTime(date));
                            tvStartTime.setText(TimeTool.getChineseNotSS(date));
                        }
                    });
                    dialog.show();
                    break;

                case R.id.classwork_assign_rlEndTime:
                    // The end picker opens one day ahead: 24 * 3600 * 1000 = 86,400,000 ms, which
                    // still fits in an int before it is added to the long.
                    DateTimePickerDialog dialog2 = new DateTimePickerDialog(ClassWorkAssignActivity.this, System.currentTimeMillis() + 24 * 3600 * 1000);
                    dialog2.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                        @Override
                        public void OnDateTimeSet(AlertDialog dialog, long date) {
                            cwDetail.setEndtime(TimeTool.getTime(date));
                            tvEndTime.setText(TimeTool.getChineseNotSS(date));
                        }
                    });
                    dialog2.show();
                    break;

                case R.id.classwork_assign_ivTakeVoice:
                    final TakeVoiceDialog takeVoicePopup = new TakeVoiceDialog(ClassWorkAssignActivity.this);
                    // Each recording gets a new temp .amr file named by the current millis. isOver
                    // tells the dialog whether a clip is already shown in the bottom panel.
                    final String newVoicePath = Global.FILE_TEMP_PATH + (System.currentTimeMillis() + ".amr");
                    boolean isOver;
                    if (flVoiceBottom.getVisibility() == View.VISIBLE) isOver = true;
                    else isOver = false;
                    takeVoicePopup.setRecordPath(newVoicePath, isOver);
                    takeVoicePopup.setBtnSubmitOnClickListener(new TakeVoiceDialog.OnTakeVoiceClickListener() {
                        @Override
                        public void onClick() {
                            // Once the new recording is confirmed, the old clip file is deleted
                            // before cwDetail points at the new one, so only one voice file stays
                            // referenced.
                            FileUtil.deleteFile(cwDetail.getVoiceNavPath());

                            cwDetail.setVoiceNavPath(newVoicePath);
                            lvVoiceBottom.stopAnimation();
                            flVoiceBottom.setVisibility(View.VISIBLE);
                            // The duration is shown with a '' suffix, so a duration of 12 is shown
                            // as "12''".
                            tvDurationBottom.setText(takeVoicePopup.getDuration() + "''");
                            cwDetail.setVoiceDuration(takeVoicePopup.getDuration());
                        }
                    });
                    takeVoicePopup.show();
                    break;

                case R.id.classwork_assign_ivGetImage:
                    showPhotoPopWindow();
                    break;

                case R.id.classwork_assign_rlCategory:
                    Intent intent1 = new Intent(ClassWorkAssignActivity.this, ClassWorkSelectCategoryActivity.class);
                    startActivityForResult(intent1, GET_CATEGORY);
                    break;

                case R.id.classwork_assign_rlScoreType:
                    showScoreDialog();
                    break;

                case R.id.classwork_llBtnVoiceBottom:
                    // Tapping toggles between playing and stopped. The completion listener stops
                    // the animation when a clip ends by itself.
                    if (audioHelper != null && audioHelper.isPlaying()) {
                        lvVoiceBottom.stopAnimation();
                        audioHelper.stopPlayer();
                    } else {
                        lvVoiceBottom.startAnimation();
                        if (audioHelper == null) audioHelper = new AudioHelper();
                        audioHelper.startPlayer(cwDetail.getVoiceNavPath());
                        audioHelper.setOnCompletionPlayListener(new AudioHelper.OnCompletionPlayListener() {
                            @Override
                            public void onCompletion() {
                                lvVoiceBottom.stopAnimation();
                            }
                        });
                    }
                    break;
                case R.id.classwork_rlDeleteBottom:
                    // Playback is stopped before the file is deleted. Clearing the path and hiding
                    // the panel means the next recording is started with isOver false.
                    if (audioHelper != null && audioHelper.isPlaying()) {
                        audioHelper.stopPlayer();
                    }
                    FileUtil.deleteFile(cwDetail.getVoiceNavPath());
                    cwDetail.setVoiceNavPath(null);
                    flVoiceBottom.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

    }

}
