/*
 * Shows one top-level leave word in a list header with its replies as list rows, and lets the user
 * delete it, delete a reply or post a reply. The leave word sits in the static nowLeaveWord: a
 * caller may set it first, otherwise onCreate fetches it on a worker thread from the leaveId extra
 * and SET_DATA installs it. Network calls go through LeaveWordService on worker threads, UI
 * changes are posted to handler, and successful changes are mirrored into the local table through
 * DBLeaveWordInfoService.
 */
package com.bravario.worlducwechat.bravario.wechat.base.leaveword;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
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
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.LeaveWordInfo;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言详细
 */
public class LeaveWordDetailActivity extends Activity {
	private LeaveWordService lwService;
	/**
	 * Static, so it outlives the instance; its child list is the same object the adapter displays,
	 * so adding to or removing from it followed by notifyDataSetChanged refreshes the rows.
	 */
	public static LeaveWordInfo nowLeaveWord = null;// 当前数据（用于二级评论使用）
	private LinearLayout llbtnBack;
	private FrameLayout flLoading;
	private TextView tvDelete;
	// listview部分
	private ListView lvContent;
	private LeaveWordItemDetailListAdapter listAdapter;

	// ************* header *******************
	private ImageView ivHeadImg;
	private ImageView ivAddLeaveWord;// 回复此留言
	private TextView tvName;
	private TextView tvTime;
	private TextView tvCommentContent;

	// handler 消息
	public static final int DELETE_SUCCEED = 1;
	public static final int DELETE_FAILD = 2;
	public static final int DELETE_TWOLEVEL_LEAVEWORD = 11;
	public static final int SET_DATA = 5;
	public static final int GET_DATA_FAILD = 6;

	/**
	 * 表情
	 */
	private final Html.ImageGetter OneLevelImageGetter = new Html.ImageGetter() {
		// Resolves image tags in leave word HTML to emoji drawables: the source is reduced to a
		// bare name with StringUtil, only numeric names are looked up in FACEMAP, and a hit is
		// scaled to an 18dp square; anything else, including a null source, gets
		// Global.DEFAULT_NULL_DRAWABLE.
		@Override
		public Drawable getDrawable(final String source) {
			Drawable drawable = Global.DEFAULT_NULL_DRAWABLE;
			if (source != null) {
				final String imgName = StringUtil.getNameByPathName(StringUtil
						.getPathFileName(source));
				if (StringUtil.isNumeric(imgName)) {
					// A number missing from FACEMAP gives 0, which keeps the default drawable.
					final int faceNum = Global.FACEMAP.get(Integer
							.valueOf(imgName));
					if (faceNum != 0) {
						drawable = getResources().getDrawable(faceNum);
						final int size = PhoneInfo.dip2px(
								LeaveWordDetailActivity.this, 18f);
						drawable.setBounds(0, 0, size, size);
					}
				}
			}
			return drawable;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leaveword_itemdetail_main);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

		lwService = new LeaveWordService();

		// Views must exist before either branch below, because setData writes into them.
		initView();
		// 静态数据为空时从服务器获取
		if (nowLeaveWord == null) {
			final int leaveId = getIntent().getIntExtra("leaveId", -1);
			getLeaveWordDetail(leaveId);
		} else {
			setData();
		}
	}

	@Override
	public void finish() {
		// Clearing the static field on exit through finish, including after a level 0 delete,
		// keeps the next opening of this screen from showing this leave word unless a caller sets
		// it again.
		nowLeaveWord = null;
		super.finish();
	}

	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.leaveword_itemdetail_llbtnBack);
		flLoading = (FrameLayout) findViewById(R.id.flLoading);
		tvDelete = (TextView) findViewById(R.id.leaveword_itemdetail_tvDelete);
		lvContent = (ListView) findViewById(R.id.leaveword_itemdetail_lvContent);

		// 列表头部
		final LinearLayout llAll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.leaveword_itemdetail_item_frist, null);

		// 把头部添加到列表中
		lvContent.addHeaderView(llAll);

		// The header views live in the inflated llAll rather than the activity layout, so they are
		// looked up there; the header is added here, before setData sets the adapter.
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

		// One listener serves the back button, the delete text and the reply icon, switching on
		// the view id.
		final BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		llbtnBack.setOnClickListener(btnOnClickListener);
		tvDelete.setOnClickListener(btnOnClickListener);
		ivAddLeaveWord.setOnClickListener(btnOnClickListener);
	}

	private void setData() {
		flLoading.setVisibility(View.GONE);
		// Gives the leave word a real list when it has none, so the adapter, the reply path and
		// the reply delete path all share one list object.
		if (nowLeaveWord.getChildList() == null) {
			nowLeaveWord.setChildList(new ArrayList<LeaveWordInfo>());
		}
		listAdapter = new LeaveWordItemDetailListAdapter(this,
				nowLeaveWord.getChildList(), handler, 0);
		lvContent.setAdapter(listAdapter);

		// headpicNav is decoded as a local file path; GlobalSet.setIntoIndex is attached to both
		// the picture and the name with the author's user id.
		ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(nowLeaveWord
				.getHeadpicNav()));
		GlobalSet.setIntoIndex(ivHeadImg, this, nowLeaveWord.getUserId());
		tvName.setText(nowLeaveWord.getNickname());
		GlobalSet.setIntoIndex(tvName, this, nowLeaveWord.getUserId());
		tvTime.setText(TimeTool.getTimeNotss(nowLeaveWord.getPosttime()));
		tvCommentContent.setText(Html.fromHtml(nowLeaveWord.getContent(),
				OneLevelImageGetter, null));
	}

	/**
	 * 获取留言详细
	 */
	private void getLeaveWordDetail(final int leaveId) {
		// On a null result or any exception, GET_DATA_FAILD shows a toast and the loading overlay
		// stays visible, since only setData hides it.
		new Thread() {
			@Override
			public void run() {
				try {
					// The static field is written on the main thread by SET_DATA, and only while
					// this screen is not finishing.
					final LeaveWordInfo detail = lwService
							.getLeaveWordDetail(
									leaveId,
									UserManager.getInstance().getMyInfo()
											.getBravarioId());
					if (detail != null) {
						handler.obtainMessage(SET_DATA, detail).sendToTarget();
					} else {
						handler.sendEmptyMessage(GET_DATA_FAILD);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_DATA_FAILD);
				}
			}
		}.start();
	}

	/**
	 * 删除留言
	 */
	private void deleteLeaveWord(final int lwId, final int level,
			final int tlPostion) {
		// level 0 deletes the whole leave word and closes the screen with result 111; level 1
		// deletes a reply and removes index tlPostion from the child list, which is -1 and unused
		// for level 0. The UI change is posted before the local row is deleted on this worker
		// thread, so the two run in no fixed order.
		new Thread() {
			@Override
			public void run() {
				try {
					final boolean flag = lwService.deleteLW(lwId, level);
					if (flag) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (level == 0) {// 一级
									Toast.makeText(LeaveWordDetailActivity.this,
											"删除成功",
											Toast.LENGTH_SHORT).show();
									setResult(111);
									finish();
								} else {
									nowLeaveWord.getChildList().remove(
											tlPostion);
									listAdapter.notifyDataSetChanged();
								}
							}
						});
						// 本地数据库
						final SQLiteDatabase db = DBManager.getInstance()
								.getSQLiteDBObject();
						// The local copy is removed only after the server reports success; the
						// database comes from DBManager and is closed right after this single
						// call.
						DBLeaveWordInfoService.deleteByLeavewordId(db, lwId);
						DBManager.getInstance().closeSQLiteDBObject();
					} else {
						handler.sendEmptyMessage(DELETE_FAILD);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DELETE_FAILD);
				}
			}
		}.start();
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages run on
	 * the main thread; worker threads reach the UI only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case DELETE_SUCCEED:
				Toast.makeText(LeaveWordDetailActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				break;
			case DELETE_FAILD:
				Toast.makeText(LeaveWordDetailActivity.this, "删除失败，请检查网络或稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			// The adapter is given this handler in setData; a message here carries the reply's
			// leavewordId in arg1 and its list position in arg2, and the delete runs as level 1.
			case DELETE_TWOLEVEL_LEAVEWORD:
				deleteLeaveWord(msg.arg1, 1, msg.arg2);
				break;
			case GET_DATA_FAILD:
				ToastTool.showToast("获取数据失败，请稍后重试",
						LeaveWordDetailActivity.this);
				break;
			case SET_DATA:
				// A detail arriving after the screen began finishing is dropped, so finish's reset
				// of nowLeaveWord is not undone.
				if (!isFinishing()) {
					nowLeaveWord = (LeaveWordInfo) msg.obj;
					setData();
				}
				break;
			}
		}
	};

	private final class BtnOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.leaveword_itemdetail_llbtnBack:
				finish();
				break;
			case R.id.leaveword_itemdetail_tvDelete:
				// Nothing happens on a tap until the leave word has loaded.
				if (nowLeaveWord == null) {
					break;
				}
				// The id is read before the dialog opens, so the confirmed delete targets the
				// leave word shown at tap time, as level 0 with no list position.
				final int lwId = nowLeaveWord.getLeavewordId();
				final MessageFormDialog msDialog = new MessageFormDialog(
						LeaveWordDetailActivity.this);
				msDialog.show();
				msDialog.setFormMessage("确定删除？点击确定永久删除此留言");
				msDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						msDialog.dismiss();
						deleteLeaveWord(lwId, 0, -1);
					}
				});
				break;
			case R.id.leaveword_itemdetail_first_ivAddLeaveWord:
				final ReplyDialog replyDialog = new ReplyDialog(
						LeaveWordDetailActivity.this);
				replyDialog.show();
				replyDialog.setHintText("回复" + nowLeaveWord.getNickname()
						+ "的留言...");
				replyDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						final String content = replyDialog.getContent();
						replyDialog.dismiss();
						new Thread() {
							@Override
							public void run() {
								try {
									// replyLW receives the author's user id, the typed text, the
									// parent's leavewordId and the current user's info; a null
									// result and an exception both end in the same posted toast.
									final LeaveWordInfo newTlInfo = lwService.replyLW(
											nowLeaveWord.getUserId(), content,
											nowLeaveWord.getLeavewordId(),
											UserManager.getInstance()
													.getMyInfo());
									if (newTlInfo != null) {
										if (nowLeaveWord.getChildList() == null) {
											nowLeaveWord
													.setChildList(new ArrayList<LeaveWordInfo>());
										}
										// The reply is added on the main thread, together with the
										// adapter update.
										final List<LeaveWordInfo> childList = nowLeaveWord
												.getChildList();
										handler.post(new Runnable() {
											@Override
											public void run() {
												childList.add(newTlInfo);
												listAdapter
														.notifyDataSetChanged();
											}
										});

										// 本地数据库
										final SQLiteDatabase db = DBManager
												.getInstance()
												.getSQLiteDBObject();
										// addTwoLevelByCommentInfo raises nowLeaveWord's
										// childrenCount by one and writes both the updated parent
										// row and the new reply row.
										DBLeaveWordInfoService
												.addTwoLevelByCommentInfo(db,
														nowLeaveWord, newTlInfo);
										DBManager.getInstance()
												.closeSQLiteDBObject();
									} else {
										handler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(LeaveWordDetailActivity.this,
														"回复失败，请检查网络",
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								} catch (final Exception e) {
									e.printStackTrace();
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(LeaveWordDetailActivity.this, "回复失败，请检查网络",
													Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}.start();
					}
				});
				break;
			}
		}
	}
}
