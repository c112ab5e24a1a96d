/*
 * Lets the user write a comment, with face input from FaceView, on the blog whose id arrives as
 * the "blogID" extra (0 if it is absent). Commit shows a modal loading dialog and posts the text
 * on a worker thread. The returned CommentInfo is kept in info, and the main-thread handler sends
 * it back as the "comment" extra with RESULT_OK before closing. A null result shows a failure
 * toast and keeps the screen open. Cancel returns RESULT_CANCELED.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ImageLoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;

public class OtherActivity_MiniBlog_PublishComment extends Activity {
	
	private View tvCancel;//取消按钮
	private View commentPublish;//发表按钮
	private View commentPublish_ivAddFace;
	private FaceView faceview;
	private EditText editText;
	MiniBlogService service;
	int miniBlogID;
	CommentInfo info;
	ImageLoadingDialog dialog;
	private static final int PUBLISH_OK=0x0;
	private static final int PUBLISH_FAIL=0x1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_activity_publish);
		// 设置状态栏颜色
		PhoneInfo.setStatusBarColor(this,
				getResources().getColor(R.color.titleWhite));
		miniBlogID=this.getIntent().getIntExtra("blogID", 0);
				
		service = new MiniBlogService();
		editText = (EditText) findViewById(R.id.commentPublish_etContent);
		tvCancel=findViewById(R.id.commentPublish_tvCancel);
		commentPublish=findViewById(R.id.commentPublish_tvCommit);
		commentPublish_ivAddFace=findViewById(R.id.commentPublish_ivAddFace);
		faceview=(FaceView) findViewById(R.id.face_view);
        faceview.setEdit(editText);
        faceview.setBtnView(commentPublish_ivAddFace);

		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		tvCancel.setOnClickListener(btnOnClickListener);
		commentPublish.setOnClickListener(btnOnClickListener);
	}
	/**
	 * 
	 * 按钮监听事件
	 */
	private final class BtnOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.commentPublish_tvCancel:
				OtherActivity_MiniBlog_PublishComment.this.setResult(RESULT_CANCELED);
				OtherActivity_MiniBlog_PublishComment.this.finish();
				break;
			case R.id.commentPublish_tvCommit:

				dialog = new ImageLoadingDialog(OtherActivity_MiniBlog_PublishComment.this);
				// Outside taps cannot close the dialog, so it stays until the handler dismisses it
				// on success or failure.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				new Thread(){
					@Override
					public void run() {
						String content = editText.getText().toString();
						// info is assigned before the message is sent, so the PUBLISH_OK branch of
						// the handler reads this comment.
						info = service.publishOtherMiniblogComment(miniBlogID,content,0);
						if (info != null) {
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
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUBLISH_OK:
				// A duration of 0 is Toast.LENGTH_SHORT. The result intent is set before finish so
				// that it is delivered with the activity's close.
				Toast.makeText(OtherActivity_MiniBlog_PublishComment.this.getApplicationContext(), "发表成功", 0).show();
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putSerializable("comment", info);
				intent.putExtras(bundle);
				OtherActivity_MiniBlog_PublishComment.this.setResult(RESULT_OK, intent);
				dialog.dismiss();
				OtherActivity_MiniBlog_PublishComment.this.finish();
				break;

			case PUBLISH_FAIL:

				// The activity and the typed text stay in place, so the user can tap commit again.
				Toast.makeText(OtherActivity_MiniBlog_PublishComment.this.getApplicationContext(), "网络异常,发表失败", 0).show();
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

}
