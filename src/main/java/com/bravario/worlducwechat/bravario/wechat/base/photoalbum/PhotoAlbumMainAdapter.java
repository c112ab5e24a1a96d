/*
 * Binds album summaries to list rows: convert fills one row per PhotoAlbumInfo through the
 * ViewHolder's chained setters, and onDateChange swaps the whole backing list before asking the
 * list to redraw.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.content.Context;

import com.bravario.worlducwechat.R;

import java.util.List;

/**
 * 相册列表适配器：封面、相册名、张数、描述和可见范围
 */
public class PhotoAlbumMainAdapter extends CommonAdapter<PhotoAlbumInfo> {

	public PhotoAlbumMainAdapter(Context context, List<PhotoAlbumInfo> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, PhotoAlbumInfo info) {
		// 空相册没有封面，显示默认图
		String cover = "0".equals(info.getNumber()) ? null : info.getHeadimg();
		// The count is shown in parentheses, so a number of "12" displays as "(12)"; for an empty
		// album the cover passed to setImageUrl is null.
		holder.setImageUrl(R.id.photoalbum_item_ivCover, cover)
				.setText(R.id.photoalbum_item_tvName, info.getName())
				.setText(R.id.photoalbum_item_tvNumber, "(" + info.getNumber() + ")")
				.setText(R.id.photoalbum_item_tvDescribe, info.getDescribe())
				.setText(R.id.photoalbum_item_tvPermissions, info.getPermissions());
	}

	/** 换一份数据并刷新 */
	public void onDateChange(List<PhotoAlbumInfo> datas) {
		// The list reference is replaced, not copied, so later edits to datas appear after the
		// next refresh.
		this.mDatas = datas;
		notifyDataSetChanged();
	}
}
