/*
 * A ListView with a pull-down header that triggers a refresh and a footer that shows load-more
 * progress or an end-of-content message. Touch events drive a four-state machine (DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING), and each transition goes through
 * changeHeadView, which updates the arrow, spinner and tip text. The header is shown or hidden by
 * its top padding: it starts at minus its measured height and follows the finger distance divided
 * by RATIO. Two posted runnables animate that padding back. onScroll asks the listener to load
 * more near the end of the list, and the caller ends a refresh with notifyRefreshFinished, which
 * collapses the header again.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravario.worlducwechat.R;

import java.util.Date;

/**
 * 可刷新、可加载的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "RefreshListView";

	private View bottomView;

	private LinearLayout llLoadPB;
	private TextView tvLoadInfo;

	private LinearLayout headView;
	private ImageView ivRefreshArrow;
	private ProgressBar pbRefreshRound;
	private TextView tvHeadTip;
	private TextView tvLastRefresh;

	private Context context;
	/**
	 * Y of the touch where tracking began; every header padding is derived from curY - startY.
	 */
	private int startY;
	/**
	 * Kept up to date by onScroll; a pull is only tracked while this is 0, meaning the header row
	 * is the first visible item.
	 */
	private int firstItemIndex;
	private boolean isRecored = false;
	private int headContentWidth;
	private int headContentHeight;

	private static final int RATIO = 3;// 实际手指拉动ListView  滑动距离的比例1/RATIO

	private static final int DONE = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int PULL_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private int refreshState;// 当前headview 状态

	private Animation pullAnim;
	private Animation reserveAnim;
	/**
	 * Set on reaching RELEASE_TO_REFRESH so that falling back to PULL_TO_REFRESH plays the reverse
	 * arrow rotation; cleared in DONE.
	 */
	private boolean isBack = false;

	/**
	 * Padding from which LessPaddingSetRunnable collapses the header (kept at or above
	 * -headContentHeight); moreDisPadding is the padding from which MorePaddingSetRunnable settles
	 * it at 0 (kept at or above 0).
	 */
	private int lessDisPadding;
	private int moreDisPadding;
	private LessPaddingSetRunnable lessPaddingSetRunnable;
	private MorePaddingSetRunnable morePaddingSetRunnable;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		// Skips inflating resources when the view is drawn in the layout editor preview.
		if (!isInEditMode()) {
			bottomView = LayoutInflater.from(context).inflate(
					R.layout.global_listview_footerview_load, null);
			llLoadPB = (LinearLayout) bottomView
					.findViewById(R.id.footerview_llLoadPB);
			tvLoadInfo = (TextView) bottomView
					.findViewById(R.id.footerview_tvLoadInfo);
			tvLoadInfo.setText("已加载所有内容");

			headView = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.global_listview_headerview_refresh, null);
			ivRefreshArrow = (ImageView) headView
					.findViewById(R.id.headerview_ivRefreshArrow);
			pbRefreshRound = (ProgressBar) headView
					.findViewById(R.id.headerview_pbRefreshRound);
			tvHeadTip = (TextView) headView
					.findViewById(R.id.headerview_tvHeadTip);
			tvLastRefresh = (TextView) headView
					.findViewById(R.id.headerview_tvLastRefresh);

			// The header is not laid out yet, so it is measured by hand; its height is needed to
			// hide it and to set the pull thresholds.
			measureView(headView);
			headContentWidth = headView.getMeasuredWidth();
			headContentHeight = headView.getMeasuredHeight();

			// A top padding of minus the header's own height pushes its content fully out of view.
			headView.setPadding(0, -headContentHeight, 0, 0);
			headView.invalidate();

			// Added as a non-selectable header, so it is list position 0; the footer is only added
			// later by showLoadingView or showLoadNotDataView.
			addHeaderView(headView, null, false);
			setOnScrollListener(this);
			pullAnim = AnimationUtils.loadAnimation(context,
					R.anim.arrow_rotate);
			reserveAnim = AnimationUtils.loadAnimation(context,
					R.anim.arrow_rotate_reverse);
			refreshState = DONE;
		}

	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED, so the width is not limited by the list; the height
		// is exact only for a positive layout height, otherwise unconstrained so wrap_content
		// gives the natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec); // 请求这个view的大小，进而onLayout()可以使用getWidth()和getHeight()方法来获取view的宽和高
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private static final int PRESET_COUNT = 5;// 当scroll接近底部的时候就开始load数据，不要等到scroll到最后才load

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;

		// 根据列表的滚动情况，判断是否滚到底部，并请求更多数据
		if (totalItemCount > 2) {
			// Example: with 20 items in total, onLoading fires once first + visible > 13. It is
			// called again on every scroll callback while in that range.
			if (firstVisibleItem + visibleItemCount > totalItemCount - PRESET_COUNT
					- 2) {
				onLoading();
			}
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press made while the list is at the top can start a pull.
			if (firstItemIndex == 0 ) {
				isRecored = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// On release, a short pull collapses the header, while a pull past the threshold
			// enters REFRESHING. It then animates from moreDisPadding down to 0 so the header
			// stays fully shown, and notifies the listener.
			isRecored = false;
			if (refreshState == PULL_TO_REFRESH) {
				refreshState = DONE;
				changeHeadView();
			} else if (refreshState == RELEASE_TO_REFRESH) {
				refreshState = REFRESHING;
				changeHeadView();
				if (morePaddingSetRunnable != null) {
					morePaddingSetRunnable.stop();
				}
				morePaddingSetRunnable = new MorePaddingSetRunnable(
						moreDisPadding);
				post(morePaddingSetRunnable);
				onRefreshing();
			} else if (refreshState == REFRESHING && firstItemIndex == 0) {
				if (morePaddingSetRunnable != null) {
					morePaddingSetRunnable.stop();
				}
				if (lessPaddingSetRunnable != null) {
					lessPaddingSetRunnable.stop();
				}
				morePaddingSetRunnable = new MorePaddingSetRunnable(
						moreDisPadding);
				post(morePaddingSetRunnable);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			int curY = (int) ev.getY();
			// Tracking can also start mid-gesture, when the list reaches the top while the finger
			// is moving.
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = curY;
			}
			if (isRecored) {

				// The state blocks below run in order, so a transition made in one block is
				// handled by the next block within the same move event.
				if (refreshState == DONE && curY - startY > 0) {
					refreshState = PULL_TO_REFRESH;
					changeHeadView();
				}
				if (refreshState == PULL_TO_REFRESH) {

					setSelection(0);// 让ListView一直显示在顶部，这样下拉到最下方的时候，listview就不会被拉动
					// Example: with a header height of 60, a 90px drag gives 90/3 - 60 = -30, so
					// half the header shows; at a 270px drag, 90 >= 60 * 1.5 switches to
					// RELEASE_TO_REFRESH.
					headView.setPadding(0, (curY - startY) / RATIO
							- headContentHeight, 0, 0);
					lessDisPadding = (curY - startY) / RATIO - headContentHeight;
					if (lessDisPadding <= -headContentHeight) {
						lessDisPadding = -headContentHeight;
					}

					if ((curY - startY) / RATIO >= headContentHeight * 1.5) {
						refreshState = RELEASE_TO_REFRESH;
						isBack = true;
						changeHeadView();
					} else if (curY - startY <= 0) {
						refreshState = DONE;
						changeHeadView();
					}
				}

				if (refreshState == RELEASE_TO_REFRESH) {
					setSelection(0);
					headView.setPadding(0, (curY - startY) / RATIO
							- headContentHeight, 0, 0);
					lessDisPadding = (curY - startY) / RATIO - headContentHeight;
					if (lessDisPadding <= -headContentHeight) {
						lessDisPadding = -headContentHeight;
					}
					// Example: a 300px drag gives 100 - 60 = 40px of stretch beyond the fully
					// shown header, which is animated away on release.
					moreDisPadding = (curY - startY) / RATIO - headContentHeight;
					if (moreDisPadding <= 0) {
						moreDisPadding = 0;
					}

					if ((curY - startY) / RATIO < headContentHeight * 1.5) {
						refreshState = PULL_TO_REFRESH;
						changeHeadView();
					}
				}

				// While refreshing, the header rests at padding 0, so extra pull adds drag/RATIO
				// on top of that.
				if (refreshState == REFRESHING && curY - startY > 0) {
					headView.setPadding(0, (curY - startY) / RATIO, 0, 0);
					lessDisPadding = (curY - startY) / RATIO;
					if (lessDisPadding <= -headContentHeight) {
						lessDisPadding = -headContentHeight;
					}
					moreDisPadding = (curY - startY) / RATIO;
					if (moreDisPadding <= 0) {
						moreDisPadding = 0;
					}
				}
			}
			break;
		}
		// The event is always passed on so the list still scrolls normally.
		return super.onTouchEvent(ev);
	}

	/**
	 * Collapses the header from disP to -headContentHeight over about 200 ms, re-posting itself
	 * every 16 ms until it gets there or is stopped.
	 */
	private class LessPaddingSetRunnable implements Runnable {

		private long startTime = -1;
		private int currentPadding = -1;
		private boolean canRunning = true;
		private Interpolator interpolator = new DecelerateInterpolator();
		private int disP;

		public LessPaddingSetRunnable(int disPadding) {
			this.disP = disPadding;
		}

		@Override
		public void run() {
			// The first run only records the start time, so movement begins on the next frame.
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {

				long normalizedTime = (System.currentTimeMillis() - startTime) * 1000 / 200;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				// Example: with disP 30 and height 60 at 100 ms, the fraction is 0.5,
				// DecelerateInterpolator gives 0.75, deltaP is round(90 * 0.75) = 68 and the
				// padding is -38.
				int deltaP = Math.round((disP + headContentHeight)
						* interpolator.getInterpolation(normalizedTime / 1000f));
				currentPadding = disP - deltaP;

				RefreshListView.this.headView
						.setPadding(0, currentPadding, 0, 0);
			}

			if (!canRunning || currentPadding <= -headContentHeight)
				stop();
			else
				postDelayed(this, 16L);
		}

		/**
		 * Callers stop the previous animation before posting a new one, so two runnables never set
		 * the padding at once.
		 */
		public void stop() {
			canRunning = false;
			RefreshListView.this.removeCallbacks(this);
		}
	}

	/**
	 * Settles the header from disP down to padding 0 (fully shown) with the same 200 ms
	 * decelerating timing.
	 */
	private class MorePaddingSetRunnable implements Runnable {
		private long startTime = -1;
		/**
		 * Starts at 1 so the first run, which only records the time, does not meet the stop
		 * condition.
		 */
		private int currentPadding = 1;
		private boolean canRunning = true;
		private Interpolator interpolator = new DecelerateInterpolator();
		private int disP = 0;

		public MorePaddingSetRunnable(int disPadding) {
			this.disP = disPadding;
		}

		@Override
		public void run() {
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {

				long normalizedTime = (System.currentTimeMillis() - startTime) * 1000 / 200;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				int deltaP = Math.round(disP
						* interpolator.getInterpolation(normalizedTime / 1000f));
				currentPadding = disP - deltaP;

				RefreshListView.this.headView
						.setPadding(0, currentPadding, 0, 0);
			}

			if (!canRunning || currentPadding <= 0)
				stop();
			else
				postDelayed(this, 16L);
		}

		public void stop() {
			canRunning = false;
			RefreshListView.this.removeCallbacks(this);
		}
	}

	// 根据当前状态更新headview
	private void changeHeadView() {
		switch (refreshState) {
		case DONE:
			// When no drag is being tracked, a positive start padding is reset to 0 so the
			// collapse starts from the fully shown header.
			if (isRecored) {
				isRecored = false;
			} else if (lessDisPadding >= 0) {
				lessDisPadding = 0;
			}
			isBack = false;
			pbRefreshRound.setVisibility(View.GONE);
			ivRefreshArrow.setImageResource(R.drawable.indicator_arrow);
			ivRefreshArrow.setVisibility(View.VISIBLE);
			tvHeadTip.setText("滑动刷新…");

			if (lessPaddingSetRunnable != null) {
				lessPaddingSetRunnable.stop();
			}
			if (morePaddingSetRunnable != null) {
				morePaddingSetRunnable.stop();
			}

			lessPaddingSetRunnable = new LessPaddingSetRunnable(lessDisPadding);
			post(lessPaddingSetRunnable);

			break;
		case PULL_TO_REFRESH:
			if (isBack) {
				ivRefreshArrow.startAnimation(reserveAnim);
			}
			tvHeadTip.setText("滑动刷新…");
			break;
		case RELEASE_TO_REFRESH:
			ivRefreshArrow.startAnimation(pullAnim);
			tvHeadTip.setText("释放更新…");
			break;
		case REFRESHING:
			pbRefreshRound.setVisibility(View.VISIBLE);
			// The rotation is cleared so the hidden arrow does not keep its rotated state.
			ivRefreshArrow.clearAnimation();
			ivRefreshArrow.setVisibility(View.GONE);
			tvHeadTip.setText("正在加载…");
			break;
		}
	}

	/**
	 * 隐藏头部的刷新栏
	 */
	public void hiddenHeadView() {
		headView.setVisibility(View.GONE);
	}

	/**
	 * 隐藏底部的加载栏
	 */
	public void hiddenLoadBar() {

		removeFooterView(bottomView);
	}

	/**
	 * 设置加载时所需要显示的语句
	 * 
	 * @param loadinforText
	 */
	public void setLoadinforText(String loadinforText) {
		tvLoadInfo.setText(loadinforText);
	}

	// 显示加载到了尾部
	public void showLoadNotDataView() {
		// The footer is added only when the list has no footer, so repeated calls do not add it
		// twice.
		if (getFooterViewsCount() == 0) {
			addFooterView(bottomView, null, false);
		}
		llLoadPB.setVisibility(View.INVISIBLE);
		tvLoadInfo.setVisibility(View.VISIBLE);
	}

	// 显示正在加载
	public void showLoadingView() {
		if (getFooterViewsCount() == 0) {
			addFooterView(bottomView, null, false);
		}
		llLoadPB.setVisibility(View.VISIBLE);
		tvLoadInfo.setVisibility(View.INVISIBLE);
	}

	/**
	 * 通知已经刷新完毕
	 */
	public void notifyRefreshFinished() {
		// Goes through DONE, which animates the header closed from lessDisPadding, then stamps the
		// last-refresh time.
		refreshState = DONE;
		changeHeadView();
		tvLastRefresh.setText("最近更新:" + new Date().toLocaleString());
	}

	/**
	 * May be null; both notifiers check it before calling.
	 */
	private OnListViewOPListener opListener;

	public void setOnListViewOPListener(OnListViewOPListener opListener) {
		this.opListener = opListener;
	}

	public interface OnListViewOPListener {
		/**
		 * 刷新
		 */
		void onRefresh();

		/**
		 * 加载更多
		 */
		void onLoading();
	}

	// 通知刷新
	private void onRefreshing() {
		if (opListener != null) {
			opListener.onRefresh();
		}
	}

	private void onLoading() {
		if (opListener != null) {
			opListener.onLoading();
		}
	}

	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		tvLastRefresh.setText("最近更新:" + new Date().toLocaleString());
	}

}
