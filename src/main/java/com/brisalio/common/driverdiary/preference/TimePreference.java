package com.brisalio.common.driverdiary.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brisalio.common.driverdiary.view.ElapsedTimePicker;

/**
 * A Preference that allows for setting of a time. Shows ElapsedTimePicker in a
 * dialog.
 *
 * TimePreference.java
 */

public class TimePreference extends DialogPreference {

    /**
     * Null until onCreateDialogView runs. Every time getter and setter goes through it, so they
     * need the dialog view to exist first.
     */
    private ElapsedTimePicker etp = null;

    private String timeString = null;

    // Allow instantiation directly from layout XML
    public TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
    }

    public String getHour() {
        return etp.getHour();
    }

    public String getMinute() {
        return etp.getMinute();
    }

    public String getSecond() {
        return etp.getSecond();
    }

    public void setTimeString(String time) {
        timeString = time;
    }

    public String getTime() {
        // Joins the picker parts with colons, for example "1", "05", "30" gives "1:05:30".
        return String.valueOf(getHour() + ":" + getMinute() + ":" + getSecond());
    }

    public String getTimeString() {
        return timeString;
    }

    public void setHour(int hour) {
        etp.setHour(hour);
    }

    public void setMinute(int minute) {
        etp.setMinute(minute);
    }

    public void setSecond(int second) {
        etp.setSecond(second);
    }

    public void setTime(String time) {
        // Needs at least three colon-separated integers. "1:05:30" sets 1, 5 and 30. Fewer parts
        // or non-numbers throw.
        setHour(Integer.parseInt(time.split(":")[0]));
        setMinute(Integer.parseInt(time.split(":")[1]));
        setSecond(Integer.parseInt(time.split(":")[2]));
    }

    public TimePreference(Context context) {
        this(context, null);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected View onCreateDialogView() {

        etp = new ElapsedTimePicker(getContext());

        // Order: the stored time first, then the summary while the new picker still reads
        // "0:00:00", otherwise the picker's own current time.
        if(!TextUtils.isEmpty(timeString))
            setTime(timeString);
        else {
            // No stored time, so initialize the time picker
            // to the Preference's summary
            if (getTime().equals("0:00:00") && !TextUtils.isEmpty(getSummary()))
                setTime(getSummary().toString());
            else
                setTime(getTime());
        }

        return etp;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {

            // timeString is updated even if the change listener rejects the time. The time is only
            // persisted when the listener accepts it.
            String time = getTime();

            setTimeString(time);

            // Save the time to the SharedPreferences
            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is kept as a string in the same "H:MM:SS" form.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        if (restore) {
            // When restoring, falls back to the current timeString, or to the picker time if there
            // is none.
            timeString = getPersistedString(defaultValue());
        } else {
            timeString = defaultValue.toString();
        }

        // The picker exists only once the dialog is built; onCreateDialogView applies timeString.
        if (etp != null)
            setTime(timeString);
    }

    /**
     * Fills timeString from the picker the first time it is needed, once the picker exists.
     */
    private String defaultValue() {
        if (timeString == null && etp != null) {
            timeString = getTime();
        }
        return timeString;
    }
}
