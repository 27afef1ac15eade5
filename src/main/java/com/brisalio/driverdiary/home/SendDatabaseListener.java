/*
 * Click handler that closes the home menu and builds the same diagnostic text as the bug report.
 * It then calls FileUtils.backupDatabase and shares the file database.zip from FileUtils' backup
 * temp directory by ACTION_SEND. The intent carries a support recipient, a subject, the diagnostic
 * text as its body and the zip as an attached stream.
 */
package com.brisalio.driverdiary.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.driverdiary.R;

import java.io.File;

class SendDatabaseListener implements OnClickListener {
  
  final HomeFragment outer;
  
  SendDatabaseListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  @SuppressLint("NewApi")
  public void onClick(View v) {
    
    outer.dismissMenu();
    StringBuilder sb = new StringBuilder();
    sb.append("DriverDiary Version: " + outer.getActivity().getString(R.string.version_num)
        + "\n");

    // Pro or free is read from Global at click time, not cached.
    sb.append("DriverDiary App Type: " + (Global.isProAccount() ? outer.getString(R.string.pro) : outer.getString(R.string.free)) + "\n");
    sb.append("Android Version: " + Build.VERSION.RELEASE + "," + Build.VERSION.SDK_INT
        + "\n");
    sb.append("Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
    sb.append("Device Name: " + Build.DEVICE + "\n");
    sb.append("Software Skin: " + Build.BRAND + "\n");
    sb.append("Software Version: " + Build.ID + "\n");
    
    // The backup call comes before the zip File is built. That ordering is what lets the
    // attachment point at a freshly written backup rather than an older one.
    FileUtils.backupDatabase(outer.getSherlockActivity());

    File dbZip = new File(FileUtils.getBackupTempDir(), "database.zip");
    Uri fileUri = Uri.fromFile(dbZip);
    // create an intent for sending the database zip file
    Intent intent = new Intent(Intent.ACTION_SEND);
    // EXTRA_EMAIL expects a String array of recipients, unlike the mailto URI the bug-report
    // listener uses.
    intent.putExtra(Intent.EXTRA_EMAIL,
        new String[] { "support@mail.example" });
    intent.putExtra(Intent.EXTRA_SUBJECT,
        "DriverDiary Database From User");
    intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
    // The stream extra holds a file URI, so the receiving app reads the zip straight from that
    // path.
    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
    // The application/zip type tells the system which apps can accept this send.
    intent.setType("application/zip");
    outer.startActivity(intent);
  }
}
