/*
 * Alert dialog that shows a date picker and a 24-hour time picker, both set from a time in
 * milliseconds. On confirm it builds a time in the default time zone, to the whole minute, and
 * passes it to the registered listener.
 */
package com.bravario.worlducwechat.bravario.wechat.lib.wheelselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bravario.worlducwechat.R;

import java.util.Calendar;

/**
 * 日期时间选择对话框：日期和时间（24小时制，精确到分钟），确定后回调所选时间的毫秒数
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private OnDateTimeSetListener onDateTimeSetListener;

	/**
	 * @param date 初始显示的时间（毫秒）
	 */
	@SuppressWarnings("deprecation")
	public DateTimePickerDialog(Context context, long date) {
		super(context);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		View view = LayoutInflater.from(context).inflate(R.layout.wheel_dialog_datetimepicker, null);
		datePicker = (DatePicker) view.findViewById(R.id.datetimepicker_dpDate);
		timePicker = (TimePicker) view.findViewById(R.id.datetimepicker_tpTime);
		// Calendar months and DatePicker months are both zero-based, so the month goes across
		// unchanged; no date-change listener is needed.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		setView(view);
		setTitle("设置时间");
		setButton(BUTTON_POSITIVE, "确定", this);
		// The cast picks the listener overload of setButton; cancel only closes the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clearing focus commits any value still being typed into a picker before it is read.
		datePicker.clearFocus();
		timePicker.clearFocus();
		Calendar c = Calendar.getInstance();
		// clear() drops the current seconds and milliseconds, so the result always falls on a
		// whole minute.
		c.clear();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute(), 0);
		if (onDateTimeSetListener != null) {
			// Only the positive button is routed here, so which is not checked.
			onDateTimeSetListener.OnDateTimeSet(this, c.getTimeInMillis());
		}
	}

	public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
		this.onDateTimeSetListener = onDateTimeSetListener;
	}

	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}
}
