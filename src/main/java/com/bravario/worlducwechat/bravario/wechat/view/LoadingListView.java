package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class LoadingListView extends android.widget.ListView { public LoadingListView(Context c, AttributeSet a){super(c,a);} }
