package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class ActionSheetDialog { public ActionSheetDialog(Context c){} public ActionSheetDialog builder(){return this;} public enum SheetItemColor{Blue,Red} public interface OnSheetItemClickListener{void onClick(int which);} }
