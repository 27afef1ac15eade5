/*
 * Handles a launcher's shortcut-creation request by returning at once, under RESULT_OK, an intent
 * with the shortcut's target, label and icon resource. The target opens FuelAddActivity with an
 * "id" long extra of -1.
 */
package com.brisalio.common.driverdiary.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.ui.FuelAddActivity;

public class FuelAddShortcut extends Activity {
     /** Called when the activity is first created. */
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
  
          Intent shortcutIntent = new Intent(this, FuelAddActivity.class);
          shortcutIntent.putExtra("id", -1L);
  
          Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, DrawableIds.ic_fuel);
  
          Intent intent = new Intent();
          intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
          intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(StringResources.fuel_add));
          intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
  
          // The result must be set before finish; an activity that finishes without it reports
          // RESULT_CANCELED to the launcher.
          setResult(RESULT_OK, intent);
          finish();
     }
}
