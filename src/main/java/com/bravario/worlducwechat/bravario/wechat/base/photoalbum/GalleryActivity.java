/*
 * Pages full-screen through the shared ImageBuffer.tempSelectBitmap list, one PhotoView per image
 * loaded from its file path. It opens at the "position" extra and keeps an "n/total" title in step
 * with the pager. Delete removes the current image from the shared list and broadcasts the change.
 * It then rebuilds the pages, or closes when no image is left.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravario.worlducwechat.R;

/**
 * 预览已选的本地照片（ImageBuffer.tempSelectBitmap），可以把当前这张移出已选
 */
public class GalleryActivity extends Activity {

	private ViewPagerFixed viewPager;
	private TextView tvTitle;
	private PagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_gallery);
		tvTitle = (TextView) findViewById(R.id.gallery_tvTitle);
		viewPager = (ViewPagerFixed) findViewById(R.id.gallery_viewPager);
		findViewById(R.id.gallery_llbtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.gallery_tvDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});

		// Reads the static list on every call, so the list and notifyDataSetChanged must stay in
		// step before the pager asks again.
		pagerAdapter = new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new view for each page; destroyItem removes it and nothing reuses it.
				PhotoView photoView = new PhotoView(GalleryActivity.this);
				ImageLoader.getInstance().displayImage(
						"file://" + ImageBuffer.tempSelectBitmap.get(position).getImagePath(), photoView);
				container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return photoView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			/** 删除后所有页重新生成 */
			@Override
			public int getItemPosition(Object object) {
				// Without this the pager would keep old views at their old positions, so the image
				// after a deleted one would not show.
				return POSITION_NONE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return ImageBuffer.tempSelectBitmap.size();
			}
		};
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// Defaults to the first image when the extra is missing.
		int position = getIntent().getIntExtra("position", 0);
		viewPager.setCurrentItem(position);
		// For position 0 the pager is already on that page and reports no change, so the title is
		// set here as well.
		showTitle(position);
	}

	private void showTitle(int position) {
		// For example, the second of five images shows "2/5".
		tvTitle.setText((position + 1) + "/" + ImageBuffer.tempSelectBitmap.size());
	}

	private void deleteCurrent() {
		// The pager's pages follow the shared list one to one, so the current item is also its
		// list index.
		int position = viewPager.getCurrentItem();
		// Guards an index past the end; the broadcast and refresh still run.
		if (position < ImageBuffer.tempSelectBitmap.size()) {
			ImageBuffer.tempSelectBitmap.remove(position);
		}
		// 通知选图网格刷新已选状态
		sendBroadcast(new Intent(AlbumRecentActivity.DATA_EXCHANGE_BROADCAST));
		// With the last image gone there is nothing to page through, so the screen closes instead
		// of refreshing an empty adapter.
		if (ImageBuffer.tempSelectBitmap.isEmpty()) {
			finish();
			return;
		}
		// Deleting image 3 of 5 keeps the pager at index 2 and rebuilds the pages, so the next
		// image shows and the title reads 3/4; deleting the last image moves the pager to the new
		// last one.
		pagerAdapter.notifyDataSetChanged();
		showTitle(viewPager.getCurrentItem());
	}
}
