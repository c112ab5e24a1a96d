/*
 * Shows pending friend requests as list rows with avatar, name, time, enterprise name and an
 * optional note, each with an ignore button and an accept button. Ignore calls the notice service
 * on a new thread and posts the outcome back through the handler given to the constructor. That
 * handler must run on the UI thread, because removeData changes the list and refreshes the
 * adapter. Accept stores the row in nowOPNotice and opens AddFriendActivity for a result, so the
 * host activity can later call removeData(null) to drop that row. Each removal passes the new
 * first item and count to NoticeInfoManager with type 2.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.friend.AddFriendActivity;

import java.util.List;

/**
 * 等待通过好友请求 列表 adapter
 * 
 */
public class RequestAddFriendListAdapter extends BaseAdapter {

	private List<FriendRequestNoticeInfo> addList;
	private Context context;
	private NoticeService noticeService;
	private Handler handler;

	// 当前正在操作的对象
	private FriendRequestNoticeInfo nowOPNotice;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param addFriendList
	 * @param noticeService
	 * @param handler
	 */
	public RequestAddFriendListAdapter(Context context,
			List<FriendRequestNoticeInfo> addFriendList,
			NoticeService noticeService, Handler handler) {
		this.addList = addFriendList;
		this.context = context;
		this.noticeService = noticeService;
		this.handler = handler;
	}

	/**
	 * 刷新所有信息
	 * 
	 * @param addList
	 */
	public void refreshAll(List<FriendRequestNoticeInfo> addList) {
		this.addList = addList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView index the list directly, so
		// they are only called while it holds rows.
		return addList == null ? 0 : addList.size();
	}

	@Override
	public Object getItem(int position) {
		return addList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddFriendViewHolder viewHolder = null;
		// The row layout is inflated once and its views are cached in the tag, so a recycled row
		// reuses the same holder.
		if (convertView == null) {
			viewHolder = new AddFriendViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item_addfriend, null);
			viewHolder.ivHeadImg = (ImageView) convertView
					.findViewById(R.id.addfriend_item_ivHeadImg);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.addfriend_item_tvName);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.addfriend_item_tvTime);
			viewHolder.tvEnterprise = (TextView) convertView
					.findViewById(R.id.addfriend_item_tvEnterprise);
			viewHolder.tvAttach = (TextView) convertView
					.findViewById(R.id.addfriend_item_tvAttach);
			viewHolder.tvCancel = (TextView) convertView
					.findViewById(R.id.addfriend_item_tvCancel);
			viewHolder.tvCommit = (TextView) convertView
					.findViewById(R.id.addfriend_item_tvCommit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AddFriendViewHolder) convertView.getTag();
		}
		// The click listeners are set again on every bind so that a recycled row acts on its
		// current item, not on the one it showed before.
		final FriendRequestNoticeInfo nInfo = addList.get(position);
		viewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(nInfo
				.getSenderHeadNavPath()));
		viewHolder.tvName.setText(nInfo.getSenderName());
		viewHolder.tvTime.setText(TimeTool.getGeneralTime(nInfo.getNotiTime()));
		viewHolder.tvEnterprise.setText(nInfo.getEuserName());
		// Visibility is set on both branches because a recycled row may still be hidden from an
		// earlier item with no note.
		if (StringUtil.isEmpty(nInfo.getAddDescripting())) {
			viewHolder.tvAttach.setVisibility(View.GONE);
		} else {
			viewHolder.tvAttach.setVisibility(View.VISIBLE);
			viewHolder.tvAttach.setText("附言：" + nInfo.getAddDescripting());
		}
		viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ignoreFriend(nInfo);
			}
		});
		viewHolder.tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is remembered so that removeData(null), called after AddFriendActivity
				// returns, knows which row to remove.
				nowOPNotice = nInfo;
				Intent intent = new Intent(context, AddFriendActivity.class);
				// The extras carry the sender and request ids plus display fields, and request
				// code 1 identifies this launch in the host's onActivityResult.
				intent.putExtra("mode", 1);
				intent.putExtra("uid", nInfo.getSenderId());
				intent.putExtra("requestId", nInfo.getNotiSvrId());
				intent.putExtra("headNavPath", nInfo.getSenderHeadNavPath());
				intent.putExtra("nickname", nInfo.getSenderName());
				intent.putExtra("euserName", nInfo.getEuserName());
				((Activity) context).startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}

	/**
	 * 直接删除item的数据
	 */
	public void removeData(FriendRequestNoticeInfo notice) {
		FriendRequestNoticeInfo info = null;
		// A null argument means the row last opened through accept; otherwise the given row is
		// removed.
		if (notice == null) {
			info = nowOPNotice;
		} else {
			info = notice;
		}
		addList.remove(info);
		notifyDataSetChanged();
		// With rows left, the first one and the count are reported; an empty list reports null and
		// 0.
		if (addList.size() > 0) {
			NoticeInfoManager.getInstance().setNoticeMsgShow(
					addList.get(0), addList.size(), 2);
		} else {
			NoticeInfoManager.getInstance().setNoticeMsgShow(null, 0, 2);
		}
	}

	/**
	 * 忽略消息
	 * @param nInfo
	 */
	private void ignoreFriend(final FriendRequestNoticeInfo nInfo) {
		new Thread() {

			public void run() {
				// flag stays false when the call throws, so an exception and a refused request
				// both end in the same toast.
				boolean flag = false;
				try {
					flag = noticeService
							.ignoreFriendRequest(nInfo.getSenderId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (flag) {
					// Posting moves the list change and the toast onto the handler's thread, away
					// from this worker thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							removeData(nInfo);
						}
					});
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}.start();
	}

	private class AddFriendViewHolder {
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvEnterprise;
		public TextView tvAttach;
		public TextView tvCancel;
		public TextView tvCommit;
	}
}
