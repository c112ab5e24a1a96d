/*
 * Adapter for a single-choice list of blog types shown when moving a blog. The selection is kept
 * as a type id, not a position: getView shows a row's check image only when its type id matches,
 * and a row click hides the image on every row view recorded so far, reads the id from the name
 * view's tag and shows the clicked row's image. The selection starts at id 0.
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

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:  移动微博时选择微博类型列表适配器
 */
public class MiniBlogSelectTypeListAdapter extends BaseAdapter {

    /**
     * 关键变量、UI变量
     */
    LayoutInflater mInflater;
    private List<MiniBlogType> mMiniBlogTypes;
    Context context;
    /**
     * Holds the selected type id, even though the accessors below call it an index; it starts at
     * 0, so a type whose id is 0 starts out selected.
     */
    int selectedtypeId;
    ImageView selectedStateImageView;
    /**
     * Every view returned by getView, kept so a click can clear all check images; a recycled view
     * is added again each time it is rebound, and hiding it twice does no harm.
     */
    List<View> convertViews;
    private final class viewHolder {
        TextView miniblog_type;
        ImageView miniblog_img;
    }
    /**
     * 关键方法
     *
     * @param context
     * @param mMiniBlogTypes
     */
    public MiniBlogSelectTypeListAdapter(Context context,
                                         List<MiniBlogType> mMiniBlogTypes) {
        super();
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMiniBlogTypes = mMiniBlogTypes;
        selectedtypeId=0;
        convertViews=new ArrayList<View>();
    }

    public void notifyRefresh(List<MiniBlogType> miniBlogTypes) {
        mMiniBlogTypes = miniBlogTypes;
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

    /**
     * Returns the type id last chosen by a click or set by setSelectedItemIndex, not a list
     * position.
     */
    public int getSelectedItemIndex() {
        return selectedtypeId;
    }

    public void setSelectedItemIndex(int selectedtypeId) {
        this.selectedtypeId=selectedtypeId;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            // 得到InflaterView
            convertView = mInflater.inflate(R.layout.miniblog_item_move, null);
            // 创建ViewHolder
            holder =new viewHolder();
            // 初始化UI控件
            holder.miniblog_type=(TextView) convertView
                    .findViewById(R.id.miniblogItem_tvType);
            holder.miniblog_img=(ImageView) convertView
                    .findViewById(R.id.miniblogMoveItem_imgSelectedState);
            // 填充holder
            convertView.setTag(holder);
        } else {
            // 得到ViewHolder
            holder = (viewHolder) convertView.getTag();
        }

        MiniBlogType  typeInfor = mMiniBlogTypes.get(position);
        // initView first hides the check image, so a recycled row never keeps an old check; the
        // test below shows it again only for the match. Example: with id 3 selected, only the row
        // for type 3 shows its image.
        initView(holder, typeInfor);
        //设置每个item点击的监听器
        convertView.setOnClickListener(mOnClickItemListener);
        //初始化是否选择
        if (selectedtypeId==typeInfor.getTypeId()) {
            holder.miniblog_img.setVisibility(View.VISIBLE);

        }
        convertViews.add(convertView);
        return convertView;
    }

    private View.OnClickListener mOnClickItemListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            viewHolder holder=(viewHolder) v.getTag();
            // Clearing must come before showing this row's image, otherwise the loop would hide it
            // again.
            bianSelImage();//恢复所有view的状态
            // initView put the row's type id in this tag, so the cast to Integer reads that id
            // back.
            selectedtypeId=(Integer) holder.miniblog_type.getTag();
            //改变本View的状态并记住这个位置
            ImageView img=(ImageView) v.findViewById(R.id.miniblogMoveItem_imgSelectedState);
            selectedStateImageView=img;
            img.setVisibility(View.VISIBLE);

        }
    };
    private void bianSelImage() {
        for (View view : convertViews) {
            View convertView = view.findViewById(R.id.miniblogMoveItem_imgSelectedState);
            convertView.setVisibility(View.INVISIBLE);
        }

    }
    private void initView(viewHolder holder, MiniBlogType miniBlogType) {
        holder.miniblog_img.setVisibility(View.INVISIBLE);
        holder.miniblog_type.setText(miniBlogType.getTypeName());
        holder.miniblog_type.setTag(miniBlogType.getTypeId());// 将每个item的类型id保存在tag中
    }
}
