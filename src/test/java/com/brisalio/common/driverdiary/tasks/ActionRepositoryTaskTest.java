/*
 * Runs ActionRepositoryTask against StandInServerRule and checks what reaches its listener. A
 * known model year gives a true flag with a JSON body of actions; an unknown id or no network
 * gives false and an alert with a message. fetch shows a ProgressDialog, starts the task and waits
 * until the listener has added one entry to results. It then checks the flag and that the dialog
 * was dismissed. message reads the text of the newest AlertDialog.
 */
package com.brisalio.common.driverdiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.StandInServerRule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The maintenance actions of a vehicle's model year from the stand-in Edmunds API (no screen starts the task yet). */
@RunWith(RobolectricTestRunner.class)
public class ActionRepositoryTaskTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Entries pile up across fetch calls; each is {ok, json}, and fetch reads the one at the index
     * it recorded before starting.
     */
    private final List<Object[]> results = new ArrayList<Object[]>();
    private Activity screen;

    @Before
    public void open() throws ReflectiveOperationException {
        AppStart.reset();
        // A plain Activity is enough to serve as the task's context and the dialogs' host.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void actionsOfTheVehiclesModelYearReachTheListener() throws Exception {
        ContentValues vehicle = new ContentValues();
        vehicle.put("id", "v1");
        // Stored so that Global.getModelYear can read it back for v1 below.
        vehicle.put("modelYearId", 100537);
        screen.getContentResolver().insert(VehiclesColumns.CONTENT_URI, vehicle);

        // getModelYear's result is turned into an Integer because the task takes one.
        String json = fetch(Integer.valueOf(Global.getModelYear("v1")), true);
        JSONArray actions = new JSONObject(json).getJSONArray("actionHolder");
        assertEquals(2, actions.length());
        assertEquals("Engine oil and filter", actions.getJSONObject(0).getString("item"));
    }

    @Test
    public void unknownModelYearAndMissingNetworkGiveFalse() throws Exception {
        // An id the server does not know: the listener gets false and the vehicle_vin_fail message
        // is shown.
        fetch(999999, false);
        assertEquals(screen.getString(StringResources.vehicle_vin_fail), message());

        // With no active network, the known id that worked above now fails with the no_internet
        // message instead.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fetch(100537, false);
        assertEquals(screen.getString(StringResources.no_internet), message());
    }

    /** Runs the task behind a loading dialog; checks the listener's verdict and that the dialog closed. */
    private String fetch(Integer modelYearId, boolean success) throws InterruptedException {
        int before = results.size();
        ProgressDialog loading = ProgressDialog.show(screen, "", "loading", true);
        ActionRepositoryTask task = new ActionRepositoryTask(screen, loading, null, modelYearId);
        task.setListener((ok, context, json) -> results.add(new Object[] { ok, json }));
        task.start();
        // Polling stops once the listener has run, and the entry at index before is this call's
        // own.
        StandInServerRule.await(() -> results.size() > before);
        assertEquals(success, results.get(before)[0]);
        // The task must dismiss the loading dialog on both success and failure.
        assertFalse(loading.isShowing());
        return (String) results.get(before)[1];
    }

    private static String message() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
