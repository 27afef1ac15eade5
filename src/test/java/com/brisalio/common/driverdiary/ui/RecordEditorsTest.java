/*
 * Each test adds the rows a record refers to through Screens.add, opens the editor with -1L for a
 * new record, enters preference values by key, saves, and checks the stored columns. It then
 * reopens the same record by its _id, changes one field, and checks that the row was updated.
 * Selections such as a type or payee are entered as the string id Screens.add returned. Rows are
 * read back unfiltered, so each table is expected to hold only the record made here.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.Screens.add;
import static com.brisalio.common.driverdiary.ui.Screens.enter;
import static com.brisalio.common.driverdiary.ui.Screens.open;
import static com.brisalio.common.driverdiary.ui.Screens.rows;
import static com.brisalio.common.driverdiary.ui.Screens.save;
import static com.brisalio.common.driverdiary.ui.Screens.string;
import static com.brisalio.common.driverdiary.ui.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.preference.PreferenceActivity;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.PartsColumns;
import com.brisalio.common.driverdiary.providers.PayeesColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.driverdiary.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Expenses, reminders and parts: saved from the list's "add", then edited from the list. */
@RunWith(RobolectricTestRunner.class)
public class RecordEditorsTest {

    /**
     * Id of the vehicle set up before each test; new expenses and parts must carry it.
     */
    private String vehicleId;

    @Before
    public void vehicle() throws ReflectiveOperationException {
        AppStart.reset();
        // Resetting first gives each test an empty database, so the unfiltered reads below find
        // just one record.
        vehicleId = Screens.vehicle();
    }

    private static long rowId(Cursor row) {
        // Editors are reopened by this numeric _id, while references between tables use the string
        // ids.
        return row.getLong(row.getColumnIndex("_id"));
    }

    @Test
    public void expenseIsSavedAndEdited() {
        // The returned string ids are what the list preferences hold, so they are entered as the
        // selected values.
        String parking = add(ExpenseTypeColumns.CONTENT_URI, "Parking", null);
        String city = add(PayeesColumns.CONTENT_URI, "City", null);
        PreferenceActivity screen = open(ExpenseAddActivity.class, -1L);
        enter(screen, "expenseTypes", parking);
        enter(screen, "expensePayees", city);
        enter(screen, "expenseCost", "12.5");
        enter(screen, "expenseMiles", "1200");
        save(screen);

        // A null selection reads every expense; with a fresh database that is only the one just
        // saved.
        Cursor row = rows(ExpenseColumns.CONTENT_URI, null);
        // No vehicle was entered on the expense screen, so this checks that the record takes the
        // current vehicle.
        assertEquals(vehicleId, string(row, "vehicleId"));
        assertEquals(parking, string(row, "expenseTypeId"));
        // The cost text "12.5" is stored as a number, so it is read back with getDouble.
        assertEquals(12.5, row.getDouble(row.getColumnIndex("cost")), 0);
        long id = rowId(row);
        row.close();

        screen = open(ExpenseAddActivity.class, id);
        // The mileage entered before must come back in its field when the record is reopened.
        assertEquals("1200", text(screen, "expenseMiles"));
        enter(screen, "expenseCost", "15");
        save(screen);

        row = rows(ExpenseColumns.CONTENT_URI, null);
        // A count of one shows the edit updated the row instead of adding a second one.
        assertEquals(1, row.getCount());
        assertEquals(15.0, row.getDouble(row.getColumnIndex("cost")), 0);
        // The payee was not touched in the edit, so it must survive the save unchanged.
        assertEquals(city, string(row, "payeeId"));
        row.close();
    }

    @Test
    public void reminderIsSavedForAllVehiclesAndEditedToOneByDistance() {
        String oil = add(ServiceTypeColumns.CONTENT_URI, "Oil", null);
        PreferenceActivity screen = open(ReminderAddActivity.class, -1L);
        enter(screen, "reminderName", "Oil change");
        enter(screen, "reminderService", oil);
        enter(screen, "reminderTime", "6");
        save(screen);

        Cursor row = rows(RemindersColumns.CONTENT_URI, null);
        // No vehicle was chosen, so vehicleId is null, which the test name treats as all vehicles.
        assertNull(string(row, "vehicleId"));
        assertEquals(oil, string(row, "serviceTypeId"));
        assertEquals(6.0, row.getDouble(row.getColumnIndex("intervalTime")), 0);
        // Entering a time interval of "6" stores intervalTime 6.0 and sets the useTime flag to 1.
        assertEquals(1, row.getInt(row.getColumnIndex("useTime")));
        long id = rowId(row);
        row.close();

        screen = open(ReminderAddActivity.class, id);
        assertEquals("Oil change", text(screen, "reminderName"));
        enter(screen, "reminderVehicle", vehicleId);
        // The unit is chosen by its displayed text, the app's distance string, not by a code.
        enter(screen, "reminderUnit", screen.getString(StringResources.distance));
        enter(screen, "reminderDistance", "5000");
        save(screen);

        row = rows(RemindersColumns.CONTENT_URI, null);
        assertEquals(vehicleId, string(row, "vehicleId"));
        // Switching the unit to distance clears useTime and sets useDistance, so only one interval
        // is in force; intervalDistance then holds 5000.
        assertEquals(0, row.getInt(row.getColumnIndex("useTime")));
        assertEquals(1, row.getInt(row.getColumnIndex("useDistance")));
        assertEquals(5000.0, row.getDouble(row.getColumnIndex("intervalDistance")), 0);
        row.close();
    }

    @Test
    public void partIsSavedForTheCurrentVehicleAndEdited() {
        // The location is added with type "Store", the same type the partStore picker row uses in
        // PickerEntriesTest.
        String store = add(LocationsColumns.CONTENT_URI, "Parts shop", "Store");
        PreferenceActivity screen = open(PartAddActivity.class, -1L);
        enter(screen, "partName", "Oil filter");
        enter(screen, "partPrice", "7.50");
        enter(screen, "partStore", store);
        save(screen);

        Cursor row = rows(PartsColumns.CONTENT_URI, null);
        assertEquals(vehicleId, string(row, "vehicleId"));
        // The price text "7.50" is stored as the number 7.5.
        assertEquals(7.5, row.getDouble(row.getColumnIndex("price")), 0);
        assertEquals(store, string(row, "locationId"));
        long id = rowId(row);
        row.close();

        screen = open(PartAddActivity.class, id);
        assertEquals("Oil filter", text(screen, "partName"));
        enter(screen, "partQty", "2");
        save(screen);

        row = rows(PartsColumns.CONTENT_URI, null);
        assertEquals(1, row.getCount());
        // qty is read as text, and "2" is what the quantity field stored.
        assertEquals("2", string(row, "qty"));
        // The store chosen earlier must survive an edit that only changed the quantity.
        assertEquals(store, string(row, "locationId"));
        row.close();
    }
}
