/*
 * Shows a date range picker. When the select button is pressed, the chosen From and To dates
 * become formatted strings, which go with the label "Custom" to the listener held statically on
 * DateRangeSpinner, and the dialog then closes.
 */
package com.brisalio.common.driverdiary.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.view.DateRangePicker;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;

import org.acra.ACRA;

import java.util.GregorianCalendar;

/**
 * Lets the user pick a custom date range
 */
public class DateRangeDialog extends SherlockDialogFragment {
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Layout.dialog_date_range, container, false);
		// Declared final so the click handler can read the picker, and it reads the values at
		// click time rather than when the view is built.
		final DateRangePicker dateRangePicker = (DateRangePicker)view.findViewById(DriverDiaryViewIds.drpDateRange);
		
		try {
			
			Button selectButton = (Button)view.findViewById(DriverDiaryViewIds.btnDateRangeSelect);
			
			selectButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The time of day defaults to 00:00:00, so From marks the very start of its
					// day.
					GregorianCalendar from = new GregorianCalendar(dateRangePicker.getYearFrom(), dateRangePicker.getMonthFrom(), dateRangePicker.getDayFrom());
					// The end of the To day, so records made on that day fall inside the range.
					GregorianCalendar to = new GregorianCalendar(dateRangePicker.getYearTo(), dateRangePicker.getMonthTo(), dateRangePicker.getDayTo(), 23, 59, 59);
					
					String fromDate = DateUtils.format(from.getTime(), 5);
					String toDate = DateUtils.format(to.getTime(), 5);
					// The pair is built with From at index 0 and To at index 1.
					String[] dateRange = new String[] { fromDate, toDate };
					
					// The listener is a static field on DateRangeSpinner, so one must be
					// registered there before the select button is used; the true flag and the
					// "Custom" label go with the range.
					DateRangeSpinner.mOnDateRangeChangeCompleteListener.onDateRangeChangeComplete(true, "Custom", dateRange); 
					getDialog().dismiss();
				}
			});
			
			// getDialog is null when the fragment is embedded instead of shown as a dialog, so the
			// title is set only in dialog mode.
			if(getDialog() != null) {
				getDialog().setTitle(StringResources.date_range_title);
			}
			
		} catch (Exception e){
			// If wiring the view fails, the exception is reported and the inflated view is still
			// returned.
			ACRA.getErrorReporter().handleSilentException(e);
		}
		
		return view;
	}
}
