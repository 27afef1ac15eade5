/*
 * Compound view pairing a date picker and a time picker from one layout, with setters and getters
 * for each part. init sets only the date and registers the date listener; the time is set through
 * updateTime or reset. Both change callbacks are empty, so user edits are read only when the
 * getters are called.
 */
package com.brisalio.common.driverdiary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;

import java.util.Calendar;

public class DateTimePicker extends RelativeLayout implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	private DatePicker	datePicker;
	private TimePicker	timePicker;

	public DateTimePicker(Context context) {
		this(context, null);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layout.datetimepicker, this, true);

		datePicker = (DatePicker) view.findViewById(DriverDiaryViewIds.DatePicker);
		timePicker = (TimePicker) view.findViewById(DriverDiaryViewIds.TimePicker);
		// Only the date picker has a calendar view to hide; the method exists from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			datePicker.setCalendarViewShown(false);
		}

		// The time listener is registered here, while the date listener is registered only by
		// init.
		timePicker.setOnTimeChangedListener(this);
	}

	/**
	 * hourOfDay and minute are ignored, so the time keeps the picker's own default until
	 * updateTime or reset is called.
	 */
	public void init(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
		datePicker.init(year, monthOfYear, dayOfMonth, this);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}

	/**
	 * Reset date time picker to current date
	 */
	public void reset() {
		Calendar now = Calendar.getInstance();

		updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
		// HOUR_OF_DAY is 0 to 23 whatever the display mode, so 3 pm passes 15.
		updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	/**
	 * Set 24 hour view of time
	 */
	public void setIs24HourView(boolean is24HourView) {
		timePicker.setIs24HourView(is24HourView);
	}

	/**
	 * Indicate if time is displayed in 24 hour view
	 */
	public boolean is24HourView() {
		return timePicker.is24HourView();
	}

	/**
	 * Set date
	 */
	public void updateDate(int year, int monthOfYear, int dayOfMonth) {
		datePicker.updateDate(year, monthOfYear, dayOfMonth);
	}

	/**
	 * Set time
	 */
	public void updateTime(int currentHour, int currentMinute) {
		// Hour is always given in 24-hour form, even when the picker shows AM/PM.
		timePicker.setCurrentHour(currentHour);
		timePicker.setCurrentMinute(currentMinute);
	}

	/**
	 * Month of year number
	 */
	public int getMonth() {
		return datePicker.getMonth();
	}

	/**
	 * Day of month
	 */
	public int getDay() {
		return datePicker.getDayOfMonth();
	}

	/**
	 * Year part
	 */
	public int getYear() {
		return datePicker.getYear();
	}

	/**
	 * Hour of day
	 */
	public int getHour() {
		// The picker returns an Integer, unboxed here, in the range 0 to 23.
		return timePicker.getCurrentHour();
	}

	/**
	 * Get minute
	 */
	public int getMinute() {
		return timePicker.getCurrentMinute();
	}

}
