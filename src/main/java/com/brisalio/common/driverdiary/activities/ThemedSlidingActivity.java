/*
 * Applies the saved theme and reports lifecycle to EasyTracker, like the other themed activities,
 * for a subclass of com.jeremyfeinstein.slidingmenu.lib.a.b.
 */
package com.brisalio.common.driverdiary.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Style;

public class ThemedSlidingActivity extends com.jeremyfeinstein.slidingmenu.lib.a.b {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		final SharedPreferences prefs = getSharedPreferences(getString(StringResources.menu_settings), 0);
		// "0" or an unset preference gives Theme_BrisaLio and "1" the light theme with dark action
		// bar; other values keep the declared theme.
		if (prefs.getString("theme", "0").equals("0")) {
			setTheme(Style.Theme_BrisaLio);
		} else if (prefs.getString("theme", "0").equals("1")) {
			setTheme(Style.Theme_BrisaLio_Light_DarkActionBar);
		}
		// The theme has to be set before this call, which creates the window from the current
		// theme.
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
