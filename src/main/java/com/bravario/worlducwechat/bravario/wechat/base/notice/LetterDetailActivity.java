/*
 * Shows one letter conversation and lets the user reply to it. onCreate binds the views and
 * listeners, then initData reads the intent extras, wires the adapter to the static
 * letterDetailList and starts loadOnlineData. loadOnlineData fetches the thread on a worker thread
 * and swaps the list contents on the main thread. Sending builds a LetterDetailInfo and appends it
 * locally at once, while replyLetter posts it on a worker thread and reports back through handler,
 * with arg1 marking replies that carried attachments. Files picked in FileSelectorActivity are
 * kept in selectFiles and flagged by an icon in the input box.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.FileSelectorActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;

import java.util.ArrayList;
import java.util.List;

public class LetterDetailActivity extends Activity {
	private LinearLayout llbtnBack;
	private LinearLayout llBtnSendMsg;
	private FrameLayout flLoading;
	private ListView lvContent;
	private TextView tvName,tvTitle;
	private EditText etSendMsg;
	private ToastDialog tDialog;
	private ImageView ivMore;
	/**
	 * Paths returned by the file picker; each reply gets a copy, and the list is cleared only
	 * after a successful reply that carried files.
	 */
	private List<String> selectFiles;
	private ImageView ivFace;
	private FaceView face_view;

	/**
	 * Static, so it outlives this activity. The adapter is handed this same list object, so
	 * changes happen on the main thread and are followed by notifyDataSetChanged.
	 */
	private static List<LetterDetailInfo> letterDetailList;

	private LetterDetailAdapter adapter;
	private NoticeService noticeService;

	/**
	 * -1 when the intent carries no "letterId" extra.
	 */
	private int letterId;

	private UserInfo myUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_activity_letter_detail);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		llbtnBack = (LinearLayout) findViewById(R.id.notice_letter_llbtnBack);
		llBtnSendMsg = (LinearLayout) findViewById(R.id.notice_letter_llBtnSendMsg);
		flLoading = (FrameLayout) findViewById(R.id.flLoading);
		lvContent = (ListView) findViewById(R.id.notice_letter_lvContent);
		tvName = (TextView) findViewById(R.id.notice_letter_tvName);
		tvTitle = (TextView) findViewById(R.id.notice_letter_tvTitle);
		etSendMsg = (EditText) findViewById(R.id.notice_letter_etSendMsg);
		ivFace = (ImageView) findViewById(R.id.notice_letter_ivFace);
		ivMore = (ImageView) findViewById(R.id.notice_letter_ivMore);
		
		face_view = (FaceView)findViewById(R.id.face_view);
		face_view.setEdit(etSendMsg);
		face_view.setBtnView(ivFace);
		
		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		ivMore.setOnClickListener(clickListener);
		llBtnSendMsg.setOnClickListener(clickListener);
		// Any touch on the list hides the face panel, and a press also hides the keyboard;
		// returning false lets the list still scroll and handle item clicks.
		lvContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(lvContent.getWindowToken(), 0);
					}
				}
				face_view.setVisibility(View.GONE);
				return false;
			}
		});
		
		
		// Non-empty text shows the send button and hides the attach icon, so files can only be
		// picked while the input is empty.
		etSendMsg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0){
					llBtnSendMsg.setVisibility(View.VISIBLE);
					ivMore.setVisibility(View.INVISIBLE);
				}else{
					llBtnSendMsg.setVisibility(View.INVISIBLE);
					ivMore.setVisibility(View.VISIBLE);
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

		initData();
	}

	private void initData() {
		selectFiles = new ArrayList<>();
		// Created only once and then reused by later instances, which is how cached messages carry
		// over.
		if (letterDetailList == null)
			letterDetailList = new ArrayList<>();
		noticeService = new NoticeService();

		myUser = UserManager.getInstance().getMyInfo();

		letterId = getIntent().getIntExtra("letterId", -1);
		tvName.setText(getIntent().getStringExtra("talkerName"));
		tvTitle.setText(getIntent().getStringExtra("title"));
		int userId = getIntent().getIntExtra("talkerId", -1);
		// talkerId starts at 0 and a missing extra gives -1. Reopening the same talker keeps the
		// old messages on screen until the load replaces them, while a different talker clears
		// them first.
		if (talkerId != userId) {// 对话人变了
			letterDetailList.clear();
			talkerId = userId;
		}

		adapter = new LetterDetailAdapter(this, letterDetailList, noticeService, handler);
		lvContent.setAdapter(adapter);

		loadOnlineData();
	}

	/**
	 * The network call runs off the main thread, and its result is applied through handler.post so
	 * the shared list changes on the UI thread. The loading overlay is hidden only on success; a
	 * failure sends NET_EXCEPTION_CODE with arg1 0, so no dialog is dismissed.
	 */
	private void loadOnlineData() {
		new Thread() {
			public void run() {
				try {
					final List<LetterDetailInfo> newNotice = noticeService.getLetterDetailListByPage(letterId);
					handler.post(new Runnable() {
						public void run() {
							letterDetailList.clear();
							letterDetailList.addAll(newNotice);
							adapter.notifyDataSetChanged();
							lvContent.setSelection(letterDetailList.size() - 1);
							flLoading.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}
		}.start();
	}

	/**
	 * Message 99 means a failed load or reply, 1990 a successful reply. tDialog only exists when
	 * the reply had attachments, which is why both cases check arg1, set to 1 for such replies.
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread; arg1 is the withFiles flag from replyLetter, or 0 from
		// loadOnlineData.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Global.NET_EXCEPTION_CODE:
				if (msg.arg1 == 1)
					tDialog.dismiss();
				Toast.makeText(LetterDetailActivity.this, "网络异常，请稍候重试", Toast.LENGTH_SHORT).show();
				break;

			case Global.REFRESHING_UI:
				if (msg.arg1 == 1) {
					tDialog.dismiss();
					selectFiles.clear();
					setEditTextDrawbleShow();
				}
				break;
			}
		};
	};
	/**
	 * Id of the talker whose messages are in letterDetailList; replyLetter sends it along with
	 * each reply.
	 */
	private static int talkerId = 0;

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.notice_letter_llbtnBack:
				finish();
				break;
			// The picker is asked for at most 3 files of up to 4 * 1024 * 1024 = 4194304 bytes
			// each; only resultCode 2 is handled in onActivityResult.
			case R.id.notice_letter_ivMore:
				Intent intent = new Intent(LetterDetailActivity.this, FileSelectorActivity.class);
				intent.putExtra("mode", 1);
				intent.putExtra("chooseNum", 3);
				intent.putExtra("maxSingleFileSize", 4 * 1024 * 1024);
				startActivityForResult(intent, 1);
				break;
			case R.id.notice_letter_llBtnSendMsg:
				String sendContent = etSendMsg.getText().toString();
				// Text decides whether anything is sent; with empty text a picked file alone is
				// not sent.
				if (!StringUtil.emptyObject(sendContent)) {
					final LetterDetailInfo ldi = new LetterDetailInfo();
					ldi.setSenderId(myUser.getBravarioId());
					ldi.setSenderName(myUser.getNickname());
					ldi.setSenderHeadNavPath(myUser.getHeadImgNavPath());
					// letterType 1 picks the right-hand bubble layout in the adapter, and fileMode
					// 1 makes an attachment tap open the local path instead of downloading.
					ldi.setLetterType(1);
					ldi.setLetterId(letterId);
					ldi.setTime(System.currentTimeMillis());
					ldi.setContent(sendContent);
					// A copy is stored so that clearing selectFiles after sending does not empty
					// this message's file list.
					List<String> newFiles = new ArrayList<>();
					newFiles.addAll(selectFiles);
					ldi.setFileList(newFiles);
					ldi.setFileMode(1);

					replyLetter(ldi);

					// Shown before the server answers, and left in the list whether or not the
					// reply succeeds.
					letterDetailList.add(ldi);
					adapter.notifyDataSetChanged();
					lvContent.setSelection(letterDetailList.size() - 1);
					etSendMsg.setText("");
				}
				break;
			}
		}
	}

	private void replyLetter(final LetterDetailInfo letter) {
		// 1 when the reply has files, else 0; it is passed as arg1 so handler knows whether
		// tDialog was shown.
		final int withFiles = letter.getFileList() != null && letter.getFileList().size() > 0 ? 1 : 0;
		if (withFiles == 1) {
			tDialog = new ToastDialog(this);
			tDialog.setMsg("正在发送...").show();
		}
		new Thread() {
			public void run() {
				// Stays false if replyLetter throws, so an exception and a false result both end
				// in NET_EXCEPTION_CODE.
				boolean flag = false;
				try {
					flag = noticeService.replyLetter(letter, talkerId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (flag)
					handler.obtainMessage(Global.REFRESHING_UI, withFiles, 0).sendToTarget();
				else
					handler.obtainMessage(Global.NET_EXCEPTION_CODE, withFiles, 0).sendToTarget();
			}
		}.start();
	}

	/**
	 * setCompoundDrawables draws using the drawable's own bounds, so the icon is sized to 14dp
	 * square first, with a 10dp gap before the text; an empty selection removes it.
	 */
	private void setEditTextDrawbleShow() {
		if (selectFiles.size() > 0) {
			Drawable attach = getResources().getDrawable(R.drawable.notice_flag_attach);
			attach.setBounds(0, 0, PhoneInfo.dip2px(this, 14), PhoneInfo.dip2px(this, 14));
			etSendMsg.setCompoundDrawables(attach, null, null, null);
			etSendMsg.setCompoundDrawablePadding(PhoneInfo.dip2px(this, 10));
		} else {
			etSendMsg.setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new pick replaces the earlier selection instead of adding to it.
		if (resultCode == 2) {
			selectFiles.clear();
			String[] fileArray = data.getStringArrayExtra("fileArray");
			for (String string : fileArray) {
				selectFiles.add(string);
			}
			setEditTextDrawbleShow();
		}
	}
}
