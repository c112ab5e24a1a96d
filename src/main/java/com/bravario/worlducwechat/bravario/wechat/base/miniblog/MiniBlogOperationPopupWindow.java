/*
 * A popup window for operations on a blog entry, sized by the caller, focusable and dismissed by a
 * touch outside it; setOnClickListener hands one listener to both the move and delete text views.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * @Description: 点击操作弹出框
 */
public class MiniBlogOperationPopupWindow extends PopupWindow{
    /**
     * 关键变量、UI变量
     */
    TextView miniBlog_move;
    TextView miniBlog_del;
    View contentView;
    View.OnClickListener listener;
    Context context;

    /**
     * 关键方法
     * @param context
     * @param width
     * @param height
     */
    public MiniBlogOperationPopupWindow(Context context, int width, int height) {
        super(context);
	    this.context=context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setFocusable(true);
        setWidth(width);
        setHeight(height);
        setOutsideTouchable(true);
        // A non-null background, here fully transparent, is what lets the outside-touch setting
        // dismiss the popup on older Android versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        intiView();
    }
    /**
     * Both views share the same listener, which receives the clicked view and must tell the two
     * apart itself.
     */
    public void setOnClickListener(View.OnClickListener listener){
        this.listener=listener;
        miniBlog_move.setOnClickListener(listener);
        miniBlog_del.setOnClickListener(listener);
    }
    private void intiView(){
    }
}
