/*
 * Bottom-anchored dialog with year, month and day wheels. onCreate fills the year and month
 * wheels, moves the year wheel to its default, then calls updateDays once by hand, because the
 * change listener that keeps the day wheel in step is only attached afterwards. Commit turns the
 * three wheel indices into a zero-padded date string, and both buttons dismiss.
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

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框（年、月、日三个滚轮），确定后返回"yyyy-MM-dd"格式的日期
 * <p>
 * Years run from 1900 to the current year; the day wheel follows the chosen month's length.
 * The wheels open on 1990-01-01 the first time and keep the last choice afterwards.
 */
public class DateTimeSelectorDialogBuilder extends Dialog {

	private static final int MIN_YEAR = 1900;
	private static final int DEFAULT_YEAR = 1990;

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private OnSaveListener onSaveListener;

	public static DateTimeSelectorDialogBuilder getInstance(Context context) {
		return new DateTimeSelectorDialogBuilder(context);
	}

	private DateTimeSelectorDialogBuilder(Context context) {
		super(context, R.style.MyNoFrame_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_dialog_date);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		wvYear = (WheelView) findViewById(R.id.dateselector_wvYear);
		wvMonth = (WheelView) findViewById(R.id.dateselector_wvMonth);
		wvDay = (WheelView) findViewById(R.id.dateselector_wvDay);
		// The upper bound is read when the dialog is created, so the wheel ends at that year.
		wvYear.setAdapter(new NumericWheelAdapter(MIN_YEAR, Calendar.getInstance().get(Calendar.YEAR), "%d年"));
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12, "%d月"));
		// Index 90 is 1990, since year index 0 is MIN_YEAR.
		wvYear.setCurrentItem(DEFAULT_YEAR - MIN_YEAR);
		updateDays();

		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(dayUpdater);
		wvMonth.addChangingListener(dayUpdater);

		findViewById(R.id.dateselector_tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.dateselector_tvCommit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSaveListener != null) {
					// Indices are zero-based, so each gets one added: month index 0 prints as "01"
					// and day index 4 as "05"; the fixed locale keeps the digits independent of
					// the device locale.
					onSaveListener.onSaveSelectedDate(String.format(Locale.CHINA, "%d-%02d-%02d", MIN_YEAR + wvYear.getCurrentItem(),
							wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1));
				}
				dismiss();
			}
		});
	}

	/**
	 * 根据年月重设天数，尽量保留已选的日
	 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Month index and Calendar.MONTH are both zero-based; day 1 keeps the date valid before
		// the month length is asked for.
		c.set(MIN_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		// For month index 1 this gives 28 in 1900 and 29 in 2000.
		int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day index is read before setAdapter, which resets it to 0; on the first call there
		// is no adapter yet, so day 0 is used.
		int day = wvDay.getAdapter() == null ? 0 : wvDay.getCurrentItem();
		wvDay.setAdapter(new NumericWheelAdapter(1, maxDay, "%d日"));
		// Clamping keeps a day the new month lacks: index 30 (the 31st) in a 30-day month becomes
		// 29, the 30th.
		wvDay.setCurrentItem(Math.min(day, maxDay - 1));
	}

	public DateTimeSelectorDialogBuilder setOnSaveListener(OnSaveListener onSaveListener) {
		this.onSaveListener = onSaveListener;
		return this;
	}

	public interface OnSaveListener {
		/**
		 * @param selectedDate yyyy-MM-dd
		 */
		void onSaveSelectedDate(String selectedDate);
	}

	/**
	 * 连续整数的滚轮数据，format为显示格式，例如"%d年"
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private int minValue;
		private int maxValue;
		private String format;

		NumericWheelAdapter(int minValue, int maxValue, String format) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// Bounds are inclusive: 1 to 12 gives 12 items.
			return maxValue - minValue + 1;
		}

		@Override
		public String getItem(int index) {
			// Out-of-range indices give null, which WheelView skips when drawing and measuring.
			return index >= 0 && index < getItemsCount() ? String.format(Locale.CHINA, format, minValue + index) : null;
		}

		@Override
		public int getMaximumLength() {
			// Takes the last item as the longest text, which holds for these ascending counts.
			return getItem(getItemsCount() - 1).length();
		}

		@Override
		public Object getCurrentObject(int index) {
			return minValue + index;
		}

		@Override
		public String getCurrentId(int index) {
			return String.valueOf(minValue + index);
		}
	}
}
