/*
 * Hosts the recall list for one vehicle: the "vehicleId" extra is passed to RecallListFragment,
 * which fills the content view under the recalls title. The action bar shows the title and an up
 * arrow in standard navigation mode, and the up arrow closes the activity.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.activities.ThemedFragmentActivity;

public class DialogRecallActivity extends ThemedFragmentActivity {
    /**
     * Intent extras, read once in onCreate; they must be present because getString is called on
     * them directly.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        setTitle(StringResources.recalls);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        if (savedInstanceState == null) {
            // A missing "vehicleId" extra becomes an empty string rather than null.
            RecallListFragment recallFragment = RecallListFragment.newInstance(extras.getString("vehicleId", ""));
            // Done only on a first start, since after recreation the fragment manager restores the
            // earlier fragment.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, recallFragment).commit();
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
