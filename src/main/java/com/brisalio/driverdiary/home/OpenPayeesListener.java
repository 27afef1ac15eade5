/*
 * On click, replaces the host fragment's content with the payees list. In two panes a record list
 * and a text panel titled from the payees string both get code 15. In one pane only a diary list
 * for code 15 is shown, with null on the right.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenPayeesListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenPayeesListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // Which layout is used follows the host's isTwoPane flag at click time.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newListInstance(15);
      outer.rightFragment = TextFragment.newInstance(R.string.payees, 0, true,
          15);
      // The host's fragment fields are set before showFragments is called.
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstance(15);
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
