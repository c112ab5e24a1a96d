/*
 * Bottom-anchored dialog with a province wheel and a city wheel. onCreate builds the province list
 * once from AreaManager and starts the city adapter empty. showCities then refills that same
 * adapter from the selected province, first by hand and afterwards on every province change.
 * commit reads both wheels, falls back when a province has no cities, reports to the listener and
 * dismisses.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.wheelselector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.db.AreaInfo;
import com.bravario.worlducwechat.bravario.wechat.db.AreaManager;

/**
 * 省市选择对话框：左边滚轮选省份，右边滚轮显示该省的城市
 * <p>
 * Areas come from AreaManager, which must have been initialised. The result is the text
 * "province city" (one space, which the caller splits on) plus the two area ids as strings;
 * a province without cities gives its own name as the city and "0" as the city id.
 */
public class LocationSelectorDialogBuilder extends Dialog {

	private ProvinceWheelAdapter provinceAdapter;
	private CityWheelAdapter cityAdapter;
	private WheelView wvProvince;
	private WheelView wvCity;
	private OnSaveLocationLister onSaveLocationLister;

	/**
	 * 每次调用返回一个新的对话框，各自保存自己的监听器
	 */
	public static LocationSelectorDialogBuilder getInstance(Context context) {
		return new LocationSelectorDialogBuilder(context);
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private LocationSelectorDialogBuilder(Context context) {
		super(context, R.style.MyNoFrame_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_dialog_location);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		wvProvince = (WheelView) findViewById(R.id.locationselector_wvProvince);
		wvCity = (WheelView) findViewById(R.id.locationselector_wvCity);
		provinceAdapter = new ProvinceWheelAdapter(getContext(), AreaManager.getInstance().getProvinces());
		// Starts with no list; showCities supplies the real one straight after.
		cityAdapter = new CityWheelAdapter(getContext(), null);
		wvProvince.setAdapter(provinceAdapter);
		wvCity.setAdapter(cityAdapter);
		showCities();
		// 省份变化时更新城市列表
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				showCities();
			}
		});

		findViewById(R.id.locationselector_tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.locationselector_tvCommit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void showCities() {
		// With no provinces there is nothing to look up, and the city wheel stays empty.
		if (provinceAdapter.getItemsCount() == 0) {
			return;
		}
		// The province adapter's objects are cast to AreaInfo, whose id keys the city lookup.
		AreaInfo province = (AreaInfo) provinceAdapter.getCurrentObject(wvProvince.getCurrentItem());
		cityAdapter.setCityList(AreaManager.getInstance().getCitiesByProvinceId(province.getId()));
		// Setting the same adapter again makes WheelView reset to the first city and re-measure
		// for the new names.
		wvCity.setAdapter(cityAdapter);
	}

	private void commit() {
		// Without provinces the dialog closes without calling the listener.
		if (provinceAdapter.getItemsCount() == 0) {
			dismiss();
			return;
		}
		int pIndex = wvProvince.getCurrentItem();
		String provinceName = provinceAdapter.getItem(pIndex);
		// Defaults for a province with no cities, replaced below when the city wheel has items.
		String cityName = provinceName;
		String cityId = "0";
		if (cityAdapter.getItemsCount() > 0) {
			int cIndex = wvCity.getCurrentItem();
			cityName = cityAdapter.getItem(cIndex);
			cityId = cityAdapter.getCurrentId(cIndex);
		}
		if (onSaveLocationLister != null) {
			// The listener gets the province id as shiId and the city id as xianId, both as
			// strings from the adapters.
			onSaveLocationLister.onSaveLocation(provinceName + " " + cityName, provinceAdapter.getCurrentId(pIndex), cityId);
		}
		dismiss();
	}

	public LocationSelectorDialogBuilder setOnSaveLocationLister(OnSaveLocationLister onSaveLocationLister) {
		this.onSaveLocationLister = onSaveLocationLister;
		return this;
	}

	public interface OnSaveLocationLister {
		/**
		 * @param location "省 市"
		 * @param shiId 省份ID
		 * @param xianId 城市ID
		 */
		void onSaveLocation(String location, String shiId, String xianId);
	}
}
