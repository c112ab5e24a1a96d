/*
 * Full-screen dialog that shows a download progress bar and a "hide" text that closes it. The
 * constructor inflates the layout and looks up the views, so setProgress and setIndeterminate work
 * right after construction, before show(). The load tag is a flag for callers only and does
 * nothing inside the dialog.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravario.worlducwechat.R;

public class DownShowDialog extends Dialog {

    private ProgressBar mProgressBar;
    private TextView mHidden;
    /**
     * Only stored and returned through setLoadTag/isLoadTag; nothing here reads it.
     */
    private boolean loadTag = false;

    public DownShowDialog(@NonNull Context context) {
        this(context, R.style.MyPromptDialog);
    }

    public DownShowDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // The decor padding is cleared and both sizes are set to MATCH_PARENT so the window fills
        // the screen with no theme inset.
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        win.setWindowAnimations(R.style.MyPromptDialogAnimation);  // 添加动画

        setContentView(R.layout.dialog_down_show);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mHidden = (TextView) findViewById(R.id.tv_hidden);
        mHidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }

    /**
     * A total of -1 switches the bar to indeterminate. Any other total sets max and progress, for
     * example (40, 200) shows 20%. Indeterminate mode is not cleared here, so after a -1 call a
     * caller must use setIndeterminate(false) before real totals show.
     */
    public void setProgress(int sofar, int total, int speed) {
        if (total == -1) {
            mProgressBar.setIndeterminate(true);
        } else {
            mProgressBar.setMax(total);
            mProgressBar.setProgress(sofar);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        mProgressBar.setIndeterminate(indeterminate);
    }

    public void setLoadTag(boolean tag){
        this.loadTag = tag;
    }

    public boolean isLoadTag(){
        return this.loadTag;
    }
}
