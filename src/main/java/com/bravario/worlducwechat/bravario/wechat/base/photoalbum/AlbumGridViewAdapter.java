/*
 * Feeds a picking grid of local images. Each cell loads its thumbnail from the file path through
 * Universal Image Loader and has a toggle plus a checked mark. The checked state is read again
 * from the shared selected list on every bind. Clicks go out through OnItemClickListener, so that
 * listener must update the selected list itself, and the mark too if it should change at once.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本地照片的网格：每格是缩略图加一个透明的ToggleButton，选中时显示对勾
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		/**
		 * isChecked is the toggle's state after the click. chooseBt and imageView belong to the
		 * cell that was clicked.
		 */
		void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt, ImageView imageView);
	}

	private Context mContext;
	/**
	 * Owned by the caller and read directly, so notifyDataSetChanged is needed after the caller
	 * changes it.
	 */
	private ArrayList<ImageItem> dataList;
	/**
	 * Matched with contains. ImageItem does not override equals, so only the very same ImageItem
	 * instances count as selected.
	 */
	private List<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;
	private DisplayImageOptions options;
	/**
	 * Screen width divided by 4 with integer division, e.g. 1080 / 4 = 270 px. getView sets only
	 * the thumbnail height from it.
	 */
	private int itemSize;// 每格边长，一行4格

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList, List<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		itemSize = PhoneInfo.getPixelWidth() / 4;
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves the
		// memory of the cached thumbnails.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoalbum_default_showimg)
				.showImageOnFail(R.drawable.photoalbum_default_showimg_fail)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class Holder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button choosedbt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new cell is inflated and its views are kept in a Holder on the tag. Recycled cells
		// reuse that Holder, so everything below must be reset for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plugin_camera_select_imageview, parent, false);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.plugin_camera_ivImage);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.plugin_camera_tbToggle);
			holder.choosedbt = (Button) convertView.findViewById(R.id.plugin_camera_btChoosed);
			holder.imageView.getLayoutParams().height = itemSize;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImageItem item = dataList.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), holder.imageView, options);
		// The toggle carries its current position on the tag, because a recycled cell is rebound
		// to other positions.
		holder.toggleButton.setTag(position);
		holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.choosedbt, holder.imageView));
		// 已选状态来自共享的已选列表，复用的格子也不会串
		boolean selected = selectedDataList.contains(item);
		// setChecked fires no click, so binding never reaches the outer listener.
		holder.toggleButton.setChecked(selected);
		holder.choosedbt.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ToggleClickListener implements View.OnClickListener {
		private Button chooseBt;
		private ImageView imageView;

		ToggleClickListener(Button chooseBt, ImageView imageView) {
			this.chooseBt = chooseBt;
			this.imageView = imageView;
		}

		@Override
		public void onClick(View view) {
			// Clicks arrive after the toggle has already flipped its own state. If no listener is
			// set, the click is dropped but the flip remains until the next bind.
			if (view instanceof ToggleButton && mOnItemClickListener != null) {
				ToggleButton toggleButton = (ToggleButton) view;
				int position = (Integer) toggleButton.getTag();
				mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt, imageView);
			}
		}
	}
}
