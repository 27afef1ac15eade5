/*
 * Supplies the parts content URI and a map from each parts column name to itself; the static
 * initializer builds it once, when the class is first used.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class PartsColumns implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/parts");

    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        // A fresh HashMap is assigned here, so the puts below start from an empty map with no
        // leftover keys.
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("name", "name");
        PROJECTION_MAP.put("brand", "brand");
        PROJECTION_MAP.put("number", "number");
        PROJECTION_MAP.put("qty", "qty");
        PROJECTION_MAP.put("price", "price");
        PROJECTION_MAP.put("notes", "notes");
        PROJECTION_MAP.put("vehicleId", "vehicleId");
        PROJECTION_MAP.put("locationId", "locationId");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
