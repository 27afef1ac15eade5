/*
 * On click, closes the home menu and launches the recall dialog activity, passing the global
 * currentVehicleId property as the extra vehicleId.
 */
package com.brisalio.driverdiary.home;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.ui.DialogRecallActivity;

class OpenRecallsListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenRecallsListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    outer.dismissMenu();
    outer.intent = new Intent(outer.getActivity(), DialogRecallActivity.class);
    // The property is read when clicked rather than cached, so the extra carries whatever value
    // Global holds at that moment.
    outer.intent.putExtra("vehicleId", Global.getProperty("currentVehicleId"));
    outer.startActivity(outer.intent);

  }
}
