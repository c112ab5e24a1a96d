package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class RoundedImageView extends android.widget.ImageView { public RoundedImageView(Context c, AttributeSet a){super(c,a);} }
