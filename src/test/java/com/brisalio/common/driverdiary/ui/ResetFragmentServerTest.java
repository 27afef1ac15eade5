/*
 * Runs data reset with its server box ticked, for a Pro user who is logged in. Before the reset,
 * the same vehicle row sits both on the server and on the device. The test then checks three
 * results: the service no longer reports sync data for the account, the device keeps its row, and
 * the stored userId is removed.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.TestRows.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.StandInServerRule;
import com.brisalio.driverdiary.SyncServer;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Data reset's server box (Pro): the account's synced data is purged from the service, the device's kept. */
@RunWith(RobolectricTestRunner.class)
public class ResetFragmentServerTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void serverResetPurgesTheAccountsSyncedData() throws Exception {
        DataTools.fresh();
        String userId = SyncServer.account("ann@example.org", "s3cret");
        SyncServer.push(userId, "Vehicles", "vehicles", "id", "v1", "name", "Avant");
        add(VehiclesColumns.CONTENT_URI, "id", "v1", "name", "Avant");
        // Past the licence check: the test makes this user Pro (test code only); logged in.
        SharedPreferences account = RuntimeEnvironment.getApplication()
                .getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // commit writes at once, so the reset screen built below already reads Pro and the userId.
        account.edit().putBoolean("isPro", true).putString("userId", userId).commit();

        DataResetActivity screen = Robolectric.buildActivity(DataResetActivity.class,
                DataTools.tap(DataTools.open(), "reset")).setup().get();
        screen.findViewById(DriverDiaryViewIds.cbResetServer).performClick();
        screen.findViewById(DriverDiaryViewIds.btnReset).performClick();
        // Settling lets the confirm dialog opened by the reset button show before its positive
        // button is pressed.
        AppStart.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The purge finishes after the click returns; the screen finishing marks its end.
        StandInServerRule.await(screen::isFinishing);

        // HasSyncData is asked for the same userId that the account call returned.
        assertEquals("false", SyncServer.call("HasSyncData/?userId=" + userId, null));
        assertEquals(Arrays.asList("v1 Avant"), DataTools.rows(VehiclesColumns.CONTENT_URI));
        assertFalse(account.contains("userId"));
    }
}
