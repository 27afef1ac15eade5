/*
 * On click, closes the home menu and then opens the records preference activity with the extra
 * viewId set to 12, keeping the intent in the host's shared intent field.
 */
package com.brisalio.driverdiary.home;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.RecordsPreferenceActivity;

class OpenDataToolsListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenDataToolsListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    outer.dismissMenu();
    outer.intent = new Intent(outer.getActivity(), RecordsPreferenceActivity.class);
    // The chart settings and settings listeners use 10 and 11 for this same activity, so only this
    // value tells them apart.
    outer.intent.putExtra("viewId", 12);
    outer.startActivity(outer.intent);

  }
}
