/*
 * Drives the service editor as a user does: it enters the reading and the cost, ticks service
 * types in the multi-choice dialog, saves, and then reads back the service row and its items.
 * Unticking a type on an edit marks its item deleted instead of removing it, and ticking the type
 * again revives that same item. A new service opens with the types of the last saved service in
 * its summary.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.Screens.add;
import static com.brisalio.common.driverdiary.ui.Screens.enter;
import static com.brisalio.common.driverdiary.ui.Screens.open;
import static com.brisalio.common.driverdiary.ui.Screens.rows;
import static com.brisalio.common.driverdiary.ui.Screens.save;
import static com.brisalio.common.driverdiary.ui.Screens.showDialog;
import static com.brisalio.common.driverdiary.ui.Screens.string;
import static com.brisalio.common.driverdiary.ui.Screens.tick;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;

import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.driverdiary.AppStart;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceAddActivityTest {

    /**
     * The current vehicle, whose id a new service is expected to carry as vehicleId.
     */
    private String vehicleId;
    /**
     * The service type ids; they are also the entry values that tick looks up in the types dialog.
     */
    private String brakes;
    private String filter;
    private String tyres;

    @Before
    public void vehicleAndServiceTypes() throws ReflectiveOperationException {
        // Each test starts from a reset app, with one vehicle made current and three service
        // types.
        AppStart.reset();
        vehicleId = Screens.vehicle();
        brakes = add(ServiceTypeColumns.CONTENT_URI, "Brakes", null);
        filter = add(ServiceTypeColumns.CONTENT_URI, "Filter", null);
        tyres = add(ServiceTypeColumns.CONTENT_URI, "Tyres", null);
    }

    /** Opens the service types dialog of the screen, taps these types and presses OK. */
    static void toggleTypes(PreferenceActivity screen, String... typeIds) throws ReflectiveOperationException {
        // tick reads this preference's entry values as a ListPreference, so each typeId must be
        // among them.
        DialogPreference types = (DialogPreference) screen.findPreference("serviceTypes");
        showDialog(types);
        // Ticking toggles, so a type already ticked on an edited service is unticked.
        tick(types, true, typeIds);
    }

    /** Saves a new service at 1200 with these types; returns its _id. */
    static long newService(String... typeIds) throws ReflectiveOperationException {
        // An id of -1 opens the editor for a new record.
        PreferenceActivity screen = open(ServiceAddActivity.class, -1L);
        enter(screen, "serviceMiles", "1200");
        enter(screen, "serviceCost", "80");
        toggleTypes(screen, typeIds);
        save(screen);
        // A null selection returns service rows ordered by _id. Each test saves only one service,
        // so the first row is the new one.
        Cursor row = rows(ServiceColumns.CONTENT_URI, null);
        long id = row.getLong(row.getColumnIndex("_id"));
        row.close();
        return id;
    }

    /** Service type id -> deleted flag of the service's items. */
    static Map<String, Integer> items(long serviceRowId) {
        // rows fails when the service or its items are missing, so an item set with no rows fails
        // the test instead of giving an empty map.
        Cursor service = rows(ServiceColumns.CONTENT_URI, "_id=?", String.valueOf(serviceRowId));
        Cursor c = rows(ServiceItemsColumns.CONTENT_URI, "serviceId=?", string(service, "id"));
        service.close();
        // The map is sorted by type id, so a failing comparison prints the items in a stable
        // order.
        Map<String, Integer> items = new TreeMap<>();
        // A do-while is used because rows has already moved to the first row.
        do {
            items.put(string(c, "serviceTypeId"), c.getInt(c.getColumnIndex("deleted")));
        } while (c.moveToNext());
        c.close();
        return items;
    }

    @Test
    public void serviceIsSavedWithItsItemsAndEdited() throws ReflectiveOperationException {
        long id = newService(brakes, filter);
        Cursor row = rows(ServiceColumns.CONTENT_URI, "_id=?", String.valueOf(id));
        assertEquals(vehicleId, string(row, "vehicleId"));
        assertEquals(1200.0, row.getDouble(row.getColumnIndex("miles")), 0);
        assertEquals(80.0, row.getDouble(row.getColumnIndex("cost")), 0);
        row.close();
        assertEquals(new TreeMap<>(Map.of(brakes, 0, filter, 0)), items(id));

        // Edit: Brakes off, Tyres on
        PreferenceActivity screen = open(ServiceAddActivity.class, id);
        // Brakes was ticked, so this unticks it; Tyres was not ticked, so this ticks it.
        toggleTypes(screen, brakes, tyres);
        enter(screen, "serviceCost", "95");
        save(screen);

        // The Brakes item stays with deleted 1, and Filter, left alone, stays at 0.
        assertEquals(new TreeMap<>(Map.of(brakes, 1, filter, 0, tyres, 0)), items(id));
        row = rows(ServiceColumns.CONTENT_URI, "_id=?", String.valueOf(id));
        assertEquals(95.0, row.getDouble(row.getColumnIndex("cost")), 0);
        row.close();
    }

    @Test
    public void aTypeChosenAgainRevivesItsItem() throws ReflectiveOperationException {
        long id = newService(brakes, filter);
        PreferenceActivity screen = open(ServiceAddActivity.class, id);
        toggleTypes(screen, brakes);
        save(screen);
        screen = open(ServiceAddActivity.class, id);
        toggleTypes(screen, brakes);
        save(screen);

        assertEquals(new TreeMap<>(Map.of(brakes, 0, filter, 0)), items(id));
        // Only two item rows exist in all, so reviving Brakes reused its old row instead of adding
        // a third.
        assertEquals(2, rows(ServiceItemsColumns.CONTENT_URI, null).getCount());
    }

    @Test
    public void aNewServiceShowsTheRememberedTypes() throws ReflectiveOperationException {
        newService(brakes, filter);
        PreferenceActivity screen = open(ServiceAddActivity.class, -1L);
        // The summary joins the names of the remembered types with ", ".
        assertEquals("Brakes, Filter", screen.findPreference("serviceTypes").getSummary().toString());
    }
}
