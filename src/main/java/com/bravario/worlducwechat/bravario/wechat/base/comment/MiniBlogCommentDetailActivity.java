/*
 * Shows one top-level comment as a list header, with its replies as list rows, and lets the user
 * reply to it or delete it. The static selectedCI must be set before launch: initView and initData
 * read it at once, and every later action changes it in place. Network calls run on plain threads.
 * Their results come back through handler, either as posted Runnables or as the DELETE_* messages.
 * The reply adapter gets the same handler and sends DELETE_TWOLEVEL_COMMENT with the reply id and
 * row position.
 */
package com.bravario.worlducwechat.bravario.wechat.base.comment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.MiniBlogService;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.ArrayList;

// 评论详情界面
public class MiniBlogCommentDetailActivity extends Activity {
	private LinearLayout llbtnBack;
	private TextView tvDelete;
	private ListView lvContent;
	/**
	 * Shared by reference: adding or removing replies and changing the count here changes the same
	 * object the caller passed in.
	 */
	public static CommentInfo selectedCI = null;
	private MiniBlogService service;
	/**
	 * Wraps selectedCI's child list itself, so each change to that list is followed by
	 * notifyDataSetChanged to redraw the rows.
	 */
	private CommentItemDetailListAdapter listAdapter;
	
	private ImageView ivHeadImg;
	private ImageView ivAddComment;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvCommentContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.comment_itemdetail_main);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		
		// initView must run first, because initData writes into the header views that initView
		// looks up.
		initView();
		initData();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	private void initView() {
		llbtnBack = (LinearLayout) this.findViewById(R.id.comment_itemdetail_llbtnBack);
		tvDelete = (TextView) this.findViewById(R.id.comment_itemdetail_tvDelete);
		lvContent = (ListView) this.findViewById(R.id.comment_itemdetail_lvContent);
		// 列表头--第一层评论
		LinearLayout llAll = (LinearLayout) getLayoutInflater().inflate(R.layout.comment_itemdetail_item_frist, null);
		// The header is added before setAdapter, which older ListView versions require; it then
		// sits above the reply rows.
		lvContent.addHeaderView(llAll);
		ivHeadImg = (ImageView) llAll.findViewById(R.id.comment_itemdetail_first_ivHeadImg);
		ivAddComment = (ImageView) llAll.findViewById(R.id.comment_itemdetail_first_ivAddComment);
		tvName = (TextView) llAll.findViewById(R.id.comment_itemdetail_first_tvName);
		tvTime = (TextView) llAll.findViewById(R.id.comment_itemdetail_first_tvTime);
		tvCommentContent = (TextView) llAll.findViewById(R.id.comment_itemdetail_first_tvCommentContent);
		// 按钮点击事件监听
		BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
		llbtnBack.setOnClickListener(btnOnClickListener);
		tvDelete.setOnClickListener(btnOnClickListener);
		ivAddComment.setOnClickListener(btnOnClickListener);
		
		// The delete button is shown and clickable only for the comment's own author; everyone
		// else gets it removed from the layout.
		if (selectedCI.getUserId() == UserManager.getInstance().getMyInfo().getBravarioId()) {
			// 如果发表此评论的用户是我，则显示“删除”按钮
			tvDelete.setVisibility(View.VISIBLE);
			tvDelete.setClickable(true);
		} else {
			tvDelete.setVisibility(View.GONE);
			tvDelete.setClickable(false);
		}
		
		// 设置列表适配器
		if (selectedCI.getChildList() == null) {
			selectedCI.setChildList(new ArrayList<CommentInfo>());
		}
		listAdapter = new CommentItemDetailListAdapter(MiniBlogCommentDetailActivity.this, selectedCI.getChildList(),
				handler);
		lvContent.setAdapter(listAdapter);
	}
	
	private void initData() {
		service = new MiniBlogService();
		// decodeFile reads the avatar from a local path; if it cannot be decoded it returns null
		// and the image stays empty.
		ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(selectedCI.getHeadpicNav()));
		// 用户头像点击事件
		GlobalSet.setIntoIndex(ivHeadImg, this, selectedCI.getUserId());
		tvName.setText(selectedCI.getNickname()); // 用户名
		// 用户名点击事件
		GlobalSet.setIntoIndex(tvName, this, selectedCI.getUserId());
		tvTime.setText(TimeTool.getTimeNotss(selectedCI.getPosttime())); // 时间
		// Content is HTML; img tags become face icons through OneLevelImageGetter.
		tvCommentContent.setText(Html.fromHtml(selectedCI.getContent(), OneLevelImageGetter, null)); // 第一层评论内容
	}
	
	public static final int DELETE_SUCCEED = 1;
	public static final int DELETE_FAILD = 2;
	public static final int DELETE_TWOLEVEL_COMMENT = 11;
	/**
	 * Created as a field while the activity is built, so it runs on the main thread, where Toasts
	 * and list updates must happen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DELETE_TWOLEVEL_COMMENT: // 删除第二层评论，msg.arg1：第二层评论 commentId，msg.arg2：第二层评论 position
					deleteComment(msg.arg1, 1, msg.arg2);
					break;
				case DELETE_SUCCEED: // 第二层评论删除成功
					Toast.makeText(MiniBlogCommentDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					break;
				case DELETE_FAILD: // 评论删除失败
					Toast.makeText(MiniBlogCommentDetailActivity.this, "删除失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	/**
	 * level 0 deletes the top-level comment and closes the screen; any other level removes the
	 * reply at tlPostion. Both cases send selectedCI's bind id with commentId.
	 */
	private void deleteComment(final int commentId, final int level, final int tlPostion) {
		new Thread() {
			public void run() {
				try {
					boolean flag = service.deleteComment(selectedCI.getBindId(), commentId);
					if (flag) {
						// 主线程更新UI
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (level == 0) {
									// 删除第一层评论，提示删除成功，关闭页面，返回向上刷新
									Toast.makeText(MiniBlogCommentDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									// Result code 111 is set before finish so the calling screen
									// receives it and can refresh.
									setResult(111);
									finish();
								}
								else {
									// 删除第二层评论，直接从评论列表中移除
									selectedCI.getChildList().remove(tlPostion);
									selectedCI.setChildrenCount(selectedCI.getChildrenCount() - 1);
									listAdapter.notifyDataSetChanged();
								}
							}
						});
					}
					else {
						// A false result and a thrown exception both end in the same failure
						// Toast.
						handler.sendEmptyMessage(DELETE_FAILD);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DELETE_FAILD);
				}
			}
		}.start();
	}
	
	private final class BtnOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.comment_itemdetail_llbtnBack:
					finish();
					break;
				case R.id.comment_itemdetail_first_ivAddComment:
					// 回复第一层评论
					final ReplyDialog replyDialog = new ReplyDialog(MiniBlogCommentDetailActivity.this);
					replyDialog.show();
					replyDialog.setHintText("回复" + selectedCI.getNickname() + "的评论...");
					replyDialog.setOnBtnCommitClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The text is read before dismiss so it is captured while the dialog
							// still holds it.
							final String content = replyDialog.getContent();
							replyDialog.dismiss();
							// 开启线程发送评论
							new Thread() {
								public void run() {
									try {
										// Sends the top-level comment's id with the text, so the
										// new comment is filed under it.
										final CommentInfo newTlInfo = service.publishMiniblogComment(
												selectedCI.getBindId(), content,
												selectedCI.getCommentId());
										if (newTlInfo != null) {
											// The new reply is mine: my nickname and avatar.
											newTlInfo.setNickname(UserManager.getInstance().getMyInfo().getNickname());
											newTlInfo.setHeadpicNav(UserManager.getInstance().getMyInfo().getHeadImgNavPath());
											if (selectedCI.getChildList() == null) {
												selectedCI.setChildList(new ArrayList<CommentInfo>());
											}
											
											handler.post(new Runnable() { // 主线程更新UI
												@Override
												public void run() {
													// 加入列表并更新评论计数
													selectedCI.getChildList().add(newTlInfo);
													// Count goes up by one with each successful reply,
													// for example 3 to 4, to match the list size.
													selectedCI.setChildrenCount(selectedCI.getChildrenCount() + 1);
													listAdapter.notifyDataSetChanged();
												}
											});
										}
										else {
											handler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(MiniBlogCommentDetailActivity.this, "回复失败，请检查网络",
															Toast.LENGTH_SHORT).show();
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
										handler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(MiniBlogCommentDetailActivity.this, "回复失败，请检查网络",
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								};
							}.start();
						}
					});
					break;
				case R.id.comment_itemdetail_tvDelete: // 删除评论事件
					final MessageFormDialog msDialog = new MessageFormDialog(MiniBlogCommentDetailActivity.this);
					msDialog.show();
					msDialog.setFormMessage("确定删除？点击确定永久删除此评论");
					msDialog.setOnBtnCommitClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							msDialog.dismiss();
							// 删除当前 一级评论
							deleteComment(selectedCI.getCommentId(), 0, -1);
						}
					});
					break;
			}
		}
	}
	
	/**
	 * Turns each img source into a face drawable: the path is cut down to a bare name, which must
	 * be numeric and map to a resource. Anything else gets the default drawable.
	 */
	private final ImageGetter OneLevelImageGetter = new ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (source != null) {
				String imgName = StringUtil.getPathFileName(source);
				imgName = StringUtil.getNameByPathName(imgName);
				
				// The numeric check comes before Integer.valueOf, which would throw on a
				// non-numeric name.
				if (!StringUtil.isNumeric(imgName)) {
					drawable = Global.DEFAULT_NULL_DRAWABLE;
				} else {
					// A number missing from FACEMAP yields 0 and falls back to the default.
					int faceNum = Global.FACEMAP.get(Integer.valueOf(imgName));
					if (faceNum == 0) {
						drawable = Global.DEFAULT_NULL_DRAWABLE;
					} else {
						drawable = getResources().getDrawable(faceNum);
						// 18dp is converted to pixels for this screen's density; the bounds give
						// the inline image a fixed square size.
						int widithAndHeight = PhoneInfo.dip2px(MiniBlogCommentDetailActivity.this, 18);
						drawable.setBounds(0, 0, widithAndHeight, widithAndHeight);
					}
				}
			} else {
				drawable = Global.DEFAULT_NULL_DRAWABLE;
			}
			return drawable;
		}
	};
	
}
