package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class RefreshExpandListView extends android.widget.ExpandableListView { public RefreshExpandListView(Context c, AttributeSet a){super(c,a);} }
