/*
 * Fragment-capable version of the themed base activity: it picks the theme from the saved "theme"
 * preference before creation and tells EasyTracker when the activity starts and stops.
 */
package com.brisalio.common.driverdiary.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Style;

public class ThemedFragmentActivity extends SherlockFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		final SharedPreferences prefs = getSharedPreferences(getString(StringResources.menu_settings), 0);
		// Missing preference falls back to "0"; values other than "0" and "1" leave the theme
		// declared for the activity untouched.
		if (prefs.getString("theme", "0").equals("0")) {
			setTheme(Style.Theme_BrisaLio);
		} else if (prefs.getString("theme", "0").equals("1")) {
			setTheme(Style.Theme_BrisaLio_Light_DarkActionBar);
		}
		// setTheme must run before super.onCreate, because the window and its decor are built from
		// whatever theme is current at that point.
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
