package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class ReplyDialog extends android.app.Dialog { public ReplyDialog(Context c){super(c);} }
