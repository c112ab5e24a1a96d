/*
 * Runs a one-to-one chat screen over an XMPP connection. It shows one friend's cached and stored
 * message history, sends text, recorded voice, images and files, and accepts incoming file
 * transfers. Each outgoing message is sent through SendMsgThread, appended to msginfos, queued for
 * storage on DBLoopProcessThread, and then shown by posting what=1 to the handler. Worker and
 * timer threads reach the UI only through that handler, whose codes 2 to 4 show, update and hide
 * the transfer progress bar. Scrolling to the top pages older messages in from the database,
 * fifteen at a time.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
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
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

@SuppressLint("HandlerLeak")
public class ChatFormActivity extends FragmentActivity {
	private EditText etSendMsg;
	private FaceView faceview;
	private ImageView ivSelectImage, ivSelectFile, ivTxtOrRecord,
			ivTakePhoto, chatfrom_ivFace, ivMode, ivChatInfo;
	private LinearLayout llBtnSendMsg, llbtnBack, llMore, llBtnVoice,
			llPopRecoding, llPopDelete;
	private RelativeLayout rlBottom, rlSendMsg, headLoading;
	private ListView lvChatFriends;
	private TextView tvTalkRecord, tvChatName, tvRecTime;
	private ImageView ivAmplitude;

	private ProgressBar pbFileReceive;
	private LinearLayout llContain;
	/**
	 * Last measured gap between the root view's height and llContain's height. It lets the layout
	 * listener act only when the gap changes.
	 */
	private int old_rlContain_height = 0;
	private FriendInfo fInfo;
	private List<MsgInfo> msginfos;
	private FileTransferManager fileTransferManager;
	private XMPPConnection conn;
	private DBLoopProcessThread addMsgThread;
	private SendMsgThread sendMsgThread;
	private ChatMsgListAdapter chatMsgListAdapter;
	/**
	 * dbNotRead becomes true once the database has no older rows left. isdbReading blocks a second
	 * page load while one is pending.
	 */
	private boolean dbNotRead = false, isdbReading = false;
	private String chatJID, chatFullJid;
	/**
	 * 0 when idle, 1 while a voice clip is being recorded. The touch listener checks it so a press
	 * starts recording only once and a release stops it only once.
	 */
	private int recordingFlag = 0;// 录音状态标识
	private String recordingPath = "";
	private AudioHelper audioHelper = null;
	/**
	 * Output path handed to the camera for request code 4. It is read back in onActivityResult.
	 */
	private String takePhotoPathTemp = "";
	/**
	 * One instance is kept so that finish() can remove the same listener it added in initChat.
	 */
	private FileTransferListener recFileTransferListener = new RecFileTransferListener();

	@SuppressWarnings("deprecation")
	@Override
	@TargetApi(19)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.wechat_chatform_fragment_chatform);
		// initView, initData and initListView must run in this order. initData writes into
		// tvChatName, and initListView needs chatJID and fInfo from initData.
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
		ivSelectFile = (ImageView) findViewById(R.id.chatform_ivSelectFile);
		ivTxtOrRecord = (ImageView) findViewById(R.id.chatfrom_ivMore);
		llbtnBack = (LinearLayout) findViewById(R.id.chatfrom_llbtnBack);
		etSendMsg = (EditText) findViewById(R.id.chatfrom_etSendMsg);
		pbFileReceive = (ProgressBar) findViewById(R.id.chatfrom_pbFileReceive);

		ivMode = (ImageView) findViewById(R.id.chatfrom_ivMode);
		rlSendMsg = (RelativeLayout) findViewById(R.id.chatfrom_rlBottom_rlSendMsg);
		llBtnVoice = (LinearLayout) findViewById(R.id.chatfrom_llBtnVoice);
		tvTalkRecord = (TextView) findViewById(R.id.chatfrom_tvTalkRecord);
		tvChatName = (TextView) findViewById(R.id.chatfrom_tvChatName);
		ivChatInfo = (ImageView) findViewById(R.id.chatfrom_ivChatInfo);

		// Inflated without a parent and not attached here. initListView adds it as a list header
		// only when enough messages are cached.
		headLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.global_view_top_loading, null);

		llPopRecoding = (LinearLayout) findViewById(R.id.chatfrom_llPopRecoding);
		llPopDelete = (LinearLayout) findViewById(R.id.chatfrom_llPopDelete);
		ivAmplitude = (ImageView) findViewById(R.id.chatfrom_ivAmplitude);
		tvRecTime = (TextView) findViewById(R.id.chatfrom_tvRecTime);

		/***************** 表情初始化 ********************/
		faceview.setTagMode(FaceView.TAG_MODE_EMOJI);
		faceview.setEdit(etSendMsg);
		faceview.setBtnView(chatfrom_ivFace);

		// A single listener serves every button and branches on the view id.
		ThisOnClickListener onClickListener = new ThisOnClickListener();
		llBtnSendMsg.setOnClickListener(onClickListener);
		ivTxtOrRecord.setOnClickListener(onClickListener);
		llbtnBack.setOnClickListener(onClickListener);
		ivMode.setOnClickListener(onClickListener);
		ivChatInfo.setOnClickListener(onClickListener);
		ivSelectImage.setOnClickListener(onClickListener);
		ivTakePhoto.setOnClickListener(onClickListener);
		ivSelectFile.setOnClickListener(onClickListener);

		/************** 输入控件TextWatcher ************/
		etSendMsg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text shows the send button in place of the "more" button. Clearing the
				// field, as the send branch does, switches them back.
				if (s.length() > 0) {
					llBtnSendMsg.setVisibility(View.VISIBLE);
					ivTxtOrRecord.setVisibility(View.INVISIBLE);
				} else {
					llBtnSendMsg.setVisibility(View.INVISIBLE);
					ivTxtOrRecord.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Does nothing here. Recording is started and stopped by ThisOnTouchListener on llContain.
		llBtnVoice.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		lvChatFriends.setOnScrollListener(new ListViewScrollListener());
		lvChatFriends.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a press hides the keyboard, but every touch event on the list closes the
				// emoji and "more" panels. Returning false leaves scrolling to the list.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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

		// Threshold of 100 dp converted to pixels. A height gap larger than this is treated as the
		// soft keyboard being open.
		imPushPx = PhoneInfo.dip2px(this, 100);
		llContain.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Example: root height 1920 and container height 1200 give a diff of 720.
						// If the threshold is 300 px and the last diff was 0, the list jumps to
						// its last row. Later layouts with the same diff do nothing.
						int diff = llContain.getRootView().getHeight()
								- llContain.getHeight();
						if ((diff > imPushPx)
								&& (old_rlContain_height != diff)) {
							lvChatFriends.setSelection(lvChatFriends
                                    .getCount() - 1);
						}
						old_rlContain_height = diff;
					}
				});
	}

	private int imPushPx;

	/**
	 * Reads the next page of older messages, starting at an offset equal to the number already
	 * shown. The rows are prepended after a short delay. Only the Runnable clears isdbReading, so
	 * scrolling during the wait cannot start a second read.
	 */
	private void loadDBMsg() {
		final SQLiteDatabase sdb = DBManager.getInstance()
				.getSQLiteDBObject();
		final ArrayList<MsgInfo> newMsgs = DBMsgInfoService
				.getLimitMsgInfosByJid(sdb, chatJID, msginfos.size(), 15);
		DBManager.getInstance().closeSQLiteDBObject();
		if (newMsgs.size() > 0) {
			// A page shorter than 15 rows means the table is exhausted, so no further loads are
			// attempted.
			if (newMsgs.size() < 15) {
				dbNotRead = true;
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					msginfos.addAll(0, newMsgs);
					chatMsgListAdapter.notifyDataSetChanged();
					// Keeps the row that was on top in place. With the header at position 0, the
					// old first message now sits at newMsgs.size() + 1; with 15 new rows that is
					// position 16.
					lvChatFriends.setSelectionFromTop(newMsgs.size() + 1,
							headLoading.getHeight());
					isdbReading = false;
					// After the last page, the header is removed and every position shifts down by
					// one. That is why the selection is set again without the +1.
					if(ChatFormActivity.this.dbNotRead == true){
						lvChatFriends.removeHeaderView(ChatFormActivity.this.headLoading);
						lvChatFriends.setSelectionFromTop(newMsgs.size(),headLoading.getHeight());
					}
				}
			}, 500);

		} else {
			// An empty page ends paging at once: the header is removed and the read flag is
			// cleared without any delay.
			dbNotRead = true;
			lvChatFriends.removeHeaderView(headLoading);
			isdbReading = false;
		}
	}

	/**
	 * Truncates the amplitude to an int and uses it as the drawable level. 3.7 gives level 3, and
	 * anything outside 0 to 5 gives level 6.
	 */
	private void updateRecordAMP(double amp) {
		switch ((int) amp) {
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
	 * Re-posts itself every 100 ms. Only the removeCallbacks call in stopRecord ends the loop.
	 */
	private Runnable pollTask = new Runnable() {
		public void run() {
			double amp = audioHelper.getAmplitude();
			updateRecordAMP(amp);
			handler.postDelayed(pollTask, 100);
		}
	};

	/**
	 * Creates the AudioHelper lazily on first use, then starts the amplitude poll and the
	 * one-second clock.
	 */
	private void startRecord(String path) {
		if (audioHelper == null) {
			audioHelper = new AudioHelper();
		}
		audioHelper.startRecord(path);
		handler.postDelayed(pollTask, 100);
		handler.postDelayed(timer, 1000);
		recordingFlag = 1;
	}

	private void stopRecord() {
		// The polling and clock callbacks are removed before the recorder stops, so neither runs
		// against a stopped recorder.
		handler.removeCallbacks(pollTask);
		handler.removeCallbacks(timer);
		if (audioHelper != null) {
			audioHelper.stopRecord();
		}
		// Example: 1 minute 5 seconds gives 65. A release before the first one-second tick leaves
		// 0, which the caller rejects as too short.
		allSecond = recMinute * 60 + recSecond;
		recMinute = 0;
		recSecond = 0;
		tvRecTime.setText("0:00");
		ivAmplitude.setImageLevel(0);
		recordingFlag = 0;
	}

	private int recMinute = 0, recSecond = 0, allSecond = 0;
	/**
	 * Advances the displayed time once per second and carries seconds into minutes at 60. For
	 * example, 1 minute 5 seconds is shown as "1:05".
	 */
	private Runnable timer = new Runnable() {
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

	private void initData() {
		// 初始化好友信息
		int bravarioId = getIntent().getIntExtra("bravarioId", 0);
		// The friend is looked up by the "bravarioId" extra, which defaults to 0. fInfo is used
		// right away, so an unknown id fails here.
		fInfo = FriendManager.getInstance().getFriendByUId(bravarioId);
		// The bare JID keys the message cache and database queries. The full JID, with this app's
		// resource appended, is the fallback target for file transfers.
		chatJID = fInfo.getJid();
		chatFullJid = chatJID + "/" + Global.APP_RESOURSE;
		// 设置昵称
		tvChatName.setText(fInfo.getNickname());
		// Registers this screen's handler with ChatFormManager under the friend's id.
		ChatFormManager.getInstance().addHandler(bravarioId, handler);

		addMsgThread = DBLoopProcessThread.getInstance();
	}

	private void initListView() {
		// Reuses the message list that ChatMsgManager already holds for this JID. Otherwise a new
		// empty list is created and registered there.
		if (ChatMsgManager.getInstance().containsDataByJid(chatJID)) {
			msginfos = ChatMsgManager.getInstance().getMsgsByUserJid(chatJID);
		} else {
			msginfos = new ArrayList<MsgInfo>();
			// The cast holds because the list was just created as an ArrayList.
			ChatMsgManager.getInstance().addNewChatMsg(chatJID,(ArrayList<MsgInfo>) msginfos);
		}
		// The "loading" header appears only when at least 10 messages are cached. With fewer, no
		// header is shown, although onScroll can still load older rows.
		if (msginfos.size() >= 10) {
			lvChatFriends.addHeaderView(headLoading);
		}
		chatMsgListAdapter = new ChatMsgListAdapter(this, msginfos, fInfo);
		lvChatFriends.setAdapter(chatMsgListAdapter);
		// Starts at the newest message.
		lvChatFriends.setSelection(lvChatFriends.getCount() - 1);
	}

	private void initChat() {
		conn = XmppConnectionManager.getInstance().getConnection();
		sendMsgThread = SendMsgThread.getInstance();
		// Incoming transfers are offered to recFileTransferListener until finish() removes it.
		fileTransferManager = new FileTransferManager(conn);
		fileTransferManager.addFileTransferListener(recFileTransferListener);
		
	}

	private final class ThisOnClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.chatfrom_llbtnBack:// 返回
				ChatFormActivity.this.finish();
				break;
			case R.id.chatfrom_ivChatInfo: {
				Intent friendIntent = new Intent(ChatFormActivity.this,FriendIndexActivity.class);
				// Passes the friend's id and a "chatMode" flag to the friend page.
				friendIntent.putExtra("friendUid", fInfo.getBravarioId());
				friendIntent.putExtra("mode", "chatMode");
				startActivity(friendIntent);

				break;
			}
			case R.id.chatfrom_ivMode: {// 消息模式
				// Toggles between the hold-to-talk button and the text row. Returning to text
				// restores the send button only when the field still holds text.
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
			}
			case R.id.chatfrom_ivMore: {
				if (llMore.getVisibility() == View.GONE) {
					// The 10 ms delay lets the list be scrolled after the panel has become
					// visible.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							lvChatFriends.setSelection(lvChatFriends.getCount() - 1);
						}
					}, 10);
					llMore.startAnimation(AnimationUtils.loadAnimation(ChatFormActivity.this,R.anim.push_bottom_in));
					llMore.setVisibility(View.VISIBLE);
				} else {
					llMore.setVisibility(View.GONE);
				}
				break;
			}
			case R.id.chatfrom_llBtnSendMsg: {
				String sendContent = etSendMsg.getText().toString();
				if (!sendContent.equals("")) {
					// The packet id returned by the sender is stored with the local record. The
					// fifth constructor argument is 0 here, 1 for voice and 2 for images.
					String packetId = sendMsgThread.sendNormalMsg(chatJID,null, sendContent,org.jivesoftware.smack.packet.Message.Type.chat);
					final TextMsgInfo tmsg = new TextMsgInfo(0L, chatJID,packetId,
							TimeTool.getCurrentDateTimeMs(), 0, 1, sendContent);

					msginfos.add(tmsg);
					addMsgThread.saveMsg(tmsg);
					// The 100 ms delay runs the list refresh after the current click has finished.
					handler.sendEmptyMessageDelayed(1, 100);
					// Clearing the field fires the TextWatcher, which hides the send button again.
					etSendMsg.setText("");
				}
				break;
			}
			case R.id.chatform_ivSelectImage:{
				// Single-image picker. Its result comes back under request code 5 and is read from
				// "select_result".
				ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
						.steepToolBarColor(getResources().getColor(R.color.titleBlue))
						.titleBgColor(getResources().getColor(R.color.titleBlue))
						.titleSubmitTextColor(getResources().getColor(R.color.white))
						.titleTextColor(getResources().getColor(R.color.white))
						.singleSelect()
						.requestCode(5)
						.build();
				ImageSelector.open(ChatFormActivity.this, imageConfig);
				break;
			}
			case R.id.chatform_ivTakePhoto:{
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// A time-stamped file name gives each capture its own temporary path. The file is
				// deleted after sendPhoto has copied it.
				ChatFormActivity.this.takePhotoPathTemp = Global.FILE_TEMP_PATH + System.currentTimeMillis() + ".jpg";
				Uri uri = Uri.fromFile(new File(takePhotoPathTemp));
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				ChatFormActivity.this.startActivityForResult(openCameraIntent, 4);
				break;
			}
			case R.id.chatform_ivSelectFile:{
				Intent intent = new Intent(ChatFormActivity.this, FileSelectorActivity.class);
				// The file picker returns under request code 1 with the chosen path in the
				// "filePath" extra.
				startActivityForResult(intent, 1);
				break;
			}
			}
		}
	}

	private final class ThisOnTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches count only while the hold-to-talk button is shown. A press counts as on the
			// button when the raw point lies right of and below the button's top-left corner.
			if (llBtnVoice.getVisibility() == View.VISIBLE) {
				int[] location = new int[2];
				llBtnVoice.getLocationInWindow(location);
				int btnX = location[0];
				int btnY = location[1];
				if ((event.getAction() == MotionEvent.ACTION_DOWN)
						&& (recordingFlag == 0)) {
					if (event.getRawX() > btnX && event.getRawY() > btnY) {
						llPopRecoding.setVisibility(View.VISIBLE);
						llPopDelete.setVisibility(View.GONE);
						llBtnVoice.setBackgroundResource(R.drawable.chatform_voicebg_selector_action);
						tvTalkRecord.setText("松开结束录音");
						// 开始录音
						recordingPath = Global.BRAVARIO_USER_PATH + "/" + "voice"
								+ "/" + StringUtil.getRandomStringByDate()
								+ ".amr";
						// The clip path is built from a date-based random name under the user's
						// voice folder.
						startRecord(recordingPath);
					}
				} else if ((event.getAction() == MotionEvent.ACTION_UP)
						&& (recordingFlag == 1)) {
					llPopRecoding.setVisibility(View.GONE);
					llPopDelete.setVisibility(View.GONE);
					llBtnVoice
							.setBackgroundResource(R.drawable.chatform_voicebg_selector_default);
					tvTalkRecord.setText("按住说话");
					// 结束录音
					stopRecord();
					// Clips shorter than one second are discarded. Releasing above the button's
					// top edge cancels the clip. Otherwise the clip is sent.
					if (allSecond < 1) {
						ToastTool.showToast("时间太短！请重新录制", ChatFormActivity.this);
						FileUtil.deleteFile(recordingPath);
						return false;
					} else if (event.getRawY() < btnY) {
						// 取消录音
						FileUtil.deleteFile(recordingPath);
					} else {
						// 发送录音
						String fileName = StringUtil
								.getPathFileName(recordingPath);
						// The whole clip is sent inline as Base64, with its length in the message
						// body as "recordTime:<seconds>".
						String file = StringUtils
								.encodeBase64(FileUtil.getBytes(recordingPath));
						String packetId = sendMsgThread.sendVoiceMsg(chatJID,
								"recordTime:" + allSecond, fileName, file);
						final RecordMsgInfo rmsg = new RecordMsgInfo(0L,
								chatJID, packetId, TimeTool
										.getCurrentDateTimeMs(), 1, 1,
								StringUtil.getPathFileName(recordingPath),
								recordingPath, Integer.valueOf(allSecond));
						// 本地存储
						addMsgThread.saveMsg(rmsg);
						msginfos.add(rmsg);
						handler.sendEmptyMessage(1);
					}
				}
				// While recording, a finger above the button shows the delete prompt; a finger
				// back on the button shows the recording prompt.
				if (event.getRawY() < btnY) {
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

	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		// Clears the shared flag showing that a chat screen is open and stops taking incoming
		// files, on every way out through finish().
		CommentChatVar.NOW_IS_CHAT = false;
		fileTransferManager.removeFileTransferListener(recFileTransferListener);
		super.finish();
	}

	private class ListViewScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 查看到顶时加载
			if (isdbReading == false) {
				// 数据库尚未读完
				if (dbNotRead == false) {
					// Loads older rows when the top is reached. The flags prevent a reload while a
					// load is pending and after the database is exhausted. The null check covers
					// calls made before initListView has set the list.
					if ((firstVisibleItem == 0) && (msginfos != null)) {
						isdbReading = true;
						loadDBMsg();
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) // 处理返回数据
		{
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String filePath = bundle.getString("filePath");
					// Matches extensions without regard to case, so "IMG.JPG" is sent as a photo.
					// Any other extension goes out as a plain file transfer.
					String filepathLowerCase = filePath.toLowerCase(Locale.US);
					if (filepathLowerCase.endsWith(".jpg")
							|| filepathLowerCase.endsWith(".png")
							|| filepathLowerCase.endsWith(".jpeg")
							|| filepathLowerCase.endsWith(".bmp")) {
						sendPhoto(filePath);
					} else {
						sendFile(filePath, 0, "");
					}
				}
			}
		}else if(requestCode == 4){
			if(resultCode == RESULT_OK){
				try {
					// The temporary camera file is deleted only after sendPhoto has written its
					// own thumbnail and compressed copies.
					sendPhoto(takePhotoPathTemp);
					FileUtil.deleteFile(takePhotoPathTemp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode == 5){//发送图片
			if (resultCode == RESULT_OK) {
				if (data != null) {
					List<String> path = data.getStringArrayListExtra("select_result");
					// Only the first selected path is used; the picker is opened in single-select
					// mode.
					String imgpath = path.get(0);
					sendPhoto(imgpath);
				}
			}
		}
	}

	/**
	 * Writes a thumbnail and a compressed copy under the user folder, both named from one
	 * date-based random string. Only the thumbnail is sent inline. The compressed file's name
	 * travels in the body after "compImgName:".
	 */
	private void sendPhoto(final String imgPath) {
		final String name = StringUtil.getRandomStringByDate();
		final String thumOutPathFileName = name+"thumb" +".jpg";
		final String compOutPathFileName = name+"image" +".jpg";
		final String thumOutPath = Global.BRAVARIO_USER_PATH+"/thumb/"+thumOutPathFileName;
		final String compOutPath = Global.BRAVARIO_USER_PATH+"/image/"+compOutPathFileName;

		// A failed image build is only printed, and the method goes on to read the thumbnail path.
		try {
			ImageHelper.buildThumImg(imgPath, thumOutPath, 0);
			ImageHelper.buildCompImg(imgPath, compOutPath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String file = StringUtils.encodeBase64(FileUtil.getBytes(thumOutPath));
		String packetId = sendMsgThread.sendImageThumbMsg(
				chatJID, "compImgName:"
						+ compOutPathFileName, thumOutPathFileName, file);

		final ImageMsgInfo imsg = new ImageMsgInfo(0L, chatJID,packetId,
				TimeTool.getCurrentDateTimeMs(), 2,
				1, thumOutPathFileName, compOutPathFileName, thumOutPath, compOutPath);
		
		msginfos.add(imsg);
		// 本地存储
		addMsgThread.saveMsg(imsg);
		handler.sendEmptyMessage(1);
	}
	
	private void sendFile(final String filepath, int fileType, String fileRemark){
		// The target is the full JID of the friend's online session, or of this app's resource when
		// the friend is not online.
		Presence presence = conn.getRoster().getPresence(chatJID);
		// getFrom of an available presence carries the resource of the friend's active session.
		final OutgoingFileTransfer ft = this.fileTransferManager.createOutgoingFileTransfer(presence.isAvailable() ? presence.getFrom() : this.chatFullJid);
		File file = new File(filepath);
		//需要先发一个文件传输请求
		try {
			// Sends the transfer offer. The file itself moves only once the peer accepts.
			ft.sendFile(file,"default");
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		//逻辑方法线程
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
						//获取传输状态，每隔500毫秒监测一次
						while(true){
							// Polls every 500 ms on its own thread until the transfer reaches
							// error, complete, cancelled or refused. The negotiating states are
							// ignored.
							Thread.sleep(500);
							FileTransfer.Status status = ft.getStatus();
							if (status == Status.error || status == Status.complete 
									|| status == Status.cancelled || status == Status.refused) {
								break;// 对方拒绝接收、自己取消发送或者取消发送（已达到100%）
							} else if(status == Status.negotiating_transfer || status == Status.negotiated || 
									status == Status.initial || status == Status.negotiating_stream){
							}else if(status == Status.in_progress && fileType == 0){
								// Progress is shown only for fileType 0. The what=2 message resets
								// the bar only while it is hidden, so repeating it is harmless.
								handler.sendEmptyMessage(2);
								// Multiplying before dividing keeps integer precision: 256000
								// bytes sent of 1024000 gives 25.
								long pp = (ft.getBytesSent() * 100 / ft.getFileSize());
								Message msg = handler.obtainMessage();
								msg.arg1 = Math.round(pp);
								msg.what = 3;
								msg.sendToTarget();
							}
						}
						// Reached only after a terminal status. The bar is then hidden through
						// what=4.
						ft.cancel();
						handler.sendEmptyMessage(4);
	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 接收传输文件监听类
	 */
	private final class RecFileTransferListener implements FileTransferListener{
		@Override
		public void fileTransferRequest(FileTransferRequest request) {
			// Keeps only the last name component of the offered file name, so "a/b/report.pdf" is
			// saved as report.pdf in the download folder. Empty names, "." and ".." are refused.
			String fileName = new File(String.valueOf(request.getFileName())).getName();
			if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
				request.reject();
				return;
			}
			final String transOutPath = Global.DOWNLOAD_FILE_PATH+fileName;
			recProcDefault(request, transOutPath);
		}
	}
	
	private void recProcDefault(FileTransferRequest request, final String transOutPath){
		// The request is accepted before the dialog is shown. Confirming starts the actual receive
		// into transOutPath, and dismissing rejects the request.
		final IncomingFileTransfer it =  request.accept();
		final FileTransferRequest g_fileRequest = request;
		final File file = new File(transOutPath);
		ReceiveFileDialog rDialog = new ReceiveFileDialog();
		rDialog.setOnReceviceFileDialogClick(new ReceiveFileDialog.OnReceviceFileDialogClick() {
			
			@Override
			public void onCommit() {
				try {
					it.recieveFile(file);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				// Shows the progress bar, then a Timer checks the transfer every 10 ms off the UI
				// thread. Progress reaches the bar only through handler messages.
				handler.sendEmptyMessage(2);
				final Timer updateProgessTimer = new Timer();
				final TimerTask updateProgessBar = new TimerTask() {
					@Override
					public void run() {
						// While the transfer has fewer bytes than announced and no terminal
						// status, the percentage is reported. For example, 512 of 2048 bytes gives
						// 25.
						if (it.getAmountWritten() < g_fileRequest.getFileSize()
								&& it.getStatus() != FileTransfer.Status.complete
								&& it.getStatus() != FileTransfer.Status.error
								&& it.getStatus() != FileTransfer.Status.refused 
								&& it.getStatus() != FileTransfer.Status.cancelled) {
							long pp = (it.getAmountWritten() * 100 / it.getFileSize());
							Message msg = handler.obtainMessage();
							msg.arg1 = Math.round(pp);
							msg.what = 3;
							msg.sendToTarget();
						} else {
							// A full byte count or a complete status offers to open the received
							// file. Error, refused or cancelled end the transfer without that
							// dialog.
							if (it.getAmountWritten() >= g_fileRequest.getFileSize()
									|| it.getStatus() == FileTransfer.Status.complete) {
								new ReceiveFileDialog().setCommitText("打开").setShowText("接受文件路径：" + file.getPath())
								.setOnReceviceFileDialogClick(new ReceiveFileDialog.OnReceviceFileDialogClick() {
									@Override
									public void OnCancel() {
									}
									@Override
									public void onCommit() {
										FileUtil.openFile(file, ChatFormActivity.this);
									}
								}).show(getSupportFragmentManager(), "receiveDialog");
							}
							// Stops this TimerTask and ends the transfer, then hides the bar.
							cancel();// 停止线程
							it.cancel();// 手动结束文件传输
							handler.sendEmptyMessage(4);
						}
					}
				};
				updateProgessTimer.scheduleAtFixedRate(updateProgessBar, 10, 10);
			}
			@Override
			public void OnCancel() {
				g_fileRequest.reject();
			}
		});
		rDialog.show(this.getSupportFragmentManager(), "receiveDialog");
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// what=1 refreshes the list and scrolls to the last row after a message is added.
			case 1:{
				chatMsgListAdapter.notifyDataSetChanged();
				lvChatFriends.setSelection(lvChatFriends.getCount() - 1);
				break;
			}
			// what=2 shows the bar at 0 of 100 only if it is hidden, so progress already shown is
			// not reset.
			case 2:{
				if(pbFileReceive.getVisibility() == View.GONE){
					pbFileReceive.setMax(100);
					pbFileReceive.setProgress(0);
					pbFileReceive.setVisibility(View.VISIBLE);
				}
				break;
			}
			// what=3 carries the percentage in arg1.
			case 3:{
				pbFileReceive.setProgress(msg.arg1);
				break;
			}
			// what=4 hides the bar when a transfer ends.
			case 4:{
				pbFileReceive.setVisibility(View.GONE);
				break;
			}
			}
		};
	};
}
