/*
 * Menu entry that closes the sliding menu, then opens the support mail address through an
 * ACTION_VIEW mailto intent started from HomeFragment.
 */
package com.brisalio.driverdiary.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

class EmailSupportListener implements OnClickListener {
  
  final HomeFragment outer;
  
  EmailSupportListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {
    outer.dismissMenu();
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("mailto:support@mail.example"));
    outer.startActivity(intent);
  }
}
