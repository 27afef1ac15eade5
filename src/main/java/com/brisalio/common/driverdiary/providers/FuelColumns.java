/*
 * Provides the fuel content URI and a map of its column names, with each key mapped to an
 * identical value, so a lookup hands back the name it was given. The static initializer builds the
 * map once, when the class is first loaded, so it is filled before any caller can read it.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class FuelColumns implements BaseColumns
{
    /**
     * Shares its authority with every sibling column class; the fuel path segment alone sets this
     * URI apart.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/fuel");

    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        PROJECTION_MAP = new HashMap<>();
        // A put on a key already present would overwrite its value; each key in this block is
        // distinct, so every entry survives.
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("cost", "cost");
        PROJECTION_MAP.put("miles", "miles");
        PROJECTION_MAP.put("price", "price");
        PROJECTION_MAP.put("gallons", "gallons");
        PROJECTION_MAP.put("mpg", "mpg");
        PROJECTION_MAP.put("city", "city");
        PROJECTION_MAP.put("partial", "partial");
        PROJECTION_MAP.put("missed", "missed");
        PROJECTION_MAP.put("notes", "notes");
        PROJECTION_MAP.put("free", "free");
        PROJECTION_MAP.put("vehicleId", "vehicleId");
        PROJECTION_MAP.put("unitOfMeasureId", "unitOfMeasureId");
        PROJECTION_MAP.put("fuelTypeId", "fuelTypeId");
        PROJECTION_MAP.put("drivingTypeId", "drivingTypeId");
        PROJECTION_MAP.put("locationId", "locationId");
        PROJECTION_MAP.put("driverId", "driverId");
        PROJECTION_MAP.put("paymentTypeId", "paymentTypeId");
        PROJECTION_MAP.put("latitude", "latitude");
        PROJECTION_MAP.put("longitude", "longitude");
        PROJECTION_MAP.put("distanceId", "distanceId");
        PROJECTION_MAP.put("volumeId", "volumeId");
        PROJECTION_MAP.put("engineTime", "engineTime");
        PROJECTION_MAP.put("ecuMpg", "ecuMpg");
        PROJECTION_MAP.put("averageSpeed", "averageSpeed");
        PROJECTION_MAP.put("exclude", "exclude");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
