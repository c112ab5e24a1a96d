package com.bravario.worlducwechat.bravario.wechat.base.fk;
import android.content.Context;
import android.util.AttributeSet;
public class PullToRefreshView extends android.widget.LinearLayout { public PullToRefreshView(Context c, AttributeSet a){super(c,a);} }
