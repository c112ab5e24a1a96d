package com.bravario.worlducwechat.bravario.wechat.view.dslistview;
import android.content.Context;
import android.util.AttributeSet;
public class DragSortListView extends android.widget.ListView { public DragSortListView(Context c, AttributeSet a){super(c,a);} }
