package com.brisalio.common.driverdiary.preference;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.brisalio.common.driverdiary.view.DateTimePicker;

import java.util.Calendar;

/**
 * A Preference that holds a date and a time of day, picked in a dialog with DateTimePicker. Like
 * DatePreference, the value is set with setDate and read with getDate/getDateString in the stored
 * form "yyyy-MM-dd HH:mm:ss".
 *
 * DateTimePreference.java
 */
public class DateTimePreference extends DatePreference {

    private DateTimePicker dateTimePicker = null;

    public DateTimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DateTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTimePreference(Context context) {
        super(context);
    }

    /**
     * Display style passed to DateUtils.formatDate for the summary: 10 date and time.
     */
    @Override
    protected int getSummaryStyle() {
        return 10;
    }

    @Override
    protected View onCreateDialogView() {
        dateTimePicker = new DateTimePicker(getContext());
        dateTimePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        // init applies only the date, so the time is set separately.
        dateTimePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        dateTimePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        return dateTimePicker;
    }

    @Override
    protected void readDialog() {
        calendar.set(dateTimePicker.getYear(), dateTimePicker.getMonth(), dateTimePicker.getDay(),
                dateTimePicker.getHour(), dateTimePicker.getMinute(), 0);
    }
}
