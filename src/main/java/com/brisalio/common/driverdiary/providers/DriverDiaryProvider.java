/*
 * Exposes the diary's SQLite tables (vehicles, drivers, fuel, service, parts, expenses, trips and
 * several lookup tables) through Android's content-provider interface. One static UriMatcher turns
 * each incoming URI into an integer code, and a table URI and its "/#" row form get adjacent
 * codes. getType, delete, insert, query and update each switch on that code to pick a table name
 * and, for row URIs, an "_id" filter. All of them share one SQLiteOpenHelper, which onCreate
 * obtains and reopenDatabase replaces. insert and update mark rows with an isDirty flag, and
 * writes announce changes through the content resolver. query ties its cursor to the request URI,
 * and applyBatch wraps a list of operations in one database transaction.
 */
package com.brisalio.common.driverdiary.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brisalio.common.driverdiary.DriverDiaryDbHelper;

import java.util.ArrayList;

public class DriverDiaryProvider extends ContentProvider {

    /**
     * Shared by every database method in this class. No method keeps a database object between
     * calls; each asks this helper at call time, so a helper swapped in by reopenDatabase is used
     * from the next call on.
     */
    private SQLiteOpenHelper databaseHelper;

    /**
     * The root is NO_MATCH, so match returns -1 for any URI not registered below. Every switch in
     * this class sends -1 to its default branch. getType, delete and update then throw to the
     * caller, while insert and query catch their own throw and return null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    // Odd codes match a whole table, even codes a single row of it.
    static {
        // Each table is registered twice under the same authority: the bare path for the whole
        // table and a "#" form. The "#" wildcard matches only a segment of digits, so
        // "vehicles/12" matches but "vehicles/abc" and "vehicles/12/x" get no match. A URI with
        // any other authority string also gets -1.
        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "vehicles",
                1);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "vehicles/#",
                2);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "drivers",
                3);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "drivers/#",
                4);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "fuel",
                5);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "fuel/#",
                6);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "service",
                7);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "service/#",
                8);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "parts",
                9);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "parts/#",
                10);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "expense",
                11);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "expense/#",
                12);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "fueltype",
                13);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "fueltype/#",
                14);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "servicetype",
                15);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "servicetype/#",
                16);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "drivingtype",
                17);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "drivingtype/#",
                18);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "expensetype",
                19);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "expensetype/#",
                20);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "locations",
                21);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "locations/#",
                22);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "payees",
                23);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "payees/#",
                24);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "reminders",
                25);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "reminders/#",
                26);

        // Codes jump from 26 to 29 here. Every switch below lists settings as 29 and 30 and keeps
        // the odd table, even row pairing, so renumbering any entry means changing the same
        // numbers in getType, delete, insert, query and update together.
        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "settings",
                29);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "settings/#",
                30);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "files",
                31);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "files/#",
                32);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "serviceitems",
                33);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "serviceitems/#",
                34);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "trip",
                35);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "trip/#",
                36);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "triptype",
                37);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "triptype/#",
                38);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "tripstop",
                39);

        URI_MATCHER.addURI("com.brisalio.common.driverdiary.providers.driverdiaryprovider",
                "tripstop/#",
                40);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is fetched here; no query runs during creation. Returning true reports
        // to the platform that the provider loaded.
        databaseHelper = DriverDiaryDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // All tables share just two MIME types: a list type for table URIs and a single-row type
        // for "/#" URIs, so the type never names the table. An unmatched URI (-1) throws instead
        // of returning null.
        switch (URI_MATCHER.match(uri)) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 15:
            case 17:
            case 19:
            case 21:
            case 23:
            case 25:
            case 29:
            case 31:
            case 33:
            case 35:
            case 37:
            case 39:
                // The list type only says a query here may yield many rows. insert accepts both
                // this form and the row form of each table.
                return "vnd.android.cursor.dir/vnd.brisalio.list";
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 22:
            case 24:
            case 26:
            case 30:
            case 32:
            case 34:
            case 36:
            case 38:
            case 40:
                return "vnd.android.cursor.item/vnd.brisalio.single";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Every matched branch overwrites this, and the default branch throws, so an unknown URI
        // never comes back as a count of 0.
        int nDeleted = 0;
        // A single-row URI (even code) deletes only that row, within the caller's where.
        if (URI_MATCHER.match(uri) > 0 && URI_MATCHER.match(uri) % 2 == 0) {
            where = "_id = " + uri.getLastPathSegment() + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
        }
        // Row and table codes share a branch because any id filter is already folded into where.
        // For "fuel/7" with where "x > ?", the call becomes db.delete("fuel", "_id = 7 AND (x >
        // ?)", whereArgs). A table URI passes where unchanged, and SQLiteDatabase.delete with a
        // null where removes every row. The id comes from getLastPathSegment; for these
        // two-segment row patterns that is the same segment query and update read with get(1).
        switch (URI_MATCHER.match(uri)) {
            case 2:
            case 1:
                nDeleted = db.delete("vehicles", where, whereArgs);
                break;
            case 4:
            case 3:
                nDeleted = db.delete("drivers", where, whereArgs);
                break;
            case 6:
            case 5:
                nDeleted = db.delete("fuel", where, whereArgs);
                break;
            case 8:
            case 7:
                nDeleted = db.delete("service", where, whereArgs);
                break;
            case 10:
            case 9:
                nDeleted = db.delete("parts", where, whereArgs);
                break;
            case 12:
            case 11:
                nDeleted = db.delete("expense", where, whereArgs);
                break;
            case 14:
            case 13:
                nDeleted = db.delete("fueltype", where, whereArgs);
                break;
            case 16:
            case 15:
                nDeleted = db.delete("servicetype", where, whereArgs);
                break;
            case 18:
            case 17:
                nDeleted = db.delete("drivingtype", where, whereArgs);
                break;
            case 20:
            case 19:
                nDeleted = db.delete("expensetype", where, whereArgs);
                break;
            case 22:
            case 21:
                nDeleted = db.delete("locations", where, whereArgs);
                break;
            case 24:
            case 23:
                nDeleted = db.delete("payees", where, whereArgs);
                break;
            case 26:
            case 25:
                nDeleted = db.delete("reminders", where, whereArgs);
                break;
            case 30:
            case 29:
                nDeleted = db.delete("settings", where, whereArgs);
                break;
            case 32:
            case 31:
                nDeleted = db.delete("files", where, whereArgs);
                break;
            case 34:
            case 33:
                nDeleted = db.delete("serviceitems", where, whereArgs);
                break;
            case 36:
            case 35:
                nDeleted = db.delete("trip", where, whereArgs);
                break;
            case 38:
            case 37:
                nDeleted = db.delete("triptype", where, whereArgs);
                break;
            case 40:
            case 39:
                nDeleted = db.delete("tripstop", where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the request URI are told of the change even when nDeleted is 0. An unknown
        // URI has already thrown by this point, so it is never notified.
        getContext().getContentResolver().notifyChange(uri, null);
        return nDeleted;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long newId;
        // newUri is assigned only after a positive row id, so every failure path leaves it null.
        Uri newUri = null;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // New rows are flagged dirty unless the caller sets the flag itself.
        if (!values.containsKey("isDirty")) {
            // The key is tested for presence only. A caller that puts isDirty 0, or even a null
            // value under that key, keeps its own value and the default 1 is not written.
            values.put("isDirty", 1);
        }

        // Everything in this block ends in the logging catch, including the failed-insert and
        // unknown-URI exceptions thrown below, so those never reach the caller, which sees only
        // a null return. A null values map fails earlier, at containsKey, outside
        // the try, so that NullPointerException does propagate.
        try {
            // Row URIs are accepted here and behave exactly like their table URI. The id in the
            // path is ignored and SQLite assigns the new row its own id, so inserting through
            // "trip/9" still creates a new row rather than writing row 9.
            switch (URI_MATCHER.match(uri)) {
                case 2:
                case 1:
                    newId = db.insert("vehicles", null, values);
                    // SQLiteDatabase.insert reports failure as -1 rather than throwing, so the id
                    // is tested here. Failure becomes an exception that the catch below logs. On
                    // success the URI is built from the table's CONTENT_URI constant plus the new
                    // id, and the change is announced on that row URI, not on the URI passed in.
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(VehiclesColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 4:
                case 3:
                    newId = db.insert("drivers", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(DriversColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 6:
                case 5:
                    newId = db.insert("fuel", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(FuelColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 8:
                case 7:
                    newId = db.insert("service", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(ServiceColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 10:
                case 9:
                    newId = db.insert("parts", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(PartsColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 12:
                case 11:
                    newId = db.insert("expense", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(ExpenseColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 14:
                case 13:
                    newId = db.insert("fueltype", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(FuelTypeColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 16:
                case 15:
                    newId = db.insert("servicetype", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(ServiceTypeColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 18:
                case 17:
                    newId = db.insert("drivingtype", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(DrivingTypeColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 20:
                case 19:
                    newId = db.insert("expensetype", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(ExpenseTypeColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 22:
                case 21:
                    newId = db.insert("locations", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(LocationsColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 24:
                case 23:
                    newId = db.insert("payees", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(PayeesColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 26:
                case 25:
                    newId = db.insert("reminders", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(RemindersColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 30:
                case 29:
                    newId = db.insert("settings", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(SettingsColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 32:
                case 31:
                    newId = db.insert("files", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(FilesColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 34:
                case 33:
                    newId = db.insert("serviceitems", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(ServiceItemsColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 36:
                case 35:
                    newId = db.insert("trip", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(TripColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 38:
                case 37:
                    newId = db.insert("triptype", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(TripTypeColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                case 40:
                case 39:
                    newId = db.insert("tripstop", null, values);
                    if (newId > 0) {
                        newUri = ContentUris.withAppendedId(TripStopColumns.CONTENT_URI, newId);
                        getContext().getContentResolver().notifyChange(newUri, null);
                    } else {
                        throw new IllegalArgumentException("Failed to insert row into " + uri);
                    }
                    break;
                default:
                    // Unmatched URIs land here, and the catch below turns this into a null return
                    // like every other failure in this method.
                    throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
            }
        }
        catch (Exception e) {
            // Any failure is logged; the caller receives null.
            Log.e("DriverDiaryProvider", "Insert failed for " + uri, e);
        }

        // ContentProviderOperation.apply treats a null insert result as failure and throws
        // OperationApplicationException. So inside applyBatch, an insert that logged an error here
        // still aborts and rolls back the whole batch.
        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String orderBy) {
        Cursor cursor;
        try {
            // A fresh builder per call holds only this call's table, column map and id filter.
            // Nothing carries over between queries.
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            switch (URI_MATCHER.match(uri)) {
                // Table-level codes set only the table and column map, so the caller's where,
                // whereArgs and orderBy alone decide which rows return. A null where returns the
                // whole table.
                case 1:
                    qb.setTables("vehicles");
                    // With a projection map set, the builder translates each requested column
                    // through it and throws for a column the map lacks. That exception is caught
                    // below and becomes a null cursor. A null projection selects the columns the
                    // map lists.
                    qb.setProjectionMap(VehiclesColumns.PROJECTION_MAP);
                    break;
                case 2:
                    qb.setTables("vehicles");
                    qb.setProjectionMap(VehiclesColumns.PROJECTION_MAP);
                    // For "vehicles/5" the path segments are ["vehicles", "5"], so this limits the
                    // query to "_id = 5", the row id that insert returns. The builder ANDs this
                    // with the caller's where.
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 3:
                    qb.setTables("drivers");
                    qb.setProjectionMap(DriversColumns.PROJECTION_MAP);
                    break;
                case 4:
                    qb.setTables("drivers");
                    qb.setProjectionMap(DriversColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 5:
                    qb.setTables("fuel");
                    qb.setProjectionMap(FuelColumns.PROJECTION_MAP);
                    break;
                case 6:
                    qb.setTables("fuel");
                    qb.setProjectionMap(FuelColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 7:
                    qb.setTables("service");
                    qb.setProjectionMap(ServiceColumns.PROJECTION_MAP);
                    break;
                case 8:
                    qb.setTables("service");
                    qb.setProjectionMap(ServiceColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 9:
                    qb.setTables("parts");
                    qb.setProjectionMap(PartsColumns.PROJECTION_MAP);
                    break;
                case 10:
                    qb.setTables("parts");
                    qb.setProjectionMap(PartsColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 11:
                    qb.setTables("expense");
                    qb.setProjectionMap(ExpenseColumns.PROJECTION_MAP);
                    break;
                case 12:
                    qb.setTables("expense");
                    qb.setProjectionMap(ExpenseColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 13:
                    qb.setTables("fueltype");
                    qb.setProjectionMap(FuelTypeColumns.PROJECTION_MAP);
                    break;
                case 14:
                    qb.setTables("fueltype");
                    qb.setProjectionMap(FuelTypeColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 15:
                    qb.setTables("servicetype");
                    qb.setProjectionMap(ServiceTypeColumns.PROJECTION_MAP);
                    break;
                case 16:
                    qb.setTables("servicetype");
                    qb.setProjectionMap(ServiceTypeColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 17:
                    qb.setTables("drivingtype");
                    qb.setProjectionMap(DrivingTypeColumns.PROJECTION_MAP);
                    break;
                case 18:
                    qb.setTables("drivingtype");
                    qb.setProjectionMap(DrivingTypeColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 19:
                    qb.setTables("expensetype");
                    qb.setProjectionMap(ExpenseTypeColumns.PROJECTION_MAP);
                    break;
                case 20:
                    qb.setTables("expensetype");
                    qb.setProjectionMap(ExpenseTypeColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 21:
                    qb.setTables("locations");
                    qb.setProjectionMap(LocationsColumns.PROJECTION_MAP);
                    break;
                case 22:
                    qb.setTables("locations");
                    qb.setProjectionMap(LocationsColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 23:
                    qb.setTables("payees");
                    qb.setProjectionMap(PayeesColumns.PROJECTION_MAP);
                    break;
                case 24:
                    qb.setTables("payees");
                    qb.setProjectionMap(PayeesColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 25:
                    qb.setTables("reminders");
                    qb.setProjectionMap(RemindersColumns.PROJECTION_MAP);
                    break;
                case 26:
                    qb.setTables("reminders");
                    qb.setProjectionMap(RemindersColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 29:
                    qb.setTables("settings");
                    qb.setProjectionMap(SettingsColumns.PROJECTION_MAP);
                    break;
                case 30:
                    qb.setTables("settings");
                    qb.setProjectionMap(SettingsColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 31:
                    qb.setTables("files");
                    qb.setProjectionMap(FilesColumns.PROJECTION_MAP);
                    break;
                case 32:
                    qb.setTables("files");
                    qb.setProjectionMap(FilesColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 33:
                    qb.setTables("serviceitems");
                    qb.setProjectionMap(ServiceItemsColumns.PROJECTION_MAP);
                    break;
                case 34:
                    qb.setTables("serviceitems");
                    qb.setProjectionMap(ServiceItemsColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 35:
                    qb.setTables("trip");
                    qb.setProjectionMap(TripColumns.PROJECTION_MAP);
                    break;
                case 36:
                    qb.setTables("trip");
                    qb.setProjectionMap(TripColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 37:
                    qb.setTables("triptype");
                    qb.setProjectionMap(TripTypeColumns.PROJECTION_MAP);
                    break;
                case 38:
                    qb.setTables("triptype");
                    qb.setProjectionMap(TripTypeColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                case 39:
                    qb.setTables("tripstop");
                    qb.setProjectionMap(TripStopColumns.PROJECTION_MAP);
                    break;
                case 40:
                    qb.setTables("tripstop");
                    qb.setProjectionMap(TripStopColumns.PROJECTION_MAP);
                    qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // The database is opened only after the switch has accepted the URI, so an unknown URI
            // never opens it.
            SQLiteDatabase db = databaseHelper.getReadableDatabase();

            // Group-by and having are always null, so callers can only filter and sort; a null
            // orderBy leaves row order to SQLite. whereArgs bind only placeholders in the caller's
            // where, since the id filter from appendWhere is literal text.
            cursor = qb.query(db, projection, where, whereArgs, null, null, orderBy);
            // Registering the request URI lets the cursor hear notifyChange calls made on that URI
            // or on URIs beneath it. A loader holding the cursor can then requery after a delete
            // or update through the same URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            // Only the message is logged, not the stack trace. The caller gets a null cursor, and
            // no exception, for an unknown URI, an unmapped column, an SQL error or a failed
            // database open alike.
            Log.e("DriverDiaryProvider", "Provider Error: " + e.getMessage());
            cursor = null;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // segment is the second path element, which exists only for row URIs: for "payees/4" it is
        // "4". Table URIs leave it null, and only the even-code branches below read it.
        String segment = null;
        int nUpdates = -1;
        if (uri.getPathSegments().size() > 1) {
            segment = uri.getPathSegments().get(1);
        }

        // Updated rows are flagged dirty unless the caller sets the flag itself.
        if (!values.containsKey("isDirty")) {
            // An update that only sets other columns therefore also marks the row dirty. A caller
            // that must leave the flag untouched has to put the flag's intended value into values
            // itself.
            values.put("isDirty", 1);
        }

        // Unlike query and insert, update has no try block. An unknown URI, an SQL error, or a
        // null values map (already failing at containsKey above) reaches the caller as an
        // exception. Inside applyBatch, that exception ends the batch with a rollback.
        switch (URI_MATCHER.match(uri)) {
            case 1:
                // A table URI with a null where updates every row of the table. Each of those rows
                // also gets isDirty 1 unless values supplies the flag.
                nUpdates = db.update("vehicles", values, where, whereArgs);
                break;
            case 2:
                // For "vehicles/12" with where "name = ?", the clause becomes "_id = 12 AND (name =
                // ?)". The parentheses keep an OR inside the caller's clause from widening the
                // match beyond row 12. The id is written in literally, so whereArgs bind only the
                // caller's own placeholders.
                nUpdates = db.update("vehicles", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 3:
                nUpdates = db.update("drivers", values, where, whereArgs);
                break;
            case 4:
                nUpdates = db.update("drivers", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 5:
                nUpdates = db.update("fuel", values, where, whereArgs);
                break;
            case 6:
                nUpdates = db.update("fuel", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 7:
                nUpdates = db.update("service", values, where, whereArgs);
                break;
            case 8:
                nUpdates = db.update("service", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 9:
                nUpdates = db.update("parts", values, where, whereArgs);
                break;
            case 10:
                nUpdates = db.update("parts", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 11:
                nUpdates = db.update("expense", values, where, whereArgs);
                break;
            case 12:
                nUpdates = db.update("expense", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 13:
                nUpdates = db.update("fueltype", values, where, whereArgs);
                break;
            case 14:
                nUpdates = db.update("fueltype", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 15:
                nUpdates = db.update("servicetype", values, where, whereArgs);
                break;
            case 16:
                nUpdates = db.update("servicetype", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 17:
                nUpdates = db.update("drivingtype", values, where, whereArgs);
                break;
            case 18:
                nUpdates = db.update("drivingtype", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 19:
                nUpdates = db.update("expensetype", values, where, whereArgs);
                break;
            case 20:
                nUpdates = db.update("expensetype", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 21:
                nUpdates = db.update("locations", values, where, whereArgs);
                break;
            case 22:
                nUpdates = db.update("locations", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 23:
                nUpdates = db.update("payees", values, where, whereArgs);
                break;
            case 24:
                nUpdates = db.update("payees", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 25:
                nUpdates = db.update("reminders", values, where, whereArgs);
                break;
            case 26:
                nUpdates = db.update("reminders", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 29:
                nUpdates = db.update("settings", values, where, whereArgs);
                break;
            case 30:
                nUpdates = db.update("settings", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 31:
                nUpdates = db.update("files", values, where, whereArgs);
                break;
            case 32:
                nUpdates = db.update("files", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 33:
                nUpdates = db.update("serviceitems", values, where, whereArgs);
                break;
            case 34:
                nUpdates = db.update("serviceitems", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 35:
                nUpdates = db.update("trip", values, where, whereArgs);
                break;
            case 36:
                nUpdates = db.update("trip", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 37:
                nUpdates = db.update("triptype", values, where, whereArgs);
                break;
            case 38:
                nUpdates = db.update("triptype", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case 39:
                nUpdates = db.update("tripstop", values, where, whereArgs);
                break;
            case 40:
                nUpdates = db.update("tripstop", values, "_id = " + segment
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The change is announced on the request URI whatever the count, including 0 rows. The
        // initial -1 of nUpdates is always replaced before this point, since every case assigns it
        // and the default throws.
        getContext().getContentResolver().notifyChange(uri, null);
        return nUpdates;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // SQLiteOpenHelper returns its already open database on repeated calls. So the insert,
        // update and delete calls that the operations make into this provider, on this same
        // thread, get this same database, and their writes join the transaction begun here.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            int i = 0;
            for (ContentProviderOperation operation : operations) {
                // Each operation receives the results gathered so far and its own index, so a
                // back-reference can read only earlier slots. For example, operation 2 may take
                // the new id from results[0] or results[1]. An expected-count mismatch, or an
                // insert that returned null, makes apply throw OperationApplicationException,
                // which skips setTransactionSuccessful.
                results[i] = operation.apply(this, results, i);
                i++;
            }
            // Reached only when every operation returned normally. It marks the transaction to be
            // committed when endTransaction runs.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Runs on every exit. It commits if setTransactionSuccessful was reached and otherwise
            // rolls back every write of the batch, after which any exception from an operation
            // propagates to the caller.
            db.endTransaction();
        }
    }

    /**
     * Closes the current helper, which closes any database it holds open, then takes a helper from
     * DriverDiaryDbHelper.getInstance again. The next getReadableDatabase or getWritableDatabase
     * call opens a database through it if none is open. Because the other methods read
     * databaseHelper at call time, calls started after this use the new helper.
     */
    public void reopenDatabase() {
        databaseHelper.close();
        databaseHelper = DriverDiaryDbHelper.getInstance(getContext());
    }
}
