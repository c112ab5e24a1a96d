/*
 * Wraps an AlertDialog in a DialogFragment. The setters store the texts and a callback,
 * onCreateDialog builds the dialog from them, and the callback receives onCommit from the positive
 * button or OnCancel from any cancel.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 接收文件的确认对话框，也用于接收完成后提示打开文件
 * <p>
 * Texts and the click callback are set before show(); back or a touch outside counts as cancel.
 */
public class ReceiveFileDialog extends DialogFragment {

	private String showText = "对方给您发送了一个文件，是否接收？";
	private String commitText = "接收";
	private OnReceviceFileDialogClick onReceviceFileDialogClick;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage(showText)
				.setPositiveButton(commitText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onReceviceFileDialogClick != null) {
							// The positive button dismisses without cancelling, so OnCancel is not
							// reported after a commit.
							onReceviceFileDialogClick.onCommit();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消由onCancel统一处理
						dialog.cancel();
					}
				}).create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// DialogFragment receives its dialog's cancel events, so the negative button, back and an
		// outside touch each report here once.
		if (onReceviceFileDialogClick != null) {
			onReceviceFileDialogClick.OnCancel();
		}
	}

	public ReceiveFileDialog setOnReceviceFileDialogClick(OnReceviceFileDialogClick onReceviceFileDialogClick) {
		this.onReceviceFileDialogClick = onReceviceFileDialogClick;
		// Each setter returns this, so calls can be chained before show().
		return this;
	}

	/**
	 * 设置确定按钮的文字
	 */
	public ReceiveFileDialog setCommitText(String commitText) {
		this.commitText = commitText;
		return this;
	}

	/**
	 * 设置提示内容
	 */
	public ReceiveFileDialog setShowText(String showText) {
		this.showText = showText;
		return this;
	}

	public interface OnReceviceFileDialogClick {
		void onCommit();

		void OnCancel();
	}
}
