/*
 * Course home screen with two tabs, all courses and learning center, hosted in a ViewPager.
 * Tapping a tab header or swiping changes the page. The page listener then updates the title, the
 * tab check boxes and the label colours to match. The right header button opens course search.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.FragmentViewPageAdapter;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;

import java.util.ArrayList;
import java.util.List;

public class MoocIndexActivity extends FragmentActivity {
	private TextView tvTitle;
	private ImageCheckBox cbAllCourse, cbLearnCenter;

	private TextView tvAllCourse, tvLearnCenter;
	private ViewPager vpTabPager;
	private LinearLayout llbtnBack, llbtnRight, llAllCourse, llLearnCenter;

	private IndexFragmentAllCourse sendFragment;
	private IndexFragmentLearnCenter receiveFragment;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
		this.setContentView(R.layout.mooc_activity_index);
		initView();
	}

	/**
	 * One listener serves the back, search and both tab-header views, and dispatches on the view
	 * id.
	 */
	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.llbtnBack:
				MoocIndexActivity.this.finish();
				break;
			case R.id.llbtnRight:

				// Search is started as a plain activity; no result comes back here.
				Intent intent = new Intent(MoocIndexActivity.this, MoocSearchActivity.class);
				MoocIndexActivity.this.startActivity(intent);
				break;
			case R.id.mooc_index_llAllCourse:
				vpTabPager.setCurrentItem(0);
				break;
			case R.id.mooc_index_llLearnCenter:
				vpTabPager.setCurrentItem(1);
				break;

			}
		}
	}

	private void initView() {
		vpTabPager = (ViewPager) findViewById(R.id.mooc_index_vpTabPager);
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		sendFragment = new IndexFragmentAllCourse();
		receiveFragment = new IndexFragmentLearnCenter();
		fragmentList.add(sendFragment);
		fragmentList.add(receiveFragment);
		// Page 0 is all courses and page 1 is the learning center. The click cases and
		// onPageSelected rely on this order.
		vpTabPager.setAdapter(new FragmentViewPageAdapter(
				getSupportFragmentManager(), fragmentList, vpTabPager));
		// Page 0 is set before the listener is attached, so the header look at startup comes from
		// the layout, not from onPageSelected.
		vpTabPager.setCurrentItem(0);
		vpTabPager.setOnPageChangeListener(new IndexPageChangeListener());
		// A limit of 2 keeps both tab fragments alive while the other tab is shown.
		vpTabPager.setOffscreenPageLimit(2);

		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnRight = (LinearLayout) findViewById(R.id.llbtnRight);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		llAllCourse = (LinearLayout) findViewById(R.id.mooc_index_llAllCourse);
		llLearnCenter = (LinearLayout) findViewById(R.id.mooc_index_llLearnCenter);
		cbAllCourse = (ImageCheckBox) findViewById(R.id.mooc_index_cbAllCourse);
		cbLearnCenter = (ImageCheckBox) findViewById(R.id.mooc_index_cbLearnCenter);
		tvAllCourse = (TextView) findViewById(R.id.mooc_index_tvAllCourse);
		tvLearnCenter = (TextView) findViewById(R.id.mooc_index_tvLearnCenter);

		ClickListener clickListener = new ClickListener();
		llbtnRight.setOnClickListener(clickListener);
		llbtnBack.setOnClickListener(clickListener);
		llAllCourse.setOnClickListener(clickListener);
		llLearnCenter.setOnClickListener(clickListener);
	}

	public class IndexPageChangeListener implements OnPageChangeListener {

		/**
		 * Only this callback changes the header. Index 0 marks the all-courses tab as active and
		 * sets its title; any other index marks the learning-center tab as active.
		 */
		public void onPageSelected(int index) {
			if (index == 0) {
				tvTitle.setText("首页");
				cbAllCourse.setCheck(true);
				cbLearnCenter.setCheck(false);
				tvAllCourse.setTextColor(getResources().getColor(
						R.color.titleBlue));
				tvLearnCenter.setTextColor(getResources().getColor(
						R.color.mooc_index_gray));
			} else {
				tvTitle.setText("学习中心");
				cbAllCourse.setCheck(false);
				cbLearnCenter.setCheck(true);
				tvAllCourse.setTextColor(getResources().getColor(
						R.color.mooc_index_gray));
				tvLearnCenter.setTextColor(getResources().getColor(
						R.color.titleBlue));
			}

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
