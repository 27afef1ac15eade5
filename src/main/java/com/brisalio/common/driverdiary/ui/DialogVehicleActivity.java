/*
 * Hosts vehicle selection for import: it sets the vehicle import title, shows the action bar title
 * and up arrow in standard navigation mode, and fills the content view with a VehicleSelectDialog.
 * Before the fragment is added, the intent's "epaVehicle" string is copied into its arguments. The
 * up arrow closes the activity.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.activities.ThemedFragmentActivity;

public class DialogVehicleActivity extends ThemedFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.vehicle_import);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // Skipped on recreation, because the fragment manager restores the fragment together with
        // the arguments it already holds.
        if (savedInstanceState == null) {
            VehicleSelectDialog vehicleSelectDialog = VehicleSelectDialog.newInstance();
            // A vehicle handed in as "epaVehicle" (JSON) is preselected level by level.
            vehicleSelectDialog.getArguments().putString("epaVehicle", getIntent().getStringExtra("epaVehicle"));
            // The argument is written before the commit so the fragment finds it when it reads its
            // arguments; getStringExtra gives null when the extra is absent, and that null is
            // stored as is.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, vehicleSelectDialog).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The up arrow enabled in onCreate arrives as android.R.id.home and closes the
                // screen.
                case android.R.id.home:
                    finish();
                    return true;
            }

            return super.onOptionsItemSelected(item);
        }
        catch (Exception e) {
            // Errors are swallowed, and the item is reported as not handled.
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        com.google.a.a.a.o.a((Context)this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.a.a.a.o.a((Context)this).b(this);
    }
}
