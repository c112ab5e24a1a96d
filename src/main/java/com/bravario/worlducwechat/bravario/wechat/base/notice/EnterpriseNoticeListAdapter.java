/*
 * Adapts a list of EnterpriseNoticeInfo to rows of R.layout.notice_item_enterprise, reusing
 * recycled row views through a ViewHolder stored as the view tag. Each row shows sender, title, a
 * general time string, HTML-rendered content and a new-message mark for unread notices.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;

import java.util.List;

public class EnterpriseNoticeListAdapter extends BaseAdapter {
	private List<EnterpriseNoticeInfo> dataList;
	private Context context;

	public EnterpriseNoticeListAdapter(Context context, List<EnterpriseNoticeInfo> addList) {
		this.dataList = addList;
		this.context = context;
	}

	/**
	 * Swaps the list reference and asks the ListView to redraw; the list activity passes its own
	 * dataList back in.
	 */
	public void refreshAll(List<EnterpriseNoticeInfo> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder in the tag, so views are looked up only
		// once per inflated row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.notice_item_enterprise, null);
			viewHolder.ivNewMsgFlag = (ImageView) convertView.findViewById(R.id.enterprise_item_ivNewMsgFlag);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.enterprise_item_tvName);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.enterprise_item_tvTime);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.enterprise_item_tvTitle);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.enterprise_item_tvContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EnterpriseNoticeInfo nInfo = dataList.get(position);
		viewHolder.tvName.setText(nInfo.getSenderName());
		viewHolder.tvTitle.setText(nInfo.getTitle());
		viewHolder.tvTime.setText(TimeTool.getGeneralTime(nInfo.getNotiTime()));
		// Content is parsed as HTML, so tags in it are rendered as formatting rather than shown as
		// text.
		viewHolder.tvContent.setText(Html.fromHtml(nInfo.getContent()));

		if (!nInfo.isRead()) {
			viewHolder.ivNewMsgFlag.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the mark's space, so row layout does not shift
			// between read and unread.
			viewHolder.ivNewMsgFlag.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView ivNewMsgFlag;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvTitle;
		public TextView tvContent;
	}
}
