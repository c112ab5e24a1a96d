/*
 * Draws each BaseNoticeInfo row of the notice list. Each row shows the sender's head image decoded
 * from a local file path, the sender's name, a formatted time, a new-notice flag and the
 * description as plain text. Tapping the head image or the name opens the sender's page through
 * GlobalSet. Row views are reused through a view holder stored in each view's tag.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;

import java.util.List;

/**  
 *基础消息的适配器
 */
public class BaseNoticeListAdapter extends BaseAdapter {

	private List<BaseNoticeInfo> dataList;
	private Context context;

	public BaseNoticeListAdapter(Context context, List<BaseNoticeInfo> addList) {
		this.dataList = addList;
		this.context = context;
	}

	/**
	 * 刷新全部列表
	 * 
	 * @param dataList
	 * @return void
	 */
	public void refreshAll(List<BaseNoticeInfo> dataList) {
		// The reference is replaced rather than copied; BaseNoticeListActivity passes the same
		// list it has just changed.
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * 放回数据数量
	 */
	public int getCount() {
		// A null list counts as zero rows.
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		AddFriendViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view; its child views are cached in
		// the tag for later binds.
		if (convertView == null) {
			viewHolder = new AddFriendViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.notice_item_basenotice, null);
			viewHolder.ivHeadImg = (ImageView) convertView
					.findViewById(R.id.basenotice_item_ivHeadImg);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.basenotice_item_tvName);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.basenotice_item_tvTime);
			viewHolder.ivNewFlag = (ImageView) convertView
					.findViewById(R.id.basenotice_item_ivNewFlag);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.basenotice_item_tvContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AddFriendViewHolder) convertView.getTag();
		}

		BaseNoticeInfo nInfo = dataList.get(position);

		// The file is decoded on the UI thread at every bind. If the file cannot be decoded,
		// decodeFile returns null and the image is cleared.
		viewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(nInfo
				.getSenderHeadNavPath()));
		viewHolder.tvName.setText(nInfo.getSenderName());
		viewHolder.tvTime.setText(TimeTool.getGeneralTime(nInfo.getNotiTime()));

		// 是否是新通知
		if (!nInfo.isRead()) {
			// Unread notices show the flag; INVISIBLE rather than GONE keeps the row layout from
			// shifting when the flag is hidden.
			viewHolder.ivNewFlag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivNewFlag.setVisibility(View.INVISIBLE);
		}
		// fromHtml followed by toString removes the markup and keeps only the text.
		viewHolder.tvContent
				.setText(Html.fromHtml(nInfo.getBindDesciption()).toString());
		// 设置点击头像时转到用户的主页
		GlobalSet.setIntoIndex(viewHolder.ivHeadImg, context,
				nInfo.getSenderId());

		// The name gets the same sender-page click as the head image.
		GlobalSet.setIntoIndex(viewHolder.tvName, context, nInfo.getSenderId());
		return convertView;
	}

	private class AddFriendViewHolder {
		public ImageView ivHeadImg;
		public TextView tvName;
		public TextView tvTime;
		public ImageView ivNewFlag;
		public TextView tvContent;
	}

}
