/*
 * Robolectric tests of the restore screen. openRestore opens data tools, checks that the restore
 * entry is enabled and starts the restore screen. restore presses Restore and waits for the
 * launcher intent that marks a completed restore. The tests restore a backup the app made, upgrade
 * a copied older database and then reset, check the order of the backup list, and check that a
 * damaged zip is reported as failed without a relaunch.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Spinner;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.providers.FuelTypeColumns;
import com.brisalio.common.driverdiary.providers.PayeesColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.common.driverdiary.tasks.BackupTask;
import com.brisalio.driverdiary.AppStart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataRestoreActivityTest {

    @Before
    public void setUp() throws Exception {
        DataTools.fresh();
    }

    /** Opens restore from data tools; returns the screen. */
    private static DataRestoreActivity openRestore() {
        RecordsPreferenceActivity tools = DataTools.open();
        // The entry is asserted enabled because tapping a disabled preference would not test the
        // restore path.
        assertTrue(tools.findPreference("restore").isEnabled());
        Intent intent = DataTools.tap(tools, "restore");
        return Robolectric.buildActivity(DataRestoreActivity.class, intent).setup().get();
    }

    /** Presses Restore and waits until the app is relaunched on the restored data. */
    private static void restore(DataRestoreActivity screen) throws InterruptedException {
        screen.findViewById(DriverDiaryViewIds.btnRestore).performClick();
        DataTools.waitForRelaunch(screen);
    }

    @Test
    public void aBackupMadeByTheAppRestoresToTheSameRows() throws Exception {
        Screens.vehicle();
        Screens.add(VehiclesColumns.CONTENT_URI, "Red van", null);
        List<String> before = DataTools.rows(VehiclesColumns.CONTENT_URI);
        // The task runs on its own thread, so completion is judged by the backup file's size in
        // the next wait.
        new BackupTask(RuntimeEnvironment.getApplication(), null, null, "dd_bu_mine.ddb2", false, 120, null, true).start();
        DataTools.waitFor(() -> new File(FileUtils.getBackupDir(), "dd_bu_mine.ddb2").length() > 0);

        // Removing one vehicle and adding another makes the rows differ from the snapshot, so only
        // a real restore can make them match again.
        Screens.resolver().delete(VehiclesColumns.CONTENT_URI, "name=?", new String[] {"Red van"});
        Screens.add(VehiclesColumns.CONTENT_URI, "Green car", null);
        assertNotEquals(before, DataTools.rows(VehiclesColumns.CONTENT_URI));

        // The new backup is the only file in the backup folder, so it is the one the default list
        // offers.
        restore(openRestore());
        assertEquals(before, DataTools.rows(VehiclesColumns.CONTENT_URI));
    }

    @Test
    public void anOlderDatabaseFileIsCopiedInAndUpgradedAndALaterResetSeedsTheNewDiary() throws Exception {
        String vehicle = Screens.vehicle();
        ContentValues service = new ContentValues();
        service.put("id", "old-service");
        service.put("vehicleId", vehicle);
        service.put("inspected", 1);
        Screens.resolver().insert(ServiceColumns.CONTENT_URI, service);
        // An older database: this one as version 25, before vehicles had engineCode
        File old = new File(FileUtils.getBackupDir(), "dd_bu_old.ddb");
        old.getParentFile().mkdirs();
        // The live database file is copied, so the old copy holds the vehicle and the service row
        // just inserted.
        Files.copy(RuntimeEnvironment.getApplication().getDatabasePath("driverdiary").toPath(), old.toPath());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Dropping engineCode and setting version 25 give the copy the shape of an older
            // schema, so opening it needs an upgrade.
            db.execSQL("ALTER TABLE vehicles DROP COLUMN engineCode");
            db.setVersion(25);
        }
        // Vehicles are cleared after the copy, so a vehicle found later can only have come from
        // the restored file.
        Screens.resolver().delete(VehiclesColumns.CONTENT_URI, null, null);

        DataRestoreActivity screen = openRestore();
        screen.findViewById(DriverDiaryViewIds.rbRestoreBrowse).performClick();
        screen.findViewById(DriverDiaryViewIds.btnRestoreBrowse).performClick();
        Intent browse = shadowOf(screen).getNextStartedActivity();
        // The file picker's result is faked with a file Uri for the old database.
        shadowOf(screen).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(old)));
        restore(screen);

        assertEquals(1, DataTools.rows(VehiclesColumns.CONTENT_URI).size());
        // The selection names engineCode, so this query needs the upgrade to have added the column
        // back.
        Screens.rows(VehiclesColumns.CONTENT_URI, "engineCode IS NULL").close();
        // DataMigrator turned the old inspected flag into the action
        Screens.rows(ServiceColumns.CONTENT_URI, "id='old-service' AND action='Inspect'").close();

        // A device reset later in the same run seeds the new diary. The restore's relaunch is
        // taken first, so that the reset's own one is waited for.
        shadowOf(screen).getNextStartedActivity();

        // The reset runs in the same process right after the restore, on the upgraded database.
        DataResetActivity reset = Robolectric.buildActivity(DataResetActivity.class, DataTools.tap(DataTools.open(), "reset")).setup().get();
        reset.findViewById(DriverDiaryViewIds.cbResetDevice).performClick();
        reset.findViewById(DriverDiaryViewIds.btnReset).performClick();
        AppStart.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DataTools.waitForRelaunch(reset);

        Screens.rows(SettingsColumns.CONTENT_URI, null).close();
        // A fresh diary after the reset has seeded fuel types and payees, so neither table is
        // empty.
        assertFalse(DataTools.rows(FuelTypeColumns.CONTENT_URI).isEmpty());
        assertFalse(DataTools.rows(PayeesColumns.CONTENT_URI).isEmpty());
    }

    @Test
    public void theDeviceListOffersBackupsOnlyNewestFirst() throws Exception {
        File dir = FileUtils.getBackupDir();
        dir.mkdirs();
        String[] names = {"dd_bu_old.ddb2", "notes.txt", "dd_bu_older.ddb", "dd_auto_bu_new.ddb2"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            f.createNewFile();
            // Times are a fixed base plus i minutes, except index 2, which gets minus one minute.
            // dd_auto_bu_new is newest (+3), dd_bu_old is at +0 and dd_bu_older at -1; notes.txt
            // (+1) is not a backup.
            f.setLastModified(1_400_000_000_000L + (i == 2 ? -1 : i) * 60_000L);
        }
        Spinner list = (Spinner) openRestore().findViewById(DriverDiaryViewIds.spinRestoreDefault);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            offered.add((String) list.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList("dd_auto_bu_new.ddb2", "dd_bu_old.ddb2", "dd_bu_older.ddb"), offered);
    }

    @Test
    public void aDamagedBackupReportsTheRestoreAsFailed() throws Exception {
        // A zip whose only entry holds data that does not inflate
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("dd_bu_vehicles.csv"));
            zip.write("id,name\n".getBytes());
        }
        byte[] damaged = bytes.toByteArray();
        // Each zip local header is 30 fixed bytes followed by the entry name, so this index is the
        // entry's first compressed byte, which is overwritten.
        damaged[30 + "dd_bu_vehicles.csv".length()] = (byte) 0xFF;
        File backup = new File(FileUtils.getBackupDir(), "dd_bu_damaged.ddb2");
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), damaged);

        DataRestoreActivity screen = openRestore();
        screen.findViewById(DriverDiaryViewIds.btnRestore).performClick();
        // Either toast ends the wait, so a wrong outcome fails the assertion below instead of
        // timing out.
        DataTools.waitFor(() -> ShadowToast.showedToast("Restore failed.") || ShadowToast.showedToast("Restore complete."));
        assertTrue(ShadowToast.showedToast("Restore failed."));
        // A failed restore starts no activity, which means no relaunch.
        assertEquals(null, shadowOf(screen).peekNextStartedActivity());
    }
}
