/*
 * Lets the user match each database column of one import type to a column of a CSV file's header
 * row and choose a target vehicle, then returns that mapping as the activity result. onCreate
 * fills a vehicle spinner from the vehicles provider and picks the label and id arrays for the
 * "type" extra. It then reads the CSV header through CsvImporter and adds one table row per label,
 * each with a spinner over one shared header adapter that is preselected by name matching.
 * saveMapping walks those rows in order and returns parallel comma-separated id lists plus the
 * vehicle id. The done menu item and the back key both lead to saveMapping.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.activities.ThemedActivity;
import com.brisalio.common.driverdiary.importer.CsvImporter;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.acra.ACRA;

public class DataImportMap extends ThemedActivity {
    private Bundle extras;
    /**
     * Selects which label and id arrays are used: 0, 1, 2 or 3 are handled, and any other value
     * leaves columnLabels null, so the row loop throws and the catch closes the screen.
     */
    private Integer importType;
    /**
     * Visible column labels, one table row each, in the same order as the ids looked up from
     * columnSetIds by index.
     */
    private String[] columnLabels;
    private Integer columnSetIds;
    /**
     * CSV header names with the "none" entry inserted at position 0, so spinner position n stands
     * for CSV column n-1.
     */
    private List<String> csvHeaders;
    private TableLayout mapTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(Layout.data_import_map);
            setTitle(StringResources.import_map_title);

            extras = getIntent().getExtras();
            importType = extras.getInt("type");

            Spinner vehicleSelect = (Spinner)findViewById(DriverDiaryViewIds.spinImportVehicle);

            // Only vehicles that are not deleted and are shown in data are listed, sorted by name.
            Cursor vehicleCursor = getContentResolver().query(VehiclesColumns.CONTENT_URI, new String[] { "name" }, "deleted=? AND showInData=?", new String[] { "0", "1" }, "name");
            ArrayList<String> vehicleList = new ArrayList<String>();
            while (vehicleCursor.moveToNext()) {
                vehicleList.add(vehicleCursor.getString(vehicleCursor.getColumnIndex("name")));
            }
            vehicleCursor.close();
            // The new-vehicle entry goes in at position 0 after the sorted names, which is why
            // saveMapping treats position 0 as "no existing vehicle" and sends an empty vehicleId.
            vehicleList.add(0, getString(StringResources.vehicle_new));
            ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vehicleList);
            vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            vehicleSelect.setAdapter(vehicleAdapter);
            // Preselects the first existing vehicle instead of the new-vehicle entry.
            vehicleSelect.setSelection(1);

            mapTable = (TableLayout)findViewById(DriverDiaryViewIds.tlImportRecords);

            if (importType == 0) {
                columnLabels = this.getResources().getStringArray(ChartRangeResources.fuelColumnsText);
                columnSetIds = ChartRangeResources.fuelColumns;
            }
            else if (importType == 1) {
                columnLabels = this.getResources().getStringArray(ChartRangeResources.serviceColumnsText);
                columnSetIds = ChartRangeResources.serviceColumns;
            }
            else if (importType == 2) {
                columnLabels = this.getResources().getStringArray(ChartRangeResources.expenseColumnsText);
                columnSetIds = ChartRangeResources.expenseColumns;
            }
            else if (importType == 3) {
                columnLabels = this.getResources().getStringArray(ChartRangeResources.partsColumnsText);
                columnSetIds = ChartRangeResources.partsColumns;
            }

            // The file content and its uri come from the "csv" and "uri" extras; only the header
            // row is read here.
            CsvImporter importer = new CsvImporter(this, extras.getString("csv"), extras.getString("uri"), false, false);
            csvHeaders = importer.readHeader();
            // Shifting the headers by one leaves position 0 for "none", which saveMapping turns
            // into -1.
            csvHeaders.add(0, getString(StringResources.none));
            ArrayAdapter<String> headerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, csvHeaders);
            headerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            Boolean found = false;

            // Index into columnSetIds, kept in step with the position of label in columnLabels.
            int counter = 0;
            for (String label : columnLabels) {
                found = false;

                // Each inflated row is wrapped in its own TableRow, because saveMapping casts
                // every child of mapTable to TableRow.
                View mapRow = LayoutInflater.from(this).inflate(Layout.import_map_row, null);

                TableRow record = new TableRow(this);
                record.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                record.addView(mapRow);

                TextView columnName = (TextView)mapRow.findViewById(DriverDiaryViewIds.txtImportMapColumn);
                Spinner csvColumn = (Spinner)mapRow.findViewById(DriverDiaryViewIds.spinImportMapColumn);

                // The database column id for this label is taken at the same index, so the two
                // arrays must line up entry for entry.
                String columnId = Global.getStringArrayItem(columnSetIds, counter);

                columnName.setText(label);
                // The tag carries the column id so saveMapping can read it back from the row
                // without the arrays.
                columnName.setTag(columnId);
                csvColumn.setAdapter(headerAdapter);

                //Initial matching: header contains the label or the label contains the header
                for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                    // The first adapter entry whose text contains the label, or is contained in
                    // it, wins, ignoring case; the "none" entry at position 0 is tested too, and
                    // since contains("") is true, an empty header matches every label. Example:
                    // label "Odometer" and header "Odometer (mi)" select that header.
                    if (label.toLowerCase(Locale.US).contains(headerAdapter.getItem(cntr).toLowerCase(Locale.US)) ||
                        headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains(label.toLowerCase(Locale.US))) {
                        csvColumn.setSelection(cntr);
                        found = true;
                        break;
                    }
                }

                // The keyword rules below run only when the direct match failed. They are separate
                // ifs, so a label that hits several rules keeps the last rule's match. Example:
                // label "Total Cost" against header "Amount Total" fails the direct test in both
                // directions, but the cost rule finds "total" and selects it.
                if (!found) {
                    // Example: a header "Fill Dt" is picked for the label "Date" through the "dt"
                    // test.
                    if (label.toLowerCase(Locale.US).equals("date")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("date") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("dt")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    if (label.toLowerCase(Locale.US).equals("price")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("price")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    if (label.toLowerCase(Locale.US).contains("cost")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("cost") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("total")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    // The "gal" test already covers "gallons"; any header holding "vol", "liter"
                    // or "litre" is also accepted, and the first such header wins.
                    if (label.toLowerCase(Locale.US).contains("volume")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("gallons") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("gal") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("vol") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("liter") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("litre")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    // Distance headers such as "Miles" or "km" are taken as the odometer column.
                    if (label.toLowerCase(Locale.US).equals("odometer")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("mile") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("km") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("kilometer") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("odometer") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("distance")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    if (label.toLowerCase(Locale.US).equals("notes")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("comment") ||
                                headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("note")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    // Any header containing "type" is accepted, so with several such headers the
                    // first one in file order is chosen.
                    if (label.toLowerCase(Locale.US).equals("service type")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("maintenance") ||
                                    headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("type")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    // Like service type, "fuel type" takes the first header containing "spec" or
                    // "type".
                    if (label.toLowerCase(Locale.US).equals("fuel type")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("spec") ||
                                    headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("type")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    if (label.toLowerCase(Locale.US).equals("fuel grade")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("grade")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    if (label.toLowerCase(Locale.US).equals("fuel octane")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("octane")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    if (label.toLowerCase(Locale.US).equals("driving type")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("driving")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    // Store, station, center and location headers all count as a location column.
                    if (label.toLowerCase(Locale.US).contains("location")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("station") ||
                                    headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("location") ||
                                    headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("center") ||
                                    headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("store")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                    if (label.toLowerCase(Locale.US).contains("quantity")) {
                        for (int cntr=0; cntr < headerAdapter.getCount(); cntr++) {
                            if (headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("qty") ||
                                    headerAdapter.getItem(cntr).toLowerCase(Locale.US).contains("quantity")) {
                                csvColumn.setSelection(cntr);
                                break;
                            }
                        }
                    }
                }

                // Rows are added in label order, and saveMapping relies on that order to produce
                // its lists.
                mapTable.addView(record, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                counter++;
            }
        }
        catch (Exception e) {
            // Any failure is reported silently and closes the screen, so the caller gets the
            // canceled result.
            ACRA.getErrorReporter().handleSilentException(e);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(MenuIds.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Done hands off to saveMapping, which sets the result and closes the screen.
        if (item.getItemId() == DriverDiaryViewIds.menu_done) {
            saveMapping();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds two parallel lists in table-row order: the column ids from each row's tag, and the
     * selected header position minus one. Example: with adapter entries none, Date, Gallons and a
     * row set to Gallons, that row adds 1 to csvIds; a row left on none adds -1. It returns them
     * with the vehicle id under "dbIds", "csvIds" and "vehicleId".
     */
    protected void saveMapping() {
        try {
            Spinner vehicleSelect = (Spinner)findViewById(DriverDiaryViewIds.spinImportVehicle);

            StringBuilder columnIds = new StringBuilder();
            StringBuilder csvIds = new StringBuilder();

            for (int cntr=0; cntr < mapTable.getChildCount(); cntr++) {
                TableRow row = (TableRow)mapTable.getChildAt(cntr);
                TextView columnName = (TextView)row.findViewById(DriverDiaryViewIds.txtImportMapColumn);
                Spinner headerName = (Spinner)row.findViewById(DriverDiaryViewIds.spinImportMapColumn);

                columnIds.append(columnName.getTag().toString() + ",");
                // The minus one undoes the "none" shift, turning the spinner position into a
                // zero-based CSV column index.
                csvIds.append((headerName.getSelectedItemPosition() - 1) + ",");
            }

            // Drops the trailing comma; with no rows the builder is empty, this throws, and the
            // catch leaves the screen open without a result.
            columnIds.deleteCharAt(columnIds.length() - 1);
            csvIds.deleteCharAt(csvIds.length() - 1);

            String vehicleId = "";

            // An existing vehicle is identified by its name, so the lookup reuses the spinner
            // text.
            if (vehicleSelect.getSelectedItemPosition() != 0) {
                Cursor vehicleCursor = getContentResolver().query(VehiclesColumns.CONTENT_URI, new String[] { "id" }, "deleted=? AND name=?", new String[] { "0", vehicleSelect.getSelectedItem().toString() }, null);

                // With duplicate names the first row returned is used; when nothing matches,
                // vehicleId stays empty like the new-vehicle case.
                if (vehicleCursor.moveToFirst()) {
                    vehicleId = vehicleCursor.getString(0);
                }

                vehicleCursor.close();
            }

            Intent intent = new Intent();
            intent.putExtra("vehicleId", vehicleId);
            intent.putExtra("csvIds", csvIds.toString());
            intent.putExtra("dbIds", columnIds.toString());

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        catch (Exception e) {
            // On failure no result is set and the screen stays open, unlike the catch in onCreate.
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    /**
     * Back also saves the mapping, so leaving by the back key still returns RESULT_OK when
     * saveMapping succeeds. The finish that follows closes the screen even when saving failed.
     */
    @Override
    public void onBackPressed() {
        saveMapping();
        Global.setProperty("reloadHome", "false");
        finish();
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        com.google.a.a.a.o.a((Context)this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        com.google.a.a.a.o.a((Context)this).b(this);
    }
}
