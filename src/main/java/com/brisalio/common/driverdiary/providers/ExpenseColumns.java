/*
 * Defines the expense content URI and an identity map of its column names, filled once in the
 * static initializer when the class loads.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class ExpenseColumns implements BaseColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/expense");

    /**
     * Public and not final, so any code may swap the map or add entries, and readers of the field
     * get the changed map.
     */
    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        PROJECTION_MAP = new HashMap<>();
        PROJECTION_MAP.put(_ID, _ID);
        // Kept beside _ID as a separate key, since the two names are different strings.
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("cost", "cost");
        PROJECTION_MAP.put("miles", "miles");
        PROJECTION_MAP.put("distanceId", "distanceId");
        PROJECTION_MAP.put("notes", "notes");
        PROJECTION_MAP.put("free", "free");
        PROJECTION_MAP.put("vehicleId", "vehicleId");
        PROJECTION_MAP.put("expenseTypeId", "expenseTypeId");
        PROJECTION_MAP.put("payeeId", "payeeId");
        PROJECTION_MAP.put("paymentTypeId", "paymentTypeId");
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
