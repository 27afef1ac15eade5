/*
 * Rebuilds the chart whenever a spinner selection changes, unless the fragment's showValues flag
 * is set. It reads the vehicle and date-range spinners and swaps the old chart view in chartLayout
 * for a newly built one. It then passes the show-values checkbox state to each series renderer and
 * calls d() on the current chart view. Any exception is reported to ACRA silently, so a failed
 * redraw does not crash the fragment.
 */
package com.brisalio.common.driverdiary.chart;

import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.widget.IcsAdapterView;

import org.acra.ACRA;

class ChartFragment$1
    implements IcsAdapterView.OnItemSelectedListener
{

    /**
     * Fragment whose spinners, layout, renderer and chart fields this listener reads and
     * overwrites.
     */
    final ChartFragment fragment;

    ChartFragment$1(ChartFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(IcsAdapterView<?> adapterview, View view, int position, long id)
    {
        //redraw the chart
        try {
            // While showValues is true the selection is ignored and nothing is rebuilt.
            if (!fragment.showValues) {
                String whatVehicle = null;
                // Position 0 leaves whatVehicle null; any other position passes the item's text to
                // buildDataset and buildRenderer.
                if (fragment.vehicleSpinner.getSelectedItemPosition() != 0) {
                    whatVehicle = fragment.vehicleSpinner.getSelectedItem().toString();
                }
                String dateRangeType = fragment.dateRangeSpinner.getSelectedItem().toString();

                // The old view is removed before chartView is reassigned, because after the switch
                // only the new reference is held.
                fragment.chartLayout.removeView(fragment.chartView);

                // chartId 0, 2 and 3 pass the shortDate preference, default "-1", as the last
                // argument, and 1 passes org.achartengine.a.c.DEFAULT. Any other id, including the
                // -1 default when the argument is missing, leaves chartView unchanged, and the
                // same view is added back.
                switch (fragment.getArguments().getInt("chartId", -1)) {
                case 0:
                case 2:
                case 3:
                	fragment.chartView = org.achartengine.ChartFactory.a(fragment.getSherlockActivity(), fragment.buildDataset(whatVehicle, dateRangeType, fragment.dateRange), fragment.buildRenderer(whatVehicle), fragment.preferences.getString("shortDate", "-1"));
                    break;

                case 1:
                	fragment.chartView = org.achartengine.ChartFactory.a(fragment.getSherlockActivity(), fragment.buildDataset(whatVehicle, dateRangeType, fragment.dateRange), fragment.buildRenderer(whatVehicle), org.achartengine.a.c.DEFAULT);
                    break;
                }

                // -1 for width and height is MATCH_PARENT, so the chart fills chartLayout.
                fragment.chartLayout.addView(fragment.chartView, new ViewGroup.LayoutParams(-1, -1));
                
                // Both branches walk the same indices, from 0 up to the value renderer.c()
                // returns, and differ only in the boolean passed to a(). seriesRenderer is left
                // holding the last one visited.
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
                
                // d() is called only when chartView is not null.
                if (fragment.chartView != null) {
                	fragment.chartView.d();
                }
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    @Override
    public void onNothingSelected(IcsAdapterView<?> adapterview)
    {
    }
}
