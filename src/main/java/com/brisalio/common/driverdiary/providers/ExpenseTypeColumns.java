/*
 * Gives the expensetype content URI and a map from each of its column names to the same name,
 * built once by the static initializer.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class ExpenseTypeColumns implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/expensetype");

    public static HashMap<String, String> PROJECTION_MAP;

    /**
     * Runs once, before the first read of PROJECTION_MAP; a name absent from these puts gives null
     * from get.
     */
    static
    {
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("name", "name");
        PROJECTION_MAP.put("notes", "notes");
        PROJECTION_MAP.put("defaultExpenseType", "defaultExpenseType");
        PROJECTION_MAP.put("recurring", "recurring");
        PROJECTION_MAP.put("recurInterval", "recurInterval");
        PROJECTION_MAP.put("system", "system");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
