package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class RoundImageView extends android.widget.ImageView { public RoundImageView(Context c, AttributeSet a){super(c,a);} }
