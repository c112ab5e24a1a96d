/*
 * Runs one chat screen with a single friend: it shows the conversation list, sends text, photos,
 * voice clips and files over an XMPP connection, and accepts files the friend offers. The friend
 * is resolved from the "bravarioId" argument; the message list is a per-JID list kept in
 * ChatMsgManager, which this screen reuses or creates. Sent messages are appended to that list,
 * saved through DBLoopProcessThread, and the list is refreshed by posting code 1 to the fragment's
 * Handler. Background work (outgoing file polling, the incoming-transfer Timer) only reports
 * progress by posting codes 2–4 to that Handler. Older history is paged in from the database when
 * the list is scrolled to its top.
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
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.FileSelectorActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.tools.AudioHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.db.DBLoopProcessThread;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ImageMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.GlideLoader;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageConfig;
import com.bravario.worlducwechat.bravario.wechat.view.imageselector.ImageSelector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public class ChatFormFragment extends Fragment {

    private LinearLayout llContain;
    private RelativeLayout rlBottom;

    /**
     * 表情
     */
    private FaceView faceview;
    private ImageView chatfrom_ivFace;
    /**
     * 打开更多功能
     */
    private LinearLayout llMore;
    private ImageView ivSelectImage;
    private ImageView ivTakePhoto;
    private ImageView ivSelectFile;


    /**
     * 消息导航栏
     */
    private LinearLayout llbtnBack;
    private ImageView ivChatInfo;
    private TextView tvChatName;

    /**
     * 聊天ListView
     */
    private ListView lvChatFriends;
    /**
     * 聊天模式相关
     */
    private ImageView ivMore;
    private LinearLayout llBtnSendMsg;
    private ImageView ivTxtOrRecord;
    private RelativeLayout rlSendMsg;
    private EditText etSendMsg;
    private LinearLayout llBtnVoice;

    /**
     * 录音相关
     */
    private LinearLayout llPopRecoding;
    private LinearLayout llPopDelete;
    private TextView tvTalkRecord;
    private TextView tvRecTime;
    private ImageView ivAmplitude;

    /**
     * Created lazily on the first startRecord and reused for later recordings.
     */
    private AudioHelper audioHelper = null;
    /**
     * Holds the .amr path of the recording in progress; the release handler sends or deletes this
     * file.
     */
    private String recordingPath = "";
    //0未开始，1正在录音
    private int recordingFlag = 0;
    //临时的拍照路径
    private String takePhotoPathTemp = "";
    /**
     * 录音 end
     */


    /**
     * 聊天数据相关
     */
    private ChatMsgListAdapter chatMsgListAdapter;
    /**
     * isdbReading is set in onScroll just before loadDBMsg and cleared when that page has been
     * applied, so a scroll during the 500 ms delay cannot start a second query. Once dbNotRead is
     * true, no further pages are requested.
     */
    private boolean isdbReading = false; //是否正在读取数据库
    private boolean dbNotRead = false;//数据库查询为没有数据了,不再读取
    private List<MsgInfo> msginfos;
    private RelativeLayout headLoading;

    // 软件盘弹起后所占高度阀值
    private int imPushPx;
    /**
     * Holds the height difference from the previous layout pass, so the list only jumps to the
     * bottom when the keyboard height actually changes.
     */
    private int old_rlContain_height = 0;

    private String chatJID;
    /**
     * Bare JID plus "/" and Global.APP_RESOURSE; used as the transfer target when the friend's
     * presence is not available.
     */
    private String chatFullJid;
    private FriendInfo fInfo;

    private SendMsgThread sendMsgThread;
    private DBLoopProcessThread addMsgThread;
    private XMPPConnection conn;
    private FileTransferManager fileTransferManager;
    /**
     * Created once with the fragment, so initChat can register this instance and onDestroy can
     * remove the same instance.
     */
    private FileTransferListener recFileTransferListener = new RecFileTransferListener();
    /**
     * Shared by outgoing and incoming transfers; Handler codes 2, 3 and 4 show, update and hide
     * it.
     */
    private ProgressBar pbFileReceive;

    /**
     * The order is required: initView binds the views that initData writes the name into, initData
     * sets chatJID and fInfo that initListView needs, and initChat then attaches the transfer
     * listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wechat_chatform_fragment_chatform, container, false);
        initView(view, inflater);
        initData();
        initListView();
        initChat();
        return view;
    }

    /**
     * 找对象
     *
     * @param view
     */
    private void initView(View view, LayoutInflater inflater) {
        faceview = (FaceView) view.findViewById(R.id.face_view);
        chatfrom_ivFace = (ImageView) view.findViewById(R.id.chatfrom_ivFace);
        llMore = (LinearLayout) view.findViewById(R.id.chatfrom_llMore);
        rlBottom = (RelativeLayout) view.findViewById(R.id.chatfrom_rlBottom);
        llContain = (LinearLayout) view.findViewById(R.id.chatfrom_llContain);
        lvChatFriends = (ListView) view.findViewById(R.id.chatfrom_lvChatFriends);
        llBtnSendMsg = (LinearLayout) view.findViewById(R.id.chatfrom_llBtnSendMsg);
        ivSelectImage = (ImageView) view.findViewById(R.id.chatform_ivSelectImage);
        ivTakePhoto = (ImageView) view.findViewById(R.id.chatform_ivTakePhoto);
        ivSelectFile = (ImageView) view.findViewById(R.id.chatform_ivSelectFile);
        ivMore = (ImageView) view.findViewById(R.id.chatfrom_ivMore);
        llbtnBack = (LinearLayout) view.findViewById(R.id.chatfrom_llbtnBack);
        etSendMsg = (EditText) view.findViewById(R.id.chatfrom_etSendMsg);
        pbFileReceive = (ProgressBar) view.findViewById(R.id.chatfrom_pbFileReceive);
        ivTxtOrRecord = (ImageView) view.findViewById(R.id.chatfrom_ivMode);
        rlSendMsg = (RelativeLayout) view.findViewById(R.id.chatfrom_rlBottom_rlSendMsg);
        llBtnVoice = (LinearLayout) view.findViewById(R.id.chatfrom_llBtnVoice);
        tvTalkRecord = (TextView) view.findViewById(R.id.chatfrom_tvTalkRecord);
        tvChatName = (TextView) view.findViewById(R.id.chatfrom_tvChatName);
        ivChatInfo = (ImageView) view.findViewById(R.id.chatfrom_ivChatInfo);
        // Inflated without a parent so that initListView can attach it as a list header. Its
        // height is 0 until it has been laid out.
        headLoading = (RelativeLayout) inflater.inflate(R.layout.global_view_top_loading, null);

        //录音相关
        llPopRecoding = (LinearLayout) view.findViewById(R.id.chatfrom_llPopRecoding);
        llPopDelete = (LinearLayout) view.findViewById(R.id.chatfrom_llPopDelete);
        ivAmplitude = (ImageView) view.findViewById(R.id.chatfrom_ivAmplitude);
        tvRecTime = (TextView) view.findViewById(R.id.chatfrom_tvRecTime);

        //设置表情弹出点击表情现实文本
        faceview.setTagMode(FaceView.TAG_MODE_EMOJI);
        // Links the emoji panel to the input box and its toggle button, so a chosen emoji is
        // inserted into etSendMsg.
        faceview.setEdit(etSendMsg);
        faceview.setBtnView(chatfrom_ivFace);

        ThisOnClickListener onClickListener = new ThisOnClickListener();
        llBtnSendMsg.setOnClickListener(onClickListener);
        ivMore.setOnClickListener(onClickListener);
        llbtnBack.setOnClickListener(onClickListener);
        ivTxtOrRecord.setOnClickListener(onClickListener);
        ivChatInfo.setOnClickListener(onClickListener);

        //其他相关事件
        ivSelectImage.setOnClickListener(onClickListener);
        ivTakePhoto.setOnClickListener(onClickListener);
        ivSelectFile.setOnClickListener(onClickListener);


        //编辑框添加文本变更监听
        etSendMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the send button only while there is text; otherwise the "more" button
                // takes its place.
                if (s.length() > 0) {
                    llBtnSendMsg.setVisibility(View.VISIBLE);
                    ivMore.setVisibility(View.INVISIBLE);
                } else {
                    llBtnSendMsg.setVisibility(View.INVISIBLE);
                    ivMore.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        // Returns false, so this listener never consumes the touch. Recording is handled by
        // ThisOnTouchListener on llContain, which checks the touch against this button's position.
        llBtnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        lvChatFriends.setOnScrollListener(new ListViewScrollListener());
        lvChatFriends.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press hides the keyboard. Both panels are hidden on every touch event,
                // and returning false lets the list still scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow(llContain.getWindowToken(), 0);
                }

                faceview.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
                return false;
            }
        });
        llContain.setOnTouchListener(new ThisOnTouchListener());
        // 100 dp in pixels; for example 300 px at a density of 3.
        imPushPx = PhoneInfo.dip2px(getActivity(), 100);
        llContain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                // The root view height minus this container's height is the space taken by the
                // keyboard. For example, a root of 1920 and a container of 1100 gives 820, which
                // is above 300 px, so the list scrolls to its last row.
                int heightDiff = llContain.getRootView().getHeight() - llContain.getHeight();
                //软件区被推上去了所占的高度大于100,且高度有所变化时 进行 调整
                if (heightDiff > imPushPx && old_rlContain_height != heightDiff) {
                    // Keeps the newest message visible after the keyboard opens or changes height.
                    lvChatFriends.setSelection(lvChatFriends.getCount() - 1);
                }
                old_rlContain_height = heightDiff;
            }
        });

    }


    /**
     * 加载数据库中数据
     */
    private void loadDBMsg() {
        // Pages backwards through history: the offset is the number of messages already in memory,
        // so each call fetches the next 15 older ones.
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
        int LIMIT_COUNT = 15;
        final ArrayList<MsgInfo> newMsgs = DBMsgInfoService.getLimitMsgInfosByJid(db, chatJID, msginfos.size(), LIMIT_COUNT);
        DBManager.getInstance().closeSQLiteDBObject();
        int count = newMsgs.size();
        if (count > 0) {
            // A short page means the database has no more rows. For example, 7 rows returned
            // against a limit of 15 ends paging.
            if (count < LIMIT_COUNT) {
                dbNotRead = true;//如果小于规定数量,则已经读完了
            }
            // The page is applied after 500 ms, so the loading header stays visible for a moment.
            // isdbReading stays true until then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    msginfos.addAll(0, newMsgs);
                    chatMsgListAdapter.notifyDataSetChanged();
                    // Position 0 is the header and the new rows take positions 1..n, so n+1 is the
                    // row that was on top before. With 15 new rows, position 16 stays just below
                    // the header.
                    lvChatFriends.setSelectionFromTop(newMsgs.size() + 1, headLoading.getHeight());
                    isdbReading = false;
                    if (dbNotRead) {
                        lvChatFriends.removeHeaderView(headLoading);
                        // Once the header is removed, every position shifts down by one, so the
                        // old top row is now at n; for example 7.
                        lvChatFriends.setSelectionFromTop(newMsgs.size(), headLoading.getHeight());
                    }
                }
            }, 500);
        } else {
            // An empty page ends paging at once. No delay is needed because nothing is inserted.
            dbNotRead = true;
            lvChatFriends.removeHeaderView(headLoading);
            isdbReading = false;
        }
    }

    /**
     * 更新麦克风音量图片
     *
     * @param smp
     */
    private void updateRecordAMP(double smp) {
        // The amplitude is truncated to an int: 3.7 gives level 3. Any value outside 0–5 gives
        // level 6.
        int intsmp = (int) smp;
        switch (intsmp) {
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
     * 定时更新麦克风音量信息
     */
    private Runnable pollTask = new Runnable() {
        // Re-posts itself every 100 ms until stopRecord removes it from the handler.
        public void run() {
            double amp = audioHelper.getAmplitude();
            updateRecordAMP(amp);
            handler.postDelayed(pollTask, 100);
        }
    };
    private int recMinute = 0;
    private int recSecond = 0;
    //录音总耗时
    private int allSecond = 0;

    /**
     * 定时器
     */
    private Runnable timer = new Runnable() {
        // Ticks once per second. Seconds wrap at 60 into minutes.
        @Override
        public void run() {
            recSecond++;
            if (recSecond >= 60) {
                recMinute++;
                recSecond = 0;
            }
            // Formats as minutes and two-digit seconds. After 75 ticks this shows "1:15".
            String timerStr = String.format("%d:%02d", recMinute, recSecond);
            tvRecTime.setText(timerStr);
            handler.postDelayed(timer, 1000);
        }
    };



    /**
     * 开始语音
     *
     * @param filePath
     */
    private void startRecord(String filePath) {
        if (audioHelper == null) {
            audioHelper = new AudioHelper();
        }
        // Starts the audio capture before the UI timers are scheduled. The volume poll runs every
        // 100 ms and the clock every 1000 ms.
        audioHelper.startRecord(filePath);
        //开始启动定时器
        handler.postDelayed(pollTask, 100);
        //定时器
        handler.postDelayed(timer, 1000);
        // Marks a recording as running; this is checked on press, release and move in
        // ThisOnTouchListener.
        recordingFlag = 1;
    }

    /**
     * 结束语音
     */
    private void stopRecord() {
        // Removes both self-re-posting runnables first, so they cannot run again after the
        // counters are reset.
        handler.removeCallbacks(pollTask);
        handler.removeCallbacks(timer);
        if (audioHelper != null)
            audioHelper.stopRecord();
        // Must be computed before the counters are cleared. After 75 ticks, 1*60+15 gives 75. A
        // release before the first tick gives 0.
        allSecond = recMinute * 60 + recSecond;
        recMinute = 0;
        recSecond = 0;
        tvRecTime.setText("0:00");
        ivAmplitude.setImageLevel(0);
        recordingFlag = 0;
    }

    private void initData() {
        // Requires the fragment arguments to contain "bravarioId". The friend is looked up from
        // FriendManager, and its JID keys everything else on this screen.
        int bravarioId = getArguments().getInt("bravarioId");
        fInfo = FriendManager.getInstance().getFriendByUId(bravarioId);
        chatJID = fInfo.getJid();

        // The fallback full JID for file transfers, used when the roster has no available
        // presence.
        chatFullJid = chatJID + "/" + Global.APP_RESOURSE;
        tvChatName.setText(fInfo.getNickname());
        //设置聊天界面当前数据对象
        ChatFormManager.getInstance().addHandler(bravarioId, handler);

        addMsgThread = DBLoopProcessThread.getInstance();


    }

    private void initListView() {

        // Reuses the message list cached for this JID if there is one. Otherwise it creates an
        // empty list and registers it, so messages added here and the cache share the same list.
        if (ChatMsgManager.getInstance().containsDataByJid(chatJID)) {
            msginfos = ChatMsgManager.getInstance().getMsgsByUserJid(chatJID);
        } else {
            msginfos = new ArrayList<>();
            ChatMsgManager.getInstance().addNewChatMsg(chatJID, (ArrayList<MsgInfo>) msginfos);
        }

        // The loading header is only added when at least 10 messages are already in memory.
        if (msginfos.size() >= 10) {
            lvChatFriends.addHeaderView(headLoading);
        }

        chatMsgListAdapter = new ChatMsgListAdapter(getActivity(), msginfos, fInfo);
        lvChatFriends.setAdapter(chatMsgListAdapter);
        // Opens the list at its newest message.
        lvChatFriends.setSelection(lvChatFriends.getCount() - 1);
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the fragment. The
     * transfer threads post to it so that views are only changed there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Code 1: redraw the list after msginfos changes and scroll to the end.
                    chatMsgListAdapter.notifyDataSetChanged();
                    lvChatFriends.setSelection(lvChatFriends.getCount() - 1);
                    break;
                case 2:
                    // Code 2: resets and shows the progress bar only if it is hidden, so the
                    // repeated code 2 posts from sendFile do not reset it mid-transfer.
                    if (pbFileReceive.getVisibility() == View.GONE) {
                        pbFileReceive.setMax(100);
                        pbFileReceive.setProgress(0);
                        pbFileReceive.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // Code 3: arg1 carries the percentage, from 0 to 100.
                    pbFileReceive.setProgress(msg.arg1);
                    break;
                case 4:
                    pbFileReceive.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化聊天
     */
    private void initChat() {
        // Takes the shared connection and send thread; messages sent from this screen go through
        // sendMsgThread.
        conn = XmppConnectionManager.getInstance().getConnection();
        sendMsgThread = SendMsgThread.getInstance();
        // The listener is registered for every incoming transfer on this connection as soon as the
        // chat view is created, and removed with it.
        fileTransferManager = new FileTransferManager(conn);
        fileTransferManager.addFileTransferListener(recFileTransferListener);
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in initChat, so this fragment stops receiving offers for the
        // connection after it is destroyed.
        fileTransferManager.removeFileTransferListener(recFileTransferListener);
        super.onDestroy();
    }


    /**
     * 按钮点击事件处理
     */
    private final class ThisOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id.
            switch (v.getId()) {
                //返回
                case R.id.chatfrom_llbtnBack:
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                        imm.hideSoftInputFromWindow(llContain.getWindowToken(), 0);
                    // Hides the keyboard first, then asks ChatFormManager to hide the chat
                    // fragment.
                    ChatFormManager.getInstance().hiddenChatFragment();
                    break;
                //好友信息
                case R.id.chatfrom_ivChatInfo:

                    Intent intent = new Intent(getActivity(), FriendIndexActivity.class);
                    intent.putExtra("friendUid", fInfo.getBravarioId());
                    intent.putExtra("mode", "chatMode");
                    // Opens the friend's profile in "chatMode" with request code 1.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.chatfrom_ivMode:
                    // Toggles between voice and text input. Entering voice mode always shows the
                    // "more" button instead of send.
                    if (llBtnVoice.getVisibility() == View.GONE) {
                        //打开录音
                        llBtnVoice.setVisibility(View.VISIBLE);
                        rlSendMsg.setVisibility(View.GONE);
                        ivTxtOrRecord.setImageResource(R.drawable.chatform_setmodetext_selector);
                        llBtnSendMsg.setVisibility(View.INVISIBLE);
                        ivMore.setVisibility(View.VISIBLE);
                    } else {
                        //打开文本编辑框
                        llBtnVoice.setVisibility(View.GONE);
                        rlSendMsg.setVisibility(View.VISIBLE);
                        ivTxtOrRecord.setImageResource(R.drawable.chatform_setmodevoice_selector);
                        // When returning to text mode, the send button reappears only if there is
                        // leftover text. Otherwise the state set on entering voice mode is kept.
                        if (etSendMsg.getText().toString().length() > 0) {
                            llBtnSendMsg.setVisibility(View.VISIBLE);
                            ivMore.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case R.id.chatfrom_ivMore:
                    if (llMore.getVisibility() == View.GONE) {
                        // The 10 ms delay lets the panel be shown and laid out before the list
                        // scrolls to its last row.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvChatFriends.setSelection(lvChatFriends.getCount() - 1);
                            }
                        }, 10);
                        llMore.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in));
                        llMore.setVisibility(View.VISIBLE);
                    } else {
                        llMore.setVisibility(View.GONE);
                    }
                    break;
                case R.id.chatfrom_llBtnSendMsg:
                    String sendContent = etSendMsg.getText().toString();
                    // Ignores an empty box. Whitespace-only text is still sent.
                    if (sendContent.equals("")) {
                        return;
                    }


                    //发送消息
                    String packetId = sendMsgThread.sendNormalMsg(chatJID, null, sendContent, org.jivesoftware.smack.packet.Message.Type.chat);
                    // 文本消息入库
                    TextMsgInfo tmsg = new TextMsgInfo(0, chatJID, packetId, TimeTool.getCurrentDateTimeMs(), 0, 1, sendContent);
                    // The fifth constructor argument in this file is 0 for text, 1 for voice and 2
                    // for images. The message is added to the shared list before it is saved.
                    msginfos.add(tmsg);
                    addMsgThread.saveMsg(tmsg);


                    // The 100 ms delay gives the list a moment before it refreshes and scrolls.
                    handler.sendEmptyMessageDelayed(1, 100);
                    // Clearing the box also makes the text watcher swap the send button back to
                    // "more".
                    etSendMsg.setText("");
                    break;
                case R.id.chatform_ivSelectImage:
                    // A single-image picker that reports back under request code 5.
                    ImageConfig imageConfig = new ImageConfig.Builder(
                            new GlideLoader())
                            .steepToolBarColor(getResources().getColor(R.color.titleBlue))
                            .titleBgColor(getResources().getColor(R.color.titleBlue))
                            .titleSubmitTextColor(getResources().getColor(R.color.white))
                            .titleTextColor(getResources().getColor(R.color.white))
                            .singleSelect()
                            .requestCode(5)
                            .build();
                    ImageSelector.open(ChatFormFragment.this, imageConfig);
                    break;
                case R.id.chatform_ivTakePhoto:
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The path is kept in a field because the camera returns only a result code;
                    // onActivityResult(4) reads it back from there.
                    takePhotoPathTemp = Global.FILE_TEMP_PATH + System.currentTimeMillis() + ".jpg";
                    Uri uri = Uri.fromFile(new File(takePhotoPathTemp));
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // EXTRA_OUTPUT makes the camera write the full image to the temporary path.
                    startActivityForResult(openCameraIntent, 4);
                    break;
                //发送文件
                case R.id.chatform_ivSelectFile:
                    Intent intentSelectFile = new Intent(getActivity(), FileSelectorActivity.class);
                    startActivityForResult(intentSelectFile, 1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回文件类
        if (requestCode == 1) {
            // Code 1 covers the file selector. A result with extras is handled whatever its result
            // code.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String filePath = bundle.getString("filePath");
                    // Lowercasing with Locale.US keeps the extension test independent of the
                    // device locale; for example, ".JPG" still matches.
                    String filepathLowerCase = filePath.toLowerCase(Locale.US);
                    //图片按图片消息发送,其他按文件发送
                    if (filepathLowerCase.endsWith(".jpg") || filepathLowerCase.endsWith(".png") ||
                            filepathLowerCase.endsWith(".jpeg") || filepathLowerCase.endsWith(".bmp")) {
                        // Image files go through the thumbnail-and-compress path instead of a file
                        // transfer.
                        sendPhoto(filePath);
                        return;
                    }
                    // Other files are sent as type 0, which turns on the progress bar in sendFile.
                    sendFile(filePath, 0, "");


                }
            }
        } else if (requestCode == 4) {
            //拍照后
            if (resultCode == -1) {
                // -1 is Activity.RESULT_OK. A cancelled capture leaves nothing to send.
                try {
                    //发送后删除临时图片
                    sendPhoto(takePhotoPathTemp);
                    // Safe to delete: sendPhoto has already written its own thumbnail and
                    // compressed copies.
                    FileUtil.deleteFile(takePhotoPathTemp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 5) {
            if (resultCode == -1) {
                if (data != null) {
                    // The picker returns its paths under "select_result". Only the first is used,
                    // matching singleSelect.
                    List<String> pathList = data.getStringArrayListExtra("select_result");
                    //要发送的图片文件路径
                    LogTool.log(pathList.get(0));
                    String imgpath = pathList.get(0);
                    sendPhoto(imgpath);
                }
            }
        }


    }

    /**
     * 发送图片方式
     */
    private void sendPhoto(String imgPath) {
        // 生成缩略图和压缩图
        String name = StringUtil.getRandomStringByDate();
        // Both outputs share one generated prefix, for example "Xthumb.jpg" and "Ximage.jpg", kept
        // in separate thumb and image folders.
        String thumOutPathFileName = name + "thumb.jpg";
        String compOutPathFileName = name + "image.jpg";
        String thumOutPath = Global.BRAVARIO_USER_PATH + "/thumb/" + thumOutPathFileName;
        String compOutPath = Global.BRAVARIO_USER_PATH + "/image/" + compOutPathFileName;

        try {
            // A failure here is only printed; the method goes on and reads the thumbnail path
            // anyway.
            ImageHelper.buildThumImg(imgPath, thumOutPath, 0);
            ImageHelper.buildCompImg(imgPath, compOutPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the thumbnail bytes travel in the message, as Base64.
        String file = StringUtils.encodeBase64(FileUtil.getBytes(thumOutPath));
        // The body carries the compressed image's file name after "compImgName:". The returned
        // packet id is stored with the message.
        String packetId = sendMsgThread.sendImageThumbMsg(chatJID, "compImgName:" + compOutPathFileName, thumOutPathFileName, file);
        // 图片消息入库
        ImageMsgInfo imsg = new ImageMsgInfo(0, chatJID, packetId, TimeTool.getCurrentDateTimeMs(), 2, 1, thumOutPathFileName, compOutPathFileName, thumOutPath, compOutPath);

        // Appended to the list, queued for saving, then refreshed at once through code 1.
        msginfos.add(imsg);
        addMsgThread.saveMsg(imsg);
        handler.sendEmptyMessage(1);
    }

    private void sendFile(String filepath, int fileType, String fileRemark) {
        // 创建输出的文件传输
        Presence presence = conn.getRoster().getPresence(chatJID);
        // Uses the full JID from the friend's live presence when there is one, otherwise the built
        // fallback, because a file transfer is addressed to a specific resource.
        final OutgoingFileTransfer fileTransfer = fileTransferManager.createOutgoingFileTransfer(presence.isAvailable() ? presence.getFrom() : chatFullJid);

        // 发送文件
        File file = new File(filepath);
        try {
            // Starts the transfer. A failure is only printed, and the polling thread then reports
            // whatever status the transfer has.
            fileTransfer.sendFile(file, "default");
        } catch (XMPPException e1) {
            e1.printStackTrace();
        }

        // Polls the transfer every 500 ms on its own thread. It stops on error, complete,
        // cancelled or refused, and reports progress only while the status is in_progress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Thread.sleep(500);
                        if (fileTransfer.getStatus() == FileTransfer.Status.error) {
                            //发送文件失败了
                            break;
                        } else if (fileTransfer.getStatus() == FileTransfer.Status.complete) {
                            //发送文件完毕
                            break;
                        } else if (fileTransfer.getStatus() == FileTransfer.Status.cancelled) {
                            break;
                        } else if (fileTransfer.getStatus() == FileTransfer.Status.refused) {
                            break;
                        } else if (fileTransfer.getStatus() == FileTransfer.Status.negotiating_transfer) {
                        } else if (fileTransfer.getStatus() == FileTransfer.Status.negotiated) {
                        } else if (fileTransfer.getStatus() == FileTransfer.Status.initial) {

                        } else if (fileTransfer.getStatus() == FileTransfer.Status.negotiating_stream) {
                        } else if (fileTransfer.getStatus() == FileTransfer.Status.in_progress) {
                            if (fileType == 0) {
                                //正常文件
                                handler.sendEmptyMessage(2);
                                // Integer percentage of bytes sent: for example, 250,000 of
                                // 1,000,000 bytes gives 25.
                                long p = (fileTransfer.getBytesSent() * 100 / fileTransfer.getFileSize());
                                Message message = handler.obtainMessage();
                                message.arg1 = Math.round(p);
                                message.what = 3;
                                message.sendToTarget();
                            }
                        }
                    }
                    // Runs after every terminal status: the transfer is cancelled and code 4 hides
                    // the progress bar.
                    fileTransfer.cancel();
                    handler.sendEmptyMessage(4);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 触屏事件处理
     */
    private final class ThisOnTouchListener implements View.OnTouchListener {
        /**
         * The voice button's window position, refreshed on every touch, so press and release are
         * compared against where the button is now.
         */
        int btn_rc_Y;
        int btn_rc_X;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (llBtnVoice.getVisibility() == View.VISIBLE) {
                int[] location = new int[2];
                // Reads the window coordinates of the button's top-left corner.
                llBtnVoice.getLocationInWindow(location);
                btn_rc_X = location[0];
                btn_rc_Y = location[1];

                // A press starts recording only when none is running, so a second finger cannot
                // restart it.
                if (event.getAction() == MotionEvent.ACTION_DOWN && recordingFlag == 0) {
                    // Any press to the right of and below the button's top-left corner counts as a
                    // press on the button.
                    if (event.getRawX() > btn_rc_X && event.getRawY() > btn_rc_Y) {
                        llPopRecoding.setVisibility(View.VISIBLE);
                        llPopDelete.setVisibility(View.GONE);
                        llBtnVoice.setBackgroundResource(R.drawable.chatform_voicebg_selector_action);
                        tvTalkRecord.setText("松开结束录音");
                        recordingPath = Global.BRAVARIO_USER_PATH + "/voice/" + StringUtil.getRandomStringByDate() + ".amr";
                        startRecord(recordingPath);
                    }
                    //上滑丢弃录音
                } else if (event.getAction() == MotionEvent.ACTION_UP && recordingFlag == 1) {
                    llPopRecoding.setVisibility(View.GONE);
                    llPopDelete.setVisibility(View.GONE);
                    llBtnVoice.setBackgroundResource(R.drawable.chatform_voicebg_selector_default);
                    tvTalkRecord.setText("按住说话");
                    //停止录音,并发送信息
                    stopRecord();
                    // A release before the first clock tick gives allSecond 0; the file is deleted
                    // and nothing is sent.
                    if (allSecond < 1) {
                        ToastTool.showToast("时间太短！请重新录制", getActivity());
                        FileUtil.deleteFile(recordingPath);
                        return false;
                    }
                    // Releasing above the button's top edge discards the clip. This matches the
                    // delete hint shown during the move.
                    if (event.getRawY() < btn_rc_Y) {
                        FileUtil.deleteFile(recordingPath);
                    } else {
                        String fileName = StringUtil.getPathFileName(recordingPath);
                        // The whole .amr file is sent inline as Base64. "recordTime:" carries the
                        // length in seconds, for example "recordTime:75".
                        String file = StringUtils.encodeBase64(FileUtil.getBytes(recordingPath));
                        String packetId = sendMsgThread.sendVoiceMsg(chatJID, "recordTime:" + allSecond, fileName, file);
                        RecordMsgInfo rmsg = new RecordMsgInfo(0, chatJID, packetId, TimeTool.getCurrentDateTimeMs(), 1, 1, StringUtil.getPathFileName(recordingPath), recordingPath, Integer.valueOf(allSecond));
                        addMsgThread.saveMsg(rmsg);
                        msginfos.add(rmsg);
                        handler.sendEmptyMessage(1);
                    }
                }
                // While recording, moving above the button's top edge switches the popup to the
                // delete hint, and moving back shows the recording popup again.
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
            // The press that starts a recording is consumed, so its ACTION_UP reaches this view.
            return recordingFlag == 1;
        }
    }

    /**
     * Handles files offered by any contact on the connection, not only the friend shown on this
     * screen.
     */
    private final class RecFileTransferListener implements FileTransferListener {

        @Override
        public void fileTransferRequest(FileTransferRequest fileRequest) {
            // String.valueOf turns a null name into "null". getName keeps only the last path
            // component, so the file lands directly in the download folder.
            String fileName = new File(String.valueOf(fileRequest.getFileName())).getName();
            // Names that would be the folder itself or its parent are rejected.
            if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
                fileRequest.reject();
                return;
            }
            // Plain concatenation, so DOWNLOAD_FILE_PATH is expected to end with a separator. A
            // file with the same name is targeted again.
            String transOutPath = Global.DOWNLOAD_FILE_PATH + fileName;

            recProcDefault(fileRequest, transOutPath);

        }
    }


    /**
     * 直接处理文件传输
     *
     * @param fileRequest
     * @param transOutPath
     */
    private void recProcDefault(final FileTransferRequest fileRequest, final String transOutPath) {
        // The request is accepted before the user is asked. Cancelling the dialog then rejects it.
        final IncomingFileTransfer fileReceiver = fileRequest.accept();
        final File file = new File(transOutPath);

        // Asks the user whether to receive the file; onCommit starts the download.
        ReceiveFileDialog dialog = new ReceiveFileDialog();
        dialog.setOnReceviceFileDialogClick(new ReceiveFileDialog.OnReceviceFileDialogClick() {
            @Override
            public void onCommit() {
                try {
                    // A receive failure is only printed. The timer below then sees the error
                    // status and ends.
                    fileReceiver.recieveFile(file);
                } catch (XMPPException e) {
                    e.printStackTrace();
                }
                // Shows the shared progress bar before the first tick.
                handler.sendEmptyMessage(2);
                //进度条
                Timer timer = new Timer();
                // Runs on the Timer's own thread. Progress is posted to the handler so the bar is
                // updated on the handler's thread.
                TimerTask updateProgessBar = new TimerTask() {
                    @Override
                    public void run() {
                        // Keeps reporting while fewer bytes are written than the offered size and
                        // the status is not terminal.
                        if (fileReceiver.getAmountWritten() < fileRequest.getFileSize() && fileReceiver.getStatus() != FileTransfer.Status.complete && fileReceiver.getStatus() != FileTransfer.Status.error && fileReceiver.getStatus() != FileTransfer.Status.refused && fileReceiver.getStatus() != FileTransfer.Status.cancelled) {
                            // For example, 512 KB written of 2 MB gives 25.
                            long p = (fileReceiver.getAmountWritten() * 100 / fileReceiver.getFileSize());
                            Message message = handler.obtainMessage();
                            message.arg1 = Math.round(p);
                            message.what = 3;
                            message.sendToTarget();
                            return;
                        } else {
                            // Shows the "open" dialog with the saved path only on success. Error,
                            // refusal or cancellation just ends the task.
                            if (fileReceiver.getAmountWritten() >= fileRequest.getFileSize() || fileReceiver.getStatus() == FileTransfer.Status.complete) {
                                //文件接收成功
                                //弹框展示文件路径
                                ReceiveFileDialog dialog = new ReceiveFileDialog();
                                dialog.setCommitText("打开").setShowText("接受文件路径：" + file.getPath()).setOnReceviceFileDialogClick(new ReceiveFileDialog.OnReceviceFileDialogClick() {
                                    @Override
                                    public void onCommit() {
                                        //打开文件
                                        FileUtil.openFile(file, getActivity());

                                    }

                                    @Override
                                    public void OnCancel() {

                                    }
                                }).show(getFragmentManager(), "receiveDialog");
                            }
                            // Stops this task from running again, cancels the receiver and hides
                            // the bar with code 4.
                            this.cancel();
                            fileReceiver.cancel();
                            handler.sendEmptyMessage(4);
                        }
                    }
                };
                // Checks every 10 ms, starting after 10 ms.
                timer.scheduleAtFixedRate(updateProgessBar, 10, 10);
            }

            @Override
            public void OnCancel() {
                // Rejects the request that was already accepted above.
                fileRequest.reject();
            }
        });
        // Shown through the fragment manager under the tag "receiveDialog", the same tag used by
        // the completion dialog.
        dialog.show(getFragmentManager(), "receiveDialog");
    }

    /**
     * 监控ListView滑动监听
     */
    private class ListViewScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Loads an older page only when the top row is visible, no load is running and the
            // database still has rows. The flag is set before the call so that repeated scroll
            // callbacks are ignored.
            if (!isdbReading && !dbNotRead && firstVisibleItem == 0) {
                if (msginfos != null) {
                    isdbReading = true;
                    loadDBMsg();
                }
            }
        }
    }
}
