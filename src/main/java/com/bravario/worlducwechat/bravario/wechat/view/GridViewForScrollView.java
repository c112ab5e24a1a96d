package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class GridViewForScrollView extends android.widget.GridView { public GridViewForScrollView(Context c, AttributeSet a){super(c,a);} }
