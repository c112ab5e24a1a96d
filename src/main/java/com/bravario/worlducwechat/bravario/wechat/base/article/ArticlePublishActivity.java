/*
 * Screen for writing a title and content, choosing a column, and publishing the article. Choosing
 * a column starts ColumnsSelectActivity, and a reply with result code 3 stores the column id and
 * shows its name. Publishing checks that title, content and column are all set, then shows a
 * loading dialog and calls ArticleService.publishArticle on a worker thread. The worker reports
 * back through the handler with message 0 on success or 1 on failure. Message 0 finishes the
 * screen with result code 4 and the column id, while message 1 shows a toast and keeps the input.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsSelectActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleInfo;
import com.bravario.worlducwechat.bravario.wechat.view.LoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.faceview.FaceView;

/**
 * 发布文章界面
 */
public class ArticlePublishActivity extends Activity {

	/**
	 * Static, so it outlives this activity; the worker thread sets it before sending message 0.
	 */
	public static ArticleInfo newPublishArticle = null; // 发布成功后的新文章
	private LinearLayout llbtnBack; // 返回
	private RelativeLayout rlSelectColumns; // 选择栏目区域
	private TextView tvPublish; // 发布

	private EditText etTitle; // 输入的标题
	private EditText etContent; // 输入的内容

	private TextView tvSelectedColumnName; // 选择的栏目名称

	private ImageView addFcImg; // 添加表情

	private ArticleService articleService; // 网络连接service

	/**
	 * -1 marks that no column is chosen; publishing is refused until it is above 0.
	 */
	private int columnId = -1; // 发表到的栏目的id
	private String columnName; // 发表到的栏目的名称

	private LoadingDialog dialog;// 进度条等待

	private FaceView faceView; // 表情面板
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so
	 * handleMessage runs on the UI thread and can touch views and the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 发布成功
				// The dialog is created before the worker thread starts, so it exists whenever
				// either message arrives.
				dialog.dismiss();

				// 成功后给与提示
				Toast.makeText(ArticlePublishActivity.this, "发布成功！",
						Toast.LENGTH_SHORT).show();

				// 返回发表到的栏目id
				Intent data = new Intent();
				data.putExtra("columnId", columnId);
				// Result code 4 with columnId tells the caller which column received the new
				// article.
				ArticlePublishActivity.this.setResult(4, data);
				ArticlePublishActivity.this.finish();

				break;
			case 1: // 发布失败
				dialog.dismiss();

				// 失败给与提示
				Toast.makeText(ArticlePublishActivity.this, "发表失败，请检查网络连接",
						Toast.LENGTH_SHORT).show();

				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题框
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_activity_publish);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

		llbtnBack = (LinearLayout) findViewById(R.id.articlePublish_llbtnBack);
		rlSelectColumns = (RelativeLayout) findViewById(R.id.articlePublish_rlSelectColumns);
		tvPublish = (TextView) findViewById(R.id.articlePublish_tvPublish);
		tvSelectedColumnName = (TextView) findViewById(R.id.articlePublish_tvSelectedColumnName);

		etTitle = (EditText) findViewById(R.id.articlePublish_etTitle); // 标题
		etContent = (EditText) findViewById(R.id.articlePublish_etContent); // 内容

		addFcImg = (ImageView) findViewById(R.id.articlePublish_ivAddFace);	
		faceView = (FaceView) findViewById(R.id.face_view);	
		faceView.setEdit(etContent);
		faceView.setBtnView(addFcImg);
		faceView.setHideToggle(etTitle);
		
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		llbtnBack.setOnClickListener(btnOnClickListener);
		rlSelectColumns.setOnClickListener(btnOnClickListener);
		tvPublish.setOnClickListener(btnOnClickListener);
		articleService = new ArticleService();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 3 counts as a selection, and it expects data to be present; any other
		// code keeps the earlier column.
		if (resultCode == 3) {
			// 栏目选择成功初始化
			columnId = data.getIntExtra("columnId", -1);
			columnName = data.getStringExtra("columnName");

			String showText = columnName;
			// 如果栏目名称超长则后面加...
			if (columnName.length() > 18) {
				showText = columnName.substring(0, 17) + "...";
			}

			tvSelectedColumnName.setText(showText + " >");
		}

	}

	/**
	 * 按钮点击监听对象
	 */
	private final class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/** 返回 */
			case R.id.articlePublish_llbtnBack:
				ArticlePublishActivity.this.finish();// 结束Activity
				break;

			/** 选择栏目 */
			case R.id.articlePublish_rlSelectColumns:
				Intent intent1 = new Intent(ArticlePublishActivity.this,
						ColumnsSelectActivity.class);
				intent1.putExtra("columnsType", 0);
				intent1.putExtra("mode", 0);
				// Request code 1 is not checked on return; onActivityResult looks only at the
				// result code.
				startActivityForResult(intent1, 1);

				break;
			/** 发表 */
			case R.id.articlePublish_tvPublish:
				// 获取标题，内容

				final String title = etTitle.getText().toString();
				final String content = etContent.getText().toString();

				// Empty strings fail the check, as does an unchosen column (-1), and any failure
				// gives only the toast.
				if (!title.equals("") && !content.equals("") && columnId > 0) {

					dialog = new LoadingDialog(ArticlePublishActivity.this);
					// Outside touches cannot close the dialog, so it stays up until the handler
					// dismisses it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					dialog.setMsg("正在提交...");

					// The network call runs off the UI thread; title and content are final locals,
					// while columnId is read from the field when the thread runs.
					new Thread() {
						@Override
						public void run() {
							try {
								ArticleInfo newAI = articleService
										.publishArticle(title, content,
												columnId);

								// A null result and any thrown exception both end in message 1.
								if (newAI != null) {
									// 更新文章
									ArticlePublishActivity.newPublishArticle = newAI;

									handler.sendEmptyMessage(0);
								} else {
									handler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
						}
					}.start();
				} else {
					Toast.makeText(ArticlePublishActivity.this,
							"标题，内容，栏目不能为空，请检查", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
