/*
 * Opens the fuel and trip statistics screens over seeded rows and checks each shown total, average
 * and extreme, including narrowing by a custom date range and switching vehicles. Each test seeds
 * rows, then open builds the activity and settles pending work before text reads from screen; the
 * date range is changed by calling the spinner's static completion listener directly.
 */
package com.brisalio.common.driverdiary.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;
import com.brisalio.common.driverdiary.view.VehicleSpinner;
import com.brisalio.driverdiary.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Fuel and trip statistics, started as the chart settings start them (fuel statistics also on a wide Home tab). */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /**
     * The screen under test, set by open or AppStart.open and read by text.
     */
    private Activity screen;

    @Before
    public void data() throws ReflectiveOperationException {
        Records.fresh();
        Records.vehicle("v1", "Alpha");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void open(Class<? extends Activity> type) {
        screen = Robolectric.buildActivity(type).setup().visible().get();
        AppStart.settle();
    }

    @Test
    public void fuelStatisticsShowTotalsAndAverages() {
        // The same four fill-ups as the chart tests: economies 30 and 20 at the two full fill-ups
        // after the first.
        Records.fuel("v1", "2013-01-01 10:00:00", 1000, 10, 3.5, null, false);
        Records.fuel("v1", "2013-01-15 10:00:00", 1150, 5, 3.4, null, true);
        Records.fuel("v1", "2013-02-01 10:00:00", 1300, 5, 3.7, null, false);
        Records.fuel("v1", "2013-02-15 10:00:00", 1500, 10, 3.6, null, false);
        Records.service("v1", "2013-01-20 10:00:00", 60);
        Records.expense("v1", "2013-01-21 10:00:00", 20);
        open(StatsActivity.class);

        // 106.50 fuel + 60.00 service + 20.00 expenses = 186.50.
        assertEquals("$186.50", text(DriverDiaryViewIds.txtStatsTotalCost));
        assertEquals("$106.50", text(DriverDiaryViewIds.txtStatsTotalFuelCost));
        assertEquals("$60.00", text(DriverDiaryViewIds.txtStatsTotalServiceCost));
        assertEquals("$20.00", text(DriverDiaryViewIds.txtStatsTotalExpenseCost));
        // 186.50 over the 500 miles driven is 0.373, shown as $0.37.
        assertEquals("$0.37", text(DriverDiaryViewIds.txtStatsTotalCostMile));
        assertEquals("500", text(DriverDiaryViewIds.txtStatsFuelTotalMiles));
        // 25 lies between the min 20 and max 30; 500 miles over the 20 gallons bought after the
        // first fill-up gives the same figure.
        assertEquals("25", text(DriverDiaryViewIds.txtStatsFuelAverageMpg));
        assertEquals("20", text(DriverDiaryViewIds.txtStatsFuelMinMpg));
        assertEquals("30", text(DriverDiaryViewIds.txtStatsFuelMaxMpg));
        assertEquals("3", text(DriverDiaryViewIds.txtStatsFuelTotalFillUps));
        assertEquals("$3.60", text(DriverDiaryViewIds.txtStatsFuelAveragePrice));
        assertEquals("$3.70", text(DriverDiaryViewIds.txtStatsFuelMaxPrice));
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void homeTabOfAWideScreenShowsFuelStatisticsForTheChosenRange() throws Exception {
        Records.fuel("v1", "2013-01-01 10:00:00", 1000, 10, 3.5, null, false);
        Records.fuel("v1", "2013-02-01 10:00:00", 1300, 10, 3.7, null, false);
        screen = AppStart.open();
        // 10 x 3.5 + 10 x 3.7 = 35 + 37 = 72.
        assertEquals("$72.00", text(DriverDiaryViewIds.txtStatsTotalFuelCost));

        DateRangeSpinner.mOnDateRangeChangeCompleteListener.onDateRangeChangeComplete(true, "Custom",
                new String[] {"2013-01-15 00:00:00", "2013-02-28 23:59:59"});
        // Only the Feb 1 fill-up, 10 x 3.7 = 37, lies in the range.
        assertEquals("$37.00", text(DriverDiaryViewIds.txtStatsTotalFuelCost));
        assertEquals("01/15/2013-02/28/2013", text(DriverDiaryViewIds.txtStatsRange));
    }

    @Test
    public void rangeWithoutRecordsShowsTheNoneText() {
        Records.expense("v1", "2013-01-21 10:00:00", 20);
        open(StatsActivity.class);
        assertTrue(screen.findViewById(DriverDiaryViewIds.svStats).isShown());

        DateRangeSpinner.mOnDateRangeChangeCompleteListener.onDateRangeChangeComplete(true, "Custom",
                new String[] {"2013-02-01 00:00:00", "2013-02-28 23:59:59"});
        // With the only record on Jan 21, February holds nothing, so the statistics view hides and
        // the none text shows.
        assertFalse(screen.findViewById(DriverDiaryViewIds.svStats).isShown());
        assertTrue(screen.findViewById(DriverDiaryViewIds.txtStatsNone).isShown());
    }

    @Test
    public void tripStatisticsShowTotalsShortestAndLongest() {
        // t1 lasts 25 h over 100, t2 45 m over 12, t3 2 h 30 m over 40.
        Records.trip("t1", "v1", "2013-01-01 08:00:00", "2013-01-02 09:00:00", 1000, 1100.0);
        Records.trip("t2", "v1", "2013-01-03 10:00:00", "2013-01-03 10:45:00", 1100, 1112.0);
        Records.trip("t3", "v1", "2013-01-04 10:00:00", "2013-01-04 12:30:00", 1112, 1152.0);
        // t4 has no end, so it is left out of every figure.
        Records.trip("t4", "v1", "2013-01-05 08:00:00", null, 1152, null);
        open(TripStatsActivity.class);

        assertEquals("3", text(DriverDiaryViewIds.txtStatsTripTotalTrips));
        assertEquals("152", text(DriverDiaryViewIds.txtStatsTripTotalDistance));
        // 25 h + 45 m + 2 h 30 m = 28 h 15 m, shown as 1d 4h 15m with a trailing space.
        assertEquals("1d 4h 15m ", text(DriverDiaryViewIds.txtStatsTripTotalTime));
        // 1695 minutes / 3 trips = 565 minutes = 9h 25m.
        assertEquals("9h 25m ", text(DriverDiaryViewIds.txtStatsTripAverageTime));
        assertEquals("12", text(DriverDiaryViewIds.txtStatsTripMinDistance));
        assertEquals("100", text(DriverDiaryViewIds.txtStatsTripMaxDistance));
        assertEquals("45m ", text(DriverDiaryViewIds.txtStatsTripMinTime));
        // Zero parts are left out, so 25 hours shows as 1d 1h with no minutes.
        assertEquals("1d 1h ", text(DriverDiaryViewIds.txtStatsTripMaxTime));
    }

    @Test
    public void tripStatisticsOfTwoVehiclesSettleAndKeepThePickedVehicle() throws Exception {
        Records.trip("t1", "v1", "2013-01-01 08:00:00", "2013-01-01 09:00:00", 1000, 1100.0);
        // Adding Beta makes it current, so the test sets v1 back before opening.
        Records.vehicle("v2", "Beta");
        Records.trip("t2", "v2", "2013-01-02 08:00:00", "2013-01-02 09:00:00", 500, 520.0);
        Records.trip("t3", "v2", "2013-01-03 08:00:00", "2013-01-03 09:00:00", 520, 560.0);
        Global.setProperty("currentVehicleId", "v1");
        Global.loadCurrentVehicle();
        open(TripStatsActivity.class);
        SherlockFragmentActivity trips = (SherlockFragmentActivity) screen;
        Fragment shown = trips.getSupportFragmentManager().findFragmentById(android.R.id.content);
        AppStart.settle();
        // Settling must not swap in a new fragment; the one shown before settle stays.
        assertSame(shown, trips.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertEquals("1", text(DriverDiaryViewIds.txtStatsTripTotalTrips));

        ((VehicleSpinner) ((ViewGroup) trips.getSupportActionBar().getCustomView()).getChildAt(0)).setSelection(1);
        AppStart.settle();
        // Picking a vehicle also stores it as the current vehicle.
        assertEquals("v2", Global.getProperty("currentVehicleId"));
        assertEquals("2", text(DriverDiaryViewIds.txtStatsTripTotalTrips));
    }
}
