/*
 * Wheel adapter over a list of AreaInfo entries fixed at construction. Item count and maximum
 * length are both the list size, or 0 for a null list.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.wheelselector;

import android.content.Context;

import com.bravario.worlducwechat.bravario.wechat.db.AreaInfo;

import java.util.List;

public class ProvinceWheelAdapter implements WheelAdapter {
	
	private List<AreaInfo> provinces;
	
	public ProvinceWheelAdapter(Context context, List<AreaInfo> provinces) {
		this.provinces = provinces;
	}
	
	@Override
	public int getItemsCount() {
		return provinces == null ? 0 : provinces.size();
	}

	@Override
	public Object getCurrentObject(int index) {
		return provinces.get(index);
	}
	
	@Override
	public String getItem(int index) {
		// Past-the-end indexes return null, e.g. index 5 of a 5-entry list; lower indexes go
		// straight to List.get.
		return index <= provinces.size() - 1 ? provinces.get(index).getName() : null;
	}

	@Override
	public int getMaximumLength() {
		return provinces == null ? 0 : provinces.size();
	}

	@Override
	public String getCurrentId(int index) {
		// Gives the same text as CityWheelAdapter's Integer.toString: the AreaInfo id in decimal.
		return String.valueOf(provinces.get(index).getId());
	}
}
