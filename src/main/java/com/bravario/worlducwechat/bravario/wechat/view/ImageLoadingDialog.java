package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class ImageLoadingDialog extends android.app.Dialog { public ImageLoadingDialog(Context c){super(c);} }
