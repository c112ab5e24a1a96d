/*
 * Adapter for the type management list, where each row shows a type name and a delete icon. Both
 * views are tagged with the type id, and every delete icon gets the one listener given to
 * setEachItemClickListener, which can read the id from the clicked icon's tag. That listener has
 * to be set before rows are bound; rows bound earlier keep the old one until they are bound again.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;

import java.util.List;

/**
 * @Description: 微博类型管理列表适配器
 */
public class MiniBlogTypeManagerListAdapter extends BaseAdapter {
    /**
     * 关键变量、UI变量
     */
    LayoutInflater mInflater;
    private List<MiniBlogType>mMiniBlogTypes;
    View.OnClickListener itemClickListener;
    private final class viewHolder {
        TextView miniBlog_typeName;
        ImageView miniBlog_typeManager_del;
    }

    /**
     * 关键方法
     *
     * @param context
     * @param miniBlogTypes
     */
    public MiniBlogTypeManagerListAdapter(Context context, List<MiniBlogType> miniBlogTypes) {
        super();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list is stored as is, not copied, so the caller's later changes show once
        // notifyDataSetChanged runs.
        mMiniBlogTypes =miniBlogTypes;
    }

    /**
     * Swaps in a new list reference and redraws; the old list is no longer read.
     */
    public void notifyRefresh(List<MiniBlogType> miniBlogTypes){
        mMiniBlogTypes=miniBlogTypes;

        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mMiniBlogTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mMiniBlogTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            // 得到InflaterView
            convertView = mInflater.inflate(R.layout.columns_item_gragsort, null);
            // 创建ViewHolder
            holder = new viewHolder();
            // 初始化UI控件
            holder.miniBlog_typeName = (TextView) convertView.findViewById(R.id.item_columns_tvColumnName);

            holder.miniBlog_typeManager_del= (ImageView) convertView.findViewById(R.id.item_columns_ivDelete);

            // 填充holder
            convertView.setTag(holder);
        } else {
            // 得到ViewHolder
            holder = (viewHolder) convertView.getTag();
        }

        MiniBlogType miniBlogType = mMiniBlogTypes.get(position);
        initView(holder, miniBlogType);
        convertView .setTag(holder);
        return convertView;
    }
    public void setEachItemClickListener(View.OnClickListener listener){
        itemClickListener=listener;
    }
    private void initView(viewHolder holder, MiniBlogType miniBlogType) {
        holder.miniBlog_typeName.setText(miniBlogType.getTypeName());
        // The listener is applied again on each bind, so a recycled row picks up whatever listener
        // is current.
        holder. miniBlog_typeManager_del.setOnClickListener(itemClickListener);//注册删除监听
        holder.miniBlog_typeName.setTag(miniBlogType.getTypeId());
        // The delete icon's tag tells the shared listener which type was tapped.
        holder.miniBlog_typeManager_del.setTag(miniBlogType.getTypeId());

    }
}
