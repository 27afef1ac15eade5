package com.brisalio.common.driverdiary;

import static com.brisalio.common.driverdiary.TestRows.add;
import static com.brisalio.common.driverdiary.TestRows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisalio.common.driverdiary.chart.StatsActivity;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The economy engine over a calculated odometer: a partial fill-up carries its distance and volume
 * into the next full one, a missed fill-up starts over, and averages leave out the rows that have
 * no value of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalEconomyTest {

    @Before
    public void fiveFillUps() throws ReflectiveOperationException {
        AppStart.reset();
        add(VehiclesColumns.CONTENT_URI, "id", "car", "name", "Car", "defaultVehicle", 1, "tank", 15, "tankVolumeId", 0);
        fillUp("f1", "2024-01-01 08:00:00", 1000, 10, 0, 0);
        fillUp("f2", "2024-01-08 08:00:00", 1150, 5, 1, 0);
        fillUp("f3", "2024-01-15 08:00:00", 1300, 6, 0, 0);
        fillUp("f4", "2024-01-22 08:00:00", 1600, 8, 0, 1);
        fillUp("f5", "2024-01-29 08:00:00", 1900, 10, 0, 0);
    }

    private static void fillUp(String id, String dt, double miles, double gallons, int partial, int missed) {
        add(FuelColumns.CONTENT_URI, "id", id, "vehicleId", "car", "miles", miles, "gallons", gallons, "cost", 30,
                "partial", partial, "missed", missed, "volumeId", 0, "distanceId", 0, "dt", dt);
    }

    @Test
    public void homeShowsEconomyIntervalAndRangePastPartialAndMissedFillUps() throws Exception {
        DriverDiary diary = AppStart.open();

        // f3: (150 + 150) / (5 + 6); f5: 300 / 10, the stretch before the missed f4 counts for nothing.
        assertEquals("28.636", Global.calculateEconomyStats("car"));
        assertEquals("30", text(diary, DriverDiaryViewIds.txtSummaryFuelMPG));
        // 900 driven over the 4 intervals between 5 fill-ups.
        assertEquals("225", text(diary, DriverDiaryViewIds.txtSummaryNextFuelMiles));
        // A 15 gallon tank at the mean of the two real economies.
        String range = text(diary, DriverDiaryViewIds.txtSummaryNextFuelRange);
        assertTrue(range, range.contains("429.5"));
    }

    @Test
    public void statsAverageDistanceLeavesOutFirstAndMissedFillUps() throws Exception {
        AppStart.runTasksInline();
        Global.loadSettingsFromDb();
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        AppStart.settle();

        // Distances 150 (partial), 150 and 300; the first and the missed fill-up have none.
        assertEquals("200", text(stats, DriverDiaryViewIds.txtStatsFuelAverageMiles));
    }

    @Test
    public void partialFillUpsLeftOutBySettingRestartTheBaseline() throws Exception {
        TestRows.settings("includePartial", 0);
        Global.loadSettingsFromDb();

        // f2 is skipped, so f3 is a new baseline; only f5 has an economy.
        assertEquals("30", Global.calculateEconomyStats("car"));
        assertEquals("0", Global.getEconomyById("f3"));
    }
}
