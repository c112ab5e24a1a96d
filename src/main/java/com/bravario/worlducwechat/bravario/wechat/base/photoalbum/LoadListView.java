/*
 * A ListView whose footer asks for the next page when the user stops scrolling at the very end.
 * onScroll records the last visible index and the total count. onScrollStateChanged then calls
 * ILoadListener.onLoad, once per stop at the bottom, while no load is running. The caller must
 * call loadComplete to hide the progress and allow the next load.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;

/**
 * 滑到底部停下时加载下一页的ListView，加载中在底部显示进度
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

	public interface ILoadListener {
		void onLoad();
	}

	private View footer;// 底部加载布局
	/**
	 * Includes the footer row, so it equals lastVisibleItem exactly when the footer is on screen.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	/** 正在加载时为true，避免重复请求下一页 */
	private boolean isLoading = false;
	private ILoadListener iLoadListener;

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// No footer in the layout editor, so footer stays null there.
		if (!isInEditMode()) {
			footer = LayoutInflater.from(context).inflate(R.layout.global_listview_footerview_load, null);
			footer.findViewById(R.id.footerview_tvLoadInfo).setVisibility(View.GONE);
			footer.findViewById(R.id.footerview_llLoadPB).setVisibility(View.GONE);
			addFooterView(footer, null, false);
		}
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只在用户滑到最后一行并停下时加载，数据变化引起的onScroll不会触发
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading && iLoadListener != null) {
				// Set before onLoad, so a load that calls loadComplete inside onLoad still ends
				// with isLoading false.
				isLoading = true;
				footer.findViewById(R.id.footerview_llLoadPB).setVisibility(View.VISIBLE);
				iLoadListener.onLoad();
			}
		}
	}

	public void setInterface(ILoadListener iLoadListener) {
		this.iLoadListener = iLoadListener;
	}

	/** 一页加载结束 */
	public void loadComplete() {
		isLoading = false;
		footer.findViewById(R.id.footerview_llLoadPB).setVisibility(View.GONE);
	}
}
