/*
 * Checks that opening an old database file through DriverDiaryDbHelper brings it up to version 26.
 * One test builds a version 16 file by hand and checks three things: later columns appear,
 * existing values survive, and station rows and references carry over to locations. The other test
 * takes a current database back to version 24 with one column removed and checks that the upgrade
 * still finishes. Results are read back through the content resolver.
 */
package com.brisalio.common.driverdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A database left by an old version of the app is brought up to the current layout when it opens. */
@RunWith(RobolectricTestRunner.class)
public class DriverDiaryDbHelperTest {

    @Test
    public void version16DatabaseGetsLaterColumnsAndStationsBecomeLocations() throws Exception {
        AppStart.reset();
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("driverdiary");
        // The databases directory may not exist yet in a fresh test environment, and the file
        // cannot be created without it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the tables and columns of the version 16 layout that this upgrade reads or changes.
        old.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, shortDateFormat TEXT, deleted INTEGER DEFAULT 0 NOT NULL, dt TEXT, updateDt TEXT)");
        old.execSQL("CREATE TABLE vehicles (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT, deleted INTEGER DEFAULT 0 NOT NULL, dt TEXT, updateDt TEXT)");
        old.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT, stationType TEXT, defaultStation INTEGER DEFAULT 0 NOT NULL, deleted INTEGER DEFAULT 0 NOT NULL, system INTEGER DEFAULT 0 NOT NULL, dt TEXT, updateDt TEXT)");
        old.execSQL("CREATE TABLE fuel (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, vehicleId TEXT NOT NULL, driverId TEXT, stationId TEXT, miles REAL, cost REAL, price REAL, gallons REAL, mpg REAL, fuelTypeId TEXT, drivingTypeId TEXT, city TEXT, notes TEXT, partial INTEGER DEFAULT 0 NOT NULL, missed INTEGER DEFAULT 0 NOT NULL, unitOfMeasureId INTEGER, deleted INTEGER DEFAULT 0 NOT NULL, dt TEXT, updateDt TEXT)");
        old.execSQL("CREATE TABLE service (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, vehicleId TEXT NOT NULL, serviceTypeId TEXT, cost REAL, miles REAL, inspected INTEGER DEFAULT 0 NOT NULL, replaced INTEGER DEFAULT 0 NOT NULL, repaired INTEGER DEFAULT 0 NOT NULL, notes TEXT, free INTEGER DEFAULT 0 NOT NULL, stationId TEXT, deleted INTEGER DEFAULT 0 NOT NULL, dt TEXT, updateDt TEXT)");
        old.execSQL("INSERT INTO settings (id, shortDateFormat) VALUES ('set-1', 'dd/MM/yyyy')");
        old.execSQL("INSERT INTO vehicles (id, name) VALUES ('car', 'Car')");
        old.execSQL("INSERT INTO stations (id, name, stationType) VALUES ('st-1', 'Corner gas', 'Gas')");
        old.execSQL("INSERT INTO fuel (id, vehicleId, stationId, miles, gallons, dt) VALUES ('f1', 'car', 'st-1', 1000, 10, '2011-05-01 10:00:00')");
        // This stores 16 as the file's version; closing releases the file before the helper opens
        // it.
        old.setVersion(16);
        old.close();

        // The helper does the upgrade when it opens the file for writing, and the returned version
        // shows that the file ended at 26.
        assertEquals(26, DriverDiaryDbHelper.getInstance(app).getWritableDatabase().getVersion());

        // appendTenths was not in the version 16 settings table, so its "1" comes from the
        // upgrade, and the unchanged shortDateFormat shows the old row was kept. The new odometer
        // column is expected to be empty.
        assertEquals("1", first(SettingsColumns.CONTENT_URI, "appendTenths", null));
        assertEquals("dd/MM/yyyy", first(SettingsColumns.CONTENT_URI, "shortDateFormat", null));
        assertEquals(null, first(VehiclesColumns.CONTENT_URI, "odometer", null));
        // The fuel row's old stationId value appears as locationId, and the station can be read
        // from locations under the same id, st-1.
        assertEquals("st-1", first(FuelColumns.CONTENT_URI, "locationId", "f1"));
        assertEquals("Corner gas", first(LocationsColumns.CONTENT_URI, "name", "st-1"));
    }

    @Test
    public void version24DatabaseThatAlreadyHasOneNewColumnGetsTheOthers() throws Exception {
        AppStart.reset();
        Application app = RuntimeEnvironment.getApplication();
        // This creates a current database first, so the file has every column before it is changed
        // directly.
        DriverDiaryDbHelper.getInstance(app).getWritableDatabase();
        AppStart.reset();
        // A version 24 database that has modelYearId, the first column added for 25, but not the last one.
        try (SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("driverdiary").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE)) {
            // With intervalDistance removed and the version set to 24, modelYearId is still
            // present. The test passes only if the upgrade copes with a column that already exists
            // and still adds the missing one. The try block closes the file before the helper
            // reopens it.
            old.execSQL("ALTER TABLE reminders DROP COLUMN intervalDistance");
            old.setVersion(24);
        }

        SQLiteDatabase db = DriverDiaryDbHelper.getInstance(app).getWritableDatabase();
        assertEquals(26, db.getVersion());
        // The query fails if intervalDistance is missing, so closing its cursor without reading
        // from it is enough to prove the column was added.
        db.rawQuery("SELECT intervalDistance FROM reminders", null).close();
    }

    private static String first(Uri table, String column, String id) {
        // With a null id there is no selection, and the first row of the table is read; the
        // settings and vehicle checks use this.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, new String[] { column },
                id == null ? null : "id = ?", id == null ? null : new String[] { id }, null);
        assertNotNull(column, c);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }
}
