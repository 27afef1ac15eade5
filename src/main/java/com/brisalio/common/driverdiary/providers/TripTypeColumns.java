/*
 * Pairs the triptype content URI with an identity map of its column names; the static initializer
 * fills the map once, when the class is first used.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class TripTypeColumns implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/triptype");

    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        // Starts from a new empty HashMap, so only the names put below are present and any other
        // name gives null from get.
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("name", "name");
        PROJECTION_MAP.put("reimburseRate", "reimburseRate");
        PROJECTION_MAP.put("notes", "notes");
        PROJECTION_MAP.put("defaultTripType", "defaultTripType");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("system", "system");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
