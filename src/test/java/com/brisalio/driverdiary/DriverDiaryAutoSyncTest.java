package com.brisalio.driverdiary;

import static com.brisalio.common.driverdiary.TestRows.add;
import static com.brisalio.common.driverdiary.TestRows.settings;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.helpers.SyncHelper;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Auto-sync at start: for Pro users with auto-sync on, the licence answer starts check, backup and sync. */
@RunWith(RobolectricTestRunner.class)
public class DriverDiaryAutoSyncTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void proLicenceAnswerSyncsBothWaysAtStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SyncServer.onWifi();
        String userId = SyncServer.account("ann@example.org", "s3cret");
        SyncServer.push(userId, "Vehicles", "vehicles", "id", "v9", "name", "Berlina", "isDirty", 0);
        // A user who synced before, with auto-sync on and a record made since.
        AppStart.reset();
        add(VehiclesColumns.CONTENT_URI, "id", "v1", "name", "Avant", "defaultVehicle", 1);
        settings("enableAutoSync", 1, "lastSyncDt", "2024-01-01 00:00:00");
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
        app.getSharedPreferences(app.getString(R.string.version_num), Context.MODE_PRIVATE).edit()
                .putBoolean("hadFirstLoad", true).commit();
        // The test's own stand-in for the key app, answering that the licence is Pro (test code only).
        Intent check = new Intent("com.brisalio.driverdiary.DRIVERDIARYPRO_CHECK_LICENSE");
        ComponentName keyApp = new ComponentName("com.brisalio.driverdiarypro",
                "com.brisalio.driverdiarypro.DriverDiaryPro");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(keyApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(keyApp, new IntentFilter(check.getAction()));

        DriverDiary diary = AppStart.open();
        shadowOf(diary).receiveResult(shadowOf(diary).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent());
        StandInServerRule.await(() -> !SyncHelper.getLastSyncDt().equals("2024-01-01 00:00:00"));

        assertEquals("Berlina", Global.getNameById(VehiclesColumns.CONTENT_URI, "v9"));
        assertEquals("v1", SyncServer.rows(userId, "Vehicles").getJSONObject(1).getString("id"));
    }
}
