/*
 * Checks that constructing a DataMigrator rewrites rows stored in the old shape, while rows
 * already in the current shape keep their values. Each test adds vehicles, services, items,
 * reminders, trips, stops or fuel rows through TestRows.add and runs the migrator once. It then
 * reads single columns back through the content resolver by row id, or counts rows that match a
 * where clause. The setup runs AppStart.reset before each test and keeps the application for those
 * queries.
 */
package com.brisalio.common.driverdiary;

import static com.brisalio.common.driverdiary.TestRows.add;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.TripStopColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Legacy rows brought into the current layout; rows the current screens wrote stay as they are. */
@RunWith(RobolectricTestRunner.class)
public class DataMigratorTest {

    private Application app;

    @Before
    public void freshDatabase() throws ReflectiveOperationException {
        AppStart.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private String read(Uri table, String column, String id) {
        // Values come back through getString, so integer columns compare as text: an intervalTime
        // of 6 reads as "6". The result of moveToFirst is not checked, so the row asked for must
        // exist.
        Cursor c = app.getContentResolver().query(table, new String[] { column }, "id = ?", new String[] { id }, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private int count(Uri table, String where) {
        // The where clause goes in as raw SQL with no selection arguments, so callers write
        // literal ids in quotes inside it.
        Cursor c = app.getContentResolver().query(table, new String[] { "id" }, where, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void legacyServicesAndRemindersMigrateAndCurrentOnesStay() {
        add(VehiclesColumns.CONTENT_URI, "id", "car", "name", "Car");
        add(ServiceTypeColumns.CONTENT_URI, "id", "oil", "name", "Oil", "replaceIntervalTime", 6);
        add(ServiceColumns.CONTENT_URI, "id", "old-1", "vehicleId", "car", "inspected", 1, "serviceTypeId", "oil",
                "dt", "2012-05-01 10:00:00");
        add(ServiceColumns.CONTENT_URI, "id", "old-2", "vehicleId", "car", "serviceTypeId", "", "dt", "2012-06-01 10:00:00");
        add(ServiceColumns.CONTENT_URI, "id", "new", "vehicleId", "car", "action", "Repair", "dt", "2024-01-01 10:00:00");
        add(ServiceItemsColumns.CONTENT_URI, "id", "i1", "serviceId", "new", "serviceTypeId", "oil", "dt", "2024-01-01 10:00:00");
        add(ServiceItemsColumns.CONTENT_URI, "id", "i2", "serviceId", "new", "serviceTypeId", "oil", "dt", "2024-01-01 10:00:00");
        add(ServiceTypeColumns.CONTENT_URI, "id", "brakes", "name", "Brakes");
        add(ServiceItemsColumns.CONTENT_URI, "id", "i3", "serviceId", "new", "serviceTypeId", "brakes", "deleted", 1,
                "dt", "2024-01-01 10:00:00");
        add(RemindersColumns.CONTENT_URI, "id", "r-old", "serviceTypeId", "oil");
        add(RemindersColumns.CONTENT_URI, "id", "r-new", "serviceTypeId", "oil", "action", "Inspect", "intervalTime", 3);

        // The migration happens during construction; nothing else is called on the migrator before
        // the assertions.
        new DataMigrator(app);

        // old-1 has inspected set to 1 and no action, so it gets "Inspect". old-2 has no flag and
        // gets "Replace". "new" already had "Repair" and keeps it.
        assertEquals("Inspect", read(ServiceColumns.CONTENT_URI, "action", "old-1"));
        assertEquals("Replace", read(ServiceColumns.CONTENT_URI, "action", "old-2"));
        assertEquals("Repair", read(ServiceColumns.CONTENT_URI, "action", "new"));
        // One item for the legacy type; the blank legacy type makes none; the repeated item is dropped
        // and the one the user deleted stays deleted.
        assertEquals(1, count(ServiceItemsColumns.CONTENT_URI, "serviceId = 'old-1' AND serviceTypeId = 'oil'"));
        assertEquals(0, count(ServiceItemsColumns.CONTENT_URI, "serviceId = 'old-2'"));
        assertEquals(1, count(ServiceItemsColumns.CONTENT_URI, "serviceId = 'new' AND deleted = 0"));
        // r-old had no intervalTime and takes 6 from the oil type's replaceIntervalTime; r-new
        // already had 3 and keeps it.
        assertEquals("6", read(RemindersColumns.CONTENT_URI, "intervalTime", "r-old"));
        assertEquals("3", read(RemindersColumns.CONTENT_URI, "intervalTime", "r-new"));
    }

    @Test
    public void legacyUnitsFollowTheUnitCodeAndEachVehicle() {
        add(VehiclesColumns.CONTENT_URI, "id", "km-car", "name", "Km", "distanceId", 1, "volumeId", 1);
        add(VehiclesColumns.CONTENT_URI, "id", "mile-car", "name", "Mile", "distanceId", 0, "volumeId", 0);
        add(TripColumns.CONTENT_URI, "id", "t1", "vehicleId", "km-car");
        add(TripColumns.CONTENT_URI, "id", "t2", "vehicleId", "mile-car");
        add(TripStopColumns.CONTENT_URI, "id", "s1", "tripId", "t1");
        add(TripStopColumns.CONTENT_URI, "id", "s2", "tripId", "t2");
        // Legacy unit code 4: UK miles per gallon from litres and miles.
        add(FuelColumns.CONTENT_URI, "id", "uk", "vehicleId", "mile-car", "unitOfMeasureId", 4);

        new DataMigrator(app);

        // s1 belongs to trip t1 on km-car, whose distanceId is 1, so s1 gets 1. s2 reaches
        // mile-car through t2 and gets 0.
        assertEquals("1", read(TripStopColumns.CONTENT_URI, "distanceId", "s1"));
        assertEquals("0", read(TripStopColumns.CONTENT_URI, "distanceId", "s2"));
        // The fuel row gets a volumeId of 1 although its vehicle, mile-car, has a volumeId of 0,
        // so the unit code, not the vehicle, sets the volume here.
        assertEquals("1", read(FuelColumns.CONTENT_URI, "volumeId", "uk"));
        assertEquals("0", read(FuelColumns.CONTENT_URI, "distanceId", "uk"));
    }
}
