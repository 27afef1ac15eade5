/*
 * On click, creates an about dialog titled from the about_title string and shows it through the
 * host activity's support fragment manager under the tag aboutFrag.
 */
package com.brisalio.driverdiary.home;

import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.AboutDialog;
import com.brisalio.driverdiary.R;

class OpenAboutListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenAboutListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    AboutDialog dialog = AboutDialog.newInstance(R.string.about_title);
    // The host fragment must be attached, because the fragment manager is reached through its
    // activity.
    dialog.show(outer.getSherlockActivity().getSupportFragmentManager(), "aboutFrag");

  }
}
