/*
 * Lets the user write a comment with text and faces, then publishes it through CommentService on a
 * background thread. The target id and comment type arrive as the intent extras "bindId" and
 * "type". On success, the created comment is stored in the static publishCI, result code 4 is set,
 * and the Activity finishes. On a null result or an exception, the thread sends message 1 to the
 * main-thread handler, which re-enables the publish button and shows a toast.
 */
package com.bravario.worlducwechat.bravario.wechat.base.comment;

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
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;

/**
 * 评论发布页面
 */
public class CommentPublishActivity extends Activity {

	private TextView tvCancel;					//取消的控件
	private TextView tvCommit;					//发布的控件
	private EditText etContent;					//输入评论的控件
	private ImageView addFaceView;				//添加表情图标的控件
	private FaceView faceView;					//表情面板
	/**
	 * Static, so it outlives this Activity instance; this file assigns it only on success and
	 * never clears it, so a value from an earlier publish stays until other code resets it.
	 */
	public static CommentInfo publishCI = null;	//发布的评论 ,null表示刚没有表态发布评论，已经发布不为空
	private UserInfo userInfo;					//用户的Userinfo
	private int bindId;							//评论的绑定id，（文章Id或者评论Id）
	private int type;					//评论的类型，一级评论或二级评论
	private CommentService commentService;		//服务


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_activity_publish);
		PhoneInfo.setStatusBarColor(this, this.getResources().getColor(R.color.titleWhite));
		userInfo = UserManager.getInstance().getMyInfo();		//UserManager单实例获取当前用户
		// A missing extra gives -1 for bindId or type, and the value is passed to publishComment
		// without a check.
		bindId = this.getIntent().getIntExtra("bindId", -1);	//获取从activity传递来的id，文章Id或者评论Id
		type = this.getIntent().getIntExtra("type", -1);		//获取从activity传递来的type，一级评论或二级评论
		commentService = new CommentService();
		tvCancel = (TextView) findViewById(R.id.commentPublish_tvCancel);
		tvCommit = (TextView) findViewById(R.id.commentPublish_tvCommit);
		etContent = (EditText) findViewById(R.id.commentPublish_etContent);
		addFaceView = (ImageView) findViewById(R.id.commentPublish_ivAddFace);
		faceView = (FaceView) findViewById(R.id.face_view);
		faceView.setEdit(etContent);
		faceView.setBtnView(addFaceView);
		
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		tvCancel.setOnClickListener(btnOnClickListener);
		tvCommit.setOnClickListener(btnOnClickListener);
	}
	
	private final class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.commentPublish_tvCancel:
				//点击取消按钮	即关闭当前页面
				finish();
				break;
			case R.id.commentPublish_tvCommit:
				//点击发表按钮	输入内容
				final String content =etContent.getText().toString();
				// Whitespace-only input does nothing and leaves the button enabled; non-blank
				// content is sent untrimmed.
				if (!content.trim().equals("")) {//评论文字不为空格
					
					// Publishing runs off the main thread because it is a network call; the
					// publish button stays disabled until the attempt fails.
					tvCommit.setEnabled(false);
					new Thread(){
						@Override
						public void run(){
							CommentInfo cInfo = null;
							try {
								// Uses the bindId, type and userInfo captured in onCreate.
								cInfo = commentService.publishComment(bindId, content, type, userInfo);
								if(cInfo != null){
									CommentPublishActivity.publishCI = cInfo;
									CommentPublishActivity.this.setResult(4);
									CommentPublishActivity.this.finish();
								}else{
									//发表没有成功
									handler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// An exception is handled the same way as a null result.
								handler.sendEmptyMessage(1);
							}
						}
					}.start();
					
			}
				break;
			default:
				break;
			}
		}
	}
	
	//更新数据的Hander
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Only message 1 is handled; any other value is ignored.
			case 1:
				tvCommit.setEnabled(true);
				Toast.makeText(getApplicationContext(), "评论失败，您可能没有此文章的评论权限，或请检查网络重试。", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
