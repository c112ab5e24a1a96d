/*
 * Shows the comments on one mini blog as a two-level list: level-0 comments with avatar, name,
 * time and a reply button, and level-1 replies drawn as one "name：content" line below their
 * parent. Tapping a reply button opens a ReplyDialog, posts the text through MiniBlogService on a
 * worker thread, and hands the result to the inner handler on the adapter's thread. On success
 * that handler inserts the new comment into the shared list, raises the blog's comment count and
 * redraws. setMiniBlog must be called before any reply is committed, because both the worker and
 * the handler read blog.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FaceImageGetter;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ImageLoadingDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.List;

public class OtherMiniBlogCommentlistAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<CommentInfo> commInfos;
	private MiniBlog blog;
	/**
	 * Written by the worker thread and read by the handler for message 0, so it holds the newest
	 * posted comment.
	 */
	private CommentInfo newCommentInfo;
	private Context context;
	private MiniBlogService service;
	FaceImageGetter myImageGetter;
	/**
	 * Handler owned by the hosting screen; it is sent what=4 after a successful reply.
	 */
	private Handler m_actHandler;
	ImageLoadingDialog dialog;

	public OtherMiniBlogCommentlistAdapter(Context context, List<CommentInfo> data, Handler actHandler) {
		this.commInfos = data;
		m_actHandler = actHandler;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		myImageGetter = new FaceImageGetter(context);
		service = new MiniBlogService();
		dialog = new ImageLoadingDialog(context);
	}

	/**
	 * Swaps in the list reference rather than copying it, so later inserts from the handler change
	 * the caller's list too.
	 */
	public void notifyRefresh(List<CommentInfo> data) {
		this.commInfos = data;
		notifyDataSetChanged();
	}
	public void setMiniBlog(MiniBlog b){
		blog = b;
	}

	@Override
	public int getCount() {
		return commInfos == null ? 0 : commInfos.size();
	}

	@Override
	public Object getItem(int position) {

		return commInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A comment's level is used as the view type, so it must be 0 or 1 to fit the 2 types given by
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return commInfos.get(position).getLevel();
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int itemType = getItemViewType(position);
		// A convertView is only handed back for the same view type, so its tag always matches the
		// holder class used below.
		if (convertView == null) {
			switch (itemType) {
			case 0:
				convertView = inflater.inflate(R.layout.miniblog_item_comment, null);
				FirstCommentViewHolder fcViewHolder = new FirstCommentViewHolder();
				fcViewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.miniBlogCommentItem_imgHead);
				fcViewHolder.ivAddComment = (ImageView) convertView.findViewById(R.id.miniBlogCommentItem_imgPublish);
				fcViewHolder.tvName = (TextView) convertView.findViewById(R.id.miniBlogCommentItem_tvUserName);
				fcViewHolder.tvTime = (TextView) convertView.findViewById(R.id.miniBlogCommentItem_tvDate);
				fcViewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.miniBlogCommentItem_tvContent);
				fcViewHolder.bottomBorder = convertView.findViewById(R.id.item_comment_bottomBorder);
				convertView.setTag(fcViewHolder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.miniblog_coment_item2, null);
				SecondCommentViewHolder scViewHolder = new SecondCommentViewHolder();
				scViewHolder.tvName = (TextView) convertView.findViewById(R.id.item_comment_tvName);
				scViewHolder.tvCommentContent = (TextView) convertView.findViewById(R.id.item_comment_tvCommentContent);
				scViewHolder.bottomBorder = convertView.findViewById(R.id.item_comment_bottomBorder);
				convertView.setTag(scViewHolder);
				break;
			}

		}
		CommentInfo commInfo = commInfos.get(position);
		switch (itemType) {
		case 0:
			FirstCommentViewHolder fcViewHolder = (FirstCommentViewHolder) convertView.getTag();
			String imageStr = commInfo.getHeadpicNav();
			// The head image is read from a local file path on every bind.
			Bitmap bitmap = BitmapFactory.decodeFile(imageStr);
			fcViewHolder.ivHeadImg.setImageBitmap(bitmap);
			GlobalSet.setIntoIndex(fcViewHolder.ivHeadImg, context, commInfo.getUserId());
			// The comment id goes into the tag so the shared click code can learn which comment is
			// being answered.
			fcViewHolder.ivAddComment.setTag(commInfo.getCommentId());
			fcViewHolder.ivAddComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag set above becomes the parent id of the new reply.
					final int commmentIde = Integer.parseInt(v.getTag().toString());
					final ReplyDialog replyDialog = new ReplyDialog(context);
					replyDialog.show();
					replyDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final String content = replyDialog.getContent();
							replyDialog.dismiss();
							dialog.show();
							// The publish call runs on a worker thread; its result is kept in
							// newCommentInfo and reported as message 0 when not null or 1 when
							// null.
							new Thread() {
								@Override
								public void run() {
									newCommentInfo = service.publishMiniblogComment(blog.getMiniBlogId(), content,
											commmentIde);
									if (newCommentInfo != null)
										handler.sendEmptyMessage(0);
									else
										handler.sendEmptyMessage(1);
								};
							}.start();
						}
					});
				}
			});
			fcViewHolder.tvName.setText(commInfo.getNickname());
			GlobalSet.setIntoIndex(fcViewHolder.tvName, context, commInfo.getUserId());
			fcViewHolder.tvTime.setText(TimeTool.getTimeNotss(commInfo.getPosttime()));
			fcViewHolder.tvCommentContent.setText(Html.fromHtml(commInfo.getContent(), myImageGetter, null));
			fcViewHolder.tvCommentContent.setMovementMethod(LinkMovementMethod.getInstance());
			// A comment with replies hides its border, so its last reply below draws the divider
			// for the whole group.
			if (commInfo.getChildrenCount() > 0) {
				fcViewHolder.bottomBorder.setVisibility(View.GONE);
			} else {
				fcViewHolder.bottomBorder.setVisibility(View.VISIBLE);
			}

			break;
		case 1:
			SecondCommentViewHolder scViewHolder = (SecondCommentViewHolder) convertView.getTag();
			scViewHolder.tvCommentContent.setMovementMethod(LinkMovementMethod.getInstance());
			// Nickname and the full-width colon come first, then the HTML content; for nickname
			// "Amy" the blue span covers indexes 0 to 3, leaving the colon uncoloured.
			SpannableStringBuilder builder = new SpannableStringBuilder(commInfo.getNickname() + "：");
			builder.append(Html.fromHtml(commInfo.getContent(), myImageGetter, null));
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));
			builder.setSpan(blueSpan, 0, commInfo.getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			scViewHolder.tvCommentContent.setText(builder);
			int nextPosition = position + 1;
			// A reply shows its border only when it ends its group: it is the last row, or the
			// next row is a level-0 comment.
			if (position == commInfos.size() - 1) {
				scViewHolder.bottomBorder.setVisibility(View.VISIBLE);
			} else {
				CommentInfo nextCommInfo = commInfos.get(nextPosition);
				if (nextCommInfo.getLevel() == 0) {
					scViewHolder.bottomBorder.setVisibility(View.VISIBLE);
				} else {
					scViewHolder.bottomBorder.setVisibility(View.GONE);
				}
			}
			break;

		}

		return convertView;
	}

	public final class FirstCommentViewHolder {
		public ImageView ivHeadImg;
		public ImageView ivAddComment;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvCommentContent;
		public View bottomBorder;

	}


	public final class SecondCommentViewHolder {
		// 子项回复内容
		public TextView tvCommentContent;
		public TextView tvName;
		public View bottomBorder;
	}
	/**
	 * Created with no looper argument, so it runs on the thread that builds the adapter, where
	 * list and view changes are made.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The local copy of the blog's count goes up by one whatever the new comment's
				// level is.
				blog.setCommentCount(blog.getCommentCount() + 1);
				UserInfo userInfor = UserManager.getInstance().getMyInfo();
				// The server result is filled with the current user's name and head image path
				// before it is shown.
				newCommentInfo.setNickname(userInfor.getNickname());
				newCommentInfo.setHeadpicNav(userInfor.getHeadImgNavPath());
				// A reply is placed after its parent's last child: find the entry whose id equals
				// parentId, raise its child count, then insert before the next level-0 row or at
				// the end.
				if (newCommentInfo.getLevel() != 0) {
					for (int i = 0; i < commInfos.size(); i++) {
						if (commInfos.get(i).getCommentId() == newCommentInfo.getParentId()) {
							commInfos.get(i).setChildrenCount(commInfos.get(i).getChildrenCount() + 1);
							// For [A(0), a1(1), B(0)] and a reply to A, k starts at 1, passes a1,
							// stops at B when k is 2, and gives [A, a1, new, B]; if A were last, k
							// would reach size and the reply would be appended.
							for (int k = i + 1; k <= commInfos.size(); k++) {
								if (k == commInfos.size()) {
									commInfos.add(k, newCommentInfo);
									break;
								}

								if (commInfos.get(k).getLevel() == 0 || k == commInfos.size()) {
									commInfos.add(k, newCommentInfo);
									break;
								}
							}
							break;
						}
					}
				} else {
					// A new top-level comment goes first in the list.
					commInfos.add(0, newCommentInfo);
				}
				OtherMiniBlogCommentlistAdapter.this.notifyDataSetChanged();
				m_actHandler.sendEmptyMessage(4);
				dialog.dismiss();
				break;

			case 1:
				Toast.makeText(context, "回复失败，请检查网络", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			// Message 2 only redraws the list.
			case 2:
				notifyDataSetChanged();
				break;
			}

		}

	};

}
