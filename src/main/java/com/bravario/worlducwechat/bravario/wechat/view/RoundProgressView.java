package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class RoundProgressView extends android.view.View { public RoundProgressView(Context c, AttributeSet a){super(c,a);} }
