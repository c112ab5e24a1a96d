/*
 * Full-screen popup offering "take photo" or "upload from device" for a head image. Callers
 * register an OnHeadImgClickListener for each choice and then call showPopup. Every button press,
 * and a tap on the dim backdrop, goes through cancelPopup, which plays exit animations and
 * dismisses the window after a short delay on the popup's own handler. The entry animations are
 * started in the constructor rather than when the popup is shown.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bravario.worlducwechat.R;

public class UploadingHeadImgPopup extends PopupWindow {
	private Context context;
	
	private Handler handler;
	
	private View popupLayout;
	private LinearLayout llContent;
	private LinearLayout llBtnTakePhoto;
	private LinearLayout llBtnNativeUploading;
	private LinearLayout llBtnCancel;
	
	/**
	 * Both stay null until their setters are called; with no listener, pressing that button only
	 * closes the popup.
	 */
	private OnHeadImgClickListener takePhoneClickListener;
	private OnHeadImgClickListener NativeUpClickListnener;
	
	public UploadingHeadImgPopup(Context context){
		super(context);
		this.context = context;
		this.handler = new Handler();
		
		popupLayout = LayoutInflater.from(context).inflate(R.layout.space_view_uploadingheadimg_popup, null);
		// The root spans the whole screen, so a tap outside the content buttons reaches this
		// listener and closes the popup with its animations.
		popupLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPopup();
			}
		});
		this.llContent = (LinearLayout) popupLayout.findViewById(R.id.space_updaloadingHeadimg_llContent);
		this.llBtnTakePhoto = (LinearLayout) popupLayout.findViewById(R.id.space_updaloadingHeadimg_llBtnTakePhoto);
		this.llBtnNativeUploading = (LinearLayout) popupLayout.findViewById(R.id.space_updaloadingHeadimg_llBtnNativeUploading);
		this.llBtnCancel = (LinearLayout) popupLayout.findViewById(R.id.space_updaloadingHeadimg_llBtnCancel);
		
		this.popupLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.space_uploadingheadimg_fade_in));
		this.llContent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.space_uploadingheadimg_push_bottom_in));
		
		ThisOnClickListener clickListener = new ThisOnClickListener();
		this.llBtnTakePhoto.setOnClickListener(clickListener);
		this.llBtnNativeUploading.setOnClickListener(clickListener);
		this.llBtnCancel.setOnClickListener(clickListener);
		
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setContentView(popupLayout);
		setBackgroundDrawable(new BitmapDrawable());
		setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setFocusable(true);
		setOutsideTouchable(true);
	}
	
	private class ThisOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The registered callback runs before cancelPopup starts, so the caller can react
			// while the popup is still animating out; the cancel button matches neither branch and
			// only closes.
			if(v.getId() == R.id.space_updaloadingHeadimg_llBtnTakePhoto
					&& takePhoneClickListener != null){
				if(takePhoneClickListener != null){
					takePhoneClickListener.onClick();
				}
			}else if(v.getId() == R.id.space_updaloadingHeadimg_llBtnNativeUploading
					&& NativeUpClickListnener != null){
					NativeUpClickListnener.onClick();
			}
			cancelPopup();
		}
		
	}
	
	/**
	 * The popup fills the screen, so Gravity.BOTTOM with zero offsets keeps the content panel at
	 * the bottom of the anchor's window.
	 */
	public void showPopup(View view){
		showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	public void cancelPopup(){
		this.popupLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.space_uploadingheadimg_fade_out));
		this.llContent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.space_uploadingheadimg_push_bottom_out));
		
		// Dismissing is delayed by 300 ms so the fade-out and push-out animations can run before
		// the window is removed; calling it twice posts two dismiss runnables.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 300);
	}
	
	public void setBtnTakePhotoOnClickListener(OnHeadImgClickListener clickListener){
		this.takePhoneClickListener = clickListener;
	}
	
	public void setBtnNativeUploadingOnClickListener(OnHeadImgClickListener clickListener){
		this.NativeUpClickListnener = clickListener;
	}
	
	/**
	 * A callback without arguments, because the popup decides which choice was made by the button
	 * it is attached to.
	 */
	public interface OnHeadImgClickListener{
		public void onClick();
	}

}
