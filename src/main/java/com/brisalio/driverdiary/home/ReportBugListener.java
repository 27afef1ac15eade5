/*
 * Click handler that closes the home menu and opens a mail draft to the support mailto address.
 * The subject line marks it as a bug report, and the body lists diagnostic lines: app version, pro
 * or free account, Android release and SDK level, device maker and model, device name, brand and
 * build ID.
 */
package com.brisalio.driverdiary.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.driverdiary.R;

class ReportBugListener implements OnClickListener {
  
  final HomeFragment outer;
  
  ReportBugListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  @SuppressLint("NewApi")
  public void onClick(View v) {
    
    outer.dismissMenu();
    StringBuilder sb = new StringBuilder();
    // Every appended line ends in a newline, so the body reads one field per line.
    sb.append("DriverDiary Version: " + outer.getActivity().getString(R.string.version_num)
        + "\n");
    sb.append("DriverDiary App Type: " + (Global.isProAccount() ? outer.getString(R.string.pro) : outer.getString(R.string.free)) + "\n");
    // Release name and API level share one line, joined by a comma with no space.
    sb.append("Android Version: " + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT
        + "\n");
    sb.append("Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
    sb.append("Device Name: " + Build.DEVICE + "\n");
    sb.append("Software Skin: " + Build.BRAND + "\n");
    sb.append("Software Version: " + Build.ID + "\n");
    // ACTION_VIEW on a mailto URI opens a mail app's compose screen. The subject and text travel
    // as extras that the mail app reads to prefill the draft.
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse("mailto:support@mail.example"));
    intent
        .putExtra(Intent.EXTRA_SUBJECT, "DriverDiary Bug Report");
    intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
    outer.startActivity(intent);
  }
}
