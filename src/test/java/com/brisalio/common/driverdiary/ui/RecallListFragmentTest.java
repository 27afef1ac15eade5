/*
 * Each test inserts a vehicle with a chosen modelYearId straight into the vehicles provider, opens
 * the recall or bulletin activity with that vehicle's id, and reads the fragment that activity
 * places in android.R.id.content. The lists fill asynchronously from the server that
 * StandInServerRule runs. For that reason every check polls with StandInServerRule.await before
 * reading rows or the latest message.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.StandInServerRule;

import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recalls and service bulletins of a vehicle (the sliding menu's screens), from the stand-in Edmunds API. */
@RunWith(RobolectricTestRunner.class)
public class RecallListFragmentTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void freshDatabase() throws ReflectiveOperationException {
        // Resetting the app gives each test an empty database, so the vehicles inserted here are
        // the only ones.
        AppStart.reset();
    }

    @Test
    public void recallsAndBulletinsOfTheVehicleAreListed() throws Exception {
        String vehicleId = vehicle("100537");
        RecallListFragment recalls = (RecallListFragment) open(DialogRecallActivity.class, vehicleId);
        // await polls until the adapter holds both recalls; reading the list before then could
        // find it still empty.
        StandInServerRule.await(() -> recalls.listView.getCount() == 2);
        assertEquals("Electrical system: power window switch", rowText(recalls.listView, 0, DriverDiaryViewIds.txtRecallName));
        // The second recall's remedy cell must show the app's n_a string.
        assertEquals(RuntimeEnvironment.getApplication().getString(StringResources.n_a),
                rowText(recalls.listView, 1, DriverDiaryViewIds.txtRecallRemedy));

        VehicleBulletinDialogFragment bulletins = (VehicleBulletinDialogFragment) open(DialogTSBActivity.class, vehicleId);
        StandInServerRule.await(() -> bulletins.listView.getCount() == 1);
        assertEquals("12-031", rowText(bulletins.listView, 0, DriverDiaryViewIds.txtTSBNumber));
    }

    @Test
    public void unknownModelYearAndMissingNetworkAreTold() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // For modelYearId "999999" the screen must report vehicle_vin_fail as its latest message.
        open(DialogRecallActivity.class, vehicle("999999"));
        StandInServerRule.await(() -> app.getString(StringResources.vehicle_vin_fail)
                .equals(VehicleImportTest.latestMessage()));

        // The active network is cleared only after the first screen has been checked, which keeps
        // that check on the server path. The bulletin screen opened next must report no_internet
        // instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(DialogTSBActivity.class, vehicle("100537"));
        StandInServerRule.await(() -> app.getString(StringResources.no_internet)
                .equals(VehicleImportTest.latestMessage()));
    }

    private static String vehicle(String modelYearId) {
        // A random UUID keeps each inserted vehicle distinct, and the same value is returned so
        // the caller can pass it as the "vehicleId" extra.
        ContentValues values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Test car");
        values.put("modelYearId", modelYearId);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VehiclesColumns.CONTENT_URI, values);
        return values.getAsString("id");
    }

    /** The screen as the sliding menu opens it: the activity with the vehicle's id. */
    private static Object open(Class<? extends FragmentActivity> screen, String vehicleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("vehicleId", vehicleId);
        FragmentActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // setup runs the activity through its lifecycle, so the fragment has been added by the
        // time it is looked up; the caller casts it to the fragment type it expects.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String rowText(ListView list, int position, int viewId) {
        // Passing null as the convert view makes the adapter inflate and bind a fresh row for that
        // position, even one not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }
}
