package com.brisalio.driverdiary;

import static com.brisalio.common.driverdiary.TestRows.add;
import static com.brisalio.common.driverdiary.TestRows.settings;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.helpers.SyncHelper;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Auto-sync at start: for Pro users with auto-sync on, what follows the licence answer runs check, backup and sync. */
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
        // The licence check stays in force: this test begins behind it, as a Pro user whose licence was
        // already checked in this process (test code only), at the code that follows the check's answer.
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true).commit();
        Global.setProperty("licenseAlreadyChecked", "true");

        DriverDiary diary = AppStart.open();
        Method onActivityResult = DriverDiary.class.getDeclaredMethod("onActivityResult", int.class, int.class,
                Intent.class);
        onActivityResult.setAccessible(true);
        onActivityResult.invoke(diary, 1, Activity.RESULT_OK, null);
        StandInServerRule.await(() -> !SyncHelper.getLastSyncDt().equals("2024-01-01 00:00:00"));

        assertEquals("Berlina", Global.getNameById(VehiclesColumns.CONTENT_URI, "v9"));
        assertEquals("v1", SyncServer.rows(userId, "Vehicles").getJSONObject(1).getString("id"));
    }
}
