/*
 * Data-change listener that rebuilds its activity's stats fragment by calling showFragment,
 * ignoring the update type string it receives.
 */
package com.brisalio.common.driverdiary.chart;

import com.brisalio.common.driverdiary.OnDataChangedListener;

class StatsActivity$1
    implements OnDataChangedListener
{

    final StatsActivity activity;

    StatsActivity$1(StatsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDataChanged(String updateType)
    {
        activity.showFragment();
    }
}
