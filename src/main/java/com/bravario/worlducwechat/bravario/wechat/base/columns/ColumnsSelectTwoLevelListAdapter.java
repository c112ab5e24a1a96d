/*
 * Backs the second-level list, which shows the children of the first-level item selected in the
 * left list. The row marked as last chosen comes from a two-element array shared with the owner:
 * [0] holds a first-level position and [1] holds a second-level position. A row shows its marker
 * only when the current first-level position, set through setOneLevelPoint, equals [0] and the
 * row's own position equals [1]. The array is held by reference, so the owner's later writes show
 * on the next redraw.
 */
package com.bravario.worlducwechat.bravario.wechat.base.columns;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;

public class ColumnsSelectTwoLevelListAdapter extends BaseAdapter
{
	/**
	 * First-level position whose children are shown now; -1 until setOneLevelPoint is called.
	 */
	private int onePoint = -1;
	private LayoutInflater inflater;
	private SparseArray<ColumnInfo> columnInfos;
	/**
	 * Must have at least two elements; it is stored as the same array object the caller passed,
	 * not a copy.
	 */
	private int[] putPoint;
	
	public ColumnsSelectTwoLevelListAdapter(Context context,SparseArray<ColumnInfo> columnInfos,int[] putPoint) {
		this.columnInfos = columnInfos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.putPoint = putPoint;
	}
	
	/**
	 * Call this before refreshData, because refreshData redraws right away using this value.
	 */
	public void setOneLevelPoint(int point){
		onePoint = point;
	}
	
	/**
	 * Replaces the whole data set and redraws. An empty array clears the list, and getCount needs
	 * a non-null array.
	 */
	public void refreshData(SparseArray<ColumnInfo> nullColumns){
		columnInfos = nullColumns;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return columnInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return columnInfos.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		SelectTwoLevelColumnViewHolder tlcvViewHolder = null;
		if (convertView == null) 
		{
			tlcvViewHolder = new SelectTwoLevelColumnViewHolder();
			convertView = inflater.inflate(R.layout.columns_item_selecttwolevel,null);
			tlcvViewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.item_columns_ivHeadImg);
			tlcvViewHolder.tvColumnName = (TextView) convertView.findViewById(R.id.item_columns_tvColumnName);
			convertView.setTag(tlcvViewHolder);
		}
		else
		{
			tlcvViewHolder = (SelectTwoLevelColumnViewHolder) convertView.getTag();
		}
		
		ColumnInfo columnInfo = columnInfos.valueAt(position);
		tlcvViewHolder.tvColumnName.setText(columnInfo.getMenuname());
		// With putPoint {2, 1} and onePoint 2, only row 1 shows the marker; with onePoint 3, no
		// row does. If onePoint and putPoint[0] are both -1, the outer test passes, but
		// putPoint[1] is then -1, so no row matches.
		if(onePoint==putPoint[0]){
			if(position==putPoint[1]){
				tlcvViewHolder.ivHeadImg.setVisibility(View.VISIBLE);
			}else{
				tlcvViewHolder.ivHeadImg.setVisibility(View.INVISIBLE);
			}
		}else{
			// Hidden explicitly so a reused row does not keep an earlier marker.
			tlcvViewHolder.ivHeadImg.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}
	
	public final static class SelectTwoLevelColumnViewHolder
	{
		public ImageView ivHeadImg;
		public TextView tvColumnName;
	}
	
}
