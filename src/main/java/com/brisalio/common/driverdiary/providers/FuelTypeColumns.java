/*
 * Holds the fueltype content URI and a column-name map in which every name maps to itself, built
 * once by the static initializer on first use of the class.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class FuelTypeColumns implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/fueltype");

    /**
     * Not final, so code elsewhere can reassign this shared map or change its entries.
     */
    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("name", "name");
        PROJECTION_MAP.put("defaultFuelType", "defaultFuelType");
        PROJECTION_MAP.put("grade", "grade");
        PROJECTION_MAP.put("octane", "octane");
        PROJECTION_MAP.put("category", "category");
        PROJECTION_MAP.put("system", "system");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
