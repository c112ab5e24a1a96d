/*
 * A compose screen for a letter with a recipient grid, title, content with an emoji panel, and
 * file attachments. The last grid item is always an "add" placeholder marked by bravarioId 1.
 * Tapping it opens the user picker; tapping any other item removes that recipient. File and user
 * picker results come back through onActivityResult as result codes 2 and 4. Sending checks the
 * fields, builds a comma-separated id list on a background thread, calls NoticeService, and
 * reports through the handler, which closes the screen on success.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.FileSelectorActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SelectUserActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;

import java.util.ArrayList;
import java.util.List;

public class LetterSendActivity extends Activity {
	private GridView gvUser;
	private TextView tvCancel;
	private TextView tvCommit;
	private TextView tvAttach;
	private EditText etTitle;
	private EditText etContent;
	private ImageView ivMore;
	private ImageView ivFace;
	private FaceView faceView;

	private LetterSendAdapter adapter;
	private List<UserInfo> userList;
	private List<String> selectFiles;
	/**
	 * One of the SENDMODE_ values from the "mode" extra. The default mode starts with only the
	 * placeholder, stranger mode adds the user being viewed, and friend mode adds the friend given
	 * by "fUid".
	 */
	private int mode;

	public static final int SENDMODE_DEFAULT = 0;
	public static final int SENDMODE_STRANGER = 1;
	public static final int SENDMODE_FRIEND = 2;

	/**
	 * Created in sendLetter before the worker starts, so it exists whenever the handler dismisses
	 * it.
	 */
	private ToastDialog tDialog;

	/**
	 * REFRESHING_UI means the send succeeded and closes the screen; NET_EXCEPTION_CODE leaves it
	 * open so the user can retry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.REFRESHING_UI:
				tDialog.dismiss();
				Toast.makeText(LetterSendActivity.this, "发送成功", 0).show();
				finish();
				break;
			case Global.NET_EXCEPTION_CODE:
				tDialog.dismiss();
				Toast.makeText(LetterSendActivity.this, "发送失败，请稍候重试", 0).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notice_activity_letter_sendletter);
		
		// 设置手机状态栏为白色
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

		initView();
		initData();
	}

	private void initView() {
		gvUser = (GridView) findViewById(R.id.letter_sendletter_gvUser);
		tvCancel = (TextView) findViewById(R.id.letter_sendletter_tvCancel);
		tvCommit = (TextView) findViewById(R.id.letter_sendletter_tvCommit);
		tvAttach = (TextView) findViewById(R.id.letter_sendletter_tvAttach);
		etTitle = (EditText) findViewById(R.id.letter_sendletter_etTitle);
		etContent = (EditText) findViewById(R.id.letter_sendletter_etContent);

		ivMore = (ImageView) findViewById(R.id.letter_sendletter_ivMore);
		ivFace = (ImageView) findViewById(R.id.letter_sendletter_ivFace);

		faceView = (FaceView) findViewById(R.id.face_view);
		faceView.setEdit(etContent);
		faceView.setBtnView(ivFace);

		ClickListener clickListener = new ClickListener();
		tvCancel.setOnClickListener(clickListener);
		tvCommit.setOnClickListener(clickListener);
		ivMore.setOnClickListener(clickListener);
		gvUser.setOnItemClickListener(new ItemClickListener());
	}

	private void initData() {
		selectFiles = new ArrayList<String>();
		userList = new ArrayList<UserInfo>();

		mode = getIntent().getIntExtra("mode", SENDMODE_DEFAULT);
		if (mode == SENDMODE_STRANGER) {
			UserInfo stranger = UserManager.getInstance().getNowLookUserInfo();
			userList.add(stranger);
		} else if (mode == SENDMODE_FRIEND) {
			// If the "fUid" extra is missing it defaults to -1, and when no friend is found no
			// recipient is added.
			int fId = getIntent().getIntExtra("fUid", -1);
			FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(fId);
			if (fInfo != null) {
				userList.add(fInfo);
			}
		}
		// 末尾的“添加”按钮项
		UserInfo addInfo = new UserInfo();
		// The placeholder is told apart by bravarioId 1; any real user with that id would be taken
		// for the add button.
		addInfo.setBravarioId(1);
		addInfo.setNickname("添加");
		userList.add(addInfo);

		adapter = new LetterSendAdapter(this, userList);
		gvUser.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 comes from the file selector and replaces all attachments. For example,
		// picking a.jpg and b.png shows "a.jpg、b.png"; if the label is longer than 40 characters
		// it is cut to 40 and "..." is added.
		if (resultCode == 2) {
			selectFiles.clear();

			String[] fileArray = data.getStringArrayExtra("fileArray");
			String filesStr = "";
			for (String path : fileArray) {
				filesStr += StringUtil.getPathFileName(path) + "、";
				selectFiles.add(path);
			}
			// Drops the separator added after the last name.
			if (filesStr.endsWith("、")) {
				filesStr = filesStr.substring(0, filesStr.length() - 1);
			}
			if (filesStr.length() > 40) {
				filesStr = filesStr.substring(0, 40) + "...";
			}
			tvAttach.setText(filesStr);
		} else if (resultCode == 4) {
			// Result code 4 comes from the user picker.
			int[] uids = data.getIntArrayExtra("bravarioIds");
			// Recipients are rebuilt from the ids that were picked; a pre-filled stranger is not in
			// the friend picker, so it is kept.
			for (int i = userList.size() - 1; i >= 0; i--) {
				int id = userList.get(i).getBravarioId();
				if (id == 1 || FriendManager.getInstance().getFriendByUId(id) != null) {
					userList.remove(i);
				}
			}
			for (int uid : uids) {
				FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(uid);
				if (fInfo != null) {
					userList.add(userList.size(), fInfo);
				}
			}
			UserInfo addInfo = new UserInfo();
			addInfo.setBravarioId(1);
			addInfo.setNickname("添加");
			userList.add(addInfo);
			adapter.notifyDataSetChanged();
		}
	}

	private void sendLetter() {
		if (StringUtil.isTrimEmpty(etTitle.getText().toString()) || StringUtil.isTrimEmpty(etContent.getText().toString())) { // 非空判断
			Toast.makeText(getApplicationContext(), "标题、内容不能为空", 0).show();
			return;
		}

		// A size below 2 means only the placeholder is in the grid.
		if (userList.size() < 2) {
			Toast.makeText(getApplicationContext(), "收件人不能为空", 0).show();
			return;
		}

		tDialog = new ToastDialog(this);
		tDialog.setMsg("正在发送...").show();
		new Thread() {
			@Override
			public void run() {
				String title = etTitle.getText().toString();
				String content = etContent.getText().toString();
				String fUids = "";
				// The loop stops before the last item, which leaves out the placeholder. For
				// example, recipients 7 and 9 plus the placeholder give "7,9".
				for (int i = 0; i < userList.size() - 1; i++) {
					UserInfo userInfo = userList.get(i);
					if (i == userList.size() - 2) { // 最后一项不加逗号
						fUids += userInfo.getBravarioId();
					} else {
						fUids += userInfo.getBravarioId() + ",";
					}
				}

				boolean flag = false;
				try {
					// A thrown exception leaves flag false, so it is reported the same way as a
					// failed send.
					flag = new NoticeService().sendLetter(title, content, fUids, selectFiles);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (flag) {
					handler.sendEmptyMessage(Global.REFRESHING_UI);
				} else {
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}
		}.start();
	}

	private final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.letter_sendletter_ivMore:
				Intent intent = new Intent(LetterSendActivity.this, FileSelectorActivity.class);
				// Passes chooseNum 3 and maxSingleFileSize 4194304 bytes (4 MiB) to the file
				// selector. Its result comes back as code 2.
				intent.putExtra("mode", 1);
				intent.putExtra("chooseNum", 3);
				intent.putExtra("maxSingleFileSize", 1024 * 1024 * 4);
				startActivityForResult(intent, 1);
				break;
			case R.id.letter_sendletter_tvCancel:
				finish();
				break;
			case R.id.letter_sendletter_tvCommit:
				sendLetter();
				break;
			default:
				break;
			}
		}
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserInfo info = (UserInfo) parent.getItemAtPosition(position);
			if (info.getBravarioId() == 1) {
				Intent intent = new Intent(LetterSendActivity.this, SelectUserActivity.class);
				// All current recipients except the placeholder are sent as preselected ids,
				// including a stranger who is not a friend.
				int[] uids = new int[userList.size() - 1];
				for (int i = 0; i < userList.size() - 1; i++) {
					UserInfo userInfo = userList.get(i);
					uids[i] = userInfo.getBravarioId();
				}
				intent.putExtra("selectedUids", uids);
				startActivityForResult(intent, 1);
			} else {
				// Removes that object from the grid; the placeholder can never be removed because
				// its id sends it to the branch above.
				userList.remove(info);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
