/*
 * Hosts the fuel stats fragment under an action bar that carries a vehicle spinner and a date
 * range spinner. onCreate registers a global data-change listener that replaces the fragment with
 * a new one on every change, and onDestroy clears that listener. The fragment is created only on a
 * fresh start; after a restore, the fragment manager brings back the existing one.
 */
package com.brisalio.common.driverdiary.chart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.AttrIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.OnDataChangedListener;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.activities.ThemedFragmentActivity;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;
import com.brisalio.common.driverdiary.view.VehicleSpinner;

public class StatsActivity extends ThemedFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Rebuild the stats fragment when the data changes
		 */
        Global.setStatsListener(new OnDataChangedListener() {
        	@Override
        	public void onDataChanged(String vehicleId) {
        		showFragment();
        	}
        });

        setTitle(StringResources.stats);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        //set this so we can press the action bar home to return to the previous activity
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		//custom action bar view holding the vehicle and date range spinners
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout topBar = (LinearLayout)inflater.inflate(Layout.top_bar, null);
    	// Neither spinner is kept in a field of this activity; both live only inside the action
    	// bar's custom view.
    	topBar.addView(new VehicleSpinner(this, null, AttrIds.actionDropDownStyle));
    	topBar.addView(new DateRangeSpinner(this, null, AttrIds.actionDropDownStyle));
    	
    	actionBar.setCustomView(topBar);
    	actionBar.setDisplayShowCustomEnabled(true);

        // Skipped after a restore, so the restored fragment is kept rather than replaced.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
	    } catch (Exception ex) {
	        return false;
	    }
	}
    
    /**
     * Replaces whatever fills the content view with a new FuelStatsFragment.
     * commitAllowingStateLoss lets this run from a data-change callback after the state has been
     * saved, at the cost of losing the change if the activity is then restored.
     */
    final void showFragment() {
    	FuelStatsFragment fuelFragment = new FuelStatsFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fuelFragment).commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        com.google.a.a.a.o.a((Context) this).a(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        com.google.a.a.a.o.a((Context) this).b(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so later data changes no longer call showFragment on
        // this activity.
        Global.setStatsListener(null);
        super.onDestroy();
    }

}
