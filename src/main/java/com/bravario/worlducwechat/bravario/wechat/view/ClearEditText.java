/*
 * Shows a clear icon in the right compound-drawable slot only while the field has focus and holds
 * text, and empties the field when a touch is released over that icon. The widget registers itself
 * as its own focus listener and keeps any caller's listener to forward to, so its own focus
 * tracking cannot be replaced from outside. Icon visibility is recomputed on every focus change
 * and every text change, using the shared focused flag.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    private Drawable clearDrawable;
    /**
     * The last focus state seen in onFocusChange; onTextChanged reads this flag instead of
     * querying focus.
     */
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An icon set in XML as drawableRight is used; otherwise the system clear icon.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The icon is a square 1.2 times the text size; 40 px text gives 48 x 48 px bounds.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        // Starts hidden, which takes the drawable out of the right slot until both focus and text
        // are present.
        setClearIconVisible(false);
        super.setOnFocusChangeListener(this);
    }

    private OnFocusChangeListener outerFocusListener;

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // The widget needs focus changes itself; a caller's listener is chained after it.
        outerFocusListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking slot 2 for null means a tap only clears the text while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // A tap counts as on the icon when it lands between the icon's left edge and the
            // right padding.
            int right = getWidth() - getPaddingRight();
            boolean touchIcon = event.getX() > right - clearDrawable.getBounds().width()
                    && event.getX() < getWidth();
            if (touchIcon) {
                // Clearing triggers onTextChanged, which hides the icon because the text is now
                // empty.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] ds = getCompoundDrawables();
        // The left, top and bottom drawables pass through unchanged. setCompoundDrawables uses
        // each drawable's own bounds, which is why setBounds was called on clearDrawable.
        setCompoundDrawables(ds[0], ds[1], visible ? clearDrawable : null, ds[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the super constructor, before the icon exists.
        if (clearDrawable != null) {
            setClearIconVisible(focused && text.length() > 0);
        }
    }
}
