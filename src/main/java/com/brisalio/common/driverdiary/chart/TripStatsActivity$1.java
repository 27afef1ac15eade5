/*
 * Data-change listener that calls showFragment on its activity, rebuilding the trip stats
 * fragment; the update type string is not used.
 */
package com.brisalio.common.driverdiary.chart;

import com.brisalio.common.driverdiary.OnDataChangedListener;

class TripStatsActivity$1
    implements OnDataChangedListener
{

    final TripStatsActivity activity;

    TripStatsActivity$1(TripStatsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDataChanged(String updateType)
    {
        activity.showFragment();
    }
}
