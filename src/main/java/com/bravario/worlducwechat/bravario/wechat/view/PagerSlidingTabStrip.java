package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class PagerSlidingTabStrip extends android.widget.HorizontalScrollView { public PagerSlidingTabStrip(Context c, AttributeSet a){super(c,a);} }
