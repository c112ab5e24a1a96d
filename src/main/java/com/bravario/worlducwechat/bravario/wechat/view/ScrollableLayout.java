package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class ScrollableLayout extends android.widget.LinearLayout { public ScrollableLayout(Context c, AttributeSet a){super(c,a);} }
