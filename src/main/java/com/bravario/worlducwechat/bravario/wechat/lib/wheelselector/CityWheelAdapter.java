/*
 * Feeds a wheel selector from a replaceable list of AreaInfo entries, giving names for display,
 * the entries themselves and their int ids as strings. Item count and maximum length are both the
 * list size, or 0 while the list is null.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.wheelselector;

import android.content.Context;

import com.bravario.worlducwechat.bravario.wechat.db.AreaInfo;

import java.util.List;

public class CityWheelAdapter implements WheelAdapter {
	private List<AreaInfo> cities = null;
	private Context context;
	
	public CityWheelAdapter(Context context, List<AreaInfo> defaultCities) {
		this.context = context;
		this.cities = defaultCities;
	}
	
	@Override
	public int getItemsCount() {
		return cities == null ? 0 : cities.size();
	}

	@Override
	public String getItem(int index) {
		// Only the upper bound is checked: with 3 cities, index 3 gives null instead of throwing.
		return index <= cities.size() - 1 ? cities.get(index).getName() : null;
	}

	@Override
	public int getMaximumLength() {
		return cities == null ? 0 : cities.size();
	}

	@Override
	public Object getCurrentObject(int index) {
		return cities.get(index);
	}
	
	/**
	 * 设置省市区数据
	 * @param cities
	 */
	public void setCityList(List<AreaInfo> cities) {
		// Swaps the backing list, and every later call reads the new list directly.
		this.cities = cities;
	}

	@Override
	public String getCurrentId(int id) {
		return Integer.toString(cities.get(id).getId());
	}
}
