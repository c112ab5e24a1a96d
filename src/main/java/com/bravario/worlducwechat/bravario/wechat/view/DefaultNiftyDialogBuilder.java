package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class DefaultNiftyDialogBuilder extends android.app.Dialog { public DefaultNiftyDialogBuilder(Context c){super(c);} }
