/*
 * Creates, seeds and migrates the on-device SQLite database that holds vehicles, fuel, service,
 * parts, expenses, reminders, trips, files and settings, plus the lookup tables those rows point
 * to. Android's SQLiteOpenHelper opens the database named driverdiary at version 26. It calls
 * onCreate for a new file and onUpgrade for a file stored at a lower version, and getInstance
 * hands out one shared helper. onCreate builds the tables, then runs the private seed methods,
 * which share the static values and timestamp fields. onUpgrade exports a backup first, then
 * applies cumulative version blocks, each in its own transaction, while the static upgrading flag
 * is set. The static recreateSettingsTable and insertDefaultSettings reach the database through
 * the shared instance, so that instance must exist before either is called.
 */
package com.brisalio.common.driverdiary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.UUID;

import org.acra.ACRA;

import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.importer.BackupExporter;

/**
 * Extends SQLiteOpenHelper, so the framework chooses between onCreate and onUpgrade by comparing
 * the version stored in the database file with the version given to the constructor. Nothing in
 * this class calls either method directly; both run inside the first getWritableDatabase or
 * getReadableDatabase call on a database that is new or behind.
 */
public class DriverDiaryDbHelper extends SQLiteOpenHelper {

    /**
     * The helper that getInstance returns. The static recreateSettingsTable and
     * insertDefaultSettings read it directly, so getInstance must have run first. If it has not,
     * instance is null and the resulting NullPointerException is caught inside those methods and
     * reported through ACRA.
     */
    private static DriverDiaryDbHelper instance;
    /**
     * Assigned by the constructor on each construction. seedLocations uses it to resolve location
     * type labels from string resources, and onUpgrade passes it to BackupExporter. When the
     * helper is built through getInstance, this holds the application context rather than an
     * activity.
     */
    private static Context context;
    /**
     * Read once when the helper is constructed, not when each row is inserted. Every seed row and
     * every default settings row written through one helper therefore carries the same dt value:
     * the moment that helper was built.
     */
    private static String timestamp;
    /**
     * Scratch ContentValues shared by the seed and settings methods. Each row assigns a new
     * instance before filling it, so no column set for an earlier row carries over into the next
     * insert.
     */
    private static ContentValues values;
    /**
     * A boxed Boolean that starts at false, so the !upgrading test in onCreate unboxes a real
     * value from the first call on. A fresh install therefore seeds its rows.
     */
    private static Boolean upgrading = false;

    /**
     * Passes the database file name, a null CursorFactory (default cursors), and schema version
     * 26. Raising this number is what makes the framework call onUpgrade on existing installs. A
     * new migration block must test oldVersion against the previous number, and the CREATE
     * statements in onCreate must already contain the new columns, because fresh installs run
     * onCreate only and never see the ALTER blocks.
     */
    public DriverDiaryDbHelper(Context context) {
        super(context, "driverdiary", null, 26);
        DriverDiaryDbHelper.context = context;
        timestamp = DateUtils.getCurrentDateTime();
    }

    /**
     * Lazy singleton. The first call builds the helper from the application context rather than
     * from the caller's context, and later calls ignore their argument and return the same object.
     * For example, if a background service calls first and an activity calls second, both receive
     * the one helper built around the application context, and the static context field holds that
     * application context.
     */
    public static DriverDiaryDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DriverDiaryDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Called by the framework when it opens a database file with no stored version. Tables are
     * created before any seeding, so each insert target exists when the seeders run. All steps
     * share one try, so an exception in any CREATE or seed call skips every step after it.
     * onCreate still returns normally, and the framework then records version 26 for the file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        try {

            // Every table here follows one pattern. _id is the local autoincrement row key. id is
            // a TEXT key that other tables' REFERENCES clauses point at, and the seeders in this
            // class fill it with a random UUID. isDirty, deleted, dt and updateDt carry change
            // state, soft deletion and timestamps. A new row starts with isDirty 1 and deleted 0
            // unless the insert sets them.
            db.execSQL("CREATE TABLE IF NOT EXISTS vehicles (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,epaId INTEGER DEFAULT 0 NOT NULL,year INTEGER,make TEXT,model TEXT,transmission TEXT,engine TEXT,displacement REAL,cylinders REAL,driveType TEXT,trim TEXT,bodyType TEXT,color TEXT,startingOdometer REAL,odometerCorrection REAL,plateNumber TEXT,vin TEXT,insuranceName TEXT,policyNumber TEXT,insuranceAgent TEXT,insurancePhone TEXT,tank REAL,tankVolumeId INTEGER,purchasePrice REAL,purchaseDt TEXT,sold INTEGER DEFAULT 0 NOT NULL,soldPrice REAL,soldDt TEXT,showInData INTEGER DEFAULT 1 NOT NULL,mpgCity REAL DEFAULT 0 NOT NULL,mpgCombined REAL DEFAULT 0 NOT NULL,mpgHighway REAL DEFAULT 0 NOT NULL,unitOfMeasure INTEGER,distanceId INTEGER,volumeId INTEGER,odometer INTEGER,modelYearId INTEGER DEFAULT 0 NOT NULL,styleId INTEGER DEFAULT 0 NOT NULL,engineCode TEXT,picture TEXT,notes TEXT,defaultVehicle INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // drivers.vehicleId uses ON DELETE SET NULL, so deleting a vehicle detaches its
            // drivers instead of removing them. SQLite carries out these ON DELETE actions only
            // while foreign key enforcement is switched on for the connection.
            db.execSQL("CREATE TABLE IF NOT EXISTS drivers (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,firstName TEXT,lastName TEXT,picture TEXT,vehicleId TEXT REFERENCES vehicles(id) ON DELETE SET NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // Replaces an older stations table, whose rows the rebuild block in onUpgrade copies
            // in. seedLocations sets system to 1 on the rows it inserts, which separates seeded
            // locations from rows added later with the default 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,locationType TEXT,address TEXT,latitude REAL,longitude REAL,defaultLocation INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,system INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            db.execSQL("CREATE TABLE IF NOT EXISTS drivingtype (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,defaultDrivingType INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,system INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // octane is REAL, while seedFuelTypes passes it as strings such as "85". SQLite's REAL
            // affinity turns numeric-looking text into a number on storage, so the column holds
            // 85.0. grade and category stay plain text.
            db.execSQL("CREATE TABLE IF NOT EXISTS fueltype (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,grade TEXT,octane REAL,category TEXT,defaultFuelType INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,system INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // A service type can belong to one vehicle through vehicleId, with ON DELETE CASCADE,
            // so deleting that vehicle removes its own service types. The seeded rows leave
            // vehicleId NULL and mfg 0, so they are not attached to any vehicle.
            db.execSQL("CREATE TABLE IF NOT EXISTS servicetype (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,vehicleId TEXT REFERENCES vehicles(id) ON DELETE CASCADE,replaceIntervalTime REAL,replaceIntervalDistance REAL,inspectIntervalTime REAL,inspectIntervalDistance REAL,notes TEXT,defaultServiceType INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,system INTEGER DEFAULT 0 NOT NULL,mfg INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            db.execSQL("CREATE TABLE IF NOT EXISTS expensetype (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,recurring INTEGER DEFAULT 0 NOT NULL,recurInterval REAL,notes TEXT,defaultExpenseType INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,system INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // fuel requires vehicleId (NOT NULL, cascading delete), while every other reference is
            // optional and becomes NULL when its target row goes. Deleting a driver, location,
            // fuel type or driving type therefore keeps the fuel entries that pointed at it. The
            // rebuild block in onUpgrade repeats this exact statement, so a column change has to
            // be made in both places.
            db.execSQL("CREATE TABLE IF NOT EXISTS fuel (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, vehicleId TEXT NOT NULL REFERENCES vehicles(id) ON DELETE CASCADE,driverId TEXT REFERENCES drivers(id) ON DELETE SET NULL,locationId TEXT REFERENCES locations(id) ON DELETE SET NULL,miles REAL,cost REAL,price REAL,gallons REAL,mpg REAL,fuelTypeId TEXT REFERENCES fueltype(id) ON DELETE SET NULL,drivingTypeId TEXT REFERENCES drivingtype(id) ON DELETE SET NULL,city TEXT,notes TEXT,partial INTEGER DEFAULT 0 NOT NULL,missed INTEGER DEFAULT 0 NOT NULL,free INTEGER DEFAULT 0 NOT NULL,unitOfMeasureId INTEGER,distanceId INTEGER,volumeId INTEGER,paymentTypeId INTEGER,latitude REAL,longitude REAL,engineTime TEXT,ecuMpg REAL,averageSpeed REAL,exclude INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // Like fuel, service cascades from its vehicle but only nulls serviceTypeId and
            // locationId. Removing a service type leaves past service entries in place with no
            // type.
            db.execSQL("CREATE TABLE IF NOT EXISTS service (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, vehicleId TEXT NOT NULL REFERENCES vehicles(id) ON DELETE CASCADE,serviceTypeId TEXT REFERENCES servicetype(id) ON DELETE SET NULL,cost REAL,miles REAL,distanceId INTEGER,action TEXT,inspected INTEGER DEFAULT 0 NOT NULL,replaced INTEGER DEFAULT 0 NOT NULL,repaired INTEGER DEFAULT 0 NOT NULL,notes TEXT,free INTEGER DEFAULT 0 NOT NULL,locationId TEXT REFERENCES locations(id) ON DELETE SET NULL,paymentTypeId INTEGER,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // parts.locationId matches the column that the rebuild block adds through ALTER for
            // older databases. A fresh install and an upgraded one therefore end up with the same
            // reference.
            db.execSQL("CREATE TABLE IF NOT EXISTS parts (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, vehicleId TEXT NOT NULL REFERENCES vehicles(id) ON DELETE CASCADE,locationId TEXT REFERENCES locations(id) ON DELETE SET NULL,name TEXT,brand TEXT,number TEXT,qty TEXT,price REAL,notes TEXT,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // expense.payeeId refers to payees, which is created further down. SQLite accepts a
            // REFERENCES clause naming a table that does not exist yet, because foreign keys are
            // checked only when rows change, not when the table is created.
            db.execSQL("CREATE TABLE IF NOT EXISTS expense (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, vehicleId TEXT NOT NULL REFERENCES vehicles(id) ON DELETE CASCADE,expenseTypeId TEXT REFERENCES expensetype(id) ON DELETE SET NULL,cost REAL,miles REAL,distanceId INTEGER,notes TEXT,free INTEGER DEFAULT 0 NOT NULL,payeeId TEXT REFERENCES payees(id) ON DELETE SET NULL,paymentTypeId INTEGER,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // Reminders cascade from both their vehicle and their service type. Deleting a service
            // type removes its reminders, whereas service rows only have serviceTypeId set to
            // NULL. useTime, useDistance, notifyReplace and enabled default to 1, so a reminder
            // inserted without them is active on both measures.
            db.execSQL("CREATE TABLE IF NOT EXISTS reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,vehicleId TEXT REFERENCES vehicles(id) ON DELETE CASCADE,serviceTypeId TEXT REFERENCES servicetype(id) ON DELETE CASCADE,useDistance INTEGER DEFAULT 1 NOT NULL,distanceThreshold REAL,useTime INTEGER DEFAULT 1 NOT NULL,intervalTime REAL,intervalDistance REAL,timeThreshold INTEGER,timeThresholdUnits TEXT,notifyInspect INTEGER DEFAULT 0 NOT NULL,notifyReplace INTEGER DEFAULT 1 NOT NULL,action TEXT,snooze INTEGER DEFAULT 0 NOT NULL,snoozeDuration TEXT,snoozeDt TEXT,dismissed INTEGER DEFAULT 0 NOT NULL,enabled INTEGER DEFAULT 1 NOT NULL,mfg INTEGER DEFAULT 0 NOT NULL,oneTime INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // One settings row is inserted below. recreateSettingsTable repeats this statement
            // word for word, so a new settings column must go into both statements and also into
            // an ALTER block in onUpgrade for existing databases.
            db.execSQL("CREATE TABLE IF NOT EXISTS settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, enableAutoSync INTEGER DEFAULT 0 NOT NULL,syncFrequency INTEGER DEFAULT 0 NOT NULL,firstAutoSyncDt TEXT,lastAutoSyncDt TEXT,lastSyncDt TEXT,syncInBackground INTEGER DEFAULT 0 NOT NULL,enableAutoBackup INTEGER DEFAULT 0 NOT NULL,backupFrequency INTEGER DEFAULT 0 NOT NULL,firstAutoBackupDt TEXT,lastAutoBackupDt TEXT,lastBackupDt TEXT,timeZone TEXT,shortDateFormat TEXT,longDateFormat TEXT,currency INTEGER DEFAULT 0 NOT NULL,unitOfMeasure INTEGER DEFAULT 0 NOT NULL,distanceId INTEGER DEFAULT 0 NOT NULL,volumeId INTEGER DEFAULT 0 NOT NULL,odometer INTEGER DEFAULT 0 NOT NULL,includePartial INTEGER DEFAULT 1 NOT NULL,enableAutoBackupNotifications INTEGER DEFAULT 1 NOT NULL,autoBackupNotificationTone TEXT,enableReminders INTEGER DEFAULT 1 NOT NULL,enableReminderNotifications INTEGER DEFAULT 1 NOT NULL,reminderNotificationTone TEXT,enableAnalytics INTEGER DEFAULT 1 NOT NULL,displayHelp INTEGER DEFAULT 1 NOT NULL,appendTenths INTEGER DEFAULT 1 NOT NULL,acraEnable INTEGER DEFAULT 1 NOT NULL,acraSendSystemLogs INTEGER DEFAULT 1 NOT NULL,acraSendDeviceID INTEGER DEFAULT 1 NOT NULL,acraAlwaysAccept INTEGER DEFAULT 0 NOT NULL,acraUserEmail TEXT,enableLocation INTEGER DEFAULT 1 NOT NULL,showServices INTEGER DEFAULT 1 NOT NULL,showParts INTEGER DEFAULT 1 NOT NULL,showExpenses INTEGER DEFAULT 1 NOT NULL,showTrips INTEGER DEFAULT 1 NOT NULL,showFuelStation INTEGER DEFAULT 1 NOT NULL,showFuelOnboard INTEGER DEFAULT 1 NOT NULL,showFuelMisc INTEGER DEFAULT 1 NOT NULL,showFuelAdvanced INTEGER DEFAULT 1 NOT NULL,showAdvanced INTEGER DEFAULT 0 NOT NULL,themeId INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // files links to other rows through itemId, a plain TEXT column with no REFERENCES
            // clause. Deleting the row it names does not cascade to, or null, the file rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS files (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,itemId TEXT,fileName TEXT,isImage INTEGER DEFAULT 0 NOT NULL,sortOrder INTEGER DEFAULT 0 NOT NULL,isPrimary DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // payees carries the same system and default flag columns as the other lookup tables.
            // seedPayees marks its rows with system 1 and leaves defaultPayee at 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS payees (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,defaultPayee INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,system INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // serviceitems rows cascade with their service row, which itself cascades with its
            // vehicle. Deleting a vehicle therefore reaches down to the service items of its
            // services, as long as foreign key enforcement is on.
            db.execSQL("CREATE TABLE IF NOT EXISTS serviceitems (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, serviceId TEXT NOT NULL REFERENCES service(id) ON DELETE CASCADE,serviceTypeId TEXT REFERENCES servicetype(id) ON DELETE SET NULL,inspected INTEGER DEFAULT 0 NOT NULL,replaced INTEGER DEFAULT 0 NOT NULL,repaired INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // reimburseRate is REAL DEFAULT 0 NOT NULL, so a trip type inserted without a rate
            // reads 0 rather than NULL.
            db.execSQL("CREATE TABLE IF NOT EXISTS triptype (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,reimburseRate REAL DEFAULT 0 NOT NULL,notes TEXT,defaultTripType INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,system INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // trip requires a vehicle and cascades with it. tripTypeId becomes NULL when its trip
            // type is deleted, so trips survive the loss of their type.
            db.execSQL("CREATE TABLE IF NOT EXISTS trip (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,vehicleId TEXT NOT NULL REFERENCES vehicles(id) ON DELETE CASCADE,tripTypeId TEXT REFERENCES triptype(id) ON DELETE SET NULL,startDt TEXT,endDt TEXT,startMiles REAL,endMiles REAL,distanceId INTEGER,notes TEXT,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // tripstop.tripId uses SET NULL, not CASCADE, so deleting a trip leaves its stops in
            // place with a NULL tripId. Queries that group stops by trip need to allow for that.
            db.execSQL("CREATE TABLE IF NOT EXISTS tripstop (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, tripId TEXT REFERENCES trip(id) ON DELETE SET NULL,locationId TEXT REFERENCES locations(id) ON DELETE SET NULL,odometer REAL,distanceId INTEGER,notes TEXT,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            // Seed rows go in only while upgrading is false. onUpgrade sets it to true while it
            // runs and clears it when done.
            if (!upgrading) {

                //Insert a default settings row
                values = new ContentValues();
                // A fresh random UUID per row, so the same default settings or seed name gets a
                // different id on each device and on each run of this code.
                values.put("id", UUID.randomUUID().toString());
                // Only id, the two date formats, timeZone and dt are given here. Every other
                // settings column takes the default from the CREATE statement above, for example
                // enableAutoSync 0, includePartial 1 and isDirty 1.
                values.put("shortDateFormat", "MM/dd/yyyy");
                values.put("longDateFormat", "MMMM dd, yyyy");
                values.put("timeZone", "-0700");
                values.put("dt", timestamp);
                // SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected. A
                // failed insert here does not reach the catch below, and the seed methods still
                // run.
                db.insert("settings", null, values);

                // The seeded lookup tables have no references to one another, so the call order
                // changes nothing in the data. It matters only in that an exception thrown by one
                // seeder, such as a missing string resource in seedLocations, skips the ones after
                // it.
                seedDrivingTypes(db);
                seedFuelTypes(db);
                seedServiceTypes(db);
                seedLocations(db);
                seedExpenseTypes(db);
                seedPayees(db);
                seedTripTypes(db);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Called by the framework when the stored version is lower than 26. oldVersion is the stored
     * value and newVersion is 26. Version blocks run in ascending order, and each one handles
     * databases at or below its threshold.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("DbAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The blocks catch their own errors. This outer try matters for the backup guard, the
        // sqlite_master query and the beginTransaction calls, which sit outside the inner tries.
        try {

            //Back up before updating the database
            if (Global.isExternalStorageReadable()) {
                // The backup name is dd_bu_, then whatever DateUtils.getDateString(4) returns,
                // then the ddb2 extension. The export runs before any block changes the schema, so
                // it reads the tables as they stand at oldVersion.
                String backupName = "dd_bu_" + DateUtils.getDateString(4) + ".ddb2";
                try {
                    // The database under upgrade is handed to BackupExporter. SQLiteOpenHelper
                    // throws if getWritableDatabase is called on the same helper while onUpgrade
                    // is running, so this handle is the one that can be used from here.
                    BackupExporter export = new BackupExporter(context, null, true, null, false, backupName, true, db);
                    export.exportData();
                } catch (Exception e) {
                    // A failed export is reported without being rethrown, so the schema changes
                    // still go ahead with no backup written. The same happens, with no report,
                    // when external storage is not readable and the export is skipped.
                    ACRA.getErrorReporter().handleSilentException(e);
                }
            }

            // Set before the first block and cleared at the end of this method, so only an
            // onCreate call during the upgrade skips the seed inserts.
            upgrading = true;

            // Version 17 and lower get the settings and vehicles columns added in 18.
            if (oldVersion <= 17) { //Add the new settings and vehicles columns
                // The blocks are separate ifs, not else-ifs, so an old database runs every block
                // from its version upward, in order. For example, oldVersion 17 runs all of them.
                // oldVersion 20 skips the first two and the rebuild, because 20 is neither at most
                // 19 nor equal to 21, then runs the rest. oldVersion 25 runs only the last block.
                Log.w("DbAdapter", "Old version = 17 - add new settings and vehicle colums");
                // Each ALTER sits in its own try, so a column that already exists, which SQLite
                // rejects as a duplicate, does not stop the others. That failed statement leaves
                // the transaction open, and setTransactionSuccessful still commits the columns
                // that were added.
                db.beginTransaction();
                try {
                    try {
                        // Every column added with NOT NULL also carries a non-null DEFAULT,
                        // because SQLite refuses ALTER TABLE ADD COLUMN with NOT NULL and no such
                        // default. Existing rows read the default afterwards, so after this block
                        // every old settings row reads appendTenths 1 and acraAlwaysAccept 0.
                        db.execSQL("ALTER table settings add syncInBackground INTEGER DEFAULT 0 NOT NULL");
                    } catch (Exception e) {
                    }
                    try {
                        db.execSQL("ALTER table settings add appendTenths INTEGER DEFAULT 1 NOT NULL");
                    } catch (Exception e) {
                    }
                    try {
                        db.execSQL("ALTER table settings add acraEnable INTEGER DEFAULT 1 NOT NULL");
                    } catch (Exception e) {
                    }
                    try {
                        db.execSQL("ALTER table settings add acraSendSystemLogs INTEGER DEFAULT 1 NOT NULL");
                    } catch (Exception e) {
                    }
                    try {
                        db.execSQL("ALTER table settings add acraSendDeviceID INTEGER DEFAULT 1 NOT NULL");
                    } catch (Exception e) {
                    }
                    try {
                        db.execSQL("ALTER table settings add acraAlwaysAccept INTEGER DEFAULT 0 NOT NULL");
                    } catch (Exception e) {
                    }
                    try {
                        // acraUserEmail is nullable TEXT with no default, so existing settings
                        // rows read NULL for it. The CREATE statement declares it the same way, so
                        // both paths agree.
                        db.execSQL("ALTER table settings add acraUserEmail TEXT");
                    } catch (Exception e) {
                    }
                    try {
                        // vehicles.unitOfMeasure and odometer are nullable INTEGER here and in the
                        // CREATE statement. The settings table's columns of the same names are NOT
                        // NULL DEFAULT 0, so the two tables keep their own rules for these values.
                        db.execSQL("ALTER table vehicles add unitOfMeasure INTEGER");
                    } catch (Exception e) {
                    }
                    try {
                        db.execSQL("ALTER table vehicles add odometer INTEGER");
                    } catch (Exception e) {
                    }
                    db.setTransactionSuccessful();
                    // Global.clearSettings runs after the transaction is marked successful but
                    // before endTransaction. If it throws, the catch logs the error and
                    // endTransaction still commits the columns added above.
                    Global.clearSettings();
                } catch (Exception e) {
                    Log.e("DbAdapter", "Vehicles Error: " + e.getMessage());
                } finally {
                    // endTransaction in finally commits only when setTransactionSuccessful was
                    // reached. An exception before that point rolls back this whole block, and
                    // onUpgrade moves on to the next block without rethrowing.
                    db.endTransaction();
                }
            }

            // Add new Vehicle and Fuel columns
            if (oldVersion <= 18) {
                Log.w("DbAdapter", "Old version <= 18 - add new vehicle and fuel colums");
                db.beginTransaction();
                try {
                    try {
                        // insuranceAgent and insurancePhone are nullable TEXT, so no default is
                        // needed, and existing vehicles read NULL for both.
                        db.execSQL("ALTER table vehicles add insuranceAgent TEXT");
                    } catch (Exception e) {
                    }
                    try {
                        db.execSQL("ALTER table vehicles add insurancePhone TEXT");
                    } catch (Exception e) {
                    }
                    try {
                        // Adding fuel.exclude here matters to the rebuild below. A fuel table that
                        // passed through this block has exclude, so the first of the three copy
                        // statements in the rebuild can succeed for it.
                        db.execSQL("ALTER table fuel add exclude INTEGER DEFAULT 0 NOT NULL");
                    } catch (Exception e) {
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // This block and the one above only log to logcat. The later blocks also
                    // report through ACRA.
                    Log.e("DbAdapter", "Version <=18 to 19 upgrade error: " + e.getMessage());
                } finally {
                    db.endTransaction();
                }
            }

            //Rebuild the tables for old versions, or for version 21 without a locations table
            Cursor locationsTable = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", "locations"});
            // A cursor with no row (moveToFirst false) also counts as no table. The cursor is
            // closed at once, so it is not held open across the transactions that follow.
            boolean hasLocations = locationsTable.moveToFirst() && locationsTable.getInt(0) > 0;
            locationsTable.close();
            // Rebuilds for any version up to 19, and also for a version-21 database in which
            // locations was never created. For example, oldVersion 21 with a locations table skips
            // this block, while oldVersion 21 without one, or oldVersion 19, runs it.
            if (oldVersion <= 19 || (oldVersion == 21 && !hasLocations)) {
                Log.w("DbAdapter", "Old version <= 19 - add new vehicle and fuel colums");
                // The whole rebuild shares one transaction, and SQLite DDL is transactional. An
                // exception that reaches this block's catch rolls back the new tables, renames,
                // drops and copies together, leaving the schema as it was before this step.
                db.beginTransaction();
                try {

                    // IF NOT EXISTS leaves any existing trip tables and their rows alone. For
                    // older databases it creates them with the current columns, so the later
                    // ALTERs that add distanceId and isDirty to trip and tripstop fail as
                    // duplicates and are ignored.
                    db.execSQL("CREATE TABLE IF NOT EXISTS triptype (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,reimburseRate REAL DEFAULT 0 NOT NULL,notes TEXT,defaultTripType INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,system INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS trip (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,vehicleId TEXT NOT NULL REFERENCES vehicles(id) ON DELETE CASCADE,tripTypeId TEXT REFERENCES triptype(id) ON DELETE SET NULL,startDt TEXT,endDt TEXT,startMiles REAL,endMiles REAL,distanceId INTEGER,notes TEXT,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS tripstop (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, tripId TEXT REFERENCES trip(id) ON DELETE SET NULL,locationId TEXT REFERENCES locations(id) ON DELETE SET NULL,odometer REAL,distanceId INTEGER,notes TEXT,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

                    // stores is dropped together with its rows, and nothing in this block copies
                    // them anywhere first.
                    db.execSQL("DROP TABLE IF EXISTS stores");

                    // Dropping and recreating serviceitems discards any rows it held. The table
                    // comes back empty, with the current columns and the cascading serviceId
                    // reference.
                    db.execSQL("DROP TABLE IF EXISTS serviceitems");

                    db.execSQL("CREATE TABLE IF NOT EXISTS serviceitems (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, serviceId TEXT NOT NULL REFERENCES service(id) ON DELETE CASCADE,serviceTypeId TEXT REFERENCES servicetype(id) ON DELETE SET NULL,inspected INTEGER DEFAULT 0 NOT NULL,replaced INTEGER DEFAULT 0 NOT NULL,repaired INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

                    try {
                        // Renaming a column works here by rename, create, copy and drop. The old
                        // table is moved to a temp_ name, the new table is created under the real
                        // name, rows are copied with a column mapping, and the temp table is
                        // dropped.
                        db.execSQL("ALTER TABLE stations RENAME TO temp_stations");
                    } catch (Exception e) {
                        Log.e("DbAdapter", "Stations Error: " + e.getMessage());
                        // A failed rename, for instance when no stations table exists, is reported
                        // through ACRA but not rethrown. Execution carries on to the CREATE below.
                        ACRA.getErrorReporter().handleSilentException(e);
                    }

                    // With IF NOT EXISTS, a locations table that already exists is kept as it is,
                    // and the copy below appends the station rows into it.
                    db.execSQL("CREATE TABLE IF NOT EXISTS locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, name TEXT,locationType TEXT,address TEXT,latitude REAL,longitude REAL,defaultLocation INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,system INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

                    // Copies stationType into locationType and defaultStation into
                    // defaultLocation, and keeps _id, so row numbers survive the move. Unlisted
                    // columns (address, latitude, longitude, isDirty) take their defaults or NULL.
                    // This statement has no catch of its own, so a missing temp_stations ends the
                    // block and rolls it back.
                    db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_stations",
                            "locations",
                            // TO columns
                            "_id,id,name,locationType,defaultLocation,deleted,system,dt,updateDt",
                            // FROM columns
                            "_id,id,name,stationType,defaultStation,deleted,system,dt,updateDt"
                    ));

                    // This drop is reached only after the copy above succeeded, because a throw
                    // from the copy jumps straight to the block's catch.
                    db.execSQL("DROP TABLE IF EXISTS temp_stations");

                    try {
                        // fuel is moved aside before the new fuel is created. Otherwise CREATE
                        // TABLE IF NOT EXISTS would find the old table and do nothing, and the new
                        // columns would never appear.
                        db.execSQL("ALTER TABLE fuel RENAME TO temp_fuel");
                    } catch (Exception e) {
                        Log.e("DbAdapter", "Fuel Error: " + e.getMessage());
                        // If this rename fails, the CREATE below finds the old fuel table and
                        // leaves it alone. All three copy attempts then read a temp_fuel that does
                        // not exist, and the block rolls back.
                        ACRA.getErrorReporter().handleSilentException(e);
                    }

                    db.execSQL("CREATE TABLE IF NOT EXISTS fuel (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, vehicleId TEXT NOT NULL REFERENCES vehicles(id) ON DELETE CASCADE,driverId TEXT REFERENCES drivers(id) ON DELETE SET NULL,locationId TEXT REFERENCES locations(id) ON DELETE SET NULL,miles REAL,cost REAL,price REAL,gallons REAL,mpg REAL,fuelTypeId TEXT REFERENCES fueltype(id) ON DELETE SET NULL,drivingTypeId TEXT REFERENCES drivingtype(id) ON DELETE SET NULL,city TEXT,notes TEXT,partial INTEGER DEFAULT 0 NOT NULL,missed INTEGER DEFAULT 0 NOT NULL,free INTEGER DEFAULT 0 NOT NULL,unitOfMeasureId INTEGER,distanceId INTEGER,volumeId INTEGER,paymentTypeId INTEGER,latitude REAL,longitude REAL,engineTime TEXT,ecuMpg REAL,averageSpeed REAL,exclude INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

                    try {
                        // Up to three attempts copy the fuel rows, each with a shorter column
                        // list: first with exclude, then without exclude, then without exclude and
                        // free. A source table lacking a listed column makes the SELECT fail, and
                        // the next attempt leaves that column to its default 0. stationId maps to
                        // locationId in all three. For example, a table with free but no exclude
                        // fails here and succeeds on the second attempt.
                        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s",
                                "fuel",
                                // TO columns
                                "_id,id,vehicleId,driverId,locationId,miles,cost,price,gallons,mpg,fuelTypeId,drivingTypeId,city,notes,partial,missed,free,unitOfMeasureId,exclude,deleted,dt,updateDt",
                                // FROM columns
                                "_id,id,vehicleId,driverId,stationId,miles,cost,price,gallons,mpg,fuelTypeId,drivingTypeId,city,notes,partial,missed,free,unitOfMeasureId,exclude,deleted,dt,updateDt",
                                // FROM table name
                                "fuel"
                        ));
                    } catch (Exception e) {
                        // The last attempt has no catch of its own. If it also fails, the
                        // exception goes to the block's catch and the whole rebuild rolls back.
                        try {
                            // fuel table without the exclude column
                            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s",
                                    "fuel",
                                    // TO columns
                                    "_id,id,vehicleId,driverId,locationId,miles,cost,price,gallons,mpg,fuelTypeId,drivingTypeId,city,notes,partial,missed,free,unitOfMeasureId,deleted,dt,updateDt",
                                    // FROM columns
                                    "_id,id,vehicleId,driverId,stationId,miles,cost,price,gallons,mpg,fuelTypeId,drivingTypeId,city,notes,partial,missed,free,unitOfMeasureId,deleted,dt,updateDt",
                                    // FROM table name
                                    "fuel"
                            ));
                        } catch (Exception ex) {
                            // fuel table without the exclude and free columns
                            db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s",
                                    "fuel",
                                    // TO columns
                                    "_id,id,vehicleId,driverId,locationId,miles,cost,price,gallons,mpg,fuelTypeId,drivingTypeId,city,notes,partial,missed,unitOfMeasureId,deleted,dt,updateDt",
                                    // FROM columns
                                    "_id,id,vehicleId,driverId,stationId,miles,cost,price,gallons,mpg,fuelTypeId,drivingTypeId,city,notes,partial,missed,unitOfMeasureId,deleted,dt,updateDt",
                                    // FROM table name
                                    "fuel"
                            ));
                        }
                    }

                    // Reached only after one of the copy attempts succeeded, for the same reason
                    // as the temp_stations drop.
                    db.execSQL("DROP TABLE IF EXISTS temp_fuel");

                    try {
                        // Same move-aside step as for fuel. Without it, the CREATE below would
                        // keep the old service table and its stationId column.
                        db.execSQL("ALTER TABLE service RENAME TO temp_service");
                    } catch (Exception e) {
                        Log.e("DbAdapter", "Service Error: " + e.getMessage());
                        ACRA.getErrorReporter().handleSilentException(e);
                    }

                    db.execSQL("CREATE TABLE IF NOT EXISTS service (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, vehicleId TEXT NOT NULL REFERENCES vehicles(id) ON DELETE CASCADE,serviceTypeId TEXT REFERENCES servicetype(id) ON DELETE SET NULL,cost REAL,miles REAL,distanceId INTEGER,action TEXT,inspected INTEGER DEFAULT 0 NOT NULL,replaced INTEGER DEFAULT 0 NOT NULL,repaired INTEGER DEFAULT 0 NOT NULL,notes TEXT,free INTEGER DEFAULT 0 NOT NULL,locationId TEXT REFERENCES locations(id) ON DELETE SET NULL,paymentTypeId INTEGER,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

                    // Copies service rows with stationId mapped to locationId. distanceId, action
                    // and paymentTypeId are not in the list, so old rows read NULL for them and
                    // read isDirty 1 from its default.
                    db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from temp_%s",
                            "service",
                            // TO columns
                            "_id,id,vehicleId,serviceTypeId,cost,miles,inspected,replaced,repaired,notes,free,locationId,deleted,dt,updateDt",
                            // FROM columns
                            "_id,id,vehicleId,serviceTypeId,cost,miles,inspected,replaced,repaired,notes,free,stationId,deleted,dt,updateDt",
                            // FROM table name
                            "service"
                    ));

                    db.execSQL("DROP TABLE IF EXISTS temp_service");

                    try {
                        db.execSQL("ALTER table vehicles add distanceId INTEGER");
                    } catch (Exception e) {}
                    try {
                        db.execSQL("ALTER table vehicles add volumeId INTEGER");
                    } catch (Exception e) {}
                    try {
                        // After these two ALTERs, existing reminders read notifyInspect 0 and
                        // notifyReplace 1, the same values a new reminder gets from the CREATE
                        // statement.
                        db.execSQL("ALTER table reminders add notifyInspect INTEGER DEFAULT 0 NOT NULL");
                    } catch (Exception e) {}
                    try {
                        db.execSQL("ALTER table reminders add notifyReplace INTEGER DEFAULT 1 NOT NULL");
                    } catch (Exception e) {}
                    try {
                        db.execSQL("ALTER table expense add paymentTypeId INTEGER");
                    } catch (Exception e) {}
                    try {
                        // After these ALTERs, existing settings rows read enableLocation 1, and
                        // themeId, distanceId and volumeId 0. These match the defaults used for
                        // fresh installs.
                        db.execSQL("ALTER table settings add enableLocation INTEGER DEFAULT 1 NOT NULL");
                    } catch (Exception e) {}
                    try {
                        db.execSQL("ALTER table settings add themeId INTEGER DEFAULT 0 NOT NULL");
                    } catch (Exception e) {}
                    try {
                        db.execSQL("ALTER table settings add distanceId INTEGER DEFAULT 0 NOT NULL");
                    } catch (Exception e) {}
                    try {
                        db.execSQL("ALTER table settings add volumeId INTEGER DEFAULT 0 NOT NULL");
                    } catch (Exception e) {}
                    try {
                        // The column carries a REFERENCES clause and no default. SQLite allows
                        // adding such a column only when its default is NULL, which it is here,
                        // and existing parts read locationId NULL.
                        db.execSQL("ALTER table parts add locationId TEXT REFERENCES locations(id) ON DELETE SET NULL");
                    } catch (Exception e) {}

                    try {
                        // Wrapped in its own try, so an exception from seeding does not reach the
                        // block's catch and does not roll back the rebuild. The trip type rows go
                        // into the triptype table created at the start of this block.
                        seedTripTypes(db);
                    } catch (Exception e) {}

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("DbAdapter", "Version <=19 to 20 upgrade error: " + e.getMessage());
                    ACRA.getErrorReporter().handleSilentException(e);
                } finally {
                    db.endTransaction();
                }
            }

            // Two separate blocks test oldVersion against 22, and they run one after the other for
            // the same databases, each in its own transaction. A failure among the distance
            // columns therefore does not undo the isDirty columns, or the reverse.
            if (oldVersion <= 22) { //Add the distances columns
                Log.w("DbAdapter", "Old version <= 22 - add distance columns");
                db.beginTransaction();
                try {
                    try {
                        // These are nullable INTEGER columns, so existing vehicles, service,
                        // expense, trip and tripstop rows read NULL for the new columns.
                        db.execSQL("ALTER table vehicles add tankVolumeId INTEGER");
                    } catch (Exception e) {}
                    try {
                        // For a database that went through the rebuild, service already has
                        // distanceId, so this ALTER fails as a duplicate and is ignored. The same
                        // applies to trip and tripstop when they were created by the rebuild.
                        db.execSQL("ALTER table service add distanceId INTEGER");
                    } catch (Exception e) {}
                    try {
                        db.execSQL("ALTER table expense add distanceId INTEGER");
                    } catch (Exception e) {}
                    try {
                        db.execSQL("ALTER table trip add distanceId INTEGER");
                    } catch (Exception e) {}
                    try {
                        db.execSQL("ALTER table tripstop add distanceId INTEGER");
                    } catch (Exception e) {}

                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    Log.e("DbAdapter", "Version <=20 to 21 upgrade error: " + e.getMessage());
                    ACRA.getErrorReporter().handleSilentException(e);
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion <= 22) { //Add the isDirty columns
                Log.w("DbAdapter", "Old version <= 22 - add isDirty columns");
                db.beginTransaction();
                try {
                    // Adding isDirty with DEFAULT 1 makes every existing row in these tables read
                    // isDirty 1 after the upgrade, the same as a newly inserted row. Tables
                    // created by the rebuild already have the column, so their ALTERs fail as
                    // duplicates and are ignored.
                    try { db.execSQL("ALTER table vehicles add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table parts add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table fuel add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table fueltype add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table service add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table serviceitems add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table servicetype add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table expense add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table expensetype add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table trip add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table triptype add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table tripstop add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table files add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table reminders add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table locations add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table payees add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table drivingtype add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table drivers add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table settings add isDirty INTEGER DEFAULT 1 NOT NULL"); } catch (Exception e) {}

                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    Log.e("DbAdapter", "Version <=22 to 23 upgrade error: " + e.getMessage());
                    ACRA.getErrorReporter().handleSilentException(e);
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion <= 23) { //Add the showAdvanced column
                Log.w("DbAdapter", "Old version <= 23 - add settings columns");
                db.beginTransaction();
                try {
                    // showAdvanced defaults to 0, while the other show columns in the settings
                    // CREATE statement default to 1. Existing settings rows therefore read
                    // showAdvanced 0 after this block.
                    try { db.execSQL("ALTER table settings add showAdvanced INTEGER DEFAULT 0 NOT NULL"); } catch (Exception e) {}
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("DbAdapter", "Version <=23 to 24 upgrade error: " + e.getMessage());
                    ACRA.getErrorReporter().handleSilentException(e);
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion <= 24) { //Add the model year, style, service and reminder columns
                Log.w("DbAdapter", "Old version <= 24 - add vehicle columns");
                db.beginTransaction();
                try {
                    // modelYearId and styleId are NOT NULL DEFAULT 0, so old vehicles read 0
                    // rather than NULL, which matches the CREATE statement for fresh installs.
                    try { db.execSQL("ALTER table vehicles add modelYearId INTEGER DEFAULT 0 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table vehicles add styleId INTEGER DEFAULT 0 NOT NULL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table servicetype add mfg INTEGER DEFAULT 0 NOT NULL"); } catch (Exception e) {}
                    // servicetype.vehicleId is added without a default so it can carry its
                    // REFERENCES clause. Existing service types read NULL and stay unattached to
                    // any vehicle, like the seeded rows on a fresh install.
                    try { db.execSQL("ALTER table servicetype add vehicleId TEXT REFERENCES vehicles(id) ON DELETE CASCADE"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table service add action TEXT"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table reminders add action TEXT"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table reminders add mfg INTEGER DEFAULT 0 NOT NULL"); } catch (Exception e) {}
                    // intervalTime and intervalDistance are nullable REAL, so existing reminders
                    // read NULL until something writes them.
                    try { db.execSQL("ALTER table reminders add intervalTime REAL"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table reminders add intervalDistance REAL"); } catch (Exception e) {}
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("DbAdapter", "Version <=24 to 25 upgrade error: " + e.getMessage());
                    ACRA.getErrorReporter().handleSilentException(e);
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion <= 25) { //Add the engine code and one-time item reminder columns
                Log.w("DbAdapter", "Old version <= 25 - add vehicle columns");
                db.beginTransaction();
                try {
                    // engineCode is nullable TEXT, and reminders.oneTime defaults to 0, so
                    // existing vehicles read NULL and existing reminders read 0.
                    try { db.execSQL("ALTER table vehicles add engineCode TEXT"); } catch (Exception e) {}
                    try { db.execSQL("ALTER table reminders add oneTime INTEGER DEFAULT 0 NOT NULL"); } catch (Exception e) {}
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("DbAdapter", "Version <=25 to 26 upgrade error: " + e.getMessage());
                    ACRA.getErrorReporter().handleSilentException(e);
                } finally {
                    db.endTransaction();
                }
            }

        } catch (Exception e) {
            // Anything not caught inside a block ends the upgrade here. It is reported through
            // ACRA and not rethrown, so opening the database
            // continues.
            ACRA.getErrorReporter().handleSilentException(e);
        }
        // Runs after the try whether it finished normally or through the catch, since the catch
        // does not rethrow. The flag is false again before onUpgrade returns and the framework
        // stores version 26.
        upgrading = false;
    }

    /**
     * Static, so it reaches the database through instance, and getInstance must have been called
     * first. getWritableDatabase can itself trigger onCreate or onUpgrade if the file is new or
     * behind. CREATE IF NOT EXISTS leaves an existing settings table and its rows untouched, and
     * insertDefaultSettings then adds one more row in either case.
     */
    public static void recreateSettingsTable() {
        try {
            SQLiteDatabase db = instance.getWritableDatabase();

            db.execSQL("CREATE TABLE IF NOT EXISTS settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, enableAutoSync INTEGER DEFAULT 0 NOT NULL,syncFrequency INTEGER DEFAULT 0 NOT NULL,firstAutoSyncDt TEXT,lastAutoSyncDt TEXT,lastSyncDt TEXT,syncInBackground INTEGER DEFAULT 0 NOT NULL,enableAutoBackup INTEGER DEFAULT 0 NOT NULL,backupFrequency INTEGER DEFAULT 0 NOT NULL,firstAutoBackupDt TEXT,lastAutoBackupDt TEXT,lastBackupDt TEXT,timeZone TEXT,shortDateFormat TEXT,longDateFormat TEXT,currency INTEGER DEFAULT 0 NOT NULL,unitOfMeasure INTEGER DEFAULT 0 NOT NULL,distanceId INTEGER DEFAULT 0 NOT NULL,volumeId INTEGER DEFAULT 0 NOT NULL,odometer INTEGER DEFAULT 0 NOT NULL,includePartial INTEGER DEFAULT 1 NOT NULL,enableAutoBackupNotifications INTEGER DEFAULT 1 NOT NULL,autoBackupNotificationTone TEXT,enableReminders INTEGER DEFAULT 1 NOT NULL,enableReminderNotifications INTEGER DEFAULT 1 NOT NULL,reminderNotificationTone TEXT,enableAnalytics INTEGER DEFAULT 1 NOT NULL,displayHelp INTEGER DEFAULT 1 NOT NULL,appendTenths INTEGER DEFAULT 1 NOT NULL,acraEnable INTEGER DEFAULT 1 NOT NULL,acraSendSystemLogs INTEGER DEFAULT 1 NOT NULL,acraSendDeviceID INTEGER DEFAULT 1 NOT NULL,acraAlwaysAccept INTEGER DEFAULT 0 NOT NULL,acraUserEmail TEXT,enableLocation INTEGER DEFAULT 1 NOT NULL,showServices INTEGER DEFAULT 1 NOT NULL,showParts INTEGER DEFAULT 1 NOT NULL,showExpenses INTEGER DEFAULT 1 NOT NULL,showTrips INTEGER DEFAULT 1 NOT NULL,showFuelStation INTEGER DEFAULT 1 NOT NULL,showFuelOnboard INTEGER DEFAULT 1 NOT NULL,showFuelMisc INTEGER DEFAULT 1 NOT NULL,showFuelAdvanced INTEGER DEFAULT 1 NOT NULL,showAdvanced INTEGER DEFAULT 0 NOT NULL,themeId INTEGER DEFAULT 0 NOT NULL,isDirty INTEGER DEFAULT 1 NOT NULL,deleted INTEGER DEFAULT 0 NOT NULL,dt TEXT, updateDt TEXT);");

            insertDefaultSettings();

        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    /**
     * Builds a full settings row with explicit values. Every value given for a column with a
     * declared default equals that default, except backupFrequency, which is 1 against a default
     * of 0. The date formats and timeZone match the row that onCreate writes. A failure, including
     * a null instance, is reported through ACRA, and the method returns normally.
     */
    public static void insertDefaultSettings() {
        try {
            SQLiteDatabase db = instance.getWritableDatabase();
            // Reuses the static values field shared with the seed methods. A new ContentValues is
            // assigned before the puts, so nothing from a previous row is carried into this one.
            values = new ContentValues();
            values.put("id", UUID.randomUUID().toString());
            values.put("enableAutoSync", 0);
            values.put("syncFrequency", 0);
            values.put("enableAutoBackup", 0);
            values.put("backupFrequency", 1);
            values.put("shortDateFormat", "MM/dd/yyyy");
            values.put("longDateFormat", "MMMM dd, yyyy");
            values.put("odometer", 0);
            values.put("unitOfMeasure", 0);
            values.put("distanceId", 0);
            values.put("volumeId", 0);
            values.put("currency", 0);
            values.put("includePartial", 1);
            values.put("timeZone", "-0700");
            values.put("isDirty", 1);
            // dt is the timestamp read when the helper was constructed, not the time of this call.
            // A row added much later through the same helper still carries the construction time.
            values.put("dt", timestamp);
            db.insert("settings", null, values);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    /**
     * Inserts the seeded locations in three groups (gas, service and store), each row with a
     * random UUID id, system 1 and isDirty 1. locationType stores the text of a string resource
     * resolved through context.getString. The stored label is thus in the device language at seed
     * time, and filtering by type has to compare against that same resolved text.
     */
    private void seedLocations(SQLiteDatabase db){

        //Gas Stations
        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "76");
        // getString throws Resources.NotFoundException if the resource id is missing. That
        // exception would end this method and skip every seed method called after it in onCreate.
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "7-Eleven");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "AM/PM");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "ARCO");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Chevron");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Circle K");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Citgo");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Conoco");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Costco");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Diamond Shamrock");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Exxon");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Flying J");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Giant");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Hess");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Mobil");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Phillips 66");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Pilot");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Sam's Club");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Shell");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Sinclair");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Sunoco");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Texaco");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Valero");
        values.put("locationType", context.getString(StringResources.gas));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        //Service Stations
        values = new ContentValues();
        // defaultLocation is never set by this method, so every seeded location reads the column
        // default 0 and none of them is marked as the default.
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Discount Tire");
        values.put("locationType", context.getString(StringResources.service));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Home");
        values.put("locationType", context.getString(StringResources.service));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Jiffy Lube");
        values.put("locationType", context.getString(StringResources.service));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Pep Boys");
        values.put("locationType", context.getString(StringResources.service));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Brake Masters");
        values.put("locationType", context.getString(StringResources.service));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Midas");
        values.put("locationType", context.getString(StringResources.service));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Dealer");
        values.put("locationType", context.getString(StringResources.service));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        //Stores
        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Advance Auto Parts");
        values.put("locationType", context.getString(StringResources.store));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "AutoZone");
        values.put("locationType", context.getString(StringResources.store));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "NAPA");
        values.put("locationType", context.getString(StringResources.store));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "O'Reilly");
        values.put("locationType", context.getString(StringResources.store));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        // This name also appears in the service group above, giving two rows that differ only in
        // id and locationType. A lookup by name alone returns both.
        values.put("name", "Pep Boys");
        values.put("locationType", context.getString(StringResources.store));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Walmart");
        values.put("locationType", context.getString(StringResources.store));
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("locations", null, values);
    }

    /**
     * Inserts three driving types with system 1. defaultDrivingType is left at its column default
     * 0 for all three.
     */
    private void seedDrivingTypes(SQLiteDatabase db){

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "City");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("drivingtype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Highway");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("drivingtype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Mixed");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("drivingtype", null, values);
    }

    /**
     * Each service type gets a replace interval and an inspect interval, each as a time figure and
     * a distance figure. They are passed as strings and stored as numbers through the REAL
     * affinity of those columns. For example, the oil entry stores replace 3 and 3000, inspect 1
     * and 1000. vehicleId stays NULL and mfg stays 0.
     */
    private void seedServiceTypes(SQLiteDatabase db){

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Air Filter");
        // A string such as "12" becomes the REAL value 12.0 because the text looks like a number.
        // A non-numeric string put into these columns would be stored unchanged as text.
        values.put("replaceIntervalTime", "12");
        values.put("replaceIntervalDistance", "12000");
        values.put("inspectIntervalTime", "3");
        values.put("inspectIntervalDistance", "3000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Air Filter - Cabin");
        values.put("replaceIntervalTime", "15");
        values.put("replaceIntervalDistance", "15000");
        values.put("inspectIntervalTime", "3");
        values.put("inspectIntervalDistance", "3000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Battery");
        values.put("replaceIntervalTime", "48");
        values.put("replaceIntervalDistance", "40000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Brake Fluid");
        values.put("replaceIntervalTime", "24");
        values.put("replaceIntervalDistance", "24000");
        values.put("inspectIntervalTime", "3");
        values.put("inspectIntervalDistance", "3000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Brake Pads");
        values.put("replaceIntervalTime", "36");
        values.put("replaceIntervalDistance", "30000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Brake Pads - Front");
        values.put("replaceIntervalTime", "36");
        values.put("replaceIntervalDistance", "30000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Brake Pads - Rear");
        values.put("replaceIntervalTime", "36");
        values.put("replaceIntervalDistance", "30000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Brake Rotors - Front");
        values.put("replaceIntervalTime", "60");
        values.put("replaceIntervalDistance", "60000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Brake Rotors - Rear");
        values.put("replaceIntervalTime", "60");
        values.put("replaceIntervalDistance", "60000");
        values.put("inspectIntervalTime", "36");
        values.put("inspectIntervalDistance", "36000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Coolant");
        values.put("replaceIntervalTime", "36");
        values.put("replaceIntervalDistance", "30000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Fuel Filter");
        values.put("replaceIntervalTime", "48");
        values.put("replaceIntervalDistance", "60000");
        values.put("inspectIntervalTime", "48");
        values.put("inspectIntervalDistance", "60000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Oil");
        values.put("replaceIntervalTime", "3");
        values.put("replaceIntervalDistance", "3000");
        values.put("inspectIntervalTime", "1");
        values.put("inspectIntervalDistance", "1000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Oil Filter");
        values.put("replaceIntervalTime", "3");
        values.put("replaceIntervalDistance", "3000");
        values.put("inspectIntervalTime", "3");
        values.put("inspectIntervalDistance", "3000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Oil and Filter");
        values.put("replaceIntervalTime", "3");
        values.put("replaceIntervalDistance", "3000");
        values.put("inspectIntervalTime", "1");
        values.put("inspectIntervalDistance", "1000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Serpentine Belt");
        values.put("replaceIntervalTime", "60");
        values.put("replaceIntervalDistance", "60000");
        values.put("inspectIntervalTime", "15");
        values.put("inspectIntervalDistance", "15000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Timing Belt");
        values.put("replaceIntervalTime", "72");
        values.put("replaceIntervalDistance", "100000");
        values.put("inspectIntervalTime", "15");
        values.put("inspectIntervalDistance", "15000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Tires");
        values.put("replaceIntervalTime", "36");
        values.put("replaceIntervalDistance", "36000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Tires - Front");
        values.put("replaceIntervalTime", "36");
        values.put("replaceIntervalDistance", "36000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Tires - Rear");
        values.put("replaceIntervalTime", "36");
        values.put("replaceIntervalDistance", "36000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Tires - Rotate");
        values.put("replaceIntervalTime", "12");
        values.put("replaceIntervalDistance", "10000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "10000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Transmission Fluid");
        values.put("replaceIntervalTime", "36");
        values.put("replaceIntervalDistance", "30000");
        values.put("inspectIntervalTime", "36");
        values.put("inspectIntervalDistance", "30000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Windshield Wipers");
        values.put("replaceIntervalTime", "24");
        values.put("replaceIntervalDistance", "24000");
        values.put("inspectIntervalTime", "12");
        values.put("inspectIntervalDistance", "12000");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("servicetype", null, values);
    }

    /**
     * Rows fall into three category values (Biofuel, Diesel and Gasoline), and several rows share
     * a name and differ only by grade, or by grade and octane. For example, three Unleaded rows
     * share the grade Regular and differ by octane: 85, 86 and 87. Only the Gasoline rows set
     * octane, and the others leave it NULL.
     */
    private void seedFuelTypes(SQLiteDatabase db) {

        //<!-- Ethanol -->
        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Bioalcohol");
        values.put("grade", "E10");
        values.put("category", "Biofuel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Bioalcohol");
        values.put("grade", "E70");
        values.put("category", "Biofuel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Bioalcohol");
        values.put("grade", "E75");
        values.put("category", "Biofuel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Bioalcohol");
        values.put("grade", "E85");
        values.put("category", "Biofuel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        //<!-- Biodiesel -->
        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Biodiesel");
        values.put("grade", "B2");
        values.put("category", "Biofuel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Biodiesel");
        values.put("grade", "B5");
        values.put("category", "Biofuel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Biodiesel");
        values.put("grade", "B20");
        values.put("category", "Biofuel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Biodiesel");
        values.put("grade", "B99");
        values.put("category", "Biofuel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Biodiesel");
        values.put("grade", "B100");
        values.put("category", "Biofuel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        //<!-- Diesel -->
        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Diesel");
        values.put("grade", "1D");
        values.put("category", "Diesel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Diesel");
        values.put("grade", "2D");
        values.put("category", "Diesel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Diesel");
        values.put("grade", "Synthetic");
        values.put("category", "Diesel");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        //<!-- Reg Unleaded -->
        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Unleaded");
        values.put("grade", "Regular");
        // The octane value is passed as the string "85" and stored as 85.0 through REAL affinity,
        // so numeric comparisons on octane work.
        values.put("octane", "85");
        values.put("category", "Gasoline");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Unleaded");
        values.put("grade", "Regular");
        values.put("octane", "86");
        values.put("category", "Gasoline");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Unleaded");
        values.put("grade", "Regular");
        values.put("octane", "87");
        values.put("category", "Gasoline");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        //<!-- Plus Unleaded -->
        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Unleaded");
        values.put("grade", "Plus");
        values.put("octane", "88");
        values.put("category", "Gasoline");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Unleaded");
        values.put("grade", "Plus");
        values.put("octane", "89");
        values.put("category", "Gasoline");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Unleaded");
        values.put("grade", "Plus");
        values.put("octane", "90");
        values.put("category", "Gasoline");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        //<!-- Premium Unleaded -->
        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Unleaded");
        values.put("grade", "Premium");
        values.put("octane", "91");
        values.put("category", "Gasoline");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Unleaded");
        values.put("grade", "Premium");
        values.put("octane", "92");
        values.put("category", "Gasoline");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Unleaded");
        values.put("grade", "Premium");
        values.put("octane", "93");
        values.put("category", "Gasoline");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("fueltype", null, values);
    }

    /**
     * recurring is passed as "1" or "0" and recurInterval as a numeric string. INTEGER and REAL
     * affinity store both as numbers. For example, one row is recurring with interval 24 and
     * another is recurring with interval 1, while the non-recurring row also stores interval 0.
     */
    private void seedExpenseTypes(SQLiteDatabase db) {

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Emissions");
        values.put("recurring", "1");
        values.put("recurInterval", "24");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("expensetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Inspection");
        values.put("recurring", "1");
        values.put("recurInterval", "12");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("expensetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Insurance");
        values.put("recurring", "1");
        values.put("recurInterval", "1");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("expensetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Parking");
        // The one non-recurring type stores recurring 0 together with recurInterval 0, so code
        // that reads the interval gets 0 here rather than NULL.
        values.put("recurring", "0");
        values.put("recurInterval", "0");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("expensetype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Registration");
        values.put("recurring", "1");
        values.put("recurInterval", "12");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("expensetype", null, values);
    }

    /**
     * Inserts six payee names with system 1, and defaultPayee stays 0 for each. Expense rows refer
     * to these through payeeId, which becomes NULL if the payee row is deleted.
     */
    private void seedPayees(SQLiteDatabase db){

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "All State");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("payees", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "City");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("payees", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Farmers");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("payees", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Geico");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("payees", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "State");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("payees", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "State Farm");
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("payees", null, values);

    }

    /**
     * Inserts seven trip types, each with a reimburseRate. The first four pass a Java double,
     * which is stored as REAL. The last three pass the int 0, which the REAL column affinity
     * stores as 0.0. onCreate calls this for new databases, and the rebuild block in onUpgrade
     * calls it for upgraded ones.
     */
    private void seedTripTypes(SQLiteDatabase db) {

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Business");
        values.put("reimburseRate", 0.555);
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("triptype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Charity");
        values.put("reimburseRate", 0.14);
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("triptype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Medical");
        values.put("reimburseRate", 0.230);
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("triptype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Moving");
        values.put("reimburseRate", 0.230);
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("triptype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Personal");
        // The int 0 matches the column's own DEFAULT 0, so leaving the put out would store the
        // same 0.0.
        values.put("reimburseRate", 0);
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("triptype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Vacation");
        values.put("reimburseRate", 0);
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("triptype", null, values);

        values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("name", "Other");
        values.put("reimburseRate", 0);
        values.put("isDirty", 1);
        values.put("system", 1);
        values.put("dt", timestamp);
        db.insert("triptype", null, values);
    }

}
