/*
 * Runs every simple name editor and every picker "+" through Robolectric, one table row per case,
 * and labels each assertion so a failure names the screen class or the caller and key. The first
 * test saves a new entry, finds its row by the "id" the editor returns, then reopens that row and
 * renames it. The second test opens a record screen, clicks the image in a list preference's
 * dialog, runs the editor that this starts, and hands the editor's result back to the caller.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.Screens.enter;
import static com.brisalio.common.driverdiary.ui.Screens.open;
import static com.brisalio.common.driverdiary.ui.Screens.rows;
import static com.brisalio.common.driverdiary.ui.Screens.save;
import static com.brisalio.common.driverdiary.ui.Screens.showDialog;
import static com.brisalio.common.driverdiary.ui.Screens.string;
import static com.brisalio.common.driverdiary.ui.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.brisalio.common.driverdiary.providers.DriversColumns;
import com.brisalio.common.driverdiary.providers.DrivingTypeColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.FuelTypeColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.PayeesColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.TripTypeColumns;
import com.brisalio.driverdiary.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Drivers, locations, payees and the five kinds of type, from their lists and from a picker's "+". */
@RunWith(RobolectricTestRunner.class)
public class PickerEntriesTest {

    @Before
    public void vehicle() throws ReflectiveOperationException {
        // The app is reset before Screens.vehicle runs, so each test starts from the same data.
        AppStart.reset();
        Screens.vehicle();
    }

    @Test
    public void eachEntryIsSavedAndEdited() {
        // Each row holds the editor activity, the provider table it writes and the preference key
        // of its name field. The key differs per screen, but every table is checked through a
        // column called "name".
        Object[][] editors = {
            { DriverAddActivity.class, DriversColumns.CONTENT_URI, "driverLabel" },
            { LocationAddActivity.class, LocationsColumns.CONTENT_URI, "name" },
            { PayeeAddActivity.class, PayeesColumns.CONTENT_URI, "payeeName" },
            { FuelTypeAddActivity.class, FuelTypeColumns.CONTENT_URI, "fuelTypeName" },
            { ServiceTypeAddActivity.class, ServiceTypeColumns.CONTENT_URI, "serviceTypeName" },
            { ExpenseTypeAddActivity.class, ExpenseTypeColumns.CONTENT_URI, "expenseType" },
            { DrivingTypeAddActivity.class, DrivingTypeColumns.CONTENT_URI, "drivingTypeName" },
            { TripTypeAddActivity.class, TripTypeColumns.CONTENT_URI, "name" },
        };
        for (Object[] editor : editors) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screenClass = (Class<? extends Activity>) editor[0];
            Uri table = (Uri) editor[1];
            String nameKey = (String) editor[2];
            String what = screenClass.getSimpleName();

            // -1L opens the editor for a new entry; the second pass below passes the saved row's
            // _id instead.
            PreferenceActivity screen = open(screenClass, -1L);
            enter(screen, nameKey, "Fresh one");
            save(screen);
            // The editor reports the new row's string id in its result intent. That id, not the
            // numeric _id, is the key used to find the row in both passes.
            String id = Shadows.shadowOf(screen).getResultIntent().getStringExtra("id");
            assertNotNull(what, id);
            Cursor row = rows(table, "id=?", id);
            assertEquals(what, "Fresh one", string(row, "name"));
            long rowId = row.getLong(row.getColumnIndex("_id"));
            row.close();

            // Reopening by _id must show the saved name in the field, which checks that the editor
            // loads the row it was given.
            screen = open(screenClass, rowId);
            assertEquals(what, "Fresh one", text(screen, nameKey));
            enter(screen, nameKey, "Renamed");
            save(screen);
            // Looking the row up again by the same id after the rename shows that the save changed
            // that row's name.
            row = rows(table, "id=?", id);
            assertEquals(what, "Renamed", string(row, "name"));
            row.close();
        }
    }

    @Test
    public void anEntryAddedFromAPickersPlusComesBackSelected() throws ReflectiveOperationException {
        // Columns are: caller screen, key of its list preference, editor the "+" should start,
        // that editor's name key, and a location type or null. Each location row carries the type
        // that fits its caller, such as "Gas" for a fill-up's station.
        Object[][] pickers = {
            { FuelAddActivity.class, "fuelStations", LocationAddActivity.class, "name", "Gas" },
            { FuelAddActivity.class, "fuelTypes", FuelTypeAddActivity.class, "fuelTypeName", null },
            { FuelAddActivity.class, "fuelDrivingTypes", DrivingTypeAddActivity.class, "drivingTypeName", null },
            { FuelAddActivity.class, "fuelDrivers", DriverAddActivity.class, "driverLabel", null },
            { ServiceAddActivity.class, "serviceStations", LocationAddActivity.class, "name", "Service" },
            { ServiceAddActivity.class, "serviceTypes", ServiceTypeAddActivity.class, "serviceTypeName", null },
            { ExpenseAddActivity.class, "expensePayees", PayeeAddActivity.class, "payeeName", null },
            { ExpenseAddActivity.class, "expenseTypes", ExpenseTypeAddActivity.class, "expenseType", null },
            { TripAddActivity.class, "startLocation", LocationAddActivity.class, "name", "Trip" },
            { TripAddActivity.class, "endLocation", LocationAddActivity.class, "name", "Trip" },
            { TripAddActivity.class, "tripTypes", TripTypeAddActivity.class, "name", null },
            { ReminderAddActivity.class, "reminderService", ServiceTypeAddActivity.class, "serviceTypeName", null },
            { ReminderAddActivity.class, "reminderVehicle", VehicleAddActivity.class, "vehicleName", null },
            { PartAddActivity.class, "partStore", LocationAddActivity.class, "name", "Store" },
        };
        for (Object[] picker : pickers) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> callerClass = (Class<? extends Activity>) picker[0];
            String what = callerClass.getSimpleName() + " " + picker[1];
            PreferenceActivity caller = open(callerClass, -1L);
            // The key selects which picker on the caller is tested; FuelAddActivity alone has
            // four.
            ListPreference list = (ListPreference) caller.findPreference((String) picker[1]);

            // The dialog is shown first so its image view exists. getDialogImage is reached by
            // reflection because the declared type ListPreference has no such method, and clicking
            // the view it returns is the "+".
            showDialog(list);
            ((View) list.getClass().getMethod("getDialogImage").invoke(list)).performClick();
            // The click must start an activity for result, and that activity must be the editor
            // named in the table.
            ShadowActivity.IntentForResult started = Shadows.shadowOf(caller).getNextStartedActivityForResult();
            assertEquals(what, ((Class<?>) picker[2]).getName(), started.intent.getComponent().getClassName());

            // The editor is built from the very intent the caller started, so any extras the
            // caller put there reach it.
            @SuppressWarnings("unchecked")
            PreferenceActivity added = (PreferenceActivity) Robolectric
                    .buildActivity((Class<? extends Activity>) picker[2], started.intent).setup().get();
            enter(added, (String) picker[3], "Fresh one");
            // Only location editors get a value for "type"; the other editors are given none.
            if (picker[4] != null) {
                enter(added, "type", picker[4]);
            }
            save(added);
            Intent result = Shadows.shadowOf(added).getResultIntent();
            // Passing the editor's result code and intent back to the caller plays the caller's
            // onActivityResult as the platform would after the editor finishes.
            Shadows.shadowOf(caller).receiveResult(started.intent, Shadows.shadowOf(added).getResultCode(), result);

            assertNotNull(what, result.getStringExtra("id"));
            // The list must now hold the new entry's id as its value and show its name as its
            // summary, so the added entry comes back selected.
            assertEquals(what, result.getStringExtra("id"), list.getValue());
            assertEquals(what, result.getStringExtra("name"), list.getSummary());
        }
    }
}
