package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class ExpandableListViewForScrollView extends android.widget.ExpandableListView { public ExpandableListViewForScrollView(Context c, AttributeSet a){super(c,a);} }
