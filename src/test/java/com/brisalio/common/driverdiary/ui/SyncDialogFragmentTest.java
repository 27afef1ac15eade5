/*
 * Syncs a Pro user against SyncServer. Each step waits on a toast, because the sync work finishes
 * after the click returns. One test syncs from the sliding menu after logging in, then starts over
 * with an empty database and no stored account, logs in from data tools, and expects the vehicle
 * back. Another test checks that an overwrite sync replaces the device rows with the server's. A
 * third checks that a newer server row arrives with the menu's next sync.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.TestRows.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.common.driverdiary.providers.DriverDiaryProvider;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;
import com.brisalio.driverdiary.StandInServerRule;
import com.brisalio.driverdiary.SyncServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Cloud sync (Pro) from the sliding menu's sync entry and from data tools, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SyncDialogFragmentTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private Context app;
    private String userId;

    @Before
    public void proUserWithASyncAccount() throws Exception {
        DataTools.fresh();
        app = RuntimeEnvironment.getApplication();
        // Past the licence check: the test makes this user Pro (test code only).
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true).commit();
        Global.setProperty("licenseAlreadyChecked", "true");
        // hadFirstLoad is kept in the preferences named by the version_num string.
        app.getSharedPreferences(app.getString(R.string.version_num), Context.MODE_PRIVATE).edit()
                .putBoolean("hadFirstLoad", true).commit();
        // These credentials are the ones logIn types into the login dialog.
        userId = SyncServer.account("ann@example.org", "s3cret");
        SyncServer.onWifi();
    }

    @Test
    public void recordSyncedFromTheMenuReachesASecondInstall() throws Exception {
        add(VehiclesColumns.CONTENT_URI, "id", "v1", "name", "Avant", "defaultVehicle", 1, "tankVolumeId", 0);
        DriverDiary diary = AppStart.open();
        menuSync(diary).performClick();
        // Settling lets the dialog fragment tagged "sync" be added before it is looked up.
        AppStart.settle();
        Dialog dialog = ((DialogFragment) diary.getSupportFragmentManager().findFragmentByTag("sync")).getDialog();
        // The dialog's own login button is used, because no userId is stored yet.
        logIn(diary, dialog.findViewById(DriverDiaryViewIds.btnSyncLogin));
        sync(dialog.findViewById(DriverDiaryViewIds.btnSyncNormal));
        // A normal sync also leaves one backup file on the device.
        assertEquals(1, BackupHelper.listBackupFiles(app).size());

        // A second install: a new database, no account stored; it syncs from data tools.
        AppStart.reset();
        // Dropping the database file and reopening the provider gives an empty database, which the
        // next line checks.
        app.deleteDatabase("driverdiary");
        ((DriverDiaryProvider) app.getContentResolver().acquireContentProviderClient(VehiclesColumns.CONTENT_URI)
                .getLocalContentProvider()).reopenDatabase();
        assertEquals(0, DataTools.rows(VehiclesColumns.CONTENT_URI).size());
        // Clearing the account prefs and the properties removes the stored login, so data tools
        // must log in again.
        Global.clearAccountPrefs();
        Global.clearProperties();
        DataSyncActivity screen = dataSync();
        logIn(screen, screen.findViewById(DriverDiaryViewIds.btnSyncLogin));
        sync(screen.findViewById(DriverDiaryViewIds.btnSyncNormal));
        // The data tools sync screen closes itself after a successful sync.
        assertTrue(screen.isFinishing());

        assertEquals(Arrays.asList("v1 Avant"), DataTools.rows(VehiclesColumns.CONTENT_URI));
        // The downloaded row is stored with isDirty "0", not marked as a local change.
        assertEquals("0", Screens.string(Screens.rows(VehiclesColumns.CONTENT_URI, "id=?", "v1"), "isDirty"));
    }

    @Test
    public void overwriteSyncReplacesTheDeviceDataWithTheServers() throws Exception {
        add(VehiclesColumns.CONTENT_URI, "id", "v1", "name", "Avant", "defaultVehicle", 1);
        // Storing userId counts as logged in, so data tools syncs without the login dialog.
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
        sync(dataSync().findViewById(DriverDiaryViewIds.btnSyncNormal));
        // v2 is added after the first sync, so it exists only on the device.
        add(VehiclesColumns.CONTENT_URI, "id", "v2", "name", "Berlina");

        sync(dataSync().findViewById(DriverDiaryViewIds.btnSyncOverwrite));
        // The overwrite drops v2 and keeps the server's v1.
        assertEquals(Arrays.asList("v1 Avant"), DataTools.rows(VehiclesColumns.CONTENT_URI));
        // Exactly one settings row is left after the overwrite.
        assertEquals(1, settings().length);
    }

    @Test
    public void rowChangedOnAnotherInstallArrivesWithTheNextSyncFromTheMenu() throws Exception {
        add(VehiclesColumns.CONTENT_URI, "id", "v1", "name", "Avant", "defaultVehicle", 1);
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putString("userId", userId).commit();
        sync(dataSync().findViewById(DriverDiaryViewIds.btnSyncNormal));
        // An updateDt one minute after now, in the /Date(ms+0000)/ form, makes the server copy
        // newer than the device's.
        SyncServer.push(userId, "Vehicles", "vehicles", "id", "v1", "name", "Avant GT",
                "updateDt", "/Date(" + (System.currentTimeMillis() + 60000) + "+0000)/");

        // Synced before and logged in: the menu's sync entry runs check, backup and sync itself.
        sync(menuSync(AppStart.open()));
        // The name from the server replaced the device's name for v1.
        assertEquals(Arrays.asList("v1 Avant GT"), DataTools.rows(VehiclesColumns.CONTENT_URI));
    }

    /** The sliding menu's sync entry. */
    private static View menuSync(DriverDiary diary) {
        // The menu is the fragment in menu_frame; the sync icon is found in its view.
        return diary.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
                .findViewById(R.id.imgMenuMainSync);
    }

    /** Data tools' sync entry, as the settings screen starts it. */
    private static DataSyncActivity dataSync() {
        // DataTools.tap gives the intent that the settings screen sends for its "sync" entry.
        return Robolectric.buildActivity(DataSyncActivity.class, DataTools.tap(DataTools.open(), "sync")).setup().get();
    }

    /** The sync screen's login button, then the login dialog it opens. */
    private static void logIn(FragmentActivity host, View loginButton) throws InterruptedException {
        loginButton.performClick();
        AppStart.settle();
        Dialog login = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("login")).getDialog();
        ((TextView) login.findViewById(DriverDiaryViewIds.txtDialogAccountUsername)).setText("ann@example.org");
        ((TextView) login.findViewById(DriverDiaryViewIds.txtDialogAccountPassword)).setText("s3cret");
        // Clearing toasts first makes the wait below end only on a toast shown after this login.
        ShadowToast.reset();
        login.findViewById(DriverDiaryViewIds.btnDialogAccountLogin).performClick();
        // Any toast ends the wait; the login result itself is not checked here.
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Taps a sync button and waits for the sync's own toast. */
    private void sync(View button) throws InterruptedException {
        String done = app.getString(R.string.sync_success);
        String failed = app.getString(R.string.sync_error);
        ShadowToast.reset();
        button.performClick();
        // Waiting for either outcome means a failed sync ends the wait at once, and the assert
        // after it then fails showing the error text.
        StandInServerRule.await(() -> done.equals(ShadowToast.getTextOfLatestToast())
                || failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }

    /** The ids of the settings rows. */
    private static String[] settings() {
        List<String> ids = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = Screens.resolver().query(SettingsColumns.CONTENT_URI, new String[] {"id"}, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids.toArray(new String[0]);
    }
}
