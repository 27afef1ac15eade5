package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenTripPlacesListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenTripPlacesListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // Two-pane mode pairs a record list typed 5 and labelled from R.string.trip with a location
    // text panel that also gets 5. A single pane shows a diary list typed by the
    // same localized name, with null on the right.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newTypedInstance(5,
          outer.getString(R.string.trip));
      outer.rightFragment = TextFragment.newInstance(
          R.string.location, 0, true, 5);
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstanceWithType(
          5, outer.getString(R.string.trip));
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
