/*
 * Lists second-level columns with their name and content count, and marks the selected one. The
 * selection lives in the caller's putBlackPoint array as a first-level and a second-level
 * position. onePoint holds the first-level position this list currently shows, and a row is marked
 * only when both positions match.
 */
package com.bravario.worlducwechat.bravario.wechat.base.columns;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.model.ColumnInfo;

public class ColumnsPopTwoLevelListAdapter extends BaseAdapter {
    private SparseArray<ColumnInfo> columnInfos;
    private LayoutInflater inflater;

    private int onePoint = -1;
    /**
     * The array reference is kept, not copied, so the caller's later writes to it change which row
     * is marked on the next bind.
     */
    private int[] putBlackPoint;// 二级点击定位：[0]为一级位置，[1]为二级位置

    public ColumnsPopTwoLevelListAdapter(Context context, SparseArray<ColumnInfo> columnInfos, int[] putBlackPoint) {
        this.columnInfos = columnInfos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.putBlackPoint = putBlackPoint;
    }

    public void refreshData(SparseArray<ColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; call it before refreshData or a notify so the new point is used.
     */
    public void setOneLevelPoint(int onePoint) {
        this.onePoint = onePoint;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TwoLevelColumnViewHolder tlcvViewHolder;
        if (convertView == null) {
            tlcvViewHolder = new TwoLevelColumnViewHolder();
            convertView = inflater.inflate(R.layout.columns_item_poptwolevel, null);
            tlcvViewHolder.tvColumnName = (TextView) convertView.findViewById(R.id.item_columns_tvColumnName);
            tlcvViewHolder.tvColumnNum = (TextView) convertView.findViewById(R.id.item_columns_tvColumnNum);
            convertView.setTag(tlcvViewHolder);
        } else {
            tlcvViewHolder = (TwoLevelColumnViewHolder) convertView.getTag();
        }

        ColumnInfo columnInfo = columnInfos.valueAt(position);
        tlcvViewHolder.tvColumnName.setText(columnInfo.getMenuname());
        // The count is followed by " >", so 12 shows as "12 >".
        tlcvViewHolder.tvColumnNum.setText(columnInfo.getContentCount() + " >");
        // E.g. with putBlackPoint {2, 1}, onePoint 2 turns row 1 grey and onePoint 0 marks no row.
        // Every branch sets a background, so recycled views lose old marks.
        if (onePoint == putBlackPoint[0]) {// 二级的一级点击与放入集合的一级点击一致
            if (position == putBlackPoint[1]) {
                convertView.setBackgroundColor(Color.parseColor("#e1e1e1"));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {// 二级的一级点击与放入集合的一级点击不一致
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }


    public static final class TwoLevelColumnViewHolder {
        public TextView tvColumnName;
        public TextView tvColumnNum;
    }

}
