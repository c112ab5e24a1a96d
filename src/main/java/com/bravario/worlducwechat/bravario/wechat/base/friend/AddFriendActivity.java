/*
 * Lets the user either send a friend request to the profile held by UserManager, or accept an
 * incoming request described by intent extras; the "mode" extra chooses which. onCreate fixes mode
 * and userinfo, then setdata fills the views and sets up the buttons. The group row opens
 * SelectFriendGroupActivity, and onActivityResult stores the chosen groupId. Commit runs
 * addFriend, which shows a loading dialog and calls the service on a worker thread, then posts
 * commit_succeed or commit_faild to handler. The handler shows the result and dismisses the
 * dialog, and it finishes the activity only on success.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.notice.NoticeService;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.RoundImageView;

/*
 * 
 *主动去添加对方为好友,或者对方发来好友请求后，显示添加好友页面 
 */

public class AddFriendActivity extends Activity {

	// 标识mode为合适模式
	public static final int MODE_INITIATIVE_ADDFRIEND = 0;// 主动加好友模式
	public static final int MODE_REPLY_REQUEST = 1;// 回复好友请求模式

	// 初始化为0，表示分组为默认分组
	private int lastSelectPosition;
	private int groupId = 0;

	private LoadingDialog aDialog;

	private FriendService friendService;

	private RoundImageView ivHeadImg;
	private ImageView ivSex;
	private TextView tvName;
	private TextView tvIDIdentityAddress;
	private TextView tvEnterprise;

	private EditText etAttach;
	private EditText etRemarkName;

	private RelativeLayout rlSelectGroup;
	private TextView tvGroupName;

	private TextView tvCancel;
	private TextView tvCommit;

	private UserInfo userinfo;

	/**
	 * Identifier of the incoming request being answered; it is read only in reply mode and is -1
	 * when the extra is missing.
	 */
	private int requestId;

	// 当前模式
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_activity_addfriend);
		PhoneInfo.setStatusBarColor(this,
				getResources().getColor(R.color.titleWhite));

		friendService = new FriendService();
		// Any value other than MODE_REPLY_REQUEST, including a missing extra, takes the path that
		// sends a request.
		mode = this.getIntent().getIntExtra("mode",
				AddFriendActivity.MODE_INITIATIVE_ADDFRIEND);

		if (mode == MODE_REPLY_REQUEST) {// 按回复好友请求处理
			userinfo = new UserInfo();
			userinfo.setHeadImgNavPath(getIntent().getStringExtra("headNavPath"));
			// Missing extras give uid -1 and null strings; nothing here checks for them.
			userinfo.setBravarioId(getIntent().getIntExtra("uid", -1));
			userinfo.setNickname(getIntent().getStringExtra("nickname"));
			userinfo.setEuserName(getIntent().getStringExtra("euserName"));
			requestId = getIntent().getIntExtra("requestId",-1);
		} else {// 按主动加好友处理
			// The profile comes from the shared UserManager; setdata reads its sex, type, province
			// and city, which the reply-mode object never sets.
			userinfo = UserManager.getInstance().getNowLookUserInfo();
		}

		ivHeadImg = (RoundImageView) findViewById(R.id.friends_addfriend_ivHeadImg);
		ivSex = (ImageView) findViewById(R.id.friends_addfriend_ivSex);
		tvName = (TextView) findViewById(R.id.friends_addfriend_tvName);
		tvIDIdentityAddress = (TextView) findViewById(R.id.friends_addfriend_tvIDIdentityAddress);
		tvEnterprise = (TextView) findViewById(R.id.friends_addfriend_tvEnterprise);

		tvCancel = (TextView) findViewById(R.id.friends_addfriend_tvCancel);
		tvCommit = (TextView) findViewById(R.id.friends_addfriend_tvCommit);

		etAttach = (EditText) findViewById(R.id.friends_addfriend_etAttach);// 验证信息
		etRemarkName = (EditText) findViewById(R.id.friends_addfriend_etRemarkName);// 备注信息

		rlSelectGroup = (RelativeLayout) findViewById(R.id.friends_addfriend_rlSelectGroup);
		tvGroupName = (TextView) findViewById(R.id.friends_addfriend_tvGroupName);
		setdata();
	}

	private void setdata() {
		// The head image is decoded from a local file path on the main thread.
		ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(userinfo
				.getHeadImgNavPath()));
		tvName.setText(userinfo.getNickname());
		tvEnterprise.setText(userinfo.getEuserName());

		if (mode == MODE_REPLY_REQUEST) {
			tvCommit.setText("添加");
			ivSex.setVisibility(View.GONE);
			// In reply mode there is no sex or location data, so the sex icon is hidden and only
			// the bare numeric ID is shown.
			tvIDIdentityAddress.setText(userinfo.getBravarioId() + "");
		} else {
			// This is a substring match; a sex string containing neither character leaves the
			// image set by the layout.
			if (userinfo.getSex().contains("男")) {

				ivSex.setImageResource(R.drawable.global_flag_sexman);
			} else if (userinfo.getSex().contains("女")) {
				ivSex.setImageResource(R.drawable.global_flag_sexwoman);
			}

			// ID and type are separated by single spaces, but province and city are joined with no
			// space between them.
			tvIDIdentityAddress.setText("ID:" + userinfo.getBravarioId() + " "
					+ userinfo.getType() + " " + userinfo.getProvince()
					+ userinfo.getCity());

		}

		rlSelectGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddFriendActivity.this,
						SelectFriendGroupActivity.class);
				intent.putExtra("lastSelectPosition", lastSelectPosition);
				// Request code 1 is passed, but onActivityResult checks only the result code.
				startActivityForResult(intent, 1); // 调用分组选择Activity，选择分组
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				addFriend();
			}
		});
	}

	/**
	 * Message codes for handler; any other what value falls through its switch with no effect.
	 */
	private final int commit_succeed = 0x1;
	private final int commit_faild = 0x2;

	private void addFriend() {

		// A new dialog is made for each commit, and handler dismisses the one stored in aDialog.
		aDialog = new LoadingDialog(this);
		aDialog.show();
		aDialog.setMsg("正在提交...");
		
		new Thread() {
			public void run() {
				// The text fields are read on the worker thread, after the dialog is already
				// showing.
				String remarksName = etRemarkName.getText().toString();
				// Text made only of whitespace is treated the same as empty.
				if ((StringUtil.isEmpty(remarksName))
						|| (remarksName.trim().length() == 0)) {
					remarksName = null;// 当用户未设置昵称时，昵称为空时提交空会返回错误的现象
				}

				String attach = etAttach.getText().toString();
				if ((StringUtil.isEmpty(attach))
						|| (attach.trim().length() == 0)) {
					attach = null;// 当用户未设置开门验证时也为null
				}

				boolean flag = false;
				try {
					if (mode == MODE_REPLY_REQUEST) {
					   // The third argument is null in both branches, and in reply mode the
					   // verification text is not sent.
					   flag = new NoticeService().agreeFriendRequest(
								userinfo.getBravarioId(), remarksName, null,
								groupId, requestId);
					   if(flag){//添加好友关系成功后，好友列表添加好友
						   // The local friend list changes only after the server has accepted the
						   // request.
						   FriendManager.getInstance().addFriendByBravarioId(userinfo.getBravarioId());
					   }
					} else {
						flag = friendService.sendFriendRequest(
								userinfo.getBravarioId(), remarksName, null,
								groupId, attach);
					}
				} catch (Exception e) {
					// Any exception leaves flag false, so the user gets the failure toast instead
					// of a crash.
					e.printStackTrace();
				}

				if (flag) {
					handler.sendEmptyMessage(commit_succeed);
				} else handler.sendEmptyMessage(commit_faild);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3 is handled, so a picker that returns any other code leaves groupId
		// and the label as they were; a result without selectGroupId sets groupId to -1.
		if (resultCode == 3) { // 标识请求为进入分组选择Activity
			groupId = data.getIntExtra("selectGroupId", -1);
			String name = data.getStringExtra("selectGroupName");
			lastSelectPosition = data.getIntExtra("lastSelectPosition", 0);
			tvGroupName.setText(name);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case commit_succeed:
				// On success in reply mode the caller gets result 12 and the friends page handler
				// gets what 11; a sent request only shows a toast asking the user to wait for
				// verification.
				if (mode == MODE_REPLY_REQUEST) {
					ToastTool.showToast("添加成功",getApplicationContext());
					AddFriendActivity.this.setResult(12);//主界面发通知，V 12表示回复别人为好友
				   ((BravarioWechatApp)getApplication()).getPageFriendsHandler().sendEmptyMessage(11);//自己内部接受通知，既然接受别人请求自己也成为好友
				}else{
					Toast.makeText(getApplicationContext(),"发送成功，请耐心等待好友验证", Toast.LENGTH_SHORT).show();
				}
				aDialog.dismiss();
				finish();
				break;
			case commit_faild:
				if (mode == MODE_REPLY_REQUEST) {
					Toast.makeText(getApplicationContext(),"添加失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}else if(friendService.getErrorCode()>0){
					    Toast.makeText(getApplicationContext(), friendService.getErrorInfo(),Toast.LENGTH_SHORT)
					         .show();
				}else{
					Toast.makeText(getApplicationContext(), "发送失败，请稍后重试",
							Toast.LENGTH_SHORT).show();
				}
				// On failure the activity stays open with the fields kept, so commit can be
				// pressed again.
				aDialog.dismiss();
				break;
			}
		}
	};
}
