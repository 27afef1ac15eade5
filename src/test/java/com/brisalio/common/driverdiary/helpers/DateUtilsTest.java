/*
 * Checks how stored fill-up times reach two screens: the home summary formats them with the short
 * date setting, and the statistics screen sums fuel cost over its preset ranges. Each test starts
 * from a reset database holding one default vehicle, "car", and adds its fill-ups through the
 * content provider. The ranges test pins the Joda clock, so the @After hook must put the system
 * clock back, or later tests would see the pinned time.
 */
package com.brisalio.common.driverdiary.helpers;

import static com.brisalio.common.driverdiary.TestRows.add;
import static com.brisalio.common.driverdiary.TestRows.text;
import static org.junit.Assert.assertEquals;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.TestRows;
import com.brisalio.common.driverdiary.chart.StatsActivity;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Stored dates as the screens show them, and the preset date ranges of the statistics. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Before
    public void freshDatabase() throws ReflectiveOperationException {
        AppStart.reset();
        add(VehiclesColumns.CONTENT_URI, "id", "car", "name", "Car", "defaultVehicle", 1);
    }

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Adds a 10-gallon fill-up of the car whose id is its own date text, so each date within a
     * test must be unique.
     */
    private static void fillUp(String dt, double miles, double cost) {
        add(FuelColumns.CONTENT_URI, "id", dt, "vehicleId", "car", "miles", miles, "gallons", 10, "cost", cost,
                "volumeId", 0, "distanceId", 0, "dt", dt);
    }

    @Test
    public void homeShowsStoredDatesInTheShortDateSetting() throws Exception {
        fillUp("2024-03-01 08:00:00", 1000, 30);
        fillUp("2024-03-11 18:45:00", 1300, 30);
        TestRows.settings("shortDateFormat", "dd.MM.yyyy");

        DriverDiary diary = AppStart.open();

        // The stored "2024-03-11 18:45:00" shows only as day, month and year in the chosen
        // pattern, without its time.
        assertEquals("11.03.2024", text(diary, DriverDiaryViewIds.txtSummaryFuelDt));
        // The next fill-up is expected one average interval (10 days) after the last one.
        assertEquals("21.03.2024", text(diary, DriverDiaryViewIds.txtSummaryNextFuelDt));
    }

    @Test
    public void presetRangesStartOnTheirFirstDayAndEndBeforeTheNext() throws Exception {
        // Now is 15 March 2024, 10:00, so the 16 March fill-up lies in the future.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 15, 10, 0).getMillis());
        // Costs are powers of two, so each total names its rows. 30 is 2+4+8+16, the rows from 16
        // December 00:00 to 1 March, which leaves out 15 December 23:59:59 and 16 March. 12 is
        // 4+8, the two February rows, which leaves out 1 March 00:00.
        fillUp("2023-12-15 23:59:59", 100, 1);
        fillUp("2023-12-16 00:00:00", 200, 2);
        fillUp("2024-02-01 00:00:00", 300, 4);
        fillUp("2024-02-29 23:59:59", 400, 8);
        fillUp("2024-03-01 00:00:00", 500, 16);
        fillUp("2024-03-16 00:00:00", 600, 32);
        AppStart.runTasksInline();
        Global.loadSettingsFromDb();
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        AppStart.settle();

        // The spinner's static listener is called directly, as picking a range would call it.
        DateRangeSpinner.mOnDateRangeChangeCompleteListener.onDateRangeChangeComplete(true, "Last 3 Months", null);
        assertEquals("$30.00", text(stats, DriverDiaryViewIds.txtStatsTotalFuelCost));
        DateRangeSpinner.mOnDateRangeChangeCompleteListener.onDateRangeChangeComplete(true, "Last Month", null);
        assertEquals("$12.00", text(stats, DriverDiaryViewIds.txtStatsTotalFuelCost));
    }
}
