/*
 * Binds letter entries to reusable list rows that show the sender's head image, title, name,
 * formatted time and an unread marker. The activity swaps the list it draws from with refreshAll,
 * so one adapter can serve both the received and the sent lists.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;

import java.util.List;

public class LetterListAdapter extends BaseAdapter {
	private List<LetterNoticeInfo> dataList;
	private Context context;

	public LetterListAdapter(Context context, List<LetterNoticeInfo> dataList) {
		this.dataList = dataList;
		this.context = context;
	}

	/**
	 * Keeps a reference to the given list instead of a copy, so later additions to that list show
	 * on the next notifyDataSetChanged.
	 */
	public void refreshAll(List<LetterNoticeInfo> addList) {
		this.dataList = addList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still index the list directly.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position, so it changes when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrivateLetterViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is passed in, and its child views are
		// cached in the tag so they are not looked up again.
		if (convertView == null) {
			viewHolder = new PrivateLetterViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.notice_item_letter_listitem, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.item_letter_listitem_tvTitle);
			viewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.item_letter_listitem_ivHeadImg);
			viewHolder.ivNewMsgFlag = (ImageView) convertView.findViewById(R.id.item_letter_listitem_ivNewMsgFlag);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.item_letter_listitem_tvName);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.item_letter_listitem_tvContent);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.item_letter_listitem_tvTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PrivateLetterViewHolder) convertView.getTag();
		}

		LetterNoticeInfo nInfo = dataList.get(position);
		// The head image is decoded from its file on every bind on the UI thread. If decodeFile
		// returns null, the row's image is cleared.
		viewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(nInfo.getSenderHeadNavPath()));
		viewHolder.tvTitle.setText(nInfo.getTitle());
		viewHolder.tvName.setText(nInfo.getSenderName());
		viewHolder.tvTime.setText(TimeTool.getGeneralTime(nInfo.getNotiTime()));
		// INVISIBLE rather than GONE keeps the marker's space, so read and unread rows line up.
		if (nInfo.isRead()) {
			viewHolder.ivNewMsgFlag.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.ivNewMsgFlag.setVisibility(View.VISIBLE);
		}
		// The body is never shown in the list; every row shows the same fixed prompt.
		viewHolder.tvContent.setText("点击查看详细内容");
		return convertView;
	}

	private class PrivateLetterViewHolder {
		public TextView tvTitle;
		public ImageView ivHeadImg;
		public ImageView ivNewMsgFlag;
		public TextView tvName;
		public TextView tvContent;
		public TextView tvTime;
	}

}
