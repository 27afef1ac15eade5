/*
 * On click, builds a new drive account dialog and shows it through the host activity's support
 * fragment manager under the tag dialogDrive.
 */
package com.brisalio.driverdiary.home;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.ui.DriveAccountDialog;

class OpenDriveAccountListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenDriveAccountListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {
    DialogFragment dialog = DriveAccountDialog.newInstance();
    // A fresh dialog is created on every click, and the host fragment must be attached to reach
    // the manager.
    dialog.show(outer.getSherlockActivity()
        .getSupportFragmentManager(), "dialogDrive");
  }
}
