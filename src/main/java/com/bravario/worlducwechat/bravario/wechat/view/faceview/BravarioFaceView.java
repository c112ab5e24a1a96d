package com.bravario.worlducwechat.bravario.wechat.view.faceview;
import android.content.Context;
import android.util.AttributeSet;
public class BravarioFaceView extends android.widget.FrameLayout { public BravarioFaceView(Context c, AttributeSet a){super(c,a);} }
