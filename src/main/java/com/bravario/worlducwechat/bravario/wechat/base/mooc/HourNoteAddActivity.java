/*
 * Screen for writing a new lesson note or editing an existing one, chosen by the editMode intent
 * extra. initView reads the intent: in edit mode it fills in the id, content and secret flag, and
 * it reads hourId in both modes. submit rejects blank content, shows a progress dialog and calls
 * writeNote or editNote on a worker thread. The outcome returns through handler: on success it
 * sends back the note fields and editMode as the result and finishes; on failure it shows a toast
 * and keeps the screen open.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.SuppressLint;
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
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocHourNoteInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

/**
 * @公开课笔记发表页面
 *
 */

public class HourNoteAddActivity extends Activity {

	// 返回按钮
	private LinearLayout llbtnBack;
	// 笔记内容
	private EditText etContent;
	// 发表按钮
	private TextView tvSubmit;
	// 笔记是否为私有
	private ImageCheckBox cbPrivate;
	private LinearLayout llPrivate;
	// 课时编号
	private int hourId;
	// 笔记信息
	private MoocHourNoteInfo mocInfo;
	private boolean editMode;
	private MoocService cgService;
	private ToastDialog submitDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The result uses the same extra keys that initView reads, so these values can be sent
			// back in unchanged to edit the note again.
			case Global.SUBMIT_SUCCESS_CODE:// 笔记提交成功
				submitDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("id", mocInfo.getID());
				intent.putExtra("content", mocInfo.getContent());
				intent.putExtra("isSec", mocInfo.isIsSecret());
				intent.putExtra("editMode", editMode);
				setResult(4, intent);
				finish();
				break;
			case Global.SUBMIT_FAILED_CODE:
				ToastTool.showToast("提交失败，请稍后重试", HourNoteAddActivity.this);
				submitDialog.dismiss();
				break;
			}
		};
	};

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the normal status
		// bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.mooc_activity_hournote_write);
		initView();
	}

	private void initView() {
		cgService = new MoocService();
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		etContent = (EditText) findViewById(R.id.mooc_index_etContent);
		cbPrivate = (ImageCheckBox) findViewById(R.id.mooc_index_cbPrivate);
		tvSubmit = (TextView) findViewById(R.id.mooc_index_tvSubmit);
		llPrivate = (LinearLayout) findViewById(R.id.mooc_index_llPrivate);
		mocInfo = new MoocHourNoteInfo();
		editMode = getIntent().getBooleanExtra("editMode", false);
		if (editMode) {// 编辑笔记内容填充已经有的信息
			// A missing id extra defaults to 0.
			mocInfo.setID(getIntent().getIntExtra("id", 0));
			mocInfo.setContent(getIntent().getStringExtra("content"));
			etContent.setText(mocInfo.getContent());
			mocInfo.setIsSecret(getIntent().getBooleanExtra("isSec", false));
			cbPrivate.setCheck(mocInfo.isIsSecret());
		}
		// Read in both modes but used only by writeNote; it defaults to 0 when the extra is
		// absent.
		hourId = getIntent().getIntExtra("hourId", 0);

		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llPrivate.setOnClickListener(clickListener);
		tvSubmit.setOnClickListener(clickListener);
	}

	// 提交相关
	public void submit() {
		// Validation uses the trimmed text, but the text saved is untrimmed, so leading and
		// trailing whitespace is kept.
		if (!StringUtil.isEmpty(etContent.getText().toString().trim())) {
			mocInfo.setContent(etContent.getText().toString());
			mocInfo.setIsSecret(cbPrivate.isCheck());
			// The dialog is created once and reused on later submits.
			if (submitDialog == null) {
				submitDialog = new ToastDialog(HourNoteAddActivity.this);
			}
			submitDialog.setMsg("正在提交...");
			submitDialog.show();
			new Thread() {
				public void run() {
					// These defaults stay in place if the service call throws, so an exception is
					// reported as SUBMIT_FAILED_CODE.
					int newId = 0;
					boolean flag = false;
					try {
						if (!editMode)// 新建笔记
							newId = cgService.writeNote(hourId,
									mocInfo.isIsSecret(), mocInfo.getContent());
						else
							flag = cgService.editNote(mocInfo.getID(),
									mocInfo.isIsSecret(), mocInfo.getContent());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// In edit mode success depends only on flag. When creating, success needs a
					// positive id, so writeNote returning 0 or -1 counts as a failure.
					if (editMode) {
						if (flag)
							handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
						else
							handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
					} else if (newId > 0) {
						// The new id is stored before the message is sent, so the handler puts it
						// into the result intent.
						mocInfo.setID(newId);
						handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
					} else {
						handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
					}
				}

			}.start();
		} else {
			ToastTool.showToast("笔记内容不能为空", this);
		}
	}

	/**
	 * @module 所有按钮监听
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.mooc_index_tvSubmit:
				submit();
				break;
			case R.id.mooc_index_llPrivate:
				// Only toggles the checkbox; its state is read when submit runs.
				cbPrivate.changeState();
				break;
			}
		}
	}
}
