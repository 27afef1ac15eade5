/*
 * On click, replaces the host fragment's content with the reminders list. In two panes a record
 * list and a text panel titled from the reminders string both get code 6. In one pane only a diary
 * list for code 6 is shown, with null on the right.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenRemindersListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenRemindersListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // The branch follows the host's isTwoPane flag as read at click time.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newListInstance(6);
      outer.rightFragment = TextFragment.newInstance(R.string.reminders, 0,
          true, 6);
      // Both fragments are stored on the host before showFragments is called.
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstance(6);
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
