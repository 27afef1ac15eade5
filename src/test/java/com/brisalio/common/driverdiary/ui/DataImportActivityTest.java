/*
 * Robolectric tests of importing fill-ups from a CSV file. setUp starts from a fresh database,
 * seeds one earlier fuel record for a new vehicle and writes a two-row CSV. importFillUps drives
 * the import screen through the column-map screen and presses Import. fuel reads fuel rows back as
 * text lines ordered by miles, so each test compares whole results as one string. The tests cover
 * appending, replace mode, two-digit years, and a bad number that leaves the diary as it was.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.driverdiary.AppStart;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DataImportActivityTest {

    private String vehicle;

    @Before
    public void setUp() throws Exception {
        DataTools.fresh();
        vehicle = Screens.vehicle();
        // The earlier record has 900 miles, below both CSV rows, and no notes, so the "notes IS
        // NOT NULL" selection used later leaves it out.
        ContentValues earlier = new ContentValues();
        earlier.put("id", "earlier");
        earlier.put("vehicleId", vehicle);
        earlier.put("miles", 900);
        Screens.resolver().insert(FuelColumns.CONTENT_URI, earlier);
        File csv = new File(FileUtils.getFilesDir(), "fillups.csv");
        csv.getParentFile().mkdirs();
        // One date is in ISO form and one in month/day/year form, so a single import has to parse
        // both.
        Files.write(csv.toPath(), "date,odometer,volume,cost,notes\n2014-03-01,1000,10,30.00,first\n03/15/2014,1300,12,36.00,second\n".getBytes());
    }

    /** Maps the CSV's columns (the map screen matches them by name) to Blue wagon and imports. */
    private static DataImportActivity importFillUps(boolean replace) throws InterruptedException {
        Intent intent = DataTools.tap(DataTools.open(), "import");
        DataImportActivity screen = Robolectric.buildActivity(DataImportActivity.class, intent).setup().get();
        screen.findViewById(DriverDiaryViewIds.btnImportMap).performClick();
        // Taking the started intent both checks that the map screen was launched and gives the
        // intent that receiveResult must be paired with.
        Intent mapIntent = shadowOf(screen).getNextStartedActivity();
        DataImportMap map = Robolectric.buildActivity(DataImportMap.class, mapIntent).setup().get();
        // Backing out of the map screen sets its result; that result intent is then passed to the
        // import screen as if the map screen had returned.
        map.onBackPressed();
        shadowOf(screen).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        if (replace) {
            screen.findViewById(DriverDiaryViewIds.rbReplace).performClick();
        }
        screen.findViewById(DriverDiaryViewIds.btnImport).performClick();
        if (replace) {
            // Settling first lets the replace confirmation dialog show, so the latest alert dialog
            // is that one.
            AppStart.settle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // a failed import restores the safety backup and relaunches the app instead of finishing
        DataTools.waitFor(() -> screen.isFinishing() || shadowOf(screen).peekNextStartedActivity() != null);
        return screen;
    }

    /**
     * Each row becomes "dt miles gallons cost price notes", with the numbers appended as doubles,
     * so 1000 shows as "1000.0".
     */
    private static String fuel(String selection) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = Screens.resolver().query(FuelColumns.CONTENT_URI,
                new String[] {"dt", "miles", "gallons", "cost", "price", "notes"}, selection, null, "miles")) {
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append(' ').append(c.getDouble(1)).append(' ').append(c.getDouble(2)).append(' ')
                        .append(c.getDouble(3)).append(' ').append(c.getDouble(4)).append(' ').append(c.getString(5)).append('\n');
            }
        }
        return rows.toString();
    }

    @Test
    public void mappedCsvRowsAreAppendedToTheVehicle() throws Exception {
        importFillUps(false);
        // Price is cost over volume: 30.00 / 10 = 3.0 and 36.00 / 12 = 3.0. The date 03/15/2014 is
        // stored as 2014-03-15 00:00:00.
        assertEquals("2014-03-01 00:00:00 1000.0 10.0 30.0 3.0 first\n2014-03-15 00:00:00 1300.0 12.0 36.0 3.0 second\n",
                fuel("vehicleId='" + vehicle + "' AND notes IS NOT NULL"));
        assertEquals(1, fuel("id='earlier' AND deleted=0").split("\n").length);
    }

    @Test
    public void replaceMarksTheVehiclesEarlierRecordsDeleted() throws Exception {
        importFillUps(true);
        // With replace chosen, the earlier record is kept as a row but its deleted flag is set, so
        // no non-deleted row matches.
        assertEquals("", fuel("id='earlier' AND deleted=0"));
        // Only the two imported rows remain undeleted for the vehicle.
        assertEquals(2, fuel("vehicleId='" + vehicle + "' AND deleted=0").split("\n").length);
    }

    @Test
    public void aTwoDigitYearIsReadInTheCurrentCentury() throws Exception {
        Files.write(new File(FileUtils.getFilesDir(), "fillups.csv").toPath(),
                "date,odometer,volume,cost,notes\n03/15/14,1300,12,36.00,second\n".getBytes());
        importFillUps(false);
        // The year 14 in 03/15/14 comes back as 2014.
        assertEquals("2014-03-15 00:00:00 1300.0 12.0 36.0 3.0 second\n", fuel("notes IS NOT NULL"));
    }

    @Test
    public void aBadNumberShowsItsLineAndLeavesTheDiaryAsItWas() throws Exception {
        Files.write(new File(FileUtils.getFilesDir(), "fillups.csv").toPath(),
                "date,odometer,volume,cost,notes\n2014-03-01,1000,10,30.00,first\n03/15/2014,1300,twelve,abc,second\n".getBytes());
        String before = fuel(null);
        importFillUps(false);
        assertEquals("Bad number abc Line: 2 in CSV File.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // All rows are compared, so the valid first row must not be kept either.
        assertEquals(before, fuel(null));
    }
}
