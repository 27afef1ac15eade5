/*
 * Checks the vehicle editor on its two paths. The first-run path starts it with a firstLoad extra
 * and id -1, and it returns the new vehicle's string id and name in its result intent. The list
 * path opens it with a row's numeric _id to edit that row in place. After saving, the tests read
 * the vehicles table through the content provider and the app-wide values kept by Global. They
 * check that the first vehicle becomes the current and default one and supplies the app's units
 * and odometer. They also check that only one vehicle stays marked default, and that a vehicle
 * without a name is not saved.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.Screens.enter;
import static com.brisalio.common.driverdiary.ui.Screens.open;
import static com.brisalio.common.driverdiary.ui.Screens.rows;
import static com.brisalio.common.driverdiary.ui.Screens.save;
import static com.brisalio.common.driverdiary.ui.Screens.string;
import static com.brisalio.common.driverdiary.ui.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceActivity;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VehicleAddActivityTest {

    @Before
    public void freshDatabase() throws ReflectiveOperationException {
        AppStart.reset();
    }

    /** The first-run dialog's "add vehicle" intent. */
    private static PreferenceActivity firstVehicleScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleAddActivity.class);
        intent.putExtra("firstLoad", true);
        // The cast makes the extra a long; getLongExtra would not read an int extra and would fall
        // back to its default.
        intent.putExtra("id", (long) -1);
        // setup() runs the activity through create, start and resume, so its preferences exist
        // when the test fills them.
        return Robolectric.buildActivity(VehicleAddActivity.class, intent).setup().get();
    }

    @Test
    public void firstVehicleIsAddedAsCurrentThenEdited() {
        PreferenceActivity screen = firstVehicleScreen();
        enter(screen, "vehicleName", "Blue wagon");
        enter(screen, "vehicleYear", "2004");
        enter(screen, "vehicleMake", "Volvo");
        enter(screen, "vehicleModel", "240");
        enter(screen, "vehicleUnitOfMeasure", "2");
        enter(screen, "vehicleOdometer", "1");
        save(screen);

        // The result intent is how a caller learns the new vehicle's string id; the test reads it
        // back from the activity's shadow.
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        String id = result.getStringExtra("id");
        assertEquals("Blue wagon", result.getStringExtra("name"));
        // The string id column is queried here, while the edit below uses the numeric _id.
        Cursor row = rows(VehiclesColumns.CONTENT_URI, "id=?", id);
        assertEquals("Volvo", string(row, "make"));
        assertEquals(2004, row.getInt(row.getColumnIndex("year")));
        assertEquals("2", string(row, "unitOfMeasure"));
        // The first vehicle is stored as the default even though the test never ticks a default
        // box.
        assertEquals(1, row.getInt(row.getColumnIndex("defaultVehicle")));
        long rowId = row.getLong(row.getColumnIndex("_id"));
        row.close();
        // The first vehicle is the current one, and its units are the app's units now
        assertEquals(id, Global.getProperty("currentVehicleId"));
        assertEquals("2", Global.getProperty("measure"));
        assertEquals("1", Global.getProperty("odometer"));

        // List -> Edit passes the row's _id
        screen = open(VehicleAddActivity.class, rowId);
        assertEquals("240", text(screen, "vehicleModel"));
        enter(screen, "vehicleModel", "245");
        save(screen);

        // An edit returns no id extra; only an added vehicle reports its id.
        assertNull(Shadows.shadowOf(screen).getResultIntent().getStringExtra("id"));
        row = rows(VehiclesColumns.CONTENT_URI, "_id=?", String.valueOf(rowId));
        assertEquals("245", string(row, "model"));
        assertEquals("Volvo", string(row, "make"));
        // Counting rows for that _id confirms the edit changed the existing row rather than
        // inserting another.
        assertEquals(1, row.getCount());
        row.close();
    }

    @Test
    public void onlyOneVehicleStaysDefaultAndANameIsRequired() {
        PreferenceActivity first = firstVehicleScreen();
        enter(first, "vehicleName", "Blue wagon");
        save(first);

        PreferenceActivity unnamed = open(VehicleAddActivity.class, -1L);
        save(unnamed);
        // Saving with no name leaves the editor open instead of finishing it.
        assertTrue(!unnamed.isFinishing());

        PreferenceActivity second = open(VehicleAddActivity.class, -1L);
        enter(second, "vehicleName", "Red van");
        // Ticking default on the second vehicle must take the mark from the first.
        enter(second, "vehicleDefaultVehicle", true);
        save(second);

        Cursor row = rows(VehiclesColumns.CONTENT_URI, "defaultVehicle=1");
        assertEquals(1, row.getCount());
        assertEquals("Red van", string(row, "name"));
        row.close();
        // Two vehicles exist, the first and the second, which shows that the unnamed attempt
        // stored nothing.
        assertEquals(2, rows(VehiclesColumns.CONTENT_URI, null).getCount());
    }
}
