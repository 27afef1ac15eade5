/*
 * Click handler that refills the home screen's panes using the number 3. With two panes it pairs a
 * RecordListFragment list with a TextFragment showing the vehicles text; otherwise it shows a
 * DiaryListFragment alone with a null right pane.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenVehiclesListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenVehiclesListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // isTwoPane alone picks the layout, so both branches must keep passing the same number.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newListInstance(3);
      outer.rightFragment = TextFragment.newInstance(R.string.vehicles, 0,
          true, 3);
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstance(3);
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
