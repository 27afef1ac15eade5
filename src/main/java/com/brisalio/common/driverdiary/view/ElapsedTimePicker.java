/*
 * Duration entry made of three number wheels: hours 0 to 1000, and minutes and seconds 0 to 59.
 * Values are set as ints and read back as strings, with hours unpadded and minutes and seconds
 * padded to two digits; for example 5 h 7 m 3 s reads back as "5", "07", "03".
 */
package com.brisalio.common.driverdiary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;

import java.util.Locale;

import net.simonvt.widget.NumberPicker;

import org.acra.ACRA;

public class ElapsedTimePicker extends RelativeLayout {

	private NumberPicker	npHours;
	private NumberPicker	npMinutes;
	private NumberPicker	npSeconds;

	public ElapsedTimePicker(Context context) {
		this(context, null);
	}

	public ElapsedTimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ElapsedTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// If any step throws, it is reported silently and the pickers not yet assigned stay null,
		// so later calls on them throw NullPointerException.
		try {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layout.elapsedtimepicker, this, true);
			npHours = (NumberPicker) view.findViewById(DriverDiaryViewIds.npHours);
			npHours.setFocusable(true);
			npHours.setFocusableInTouchMode(true);
			npHours.setMinValue(0);
			// Hours are allowed to exceed a day, up to 1000.
			npHours.setMaxValue(1000);

			npMinutes = (NumberPicker) view.findViewById(DriverDiaryViewIds.npMinutes);
			npMinutes.setFocusable(true);
			npMinutes.setFocusableInTouchMode(true);
			npMinutes.setMinValue(0);
			npMinutes.setMaxValue(59);
			npMinutes.setFormatter(NumberPicker.a);

			npSeconds = (NumberPicker) view.findViewById(DriverDiaryViewIds.npSeconds);
			npSeconds.setFocusable(true);
			npSeconds.setFocusableInTouchMode(true);
			npSeconds.setMinValue(0);
			npSeconds.setMaxValue(59);
			npSeconds.setFormatter(NumberPicker.a);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * Set time
	 */
	public void updateTime(int currentHour, int currentMinute, int currentSecond) {
		// Fields do not carry into each other: 90 minutes must be passed as hour 1, minute 30.
		npHours.setValue(currentHour);
		npMinutes.setValue(currentMinute);
		npSeconds.setValue(currentSecond);
	}

	/**
	 * Set hour
	 */
	public void setHour(int hour) {
		npHours.setValue(hour);
	}

	/**
	 * Set minute
	 */
	public void setMinute(int minute) {
		npMinutes.setValue(minute);
	}

	/**
	 * Set second
	 */
	public void setSecond(int second) {
		npSeconds.setValue(second);
	}

	/**
	 * Get hour number
	 */
	public String getHour() {
		// No padding, so 5 hours gives "5" and 1000 gives "1000".
		return String.valueOf(npHours.getValue());
	}

	/**
	 * Get minutes
	 */
	public String getMinute() {
		// Locale.US keeps ASCII digits; 7 gives "07".
		return String.format(Locale.US, "%02d", npMinutes.getValue());
	}
	
	/**
	 * Get seconds
	 */
	public String getSecond() {
		return String.format(Locale.US, "%02d", npSeconds.getValue());
	}


}
