/*
 * Exports the app's SQLite data as CSV in two modes chosen by the isBackup flag. Backup mode lists
 * every user table from sqlite_master, writes each one to a CSV in the backup temp directory
 * through exportTableToCsv, and copies each CSV into a zip in the backup directory, optionally
 * adding a nested files.zip of the files directory. Export mode splits tableList on commas and,
 * for each table, builds a joined, vehicle-filtered query whose quoted CSV text writeBytesToFile
 * writes into the files directory. writeSampleFiles builds a separate zip of four one-row sample
 * CSVs. The database field is shared by all paths and opened lazily from dbHelper when null, and
 * the public methods report exceptions through ACRA instead of throwing.
 */
package com.brisalio.common.driverdiary.importer;

import au.com.bytecode.opencsv.CSVWriter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.DriverDiaryDbHelper;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.acra.ACRA;

public class BackupExporter {

    /**
     * Comma-separated table names, read only in export (non-backup) mode; each name must match one
     * of the five branches in exportQueryToFile.
     */
    private String tableList;
    private Boolean isBackup;
    /**
     * Comma-separated vehicle ids, inserted unquoted into the WHERE clause built by
     * exportQueryToFile.
     */
    private String vehicleIds;
    /**
     * May be null or empty; exportData and writeSampleFiles then replace it with their own default
     * name, and that replacement stays on the instance.
     */
    private String zipFileName = "";
    /**
     * Holds the table name of the current sqlite_master row during the backup loop.
     */
    private String currentTable;
    private Boolean excludeFiles = true;
    /**
     * Reused for every file written, and also used as the zip entry name, so each CSV appears in
     * the zip under its bare file name.
     */
    private String csvFileName = "";

    private DriverDiaryDbHelper dbHelper;
	/**
	 * May be supplied by the caller or left null; each export method opens a writable database
	 * from dbHelper the first time it is needed.
	 */
	private SQLiteDatabase database;

    /**
     * Exports data from tables
     * @param isBackup If backup flag is used, then all data is exported in a zip file.  Otherwise
     *                 only the tableList is exported.
     */
    public BackupExporter(Context context, String tableList, Boolean isBackup, String vehicleIds,
            Boolean overwriteOldFiles, String zipFileName, Boolean excludeFiles, 
            SQLiteDatabase database) {
        this.tableList = tableList;
        this.vehicleIds = vehicleIds;
        this.isBackup = isBackup;
        this.zipFileName = zipFileName;
        this.excludeFiles = excludeFiles;
        this.database = database;

        // The helper is always fetched, even when a database is passed in, so the lazy opens below
        // have something to fall back on.
        dbHelper = DriverDiaryDbHelper.getInstance(context);
    }

    /**
     * Determine whether to do backup or general exports
     */
    public void exportData() {
        try {
            if (isBackup) {
                // dump entire database to a zip file
                Boolean hasData = false;
                if (this.database == null) {
                    this.database = dbHelper.getWritableDatabase();
                }
                // Per-table CSVs and files.zip are staged here, and this directory is emptied both
                // before and after the backup.
                File directory = FileUtils.getBackupTempDir();
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                if (TextUtils.isEmpty(this.zipFileName)) {
                    // The generated name is "dd_bu_", four characters from DateUtils.randomString,
                    // then ".ddb2".
                    this.zipFileName = "dd_bu_" + DateUtils.randomString(4) + ".ddb2";
                }
                // The zip goes to the backup directory, not the temp directory, so the cleanup
                // loops over the temp directory never delete it.
                File newZipFile = new File(FileUtils.getBackupDir(), this.zipFileName);
                newZipFile.createNewFile();
                FileOutputStream dest = new FileOutputStream(newZipFile);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                // One 2048-byte buffer is reused for every copy into the zip.
                int BUFFER = 2048;
                byte data[] = new byte[BUFFER];
                
                // First clean up any previous backup files                
                for (File oldFile : directory.listFiles()) {
                    oldFile.delete();
                }
                
                // now query each table and add it to the zip as a CSV file
                Cursor cursor = this.database.rawQuery("SELECT name FROM sqlite_master "
                        + "WHERE type = 'table' AND name NOT LIKE 'sqlite_%' "
                        + "and name NOT LIKE 'android_%'", null);
                while (cursor.moveToNext()) {
                    this.currentTable = cursor.getString(cursor.getColumnIndex("name"));
                    // export each table 
                    this.csvFileName = "dd_bu_" + this.currentTable + ".csv";                    
                    File newFile = new File(directory, this.csvFileName);
                    newFile.createNewFile();
                    // dump table to file
                    if (exportTableToCsv(this.currentTable, newFile.getAbsolutePath())) {
                        // add the table file to zip
                        FileInputStream fi = new FileInputStream(newFile);
                        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);                     
                        ZipEntry entry = new ZipEntry(this.csvFileName);
                        out.putNextEntry(entry);
                        int count;
                        // read returns -1 at end of file; each chunk of count bytes is written as
                        // is, so the entry matches the staged file byte for byte.
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                           out.write(data, 0, count);
                        }
                        out.closeEntry();
                        // Closes the staged file's stream, which was left open when its entry was
                        // finished.
                        origin.close();
                        hasData = true;
                    }
                }
                cursor.close();
                
                // excludeFiles is a Boolean unboxed here; only a false value adds the files
                // directory to the backup.
                if (!this.excludeFiles) {
                    // zip up all files in the files directory and add that to the zip
                    String[] fileNames = FileUtils.getFilesDir().list();
                    if (fileNames != null && fileNames.length > 0) {
                        // The nested zip is built in the temp directory first, so the cleanup at
                        // the end removes it once it has been copied.
                        FileOutputStream filesZipName = new FileOutputStream(new File(
                                FileUtils.getBackupTempDir(), "files.zip"));
                        ZipOutputStream filesZip = new ZipOutputStream(
                                new BufferedOutputStream(filesZipName));
                        FileUtils.addDirToZip(FileUtils.getFilesDir(), 
                                FileUtils.getFilesDir(), filesZip);
                        // Both streams are closed before files.zip is read back, so its content is
                        // fully written when it is copied into the outer zip.
                        filesZip.close();
                        filesZipName.close();
                        
                        FileInputStream fi = new FileInputStream(new File(
                                FileUtils.getBackupTempDir(), "files.zip"));
                        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);                     
                        // The nested archive is stored as one entry named files.zip inside the
                        // backup zip.
                        ZipEntry entry = new ZipEntry("files.zip");
                        out.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                           out.write(data, 0, count);
                        }
                        out.closeEntry();
                        origin.close();
                        hasData = true;
                    }
                }
                // The backup zip is finalized and its file closed only when at least one table or
                // files.zip was added.
                if (hasData) {
                    out.close();
                    dest.close();
                }
                // clean up extracted files
                for (File oldFile : directory.listFiles()) {
                    oldFile.delete();
                }
            } else {
                // Break list of tables and export each one
                TextUtils.StringSplitter tables = new TextUtils.SimpleStringSplitter(',');
                tables.setString(this.tableList);
    			
                for (String table : tables) {
                    // In this branch vehicleIds holds the comma-separated vehicle ids, and every
                    // table export uses the same id list. DateUtils.randomString(4) goes into each
                    // name so repeated exports get different file names.
                    this.csvFileName = "dd_" + DateUtils.randomString(4) + "_" 
                        + table + ".csv";
                    // Each table becomes its own file in the files directory, and tables that
                    // return no rows produce no file.
                    exportQueryToFile(table, this.vehicleIds, this.csvFileName);
                }
            }
        } catch (Exception ex) {
            // Any failure is reported silently, and files already written by earlier steps are
            // left in place.
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }
    
    /** 
     * Write sample CSV files to a zip.
     */
    public void writeSampleFiles() {
        try {
            // Sample CSVs are staged in the backup temp directory, like the backup tables.
            File directory = FileUtils.getBackupTempDir();
            if (!directory.exists()) {
                directory.mkdirs();
            }
            if (TextUtils.isEmpty(this.zipFileName)) {
                // The default sample archive name is a fixed name, so repeated calls replace the
                // same zip.
                this.zipFileName = "dd_csv_samples.zip";
            }
            // Unlike backups, the sample zip is written to the files directory.
            File newZipFile = new File(FileUtils.getFilesDir(), this.zipFileName);
            if (newZipFile.exists()) {
                // set it up again so we always write fresh samples to the file
                newZipFile.delete();
            }
            newZipFile.createNewFile();
            FileOutputStream dest = new FileOutputStream(newZipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            int BUFFER = 2048;
            byte data[] = new byte[BUFFER];
            
            // First clean up any previous backup files                
            for (File oldFile : directory.listFiles()) {
                oldFile.delete();
            }
            
            // Write fuel record sample CSV
            String [] titles = {"date", "location", "free", "price", "fueltype", "fuelgrade", 
                    "fueloctane", "cost", "volume", "volumeunit", "odometer", "distanceunit", 
                    "partial", "missed", "exclude", "drivingtype", "driver", "city", "notes" };
            // The "(vals: ...)" text inside a value lists accepted spellings for that field, so
            // the sample row also serves as a guide.
            String [] values = {"10/22/2011","Philips 66","false (vals: true; false; 1; 0; t; f)", 
                    "3.29", "Unleaded", "Regular", "86", "62.00", "16.352", "gallons", "323.6", 
                    "miles", "false (vals: true; false; 1; 0; t; f)", 
                    "false (vals: true; false; 1; 0; t; f)", 
                    "false (vals: true; false; 1; 0; t; f)", "City", "Fred", "Dallas", "" };
            this.csvFileName = "fuel_records.csv";                    
            File newFile = new File(directory, this.csvFileName);
            newFile.createNewFile();
            // write sample to file                
            CSVWriter csvw = new CSVWriter(
                    new java.io.FileWriter(newFile.getAbsolutePath()), 
                    ',', '"','"', "\r\n");
            csvw.writeNext(titles);  // write columns
            csvw.writeNext(values);  // write values
            // Closing flushes the FileWriter, which must happen before the file is read back into
            // the zip.
            csvw.close();

            // add the sample file to zip
            FileInputStream fi = new FileInputStream(newFile);
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);                     
            ZipEntry entry = new ZipEntry(this.csvFileName);
            out.putNextEntry(entry);
            int count;
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
               out.write(data, 0, count);
            }
            out.closeEntry();
            origin.close();
            
            // Write service record sample CSV
            String [] servTitles = {"date", "servicetype", "odometer", "distanceunit", "free", 
                    "cost", "location", "action", "notes" };
            String [] servValues = {"10/22/2013","Oil","32568", "miles", 
                    "false (vals: true; false; 1; 0; t; f)", "32.00", "Dealer", 
                    "Replace (vals: Replace; Inspect; Change; Rotate; Lubricate; Repair; Pay; Renew)", "" };
            this.csvFileName = "service_records.csv";                    
            File servFile = new File(directory, this.csvFileName);
            servFile.createNewFile();
            // write sample to file                
            CSVWriter servw = new CSVWriter(
                    new java.io.FileWriter(servFile.getAbsolutePath()), 
                    ',', '"','"', "\r\n");
            servw.writeNext(servTitles);  // write columns
            servw.writeNext(servValues);  // write values
            servw.close();

            // add the sample file to zip
            FileInputStream fis = new FileInputStream(servFile);
            BufferedInputStream oris = new BufferedInputStream(fis, BUFFER);                     
            ZipEntry entrys = new ZipEntry(this.csvFileName);
            out.putNextEntry(entrys);
            int counts;
            while ((counts = oris.read(data, 0, BUFFER)) != -1) {
               out.write(data, 0, counts);
            }
            out.closeEntry();
            oris.close();

            // Write parts record sample CSV
            String [] partsTitles = {"name", "brand", "number", "qty", "price", "notes" };
            String [] partsValues = {"Oil Filter","Fram", "PH2", "1", "3.97", "" }; 
            this.csvFileName = "parts_records.csv";                    
            File partsFile = new File(directory, this.csvFileName);
            partsFile.createNewFile();
            // write sample to file                
            CSVWriter partsw = new CSVWriter(
                    new java.io.FileWriter(partsFile.getAbsolutePath()), 
                    ',', '"','"', "\r\n");
            partsw.writeNext(partsTitles);  // write columns
            partsw.writeNext(partsValues);  // write values
            partsw.close();

            // add the sample file to zip
            FileInputStream partsfis = new FileInputStream(partsFile);
            BufferedInputStream partsoris = new BufferedInputStream(partsfis, BUFFER);                     
            ZipEntry partssentrys = new ZipEntry(this.csvFileName);
            out.putNextEntry(partssentrys);
            int partscounts;
            while ((partscounts = partsoris.read(data, 0, BUFFER)) != -1) {
               out.write(data, 0, partscounts);
            }
            out.closeEntry();
            partsoris.close();

            // Write expense record sample CSV
            String [] expTitles = {"date", "expensetype", "odometer", "distanceunit", "free", 
                    "cost", "payee", "notes" };
            String [] expValues = {"10/22/2013","Registration","52654", "miles", 
                    "false (vals: true; false; 1; 0; t; f)", "36.00", "State", "" };
            this.csvFileName = "expense_records.csv";                    
            File expFile = new File(directory, this.csvFileName);
            expFile.createNewFile();
            // write sample to file                
            CSVWriter expw = new CSVWriter(
                    new java.io.FileWriter(expFile.getAbsolutePath()), 
                    ',', '"','"', "\r\n");
            expw.writeNext(expTitles);  // write columns
            expw.writeNext(expValues);  // write values
            expw.close();

            // add the sample file to zip
            FileInputStream expfis = new FileInputStream(expFile);
            BufferedInputStream expoffis = new BufferedInputStream(expfis, BUFFER);                     
            ZipEntry expentrys = new ZipEntry(this.csvFileName);
            out.putNextEntry(expentrys);
            int expcounts;
            while ((expcounts = expoffis.read(data, 0, BUFFER)) != -1) {
               out.write(data, 0, expcounts);
            }
            out.closeEntry();
            expoffis.close();

            // Closing the zip stream writes the archive's central directory, and without it the
            // zip could not be read.
            out.close();
            dest.close();

            // clean up extracted files
            for (File oldFile : directory.listFiles()) {
                oldFile.delete();
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }
	
    /**
     * Dumps every column of every row of tableName as CSV to filePath and returns true unless an
     * exception was thrown, in which case the failure is reported through ACRA and false is
     * returned.
     */
    private Boolean exportTableToCsv(String tableName, String filePath) {
        Boolean success = true;
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            // An empty typed array that toArray uses only to choose the result type, since toArray
            // allocates a new String array when the one passed in is too small.
            String[] curLine = new String[0];
            CSVWriter csvw = new CSVWriter(
                new java.io.FileWriter(filePath), 
                ',', '"','"', "\r\n");
            // The table name is concatenated into the SQL; in backup mode it comes straight from
            // sqlite_master.
            Cursor cursor = this.database.rawQuery("select * FROM " + tableName, 
                    null);
            // The header is written before any row, so an empty table still yields a header-only
            // file and counts as success.
            csvw.writeNext(cursor.getColumnNames());
            while (cursor.moveToNext()) {
                // Go through each column and add the value to the list
                List<String> values = new ArrayList<String>();
                for (Integer i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read as a string through getString, whatever its stored
                    // type.
                    values.add(cursor.getString(i));
                }
                csvw.writeNext(values.toArray(curLine));
            }
            cursor.close();
            csvw.close();
        } catch (Exception ex) {
            // Returning false makes exportData leave this table out of the zip.
            success = false;
            ACRA.getErrorReporter().handleSilentException(ex);
        }        
        
        return success;
    }
    
    /**
     * Builds a per-table joined query limited to the given vehicles and to rows whose deleted flag
     * is 0, turns the result into quoted CSV text, and writes it to fileName in the files
     * directory.
     */
    private void exportQueryToFile(String tableName, String vehicleIdList, String fileName) {
        try {
            if (this.database == null) {
                this.database = dbHelper.getWritableDatabase();
            }
            StringBuilder vehicleWhere = new StringBuilder();
            // loop through ids and add each one 
            TextUtils.StringSplitter vehicleids = new TextUtils.SimpleStringSplitter(',');
            vehicleids.setString(vehicleIdList);
    
            // For ids "3,7" the loop builds "(vehicles._id = 3 OR vehicles._id = 7 OR )", and the
            // delete below removes the last " OR " to give "(vehicles._id = 3 OR vehicles._id =
            // 7)". With an empty list no " OR " exists, lastIndexOf returns -1, and delete throws,
            // so the catch reports it and no file is written.
            vehicleWhere.append("(");
            for (String id : vehicleids) {
                vehicleWhere.append("vehicles._id = ").append(id).append(" OR ");
            }
            vehicleWhere.append(")");
            // clean up trailing or
            vehicleWhere.delete(vehicleWhere.lastIndexOf(" OR "), vehicleWhere.lastIndexOf(" OR ") 
                    + 4);

            // It stays empty when tableName matches none of fuel, service, parts, expense or trip.
            String queryString = "";
            if (tableName.equals("fuel")) {
                // The deleted filter is prepended outside the parentheses, so it applies to every
                // vehicle id and is not absorbed into the last OR term.
                vehicleWhere.insert(0, "fuel.deleted = 0 AND ");
                // buildQueryString takes distinct=false, the join clause, the columns, the WHERE
                // clause, no group by or having, the order by, and no limit. Fuel rows are sorted
                // by vehicle and then date.
                queryString = SQLiteQueryBuilder.buildQueryString(false, "fuel "
                        + "LEFT OUTER JOIN vehicles ON fuel.vehicleId = vehicles.id "
                        + "LEFT OUTER JOIN fueltype ON fuel.fuelTypeId = fueltype.id "
                        + "LEFT OUTER JOIN locations ON fuel.locationId = locations.id "
                        + "LEFT OUTER JOIN drivers ON fuel.driverId = drivers.id "
                        + "LEFT OUTER JOIN drivingtype ON fuel.drivingTypeId = drivingtype.id", 
                        new String[] {
                            "fuel.dt AS date",
                            "locations.name AS gasstation",
                            "fuel.free",
                            "fuel.price",
                            "fueltype.name AS fueltype",
                            "fueltype.grade AS fuelgrade",
                            "fueltype.octane AS fueloctane",
                            "fuel.cost",
                            "fuel.gallons AS volume",
                            "fuel.volumeId AS volumeunit",
                            "fuel.miles AS odometer",
                            "fuel.distanceId AS distanceunit",    
                            "fuel.partial",
                            "fuel.missed",
                            "fuel.exclude",
                            "drivingtype.name AS drivingtype",
                            "drivers.name AS driver",
                            "fuel.city",
                            "fuel.notes",
                            "vehicles.name AS vehiclename",
                            "vehicles.year",
                            "vehicles.make",
                            "vehicles.model"
                        },
                        vehicleWhere.toString(), null, null, "fuel.vehicleId, fuel.dt", null);
    
            } else if (tableName.equals("service")) {
                // Service rows pass through inner joins on serviceitems and servicetype, so each
                // service item becomes one output row, and a service with no items is left out.
                // servicegroupid gives the rows of one service a shared value.
                vehicleWhere.insert(0, "service.deleted = 0 AND ");
                queryString = SQLiteQueryBuilder.buildQueryString(false, "service "
                    + "LEFT OUTER JOIN vehicles ON service.vehicleId = vehicles.id "
                    + "INNER JOIN serviceitems ON service.id = serviceitems.serviceId "
                    + "INNER JOIN servicetype ON serviceitems.serviceTypeId = servicetype.id "
                    + "LEFT OUTER JOIN locations ON service.locationId = locations.id",
                    new String[] {
                        "service.dt AS date",
                        "servicetype.name AS servicetype",
                        "service.miles AS odometer",  
                        "service.distanceId AS distanceunit",  
                        "service.free",
                        "service.cost",
                        "locations.name AS servicecenter",
                        "service.action",
                        "service.notes",
                        "service.id AS servicegroupid",
                        "vehicles.name AS vehiclename",
                        "vehicles.year",
                        "vehicles.make",
                        "vehicles.model"
                    },
                    vehicleWhere.toString(), null, null, "service.vehicleId",
                    null);
            } else if (tableName.equals("parts")) {
                // Parts have no date column and are ordered only by vehicleId.
                vehicleWhere.insert(0, "parts.deleted = 0 AND ");
                queryString = SQLiteQueryBuilder.buildQueryString(false, "parts "
                    + "LEFT OUTER JOIN vehicles ON parts.vehicleId = vehicles.id",
                    new String[] {
                        "parts.name",
                        "parts.brand",
                        "parts.number",
                        "parts.qty",
                        "parts.price",
                        "parts.notes",
                        "vehicles.name AS vehiclename",
                        "vehicles.year",
                        "vehicles.make",
                        "vehicles.model"
                    },
                    vehicleWhere.toString(), null, null, "vehicleId",
                    null);  
            } else if (tableName.equals("expense")) {
                // Expense type and payee are left outer joins, so an expense missing either still
                // appears, with empty text in that column.
                vehicleWhere.insert(0, "expense.deleted = 0 AND ");
                queryString = SQLiteQueryBuilder.buildQueryString(false, "expense "
                    + "LEFT OUTER JOIN vehicles ON expense.vehicleId = vehicles.id "
                    + "LEFT OUTER JOIN expensetype ON expense.expenseTypeId = expensetype.id "
                    + "LEFT OUTER JOIN payees ON expense.payeeId = payees.id",
                    new String[] {
                        "expense.dt AS date",
                        "expensetype.name AS expensetype",
                        "expense.miles AS odometer", 
                        "expense.distanceId AS distanceunit", 
                        "expense.free", 
                        "expense.cost",
                        "payees.name AS payee",
                        "expense.notes",
                        "vehicles.name AS vehiclename",
                        "vehicles.year",
                        "vehicles.make",
                        "vehicles.model"
                    },
                    vehicleWhere.toString(), null, null, "vehicleId",
                    null);                     
            } else if (tableName.equals("trip")) {
                // Only finished trips are exported, meaning the end date must be neither NULL nor
                // empty. totaldistance is computed in SQL, for example endMiles 1250 minus
                // startMiles 1000 gives 250.
                vehicleWhere.insert(0, "trip.deleted = 0 AND trip.endDt <> '' AND trip.endDt IS NOT NULL AND ");
                queryString = SQLiteQueryBuilder.buildQueryString(false, "trip "
                    + "LEFT OUTER JOIN vehicles ON trip.vehicleId = vehicles.id "
                    + "LEFT OUTER JOIN triptype ON trip.tripTypeId = triptype.id",
                    new String[] {
                        "trip.dt AS date",
                        "trip.name",
                        "triptype.name AS triptype",
                        "trip.startDt",
                        "trip.startMiles AS startodometer", 
                        "trip.distanceId", 
                        "trip.endDt",
                        "trip.endMiles AS endodometer",
                        "trip.endMiles - trip.startMiles AS totaldistance",
                        "trip.notes",
                        "vehicles.name AS vehiclename",
                        "vehicles.year",
                        "vehicles.make",
                        "vehicles.model"
                    },
                    vehicleWhere.toString(), null, null, "vehicleId",
                    null);                                     
            }
            
    		// The whole result is built in memory as a single string before anything is written.
    		Cursor cursor = this.database.rawQuery(queryString, null);
            StringBuilder raw = new StringBuilder();
    		// When the query returns no rows, moveToFirst is false and no file is written at all,
    		// not even a header.
    		if (cursor.moveToFirst()) {
                // The header comes from the column aliases, joined with commas and ended with
                // "\n", unlike the CRLF endings of the CSVWriter files.
                int cols = cursor.getColumnCount();
                for (int i = 0; i < cols; i++) {
                    raw.append(cursor.getColumnName(i)).append(",");
                }
                // Removes the trailing comma left after the last column name.
                raw.deleteCharAt(raw.lastIndexOf(","));
                raw.append("\n");
                
                do {
                    for (int i = 0; i < cols; i++) {
                        // Column names are compared in lower case. The fuel, service and expense
                        // queries alias a column distanceunit; the trip query's distanceId does
                        // not match this name and is written as stored.
                        if (cursor.getColumnName(i).toLowerCase(Locale.US).equals("distanceunit")) {
                            // A NULL unit becomes an empty quoted field; otherwise the stored
                            // value is replaced by the result of Global.lookupArrayValue over the
                            // ChartRangeResources distance arrays.
                            raw.append("\"").append(cursor.getString(i) == null ? "" : 
                                Global.lookupArrayValue(
                                    ChartRangeResources.distanceValues, 
                                    ChartRangeResources.distance, 
                                    cursor.getString(i))).append("\"").append(",");                            
                        } else if (cursor.getColumnName(i).toLowerCase(Locale.US).equals("volumeunit")) {
                            // Only the fuel query has a volumeunit column; it goes through the
                            // same lookup using the volume arrays.
                            raw.append("\"").append(cursor.getString(i) == null ? "" : 
                                Global.lookupArrayValue(
                                    ChartRangeResources.volumeValues, 
                                    ChartRangeResources.volume, 
                                    cursor.getString(i))).append("\"").append(",");     
                        } else {
                            // Every field is wrapped in double quotes and NULL becomes "".
                            // Embedded quotes are doubled, so a value of 5" is written as "5""".
                            raw.append("\"").append(cursor.getString(i) == null ? "" : 
                                cursor.getString(i).replace("\"", "\"\"")).append("\"").append(",");
                        }
                    }
                    // Removes the row's trailing comma before its line break.
                    raw.deleteCharAt(raw.lastIndexOf(","));
                    raw = raw.append("\n");
                } while (cursor.moveToNext());               
                // Written once, after the cursor is exhausted, so a failure part way through the
                // rows leaves no file.
                writeBytesToFile(raw.toString(), fileName);
            }
            cursor.close();
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }         
    }
    
    /**
     * Always writes into the files directory. Any existing file with
     * that name is truncated and overwritten.
     */
    private void writeBytesToFile(String value, String fileName) {
        // value is written in a single pass, and any failure is reported through ACRA rather than
        // thrown.
        try {
            File directory = FileUtils.getFilesDir();
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // createNewFile makes an empty file when none exists and leaves an existing file in
            // place.
            File newFile = new File(directory, fileName);
            newFile.createNewFile();
            // getBytes with no argument encodes using the platform's default charset.
            ByteBuffer buf = ByteBuffer.wrap(value.getBytes());
            FileChannel fc = new FileOutputStream(newFile).getChannel();
            // The finally block closes the channel even when the write throws, so the file handle
            // is not left open.
            try {
                fc.write(buf);
            } finally {
            if (fc != null) {
                fc.close();
            }
          }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }
}
