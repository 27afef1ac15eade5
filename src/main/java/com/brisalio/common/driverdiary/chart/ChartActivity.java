/*
 * Shows one ChartFragment full-screen. The chart is chosen by the "chartId" int in the launching
 * intent's extras. The action bar's home button closes the activity. onStart and onStop make
 * paired calls on o.a(this), a on start and b on stop.
 */
package com.brisalio.common.driverdiary.chart;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.google.a.a.a.o;
import com.brisalio.common.driverdiary.activities.ThemedFragmentActivity;

 public class ChartActivity extends ThemedFragmentActivity {	 	 
	 private Bundle extras;
	 
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			extras = getIntent().getExtras();
			
			// action bar
			com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true); 
			actionBar.setNavigationMode(com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_STANDARD);

			// main content
			if (savedInstanceState == null) {
				ChartFragment chartFragment = ChartFragment.newInstance(extras.getInt("chartId"));
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, chartFragment).commit();	
			}
		}
	 
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			try {
				switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					return true;
				}
				return super.onOptionsItemSelected(item);
			} catch (Exception e) {
				return false;
			}		
		}
	 
	 @Override
		public void onStart() {
			super.onStart();
			// Paired with the b(this) call in onStop, each made after the superclass call.
			o.a((Context) this).a(this);
		}

		@Override
		public void onStop() {
			super.onStop();
			o.a((Context) this).b(this);
		}	
 }
