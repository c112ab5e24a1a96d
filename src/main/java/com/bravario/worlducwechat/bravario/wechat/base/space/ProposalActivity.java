/*
 * Feedback form that requires a summary, a contact and a description, then posts them to the
 * server on a background thread. The worker only sets a result code and sends it to the handler,
 * which closes the loading dialog and shows a toast on the thread that owns the views. Success
 * also closes the screen; failure leaves the text in place so the user can try again.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ProposalActivity extends Activity {

	private LinearLayout llbtnBack;
	private LinearLayout llBtnCommit;
	private EditText etInfo;
	private EditText etContact;
	private EditText etContent;
	
	private String setInfo;
	private String setContact;
	private String setContent;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * Message 0 means the post failed and message 1 means it succeeded; the dialog is dismissed in
	 * both cases.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingDialog.dismiss();
				Toast.makeText(ProposalActivity.this, 
						"提交失败，请稍后重试",Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(ProposalActivity.this, 
						"提交成功，感谢您的建议与反馈！",Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
				finish();
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.space_set_activity_proposal);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		llbtnBack = (LinearLayout) findViewById(R.id.proposal_llbtnBack);
		llBtnCommit = (LinearLayout) findViewById(R.id.proposal_llBtnCommit);
		etInfo = (EditText) findViewById(R.id.proposal_etInfo);
		etContact = (EditText) findViewById(R.id.proposal_etContact);
		etContent = (EditText) findViewById(R.id.proposal_etContent);
		
		ClickListener cl = new ClickListener();
		llbtnBack.setOnClickListener(cl);
		llBtnCommit.setOnClickListener(cl);
		
		loadingDialog = new LoadingDialog(this);
	}
	private final class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.proposal_llbtnBack:
				finish();
				break;
			case R.id.proposal_llBtnCommit:
				// Fields are trimmed first, so one with only spaces counts as empty and blocks the
				// submit.
				if(etInfo.getText().toString().trim().equals("")||
						etContact.getText().toString().trim().equals("")||
						etContent.getText().toString().trim().equals("")){
					Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// Values are copied into fields before the thread starts, so the worker never
					// reads the EditText views.
					setInfo = etInfo.getText().toString().trim();
					setContact = etContact.getText().toString().trim();
					setContent = etContent.getText().toString().trim();
					
					// The dialog is shown before the thread starts, so it is already open when the
					// handler dismisses it.
					loadingDialog.show();
					loadingDialog.setMsg("正在提交中...");
					submitinfo();
				}
				break;
			}
		}
		
		public void submitinfo(){
			new Thread(){
				public void run() {
					Message message = new Message();
					List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("op", "write_question_log"));
					params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
					params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
					params.add(new BasicNameValuePair("contact", setContact));
					params.add(new BasicNameValuePair("brief", setInfo));
					params.add(new BasicNameValuePair("desc", setContent));
					params.add(new BasicNameValuePair("ip", "123"));
					try {
						// Any exception from the request turns into message 0; reaching the next
						// line means success.
						NetUtils.postRequestThrows(
								"http://app.campus-portal.example/mobileAPI/Write/QuestionLog.ashx", params, "");
						message.what = 1;
					} catch (Exception e) {
						e.printStackTrace();
						message.what = 0;
					}
					// Exactly one message is sent per submit, whatever the outcome.
					handler.sendMessage(message);
				}
			}.start();
		}
	}
}
