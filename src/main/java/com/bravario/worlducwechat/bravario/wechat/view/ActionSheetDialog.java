/*
 * Builds a bottom menu in code: a rounded, scrollable column of tappable rows above a separate
 * cancel row, shown in a Dialog whose window spans the screen width. builder() must run first,
 * because it creates the dialog and the row container that every setter, addSheetItem, show and
 * dismiss use. Each addSheetItem call appends a row, with a one-pixel divider before every row
 * after the first, and numbers it from a shared counter. Tapping a row dismisses the dialog and
 * then reports that number. show() measures the rows and caps the scroll area at half the screen
 * height before displaying.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;

/**
 * 底部弹出的操作菜单（仿iOS ActionSheet）
 * 用法：new ActionSheetDialog(context).builder().addSheetItem(...).show()
 */
public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private ScrollView svContent;
    private LinearLayout llContent;
    /**
     * Display density, read once for dp(); at density 2.0, dp(8) gives 16 px.
     */
    private float density;
    /**
     * 已添加的条目数，条目序号 which 从1开始
     */
    private int itemCount = 0;

    public ActionSheetDialog(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 创建对话框的视图，须在其他方法之前调用
     */
    public ActionSheetDialog builder() {
        // The same 8 dp is the root's padding on every side and the gap above the cancel row.
        int margin = dp(8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);

        svContent = new ScrollView(context);
        llContent = new LinearLayout(context);
        llContent.setOrientation(LinearLayout.VERTICAL);
        // Only the container has the rounded white background; rows and dividers are drawn on top
        // of it.
        llContent.setBackgroundDrawable(roundBg(Color.WHITE));
        svContent.addView(llContent);
        root.addView(svContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cancel row sits outside the scroll view, so it stays visible when the item list is
        // capped and scrolls. It only dismisses the dialog: no item listener is called and
        // itemCount is not touched.
        TextView tvCancel = createItemView("取消", SheetItemColor.Blue);
        tvCancel.setBackgroundDrawable(itemBg());
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lpCancel.topMargin = margin;
        root.addView(tvCancel, lpCancel);

        dialog = new Dialog(context, R.style.MyNoFrame_Dialog);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background lets the content's rounded corners show instead of a
        // rectangular frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Bottom-left gravity with x and y at 0 pins the sheet to the bottom edge. The width is
        // the full screen width in pixels, read when builder() runs.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * 添加一个条目；点击后先关闭菜单，再回调 listener，which 为条目序号（从1开始）
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                          final OnSheetItemClickListener listener) {
        // Pre-increment makes the first item 1, the second 2, and so on. which is captured per
        // row, so later additions never change an earlier row's number.
        final int which = ++itemCount;
        // Dividers go before every row except the first, so n items get n-1 one-pixel lines.
        if (which > 1) {
            View divider = new View(context);
            divider.setBackgroundColor(0xFFDDDDDD);
            llContent.addView(divider, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // A null color falls back to SheetItemColor.Blue.
        TextView tvItem = createItemView(strItem, color == null ? SheetItemColor.Blue : color);
        tvItem.setBackgroundDrawable(itemBg());
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the callback happens after
                // the close has begun.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        llContent.addView(tvItem, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return this;
    }

    public void show() {
        // The item list scrolls once it would take more than half the screen.
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        // UNSPECIFIED in both directions gives the rows' natural height whatever the window size.
        // On a 1920 px tall screen the cap is 960 px, and ten 96 px rows plus nine 1 px dividers
        // (969 px) exceed it.
        llContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (llContent.getMeasuredHeight() > maxHeight) {
            // The height is only ever lowered here and never reset, so calling show() again keeps
            // an earlier cap.
            svContent.getLayoutParams().height = maxHeight;
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private TextView createItemView(String text, SheetItemColor color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(color.getColor());
        return tv;
    }

    /**
     * Each call returns a new drawable with an 8 dp corner radius.
     */
    private GradientDrawable roundBg(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(8));
        return bg;
    }

    /**
     * The pressed state is added first because StateListDrawable uses the first matching entry,
     * and the empty state set matches every state.
     */
    private StateListDrawable itemBg() {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, roundBg(0xFFEAEAEA));
        bg.addState(new int[]{}, roundBg(Color.WHITE));
        return bg;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 48 dp at density 1.5 is 72.0,
     * giving 72, and 8 dp at 1.33 is 10.64 + 0.5, giving 11.
     */
    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    /**
     * 条目文字颜色
     */
    public enum SheetItemColor {
        Blue(0xFF037BFF), Red(0xFFFD4A2E);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Receives the 1-based number of the tapped item, in the order addSheetItem was called. The
     * cancel row never calls it.
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
