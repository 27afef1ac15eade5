/*
 * Tests the two halves of a sync against the real content provider. exportDirtyRecords writes the
 * vehicle rows that still need sending to a JSON file, and applyServerRecords merges rows received
 * as JSON into a table. External storage is reported mounted before each test, because the export
 * file lives in a "sync" folder under the backup temp directory. Dates cross as
 * "/Date(millis+0000)/" texts and are stored locally as "yyyy-MM-dd HH:mm:ss" texts; the json
 * helper builds the first form from the second.
 */
package com.brisalio.common.driverdiary.helpers;

import static com.brisalio.common.driverdiary.TestRows.add;
import static com.brisalio.common.driverdiary.TestRows.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.driverdiary.AppStart;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules a sync rests on: what a push sends, and how pulled rows land on the device. */
@RunWith(RobolectricTestRunner.class)
public class SyncHelperTest {
    private static final Uri VEHICLES = VehiclesColumns.CONTENT_URI;

    @Before
    public void freshDatabase() throws ReflectiveOperationException {
        AppStart.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void dirtyRowsTravelWithJsonDatesAndPlainQuotesAndComeBackTheSame() throws Exception {
        add(VEHICLES, "id", "v1", "name", "Ann's \"Avant\"", "purchaseDt", "2024-03-05 08:30:00",
                "updateDt", "2024-03-06 09:00:00");
        // v1 stays dirty as inserted and v2 is marked clean, so only v1 is pushed.
        add(VEHICLES, "id", "v2", "name", "Berlina", "isDirty", 0);
        // The test creates the folder that the export writes "vehicles.txt" into.
        File sync = new File(FileUtils.getBackupTempDir(), "sync");
        sync.mkdirs();

        // The push carries the user id "7" in each row's UserId field.
        assertTrue(SyncHelper.exportDirtyRecords(VEHICLES, "vehicles", "7", false));
        JSONArray pushed = new JSONObject(FileUtils.readFile(RuntimeEnvironment.getApplication(),
                new File(sync, "vehicles.txt")).toString()).getJSONArray("vehicles");
        assertEquals(1, pushed.length());
        JSONObject row = pushed.getJSONObject(0);
        assertEquals("7", row.getString("UserId"));
        assertEquals("Ann's \"Avant\"", row.getString("name"));
        assertTrue(row.getString("purchaseDt").matches("/Date\\(\\d+\\+0000\\)/"));
        // Once written, the pushed row is marked clean on the device.
        assertEquals("0", column("v1", "isDirty"));

        // Pulled back by an install that lacks it: the same texts, stamped with the sync time.
        RuntimeEnvironment.getApplication().getContentResolver().delete(VEHICLES, "id=?", new String[] {"v1"});
        // The third argument is the sync time, which pulled rows take as their updateDt.
        assertTrue(SyncHelper.applyServerRecords(pushed, Uri.parse(VEHICLES.toString()), "2025-01-01 00:00:00"));
        assertEquals("Ann's \"Avant\"", column("v1", "name"));
        // The service date turns back into the stored text form.
        assertEquals("2024-03-05 08:30:00", column("v1", "purchaseDt"));
        assertEquals("2025-01-01 00:00:00", column("v1", "updateDt"));
    }

    @Test
    public void serverCopyReplacesTheDeviceRowOnlyWhenNewer() throws Exception {
        // v1's server copy is a day newer, so it replaces the device row. v2's server copy is a
        // month older, so the device keeps "Berlina".
        add(VEHICLES, "id", "v1", "name", "Avant", "updateDt", "2024-06-01 12:00:00", "isDirty", 0);
        add(VEHICLES, "id", "v2", "name", "Berlina", "updateDt", "2024-06-01 12:00:00", "isDirty", 0);
        JSONArray server = new JSONArray()
                .put(new JSONObject().put("id", "v1").put("name", "Avant GT").put("sold", "true")
                        .put("updateDt", json("2024-06-02 12:00:00")))
                .put(new JSONObject().put("id", "v2").put("name", "Old Berlina")
                        .put("updateDt", json("2024-05-01 12:00:00")));

        assertTrue(SyncHelper.applyServerRecords(server, Uri.parse(VEHICLES.toString()), "2024-06-03 00:00:00"));
        assertEquals("Avant GT", column("v1", "name"));
        // The JSON text "true" is stored as 1.
        assertEquals("1", column("v1", "sold"));
        assertEquals("Berlina", column("v2", "name"));
    }

    @Test
    public void serverSettingsRowTakesThePlaceOfTheDevicesOwn() throws Exception {
        // The device's own settings row is older than the server's. Afterwards exactly one
        // settings row remains, carrying the server's id s9 and its flag stored as 1.
        settings("updateDt", "2024-06-01 12:00:00");
        JSONArray server = new JSONArray().put(new JSONObject().put("id", "s9").put("enableAutoSync", "true")
                .put("updateDt", json("2024-06-02 12:00:00")));

        assertTrue(SyncHelper.applyServerRecords(server, Uri.parse(SettingsColumns.CONTENT_URI.toString()),
                "2024-06-03 00:00:00"));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(SettingsColumns.CONTENT_URI, new String[] {"id", "enableAutoSync"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("s9", c.getString(0));
            assertEquals(1, c.getInt(1));
        }
    }

    /** A stored time as the service sends it. */
    private static String json(String stored) {
        return "/Date(" + DateUtils.parseMillis(stored) + "+0000)/";
    }

    /**
     * Reads one column of the vehicle with the given text id, as text, from the first matching
     * row.
     */
    private static String column(String id, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(VEHICLES, new String[] {column}, "id=?", new String[] {id}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
