/*
 * On click, replaces the host fragment's content with the parts list. In two panes a record list
 * and a text panel titled from the parts string both get code 2. In one pane only a diary list for
 * code 2 is shown, with null on the right.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenPartsListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenPartsListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // The host's isTwoPane flag, read at click time, decides which branch runs.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newListInstance(2);
      outer.rightFragment = TextFragment.newInstance(R.string.parts, 0, true,
          2);
      // Both fragments are stored on the host before display, so the host keeps references to
      // them.
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstance(2);
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
