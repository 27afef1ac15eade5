/*
 * Compound view holding two date pickers, From and To, inflated from one layout, which callers set
 * and read separately. init gives both pickers the same date and registers this view as their
 * change listener, whose callback does nothing, so values are only read on demand. No check keeps
 * From before To. Months are zero-based, as in Calendar and DatePicker.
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

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;

import java.util.Calendar;

public class DateRangePicker extends RelativeLayout implements DatePicker.OnDateChangedListener {
	private DatePicker	datePickerFrom;
	private DatePicker	datePickerTo;

	public DateRangePicker(Context context) {
		this(context, null);
	}

	public DateRangePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public DateRangePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// With attachToRoot true the returned view is this layout itself, so the lookups below
		// search its inflated children.
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layout.daterangepicker, this, true);

		datePickerFrom = (DatePicker) view.findViewById(DriverDiaryViewIds.DatePickerFrom);
		datePickerTo = (DatePicker) view.findViewById(DriverDiaryViewIds.DatePickerTo);
		// setCalendarViewShown exists only from API 11. The annotation silences lint, and this
		// check keeps older devices from calling the method, leaving only the spinner fields.
		if (Build.VERSION.SDK_INT >= 11) {
			datePickerFrom.setCalendarViewShown(false);
			datePickerTo.setCalendarViewShown(false);
		}
	}

	/**
	 * hourOfDay and minute are ignored; the signature matches DateTimePicker.init.
	 */
	public void init(int year, int month, int day, int hourOfDay, int minute) {
		datePickerFrom.init(year, month, day, this);
		datePickerTo.init(year, month, day, this);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	}

	/**
	 * Reset range picker to current date
	 */
	public void reset() {
		Calendar now = Calendar.getInstance();

		// Calendar.MONTH is zero-based like DatePicker, so 3 March passes month 2 straight
		// through. Calendar.DATE is the day of the month.
		updateDateFrom(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
		updateDateTo(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
	}

	/**
	 * Set "From" date
	 */
	public void updateDateFrom(int year, int monthOfYear, int dayOfMonth) {
		datePickerFrom.updateDate(year, monthOfYear, dayOfMonth);
	}

	/**
	 * Set "To" date
	 */
	public void updateDateTo(int year, int monthOfYear, int dayOfMonth) {
		datePickerTo.updateDate(year, monthOfYear, dayOfMonth);
	}

	/**
	 * Month of year number of "From" date
	 */
	public int getMonthFrom() {
		// Zero-based: January is 0 and December is 11.
		return datePickerFrom.getMonth();
	}

	/**
	 * Day of month of "From" date
	 */
	public int getDayFrom() {
		return datePickerFrom.getDayOfMonth();
	}

	/**
	 * Year part of "From" date
	 */
	public int getYearFrom() {
		return datePickerFrom.getYear();
	}

	/**
	 * Month of year number of "To" date
	 */
	public int getMonthTo() {
		return datePickerTo.getMonth();
	}

	/**
	 * Day of month of "To" date
	 */
	public int getDayTo() {
		return datePickerTo.getDayOfMonth();
	}

	/**
	 * Year part of "To" date
	 */
	public int getYearTo() {
		return datePickerTo.getYear();
	}
}
