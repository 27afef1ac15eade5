/*
 * Drives the trip editor under Robolectric and checks what it writes. Each test resets the
 * database helper and opens TripAddActivity, with -1 for a new trip or with a row's _id to edit
 * one. It fills the screen's preferences through the Screens helpers, saves, and reads the trips
 * and trip-stops tables back through the content provider. The setup creates the current vehicle
 * and two places, which the tests use as start and end stops. The end helper works the end-date
 * dialog, and stopsOf turns a trip's stop rows into a list of place ids so the order of stops can
 * be compared.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.Screens.add;
import static com.brisalio.common.driverdiary.ui.Screens.enter;
import static com.brisalio.common.driverdiary.ui.Screens.open;
import static com.brisalio.common.driverdiary.ui.Screens.press;
import static com.brisalio.common.driverdiary.ui.Screens.rows;
import static com.brisalio.common.driverdiary.ui.Screens.save;
import static com.brisalio.common.driverdiary.ui.Screens.showDialog;
import static com.brisalio.common.driverdiary.ui.Screens.string;
import static com.brisalio.common.driverdiary.ui.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;

import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.TripStopColumns;
import com.brisalio.driverdiary.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TripAddActivityTest {

    /**
     * Set fresh before every test; the trip is expected to take vehicleId, and home and office are
     * the place ids entered as start and end locations.
     */
    private String vehicleId;
    private String home;
    private String office;

    @Before
    public void vehicleAndPlaces() throws ReflectiveOperationException {
        // Closes and forgets the database helper left by an earlier test, so the rows added below
        // go into this test's new database.
        AppStart.reset();
        vehicleId = Screens.vehicle();
        home = add(LocationsColumns.CONTENT_URI, "Home", "Trip");
        office = add(LocationsColumns.CONTENT_URI, "Office", "Trip");
    }

    /** Ticks "end trip", types the end odometer, picks 6 May 2024 07:08 as end date and the end place. */
    private static void end(PreferenceActivity screen, String endMiles, String endLocation)
            throws ReflectiveOperationException {
        enter(screen, "endTrip", true);
        enter(screen, "endMiles", endMiles);
        DialogPreference endDate = (DialogPreference) screen.findPreference("endDt");
        showDialog(endDate);
        ((DatePicker) endDate.getDialog().findViewById(DriverDiaryViewIds.DatePicker)).updateDate(2024, 4, 6);
        TimePicker time = endDate.getDialog().findViewById(DriverDiaryViewIds.TimePicker);
        time.setHour(7);
        time.setMinute(8);
        // Pressing the positive button is what commits the picked date and time to the preference;
        // without it endDt stays unset.
        press(endDate, DialogInterface.BUTTON_POSITIVE);
        enter(screen, "endLocation", endLocation);
    }

    private static List<String> stopsOf(Cursor trip) {
        // Only rows with deleted=0 count, so stops marked deleted are left out of the list.
        Cursor c = rows(TripStopColumns.CONTENT_URI, "tripId=? AND deleted=0", string(trip, "id"));
        List<String> stops = new ArrayList<>();
        // The do-while reads the current row before it moves. It therefore expects rows to return
        // a cursor already on its first match, as the tests also do when they read a row at once.
        do {
            stops.add(string(c, "locationId"));
        } while (c.moveToNext());
        c.close();
        return stops;
    }

    @Test
    public void tripIsStartedWithItsFirstStopAndEndedLater() throws ReflectiveOperationException {
        // -1 asks for a new trip, so saving inserts a row rather than updating one.
        PreferenceActivity screen = open(TripAddActivity.class, -1L);
        enter(screen, "name", "Commute");
        enter(screen, "startMiles", "100");
        enter(screen, "startLocation", home);
        save(screen);

        Cursor trip = rows(TripColumns.CONTENT_URI, null);
        assertEquals("Commute", string(trip, "name"));
        assertEquals(vehicleId, string(trip, "vehicleId"));
        // A trip saved without ending it stores no end odometer.
        assertNull(string(trip, "endMiles"));
        // The start place alone becomes the trip's first stop.
        assertEquals(Arrays.asList(home), stopsOf(trip));
        // The numeric _id, not the string id column, is what reopens the trip for editing.
        long id = trip.getLong(trip.getColumnIndex("_id"));
        trip.close();

        screen = open(TripAddActivity.class, id);
        assertEquals("Commute", text(screen, "name"));
        end(screen, "130", office);
        save(screen);

        // Filtering by the same _id shows that the edit updated the existing row instead of adding
        // a second trip.
        trip = rows(TripColumns.CONTENT_URI, "_id=?", String.valueOf(id));
        assertEquals(130.0, trip.getDouble(trip.getColumnIndex("endMiles")), 0);
        assertEquals("2024-05-06 07:08:00", string(trip, "endDt"));
        // Ending the trip adds the end place as a second stop after the start, so both must be
        // listed in that order.
        assertEquals(Arrays.asList(home, office), stopsOf(trip));
        trip.close();
    }

    @Test
    public void aNewTripSavedAlreadyEndedKeepsItsEndStopAndEndDateThroughARotation()
            throws ReflectiveOperationException {
        ActivityController<TripAddActivity> controller = Screens.start(TripAddActivity.class, -1L);
        PreferenceActivity screen = controller.get();
        enter(screen, "name", "Errand");
        enter(screen, "startMiles", "200");
        enter(screen, "startLocation", home);
        end(screen, "215", office);
        // The summary is read before recreate, which destroys and rebuilds the activity the way a
        // rotation does. Comparing it afterwards shows the picked end date survives without being
        // saved first.
        CharSequence endSummary = screen.findPreference("endDt").getSummary();
        controller.recreate();
        screen = controller.get();
        assertEquals(endSummary, screen.findPreference("endDt").getSummary());
        save(screen);

        Cursor trip = rows(TripColumns.CONTENT_URI, null);
        assertEquals(215.0, trip.getDouble(trip.getColumnIndex("endMiles")), 0);
        assertEquals("2024-05-06 07:08:00", string(trip, "endDt"));
        assertEquals(Arrays.asList(home, office), stopsOf(trip));
        trip.close();
    }

    @Test
    public void aTripSavedWhileNoPlaceExistsStoresNoPlace() throws ReflectiveOperationException {
        // Removes every place, including home and office from the setup, and startLocation is
        // never entered.
        Screens.resolver().delete(LocationsColumns.CONTENT_URI, null, null);
        PreferenceActivity screen = open(TripAddActivity.class, -1L);
        enter(screen, "name", "Commute");
        enter(screen, "startMiles", "100");
        save(screen);

        Cursor places = Screens.resolver().query(LocationsColumns.CONTENT_URI, null, null, null, null);
        // Saving a trip with no place chosen must not create a place row.
        assertEquals(0, places.getCount());
        places.close();
    }
}
