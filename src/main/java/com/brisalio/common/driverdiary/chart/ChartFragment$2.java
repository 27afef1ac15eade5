/*
 * Redraws the chart when the date-range spinner reports a finished change, then updates the
 * date-range label text. Unlike the item-selection listener, it stores the new ranges in the
 * fragment's dateRange first, so later spinner-driven redraws reuse them. It clears showValues at
 * the end even when it skipped the redraw, unless an exception is thrown first. So while the flag
 * is set, one change is ignored and the next one redraws. Errors are reported to ACRA silently.
 */
package com.brisalio.common.driverdiary.chart;

import android.view.ViewGroup;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;

import org.acra.ACRA;

class ChartFragment$2
    implements DateRangeSpinner.OnDateRangeChangeCompleteListener
{

    final ChartFragment fragment;

    ChartFragment$2(ChartFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDateRangeChangeComplete(Boolean isDateRangeVisible, String dateRangeType, String dateRanges[])
    {
        //redraw the chart
        try {
            if (!fragment.showValues) {
                
	            // Saved so that rebuilds started by the vehicle spinner, which pass
	            // fragment.dateRange, use this same range.
	            fragment.dateRange = dateRanges;
	
	            String whatVehicle = null;
	            if (fragment.vehicleSpinner.getSelectedItemPosition() != 0) {
	                whatVehicle = fragment.vehicleSpinner.getSelectedItem().toString();
	            }
	
	            fragment.chartLayout.removeView(fragment.chartView);
	
	            // Same chartId choice as the item listener: 0, 2 and 3 use the shortDate
	            // preference, 1 uses DEFAULT, and any other id keeps the old view.
	            switch (fragment.getArguments().getInt("chartId", -1)) {
	            case 0:
	            case 2:
	            case 3:
	            	fragment.chartView = org.achartengine.ChartFactory.a(fragment.getSherlockActivity(), fragment.buildDataset(whatVehicle, dateRangeType, dateRanges), fragment.buildRenderer(whatVehicle), fragment.preferences.getString("shortDate", "-1"));
	                break;
	
	            case 1:
	            	fragment.chartView = org.achartengine.ChartFactory.a(fragment.getSherlockActivity(), fragment.buildDataset(whatVehicle, dateRangeType, dateRanges), fragment.buildRenderer(whatVehicle), org.achartengine.a.c.DEFAULT);
	                break;
	            }
	
	            fragment.chartLayout.addView(fragment.chartView, new ViewGroup.LayoutParams(-1, -1));
	            
	            if (fragment.showValuesCheckBox.isChecked()) {
	  				fragment.seriesCount = fragment.renderer.c();
	  				for(int seriesIndex = 0; seriesIndex < fragment.seriesCount; seriesIndex++) {
	  					fragment.seriesRenderer = fragment.renderer.a(seriesIndex);
	  					fragment.seriesRenderer.a(true);
	  				}
	            } else {
	  				fragment.seriesCount = fragment.renderer.c();
	  				for(int seriesIndex = 0; seriesIndex < fragment.seriesCount; seriesIndex++) {
	  					fragment.seriesRenderer = fragment.renderer.a(seriesIndex);
	  					fragment.seriesRenderer.a(false);
	  				}
	            }
	            
	            if (fragment.chartView != null) {
	            	fragment.chartView.d();
	            }
	            // A null array means a named range, so the label is the type text. Otherwise both
	            // ends are formatted and joined with "-", which needs at least two elements in
	            // dateRanges.
	            if (dateRanges == null) {
	            	fragment.dateRangeLabel = dateRangeType;
	            } else {
		        	fragment.dateRangeLabel = DateUtils.formatDate(dateRanges[0], 0, "yyyy-MM-dd HH:mm:ss") + "-" + DateUtils.formatDate(dateRanges[1], 0, "yyyy-MM-dd HH:mm:ss");
	            }
	
	            ((TextView)fragment.rootView.findViewById(DriverDiaryViewIds.txtDateRange)).setText(fragment.dateRangeLabel);
            }
            // Reset even when the redraw was skipped, so showValues suppresses only a single
            // change.
            fragment.showValues = false;
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }
}
