package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class ClearEditText extends android.widget.EditText { public ClearEditText(Context c, AttributeSet a){super(c,a);} }
