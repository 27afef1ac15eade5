/*
 * Imports driver-diary data either by restoring a backup zip or by loading one CSV file into one
 * vehicle, and the constructor used sets the backup flag that picks the branch. For a restore,
 * importData extracts the zip into a cleared temp dir and feeds each dd_bu_<table>.csv to
 * DiaryImporter.importBackupTable, in the order given by a table-name resource. It then optionally
 * unpacks a bundled files.zip into the files dir and empties the temp dir. For a single CSV, it
 * reads every row, creates a vehicle when no vehicleId was given, and hands everything to
 * DiaryImporter.importCsv. readHeader returns a file's first row to a caller, while readHeaderFrom
 * supplies the header that the restore path passes with each table.
 */
package com.brisalio.common.driverdiary.importer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVReader;

import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.DiaryImporter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.acra.ACRA;

public class CsvImporter {
    private Context context;
    /**
     * overridePath, when non-empty, replaces sourcePath only in readHeader; importData always
     * opens sourcePath itself.
     */
    private String vehicleId, name, sourcePath, overridePath;
    private Uri uri;
    /**
     * overwrite stays null with the restore constructor and is used only by the single-CSV path;
     * backup alone decides which branch importData takes.
     */
    private Boolean overwrite, backup = false, includeFiles = false;
    private LinkedHashMap<String, String> columnMap;
    /**
     * Counts re-runs of importData caused by a missing table file; it is never reset, so the limit
     * covers the whole life of this instance.
     */
    private Integer retryCount = 0;

    /**
     * Sets up a single-CSV import: an empty vehicleId makes importData create a vehicle first, and
     * name, uri, columnMap and overwrite go unchanged to DiaryImporter.importCsv.
     */
    public CsvImporter(Context context, String sourcePath, String name, Uri uri, LinkedHashMap<String, String> columnMap, String vehicleId, Boolean overwrite) {
        this.context = context;
        this.sourcePath = sourcePath;
        this.name = name;
        this.vehicleId = vehicleId;
        this.overwrite = overwrite;
        this.uri = uri;
        this.columnMap = columnMap;
        backup = false;
    }

    /**
     * Sets up a restore from the backup zip at filePath; syncFiles also unpacks a files.zip found
     * inside the backup into the app files dir.
     */
    public CsvImporter(Context context, String filePath, String oldPath, Boolean isBackup, Boolean syncFiles) {
        this.context = context;
        sourcePath = filePath;
        overridePath = oldPath;
        backup = isBackup;
        includeFiles = syncFiles;
    }

    /**
     * Returns the first CSV row, or an empty list for an empty file; the reader is closed even
     * when reading throws.
     */
    public List<String> readHeader() throws IOException {
        File importFile;
        if (!TextUtils.isEmpty(overridePath)) {
            importFile = new File(overridePath);
        } else {
            importFile = new File(FileUtils.getFilesDir(), sourcePath);
        }
        CSVReader reader = new CSVReader(new FileReader(importFile));
        String[] nextLine;
        try {
            nextLine = reader.readNext();
        } finally {
            reader.close();
        }
        List<String> list = nextLine == null ? new ArrayList<String>() : Arrays.asList(nextLine);
        // Copied because Arrays.asList gives a fixed-size list, so callers can add or remove
        // column names.
        return new ArrayList<String>(list);
    }

    /**
     * Maps a zip entry name into dir, or returns null when its canonical path falls outside dir.
     * Example: dir /tmp/bu with entry ../x resolves to /tmp/x and is rejected; the added separator
     * keeps a sibling such as /tmp/bu2 from passing the prefix test.
     */
    private static File entryFile(File dir, String entryName) throws IOException {
        File target = new File(dir, entryName);
        String dirPath = dir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(dirPath)) {
            return null;
        }
        return target;
    }

    /**
     * Reads just the first row of inputFile and returns null for an empty file; the restore path
     * uses it for the header that its data reader skips.
     */
    public String[] readHeaderFrom(String inputFile) throws IOException {
        File importFile;
        importFile = new File(inputFile);
        CSVReader reader = new CSVReader(new FileReader(importFile));
        String[] nextLine = reader.readNext();
        reader.close();

        return nextLine;
    }

    /**
     * Only IOException and ParseException are caught here; both are reported through ACRA and
     * rethrown, and any other exception passes straight to the caller.
     */
    public void importData() throws Exception {
        try {

            if (backup) {
                //unzip the file to a temp dir
                File tmpDir = FileUtils.getBackupTempDir();
                //clean dir before starting
                if(!tmpDir.exists()){
                    tmpDir.mkdirs();
                }
                // Without this, dd_bu_ files left from an earlier run would be picked up by the
                // table loop below as if they belonged to this backup.
                File[] fileList = tmpDir.listFiles();
                for (File file : fileList) {
                    file.delete();
                }
                BufferedInputStream is;
                ZipInputStream zis;
                FileInputStream fis = new FileInputStream(new File(sourcePath));
                is = new BufferedInputStream(fis);
                zis = new ZipInputStream(is);
                ZipEntry ze;
                byte[] buffer = new byte[1024];
                int count;
                try {
                    // Each entry is written directly under tmpDir by its own name, and entries
                    // that entryFile rejects are skipped without writing anything.
                    while ((ze = zis.getNextEntry()) != null) {
                        File entryTarget = entryFile(tmpDir, ze.getName());
                        if (entryTarget == null) {
                            zis.closeEntry();
                            continue;
                        }
                        FileOutputStream fout = new FileOutputStream(
                                entryTarget.getAbsolutePath());
                        try {
                            // read returns -1 at the end of the current entry, not of the whole
                            // zip, so each entry is copied separately and closed before the next.
                            while ((count = zis.read(buffer)) != -1) {
                                fout.write(buffer, 0, count);
                            }
                        } finally {
                            fout.close();
                        }
                        zis.closeEntry();
                    }
                } catch (EOFException e){
                    ACRA.getErrorReporter().handleSilentException(e);
                    File[] fileList1 = tmpDir.listFiles();
                    for (File file : fileList1) {
                        file.delete();
                    }
                    //retry copying the zip
                    try {
                        // The first stream is closed before zis is reassigned, so the finally
                        // block below closes the retry stream.
                        zis.close();
                        BufferedInputStream is1;
                        FileInputStream fis1 = new FileInputStream(new File(sourcePath));
                        is1 = new BufferedInputStream(fis1);
                        zis = new ZipInputStream(is1);
                        ZipEntry ze1;
                        byte[] buffer1 = new byte[1024];
                        int count1;
                        while ((ze1 = zis.getNextEntry()) != null) {
                            File entryTarget1 = entryFile(tmpDir, ze1.getName());
                            if (entryTarget1 == null) {
                                zis.closeEntry();
                                continue;
                            }
                            FileOutputStream fout = new FileOutputStream(
                                    entryTarget1.getAbsolutePath());
                            try {
                                while ((count1 = zis.read(buffer1)) != -1) {
                                    fout.write(buffer1, 0, count1);
                                }
                            } finally {
                                fout.close();
                            }
                            zis.closeEntry();
                        }
                    } catch (EOFException e1){
                        ACRA.getErrorReporter().handleSilentException(e1);
                        // Not an IOException, so the handler below passes it to the caller.
                        throw new Exception("Import Failed", e1);
                    }
                } finally {
                    zis.close();
                }

                //now loop through all the table names
                String[] tables = context.getResources().getStringArray(ChartRangeResources.tableOrder);
                for (String table : tables) {
                    //import from files, all csv files in the list
                    File importFile = new File(tmpDir, "dd_bu_" + table + ".csv");
                    //use the stations file when there is no locations file
                    if (table.equals("locations") && !importFile.exists()) {
                        importFile = new File(tmpDir, "dd_bu_stations.csv");
                    }
                    if (importFile.exists()) {
                        try {
                            // The last argument skips one line, the header, which readHeaderFrom
                            // reads on its own and passes along with all remaining rows.
                            CSVReader reader = new CSVReader(new FileReader(importFile), ',', '\"', 1);
                            try {
                                DiaryImporter.importBackupTable(context, table, reader.readAll(), readHeaderFrom(importFile.getAbsolutePath()));
                            } finally {
                                reader.close();
                            }
                        } catch (FileNotFoundException e){
                            // retryCount belongs to this instance. That allows at most 5 nested
                            // re-runs of the whole importData, each re-extracting the zip, before
                            // the error is passed on.
                            if(retryCount < 5){
                                retryCount++;
                                // FileNotFoundException is an IOException, so the rethrow below
                                // also goes through the outer IOException handler. When a nested
                                // run returns it has already emptied tmpDir, so this outer loop
                                // finds no further files.
                                importData();
                            } else {
                                ACRA.getErrorReporter().handleSilentException(e);
                                throw e;
                            }
                        }
                    }
                }
                // The bundled files.zip is unpacked straight into the app files dir, and only when
                // the restore was built with syncFiles true.
                if (includeFiles) {
                    File importFile = new File(tmpDir, "files.zip");
                    if (importFile.exists()) {
                        FileUtils.unzip(importFile, FileUtils.getFilesDir());
                    }
                }
                //clean dir afterwards
                File[] fileList2 = tmpDir.listFiles();
                for (File file : fileList2) {
                    file.delete();
                }

            } else {
                // Every row, the header included, is read into memory and handed to importCsv
                // together with the column map.
                CSVReader reader = new CSVReader(new FileReader(new File(sourcePath)));
                List<String[]> results;
                try {
                    results = reader.readAll();
                } finally {
                    reader.close();
                }
                if (TextUtils.isEmpty(vehicleId)) {
                    //add a new vehicle to the table and use its id
                    ContentValues cv = new ContentValues();

                    // The id column holds this random UUID string, separate from the numeric _id
                    // row key that the provider assigns.
                    String id = UUID.randomUUID().toString();

                    cv.put("id", id);
                    cv.put("name", "New Vehicle");
                    cv.put("defaultVehicle", 0);
                    cv.put("dt", DateUtils.getCurrentDateTime());
                    cv.put("updateDt", DateUtils.getCurrentDateTime());

                    Uri uri = context.getContentResolver().insert(VehiclesColumns.CONTENT_URI, cv);
                    // The insert URI ends in the new row's numeric _id, which is used to read the
                    // stored id back; with a null or empty cursor vehicleId stays empty.
                    long vehicleRowId = Long.parseLong(uri.getLastPathSegment());
                    Cursor cursor = context.getContentResolver().query(VehiclesColumns.CONTENT_URI,
                            new String[]{"id"},
                            "_id=?",
                            new String[]{String.valueOf(vehicleRowId)}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            vehicleId = cursor.getString(cursor.getColumnIndex("id"));
                        }
                        cursor.close();
                    }
                }
                // A false result becomes a plain Exception, which neither handler below catches,
                // so it reaches the caller without an ACRA report.
                if (!DiaryImporter.importCsv(vehicleId, name, uri, results, columnMap, overwrite, context)) {
                throw new Exception("Import Failed");
                }
            }
        } catch (IOException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            // Passed on so the caller sees the import as failed and restores its backup.
            throw e;
        } catch (ParseException e) {
            ACRA.getErrorReporter().handleSilentException(e);
            // Showing this dialog needs an Activity context and the UI thread, so it is posted to
            // the main looper from the import's worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);

                    // The text joins the parse message with the exception's error offset, labelled
                    // as a line of the CSV.
                    alert.setMessage(e.getMessage() + " Line: " + e.getErrorOffset() + " in CSV File.")
                            .setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            });
            // Passed on so the caller sees the import as failed and restores its backup.
            throw e;
        }
    }

}
