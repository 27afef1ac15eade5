/*
 * Base activity that applies the theme saved in settings before the window is created, and reports
 * each start and stop to Google Analytics through EasyTracker; activities extending it get both.
 */
package com.brisalio.common.driverdiary.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Style;

public class ThemedActivity extends SherlockActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		final SharedPreferences prefs = getSharedPreferences(getString(StringResources.menu_settings), 0);
		// A stored "0", or no stored value, selects Theme_BrisaLio and "1" selects the light theme
		// with dark action bar; any other value keeps the manifest theme.
		if (prefs.getString("theme", "0").equals("0")) {
			setTheme(Style.Theme_BrisaLio);
		} else if (prefs.getString("theme", "0").equals("1")) {
			setTheme(Style.Theme_BrisaLio_Light_DarkActionBar);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
 
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
}
