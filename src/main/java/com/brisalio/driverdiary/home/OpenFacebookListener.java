/*
 * On click, closes the home menu and opens the address in the facebook_url string resource with a
 * view intent, leaving the choice of app to the system.
 */
package com.brisalio.driverdiary.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.driverdiary.R;

class OpenFacebookListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenFacebookListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {
    
    outer.dismissMenu();
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse(outer.getString(R.string.facebook_url)));
    // If no installed app can handle the view intent, startActivity throws
    // ActivityNotFoundException.
    outer.startActivity(intent);

  }
}
