/*
 * Tests the service screen's multi-select list of service types through the Screens helpers, which
 * open screens, enter values, show the dialog, tick entries and save. Setup resets the database,
 * creates a vehicle and three service types, and keeps the ids that add returns. The single test
 * stores a choice, reopens the saved service, and checks that a cancelled dialog changes neither
 * the ticks shown nor the stored items.
 */
package com.brisalio.common.driverdiary.preference;

import static com.brisalio.common.driverdiary.ui.Screens.add;
import static com.brisalio.common.driverdiary.ui.Screens.enter;
import static com.brisalio.common.driverdiary.ui.Screens.open;
import static com.brisalio.common.driverdiary.ui.Screens.rows;
import static com.brisalio.common.driverdiary.ui.Screens.save;
import static com.brisalio.common.driverdiary.ui.Screens.showDialog;
import static com.brisalio.common.driverdiary.ui.Screens.tick;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.preference.PreferenceActivity;

import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.ui.Screens;
import com.brisalio.common.driverdiary.ui.ServiceAddActivity;
import com.brisalio.driverdiary.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service types list of the service screen, the app's multi-select list. */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectPreferenceTest {

    private String brakes;
    private String filter;
    private String tyres;

    @Before
    public void vehicleAndServiceTypes() throws ReflectiveOperationException {
        AppStart.reset();
        Screens.vehicle();
        brakes = add(ServiceTypeColumns.CONTENT_URI, "Brakes", null);
        filter = add(ServiceTypeColumns.CONTENT_URI, "Filter", null);
        tyres = add(ServiceTypeColumns.CONTENT_URI, "Tyres", null);
    }

    /** The rows the open dialog shows ticked (its initial state, kept by the list). */
    private static List<CharSequence> checkedIn(MultiSelectPreference types) {
        // Walks the entry values in list order, so the result follows the order of the entries,
        // not the order in which they were ticked.
        List<CharSequence> values = new ArrayList<>();
        for (int i = 0; i < types.getEntryValues().length; i++) {
            if (types.mClickedDialogEntryIndices[i]) {
                values.add(types.getEntryValues()[i]);
            }
        }
        return values;
    }

    @Test
    public void storedChoicesShowCheckedAndACancelledTickIsNotKept() throws ReflectiveOperationException {
        // An id of -1 opens the screen for a new service.
        PreferenceActivity screen = open(ServiceAddActivity.class, -1L);
        enter(screen, "serviceMiles", "1200");
        MultiSelectPreference types = (MultiSelectPreference) screen.findPreference("serviceTypes");
        showDialog(types);
        // A true flag closes the dialog keeping the ticks, as the value below shows; false closes
        // it and drops them.
        tick(types, true, brakes, filter);
        // Stored joined with the list's separator, ","
        assertEquals(brakes + "," + filter, types.getValue());
        save(screen);
        Cursor service = rows(ServiceColumns.CONTENT_URI, null);
        // The saved service's row id reopens it for editing.
        long id = service.getLong(service.getColumnIndex("_id"));
        service.close();

        screen = open(ServiceAddActivity.class, id);
        types = (MultiSelectPreference) screen.findPreference("serviceTypes");
        showDialog(types);
        assertEquals(Arrays.asList(brakes, filter), checkedIn(types));
        // Tyres is ticked, then dropped as the dialog is cancelled.
        tick(types, false, tyres);

        showDialog(types);
        assertEquals(Arrays.asList(brakes, filter), checkedIn(types));
        // Confirms with no change, so the second save keeps brakes and filter.
        tick(types, true);
        save(screen);

        // There are two item rows after two saves: tyres was never kept, and saving again did not
        // duplicate brakes or filter.
        assertEquals(2, rows(ServiceItemsColumns.CONTENT_URI, null).getCount());
    }
}
