/*
 * Compose screen for a new or edited microblog; the mode comes from the edit flag in the shared
 * MiniBlogDataManager. initView prefills the type and text when editing. The type row opens a
 * selection screen, and the chosen type is read back from the data manager rather than from the
 * Intent. Publishing runs on a worker thread that posts codes 0–4 to the handler, which shows
 * toasts, sets the result, dismisses the progress dialog and closes the screen on success.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FaceImageGetter;
import com.bravario.worlducwechat.bravario.util.ImgSpan;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;
import com.bravario.worlducwechat.bravario.wechat.view.ImageLoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;

public class Activity_MiniBlog_Publish extends Activity {

	View miniblog_publish_backbtn;
	View miniblog_publish_delivebtn;
	View miniblog_publish_typeSelectBtn;
	TextView miniblog_publish_cText;
	ImageView miniblog_publish_piturepublishBtn;
	ImageView miniblog_publish_emojipublishBtn;
	EditText edit;
	private FaceImageGetter imageGetter;
	private FaceView faceView;
	private ImageView addFaceImage;
	MyListener listener;
	String content;
	String[] picsNavPath;

	/**
	 * Set by the worker thread before it calls the data manager and cleared by the handler once a
	 * final result arrives, so repeated taps cannot send twice.
	 */
	Boolean isPublishing = false;

	/**
	 * Filled from the data manager in initView and after a type is picked; it is passed to both
	 * publish and edit.
	 */
	int selectedTypeId;
	String selectedTypeName;

	ImageLoadingDialog dialog;

	MiniBlogDataManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miniblog_activity_publish);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

		this.listener = new MyListener();
		dataManager = MiniBlogDataManager.getInstance();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		case Activity_MiniBlog_SelectType.RESULT_OK:
			// The selection screen leaves its choice in the data manager, so the id and name are
			// read back from there.
			this.selectedTypeId = dataManager.getTypeId();
			miniblog_publish_cText.setText(dataManager.getTypeName());
		default:
			break;
		}
	}

	public final class MyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.miniBlogPublishActivity_rlTypeSelect:
				Intent intent2 = new Intent(Activity_MiniBlog_Publish.this, Activity_MiniBlog_SelectType.class);
				startActivityForResult(intent2, 0);

				break;
			case R.id.miniBlogPublishActivity_llbtnBack:
				finish();
				break;

			case R.id.miniBlogPublishActivity_tvPublish:
				edit.getText();
				content = edit.getText().toString();

				// Empty text only shows a toast; no dialog or thread is started.
				if (content.equals("") || content == null) {
					Toast.makeText(Activity_MiniBlog_Publish.this, "请输入微博内容", 0).show();
				} else {
					dialog = new ImageLoadingDialog(Activity_MiniBlog_Publish.this);
					// The dialog cannot be dismissed by touching outside it; only the handler
					// dismisses it once a result comes in.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					new Thread() {
						public void run() {
							if (!isPublishing) {
								isPublishing = true;
								handler.sendEmptyMessage(4);
								// Codes: 0 and 1 mean publish success and failure; 2 and 3 mean
								// edit success and failure.
								if (dataManager.getIsMiniBlogEdit()) {
									if (dataManager.editMiniBlog(content, selectedTypeId)) {
										handler.sendEmptyMessage(2);
									} else {
										handler.sendEmptyMessage(3);

									}
								} else {
									if (dataManager.publishMiniBlogInfor(selectedTypeId, content, picsNavPath)) {
										handler.sendEmptyMessage(0);
									} else {
										handler.sendEmptyMessage(1);
									}
								}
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

	/**
	 * Created on the main thread, so the toasts and dialog calls run there even though the codes
	 * come from the worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), "发表成功", 0).show();
				// -1 is Activity.RESULT_OK; the list screen refreshes on any result anyway.
				setResult(-1);
				dialog.dismiss();
				finish();
				break;

			case 1:
				Toast.makeText(getApplicationContext(), "无法连接到网络，发表失败", 0).show();
				dialog.dismiss();
				// 0 is Activity.RESULT_CANCELED; the screen stays open, so the user can retry.
				setResult(0);
				break;

			case 2:
				dialog.dismiss();
				// A negative operation id takes the branch with the publish-success text;
				// otherwise the edit-success text is shown.
				if (dataManager.getMiniBlogOpId() < 0) {
					Toast.makeText(getApplicationContext(), "发表成功", 0).show();
					dialog.dismiss();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "编辑成功", 0).show();
					setResult(-1);
					finish();
				}
				setResult(-1);
				break;
			case 3:
				if (dataManager.getMiniBlogOpId() < 0) {
					Toast.makeText(getApplicationContext(), "无法连接到网络，发表失败", 0).show();
				}
				Toast.makeText(getApplicationContext(), "无法连接到网络，编辑失败", 0).show();

				dialog.dismiss();
				setResult(0);
				break;
			case 4:
				// publishing has started; keep the publishing flag set
				return;
			case 5:
				Toast.makeText(getApplicationContext(), "发送微博超时", 0).show();
				dialog.dismiss();
			default:
				break;
			}
			// Runs after every code except 4: it allows another publish and resets the type id to
			// -1.
			isPublishing = false;
			dataManager.setBlogsTypeId(-1);
		}
	};

	@Override
	public void finish() {
		// The edit flag holds only for this opening, so the next "new microblog" starts empty.
		dataManager.setIsMiniBlogEdit(false);
		super.finish();
	}

	private void initView() {
		this.addFaceImage = (ImageView) findViewById(R.id.miniBlogPublishActivity_ivAddEmoji);
		this.faceView = (FaceView) findViewById(R.id.face_view);
		this.edit = (EditText) findViewById(R.id.miniBlogPublishActivity_edit);
		this.imageGetter = new FaceImageGetter(this);

		this.faceView.setEdit(edit);
		this.faceView.setBtnView(addFaceImage);
		this.miniblog_publish_backbtn = findViewById(R.id.miniBlogPublishActivity_llbtnBack);
		this.miniblog_publish_delivebtn = findViewById(R.id.miniBlogPublishActivity_tvPublish);
		this.miniblog_publish_typeSelectBtn = findViewById(R.id.miniBlogPublishActivity_rlTypeSelect);
		this.miniblog_publish_cText = (TextView) findViewById(R.id.miniBlogPublishActivity_tvType);

		this.miniblog_publish_backbtn.setOnClickListener(this.listener);
		this.miniblog_publish_delivebtn.setOnClickListener(this.listener);
		this.miniblog_publish_typeSelectBtn.setOnClickListener(this.listener);

		// Any exception while prefilling is printed and leaves the editor partly filled or empty.
		try {
			if (dataManager.getIsMiniBlogEdit()) {
				MiniBlog miniBlogInfor = dataManager.getOpMiniBlog();
				selectedTypeId = miniBlogInfor.getTypeId();
				// Stores the blog's type in the data manager so getTypeName returns that type's
				// name.
				dataManager.setTypeId(selectedTypeId);
				miniblog_publish_cText.setText(dataManager.getTypeName());

				String content = miniBlogInfor.getContent();
				// The stored text goes through ImgSpan to become a SpannableString before it is
				// set in the editor.
				SpannableString spanedContent = ImgSpan.getImageSpanStr(content, this);
				edit.setText(spanedContent);
			} else {

				selectedTypeId = dataManager.getTypeId();
				miniblog_publish_cText.setText(dataManager.getTypeName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
