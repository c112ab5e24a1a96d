/*
 * Fills grid cells from a list of FkInfo visitors with an avatar, the visit time and a name cut to
 * three characters, and links both avatar and name through GlobalSet.setIntoIndex using the
 * visitor id. Cell size comes from setItemHeight, and every bound avatar view is remembered so
 * cancelAllTasks can stop its pending image load.
 */
package com.bravario.worlducwechat.bravario.wechat.base.fk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.model.FkInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 访客网格适配器：头像、访问时间和名字，点头像或名字进入对方主页。
 * 格子高度由网格算好列宽后通过setItemHeight设置，保证头像是正方形。
 */
public class PhotobaseAdapter extends BaseAdapter {

	private Context context;
	private List<FkInfo> photos;
	private GridView gridView;
	private int mItemHeight = 0;
	/** 正在显示头像的控件，cancelAllTasks时取消它们的加载 */
	private Set<ImageView> imageViews = new HashSet<ImageView>();

	public PhotobaseAdapter(Context context, List<FkInfo> photos, GridView gridView) {
		this.context = context;
		this.photos = photos;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the grid as parent with attachToRoot false lets the item layout's layout
			// params apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.fk_item_image, gridView, false);
		}
		ImageView ivPic = (ImageView) convertView.findViewById(R.id.item_pic);
		TextView tvTime = (TextView) convertView.findViewById(R.id.name);
		TextView tvName = (TextView) convertView.findViewById(R.id.mname);
		// Resized only once a height has been set and only when it differs, so recycled cells pick
		// up a later size.
		if (mItemHeight > 0 && ivPic.getLayoutParams().height != mItemHeight) {
			ivPic.getLayoutParams().height = mItemHeight;
			ivPic.getLayoutParams().width = mItemHeight;
		}
		FkInfo info = photos.get(position);
		// 访问时间形如"/Date(1500000000000)/"
		String date = info.getVisittime();
		// The digits are taken from that text as the time value.
		long time = StringUtil.getNumByString(date);
		tvTime.setText(TimeTool.getGeneralTime(time));
		String name = info.getVisitorname();
		// 名字超过三个字只显示前三个
		if (name.length() > 3) {
			name = name.substring(0, 3);
		}
		tvName.setText(name);
		ImageLoader.getInstance().displayImage(info.getHeadpic_small(), ivPic);
		// A set, so a recycled view is held once however often it is bound again.
		imageViews.add(ivPic);
		// The id arrives as a string; a non-numeric value makes parseInt throw.
		int uid = Integer.parseInt(info.getVisitorid());
		GlobalSet.setIntoIndex(ivPic, context, uid);
		GlobalSet.setIntoIndex(tvName, context, uid);
		return convertView;
	}

	/** 设置格子（头像）的高度，宽度与之相同 */
	public void setItemHeight(int height) {
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;
		// Redrawing all cells applies the new size through getView.
		notifyDataSetChanged();
	}

	/** 取消所有未完成的头像加载 */
	public void cancelAllTasks() {
		for (ImageView imageView : imageViews) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
		}
		// Cleared after cancelling, so the set tracks only views bound since then.
		imageViews.clear();
	}
}
