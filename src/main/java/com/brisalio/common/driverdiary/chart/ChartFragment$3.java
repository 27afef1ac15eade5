/*
 * Toggles value display whenever the show-values checkbox changes, by passing the checked state to
 * a() on every series renderer and then calling d() on the current chart view. Unlike the spinner
 * listeners, it does not rebuild the chart, and any exception is reported to ACRA silently.
 */
package com.brisalio.common.driverdiary.chart;

import android.widget.CompoundButton;

import org.acra.ACRA;

class ChartFragment$3
    implements CompoundButton.OnCheckedChangeListener
{

    final ChartFragment fragment;

    ChartFragment$3(ChartFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked)
    {
        try {
            if (ischecked) {
  				fragment.seriesCount = fragment.renderer.c();
  				for(int i = 0; i < fragment.seriesCount; i++) {
  					fragment.seriesRenderer = fragment.renderer.a(i);
  					fragment.seriesRenderer.a(true);
  				}
            } else {
  				fragment.seriesCount = fragment.renderer.c();
  				for(int i = 0; i < fragment.seriesCount; i++) {
  					fragment.seriesRenderer = fragment.renderer.a(i);
  					fragment.seriesRenderer.a(false);
  				}
            }
            if (fragment.chartView != null) {
            	fragment.chartView.d();
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }
}
