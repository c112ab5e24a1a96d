/*
 * An ExpandableListView with a pull-down header and a load-more footer, driven by a four-state
 * machine held in refreshState. onScroll records the first visible position, which decides whether
 * a touch may start a pull, and asks the listener for more items near the end. onTouchEvent
 * divides the finger's travel by RATIO, uses it as header padding, and moves between DONE,
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. Releasing in the last of these enters REFRESHING and
 * calls onRefresh. changeHeadView maps each state to padding, arrow, spinner and text, and the
 * caller ends a refresh with notifyRefreshFinished.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravario.worlducwechat.R;

import java.util.Date;

/**
 * 可下拉刷新、上拉加载的ExpandableListView，头部栏与底部栏同 {@link RefreshListView}
 */
public class RefreshExpandListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private static final int RATIO = 3;// 实际手指拉动距离的比例1/RATIO
    private static final int PRESET_COUNT = 5;// 接近底部时就开始加载

    private static final int DONE = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int PULL_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    private View bottomView;
    private LinearLayout llLoadPB;
    private TextView tvLoadInfo;

    private View headView;
    private ImageView ivRefreshArrow;
    private ProgressBar pbRefreshRound;
    private TextView tvHeadTip;
    private TextView tvLastRefresh;
    private int headContentHeight;

    private Animation pullAnim;
    private Animation reserveAnim;

    /**
     * Starts as DONE; only onTouchEvent and notifyRefreshFinished change it.
     */
    private int refreshState = DONE;
    private int firstItemIndex;
    /**
     * True once the current gesture has a start point, meaning it began or arrived while the first
     * row was visible.
     */
    private boolean isRecored = false;
    private int startY;

    private OnListViewOPListener opListener;

    public RefreshExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In edit mode nothing is inflated and headView stays null; onTouchEvent checks for that
        // and falls back to plain touch handling.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        bottomView = inflater.inflate(R.layout.global_listview_footerview_load, null);
        llLoadPB = (LinearLayout) bottomView.findViewById(R.id.footerview_llLoadPB);
        tvLoadInfo = (TextView) bottomView.findViewById(R.id.footerview_tvLoadInfo);
        tvLoadInfo.setText("已加载所有内容");

        headView = inflater.inflate(R.layout.global_listview_headerview_refresh, null);
        ivRefreshArrow = (ImageView) headView.findViewById(R.id.headerview_ivRefreshArrow);
        pbRefreshRound = (ProgressBar) headView.findViewById(R.id.headerview_pbRefreshRound);
        tvHeadTip = (TextView) headView.findViewById(R.id.headerview_tvHeadTip);
        tvLastRefresh = (TextView) headView.findViewById(R.id.headerview_tvLastRefresh);
        headView.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header is measured with no constraints so its full height is known before it is ever
        // laid out.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headContentHeight = headView.getMeasuredHeight();
        // The header hides above the list behind a negative top padding until pulled.
        headView.setPadding(0, -headContentHeight, 0, 0);
        addHeaderView(headView, null, false);
        tvLastRefresh.setText("最近更新:" + new Date().toLocaleString());

        pullAnim = AnimationUtils.loadAnimation(context, R.anim.arrow_rotate);
        reserveAnim = AnimationUtils.loadAnimation(context, R.anim.arrow_rotate_reverse);
        setOnScrollListener(this);
        // Gives the header its DONE look: hidden by padding, arrow shown, spinner gone.
        changeHeadView(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Kept for onTouchEvent: a pull can only start while position 0, the header, is the first
        // visible row.
        firstItemIndex = firstVisibleItem;
        // Fires on every scroll callback near the end; the listener ignores calls while loading.
        if (totalItemCount > 2
                && firstVisibleItem + visibleItemCount > totalItemCount - PRESET_COUNT - 2) {
            // With 30 items, first visible 18 and 6 visible gives 24 > 30 - 7 = 23, so loading is
            // requested.
            if (opListener != null) {
                opListener.onLoading();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstItemIndex == 0) {
                    isRecored = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int curY = (int) ev.getY();
                // If the list reaches the top partway through a drag, recording starts from the
                // current point, so the pull is measured from where the top was reached.
                if (!isRecored && firstItemIndex == 0) {
                    isRecored = true;
                    startY = curY;
                }
                // While refreshing, moves are ignored, so the header stays fully open.
                if (!isRecored || refreshState == REFRESHING) {
                    break;
                }
                // Finger travel is scaled down by RATIO: 240 px down at RATIO 3 is an 80 px pull.
                int pull = (curY - startY) / RATIO;
                if (pull <= 0) {
                    if (refreshState != DONE) {
                        refreshState = DONE;
                        changeHeadView(false);
                    }
                    break;
                }
                // Keeps the list pinned at the header while the padding grows.
                setSelection(0);
                // Padding runs up from -headContentHeight (hidden). With a 100 px header, an 80 px
                // pull gives -20, so 80 px of the header shows.
                headView.setPadding(0, pull - headContentHeight, 0, 0);
                // Release-to-refresh needs the header pulled fully out plus half its height.
                if (pull >= headContentHeight * 1.5) {
                    // With a 100 px header the threshold is a 150 px pull, which is 450 px of
                    // finger travel.
                    if (refreshState != RELEASE_TO_REFRESH) {
                        refreshState = RELEASE_TO_REFRESH;
                        changeHeadView(false);
                    }
                } else if (refreshState != PULL_TO_REFRESH) {
                    // The arrow's reverse animation runs only when falling back from
                    // RELEASE_TO_REFRESH, not when entering PULL_TO_REFRESH from DONE.
                    boolean back = refreshState == RELEASE_TO_REFRESH;
                    refreshState = PULL_TO_REFRESH;
                    changeHeadView(back);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isRecored = false;
                // Releasing short of the threshold snaps the header back to hidden without a
                // refresh.
                if (refreshState == PULL_TO_REFRESH) {
                    refreshState = DONE;
                    changeHeadView(false);
                } else if (refreshState == RELEASE_TO_REFRESH) {
                    // The header stays open in REFRESHING until notifyRefreshFinished is called,
                    // and pulls are ignored until then.
                    refreshState = REFRESHING;
                    changeHeadView(false);
                    if (opListener != null) {
                        opListener.onRefresh();
                    }
                }
                break;
        }
        // Every event still goes to the list, so normal scrolling and clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    // 根据当前状态更新headview
    private void changeHeadView(boolean isBack) {
        switch (refreshState) {
            case DONE:
                // DONE and REFRESHING set the padding themselves; the pull states leave it as
                // onTouchEvent set it from the finger.
                headView.setPadding(0, -headContentHeight, 0, 0);
                pbRefreshRound.setVisibility(View.GONE);
                ivRefreshArrow.clearAnimation();
                ivRefreshArrow.setImageResource(R.drawable.indicator_arrow);
                ivRefreshArrow.setVisibility(View.VISIBLE);
                tvHeadTip.setText("滑动刷新…");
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
                // Zero padding shows the header at exactly its natural height.
                headView.setPadding(0, 0, 0, 0);
                pbRefreshRound.setVisibility(View.VISIBLE);
                ivRefreshArrow.clearAnimation();
                ivRefreshArrow.setVisibility(View.GONE);
                tvHeadTip.setText("正在加载…");
                break;
        }
    }

    // 显示加载到了尾部
    public void showLoadNotDataView() {
        // The footer is added the first time either footer state is shown, and only while no
        // footer is present.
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
     * 通知已经刷新完毕，收起头部栏
     */
    public void notifyRefreshFinished() {
        // Works from any state: it forces DONE, which hides the header, and refreshes the time
        // line.
        refreshState = DONE;
        changeHeadView(false);
        tvLastRefresh.setText("最近更新:" + new Date().toLocaleString());
    }

    public void setOnListViewOPListener(OnListViewOPListener opListener) {
        this.opListener = opListener;
    }

    /**
     * onRefresh comes once per released pull; onLoading may come on every scroll callback near the
     * end of the list.
     */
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
}
