/*
 * Shows image paths in a grid in one of two modes. The three-argument constructor gives a
 * view-only grid with delete buttons hidden. The four-argument one adds a preview list kept
 * index-aligned with the data and lets each row delete its files. Tapping any image opens
 * MultiImgShowActivity on the whole list at the tapped position.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.wechat.base.MultiImgShowActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SimpleImageAdapter extends CommonAdapter<String> {

	/**
	 * Parallel to mDatas: entry i belongs to row i, and a deletion removes from both.
	 */
	private List<String> previewDatas;
	private boolean isOnlineMode;
	private boolean imgIsNet;
	/**
	 * One LayoutParams instance is shared by every row's ImageView.
	 */
	private FrameLayout.LayoutParams fl=null;
	public SimpleImageAdapter(Context context, List<String> datas, int layoutId) {
		super(context, datas, layoutId);
		this.isOnlineMode=true;
		initImgSize();
	}
	public SimpleImageAdapter(Context context, List<String> datas, int layoutId,List<String> previewPic) {
		super(context, datas, layoutId);
		this.previewDatas=previewPic;
		this.isOnlineMode=false;
		initImgSize();
	}
	private void initImgSize(){
		if(!isOnlineMode){
			// Edit mode fits four squares into screen width minus 61dp and adds 8dp top and right
			// margins; on a 1080px screen where 61dp is 183px, (1080-183)/4 = 224.25 rounds to
			// 224px.
			int size=PhoneInfo.getPixelWidth()-PhoneInfo.dip2px(mContext, 61);
			size=Math.round(size/4.0f);
			fl=new FrameLayout.LayoutParams(size, size);
			fl.setMargins(0, PhoneInfo.dip2px(mContext, 8), PhoneInfo.dip2px(mContext, 8), 0);
		}
		else{
			// View-only mode fits four squares into screen width minus 50dp, with no margins.
			int size=PhoneInfo.getPixelWidth()-PhoneInfo.dip2px(mContext, 50);
			size=Math.round(size/4.0f);
			fl=new FrameLayout.LayoutParams(size, size);
		}
	}
	@Override
	public void convert(final ViewHolder holder,final String data) {
		ImageView ivImage=(ImageView)holder.getView(R.id.activity_item_ivImage);
		ivImage.setLayoutParams(fl);
		// 本地临时图片直接解码显示，否则加载网络图片
		if(data.contains(Global.FILE_TEMP_PATH)){
			ivImage.setImageBitmap(BitmapFactory.decodeFile(data));
			// This field is shared by all rows, so the click decides the mode from the
			// tapped row's own data instead.
			imgIsNet=false;
		}else{
			GlobalSet.showNetImg(data,ivImage);
			imgIsNet=true;
		}
		
		ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//启动图片浏览器
				Intent intent = new Intent(mContext, MultiImgShowActivity.class);
				// The mode follows only the tapped row's path, not the other entries in the list.
				if(!data.contains(Global.FILE_TEMP_PATH)){
					intent.putExtra("mode", 1);
				}else{
					intent.putExtra("mode", 0);
				}
				// mDatas must be an ArrayList, and mContext an Activity, or the casts fail.
				intent.putStringArrayListExtra("photos", (ArrayList<String>)mDatas);
                 
				intent.putExtra("position", holder.getPostion());
				Activity ac=(Activity) mContext;
				ac.startActivity(intent);
				ac.overridePendingTransition(R.anim.zoom_in, 0);
			}
		});
		
		if(isOnlineMode){
			holder.setVisible(R.id.activity_item_ivDelete, View.GONE);
		}else{
			ImageView ivDelete=(ImageView)holder.getView(R.id.activity_item_ivDelete);
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//删除预存图片，以及预览集合中的图片
					FileUtil.deleteFile(data);
					// The preview entry is read at this row's position before either list changes,
					// and its file is deleted only if it is also a temp file.
					if(previewDatas.get(holder.getPostion()).contains(Global.FILE_TEMP_PATH))
						FileUtil.deleteFile(previewDatas.get(holder.getPostion()));
					
					// data is removed by value and the preview entry by index, then the grid
					// redraws.
					mDatas.remove(data);
					previewDatas.remove(holder.getPostion());
					notifyDataSetChanged();
				}
			});
		}
	}
}
