package com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh;
import android.content.Context;
import android.util.AttributeSet;
public class PullToRefreshScrollView extends PullToRefreshBase<android.widget.ScrollView> { public PullToRefreshScrollView(Context c, AttributeSet a){super(c,a);} }
