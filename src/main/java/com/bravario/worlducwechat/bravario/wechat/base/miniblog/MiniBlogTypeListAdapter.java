/*
 * Adapter for the blog type list in the type popup. refreshData pulls the current types from the
 * MiniBlogDataManager singleton and rebuilds the list with a made-up "全部微博" row first, id -1,
 * whose count sums all the others. A row click reads the type id back from the name view's tag,
 * stores it in the same data manager, then sends message 6 to the handler given to the
 * constructor.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:  微博分类适配器
 */
public class MiniBlogTypeListAdapter extends BaseAdapter {
    /**
     * 关键变量、UI变量
     */
    LayoutInflater mInflater;
    /**
     * Empty until refreshData runs, so the list shows no rows before then.
     */
    private List<MiniBlogType> mBlogTypes;
    private Handler handler;
    MiniBlogDataManager dataManager;

    @Override
    public int getCount() {
        return mBlogTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mBlogTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private final class viewHolder {
        TextView miniBlog_typeName;
        TextView miniBlog_type_miniBlogNum;
    }

    /**
     * 关键方法
     *
     * @param context
     * @param handler
     */
    public MiniBlogTypeListAdapter(Context context,
                                   Handler handler) {
        super();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBlogTypes = new ArrayList<MiniBlogType>();
        this.handler = handler;
        dataManager = MiniBlogDataManager.getInstance();
    }

    /**
     * 从数据管理器取最新分类并刷新
     */
    public void refreshData() {
        List<MiniBlogType> blogTypes = dataManager.getMiniBlogTypeInfors();
        setData(blogTypes);
        notifyDataSetChanged();
    }

    /**
     * 设置数据，在列表首位加入汇总所有分类微博数的“全部微博”项
     * @param blogTypes
     */
    private void setData(List<MiniBlogType> blogTypes) {
        // A fresh list is built each time, so the list from the data manager is not altered and
        // the summary row always sits at position 0. Example: types with counts 2 and 5 give three
        // rows, the first showing 7; an empty input leaves only the summary row, with 0.
        mBlogTypes = new ArrayList<MiniBlogType>();
        MiniBlogType allTypeInfor = new MiniBlogType();
        allTypeInfor.setTypeName("全部微博");
        allTypeInfor.setTypeId(-1);
        int contentCount=0;
        // A null list from the data manager would throw here.
        for (MiniBlogType typeInfor : blogTypes) {
             contentCount+=typeInfor.getContentCount();
        }
        allTypeInfor.setContentCount(contentCount);
        mBlogTypes .add(allTypeInfor);
        mBlogTypes.addAll(blogTypes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            // 得到InflaterView
            convertView = mInflater.inflate(R.layout.miniblog_item_type, null);
            // 创建ViewHolder
            holder = new viewHolder();
            // 初始化UI控件
            holder.miniBlog_typeName = (TextView) convertView.findViewById(R.id.miniBlogTypeItem_tvTypeName);

            holder.miniBlog_type_miniBlogNum = (TextView) convertView.findViewById(R.id.miniBlogTypeItem_tvMiniBlogNum);

            // 填充holder
            convertView.setTag(holder);
        } else {
            // 得到ViewHolder
            holder = (viewHolder) convertView.getTag();
        }
        MiniBlogType miniBlogType = mBlogTypes.get(position);
        initView(holder, miniBlogType);
        convertView.setTag(holder);
        convertView.setOnClickListener(clickListener);
        return convertView;
    }
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The click lands on the whole row, so the id is fetched from the name view, whose tag
            // initView set; for the summary row it is -1.
            View tv = v.findViewById(R.id.miniBlogTypeItem_tvTypeName);
            int typeId=(Integer) tv.getTag();
            // The id is stored before the message goes out, so whatever handles code 6 can read it
            // from the data manager.
            dataManager.setBlogsTypeId(typeId);
            handler.sendEmptyMessage(6);
        }
    };

    private void initView(viewHolder holder, MiniBlogType miniBlogType) {
        holder.miniBlog_typeName.setText(miniBlogType.getTypeName());
        holder.miniBlog_typeName.setTag(miniBlogType.getTypeId());
        // The count is turned into a string first, since an int passed to setText would be taken
        // as a string resource id.
        String miniBlogNum=miniBlogType.getContentCount()+"";
        holder.miniBlog_type_miniBlogNum.setText(miniBlogNum);
    }
}
