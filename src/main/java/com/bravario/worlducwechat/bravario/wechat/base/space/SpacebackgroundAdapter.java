/*
 * Grid adapter for picking a background. Each cell is a full-width ImageView 100 dp tall that
 * BitmapUtils fills from the path string at the same index in imgs. getItem returns that path, so
 * a click handler can read the chosen one.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**
 * 空间背景选择网格：图片是assets中的"assets/headbgimg/*.jpg"，
 * 与空间页一样用BitmapUtils按这个路径显示
 */
public class SpacebackgroundAdapter extends BaseAdapter {

	private Context context;
	private String[] imgs;
	private BitmapUtils bitmapUtils;
	private int itemHeight;

	public SpacebackgroundAdapter(Context context, String[] imgs) {
		this.context = context;
		this.imgs = imgs;
		bitmapUtils = new BitmapUtils(context);
		// 100 dp converted to pixels, e.g. 300 px at density 3.
		itemHeight = PhoneInfo.dip2px(context, 100);
	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return imgs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// A new view is built only when there is none to recycle; recycled cells keep their size
		// and crop mode and just get a new image.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		bitmapUtils.display(imageView, imgs[position]);
		return imageView;
	}
}
