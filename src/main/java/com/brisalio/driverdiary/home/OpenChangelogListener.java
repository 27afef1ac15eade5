/*
 * On click, creates a changelog dialog titled from the changelog_title string and shows it through
 * the host activity's support fragment manager under the tag changelogDialog.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.ChangelogDialog;
import com.brisalio.driverdiary.R;

class OpenChangelogListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenChangelogListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    ChangelogDialog dialog = ChangelogDialog
        .newInstance(R.string.changelog_title);
    // The host fragment must be attached here, since the fragment manager comes from its activity.
    dialog.show(outer.getSherlockActivity()
        .getSupportFragmentManager(), "changelogDialog");

  }
}
