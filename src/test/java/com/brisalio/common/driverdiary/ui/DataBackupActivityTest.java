/*
 * Tests the backup screen opened from the data tools preferences. A device backup must write a zip
 * holding the table CSV files and change the backup summary. A pro backup carries the files folder
 * unless its checkbox is ticked. Failed uploads must show a message. pro stores the pro flag and a
 * backupLocation before a screen opens. backUp clicks backup, waits for the screen to finish with
 * RESULT_OK and returns the entries of the one new file in the backup directory.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DataBackupActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DataTools.fresh();
    }

    private void pro(int location) {
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true).commit();
        // The settings file is named by the text of the menu_settings string; both writes use
        // commit so they are stored before the screen opens.
        app.getSharedPreferences(app.getString(StringResources.menu_settings), Context.MODE_PRIVATE).edit()
                .putInt("backupLocation", location).commit();
    }

    private static DataBackupActivity open(Intent intent) {
        return Robolectric.buildActivity(DataBackupActivity.class, intent).setup().get();
    }

    /** The entries of the backup that the screen writes, once it has closed. */
    private static List<String> backUp(DataBackupActivity screen) throws Exception {
        // Listing the files before and after the click and removing the old names leaves only the
        // file this click wrote; exactly one must be new.
        List<String> before = BackupHelper.listBackupFiles(screen);
        screen.findViewById(DriverDiaryViewIds.btnBackup).performClick();
        DataTools.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<String> written = BackupHelper.listBackupFiles(screen);
        written.removeAll(before);
        assertEquals(1, written.size());
        List<String> entries = new ArrayList<>();
        // try-with-resources closes the zip even if reading its entries fails.
        try (ZipFile zip = new ZipFile(new File(FileUtils.getBackupDir(), written.get(0)))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                entries.add(e.getName());
            }
        }
        return entries;
    }

    @Test
    public void backupToTheDeviceZipsEveryTableAndShowsTheTime() throws Exception {
        Screens.vehicle();
        RecordsPreferenceActivity tools = DataTools.open();
        // The summary ends with Never until a backup has been made.
        assertTrue(tools.findPreference("backup").getSummary().toString().endsWith("Never"));
        Intent intent = DataTools.tap(tools, "backup");
        List<String> entries = backUp(open(intent));
        assertTrue(entries.toString(), entries.contains("dd_bu_vehicles.csv") && entries.contains("dd_bu_settings.csv"));

        // The result is passed back by hand, since the test opened the backup screen itself; the
        // summary must then show a time instead of Never.
        shadowOf(tools).receiveResult(intent, Activity.RESULT_OK, null);
        assertFalse(tools.findPreference("backup").getSummary().toString().endsWith("Never"));
    }

    @Test
    public void aProBackupCarriesTheFilesFolderUnlessExcluded() throws Exception {
        pro(120);
        // An empty file in the files folder is enough for it to be carried as files.zip.
        File receipt = new File(FileUtils.getFilesDir(), "receipt.jpg");
        receipt.getParentFile().mkdirs();
        receipt.createNewFile();
        DataBackupActivity screen = open(DataTools.tap(DataTools.open(), "backup"));
        // Only this screen has the exclude box ticked; the second backup opens a fresh screen,
        // where files.zip must appear.
        screen.findViewById(DriverDiaryViewIds.cbBackupExcludeFiles).performClick();
        assertFalse(backUp(screen).contains("files.zip"));
        assertTrue(backUp(open(DataTools.tap(DataTools.open(), "backup"))).contains("files.zip"));
    }

    /** Backs up to a service that is not signed in; returns the message shown. */
    private String failedUpload(int location) throws Exception {
        pro(location);
        DataBackupActivity screen = open(DataTools.tap(DataTools.open(), "backup"));
        screen.findViewById(DriverDiaryViewIds.btnBackup).performClick();
        // Waits until the newest dialog is no longer the progress dialog, meaning the error dialog
        // has replaced it; the screen must stay open.
        DataTools.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertFalse(screen.isFinishing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aFailedUploadSaysWhy() throws Exception {
        BoxAccount.setClient(null);
        assertEquals(app.getString(StringResources.dropbox_upload_error), failedUpload(123));
        // Clearing the recorded dialogs makes the second call wait for and read its own dialog,
        // not the first one.
        ShadowAlertDialog.reset();
        assertEquals(app.getString(StringResources.dropbox_unlinked_error), failedUpload(121));
    }
}
