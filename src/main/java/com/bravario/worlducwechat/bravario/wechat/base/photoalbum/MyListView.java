/*
 * Turns RefreshListView's combined refresh-and-load callback into a single onRefresh listener, and
 * offers notifyRefreshFinished under the name onRefreshComplete.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.content.Context;
import android.util.AttributeSet;

import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;

/**
 * 下拉刷新的相册列表：刷新头是第0行，所以数据行的position要减一
 */
public class MyListView extends RefreshListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(final OnRefreshListener listener) {
		setOnListViewOPListener(new OnListViewOPListener() {
			@Override
			public void onRefresh() {
				// Called directly, so the listener passed in must not be null.
				listener.onRefresh();
			}

			@Override
			public void onLoading() {
				// 相册一次全部加载，没有加载更多
			}
		});
	}

	/** 刷新完成，收起刷新头 */
	public void onRefreshComplete() {
		notifyRefreshFinished();
	}
}
