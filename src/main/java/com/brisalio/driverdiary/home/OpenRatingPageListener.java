/*
 * On click, closes the home menu and opens one of two fixed web addresses in a viewer, chosen by
 * whether the account is a pro account. The chosen intent is kept in the host fragment's shared
 * intent field.
 */
package com.brisalio.driverdiary.home;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.Global;

class OpenRatingPageListener implements OnClickListener {
  
  final HomeFragment outer;
  
  OpenRatingPageListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    outer.dismissMenu();
    // Account status is checked on each click, so a change takes effect on the next click without
    // rebuilding the listener.
    if (Global.isProAccount()) {
      outer.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://link.example/pro"));
      outer.startActivity(outer.intent);
    } else {
      outer.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://link.example/free"));
      outer.startActivity(outer.intent);
    }

  }
}
