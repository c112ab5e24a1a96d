/*
 * Feeds a SparseArray of columns to the drag-sort list, one row per entry in ascending key order,
 * each showing the column's name. Rows are reused through a tag that holds their views.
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

public class ColumnsManagerListAdapter extends BaseAdapter {
    private SparseArray<ColumnInfo> columnInfos;
    private LayoutInflater inflater;

    public ColumnsManagerListAdapter(Context context, SparseArray<ColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the map; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void refreshData(SparseArray<ColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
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
        // Ids are positions, so they change whenever entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColumnsGragsortHandler cgHandler;
        if (convertView == null) {
            cgHandler = new ColumnsGragsortHandler();
            // Inflated with no parent; the handle and delete views are looked up here, but only
            // the name text is set for each row.
            convertView = inflater.inflate(R.layout.columns_item_gragsort, null);
            cgHandler.ivGragHandle = (ImageView) convertView.findViewById(R.id.item_columns_ivGragHandle);
            cgHandler.tvColumnName = (TextView) convertView.findViewById(R.id.item_columns_tvColumnName);
            cgHandler.ivDelete = (ImageView) convertView.findViewById(R.id.item_columns_ivDelete);
            convertView.setTag(cgHandler);
        } else {
            cgHandler = (ColumnsGragsortHandler) convertView.getTag();
        }

        ColumnInfo columnInfo = columnInfos.valueAt(position);
        cgHandler.tvColumnName.setText(columnInfo.getMenuname());

        return convertView;
    }

    public static final class ColumnsGragsortHandler {
        public ImageView ivGragHandle;
        public ImageView ivDelete;
        public TextView tvColumnName;
    }

}
