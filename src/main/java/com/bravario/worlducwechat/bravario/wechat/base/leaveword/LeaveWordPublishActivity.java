/*
 * Screen for writing a new leave word to another user. The receiver id comes from the launching
 * intent, and the FaceView is tied to the text field and its toggle icon. Commit sends non-blank
 * text through LeaveWordService on a background thread. On success the created entry is stored in
 * the static publishLW, result code 4 is set and the activity finishes on the handler's thread; on
 * a null result or an exception a toast is shown instead.
 */
package com.bravario.worlducwechat.bravario.wechat.base.leaveword;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.LeaveWordInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;

/**
 * 发表留言时新建留言页面Activity
 */
public class LeaveWordPublishActivity extends Activity {

	private TextView tvCancel;
	private TextView tvCommit;
	private EditText etContent;
	private ImageView addFaceView;
	private LeaveWordService lwService;
	private UserInfo userInfo;
	private FaceView faceView;
	private int receiverId;
	/**
	 * Static, so it outlives this activity; the caller reads it after receiving result 4, and
	 * nothing here clears it.
	 */
	public static LeaveWordInfo publishLW = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除"标题"
		setContentView(R.layout.leaveword_activity_publish);// 设置主界面视图
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite)); 
		
		userInfo = UserManager.getInstance().getMyInfo();
		// Becomes -1 when the intent carries no receiverId, and is passed unchanged to
		// leavewordToOther.
		receiverId = getIntent().getIntExtra("receiverId", -1);
		lwService = new LeaveWordService();

		initViews();
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
				
		tvCancel.setOnClickListener(btnOnClickListener);
		tvCommit.setOnClickListener(btnOnClickListener);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		tvCancel = (TextView) findViewById(R.id.leavewordPublish_tvCancel);
		tvCommit = (TextView) findViewById(R.id.leavewordPublish_tvCommit);
		etContent = (EditText) findViewById(R.id.leavewordPublish_etContent);
		addFaceView = (ImageView) findViewById(R.id.leavewordPublish_ivAddFace);
		faceView = (FaceView) findViewById(R.id.face_view);
		// The face panel needs the views found above, so this must follow the findViewById calls.
		faceView.setEdit(etContent);
		faceView.setBtnView(addFaceView);
	}

	/**
	 * 按钮监听类
	 */
	private final class BtnOnClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leavewordPublish_tvCancel:// 取消视图
				LeaveWordPublishActivity.this.finish();
				break;
			case R.id.leavewordPublish_tvCommit:// 提交发表留言
				final String content = etContent.getText().toString();
				// Empty or whitespace-only text is ignored without any message.
				if (!content.trim().equals("")) {// 监测发表内容不为空
					new Thread() {
						@Override
						public void run() {
							try {
								LeaveWordInfo lInfo = lwService.leavewordToOther(receiverId, content, userInfo);
								if (lInfo != null) { 
									publishLW = lInfo;
									// setResult and finish run on the handler's thread rather than
									// on the network thread.
									handler.post(new Runnable() {
										@Override
										public void run() {
											// Result code 4 tells the launching activity that
											// publishLW now holds the new entry.
											setResult(4);
											finish();
										}
									});
								} else {
									handler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
						}
					}.start();
				}
				break;
			}
		}
	}
	
	/**
	 * 消息更新处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "留言失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
