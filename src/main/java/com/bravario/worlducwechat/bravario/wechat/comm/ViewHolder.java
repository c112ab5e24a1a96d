/*
 * Holder for adapter rows. get either inflates a new row and tags it with a new holder, or takes
 * the holder back from a recycled row's tag. getView caches lookups in a SparseArray keyed by id.
 * The setters fetch views through that cache and return this so calls can be chained.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 通用列表条目的ViewHolder：条目View以本对象为tag，按id查找过的控件缓存起来，每行每个id只findViewById一次
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private final Context mContext;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mContext = context;
        this.mPosition = position;
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the row, because the adapter returns the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 复用convertView中的ViewHolder，只更新位置；convertView为空时新建
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // convertView must have been made by this class: any other tag throws ClassCastException,
        // and a null tag makes the next line throw.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Only the position changes on reuse; the cached child views still belong to this same
        // row.
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPostion() {
        return mPosition;
    }

    /**
     * 通过控件的id获取控件，没有则加入缓存
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // An id that is absent from the row yields null, and because the cache then holds
            // null, that id is looked up again on every call.
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 设置文字，点击后进入该用户（uid）的主页
     */
    public ViewHolder setTextBravarioClick(int viewId, CharSequence text, int uid) {
        TextView tv = getView(viewId);
        tv.setText(text);
        // Uses the context given when the holder was created, not one passed to later get calls.
        GlobalSet.setIntoIndex(tv, mContext, uid);
        return this;
    }

    public ViewHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setProgressBar(int viewId, int progress, int max) {
        ProgressBar pb = getView(viewId);
        pb.setMax(max);
        pb.setProgress(progress);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }
}
