/*
 * On click, replaces the host fragment's content with the driving types list. In two panes a
 * record list and a text panel titled from driving_types both get code 8. In one pane only a diary
 * list for code 8 is shown, with null on the right.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenDrivingTypesListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenDrivingTypesListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // The branch depends on the host's isTwoPane flag as it stands at click time.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newListInstance(8);
      outer.rightFragment = TextFragment.newInstance(R.string.driving_types,
          0, true, 8);
      // The fragments are saved into the host's leftFragment and rightFragment fields before they
      // are handed to showFragments.
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstance(8);
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
