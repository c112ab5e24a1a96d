/*
 * Runs a group chat room screen: it loads the room named by the "bravarioId" intent extra, shows
 * its messages, and sends text, photo and held-to-record voice messages through the shared
 * SendMsgThread. Each sent message is appended to msginfos, queued for storage on the
 * DBLoopProcessThread, and shown by sending what=1 to the handler, which refreshes the adapter and
 * scrolls to the end. msginfos is the same list ChatMsgManager keeps for the room's JID, and
 * scrolling to its top pages older messages in from the database, 15 at a time. onCreate's order
 * matters: views first, then room data (which writes the title), then the list (which needs
 * roomJID).
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupClassInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.ClassGroupGroupInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBLoopProcessThread;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MsgImage;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MsgVoice;
import com.bravario.worlducwechat.bravario.wechat.model.ImageMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.GlideLoader;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageConfig;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageSelector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 群聊界面
 */
public class ChatFormGroupActivity extends FragmentActivity {


    /*
     * 视图实例
	 */
    private LinearLayout llbtnBack;
    private TextView tvChatName;
    private ListView lvChatFriends;
    private ImageView ivChatInfo;
    private ImageView chatfrom_ivFace;
    // 聊天内容
    private EditText etSendMsg;
    private RelativeLayout rlBottom;
    private RelativeLayout rlSendMsg;
    private ImageView ivMode;
    private ImageView ivTxtOrRecord;
    private LinearLayout llMore;
    private LinearLayout llBtnSendMsg;
    private LinearLayout llContain;
    private LinearLayout llBtnVoice;
    private TextView tvTalkRecord;
    private RelativeLayout headLoading;
    private LinearLayout llPopRecoding;// 正在录音提示框
    private LinearLayout llPopDelete;// 取消录音提示框
    private ImageView ivAmplitude;// 音量图片
    private TextView tvRecTime;// 录音时间
    private ImageView ivSelectImage;
    private ImageView ivTakePhoto;
    private FaceView faceview;
    /*
     * 其他变量
	 */
    private int old_rlContain_height = 0;
    private GroupMsgListAdapter chatMsgListAdapter;
    /**
     * The list object is shared with ChatMsgManager under roomJID, so messages added here stay
     * available to code that looks the room up there after this screen closes.
     */
    private List<MsgInfo> msginfos;
    /**
     * Set once a database page returns fewer than 15 rows (or none); from then on onScroll stops
     * asking for older messages.
     */
    private boolean dbNotRead = false;
    /**
     * True from the moment onScroll starts a page load until loadDBMsg's posted update (or its
     * empty branch) finishes, so repeated scroll callbacks at the top don't start overlapping
     * loads.
     */
    private boolean isdbReading = false;
    private DBLoopProcessThread addMsgThread;// 将msg存入数据库线程
    private SendMsgThread sendMsgThread;// 发送消息线程
    private RoomInfo rInfo;// 群聊房间信息
    private String roomJID;
    private int recordingFlag = 0;// 録音状态标志,0无，1录音中
    private String recordingPath = "";// 录音文件
    private AudioHelper audioHelper = null;// 录音类
    private String takePhotoPathTemp = "";// 拍照图片暂时存储地址

    private Gson gson = new Gson();

    /**
     * 100 dp converted to pixels in initView; a root-versus-container height difference above this
     * is treated as the soft keyboard being shown.
     */
    private int imPushPx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_chatform_fragment_group_chatform);
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleBlue));
        initView();
        initData();
        initListView();
        initChat();
    }

    private void initView() {
        faceview = (FaceView) findViewById(R.id.face_view);
        chatfrom_ivFace = (ImageView) findViewById(R.id.chatfrom_ivFace);

        rlBottom = (RelativeLayout) findViewById(R.id.chatfrom_rlBottom);
        llMore = (LinearLayout) findViewById(R.id.chatfrom_llMore);
        llContain = (LinearLayout) findViewById(R.id.chatfrom_llContain);
        lvChatFriends = (ListView) findViewById(R.id.chatfrom_lvChatFriends);
        llBtnSendMsg = (LinearLayout) findViewById(R.id.chatfrom_llBtnSendMsg);
        ivSelectImage = (ImageView) findViewById(R.id.chatform_ivSelectImage);
        ivTakePhoto = (ImageView) findViewById(R.id.chatform_ivTakePhoto);
        ivTxtOrRecord = (ImageView) findViewById(R.id.chatfrom_ivMore);
        llbtnBack = (LinearLayout) findViewById(R.id.chatfrom_llbtnBack);
        etSendMsg = (EditText) findViewById(R.id.chatfrom_etSendMsg);
        ivMode = (ImageView) findViewById(R.id.chatfrom_ivMode);
        rlSendMsg = (RelativeLayout) findViewById(R.id.chatfrom_rlBottom_rlSendMsg);
        llBtnVoice = (LinearLayout) findViewById(R.id.chatfrom_llBtnVoice);
        tvTalkRecord = (TextView) findViewById(R.id.chatfrom_tvTalkRecord);
        tvChatName = (TextView) findViewById(R.id.chatfrom_tvChatName);
        ivChatInfo = (ImageView) findViewById(R.id.chatfrom_ivChatInfo);
        // Inflated without a parent and not yet attached; initListView adds it as the list's
        // header only when enough cached messages exist, and loadDBMsg removes it once the
        // database has no older rows.
        headLoading = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.global_view_top_loading, null);
        llPopRecoding = (LinearLayout) findViewById(R.id.chatfrom_llPopRecoding);
        llPopDelete = (LinearLayout) findViewById(R.id.chatfrom_llPopDelete);
        ivAmplitude = (ImageView) findViewById(R.id.chatfrom_ivAmplitude);
        tvRecTime = (TextView) findViewById(R.id.chatfrom_tvRecTime);

        faceview.setTagMode(FaceView.TAG_MODE_EMOJI);
        faceview.setEdit(etSendMsg);
        faceview.setBtnView(chatfrom_ivFace);
        ThisOnClickListener onClickListener = new ThisOnClickListener();
        llBtnSendMsg.setOnClickListener(onClickListener);
        ivTxtOrRecord.setOnClickListener(onClickListener);
        llbtnBack.setOnClickListener(onClickListener);
        ivMode.setOnClickListener(onClickListener);
        ivChatInfo.setOnClickListener(onClickListener);
        ivSelectImage.setOnClickListener(onClickListener);
        ivTakePhoto.setOnClickListener(onClickListener);

        // Swaps the bottom bar's right-hand button: any text shows the send button and hides the
        // more button, and clearing the field swaps them back.
        etSendMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    llBtnSendMsg.setVisibility(View.VISIBLE);
                    ivTxtOrRecord.setVisibility(View.INVISIBLE);
                } else {
                    llBtnSendMsg.setVisibility(View.INVISIBLE);
                    ivTxtOrRecord.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Recording is driven by the touch listener on llContain, which reads this button's
        // position; this listener consumes nothing.
        llBtnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        lvChatFriends.setOnScrollListener(new ListViewScrollListener());
        // A press on the message list hides the soft keyboard, and any touch closes the emoji and
        // more panels; returning false lets the list still scroll and handle the touch.
        lvChatFriends.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(llContain.getWindowToken(), 0);
                    }
                }
                faceview.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
                return false;
            }
        });

        llContain.setOnTouchListener(new ThisOnTouchListener());
        imPushPx = PhoneInfo.dip2px(this, 100);
        llContain.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 软键盘弹出时滚动到最后一条消息
                        int heightDiff = llContain.getRootView().getHeight() - llContain.getHeight();
                        // With a 2000 px root, imPushPx of 300 px and the keyboard shrinking
                        // llContain to 1200 px, heightDiff is 800, so the list jumps to its last
                        // item once; later layouts with the same 800 don't scroll again.
                        if (heightDiff > imPushPx && old_rlContain_height != heightDiff) {
                            lvChatFriends.setSelection(
                                    lvChatFriends.getCount() - 1);
                        }
                        old_rlContain_height = heightDiff;
                    }
                });
    }

    /**
     * Reads the next older page for the room: the offset is the number of messages already in
     * msginfos and the limit is 15, so with 20 loaded it asks for rows 20 to 34. The database is
     * closed before the UI update is posted.
     */
    private void loadDBMsg() {
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
        final ArrayList<MsgInfo> newMsgs = DBMsgInfoService
                .getLimitMsgInfosByJid(db, roomJID,
                        msginfos.size(), 15);
        DBManager.getInstance().closeSQLiteDBObject();
        if (newMsgs.size() > 0) {
            // A short page means the database holds nothing older, so further loads are switched
            // off even though this page is still shown.
            if (newMsgs.size() < 15) {
                dbNotRead = true;
            }
            // The prepend, refresh and reposition run 500 ms later on the UI handler; isdbReading
            // stays true until then, which keeps onScroll from starting another load.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    msginfos.addAll(0, newMsgs);
                    chatMsgListAdapter.notifyDataSetChanged();
                    // The loading header sits at position 0, so the message that was at the top
                    // before the load is now at newMsgs.size() + 1; with 15 new rows that is
                    // position 16, placed just below the header's height so the view doesn't jump.
                    lvChatFriends
                            .setSelectionFromTop(newMsgs.size() + 1,
                                    headLoading.getHeight());
                    isdbReading = false;
                    // Once the header is removed every position shifts down by one, so the same
                    // message is re-selected at newMsgs.size(), for example 7 after a final page
                    // of 7 rows.
                    if (dbNotRead) {
                        lvChatFriends.removeHeaderView(headLoading);
                        lvChatFriends
                                .setSelectionFromTop(newMsgs.size(),
                                        headLoading.getHeight());
                    }
                }
            }, 500);
        } else {
            // No rows at all: stop paging and drop the loading header right away, with no delayed
            // update.
            this.dbNotRead = true;
            lvChatFriends.removeHeaderView(headLoading);
            isdbReading = false;
        }
    }

    /**
     * Samples the recorder's amplitude every 100 ms and reposts itself until stopRecord removes
     * it; audioHelper is created in startRecord before the first post, so it is set when this
     * runs.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            double amp = audioHelper.getAmplitude();
            updateRecordAMP(amp);
            handler.postDelayed(pollTask, 100);
        }
    };

    /**
     * Truncates the amplitude to an int and uses it as the volume image's level: 0 to 5 map to the
     * same level, and anything else, above 5 or below 0, shows level 6; 3.7 gives level 3.
     */
    private void updateRecordAMP(double smp) {
        switch ((int) smp) {
            case 0:
                ivAmplitude.setImageLevel(0);
                break;
            case 1:
                ivAmplitude.setImageLevel(1);
                break;
            case 2:
                ivAmplitude.setImageLevel(2);
                break;
            case 3:
                ivAmplitude.setImageLevel(3);
                break;
            case 4:
                ivAmplitude.setImageLevel(4);
                break;
            case 5:
                ivAmplitude.setImageLevel(5);
                break;
            default:
                ivAmplitude.setImageLevel(6);
                break;
        }
    }

    /**
     * Counters for the recording currently running: timer advances recMinute and recSecond, and
     * stopRecord folds them into allSecond and resets them.
     */
    private int recMinute = 0;
    private int recSecond = 0;
    private int allSecond = 0;
    /**
     * Ticks once a second while recording: after 75 ticks recMinute is 1 and recSecond is 15,
     * shown as "1:15".
     */
    private Runnable timer = new Runnable() {

        @Override
        public void run() {
            recSecond++;
            if (recSecond >= 60) {
                recMinute++;
                recSecond = 0;
            }
            tvRecTime.setText(String.format("%d:%02d", recMinute, recSecond));
            handler.postDelayed(timer, 1000);
        }
    };

    /**
     * Starts writing audio to filePath and schedules the amplitude poll (first after 100 ms) and
     * the clock (first after 1 s); setting recordingFlag to 1 is what lets the ACTION_UP branch of
     * the touch listener stop and send.
     */
    private void startRecord(String filePath) {
        if (audioHelper == null) {
            audioHelper = new AudioHelper();
        }

        audioHelper.startRecord(filePath);
        handler.postDelayed(pollTask, 100);
        handler.postDelayed(timer, 1000);
        recordingFlag = 1;
    }

    /**
     * Removes both repeating callbacks before stopping the recorder, so neither runs again, then
     * resets the on-screen clock and volume image and clears recordingFlag.
     */
    private void stopRecord() {
        handler.removeCallbacks(pollTask);
        handler.removeCallbacks(timer);
        if (audioHelper != null) {
            audioHelper.stopRecord();
        }
        // Must be computed before the counters are reset; the touch listener reads it right after
        // this call. A release before the first tick leaves it 0, which the caller treats as too
        // short.
        allSecond = recMinute * 60 + recSecond;
        recMinute = 0;
        recSecond = 0;
        tvRecTime.setText("0:00");
        ivAmplitude.setImageLevel(0);
        recordingFlag = 0;
    }

    /**
     * Rebuilds the title from rInfo each time the activity comes to the foreground, the same way
     * initData does: the natural name, followed by the member count in parentheses when it is
     * above zero.
     */
    @Override
    protected void onResume() {
        if (rInfo.getNum() > 0) {
            tvChatName.setText(
                    rInfo.getNaturalName() + "(" + rInfo.getNum() + ")");
        } else {
            tvChatName.setText(rInfo.getNaturalName());
        }
        super.onResume();
    }

    /**
     * Resolves the room from the intent's "bravarioId" extra via RoomManager; the rest of this
     * class reads rInfo and roomJID, so both must be set before initListView runs. Room type 0
     * gets the class icon and any other type the group icon.
     */
    private void initData() {
        int bravarioId = getIntent().getIntExtra("bravarioId", 0);
        rInfo = RoomManager.getInstance().getRoomByBravarioId(bravarioId);
        roomJID = rInfo.getJid();
        if (rInfo.getNum() > 0) {
            tvChatName.setText(
                    rInfo.getNaturalName() + "(" + rInfo.getNum() + ")");
        } else {
            tvChatName.setText(rInfo.getNaturalName());
        }
        if (rInfo.getType() == 0) {
            ivChatInfo.setImageResource(
                    R.drawable.classgrade_classicon_selector);
        } else {
            ivChatInfo.setImageResource(
                    R.drawable.classgrade_group_selector);
        }
        // Registers this activity's handler with ChatFormManager under the room's bravarioId, so
        // code holding that registration can post what=1 to refresh this list.
        ChatFormManager.getInstance().addHandler(
                bravarioId, handler);
        addMsgThread = DBLoopProcessThread.getInstance();
    }

    /**
     * Reuses the room's cached message list from ChatMsgManager when one exists; otherwise it
     * creates an empty list and registers it there, so both sides share one list object.
     */
    private void initListView() {
        if (ChatMsgManager.getInstance()
                .containsDataByJid(roomJID)) {
            msginfos = ChatMsgManager.getInstance()
                    .getMsgsByUserJid(
                            roomJID);
        } else {
            msginfos = new ArrayList<>();
            ChatMsgManager.getInstance()
                    .addNewChatMsg(roomJID,
                            (ArrayList<MsgInfo>) msginfos);
        }
        // The loading header, which also lets the first scroll to the top start a database load,
        // is added only when at least 10 messages are already cached; with fewer, no header is
        // shown.
        if (msginfos.size() >= 10) {
            lvChatFriends.addHeaderView(headLoading);
        }

        chatMsgListAdapter = new GroupMsgListAdapter(
                ChatFormGroupActivity.this, msginfos);
        lvChatFriends.setAdapter(chatMsgListAdapter);
        // Opens the list scrolled to the newest message.
        lvChatFriends.setSelection(lvChatFriends.getCount() - 1);

    }

    /**
     * SendMsgThread is used through its shared instance; every send in this class goes through it
     * and returns the packet id stored with the local message.
     */
    private void initChat() {
        sendMsgThread = SendMsgThread.getInstance();
    }

    /**
     * Every path that closes this screen, including the back button and the delete result in
     * onActivityResult, goes through here and clears CommentChatVar.NOW_IS_CHAT before finishing.
     */
    @Override
    public void finish() {
        CommentChatVar.NOW_IS_CHAT = false;
        super.finish();
    }

    /**
     * Runs on the main thread; what=1 is the only message it acts on. It refreshes the adapter
     * after msginfos changes and scrolls to the last row, and any other value is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    chatMsgListAdapter.notifyDataSetChanged();
                    lvChatFriends.setSelection(lvChatFriends.getCount() - 1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request code 4 is the camera started with takePhotoPathTemp as output, 5 is the image
     * selector, and 1 is the room info screen, whose Global.DELETE_SUCCESS_CODE result closes this
     * chat.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                try {
                    sendPhoto(takePhotoPathTemp);
                    FileUtil.deleteFile(takePhotoPathTemp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The selector is opened with singleSelect, so the first path in
                    // "select_result" is the chosen image.
                    ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    String imgpath = mSelectPath.get(0);
                    sendPhoto(imgpath);
                }
            }
        } else if (requestCode == 1 && resultCode == Global.DELETE_SUCCESS_CODE) {
            finish();
        }
    }

    /**
     * Compresses the image to a new file under the user's image folder, Base64-encodes that file,
     * wraps it with its file name in a MsgImage JSON body and sends it to the room as "compImg".
     * The local ImageMsgInfo points at the compressed copy, so the camera's temp file can be
     * deleted afterwards.
     */
    private void sendPhoto(String imgPath) {
        String name = StringUtil.getRandomStringByDate();
        String fileName = name + "image.jpg";
        String filePath = Global.BRAVARIO_USER_PATH
                + "/image/" + fileName;
        try {
            ImageHelper.buildCompImg(imgPath, filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String file = StringUtils
                .encodeBase64(FileUtil.getBytes(filePath));
        MsgImage msgImage = new MsgImage();
        msgImage.setFileName(fileName);
        msgImage.setContent(file);
        String data = gson.toJson(msgImage);
        String packetId = sendMsgThread.sendNormalMsg(
                roomJID, "compImg",
                data, Type.groupchat);
        // The fifth constructor argument is 2 here, 0 for text in the click listener and 1 for
        // voice in the touch listener.
        ImageMsgInfo imsg = new ImageMsgInfo(0,
                roomJID, packetId,
                TimeTool.getCurrentDateTimeMs(), 2, 1, fileName, fileName,
                filePath, filePath);
        msginfos.add(imsg);
        addMsgThread.saveMsg(imsg);
        handler.sendEmptyMessage(1);
    }

    /**
     * One listener serves every clickable control in the screen and branches on the view id.
     */
    private final class ThisOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // 根据点击事件的ID判断是点击哪一个按钮
            switch (view.getId()) {
                case R.id.chatfrom_llbtnBack:
                    finish();
                    break;
                case R.id.chatfrom_ivChatInfo:
                    Intent intent;
                    if (rInfo.getType() == 0) {
                        intent = new Intent(
                                ChatFormGroupActivity.this,
                                ClassGroupClassInfoActivity.class);
                    } else {
                        intent = new Intent(
                                ChatFormGroupActivity.this,
                                ClassGroupGroupInfoActivity.class);
                    }
                    intent.putExtra("roomJid",
                            rInfo.getJid());
                    startActivityForResult(intent, 1);
                    break;
                case R.id.chatfrom_ivMode:
                    // Switches between voice mode (hold-to-talk button shown, text row hidden) and
                    // text mode; in text mode the send button returns only if the field still
                    // holds text, otherwise the more button stays.
                    if (llBtnVoice.getVisibility() == View.GONE) {
                        llBtnVoice.setVisibility(View.VISIBLE);
                        rlSendMsg.setVisibility(View.GONE);
                        ivMode.setImageResource(R.drawable.chatform_setmodetext_selector);
                        llBtnSendMsg.setVisibility(View.INVISIBLE);
                        ivTxtOrRecord.setVisibility(View.VISIBLE);
                    } else {
                        llBtnVoice.setVisibility(View.GONE);
                        rlSendMsg.setVisibility(View.VISIBLE);
                        ivMode.setImageResource(R.drawable.chatform_setmodevoice_selector);
                        if (etSendMsg.getText().toString().length() > 0) {
                            llBtnSendMsg.setVisibility(View.VISIBLE);
                            ivTxtOrRecord.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case R.id.chatfrom_ivMore:
                    if (llMore.getVisibility() == View.GONE) {
                        // Scrolls to the last row 10 ms later, after the panel is shown, so the
                        // newest message isn't left under the panel.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvChatFriends.setSelection(lvChatFriends.getCount() - 1);
                            }
                        }, 10);

                        llMore.startAnimation(AnimationUtils.loadAnimation(
                                ChatFormGroupActivity.this,
                                R.anim.push_bottom_in));
                        llMore.setVisibility(View.VISIBLE);
                    } else {
                        llMore.setVisibility(View.GONE);
                    }
                    break;
                case R.id.chatform_ivSelectImage:
                    ImageConfig imageConfig
                            = new ImageConfig.Builder(
                            new GlideLoader())
                            .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                            .titleBgColor(getResources().getColor(R.color.titleBlue))
                            .titleSubmitTextColor(getResources().getColor(R.color.white))
                            .titleTextColor(getResources().getColor(R.color.white))
                            .singleSelect()
                            .requestCode(5)
                            .build();
                    ImageSelector.open(ChatFormGroupActivity.this, imageConfig);
                    break;
                case R.id.chatform_ivTakePhoto:
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // A unique temp path named from the current time; it is kept in a field
                    // because onActivityResult needs it to find, send and delete the photo.
                    takePhotoPathTemp = Global.FILE_TEMP_PATH
                            + System.currentTimeMillis() + ".jpg";
                    Uri uri = Uri.fromFile(new File(takePhotoPathTemp));
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(openCameraIntent,
                            4);
                    break;
                case R.id.chatfrom_llBtnSendMsg:
                    String sendContent = etSendMsg.getText()
                            .toString();
                    // An empty field sends nothing; the list refresh is sent 100 ms later and the
                    // field is cleared right after the message is queued.
                    if (!sendContent.equals("")) {
                        String packetId = sendMsgThread.sendNormalMsg(
                                roomJID, null,
                                sendContent, Type.groupchat);
                        TextMsgInfo tmsg = new TextMsgInfo(0,
                                roomJID,
                                packetId,
                                TimeTool.getCurrentDateTimeMs(), 0, 1, sendContent);

                        msginfos.add(tmsg);
                        addMsgThread.saveMsg(tmsg);
                        handler.sendEmptyMessageDelayed(1, 100);
                        // 把消息放到List中，让它显示出来
                        etSendMsg.setText("");
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Drives recording on llContain, acting only while the voice button is visible. A press is
     * tested against the button's top-left corner; while recording, the finger's height above or
     * below the button's top edge chooses between sending and cancelling.
     */
    private final class ThisOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (llBtnVoice.getVisibility() == View.VISIBLE) {
                int[] location = new int[2];
                // 获取组件当前位置
                llBtnVoice.getLocationInWindow(location);
                int btn_rc_X = location[0];// 获取x坐标
                int btn_rc_Y = location[1];// 获取y坐标

                // recordingFlag keeps a second press from starting another recording, and keeps a
                // release from being handled when nothing was started.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && recordingFlag == 0) {
                    // Only the button's top-left corner is checked, so a press anywhere below and
                    // to the right of it starts recording.
                    if (event.getRawX() > btn_rc_X
                            && event.getRawY() > btn_rc_Y) {
                        llPopRecoding.setVisibility(View.VISIBLE);
                        llPopDelete.setVisibility(View.GONE);
                        llBtnVoice.setBackgroundResource(R.drawable.chatform_voicebg_selector_action);
                        tvTalkRecord.setText("松开结束录音");
                        recordingPath = Global.BRAVARIO_USER_PATH
                                + "/voice/" + StringUtil.getRandomStringByDate() + ".amr";
                        startRecord(recordingPath);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        && recordingFlag == 1) {
                    llPopRecoding.setVisibility(View.GONE);
                    llPopDelete.setVisibility(View.GONE);
                    llBtnVoice.setBackgroundResource(R.drawable.chatform_voicebg_selector_default);
                    tvTalkRecord.setText("按住说话");
                    stopRecord();
                    // allSecond was just set by stopRecord; under one second the file is deleted
                    // and the touch is not consumed.
                    if (allSecond < 1) {
                        ToastTool.showToast("时间太短！请重新录制",
                                ChatFormGroupActivity.this);
                        FileUtil.deleteFile(recordingPath);
                        return false;
                    }
                    // Releasing above the button's top edge cancels: the file is deleted and
                    // nothing is sent.
                    if (event.getRawY() < btn_rc_Y) {
                        FileUtil.deleteFile(recordingPath);
                    } else {
                        String fileName = StringUtil
                                .getPathFileName(recordingPath);
                        String file = StringUtils
                                .encodeBase64(FileUtil.getBytes(recordingPath));
                        MsgVoice msgVoice = new MsgVoice();
                        msgVoice.setFileName(fileName);
                        msgVoice.setTime("recordTime:"
                                + allSecond);
                        msgVoice.setContent(file);
                        String data = gson.toJson(msgVoice);
                        String packetId = sendMsgThread
                                .sendNormalMsg(
                                        roomJID, "recording",
                                        data, Type.groupchat);
                        // The saved message keeps the local .amr path and its duration in seconds,
                        // while the sent body carries the Base64 audio and "recordTime:" plus the
                        // same seconds.
                        RecordMsgInfo rmsg = new RecordMsgInfo(0,
                                roomJID, packetId,
                                TimeTool.getCurrentDateTimeMs(), 1, 1, StringUtil
                                .getPathFileName(recordingPath),
                                recordingPath, Integer.valueOf(allSecond));
                        addMsgThread.saveMsg(rmsg);
                        msginfos.add(rmsg);
                        handler.sendEmptyMessage(1);
                    }
                }

                // Runs for every event, including moves, so while recording the popup flips
                // between the recording and cancel hints as the finger crosses the button's top
                // edge; after a release recordingFlag is already 0 and nothing changes.
                if (event.getRawY() < btn_rc_Y) {
                    if (recordingFlag == 1) {
                        llPopRecoding.setVisibility(View.GONE);
                        llPopDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (recordingFlag == 1) {
                        llPopRecoding.setVisibility(View.VISIBLE);
                        llPopDelete.setVisibility(View.GONE);
                    }
                }
            }
            // The press that starts a recording is consumed, so its ACTION_UP reaches this view;
            // other touches go on to other handlers.
            return recordingFlag == 1;
        }

    }

    /**
     * Pages older messages in whenever the list is at its top; the scroll state callback is
     * unused.
     */
    private class ListViewScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (!isdbReading && !dbNotRead) {
                // Position 0 is the loading header when present, otherwise the oldest loaded
                // message, so reaching the top starts one load, guarded by isdbReading and stopped
                // for good by dbNotRead.
                if (firstVisibleItem == 0 && msginfos != null) {
                    isdbReading = true;
                    loadDBMsg();
                }
            }
        }
    }
}
