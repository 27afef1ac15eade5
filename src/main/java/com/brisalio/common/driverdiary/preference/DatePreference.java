package com.brisalio.common.driverdiary.preference;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.brisalio.common.driverdiary.helpers.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A Preference that holds a date, picked in a dialog with a DatePicker. The value is not
 * persisted; the owning screen sets it with setDate and reads it back with getDateString.
 *
 * DatePreference.java
 */
public class DatePreference extends DialogPreference {

    /**
     * The form of getDateString, and the first form setDate accepts: the stored form of the dt
     * columns.
     */
    public static final String STORED_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Other forms setDate accepts. A string in none of them leaves the date as it was.
     */
    private static final String[] OTHER_PATTERNS = { "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    /**
     * Starts as now, so getDate is never null. Only the date part is changed by the picker; the
     * time of day is kept.
     */
    protected Calendar calendar = Calendar.getInstance();

    private DatePicker datePicker = null;

    public DatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPersistent(false);
    }

    public DatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public DatePreference(Context context) {
        this(context, null);
    }

    /**
     * Sets the date from a string in the stored form ("yyyy-MM-dd HH:mm:ss"), or without seconds
     * or time. Null, empty or other text leaves the date unchanged.
     */
    public void setDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return;
        }
        Date parsed = parse(date, STORED_PATTERN);
        for (int i = 0; parsed == null && i < OTHER_PATTERNS.length; i++) {
            parsed = parse(date, OTHER_PATTERNS[i]);
        }
        if (parsed != null) {
            calendar.setTime(parsed);
        }
    }

    public Date getDate() {
        return calendar.getTime();
    }

    /**
     * The date in the stored form "yyyy-MM-dd HH:mm:ss".
     */
    public String getDateString() {
        return new SimpleDateFormat(STORED_PATTERN, Locale.US).format(calendar.getTime());
    }

    /**
     * Display style passed to DateUtils.formatDate for the summary: 0 date only.
     */
    protected int getSummaryStyle() {
        return 0;
    }

    private static Date parse(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    protected View onCreateDialogView() {
        datePicker = new DatePicker(getContext());
        if (Build.VERSION.SDK_INT >= 11) {
            datePicker.setCalendarViewShown(false);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        return datePicker;
    }

    /**
     * Copies the picker into the calendar; overridden when the dialog also picks a time.
     */
    protected void readDialog() {
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            Calendar previous = (Calendar) calendar.clone();
            readDialog();
            // A listener that rejects the date puts the previous one back.
            if (callChangeListener(getDateString())) {
                setSummary(DateUtils.formatDate(calendar.getTime(), getSummaryStyle()));
            } else {
                calendar = previous;
            }
        }
    }

    /**
     * The date is kept across recreation of the screen.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("super", superState);
        state.putString("date", getDateString());
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setDate(bundle.getString("date"));
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
