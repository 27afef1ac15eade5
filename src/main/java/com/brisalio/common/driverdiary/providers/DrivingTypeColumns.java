/*
 * Pairs the drivingtype content URI with a map in which every listed column name maps to itself,
 * built once by the static initializer.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class DrivingTypeColumns implements BaseColumns
{
    /**
     * Uses the same authority as the sibling column classes; only the drivingtype path segment
     * differs.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/drivingtype");

    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("name", "name");
        PROJECTION_MAP.put("defaultDrivingType", "defaultDrivingType");
        PROJECTION_MAP.put("system", "system");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
