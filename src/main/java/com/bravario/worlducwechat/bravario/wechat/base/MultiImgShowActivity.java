/*
 * Full-screen image browser. It reads the paths or URLs and the start page from the launching
 * intent, fills a ViewPager with one ZoomImageView per page, and keeps an "n/total" counter in
 * step with the current page. The adapter creates and removes pages as the user swipes. A single
 * tap on any image, reported through ZoomImageView's listener, finishes the activity with a
 * zoom-out animation.
 */
package com.bravario.worlducwechat.bravario.wechat.base;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;

import java.util.ArrayList;

/**
 * 多图浏览：左右滑动查看，单击退出
 * <p>
 * Extras: "photos" (ArrayList of paths or URLs), "position" (the page to open on) and "mode"
 * (1 = network images loaded through the image loader, 0 = local files).
 */
public class MultiImgShowActivity extends Activity implements ZoomImageView.OnIsSingleListener {

	private ViewPager viewPager;
	private TextView tvIndex;
	private ArrayList<String> photos;
	private boolean isNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_img);
		viewPager = (ViewPager) findViewById(R.id.show_img_viewPager);
		tvIndex = (TextView) findViewById(R.id.showimg_text);
		// The layout's spinner is hidden at once, since each page loads its own image.
		findViewById(R.id.showimg_progressBar1).setVisibility(View.GONE);

		photos = getIntent().getStringArrayListExtra("photos");
		// A missing extra becomes an empty list, so getCount and the counter never see null.
		if (photos == null) {
			photos = new ArrayList<String>();
		}
		isNet = getIntent().getIntExtra("mode", 0) == 1;
		int position = getIntent().getIntExtra("position", 0);

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView imageView = new ZoomImageView(MultiImgShowActivity.this);
				if (isNet) {
					// Network images go through GlobalSet.showNetImg. Local files are decoded in
					// full on the main thread, and a failed decode leaves the page blank.
					GlobalSet.showNetImg(photos.get(position), imageView);
				} else {
					imageView.setImageBitmap(BitmapFactory.decodeFile(photos.get(position)));
				}
				imageView.setOnIsSingleListener(MultiImgShowActivity.this);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The page view itself is the adapter's key object, so removing it is all the
				// cleanup needed. This is also why isViewFromObject is a plain identity test.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return photos.size();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvIndex.setText((position + 1) + "/" + photos.size());
			}
		});
		viewPager.setCurrentItem(position);
		// The counter is also set here because onPageSelected does not fire when the start page is
		// 0 and already current.
		tvIndex.setText((position + 1) + "/" + photos.size());
	}

	@Override
	public void onSingleClick() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Replaces the default exit animation with zoom_out; the call comes after super.finish, as
		// the platform expects.
		overridePendingTransition(0, R.anim.zoom_out);
	}
}
