/*
 * Supplies the settings content URI and a map of the settings column names, with each key mapped
 * to an identical value so a lookup returns the name it was given. The static initializer runs
 * once, when the class is first used, and fills the map before any caller can read it; a name that
 * is not put there gives null from get.
 */
package com.brisalio.common.driverdiary.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

public class SettingsColumns implements BaseColumns
{
    /**
     * Shares its authority with every sibling column class in this package; only the settings path
     * segment differs from theirs.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.brisalio.common.driverdiary.providers.driverdiaryprovider/settings");

    /**
     * Public and not final, so any code may reassign the map or add and replace entries, and
     * readers of the field get the changed map.
     */
    public static HashMap<String, String> PROJECTION_MAP;

    static
    {
        PROJECTION_MAP = new HashMap<>();
        // _ID is the BaseColumns "_id" name, a different key from the plain "id" entry after it.
        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put("id", "id");
        PROJECTION_MAP.put("enableAutoSync", "enableAutoSync");
        PROJECTION_MAP.put("syncFrequency", "syncFrequency");
        PROJECTION_MAP.put("firstAutoSyncDt", "firstAutoSyncDt");
        PROJECTION_MAP.put("lastAutoSyncDt", "lastAutoSyncDt");
        PROJECTION_MAP.put("lastSyncDt", "lastSyncDt");
        PROJECTION_MAP.put("syncInBackground", "syncInBackground");
        PROJECTION_MAP.put("enableAutoBackup", "enableAutoBackup");
        PROJECTION_MAP.put("backupFrequency", "backupFrequency");
        PROJECTION_MAP.put("firstAutoBackupDt", "firstAutoBackupDt");
        PROJECTION_MAP.put("lastAutoBackupDt", "lastAutoBackupDt");
        PROJECTION_MAP.put("lastBackupDt", "lastBackupDt");
        PROJECTION_MAP.put("timeZone", "timeZone");
        PROJECTION_MAP.put("shortDateFormat", "shortDateFormat");
        PROJECTION_MAP.put("longDateFormat", "longDateFormat");
        PROJECTION_MAP.put("currency", "currency");
        PROJECTION_MAP.put("unitOfMeasure", "unitOfMeasure");
        PROJECTION_MAP.put("distanceId", "distanceId");
        PROJECTION_MAP.put("volumeId", "volumeId");
        PROJECTION_MAP.put("odometer", "odometer");
        PROJECTION_MAP.put("includePartial", "includePartial");
        PROJECTION_MAP.put("enableAutoBackupNotifications", "enableAutoBackupNotifications");
        PROJECTION_MAP.put("autoBackupNotificationTone", "autoBackupNotificationTone");
        PROJECTION_MAP.put("enableReminders", "enableReminders");
        PROJECTION_MAP.put("enableReminderNotifications", "enableReminderNotifications");
        PROJECTION_MAP.put("reminderNotificationTone", "reminderNotificationTone");
        PROJECTION_MAP.put("enableAnalytics", "enableAnalytics");
        PROJECTION_MAP.put("displayHelp", "displayHelp");
        PROJECTION_MAP.put("appendTenths", "appendTenths");
        PROJECTION_MAP.put("acraEnable", "acraEnable");
        PROJECTION_MAP.put("acraSendSystemLogs", "acraSendSystemLogs");
        PROJECTION_MAP.put("acraSendDeviceID", "acraSendDeviceID");
        PROJECTION_MAP.put("acraAlwaysAccept", "acraAlwaysAccept");
        PROJECTION_MAP.put("acraUserEmail", "acraUserEmail");
        PROJECTION_MAP.put("enableLocation", "enableLocation");
        PROJECTION_MAP.put("showAdvanced", "showAdvanced");
        PROJECTION_MAP.put("themeId", "themeId");
        // isDirty, deleted, dt and updateDt also appear in every sibling map in this package.
        PROJECTION_MAP.put("isDirty", "isDirty");
        PROJECTION_MAP.put("deleted", "deleted");
        PROJECTION_MAP.put("dt", "dt");
        PROJECTION_MAP.put("updateDt", "updateDt");
    }
}
