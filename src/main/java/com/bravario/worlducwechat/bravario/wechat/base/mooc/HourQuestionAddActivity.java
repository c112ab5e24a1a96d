/*
 * Lets the user write a question for one course hour, using the hour ID and title passed in the
 * Intent. Submitting checks that the text is not blank, shows a progress dialog, and calls
 * MoocService.askQuestion on a new thread. The worker writes newId, and the handler then reads it
 * back on the thread that created the activity. On success the activity returns result code 4 with
 * the new ID and the text, then finishes. On failure it stays open so the user can retry.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

/**
 * 提问问题
 */
public class HourQuestionAddActivity extends Activity {
	private LinearLayout llbtnBack;
	private TextView tvHourTitle;
	private EditText etContent;
	private LinearLayout llbtnRight;
	private int newId;
    private int hourId;
	private String content;
	private MoocService cgService;
	private ToastDialog submitDialog;
	/**
	 * Receives the worker thread's outcome code, so dialogs, toasts and setResult run on the
	 * activity's own thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.SUBMIT_SUCCESS_CODE:
				submitDialog.dismiss();
				ToastTool.showToast("\u5df2\u63d0\u4ea4\u95ee\u9898\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u89e3\u7b54\uff01",HourQuestionAddActivity.this);
				Intent intent = new Intent();
				intent.putExtra("id", newId);
				intent.putExtra("content", content);
				// Result code 4 with extras "id" and "content" tells the caller the question was
				// created.
				setResult(4, intent);
				finish();
				break;
			case Global.SUBMIT_FAILED_CODE:
				ToastTool.showToast("\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",HourQuestionAddActivity.this);
				submitDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	@TargetApi(19) 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The translucent status bar flag is only applied on API 19 and above, which is why
		// onCreate carries @TargetApi(19).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
	           getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
	        }
		setContentView(R.layout.mooc_activity_hourquestion_write);
		initView();
	}

	private void initView() {
		cgService=new MoocService();
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		etContent = (EditText) findViewById(R.id.mooc_index_etContent);
		tvHourTitle = (TextView) findViewById(R.id.mooc_index_tvHourTitle);
		llbtnRight = (LinearLayout) findViewById(R.id.llbtnRight);
		// If no "hourId" extra was passed, it defaults to 0.
		hourId=getIntent().getIntExtra("hourId", 0);
		tvHourTitle.setText(getIntent().getStringExtra("title"));
		
		ClickListener clickListener=new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llbtnRight.setOnClickListener(clickListener);
	}
	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.llbtnRight:
				submit();
				break;
			default:
				break;
			}
		}
		
	}
	public void submit(){
		// Trimming is used only for this blank check. The text stored below is untrimmed, so "
		// abc " is sent with its spaces.
		if(StringUtil.isEmpty(etContent.getText().toString().trim())){
			ToastTool.showToast("\u95ee\u9898\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a",this);
		}else{
			content=etContent.getText().toString();
			// The dialog is created once and reused on later submissions.
			if(submitDialog==null){
				submitDialog=new ToastDialog(this);
			}
			submitDialog.setMsg("\u6b63\u5728\u63d0\u4ea4...");
			submitDialog.show();
			new Thread(){
				public void run() {
					try {
						// The same text is passed as both the second and third arguments. If the
						// call throws, newId keeps its previous value, which is 0 on a first
						// attempt.
						newId=cgService.askQuestion(hourId, content, content);
					} catch (Exception e) {e.printStackTrace();}
					// Only a positive ID counts as success; 0 or a negative value reports failure.
					if(newId>0){
						handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
					}else{
						handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
					}
				};
			}.start();
		}
	}
}
