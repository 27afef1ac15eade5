/*
 * On click, replaces the host fragment's content with the drivers list. In a two-pane layout it
 * pairs a record list with a text panel titled from the drivers string, and gives both the code 4.
 * In one pane it shows only a diary list for code 4 and passes null for the right side.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenDriversListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenDriversListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // isTwoPane is read from the host when clicked, so the layout choice follows whatever the host
    // set.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newListInstance(4);
      outer.rightFragment = TextFragment.newInstance(R.string.drivers, 0,
          true, 4);
      // Both fragments are stored on the host before showFragments, so the host keeps references
      // to what it displays.
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstance(4);
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
