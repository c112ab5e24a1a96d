/*
 * Shows an album's photos as a list of groups, each with a time header and a nested grid built by
 * an inner CommonAdapter. A tap on a photo either toggles its "ischeck" flag, while the app-wide
 * batch flag is set, or opens PhotoAlbumShowActivity at that index. Selection state lives in two
 * places that must stay in step: the "ischeck" entry of each photo map and the shared
 * ImageBuffer.moveSelectImage list. clearlist resets both, but only when batch mode is off.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相册照片列表：每行是一天（或"最近上传"、"最近移动"）的照片网格。
 * 批量管理时点照片是勾选，选中的照片放在ImageBuffer.moveSelectImage，
 * 并给页面发消息4（有选中）或5（没有选中）；平时点照片进入大图浏览。
 */
public class PhotoAlbumPictureListAdapter extends CommonAdapter<Map<String, Object>> {

	private Handler handler;
	/**
	 * Screen pixel width divided by four, e.g. 1080 / 4 = 270 px; it is applied as each grid
	 * image's height.
	 */
	private int cellSize;// 网格每格边长，一行4格

	public PhotoAlbumPictureListAdapter(Context context, List<Map<String, Object>> datas, int layoutId, Handler handler) {
		super(context, datas, layoutId);
		this.handler = handler;
		cellSize = PhoneInfo.getPixelWidth() / 4;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void convert(ViewHolder holder, Map<String, Object> group) {
		// Each group map must carry a non-null "photos" list; the cast is unchecked, and a missing
		// entry would fail at isEmpty.
		final List<Map<String, Object>> photos = (List<Map<String, Object>>) group.get("photos");
		// 照片被删光或移走的分组不再显示
		int visibility = photos.isEmpty() ? View.GONE : View.VISIBLE;
		holder.setText(R.id.photoalbum_pictures_item_tvTime, String.valueOf(group.get("time")))
				.SetVisibility(R.id.photoalbum_pictures_item_tvTime, visibility)
				.SetVisibility(R.id.photoalbum_pictures_item_gvPhotos, visibility);
		GridView gvPhotos = holder.getView(R.id.photoalbum_pictures_item_gvPhotos);
		// A new inner adapter is created on every convert, so each rebind of a row rebuilds its
		// grid from the current photos list.
		gvPhotos.setAdapter(new CommonAdapter<Map<String, Object>>(mContext, photos, R.layout.photoalbum_pictures_grid_item) {
			@Override
			public void convert(ViewHolder cell, Map<String, Object> photo) {
				ImageView ivPhoto = cell.getView(R.id.photoalbum_pictures_grid_ivPhoto);
				ivPhoto.getLayoutParams().height = cellSize;
				String imgurl = String.valueOf(photo.get("imgurl"));
				// 刚上传的照片还是本地路径
				cell.setImageUrl(R.id.photoalbum_pictures_grid_ivPhoto,
						imgurl.startsWith("http") ? imgurl : "file://" + imgurl);
				// A missing or non-Boolean "ischeck" value counts as unchecked.
				boolean checked = Boolean.TRUE.equals(photo.get("ischeck"));
				cell.SetVisibility(R.id.photoalbum_pictures_grid_ivCheck, checked ? View.VISIBLE : View.GONE);
			}
		});
		gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (BravarioWechatApp.getInstance().getPictures_bottom_flag()) {
					// photos is the same list the grid shows, so position maps directly to the
					// tapped photo's map, which is changed in place.
					checkPhoto(photos.get(position));
				} else {
					Intent intent = new Intent(mContext, PhotoAlbumShowActivity.class);
					intent.putExtra("num", position);
					// The viewer receives its own ArrayList copy of the group's photo maps.
					intent.putExtra("photos", new ArrayList<Map<String, Object>>(photos));
					mContext.startActivity(intent);
				}
			}
		});
	}

	/** 勾选或取消一张照片 */
	private void checkPhoto(Map<String, Object> photo) {
		boolean checked = !Boolean.TRUE.equals(photo.get("ischeck"));
		photo.put("ischeck", checked);
		if (checked) {
			ImageBuffer.moveSelectImage.add(photo);
		} else {
			ImageBuffer.moveSelectImage.remove(photo);
		}
		handler.sendEmptyMessage(ImageBuffer.moveSelectImage.size() > 0 ? 4 : 5);
		// Redraws the outer list, so each nested grid is rebuilt and shows the new check mark.
		notifyDataSetChanged();
	}

	/**
	 * 刷新列表。已退出批量管理时同时清掉所有勾选（批量管理中加载下一页不影响已选）。
	 */
	@SuppressWarnings("unchecked")
	public void clearlist() {
		// When batch mode is off, every photo in every loaded group is unchecked, the shared
		// selection is emptied, and message 5 tells the page that nothing is selected.
		if (!BravarioWechatApp.getInstance().getPictures_bottom_flag()) {
			for (Map<String, Object> group : mDatas) {
				for (Map<String, Object> photo : (List<Map<String, Object>>) group.get("photos")) {
					photo.put("ischeck", false);
				}
			}
			ImageBuffer.moveSelectImage.clear();
			handler.sendEmptyMessage(5);
		}
		notifyDataSetChanged();
	}
}
