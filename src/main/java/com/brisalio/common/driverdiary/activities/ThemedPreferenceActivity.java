/*
 * Preference-screen base activity with the same behaviour: it reads the "theme" setting to choose
 * the theme before creation and forwards start and stop to EasyTracker for analytics.
 */
package com.brisalio.common.driverdiary.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Style;

public class ThemedPreferenceActivity extends SherlockPreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		final SharedPreferences prefs = getSharedPreferences(getString(StringResources.menu_settings), 0);
		// The setting is a string, so "0" (also the default) maps to Theme_BrisaLio, "1" to the
		// light theme with dark action bar, and anything else changes nothing.
		if (prefs.getString("theme", "0").equals("0")) {
			setTheme(Style.Theme_BrisaLio);
		} else if (prefs.getString("theme", "0").equals("1")) {
			setTheme(Style.Theme_BrisaLio_Light_DarkActionBar);
		}
		// Called only after setTheme so the preference views are inflated with the chosen theme.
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
