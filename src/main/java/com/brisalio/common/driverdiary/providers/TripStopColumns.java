/*
 * Holds the tripstop content URI and a map from each of its column names to itself, built once in
 * the static initializer.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class TripStopColumns implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/tripstop");

    /**
     * Not final, so other code can replace this map or alter its entries, and later readers of the
     * field see that.
     */
    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("tripId", "tripId");
        PROJECTION_MAP.put("locationId", "locationId");
        PROJECTION_MAP.put("odometer", "odometer");
        PROJECTION_MAP.put("distanceId", "distanceId");
        PROJECTION_MAP.put("notes", "notes");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
