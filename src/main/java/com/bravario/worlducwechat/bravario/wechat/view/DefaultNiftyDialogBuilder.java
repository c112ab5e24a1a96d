/*
 * Is itself a Dialog that lays out, in code, a rounded card: an optional icon and a title, a
 * colored rule, a message, and two equal-width buttons. The card is sized to the screen width
 * minus 50 dp. The with... methods fill in or reveal parts and return this for chaining. The icon
 * and both buttons start GONE and appear only when given content. The effect type and duration set
 * before show() are read when the dialog reports it has been shown, and the effect's animator then
 * runs on the card. Button clicks are left entirely to the caller, including dismissing.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.BaseEffects;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;

/**
 * 带弹出动画效果的提示对话框：图标+标题、提示文本、左右两个按钮
 * 用法：new DefaultNiftyDialogBuilder(context).withTitle(..).withMessage(..)...show()
 */
public class DefaultNiftyDialogBuilder extends Dialog implements DialogInterface.OnShowListener {

    private LinearLayout llMain;
    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView btn1;
    private TextView btn2;

    /**
     * Null means no entry animation; onShow then skips the animator entirely.
     */
    private Effectstype type = null;
    /**
     * -1 marks the duration as unset, so the animator keeps its own duration.
     */
    private int mDuration = -1;
    private float density;

    public DefaultNiftyDialogBuilder(Context context) {
        super(context, R.style.MyNoFrame_Dialog);
        density = context.getResources().getDisplayMetrics().density;
        init(context);
    }

    private void init(Context context) {
        int pad = dp(16);
        llMain = new LinearLayout(context);
        llMain.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(6));
        llMain.setBackgroundDrawable(bg);

        LinearLayout llTop = new LinearLayout(context);
        llTop.setGravity(Gravity.CENTER_VERTICAL);
        // The bottom padding is half the others, 8 dp against 16 dp, keeping the title row tight
        // above the rule.
        llTop.setPadding(pad, pad, pad, pad / 2);
        ivIcon = new ImageView(context);
        ivIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(dp(28), dp(28));
        lpIcon.rightMargin = dp(10);
        llTop.addView(ivIcon, lpIcon);
        tvTitle = new TextView(context);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(0xFF1E88E5);
        llTop.addView(tvTitle);
        llMain.addView(llTop);

        View line = new View(context);
        line.setBackgroundColor(0xFF1E88E5);
        // A 1 dp rule under the title row, spanning the full card width.
        llMain.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        tvMessage = new TextView(context);
        tvMessage.setTextSize(16);
        tvMessage.setTextColor(0xFF222222);
        tvMessage.setPadding(pad, pad, pad, pad);
        llMain.addView(tvMessage);

        LinearLayout llButtons = new LinearLayout(context);
        llButtons.setPadding(pad / 2, 0, pad / 2, pad / 2);
        btn1 = createButton(context);
        btn2 = createButton(context);
        // Width 0 with weight 1 splits the row evenly between the buttons. When one button is GONE
        // it takes no share, so the other fills the whole width.
        llButtons.addView(btn1, new LinearLayout.LayoutParams(0, dp(44), 1));
        llButtons.addView(btn2, new LinearLayout.LayoutParams(0, dp(44), 1));
        llMain.addView(llButtons);

        // The card width is fixed once here: a 1080 px wide screen at density 3 gives 1080 - 150 =
        // 930 px.
        setContentView(llMain, new ViewGroup.LayoutParams(
                getContext().getResources().getDisplayMetrics().widthPixels - dp(50),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog listens to its own show event, so the effect starts only after show() has
        // displayed the window.
        setOnShowListener(this);
    }

    private TextView createButton(Context context) {
        TextView btn = new TextView(context);
        btn.setGravity(Gravity.CENTER);
        btn.setTextSize(16);
        btn.setTextColor(0xFF1E88E5);
        btn.setVisibility(View.GONE);
        return btn;
    }

    public DefaultNiftyDialogBuilder withTitle(CharSequence title) {
        tvTitle.setText(title);
        return this;
    }

    public DefaultNiftyDialogBuilder withMessage(CharSequence msg) {
        tvMessage.setText(msg);
        return this;
    }

    public DefaultNiftyDialogBuilder withIcon(Drawable icon) {
        // Setting an icon also reveals it; nothing in this class hides it again.
        ivIcon.setVisibility(View.VISIBLE);
        ivIcon.setImageDrawable(icon);
        return this;
    }

    public DefaultNiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /**
     * 弹出动画时长（毫秒）
     */
    public DefaultNiftyDialogBuilder withDuration(int duration) {
        // Only stored here; the value is applied in onShow the next time the dialog is shown.
        this.mDuration = duration;
        return this;
    }

    /**
     * 弹出动画效果
     */
    public DefaultNiftyDialogBuilder withEffect(Effectstype type) {
        this.type = type;
        return this;
    }

    public DefaultNiftyDialogBuilder withButton1Text(CharSequence text) {
        // Giving a button text is what makes it visible; a button with no text set stays GONE.
        btn1.setVisibility(View.VISIBLE);
        btn1.setText(text);
        return this;
    }

    public DefaultNiftyDialogBuilder withButton2Text(CharSequence text) {
        btn2.setVisibility(View.VISIBLE);
        btn2.setText(text);
        return this;
    }

    /**
     * 按钮1点击事件，不会自动关闭对话框
     */
    public DefaultNiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        // Replaces any earlier listener for this button; to close the dialog, call dismiss() from
        // inside it.
        btn1.setOnClickListener(click);
        return this;
    }

    /**
     * 按钮2点击事件，不会自动关闭对话框
     */
    public DefaultNiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        btn2.setOnClickListener(click);
        return this;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (type != null) {
            // The animator comes from the effect type and runs on the card view, not on the
            // window.
            BaseEffects animator = type.getAnimator();
            if (mDuration != -1) {
                // Any value other than -1 is applied as its absolute value: withDuration(-700)
                // runs for 700 ms, and 0 is passed through as 0.
                animator.setDuration(Math.abs(mDuration));
            }
            animator.start(llMain);
        }
    }

    /**
     * Rounds dp to the nearest pixel using the cached density.
     */
    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }
}
