/*
 * On click, closes the home menu and then opens the records preference activity with the extra
 * viewId set to 10, storing the launch intent in the host fragment's shared intent field.
 */
package com.brisalio.driverdiary.home;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.RecordsPreferenceActivity;

class OpenChartSettingsListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenChartSettingsListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    outer.dismissMenu();
    outer.intent = new Intent(outer.getActivity(), RecordsPreferenceActivity.class);
    // Sibling listeners open the same activity with viewId 11 and 12, so this extra alone selects
    // what it shows.
    outer.intent.putExtra("viewId", 10);
    outer.startActivity(outer.intent);

  }
}
