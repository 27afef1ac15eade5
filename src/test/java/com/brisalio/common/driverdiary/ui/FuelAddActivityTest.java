/*
 * Drives FuelAddActivity's preference screen to add and edit fill-ups, and reads the saved rows
 * back through the fuel provider. The checks cover stored price, cost and volume, how economy is
 * recalculated as fill-ups are added or marked partial, and how the third of price, cost and
 * volume is filled in from the other two. Each test starts from reset data with one vehicle made
 * by Screens.vehicle.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.Screens.enter;
import static com.brisalio.common.driverdiary.ui.Screens.open;
import static com.brisalio.common.driverdiary.ui.Screens.rows;
import static com.brisalio.common.driverdiary.ui.Screens.save;
import static com.brisalio.common.driverdiary.ui.Screens.string;
import static com.brisalio.common.driverdiary.ui.Screens.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceActivity;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.driverdiary.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FuelAddActivityTest {

    /**
     * The id of the vehicle each saved fill-up should be stored against.
     */
    private String vehicleId;

    @Before
    public void vehicle() throws ReflectiveOperationException {
        AppStart.reset();
        vehicleId = Screens.vehicle();
    }

    /** Saves a fill-up typed as odometer, price, volume; returns its _id. */
    private static long fillUp(String odometer, String volume) {
        // An _id of -1 opens the screen for a new fill-up.
        PreferenceActivity screen = open(FuelAddActivity.class, -1L);
        enter(screen, "fuelOdometer", odometer);
        enter(screen, "fuelPrice", "2.50");
        enter(screen, "fuelVolume", volume);
        save(screen);
        // The row is found by its odometer, so each fill-up in a test needs a distinct reading.
        Cursor row = rows(FuelColumns.CONTENT_URI, "miles=?", odometer);
        long id = row.getLong(row.getColumnIndex("_id"));
        row.close();
        return id;
    }

    /**
     * The economy is looked up by the row's "id" column, which is read first from the row with
     * this _id.
     */
    private static String economyOf(long rowId) {
        Cursor row = rows(FuelColumns.CONTENT_URI, "_id=?", String.valueOf(rowId));
        String id = string(row, "id");
        row.close();
        return Global.getEconomyById(id);
    }

    @Test
    public void fillUpIsSavedWithItsCostAndTheEconomyIsRecalculated() {
        fillUp("1000", "20");
        Cursor row = rows(FuelColumns.CONTENT_URI, "miles=1000");
        assertEquals(vehicleId, string(row, "vehicleId"));
        // "Append tenths" is on by default: 2.50 is a price of 2.509 a unit
        assertEquals(2.509, row.getDouble(row.getColumnIndex("price")), 1e-9);
        // 2.509 × 20 gallons = 50.18.
        assertEquals(50.18, row.getDouble(row.getColumnIndex("cost")), 1e-9);
        assertEquals(20.0, row.getDouble(row.getColumnIndex("gallons")), 1e-9);
        row.close();

        long second = fillUp("1300", "10");
        // (1300 - 1000) miles / 10 gallons = 30, shown without decimals.
        assertEquals("30", economyOf(second));
    }

    @Test
    public void aFillUpEditedToPartialCarriesItsVolumeIntoTheNextEconomy() {
        fillUp("1000", "10");
        long middle = fillUp("1150", "5");
        long last = fillUp("1300", "6");
        // Before the edit: (1300 - 1150) / 6 = 25.
        assertEquals("25", economyOf(last));

        // Opening with an existing _id loads the saved values, so the odometer shows 1150.
        PreferenceActivity screen = open(FuelAddActivity.class, middle);
        assertEquals("1150", text(screen, "fuelOdometer"));
        enter(screen, "fuelPartial", true);
        save(screen);

        // (150 + 150) / (5 + 6)
        assertEquals("27.273", economyOf(last));
        // The partial fill-up gets no economy of its own.
        assertEquals("0", economyOf(middle));
    }

    @Test
    public void theThirdOfPriceCostAndVolumeIsWorkedOutFromTheOtherTwo() {
        // Tenths are turned off so prices are kept exactly as typed.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getString(StringResources.menu_settings),
                        Context.MODE_PRIVATE).edit().putBoolean("appendTenths", false).commit();

        PreferenceActivity screen = open(FuelAddActivity.class, -1L);
        enter(screen, "fuelCost", "50");
        enter(screen, "fuelPrice", "2.5");
        // 50 / 2.5 = 20 is filled in as volume, and the cost typed stays as it is.
        assertEquals("20", text(screen, "fuelVolume"));
        assertEquals("50", text(screen, "fuelCost"));

        screen = open(FuelAddActivity.class, -1L);
        enter(screen, "fuelCost", "45");
        enter(screen, "fuelVolume", "15");
        // 45 / 15 = 3 gives the price.
        assertEquals("3", text(screen, "fuelPrice"));
        assertEquals("45", text(screen, "fuelCost"));

        // Entering the same two values in the other order gives the same price and leaves the
        // volume typed unchanged.
        screen = open(FuelAddActivity.class, -1L);
        enter(screen, "fuelVolume", "15");
        enter(screen, "fuelCost", "45");
        assertEquals("3", text(screen, "fuelPrice"));
        assertEquals("15", text(screen, "fuelVolume"));
    }

    @Test
    public void aFreeFillUpIsStoredAtPriceAndCostZero() {
        PreferenceActivity screen = open(FuelAddActivity.class, -1L);
        enter(screen, "fuelOdometer", "1000");
        enter(screen, "fuelVolume", "20");
        // No price is typed; with the free flag both price and cost are stored as zero.
        enter(screen, "fuelFree", true);
        save(screen);

        Cursor row = rows(FuelColumns.CONTENT_URI, "miles=1000");
        assertEquals(0.0, row.getDouble(row.getColumnIndex("price")), 0);
        assertEquals(0.0, row.getDouble(row.getColumnIndex("cost")), 0);
        assertEquals(1, row.getInt(row.getColumnIndex("free")));
        row.close();
    }
}
