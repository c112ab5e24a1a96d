/*
 * Popup listing blog types, full screen width and three quarters of screen height, with a text
 * that opens the type management screen. The list adapter comes from outside through setAdapter,
 * which works only after the constructor has found the list view.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;

/**
 * @Description: 微博分类弹出框
 */
public class MiniBlogTypePopupWindow extends PopupWindow {
    /**********
     * 关键变量、UI变量
     **********/
    private ListView popupwindow_miniblog_typeList;
    private TextView miniBlog_type_managerText;
    MiniBlogType allTypeInfor;
    private Context context;


    /**********
     * 关键方法
     **********/
    public MiniBlogTypePopupWindow(Context context) {
        super(context);
        this.context=context;

        int winHeight = context.getResources().getDisplayMetrics().heightPixels;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.miniblog_types_select, null);

        this.setContentView(contentView);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Example: on a screen 1920 pixels tall the popup is 1920*3/4 = 1440 pixels high;
        // multiplying first keeps the integer division from losing more.
        this.setHeight(winHeight*3/4);
        this.setOutsideTouchable(true);
        // The transparent background lets a touch outside the popup dismiss it.
        this.setBackgroundDrawable(new ColorDrawable(0));
        initView(contentView);
    }

    private void initView(View view) {
        miniBlog_type_managerText = (TextView) view.findViewById(R.id.miniBlog_type_managerText);
        popupwindow_miniblog_typeList = (ListView) view.findViewById(R.id.popupwindow_miniblog_typeList);

        miniBlog_type_managerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity_MiniBlog_Main, or the cast throws; that activity
                // gets the result back under request code 0.
                Intent intent = new Intent(context, Activity_MiniBlog_TypeManager.class);
                ((Activity_MiniBlog_Main) context).startActivityForResult(intent, 0);
            }
        });
    }
    public void setAdapter(MiniBlogTypeListAdapter miniBlogTypeListAdapter){
        popupwindow_miniblog_typeList.setAdapter( miniBlogTypeListAdapter);
    }


}
