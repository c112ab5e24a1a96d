/*
 * Shows one leave-word message with its replies, and lets the viewer reply to it or delete it when
 * it is their own. The message comes from the static nowLeaveWord set by the caller before launch,
 * or, when that is null, from a background fetch using the "leaveId" and "userId" intent extras;
 * either way setData fills the header row and binds the reply list to the adapter. Fetch, delete
 * and reply calls run on plain threads and report back to the UI through handler messages or
 * posted runnables. Deleting the top message returns result 111 to the caller and closes the
 * screen.
 */
package com.bravario.worlducwechat.bravario.wechat.base.leaveword;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.LeaveWordInfo;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.ArrayList;
import java.util.List;

public class OtherLeaveWordDetailActivity extends Activity {
	/**
	 * Set by the list screen just before it starts this activity; null makes onCreate load the
	 * message by id instead. Cleared in finish so a later launch does not reuse it.
	 */
	public static LeaveWordInfo nowLeaveWord = null;
	// 标题栏
	private LinearLayout llbtnBack;
	private FrameLayout flLoading;
	private TextView tvDelete;

	// 内容布局
	private ListView lvContent;

	// 第一项（留言头）布局
	private ImageView ivHeadImg, ivAddLeaveWord;
	private TextView tvName, tvTime, tvCommentContent;

	public static final int DELETE_SUCCEED = 1;
	public static final int DELETE_FAILD = 2;
	/**
	 * Handled by calling deleteLeaveWord with arg1 as the id, level 1 and arg2 as the position in
	 * the reply list.
	 */
	public static final int DELETE_TWOLEVEL_LEAVEWORD = 11;
	public static final int SET_DATA = 5;
	public static final int GET_DATA_FAILD = 6;

	private LeaveWordService lwService;
	private LeaveWordItemDetailListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leaveword_itemdetail_main);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(
				R.color.titleWhite));

		lwService = new LeaveWordService();
		initView();
		// Either path ends in setData, which needs nowLeaveWord to be non-null.
		if (nowLeaveWord == null) {
			int leaveId = getIntent().getIntExtra("leaveId", -1);
			int userId = getIntent().getIntExtra("userId", -1);
			getLeaveWordDetail(leaveId, userId);
		} else {
			setData();
		}

	}

	@Override
	public void finish() {
		// Clearing the shared static here means the next launch without a preset message falls
		// back to fetching by intent extras.
		nowLeaveWord = null;
		super.finish();
	}

	private void initView() {
		// -----------标题栏-----------
		llbtnBack = (LinearLayout) findViewById(R.id.leaveword_itemdetail_llbtnBack);
		// --------------------------

		flLoading = (FrameLayout) findViewById(R.id.flLoading);
		// 删除按钮
		tvDelete = (TextView) findViewById(R.id.leaveword_itemdetail_tvDelete);
		// 留言内容显示
		lvContent = (ListView) findViewById(R.id.leaveword_itemdetail_lvContent);

		// -----------listView第一个item（留言头）------------
		LinearLayout llAll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.leaveword_itemdetail_item_frist, null);
		// The header is added here, before setData sets the adapter, so the message itself scrolls
		// as the list's first row and the replies follow it.
		lvContent.addHeaderView(llAll);
		ivHeadImg = (ImageView) llAll
				.findViewById(R.id.leaveword_itemdetail_first_ivHeadImg);
		ivAddLeaveWord = (ImageView) llAll
				.findViewById(R.id.leaveword_itemdetail_first_ivAddLeaveWord);
		tvName = (TextView) llAll
				.findViewById(R.id.leaveword_itemdetail_first_tvName);
		tvTime = (TextView) llAll
				.findViewById(R.id.leaveword_itemdetail_first_tvTime);
		tvCommentContent = (TextView) llAll
				.findViewById(R.id.leaveword_itemdetail_first_tvCommentContent);

		// -------------------------
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		llbtnBack.setOnClickListener(btnOnClickListener);
		ivAddLeaveWord.setOnClickListener(btnOnClickListener);
	}

	private void setData() {
		flLoading.setVisibility(View.GONE);
		// Only the author of the message (same bravario id as the logged-in user) gets the delete
		// button.
		if (nowLeaveWord.getUserId() == UserManager.getInstance().getMyInfo()
				.getBravarioId()) {
			tvDelete.setVisibility(View.VISIBLE);
			tvDelete.setOnClickListener(new BtnOnClickListener());
		} else {
			tvDelete.setVisibility(View.GONE);
		}

		// A missing reply list is replaced with an empty one, so the adapter and the reply and
		// delete code all work on the same list instance.
		if (nowLeaveWord.getChildList() == null) {
			nowLeaveWord.setChildList(new ArrayList<LeaveWordInfo>());
		}
		// The adapter gets that same list instance, so later add or remove calls on the child list
		// followed by notifyDataSetChanged show up in the rows.
		listAdapter = new LeaveWordItemDetailListAdapter(
				OtherLeaveWordDetailActivity.this,
				nowLeaveWord.getChildList(),handler,1);
		lvContent.setAdapter(listAdapter);

		ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(nowLeaveWord
				.getHeadpicNav()));
		GlobalSet.setIntoIndex(ivHeadImg, this, nowLeaveWord.getUserId());
		tvName.setText(nowLeaveWord.getNickname());
		GlobalSet.setIntoIndex(tvName, this, nowLeaveWord.getUserId());
		tvTime.setText(TimeTool.getTimeNotss(nowLeaveWord.getPosttime()));
		// The content is parsed as HTML; its image tags are resolved by OneLevelImageGetter into
		// inline face drawables.
		tvCommentContent.setText(Html.fromHtml(nowLeaveWord.getContent(),
				OneLevelImageGetter, null));
	}

	private void getLeaveWordDetail(final int leaveId, final int userId) {
		// The network call runs off the main thread. The result returns through the handler, so
		// the static is set and setData runs on the UI thread, unless this screen is finishing.
		new Thread() {
			public void run() {
				try {
					LeaveWordInfo detail = lwService.getLeaveWordDetail(leaveId, userId);
					if (detail != null) {
						handler.obtainMessage(SET_DATA, detail).sendToTarget();
					} else {
						handler.sendEmptyMessage(GET_DATA_FAILD);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_DATA_FAILD);
				}
			}
		}.start();
	}

	/**
	 * Level 0 deletes the top message and ignores tlPostion; level 1 deletes the reply at index
	 * tlPostion in the child list. A false result or an exception sends DELETE_FAILD.
	 */
	private void deleteLeaveWord(final int lwId, final int level,
			final int tlPostion) {

		new Thread() {
			public void run() {
				try {
					boolean flag = lwService.deleteLW(lwId, level);
					if (flag) {
						// Posted so the toast, finish or list removal run on the UI thread.
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (level == 0) {
									Toast.makeText(
											OtherLeaveWordDetailActivity.this,
											"删除成功", Toast.LENGTH_SHORT).show();
									// The list screen reads 111 in onActivityResult and drops the
									// row it opened.
									setResult(111);
									OtherLeaveWordDetailActivity.this.finish();
								} else {
									nowLeaveWord.getChildList().remove(
											tlPostion);
									listAdapter.notifyDataSetChanged();
								}
							}
						});
					} else {
						handler.sendEmptyMessage(DELETE_FAILD);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DELETE_FAILD);
				}
			};
		}.start();
	}

	// 按钮事件处理类
	private final class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leaveword_itemdetail_llbtnBack:
				OtherLeaveWordDetailActivity.this.finish();
				break;
			case R.id.leaveword_itemdetail_tvDelete:
				// The id is captured now, before the confirmation dialog opens.
				final int lwId = nowLeaveWord.getLeavewordId();
				final MessageFormDialog msDialog = new MessageFormDialog(
						OtherLeaveWordDetailActivity.this);
				msDialog.show();
				msDialog.setFormMessage("确定删除？点击确定永久删除此留言");
				msDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msDialog.dismiss();
						// Position -1 is passed because level 0 does not use it.
						deleteLeaveWord(lwId, 0, -1);
					}
				});

				break;
			case R.id.leaveword_itemdetail_first_ivAddLeaveWord:
				final ReplyDialog replyDialog = new ReplyDialog(
						OtherLeaveWordDetailActivity.this);
				replyDialog.show();
				replyDialog.setHintText("回复" + nowLeaveWord.getNickname() + "的留言...");
				replyDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is read before dismissing the dialog.
						final String content = replyDialog.getContent();
						replyDialog.dismiss();
						new Thread() {
							public void run() {
								LeaveWordInfo newTlInfo = null;
								try {
									// Arguments are the message author as receiver, the reply
									// text, the parent message id and the logged-in user's info; a
									// null result is reported as a failed reply.
									newTlInfo = lwService.replyLW(
											nowLeaveWord.getUserId(), content,
											nowLeaveWord.getLeavewordId(),
											UserManager.getInstance()
													.getMyInfo());
									if (newTlInfo != null) {
										// Same guard as in setData, in case the reply list is
										// still null.
										if (nowLeaveWord.getChildList() == null) {
											nowLeaveWord
											.setChildList(new ArrayList<LeaveWordInfo>());
										}
										final List<LeaveWordInfo> childList = nowLeaveWord
												.getChildList();
										final LeaveWordInfo reply = newTlInfo;
										// The reply is added on the UI thread, where the adapter
										// is notified.
										handler.post(new Runnable() {
											@Override
											public void run() {
												// The list is changed only on the UI thread, right
												// before the adapter is notified, so the ListView
												// never sees a changed list without notification.
												childList.add(reply);
												listAdapter
														.notifyDataSetChanged();
											}
										});
									} else {
										handler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(
														OtherLeaveWordDetailActivity.this,
														"回复失败，请检查网络",
														Toast.LENGTH_SHORT)
														.show();
											}
										});
									}

								} catch (Exception e) {
									e.printStackTrace();
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													OtherLeaveWordDetailActivity.this,
													"回复失败，请检查网络",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							};
						}.start();
					}
				});

				break;
			}
		}
	}

	private final Html.ImageGetter OneLevelImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (source == null) {
				return Global.DEFAULT_NULL_DRAWABLE;
			}

			source = StringUtil.getPathFileName(source);
			source = StringUtil.getNameByPathName(source);
			if (!StringUtil.isNumeric(source)) {
				return Global.DEFAULT_NULL_DRAWABLE;
			}

			int faceNum = Global.FACEMAP.get(Integer.valueOf(source));
			if (faceNum == 0) {
				return Global.DEFAULT_NULL_DRAWABLE;
			}
			drawable = getResources().getDrawable(faceNum);
			int size = PhoneInfo.dip2px(OtherLeaveWordDetailActivity.this, 18);
			// Html needs bounds on each drawable; an 18dp square keeps faces in line with the
			// text.
			drawable.setBounds(0, 0, size, size);
			return drawable;
		}
	};

	/**
	 * Created as a field while the activity is constructed on the main thread, so every message
	 * and posted runnable runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_SUCCEED:
				Toast.makeText(OtherLeaveWordDetailActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				break;
			case DELETE_FAILD:
				Toast.makeText(OtherLeaveWordDetailActivity.this,
						"删除失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case DELETE_TWOLEVEL_LEAVEWORD:
				deleteLeaveWord(msg.arg1, 1, msg.arg2);
				break;
			case SET_DATA:
				// A result that arrives after the screen began finishing is dropped, so the static
				// is not set again after finish cleared it.
				if (!isFinishing()) {
					nowLeaveWord = (LeaveWordInfo) msg.obj;
					setData();
				}
				break;
			case GET_DATA_FAILD:
				ToastTool.showToast("获取数据失败，请稍后重试",
						OtherLeaveWordDetailActivity.this);
				break;
			}
		}
	};
}
