/*
 * Lists first-level columns by name in ascending key order and marks one chosen row with a light
 * grey background. clickItem stores that row's position, and getView compares each row with it as
 * the row is bound.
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

public class ColumnsPopOneLevelListAdapter extends BaseAdapter {
    private SparseArray<ColumnInfo> columnInfos;
    private LayoutInflater inflater;

    /**
     * -1 means no row is marked. The mark is a position, so it stays on the same row index when
     * the data changes.
     */
    private int clickItem = -1;;

    public ColumnsPopOneLevelListAdapter(Context context, SparseArray<ColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Redraws at once, unlike the drag-sort adapter's refreshData.
     */
    public void refreshData(SparseArray<ColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the new mark shows on the next bind.
     */
    public void clickItem(int position) {
        clickItem = position;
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
        OneLevelColumnViewHolder olcvViewHolder;
        if (convertView == null) {
            olcvViewHolder = new OneLevelColumnViewHolder();
            convertView = inflater.inflate(R.layout.columns_item_poponelevel, null);
            olcvViewHolder.tvColumnName = (TextView) convertView.findViewById(R.id.item_columns_tvColumnName);
            convertView.setTag(olcvViewHolder);
        } else {
            olcvViewHolder = (OneLevelColumnViewHolder) convertView.getTag();
        }

        ColumnInfo columnInfo = columnInfos.valueAt(position);
        olcvViewHolder.tvColumnName.setText(columnInfo.getMenuname());
        // Both branches set the background, because a reused view keeps the color of the row it
        // last showed.
        if (clickItem == position) {
            convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    public static final class OneLevelColumnViewHolder {
        public TextView tvColumnName;
    }

}
