package com.bravario.worlducwechat.bravario.wechat.view.faceview;
import android.content.Context;
import android.util.AttributeSet;
public class FaceView extends android.widget.LinearLayout { public FaceView(Context c, AttributeSet a){super(c,a);} }
