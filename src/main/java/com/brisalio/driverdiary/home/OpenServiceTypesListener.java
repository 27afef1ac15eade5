/*
 * On click, replaces the host fragment's content with the service types list. In two panes a
 * record list and a text panel titled from service_types both get code 9. In one pane only a diary
 * list for code 9 is shown, with null on the right.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenServiceTypesListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenServiceTypesListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // The host's isTwoPane flag, read when clicked, selects the layout.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newListInstance(9);
      outer.rightFragment = TextFragment.newInstance(R.string.service_types,
          0, true, 9);
      // The fragments are stored on the host before they are handed to showFragments.
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstance(9);
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
