/*
 * Backs the first-level column list. Rows come from a SparseArray read by index, so they appear in
 * ascending key order. The one row whose position was last passed to clickItem shows its marker
 * image and a highlight background. Row views are reused through a view holder kept in each view's
 * tag.
 */
package com.bravario.worlducwechat.bravario.wechat.base.columns;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;

public class ColumnsSelectOneLevelListAdapter extends BaseAdapter
{
	/**
	 * -1 matches no position, since positions start at 0, so no row is highlighted until clickItem
	 * is called.
	 */
	private int clickPosition = -1;
	private LayoutInflater inflater;
	private SparseArray<ColumnInfo> columnInfos;
	
	
	public ColumnsSelectOneLevelListAdapter(Context context,SparseArray<ColumnInfo> columnInfos) {
		this.columnInfos = columnInfos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Only stores the position; the caller must call notifyDataSetChanged so the visible rows
	 * redraw with the new highlight.
	 */
	public void clickItem(int position){
		this.clickPosition = position;
	}
	@Override
	public int getCount() {
		return columnInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// valueAt reads by index, not by key. With keys {3, 8, 15}, position 1 returns the value
		// under key 8. Valid positions are 0 to size()-1.
		return columnInfos.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		SelectOneLevelColumnViewHolder olcvViewHolder = null;
		// A null convertView means a new row is inflated and its holder attached. Otherwise the
		// holder is taken from the reused view's tag, which skips the findViewById lookups.
		if (convertView == null) 
		{
			olcvViewHolder = new SelectOneLevelColumnViewHolder();
			convertView = inflater.inflate(R.layout.columns_item_selectonelevel,null);
			olcvViewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.item_columns_ivHeadImg);
			olcvViewHolder.tvColumnName = (TextView) convertView.findViewById(R.id.item_columns_tvColumnName);
			convertView.setTag(olcvViewHolder);
		}
		else
		{
			olcvViewHolder = (SelectOneLevelColumnViewHolder) convertView.getTag();
		}
		
		ColumnInfo columnInfo = columnInfos.valueAt(position);
		// Both branches set the visibility and the background, because a reused row may still
		// carry the highlight of the row it showed before.
		if(clickPosition==position){
			olcvViewHolder.ivHeadImg.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
		}else{
			olcvViewHolder.ivHeadImg.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		olcvViewHolder.tvColumnName.setText(columnInfo.getMenuname());
		return convertView;
	}
	
	
	
	public final static class SelectOneLevelColumnViewHolder
	{
		public ImageView ivHeadImg;
		public TextView tvColumnName;
	}
	
}
