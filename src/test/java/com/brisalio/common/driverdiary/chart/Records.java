/*
 * Seeds chart, statistics and map test data through the app's content provider and sets the
 * current vehicle through Global. Tests call fresh first, then vehicle before any rows that refer
 * to it; every writer ends in insert, which stores each value as a string and leaves null columns
 * out.
 */
package com.brisalio.common.driverdiary.chart;

import android.content.ContentValues;
import android.net.Uri;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.TripStopColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;

import org.robolectric.RuntimeEnvironment;

/** Test data for the chart, statistics and map tests, written through the app's provider. */
public final class Records {

    private Records() {
    }

    /** A fresh database with default settings, no properties left by an earlier test, tasks inline. */
    public static void fresh() throws ReflectiveOperationException {
        // The database is reset before settings are loaded, and properties are cleared first, so
        // nothing from the previous test stays in Global.
        AppStart.reset();
        AppStart.runTasksInline();
        Global.clearProperties();
        Global.loadSettingsFromDb();
    }

    /** Adds a vehicle and makes it the current one. */
    public static void vehicle(String id, String name) {
        insert(VehiclesColumns.CONTENT_URI, "id", id, "name", name);
        // Each call switches the current vehicle, so a test adding a second vehicle must set the
        // first back itself.
        Global.setProperty("currentVehicleId", id);
        Global.loadCurrentVehicle();
    }

    public static void fuel(String vehicleId, String dt, double miles, double gallons, double price, String locationId,
            boolean partial) {
        // The id joins vehicle and date, so each fill-up of a vehicle needs its own date and time.
        // Cost is gallons times price: 5 at 3.4 gives 17.
        insert(FuelColumns.CONTENT_URI, "id", vehicleId + dt, "vehicleId", vehicleId, "dt", dt, "miles", miles,
                "gallons", gallons, "price", price, "cost", gallons * price, "locationId", locationId,
                "partial", partial ? 1 : 0);
    }

    public static void service(String vehicleId, String dt, double cost) {
        // The "s" and "e" prefixes keep service and expense ids apart when both fall on one
        // vehicle and date.
        insert(ServiceColumns.CONTENT_URI, "id", "s" + vehicleId + dt, "vehicleId", vehicleId, "dt", dt, "cost", cost);
    }

    public static void expense(String vehicleId, String dt, double cost) {
        insert(ExpenseColumns.CONTENT_URI, "id", "e" + vehicleId + dt, "vehicleId", vehicleId, "dt", dt, "cost", cost);
    }

    public static void location(String id, String name, double latitude, double longitude) {
        // The address is the name followed by " street".
        insert(LocationsColumns.CONTENT_URI, "id", id, "name", name, "address", name + " street",
                "latitude", latitude, "longitude", longitude);
    }

    public static void trip(String id, String vehicleId, String startDt, String endDt, double startMiles,
            Double endMiles) {
        // A null endDt or endMiles leaves the column out of the insert, which is how an open trip
        // is written.
        insert(TripColumns.CONTENT_URI, "id", id, "name", id, "vehicleId", vehicleId, "startDt", startDt,
                "endDt", endDt, "startMiles", startMiles, "endMiles", endMiles);
    }

    public static void stop(String tripId, String locationId, String dt) {
        insert(TripStopColumns.CONTENT_URI, "id", tripId + dt, "tripId", tripId, "locationId", locationId, "dt", dt);
    }

    private static Uri insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            // Null values are skipped rather than stored as null, so the column is simply absent
            // from the insert.
            if (value != null) {
                values.put((String) pairs[i], value.toString());
            }
        }
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }
}
