/*
 * On click, shows a summary fragment, and in a two-pane layout also a fuel statistics fragment on
 * the right. In one pane the right side is null.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.chart.FuelStatsFragment;
import com.brisalio.common.driverdiary.ui.SummaryFragment;

class OpenSummaryListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenSummaryListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // New fragments are created on every click, and they are stored on the host before
    // showFragments receives them.
    if(outer.isTwoPane) {
      outer.leftFragment = new SummaryFragment();
      outer.rightFragment = new FuelStatsFragment();
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = new SummaryFragment();
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
