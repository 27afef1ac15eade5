/*
 * Checks the economy cell of the fuel list's rows, which shows either a figure or the reason there
 * is none. Rows are inserted through the provider and the main activity is then opened on the fuel
 * tab. Excluded fill-ups are struck through; other figures are coloured red below or green above
 * the average of the fill-ups that are not excluded.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.ListsData.column;
import static com.brisalio.common.driverdiary.ui.ListsData.fuel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The economy cell of the fill-up rows: a figure coloured against the average, or why there is none. */
@RunWith(RobolectricTestRunner.class)
public class FuelCursorAdapterTest {

    @Before
    public void reset() throws Exception {
        // Resets the data before each test inserts its own vehicles and fill-ups.
        AppStart.reset();
    }

    private ListView fuelTab(int records) throws Exception {
        // Opened only after the rows are inserted, so the list loads them.
        DriverDiary diary = AppStart.open();
        diary.getSupportActionBar().setSelectedNavigationItem(1);
        return ListsData.list(diary, records);
    }

    /**
     * The position is a child index in which the header takes 0, so 1 is the newest fill-up.
     */
    private static TextView economy(ListView list, int position) {
        return (TextView) list.getChildAt(position).findViewById(DriverDiaryViewIds.txtFuelMPG);
    }

    @Test
    public void odometerReadingsGiveEconomyPerFillUpOrTheReasonForNone() throws Exception {
        ListsData.vehicles(0);
        fuel("f1", "v1", 1000, "2024-01-01 10:00:00");
        fuel("f2", "v1", 1300, "2024-01-08 10:00:00", "partial", 1);
        fuel("f3", "v1", 1600, "2024-01-15 10:00:00");
        fuel("f4", "v1", 1900, "2024-01-22 10:00:00", "missed", 1);
        fuel("f5", "v1", 2100, "2024-01-29 10:00:00");
        fuel("f6", "v1", 2500, "2024-02-05 10:00:00", "exclude", 1);
        ListView list = fuelTab(6);
        // Newest first: f6 gives 400 / 10 = 40.0 and f5 gives 200 / 10 = 20.0. f3 adds the partial
        // f2's volume: 600 / 20 = 30.0.
        assertEquals(Arrays.asList("40.0", "20.0", "Missed fill-up", "30.0", "Partial fill-up", "First fill-up"),
                column(list, DriverDiaryViewIds.txtFuelMPG));
        // Header at 0; the average of the fill-ups not excluded is 25.
        assertTrue((economy(list, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(Color.argb(255, 255, 0, 0), economy(list, 2).getCurrentTextColor());
        assertEquals(Color.argb(255, 0, 153, 0), economy(list, 4).getCurrentTextColor());
    }

    @Test
    public void tripDistancesShowAnErrorForAFirstFillUpWithoutDistance() throws Exception {
        // With the odometer column set to 1, each fill-up's miles are read as the distance driven
        // since the last one.
        ListsData.vehicles(1);
        fuel("f1", "v1", 0, "2024-01-01 10:00:00");
        fuel("f2", "v1", 300, "2024-01-08 10:00:00");
        ListView list = fuelTab(2);
        // f2's 300 miles / 10 gallons = 30.0. f1's distance is 0, so it shows the error instead.
        assertEquals(Arrays.asList("30.0", "Not enough fill-ups"), column(list, DriverDiaryViewIds.txtFuelMPG));
        assertEquals(Arrays.asList("300", "0"), column(list, DriverDiaryViewIds.txtFuelMiles));
    }
}
