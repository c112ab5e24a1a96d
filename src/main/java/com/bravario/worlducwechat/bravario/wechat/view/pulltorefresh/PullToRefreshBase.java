package com.bravario.worlducwechat.bravario.wechat.view.pulltorefresh;
import android.content.Context;
import android.util.AttributeSet;
public abstract class PullToRefreshBase<T extends android.view.View> extends android.widget.LinearLayout { public PullToRefreshBase(Context c, AttributeSet a){super(c,a);} }
