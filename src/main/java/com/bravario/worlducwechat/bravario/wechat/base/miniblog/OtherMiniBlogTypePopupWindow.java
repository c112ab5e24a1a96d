/*
 * Popup window with a list of blog types, as wide as its parent and three quarters of the screen
 * height; the type adapter is attached later through setAdapter.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;

public class OtherMiniBlogTypePopupWindow extends PopupWindow {

	private ListView popupwindow_miniblog_typeList;
	private Context context;

	MiniBlogType allTypeInfor;

	public OtherMiniBlogTypePopupWindow(Context context) {
		super(context);
		this.context = context;
		final int windowsHeight = context.getResources().getDisplayMetrics().heightPixels;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.miniblog_types_select, null);
		setContentView(view);

		setFocusable(true);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		// On a 1920 pixel high screen the window is 1920 * 3 / 4 = 1440 pixels high; the multiply
		// comes before the integer divide.
		setHeight(windowsHeight * 3 / 4);
		// Focusable, outside-touchable and a transparent background drawable let a touch outside
		// close the window.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		initView(view);

	}

	private void initView(View view) {
		popupwindow_miniblog_typeList = (ListView) view.findViewById(R.id.popupwindow_miniblog_typeList);
	}

	/**
	 * The list view is found in the constructor, so this can be called any time after
	 * construction.
	 */
	public void setAdapter(OtherMiniBlogTypeListAdapter otherMiniBlogTypeListAdapter) {
		popupwindow_miniblog_typeList.setAdapter(otherMiniBlogTypeListAdapter);
	}

}
