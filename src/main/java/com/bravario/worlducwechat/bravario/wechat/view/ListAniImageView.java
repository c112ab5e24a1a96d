package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class ListAniImageView extends android.view.View { public ListAniImageView(Context c, AttributeSet a){super(c,a);} }
