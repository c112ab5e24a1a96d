/*
 * Serves a fixed, caller-supplied list of Fragments to a ViewPager as its pages. getItem and
 * getCount read that list directly, so the page count and order always match it.
 */
package com.bravario.worlducwechat.bravario.wechat.base.index;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * 主界面各分页的适配器，每一页是一个常驻的Fragment
 */
public class FragmentViewPageAdapter extends FragmentPagerAdapter {

	/**
	 * The caller's list itself, not a copy. Positions index straight into it, so its order is the
	 * page order.
	 */
	private List<Fragment> fragments;

	/**
	 * The pager is the one this adapter is set on; FragmentPagerAdapter tags each page with the
	 * pager's id, so the pager must have an id.
	 */
	public FragmentViewPageAdapter(FragmentManager fm, List<Fragment> fragments, ViewPager viewPager) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
