/*
 * Hosts the trip stats fragment under a plain action bar whose home button finishes the activity.
 * onCreate sets a global data-change listener that rebuilds the fragment on every change, and
 * onDestroy clears it again. The fragment is added only when there is no saved state.
 */
package com.brisalio.common.driverdiary.chart;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.OnDataChangedListener;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.activities.ThemedFragmentActivity;

public class TripStatsActivity extends ThemedFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any data change rebuilds the fragment.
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
    	
        // A restored activity keeps the fragment that the fragment manager restored.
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
     * Each call builds a new TripStatsFragment, so fragment state is not carried across data
     * changes. commitAllowingStateLoss allows calls after onSaveInstanceState.
     */
    final void showFragment() {
    	TripStatsFragment tripFragment = new TripStatsFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tripFragment).commitAllowingStateLoss();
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
        // Set to null before the activity goes away, so no later change calls showFragment here.
        Global.setStatsListener(null);
        super.onDestroy();
    }

}
