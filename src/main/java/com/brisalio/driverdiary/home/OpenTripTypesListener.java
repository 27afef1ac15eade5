/*
 * Click handler that refills the home screen's panes using the number 17. With two panes it pairs
 * a RecordListFragment list with a TextFragment showing the trip_types text; otherwise it shows a
 * DiaryListFragment alone and passes null for the right pane.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenTripTypesListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenTripTypesListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // Each branch stores the new fragments on outer before handing them to showFragments.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newListInstance(17);
      outer.rightFragment = TextFragment.newInstance(R.string.trip_types, 0, true,
          17);
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstance(17);
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
