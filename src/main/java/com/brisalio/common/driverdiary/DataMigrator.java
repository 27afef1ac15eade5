/*
 * Brings a stored diary database up to its current layout in one pass, run from the constructor.
 * It first defaults two app properties held through Global. It then migrates data through the
 * content provider: service and reminder actions, distance and tank units per vehicle, legacy
 * service types moved into service items, duplicate service items marked deleted, and fuel and
 * settings unit codes split into volume and distance ids. Most steps select only rows still in the
 * old form, so repeating the pass changes little. Unit values written to settings also go to
 * SharedPreferences and Global.
 */
package com.brisalio.common.driverdiary;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.TripStopColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.util.UUID;

import org.acra.ACRA;

/* This class is responsible to migrate old data structures to new one  */
public class DataMigrator {

    /**
     * Does all of the migration work synchronously during construction, so the caller's thread
     * waits for every query and update; the context supplies the ContentResolver, the string
     * resource and the SharedPreferences used below.
     */
    public DataMigrator(final Context context) {

        // One try covers every step, so an exception in any step skips all the steps after it, and
        // the error is only reported through ACRA.
        try {
            // Default the quick action preference
            if (Global.getProperty("enableQuickAction") == null) {
                // A property counts as unset only when Global returns null, so a value the user
                // has already chosen is never overwritten.
                Global.setProperty("enableQuickAction", "0");
            }

            // Default the advanced view preference
            if (Global.getProperty("showAdvanced") == null) {
                Global.setProperty("showAdvanced", "0");
            }

            // Migrate Service - Inspect, Replace, Repair fields to newly added Action (rows that have no action yet)
            Cursor c = context.getContentResolver().query(ServiceColumns.CONTENT_URI, new String[] {"id", "inspected", "replaced", "repaired"}, "action IS NULL OR action = ''", null, null);
            // The selection takes only services whose action is still null or empty, so rows
            // converted on an earlier run are not picked up again.
            if (c != null) {
                while (c.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // The legacy flags are checked in the order inspected, replaced, repaired, and
                    // the first one equal to "1" wins; for example inspected "0", replaced "1",
                    // repaired "1" gives "Replace".
                    if (c.getString(1).equals("1")) {
                        values.put("action", "Inspect");
                    } else if (c.getString(2).equals("1")) {
                        values.put("action", "Replace");
                    } else if (c.getString(3).equals("1")) {
                        values.put("action", "Repair");
                    } else {
                        // A service with none of the three flags set still gets an action,
                        // "Replace", so every row this query returns leaves it with a non-empty
                        // action.
                        values.put("action", "Replace");
                    }
                    // The legacy flags are cleared once the action holds their meaning.
                    values.put("inspected", 0);
                    values.put("replaced", 0);
                    values.put("repaired", 0);

                    // Every write in this class sets isDirty to 1 and refreshes updateDt alongside
                    // the data it changes.
                    values.put("isDirty", 1);
                    values.put("updateDt", DateUtils.getCurrentDateTime());
                    context.getContentResolver().update(ServiceColumns.CONTENT_URI, values, "id = ?", new String[] {c.getString(0)});
                }
                c.close();
            }

            // Migrate Reminders - copy the interval from the reminder's service type
            // pick one interval item only - if replace interval is valued populate "replace interval" fields, otherwise populate "inspect interval" fields
            c = context.getContentResolver().query(RemindersColumns.CONTENT_URI, new String[] {"id", "serviceTypeId"}, "mfg = ? AND (action IS NULL OR action = '')", new String[] { "0" }, null);
            if (c != null) {
                while (c.moveToNext()) {
                    // Each reminder with mfg "0" and no action looks up its own service type by
                    // id; if no type matches, the reminder is left untouched.
                    Cursor serviceTypeCursor = context.getContentResolver().query(ServiceTypeColumns.CONTENT_URI, new String[] {"replaceIntervalTime", "replaceIntervalDistance", "inspectIntervalTime", "inspectIntervalDistance"}, "id = ?", new String[] {c.getString(1)}, null);
                    if (serviceTypeCursor != null && serviceTypeCursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        // The replace interval takes priority: when replaceIntervalTime is
                        // non-empty the reminder becomes "Replace" and the inspect columns are
                        // ignored. Distance is copied only together with a non-empty time from the
                        // same pair.
                        if (!TextUtils.isEmpty(serviceTypeCursor.getString(0))) {
                            values.put("action", "Replace");
                            values.put("intervalTime", serviceTypeCursor.getString(0));
                            if (!TextUtils.isEmpty(serviceTypeCursor.getString(1))) {
                                values.put("intervalDistance", serviceTypeCursor.getString(1));
                            }
                        } else if (!TextUtils.isEmpty(serviceTypeCursor.getString(2))) {
                            values.put("action", "Inspect");
                            values.put("intervalTime", serviceTypeCursor.getString(2));
                            if (!TextUtils.isEmpty(serviceTypeCursor.getString(3))) {
                                values.put("intervalDistance", serviceTypeCursor.getString(3));
                            }
                        }
                        // These two columns are written even when neither interval time is valued;
                        // the action then stays empty, and the reminder is selected again on the
                        // next run.
                        values.put("isDirty", 1);
                        values.put("updateDt", DateUtils.getCurrentDateTime());
                        context.getContentResolver().update(RemindersColumns.CONTENT_URI, values, "id = ?", new String[] {c.getString(0)});
                    }
                    if (serviceTypeCursor != null) {
                        serviceTypeCursor.close();
                    }
                }
                c.close();
            }

            // Migrate Vehicles - fill empty distanceId on related records and empty tankVolumeId on the vehicle
            // from the vehicle's own values or the global settings
            c = context.getContentResolver().query(VehiclesColumns.CONTENT_URI, new String[] {"id", "distanceId", "volumeId"}, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    ContentValues distanceValues = new ContentValues();
                    // Uses the vehicle's own distanceId when set, and otherwise the global
                    // "distance" property as it stands at this point, before the settings step
                    // further down updates it.
                    if (!TextUtils.isEmpty(c.getString(1))) {
                        distanceValues.put("distanceId", c.getString(1));
                    } else {
                        distanceValues.put("distanceId", Global.getProperty("distance"));
                    }
                    distanceValues.put("isDirty", 1);
                    distanceValues.put("updateDt", DateUtils.getCurrentDateTime());
                    // The where clause fills only records of this vehicle whose distanceId is
                    // still empty, so values already set on services, expenses, trips or stops are
                    // kept.
                    context.getContentResolver().update(ServiceColumns.CONTENT_URI, distanceValues, "vehicleId = ? AND (distanceId IS NULL OR distanceId = '')", new String[] {c.getString(0)});
                    context.getContentResolver().update(ExpenseColumns.CONTENT_URI, distanceValues, "vehicleId = ? AND (distanceId IS NULL OR distanceId = '')", new String[] {c.getString(0)});
                    context.getContentResolver().update(TripColumns.CONTENT_URI, distanceValues, "vehicleId = ? AND (distanceId IS NULL OR distanceId = '')", new String[] {c.getString(0)});
                    // Trip stops belong to a vehicle through their trip.
                    context.getContentResolver().update(TripStopColumns.CONTENT_URI, distanceValues, "(distanceId IS NULL OR distanceId = '') AND tripId IN (SELECT id FROM trip WHERE vehicleId = ?)", new String[] {c.getString(0)});
                    // The vehicle's volumeId, or the global "volume" property, becomes its
                    // tankVolumeId, again only when tankVolumeId is empty.
                    ContentValues tankValues = new ContentValues();
                    if (!TextUtils.isEmpty(c.getString(2))) {
                        tankValues.put("tankVolumeId", c.getString(2));
                    } else {
                        tankValues.put("tankVolumeId", Global.getProperty("volume"));
                    }
                    tankValues.put("isDirty", 1);
                    tankValues.put("updateDt", DateUtils.getCurrentDateTime());
                    context.getContentResolver().update(VehiclesColumns.CONTENT_URI, tankValues, "id = ? AND (tankVolumeId IS NULL OR tankVolumeId = '')", new String[] {c.getString(0)});
                }
                c.close();
            }

            // Update Migration - move legacy ServiceTypeId -> ServiceType list into ServiceItems table
            c = context.getContentResolver().query(ServiceColumns.CONTENT_URI, new String[] {"id", "serviceTypeId", "dt"}, "serviceTypeId IS NOT NULL AND serviceTypeId <> ''", null, null);
            if (c != null) {
                // Each service still holding a serviceTypeId becomes one new service item carrying
                // the service's id, its type and its dt.
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        ContentValues values = new ContentValues();
                        // Item ids are random UUID strings, so running this step twice over the
                        // same service would insert a second item rather than clash.
                        values.put("id", UUID.randomUUID().toString());
                        values.put("serviceId", c.getString(0));
                        values.put("serviceTypeId", c.getString(1));
                        values.put("isDirty", 1);
                        values.put("dt", c.getString(2));
                        values.put("updateDt", DateUtils.getCurrentDateTime());
                        context.getContentResolver().insert(ServiceItemsColumns.CONTENT_URI, values);
                    }
                    // After all items are inserted, serviceTypeId is set to null on every service
                    // where it is not null, including rows holding an empty string, so this step
                    // finds nothing on its next run.
                    ContentValues values = new ContentValues();
                    values.putNull("serviceTypeId");
                    values.put("isDirty", 1);
                    values.put("updateDt", DateUtils.getCurrentDateTime());
                    context.getContentResolver().update(ServiceColumns.CONTENT_URI, values, "serviceTypeId IS NOT NULL", null);
                }
                c.close();
            }

            // Remove duplicates in Service Items - mark repeated Service Types within a service as deleted;
            // earlier deletions are kept
            c = context.getContentResolver().query(ServiceColumns.CONTENT_URI, new String[] {"id"}, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        // Only items not yet deleted are read, sorted by dt and then
                        // serviceTypeId, so items of the same type that share a dt sit next to
                        // each other.
                        Cursor itemsCursor = context.getContentResolver().query(ServiceItemsColumns.CONTENT_URI, new String[] {"id", "serviceTypeId"}, "serviceId = ? AND deleted = ?", new String[] {c.getString(0), "0"}, "dt, serviceTypeId");
                        if (itemsCursor != null) {
                            if (itemsCursor.getCount() > 1) {
                                // Starts from an empty type so the first item is never marked;
                                // each later item is compared only with the item just before it.
                                // For example, types A, A, B on one date mark the second A deleted
                                // and keep the rest.
                                String previousType = "";
                                while (itemsCursor.moveToNext()) {
                                    // A repeat is marked deleted rather than removed, and
                                    // previousType still advances to it, so a run of three equal
                                    // types marks the second and the third.
                                    if (itemsCursor.getString(1).equals(previousType)) {
                                        ContentValues deletedValues = new ContentValues();
                                        deletedValues.put("deleted", 1);
                                        deletedValues.put("isDirty", 1);
                                        deletedValues.put("updateDt", DateUtils.getCurrentDateTime());
                                        context.getContentResolver().update(ServiceItemsColumns.CONTENT_URI, deletedValues, "id = ?", new String[] {itemsCursor.getString(0)});
                                    }
                                    previousType = itemsCursor.getString(1);
                                }
                            }
                            itemsCursor.close();
                        }
                    }
                }
                c.close();
            }

            // Update Fuel records & Settings - replace unit of measure values with separate volumeId and distanceId columns
            c = context.getContentResolver().query(FuelColumns.CONTENT_URI, new String[] {"id", "unitOfMeasureId"}, "volumeId IS NULL OR volumeId = ''", null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        // Both ids start at "0", so a code outside 0 to 4 gets the same ids as
                        // code 0.
                        String volumeId = "0";
                        String distanceId = "0";
                        // Maps the single legacy unit code to two ids; for example code 1 gives
                        // volumeId "2" and distanceId "0", and codes 2 and 3 both give "1" and
                        // "1".
                        switch (c.getInt(1)) {
                            case 0:
                                volumeId = "0";
                                distanceId = "0";
                                break;
                            case 1:
                                volumeId = "2";
                                distanceId = "0";
                                break;
                            case 2:
                                volumeId = "1";
                                distanceId = "1";
                                break;
                            case 3:
                                volumeId = "1";
                                distanceId = "1";
                                break;
                            case 4:
                                volumeId = "1";
                                distanceId = "0";
                                break;
                        }
                        ContentValues unitValues = new ContentValues();
                        unitValues.put("volumeId", volumeId);
                        unitValues.put("distanceId", distanceId);
                        unitValues.put("isDirty", 1);
                        unitValues.put("updateDt", DateUtils.getCurrentDateTime());
                        context.getContentResolver().update(FuelColumns.CONTENT_URI, unitValues, "id=?", new String[] { c.getString(0) });
                    }
                }
                c.close();
            }

            // Only the first settings row the cursor returns is migrated, using the same
            // code-to-id mapping as the fuel step above.
            c = context.getContentResolver().query(SettingsColumns.CONTENT_URI, new String[] {"id", "unitOfMeasure", "volumeId", "distanceId"}, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    ContentValues v = new ContentValues();

                    int volumeId = 0;
                    int distanceId = 0;
                    switch (c.getInt(1)) {
                        case 0:
                            volumeId = 0;
                            distanceId = 0;
                            break;
                        case 1:
                            volumeId = 2;
                            distanceId = 0;
                            break;
                        case 2:
                            volumeId = 1;
                            distanceId = 1;
                            break;
                        case 3:
                            volumeId = 1;
                            distanceId = 1;
                            break;
                        case 4:
                            volumeId = 1;
                            distanceId = 0;
                            break;
                    }

                    v.put("volumeId", volumeId);
                    v.put("distanceId", distanceId);
                    v.put("isDirty", 1);
                    v.put("updateDt", DateUtils.getCurrentDateTime());
                    context.getContentResolver().update(SettingsColumns.CONTENT_URI, v, "id = ?", new String[] {c.getString(0)});

                    // save migrated values into SharedPreferences configuration storage
                    SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.menu_settings),0);
                    // The values are written to SharedPreferences as strings, and commit saves
                    // them before the next line runs.
                    SharedPreferences.Editor preferencesEditor = preferences.edit();
                    preferencesEditor.putString("volume", String.valueOf(volumeId));
                    preferencesEditor.putString("distance", String.valueOf(distanceId));
                    preferencesEditor.commit();

                    // update Global properties
                    Global.setProperty("volume", String.valueOf(volumeId));
                    // Global is updated too, so code reading "volume" or "distance" through Global
                    // after this point sees the migrated ids.
                    Global.setProperty("distance", String.valueOf(distanceId));

                    // update legacy fuel/u.m. values
                    ContentValues fuelValues = new ContentValues();
                    fuelValues.put("volumeId", volumeId);
                    fuelValues.put("distanceId", distanceId);
                    fuelValues.put("isDirty", 1);
                    fuelValues.put("updateDt", DateUtils.getCurrentDateTime());
                    // Fills fuel rows that still carry this settings row's unit code and have no
                    // volumeId with the settings ids.
                    context.getContentResolver().update(FuelColumns.CONTENT_URI, fuelValues, "unitOfMeasureId = ? AND (volumeId IS NULL OR volumeId = '')", new String[] { String.valueOf(c.getInt(1)) });
                }
                c.close();
            }

            // Keep only latest Settings row and delete any previous settings
            Cursor settingsCursor = context.getContentResolver().query(SettingsColumns.CONTENT_URI, new String[] {"id"}, null, null, "UpdateDt DESC");
            // With more than one settings row, the first row under UpdateDt DESC is kept and every
            // row with a different id is deleted; zero or one row is left as is.
            if (settingsCursor.getCount() > 1) {
                settingsCursor.moveToFirst();
                context.getContentResolver().delete(SettingsColumns.CONTENT_URI, "id <> ?", new String[] {settingsCursor.getString(0)});
            }
            settingsCursor.close();

        } catch (Exception ex) {
            // The exception is reported without being rethrown, so construction still completes
            // and the caller is not told that a step failed.
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }
}
