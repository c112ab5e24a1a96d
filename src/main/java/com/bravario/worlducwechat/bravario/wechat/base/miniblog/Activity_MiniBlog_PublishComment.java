/*
 * Screen where the user types a comment, optionally inserting faces from the face panel, and sends
 * it. The commit button shows a blocking loading dialog and starts a worker thread that calls
 * publishComment on the shared MiniBlogDataManager. The boolean result goes back as PUBLISH_OK or
 * PUBLISH_FAIL to the handler, which dismisses the dialog. On success it finishes with RESULT_OK;
 * on failure it stays open so the same text can be sent again. Cancel finishes with
 * RESULT_CANCELED.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ImageLoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;

public class Activity_MiniBlog_PublishComment extends Activity {
	private EditText editText;
	private View tvCancel;
	private View commentPublish;
	private MiniBlogDataManager dataManager;
	private FaceView faceview;
	private View commentPublish_ivAddFace;
	/**
	 * Created anew on each commit click; the handler dismisses whichever dialog this field last
	 * held.
	 */
	ImageLoadingDialog dialog;
	private static final int PUBLISH_OK = 0;
	private static final int PUBLISH_FAIL = 1;

	/**
	 * Created on the main thread as a field initializer, so its messages run on the UI thread,
	 * where toasts, the dialog and finish may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUBLISH_OK:
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(Activity_MiniBlog_PublishComment.this.getApplicationContext(), "发表成功", 0).show();
				Activity_MiniBlog_PublishComment.this.setResult(RESULT_OK);
				dialog.dismiss();
				finish();
				break;
			case PUBLISH_FAIL:
				Toast.makeText(Activity_MiniBlog_PublishComment.this.getApplicationContext(), "网络异常,发表失败", 0).show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_activity_publish);
		PhoneInfo.setStatusBarColor(Activity_MiniBlog_PublishComment.this, getResources().getColor(R.color.titleWhite));
		// 1.获取MiniBlogDataManager的对象实例。
		dataManager = MiniBlogDataManager.getInstance();
		// 2.初始化View，为View控件添加相应的事件。
		editText = (EditText) findViewById(R.id.commentPublish_etContent);
		tvCancel = findViewById(R.id.commentPublish_tvCancel);
		commentPublish = findViewById(R.id.commentPublish_tvCommit);
		// 表情相关控件
		commentPublish_ivAddFace = findViewById(R.id.commentPublish_ivAddFace);
		faceview = (FaceView) findViewById(R.id.face_view);
		// The face panel writes chosen faces into the comment box and is opened by the add-face
		// button.
		faceview.setEdit(editText);
		faceview.setBtnView(commentPublish_ivAddFace);
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		tvCancel.setOnClickListener(btnOnClickListener);
		commentPublish.setOnClickListener(btnOnClickListener);
	}

	private final class BtnOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commentPublish_tvCancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.commentPublish_tvCommit:
				dialog = new ImageLoadingDialog(Activity_MiniBlog_PublishComment.this);
				// Touches outside do not close the dialog, so the user waits until the handler
				// dismisses it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				new Thread() {
					@Override
					public void run() {
						String content = editText.getText().toString();
						// The text is sent as typed, with no check for an empty string, and the
						// result picks the message sent to the main thread.
						if (dataManager.publishComment(0, content)) {
							handler.sendEmptyMessage(PUBLISH_OK);
						} else {
							handler.sendEmptyMessage(PUBLISH_FAIL);
						}
					}
				}.start();
				break;
			default:
				break;
			}
		}

	}
}
