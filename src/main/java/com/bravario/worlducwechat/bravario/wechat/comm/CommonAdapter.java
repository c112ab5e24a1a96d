/*
 * Base for list adapters backed by a List. Counting, item lookup and row creation are done here,
 * and a subclass only fills a ViewHolder for one item in convert. getView hands the recycled row
 * and the item layout to ViewHolder.get and returns that holder's view.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类只需实现convert，用ViewHolder把一条数据绑定到条目布局上
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and getItem is not reached.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 替换数据并刷新列表
     */
    public void onDataChange(List<T> datas) {
        // The caller's list is kept by reference, not copied, so later edits to it appear after
        // the next refresh.
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public abstract void convert(ViewHolder holder, T data);
}
