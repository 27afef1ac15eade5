/*
 * Supplies the drivers content URI and a map from each of its column names to itself; the static
 * initializer fills the map once, when the class is first used.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class DriversColumns implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/drivers");

    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        PROJECTION_MAP = new HashMap<>();
        // _ID is the BaseColumns "_id" name, a different key from the plain "id" entry below.
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("name", "name");
        PROJECTION_MAP.put("firstName", "firstName");
        PROJECTION_MAP.put("lastName", "lastName");
        PROJECTION_MAP.put("picture", "picture");
        PROJECTION_MAP.put("vehicleId", "vehicleId");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
