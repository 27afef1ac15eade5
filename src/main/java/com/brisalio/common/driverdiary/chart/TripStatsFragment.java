/*
 * Shows statistics for closed trips in a chosen date range, with TripStats supplying the count,
 * distances and durations. onCreate sets a fuel listener on Global that reloads with the current
 * range, and builds the action bar's vehicle and date range spinners only when the bar has no
 * custom view yet; onDestroy clears the listener. onCreateView resets the range to "All Dates",
 * loads once, and registers the date range callback, which updates dateRange and dateRangeLabel
 * before reloading. The TripStats queries take only the two range bounds and no vehicle id.
 */
package com.brisalio.common.driverdiary.chart;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.brisalio.common.driverdiary.AttrIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.FuelListener;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.TripStats;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;
import com.brisalio.common.driverdiary.view.DateRangeSpinner.OnDateRangeChangeCompleteListener;
import com.brisalio.common.driverdiary.view.VehicleSpinner;

import org.acra.ACRA;

public class TripStatsFragment extends SherlockFragment {
	/**
	 * Assigned only when this fragment builds the top bar; otherwise it stays null.
	 */
	private IcsSpinner vehicleSpinner;
	private ProgressDialog loadingDialog;
	private LinearLayout topBar;
	/**
	 * Null until onCreateView; the fuel listener falls back to all dates if it is still null.
	 */
	String[] dateRange = null;
	String dateRangeLabel;
	private ActionBar actionBar;
	private ViewGroup contentView;
	/**
	 * Assigned only together with the top bar, like vehicleSpinner.
	 */
	private DateRangeSpinner dateRangeSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// The dialog cannot be cancelled; loadTripStats dismisses it again after each load.
			loadingDialog = ProgressDialog.show(getActivity(), "", "Loading...", false, false);
		// Set in onCreate and cleared only in onDestroy, so fuel updates reload trip stats even
		// while the fragment is paused.
		Global.setFuelListener(new FuelListener() {
			@Override
			public void onFuelUpdated(String source) {
				if (dateRange == null) {
					dateRange = DateUtils.getDateRange("All Dates");
				}
				loadTripStats(dateRange);
			
			}
		});
				
			// The top bar is built once per activity: a fragment rebuilt on a data change keeps the
			// bar's spinners, since a new vehicle spinner would reload and pick a vehicle again.
			actionBar = getSherlockActivity().getSupportActionBar();
			if (actionBar.getCustomView() == null) {
			topBar = (LinearLayout) LayoutInflater.from(getSherlockActivity())
					.inflate(Layout.top_bar, null);
			// The vehicle spinner is added first, so it sits before the date range spinner in the
			// bar.
			vehicleSpinner = new VehicleSpinner(getSherlockActivity(), null,
					AttrIds.actionDropDownStyle);
			topBar.addView(vehicleSpinner);
			dateRangeSpinner = new DateRangeSpinner(getSherlockActivity(), null,
					AttrIds.actionDropDownStyle);
			topBar.addView(dateRangeSpinner);
			actionBar.setCustomView(topBar);
			}
			// Enabled every time, including when an existing custom view is kept, so the bar shows
			// it after another screen.
			actionBar.setDisplayShowCustomEnabled(true);
		}
		catch(Exception ex){
			ACRA.getErrorReporter().handleSilentException(ex);
		}
		loadingDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		// Registered in onCreate.
		Global.setFuelListener(null);
		super.onDestroy();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		try{
		contentView = (ViewGroup) inflater.inflate(Layout.trip_stats, null);
			// A new view always starts from "All Dates", discarding any earlier choice.
			dateRange = DateUtils.getDateRange("All Dates");
			dateRangeLabel = "All Dates";

			loadTripStats(dateRange);

			// A static call on the class, so it is not tied to the spinner instance built in
			// onCreate.
			DateRangeSpinner.setOnDateRangeChangeCompleteListener(new OnDateRangeChangeCompleteListener(){
				@Override
				public void onDateRangeChangeComplete(Boolean changed, String rangeName, String[] customRange) {
                    try{
                        if (customRange == null) {
                            dateRange = DateUtils.getDateRange(rangeName);
                            dateRangeLabel = rangeName;
                        } else {
                            // The label joins the two formatted bounds with "-", while the raw
                            // pair becomes the range.
                            dateRangeLabel = DateUtils.formatDate(customRange[0], 0, "yyyy-MM-dd HH:mm:ss") + "-" + DateUtils.formatDate(customRange[1], 0, "yyyy-MM-dd HH:mm:ss");
                            dateRange = customRange;
                        }

                        loadTripStats(dateRange);
                    }
                    catch (Exception ex){
                        ACRA.getErrorReporter().handleSilentException(ex);
                    }

				}
			});
		}
		catch (Exception ex){
			ACRA.getErrorReporter().handleSilentException(ex);
			// On failure the fragment has no view.
			return null;
		}
		return contentView;	
	
	}
	
	
	protected void loadTripStats(String[] range) {
		try {
			// Null or empty input becomes two null bounds, so that range[0] and range[1] can be
			// read.
			if (range == null || range.length == 0)
				range = new String[] { null, null };

			// This one count decides between the none message and the stats, and it is also shown
			// as the total number of trips.
			int tripCount = TripStats.countClosedTrips (range[0], range[1]);

			if ( tripCount == 0 ) {
				((ScrollView)contentView.findViewById(DriverDiaryViewIds.svStats)).setVisibility(ScrollView.GONE);
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsNone)).setVisibility(TextView.VISIBLE);
			} else {
				((ScrollView)contentView.findViewById(DriverDiaryViewIds.svStats)).setVisibility(ScrollView.VISIBLE);
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsNone)).setVisibility(TextView.GONE);
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsRange)).setText(dateRangeLabel);
				
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripAverageDistanceText)).setText(Global.formatDistanceUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripAverageDistance)).setText(TripStats.averageMiles(range[0], range[1]));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripAverageTime)).setText(TripStats.averageDuration(range[0], range[1]));
				
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripMinDistanceText)).setText(Global.formatDistanceUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripMinDistance)).setText(TripStats.minMiles(range[0], range[1]));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripMinTime)).setText(TripStats.shortestDuration(range[0], range[1]));
				
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripMaxDistanceText)).setText(Global.formatDistanceUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripMaxDistance)).setText(TripStats.maxMiles(range[0], range[1]));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripMaxTime)).setText(TripStats.longestDuration(range[0], range[1]));
				
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripTotalTrips)).setText(String.valueOf(tripCount));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripTotalTime)).setText(TripStats.totalDuration (range[0], range[1]));
				
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripTotalDistanceText)).setText(Global.formatDistanceUnit("", ":"));
				((TextView)contentView.findViewById(DriverDiaryViewIds.txtStatsTripTotalDistance)).setText(TripStats.sumMiles(range[0], range[1]));
			}
		}
		catch (Exception ex){
			// Failures are reported to ACRA; rows set before the error keep their new values.
			ACRA.getErrorReporter().handleSilentException(ex);
		}
		// Dismisses the dialog on every load, whether it succeeds or fails.
		loadingDialog.dismiss();
	}
	
}
