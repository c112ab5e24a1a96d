package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class ToastDialog extends android.app.Dialog { public ToastDialog(Context c){super(c);} }
