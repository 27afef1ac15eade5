/*
 * On click, replaces the host fragment's content with the expense types list. In two panes a
 * record list and a text panel titled from expense_types both get code 14. In one pane only a
 * diary list for code 14 is shown, with null on the right.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.driverdiary.R;

class OpenExpenseTypesListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenExpenseTypesListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // The host's isTwoPane flag, read at click time, picks the layout.
    if (outer.isTwoPane) {
      outer.leftFragment = RecordListFragment.newListInstance(14);
      outer.rightFragment = TextFragment.newInstance(R.string.expense_types,
          0, true, 14);
      // Both new fragments are stored on the host first, so the host holds what is on screen.
      outer.showFragments(outer.leftFragment, outer.rightFragment);
    } else {
      outer.leftFragment = DiaryListFragment.newInstance(14);
      outer.showFragments(outer.leftFragment, null);
    }

  }
}
