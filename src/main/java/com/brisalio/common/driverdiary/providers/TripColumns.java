/*
 * Defines the trip content URI and an identity map of its column names, filled once by the static
 * initializer on first use of the class.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class TripColumns implements BaseColumns
{
    /**
     * The trip segment differs from tripstop and triptype, which share this authority and the same
     * leading text.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/trip");

    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        PROJECTION_MAP = new HashMap<>();
        // _ID is the BaseColumns "_id" name, a separate key from "id" below.
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("name", "name");
        PROJECTION_MAP.put("vehicleId", "vehicleId");
        PROJECTION_MAP.put("tripTypeId", "tripTypeId");
        PROJECTION_MAP.put("startDt", "startDt");
        PROJECTION_MAP.put("endDt", "endDt");
        PROJECTION_MAP.put("startMiles", "startMiles");
        PROJECTION_MAP.put("endMiles", "endMiles");
        PROJECTION_MAP.put("distanceId", "distanceId");
        PROJECTION_MAP.put("notes", "notes");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
