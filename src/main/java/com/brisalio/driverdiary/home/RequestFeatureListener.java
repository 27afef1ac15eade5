/*
 * Click handler that closes the home menu and opens a mail draft to a fixed mailto address, with a
 * feature-request subject and no body text. The system picks which mail app handles the
 * ACTION_VIEW intent.
 */
package com.brisalio.driverdiary.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

class RequestFeatureListener implements OnClickListener {
  
  final HomeFragment outer;
  
  RequestFeatureListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {
    
    outer.dismissMenu();
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("mailto:android@mail.example"));
    intent.putExtra(Intent.EXTRA_SUBJECT,
        "DriverDiary Feature Request");
    outer.startActivity(intent);
  }
}
