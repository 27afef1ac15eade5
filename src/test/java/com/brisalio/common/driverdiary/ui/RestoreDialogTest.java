/*
 * Backs up vehicle data to Dropbox or Box through the backup screen, deletes a row, then restores
 * through the restore screen and expects the rows from before the backup. Uploads land in a
 * temporary folder that a system property points to, and each test counts the files in that
 * service's subfolder. A third test runs the Dropbox download task directly, and checks that a
 * failed download leaves a local backup of the same name untouched.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.common.driverdiary.helpers.DropboxAccount;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.brisalio.driverdiary.AppStart;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Backups to the cloud services (Pro), made from the backup screen and restored from the restore screen. */
@RunWith(RobolectricTestRunner.class)
public class RestoreDialogTest {

    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DataTools.fresh();
        // The property is set before any screen starts, so every upload and download in the test
        // uses this test's own folder; tearDown clears it again.
        System.setProperty("stubs.cloud.dir", cloud.getRoot().getPath());
        BoxAccount.setClient(null);
        // Every test starts as Pro, with Dropbox keys and Box tokens already stored.
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true)
                .putString("DropboxKey", "key").putString("DropboxSecret", "secret")
                .putString("BoxAccessToken", "access").putString("BoxRefreshToken", "refresh").commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("stubs.cloud.dir");
    }

    /** Backs up to the location, changes the data, restores from the service that the radio picks. */
    private void backUpAndRestore(int location, int radio) throws Exception {
        Screens.vehicle();
        Screens.add(VehiclesColumns.CONTENT_URI, "Red van", null);
        // The snapshot is taken after the van is added, so the restore must bring the van back.
        List<String> before = DataTools.rows(VehiclesColumns.CONTENT_URI);
        // The location is stored in the preferences named by the menu_settings string, before the
        // backup screen is built.
        app.getSharedPreferences(app.getString(StringResources.menu_settings), Context.MODE_PRIVATE).edit()
                .putInt("backupLocation", location).commit();
        DataBackupActivity backup = Robolectric.buildActivity(DataBackupActivity.class, DataTools.tap(DataTools.open(), "backup")).setup().get();
        backup.findViewById(DriverDiaryViewIds.btnBackup).performClick();
        DataTools.waitFor(backup::isFinishing);
        // the local copy is gone once uploaded
        assertTrue(BackupHelper.listBackupFiles(app).isEmpty());

        // Deleting the van makes the restore visible: the rows equal the snapshot again only if
        // the restore brings it back.
        Screens.resolver().delete(VehiclesColumns.CONTENT_URI, "name=?", new String[] {"Red van"});
        // data tools offers restore only while the device holds a backup: the screen is started as data tools starts it
        DataRestoreActivity screen = Robolectric.buildActivity(DataRestoreActivity.class).setup().get();
        screen.findViewById(radio).performClick();
        // Runs the work the radio click posted before restore is pressed.
        AppStart.settle();
        screen.findViewById(DriverDiaryViewIds.btnRestore).performClick();
        // The rows are compared only after the relaunch that ends the restore.
        DataTools.waitForRelaunch(screen);
        assertEquals(before, DataTools.rows(VehiclesColumns.CONTENT_URI));
    }

    @Test
    public void aBackupUploadedToDropboxIsListedAndRestored() throws Exception {
        // With location 121, the test expects exactly one uploaded file under the dropbox
        // subfolder.
        backUpAndRestore(121, DriverDiaryViewIds.rbRestoreDropbox);
        assertEquals(1, new File(cloud.getRoot(), "dropbox").list().length);
    }

    @Test
    public void aBackupUploadedToBoxIsListedAndRestored() throws Exception {
        backUpAndRestore(123, DriverDiaryViewIds.rbRestoreBox);
        // Box files are expected one level deeper, under box/DriverDiary.
        assertEquals(1, new File(cloud.getRoot(), "box/DriverDiary").list().length);
    }

    @Test
    public void aFailedDropboxDownloadLeavesTheLocalBackupOfThatName() throws Exception {
        File local = new File(FileUtils.getBackupDir(), "dd_bu_kept.ddb2");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "kept".getBytes());
        // The task gets a dialog built by hand that holds only the file name and a session made
        // from the stored keys.
        RestoreDialog owner = new RestoreDialog();
        owner.filePath = local.getName();
        owner.dropboxSession = new DropboxAPI<AndroidAuthSession>(DropboxAccount.buildSession());
        // The task runs on the test thread. Nothing was uploaded in this test, so the download has
        // no file to fetch, and the task returns null.
        assertNull(new DropboxDownloadTask(owner).doInBackground());
        // The failed download neither overwrote nor emptied the local file.
        assertEquals("kept", new String(Files.readAllBytes(local.toPath())));
    }
}
