/*
 * Shows one comment and all of its replies. The caller must put the comment in the static
 * selectedCI before starting the screen, and finish() clears it again. onCreate builds a ListView
 * whose header holds the comment itself and whose rows come from the comment's child list.
 * Deleting and replying call CommentService on new threads and return to the UI thread through the
 * handler field, which then edits that shared child list and redraws the list adapter. The
 * header's delete button removes the comment itself and closes the screen with result code 111.
 */
package com.bravario.worlducwechat.bravario.wechat.base.comment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.Log;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.ArrayList;

/**
 * 评论详情界面<br/>
 * 评论对象的详细内容以及评论对象的所有次级评论
 */
public class CommentDetailActivity extends Activity{
	/**
	 * Message codes read by handler: DELETE_TWOLEVEL_COMMENT asks for the reply whose comment id
	 * is in arg1 and whose list position is in arg2 to be deleted, and DELETE_FAILD shows an error
	 * toast.
	 */
	public final static int DELETE_SUCCEED = 1;
	public final static int DELETE_FAILD = 2;
	public final static int DELETE_TWOLEVEL_COMMENT = 11;
	/** 选中的评论 */
	public static CommentInfo selectedCI = null;
	private LinearLayout llbtnBack;
	/** 删除评论按钮 */
	private TextView tvDelete;
	/** 头像 */
	private ImageView ivHeadImg;
	/** 添加评论 */
	private ImageView ivAddComment;
	/** 姓名 */
	private TextView tvName;
	/** 时间 */
	private TextView tvTime;
	/** 评论内容 */
	private TextView tvCommentContent;
	/** 显示次级评论 */
	private ListView lvContent;
	/** 次级评论的Listview Adapter */
	private CommentItemDetailListAdapter listAdapter;
	/**
	 * Created in initData, so it stays null until onCreate has finished; only the delete and reply
	 * threads use it.
	 */
	private CommentService cService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 隐藏标题栏 */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_itemdetail_main);
		/** 设置沉浸式状态栏 */
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		Log.e("avg", "--------------------userid : " + selectedCI.getUserId());
		// initView must run before initData, because initData fills the header views that initView
		// looks up inside the inflated header layout.
		initView();
		initData();
	}
	
	@Override
	public void finish() {
		// Clearing the static field on every exit means selectedCI must be set again before this
		// screen is next started, since onCreate reads it without a null check.
		selectedCI = null;
		super.finish();
	}
	
	private void initView(){
		llbtnBack = (LinearLayout) findViewById(R.id.comment_itemdetail_llbtnBack);
		tvDelete = (TextView) findViewById(R.id.comment_itemdetail_tvDelete);
		lvContent = (ListView) findViewById(R.id.comment_itemdetail_lvContent);
		LayoutInflater mInflater 	= getLayoutInflater();
		// The comment itself is inflated as a list header rather than a separate view, so it
		// scrolls with the replies; on older Android versions header views must be added before
		// setAdapter is called.
		LinearLayout llAll = (LinearLayout) mInflater.inflate(R.layout.comment_itemdetail_item_frist, null);
		lvContent.addHeaderView(llAll);
		ivHeadImg = (ImageView) llAll.findViewById(R.id.comment_itemdetail_first_ivHeadImg);
		ivAddComment = (ImageView) llAll.findViewById(R.id.comment_itemdetail_first_ivAddComment);
		tvName = (TextView) llAll.findViewById(R.id.comment_itemdetail_first_tvName);
		tvTime = (TextView) llAll.findViewById(R.id.comment_itemdetail_first_tvTime);
		tvCommentContent = (TextView) llAll.findViewById(R.id.comment_itemdetail_first_tvCommentContent);
		// One listener serves the back, delete and reply buttons, and onClick tells them apart by
		// view id.
		BtnOnClickListener  btnOnClickListener = new BtnOnClickListener();
		llbtnBack.setOnClickListener(btnOnClickListener);
		tvDelete.setOnClickListener(btnOnClickListener);
		ivAddComment.setOnClickListener(btnOnClickListener);
		// 只有自己的评论才显示删除按钮
		if (selectedCI.getUserId() == UserManager.getInstance().getMyInfo().getBravarioId()) {
			tvDelete.setVisibility(View.VISIBLE);
			tvDelete.setClickable(true);
		} else {
			tvDelete.setVisibility(View.GONE);
			tvDelete.setClickable(false);
		}
		
		//显示次级评论列表
		if (selectedCI.getChildList() == null) {
			// The adapter is given the same list object that is stored on selectedCI, so later
			// adds and removes on ci.getChildList() are what the ListView shows after
			// notifyDataSetChanged. An empty list is attached first so that this shared reference
			// exists.
			selectedCI.setChildList(new ArrayList<CommentInfo>());
		}
		listAdapter = new CommentItemDetailListAdapter(this, selectedCI.getChildList(), handler);
		lvContent.setAdapter(listAdapter);
	}
	
	private void initData(){
		cService = new CommentService();
		ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(selectedCI.getHeadpicNav()));
		GlobalSet.setIntoIndex(ivHeadImg, this, selectedCI.getUserId());
		tvName.setText(selectedCI.getNickname());
		GlobalSet.setIntoIndex(tvName, this, selectedCI.getUserId());
		tvTime.setText(TimeTool.getTimeNotss(selectedCI.getPosttime()));
		// The content is parsed as HTML, and each image source is turned into a face drawable by
		// OneLevelImageGetter.
		tvCommentContent.setText(Html.fromHtml(selectedCI.getContent(), OneLevelImageGetter, null));	//可加载html标签的方法
	}

	/**
	 * 删除评论
	 * @param cId comment id，要删除的Id
	 * @param level 0=1级评论，1=2级评论
	 * @param tlPostion 1级评论时为-1；2级评论时为其在次级评论列表中的position，下标从0开始
	 */
	private void deleteComment(final int cId, final int level, final int tlPostion){
		// ci keeps a reference to the comment because finish() sets selectedCI to null, and the
		// posted runnable may run after that.
		final CommentInfo ci = selectedCI;
		//开线程执行删除
		new Thread(){
			public void run() {
				try {
					// The network call runs on this background thread, and its result goes back
					// through handler because views may only be touched on the UI thread.
					boolean flag = cService.deleteComment(selectedCI.getBindId(), cId, selectedCI.getType());
					if(flag){
						// handler was created on the UI thread, so posted runnables run there.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Level 0 is the header comment, and the screen closes with result
								// code 111. Any other level removes the reply at tlPostion; for
								// example, tlPostion 2 removes the third reply. tlPostion must
								// still point at the deleted reply when this runs.
								if (level == 0) {
									Toast.makeText(CommentDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									setResult(111);
									finish();
								}else{
									ci.getChildList().remove(tlPostion);		//此评论详情界面的次级评论数据list像对应列表中去除
									listAdapter.notifyDataSetChanged();
								}
								
							}
						});
					}else{
						// A false result and an exception both end in the same DELETE_FAILD toast.
						handler.sendEmptyMessage(DELETE_FAILD);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(DELETE_FAILD);
				}
			};
		}.start();
	}
	
	private final class BtnOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_itemdetail_llbtnBack:
				finish();
				break;
			// Deleting the header comment asks for confirmation first, then passes level 0 and
			// position -1 so that deleteComment closes the screen instead of editing the list.
			case R.id.comment_itemdetail_tvDelete:
				final MessageFormDialog  msDialog = new MessageFormDialog(CommentDetailActivity.this);
				msDialog.show();
				msDialog.setFormMessage("确定删除？点击确定永久删除此评论");
				msDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msDialog.dismiss();
						deleteComment(selectedCI.getCommentId(), 0, -1);
					}
				});
				break;
			case R.id.comment_itemdetail_first_ivAddComment:// 回复评论按钮监听器
				final ReplyDialog replyDialog = new ReplyDialog(CommentDetailActivity.this);
				replyDialog.show();
				replyDialog.setHintText("回复" + selectedCI.getNickname() + "的评论...");
				replyDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is read before the dialog is dismissed.
						final String content = replyDialog.getContent();
						replyDialog.dismiss();
						final CommentInfo ci = selectedCI;
						// 执行回复网络操作
						new Thread() {
							public void run() {
								try {
									// The reply is posted under this comment's id, and a null
									// result counts as failure. The new reply is appended on the
									// UI thread, not here, so the adapter's list is never changed
									// from this thread.
									final CommentInfo newTlInfo = cService.replyComment(selectedCI.getBindId(), content, selectedCI.getCommentId(), selectedCI.getType());
									if (newTlInfo != null) {
										/** 向列表数据的 次级评论 中添加新评论 */
										if (selectedCI.getChildList() == null) {
											// initView normally sets the child list already; this
											// guard makes sure it exists before the UI-thread add.
											selectedCI.setChildList(new ArrayList<CommentInfo>());
										}
										//更新界面
										handler.post(new Runnable() {
											@Override
											public void run() {
												ci.getChildList().add(newTlInfo);
												listAdapter.notifyDataSetChanged();
											}
										});
									} else {
										// A null result and an exception show the same toast.
										handler.post(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(CommentDetailActivity.this, "回复失败，请检查网络", Toast.LENGTH_SHORT).show();
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(CommentDetailActivity.this, "回复失败，请检查网络", Toast.LENGTH_SHORT).show();
										}
									});
								}
							};
						}.start();
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	/** 一级评论时的表情显示方法 */
	private final Html.ImageGetter OneLevelImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable =null; 
			if(source!=null){
				// The source path is cut down to its file name and then passed through
				// getNameByPathName. Only a numeric result is looked up as a face id in
				// Global.FACEMAP, and anything else gives the default empty drawable.
				String imageName = StringUtil.getPathFileName(source);
				imageName = StringUtil.getNameByPathName(imageName);
				if(!StringUtil.isNumeric(imageName)){//检测是否为数字
					return Global.DEFAULT_NULL_DRAWABLE;
				}else{
					// A stored id of 0 means there is no face for that number.
					int arrayID = Global.FACEMAP.get(Integer.valueOf(imageName));
					if(arrayID==0){//如果没有这个表情标识就给"[]"个空表情
						return Global.DEFAULT_NULL_DRAWABLE;
					}
					drawable = getResources().getDrawable(arrayID);
					// Faces are drawn as 18 dp squares, converted to pixels for this screen.
					// Without setBounds the drawable would have zero size inside the text.
					int dp30 = PhoneInfo.dip2px(CommentDetailActivity.this, 18);
					drawable.setBounds(0, 0, dp30, dp30);
					return drawable;
				}
			}else{
				return Global.DEFAULT_NULL_DRAWABLE;
			}
		}
	};
	
	/**
	 * Created while the activity is built on the UI thread, so its messages and posted runnables
	 * run there. initView hands it to the reply list adapter.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_TWOLEVEL_COMMENT:
				// Level 1 makes deleteComment remove the row at the position in arg2 instead of
				// closing the screen.
				deleteComment(msg.arg1, 1, msg.arg2);
				break;
			case DELETE_SUCCEED:
				Toast.makeText(CommentDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				break;
			case DELETE_FAILD:
				Toast.makeText(CommentDetailActivity.this, "删除失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
