/*
 * Shows friend groups as rows with the group name, its member count in parentheses and a check
 * mark on the single selected row. The list is held by reference, so changes the activity makes to
 * that same list appear after notifyDataSetChanged.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;

import java.util.List;

/**
 * 选择好友分组适配器 适用页面：SelectFriendGroupActivity
 *
 */
public class SelectGroupAdapter extends BaseAdapter {
	private Context context;
	private List<GroupInfo> groups;
	/**
	 * -1 means no row is selected and no check mark is shown.
	 */
	private int selectPosition = -1;
	public SelectGroupAdapter(Context context, List<GroupInfo> groups) {
		super();
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置选中的Item
	 * @param positon 设置选中的Item
	 */
	public void setSelectItem(int positon){
		// Any value is accepted; a position outside the list simply marks no row, and the redraw
		// moves the mark.
		selectPosition = positon;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectGroupViewHolder sgvh = null;
		if (convertView == null) {
			sgvh = new SelectGroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.friends_item_selectgroup, null);
			sgvh.tvGroupName = (TextView) convertView.findViewById(R.id.item_selectGroup_tvGroupName);
			sgvh.ivSelect = (ImageView) convertView.findViewById(R.id.item_selectGroup_ivSelect);
			sgvh.tvCount = (TextView) convertView.findViewById(R.id.item_selectGroup_tvCount);
			convertView.setTag(sgvh);
		} else {
			sgvh = (SelectGroupViewHolder) convertView.getTag();
		}
		
		GroupInfo groupInfo = groups.get(position);
		
		sgvh.tvGroupName.setText(groupInfo.getGroupName());
		// A group with 5 members shows "(5)".
		sgvh.tvCount.setText("(" + groupInfo.getCount() + ")");
		if(selectPosition != -1 && selectPosition == position){
			sgvh.ivSelect.setVisibility(View.VISIBLE);
		} else {
			// Every unselected row is reset, so a recycled view never keeps an old mark; INVISIBLE
			// keeps the icon's space, so the row layout does not shift when selection changes.
			sgvh.ivSelect.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class SelectGroupViewHolder {
		public TextView tvGroupName;
		public ImageView ivSelect;
		public TextView tvCount;
	}
}
