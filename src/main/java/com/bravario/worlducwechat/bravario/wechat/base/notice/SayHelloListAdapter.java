/*
 * Shows greeting requests with avatar, name, enterprise name and time, plus one button to ignore
 * and one to reply. Either button calls the notice service on a new thread for the sender's id.
 * The result is posted back through the handler given to the constructor, which must run on the UI
 * thread. On success, every row from that sender is removed from the list, which the activity
 * shares. NoticeInfoManager then gets the new first item and count with type 0; on failure a toast
 * names the action that failed.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.content.Context;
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
import com.bravario.worlducwechat.bravario.util.TimeTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 打招呼 的列表 adapter
 * 
 */
public class SayHelloListAdapter extends BaseAdapter {

	private List<HelloNoticeInfo> helloList;
	private Context context;
	private NoticeService noticeService;
	private Handler handler;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param helloList
	 * @param noticeService
	 * @param handler
	 */
	public SayHelloListAdapter(Context context,
			List<HelloNoticeInfo> helloList, NoticeService noticeService,
			Handler handler) {
		this.helloList = helloList;
		this.context = context;
		this.noticeService = noticeService;
		this.handler = handler;
	}

	/**
	 * 刷新所有信息
	 * 
	 * @param helloList
	 */
	public void refreshAll(List<HelloNoticeInfo> helloList) {
		this.helloList = helloList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView index the list directly.
		return helloList == null ? 0 : helloList.size();
	}

	@Override
	public Object getItem(int position) {
		return helloList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SayHelloViewHolder shViewHolder = null;
		// The views are looked up only when a row is first inflated, then cached in the tag for
		// recycled rows.
		if (convertView == null) {
			shViewHolder = new SayHelloViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item_sayhello, null);
			shViewHolder.ivHeadImg = (ImageView) convertView
					.findViewById(R.id.sayhello_item_ivHeadImg);
			shViewHolder.tvName = (TextView) convertView
					.findViewById(R.id.sayhello_item_tvName);
			shViewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.sayhello_item_tvTime);
			shViewHolder.tvEnterprise = (TextView) convertView
					.findViewById(R.id.sayhello_item_tvEnterprise);
			shViewHolder.tvCancel = (TextView) convertView
					.findViewById(R.id.sayhello_item_tvCancel);
			shViewHolder.tvCommit = (TextView) convertView
					.findViewById(R.id.sayhello_item_tvCommit);
			convertView.setTag(shViewHolder);
		} else {
			shViewHolder = (SayHelloViewHolder) convertView.getTag();
		}
		// The listeners are set on every bind so that a recycled row acts on the sender it now
		// shows.
		final HelloNoticeInfo hInfo = helloList.get(position);
		shViewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(hInfo
				.getSenderHeadNavPath()));
		shViewHolder.tvName.setText(hInfo.getSenderName());
		shViewHolder.tvEnterprise.setText(hInfo.getEuserName());
		shViewHolder.tvTime.setText(TimeTool.getGeneralTime(hInfo.getNotiTime()));
		shViewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel ignores the greeting, while commit below replies to it through
				// agreeSayHello.
				replyORisIgnore(hInfo.getSenderId(), true);
			}
		});
		shViewHolder.tvCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replyORisIgnore(hInfo.getSenderId(), false);
			}
		});
		return convertView;
	}

	/**
	 * 回复或忽略消息
	 * @param uid
	 * @param isIgnore
	 */
	private void replyORisIgnore(final int uid, final boolean isIgnore) {
		new Thread() {

			public void run() {
				// flag stays false when the service throws, so an exception is handled as a failed
				// call.
				boolean flag = false;
				try {
					if (isIgnore) {
						flag = noticeService.ignoreSayHello(uid);
					} else {
						flag = noticeService.agreeSayHello(uid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (flag) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Matching rows are collected first and removed afterwards, because
							// removing from helloList while looping over it with for-each would
							// throw ConcurrentModificationException. Every row from the same
							// sender goes, not just the one tapped.
							List<HelloNoticeInfo> removeList = new ArrayList<HelloNoticeInfo>();
							for (HelloNoticeInfo hni : helloList) {
								if (hni.getSenderId() == uid) {
									removeList.add(hni);
								}
							}
							for (HelloNoticeInfo reList : removeList) {
								helloList.remove(reList);
							}
							notifyDataSetChanged();
							// With rows left, the first one and the count are reported; an empty
							// list reports null and 0.
							if (helloList.size() > 0) {
								NoticeInfoManager.getInstance().setNoticeMsgShow(helloList.get(0), 
										helloList.size(), 0);
							} else {
								NoticeInfoManager.getInstance().setNoticeMsgShow(null, 
										0, 0);
							}
						}
					});
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							// The message tells whether ignoring or replying failed.
							Toast.makeText(context,
									(isIgnore ? "忽略失败" : "回复失败"), Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}.start();
	}

	private class SayHelloViewHolder {
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvEnterprise;
		public TextView tvCancel;
		public TextView tvCommit;
	}
}
