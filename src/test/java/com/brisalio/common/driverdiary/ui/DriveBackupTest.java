/*
 * Backs the app's data up to Google Drive and restores it, running the Drive v2 client against the
 * server that StandInServerRule runs. The test turns on the Pro flag, signs in with a device
 * Google account, makes a backup, deletes a vehicle and restores. The vehicle rows must then match
 * those taken before the backup.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DriveHelper;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.StandInServerRule;
import com.google.android.gms.common.AccountPicker;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Backups to Google Drive (Pro) through the real Drive v2 client, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {

    /**
     * Runs the server that the Drive client talks to for the length of each test.
     */
    @Rule
    public StandInServerRule drive = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resets the static account and Drive client after each test, so the next test starts signed
     * out.
     */
    @After
    public void forgetAccount() {
        // the helper keeps the account and its Drive client in static fields
        DriveHelper.accountName = null;
        DriveHelper.setDrive(null);
    }

    @Test
    public void aBackupUploadedToDriveFolderIsListedAndRestored() throws Exception {
        DataTools.fresh();
        // Fresh data and no account, so the backup screen has to ask for one.
        DriveHelper.clearAccount();
        // the device's Google account, which the sign-in asks the account manager for
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        // Backing up to Drive requires the Pro flag in AccountPrefs.
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true).commit();
        Screens.vehicle();
        Screens.add(VehiclesColumns.CONTENT_URI, "Red van", null);
        // Snapshot of the vehicle rows, including "Red van", that the restore must bring back.
        List<String> before = DataTools.rows(VehiclesColumns.CONTENT_URI);
        // The settings file is named by the menu_settings string; backupLocation selects where
        // backups go.
        app.getSharedPreferences(app.getString(StringResources.menu_settings), Context.MODE_PRIVATE).edit()
                .putInt("backupLocation", 122).commit();
        DataBackupActivity backup = Robolectric.buildActivity(DataBackupActivity.class, DataTools.tap(DataTools.open(), "backup")).setup().get();
        // with no account yet, the backup screen asks for one
        Intent chooser = shadowOf(backup).getNextStartedActivity();
        AccountPicker picker = Robolectric.buildActivity(AccountPicker.class, new Intent(chooser)).create().get();
        shadowOf(backup).receiveResult(chooser, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("user@example.com", DriveHelper.getAccount());

        backup.findViewById(DriverDiaryViewIds.btnBackup).performClick();
        // The backup runs off the main thread, and the screen finishes when it is done.
        DataTools.waitFor(backup::isFinishing);
        // the folder is made, and the backup goes into it
        List<String> titles = drive.server().drive.titles();
        // The first title is the "DriverDiary" folder; the second is the backup file made inside
        // it.
        assertEquals("DriverDiary", titles.get(0));
        assertEquals(2, titles.size());

        // Deleting the vehicle directly through the resolver lets the restore prove it brings the
        // row back.
        Screens.resolver().delete(VehiclesColumns.CONTENT_URI, "name=?", new String[] {"Red van"});
        DataRestoreActivity screen = Robolectric.buildActivity(DataRestoreActivity.class).setup().get();
        screen.findViewById(DriverDiaryViewIds.rbRestoreDrive).performClick();
        // Settling lets the choice of Drive take effect before the restore is started.
        AppStart.settle();
        screen.findViewById(DriverDiaryViewIds.btnRestore).performClick();
        // A restore relaunches the app, so the rows are compared only after that relaunch.
        DataTools.waitForRelaunch(screen);
        assertEquals(before, DataTools.rows(VehiclesColumns.CONTENT_URI));
    }
}
