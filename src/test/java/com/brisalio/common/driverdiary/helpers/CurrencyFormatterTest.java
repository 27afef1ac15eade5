/*
 * Seeds one vehicle with one fill-up, switches the settings to another currency with a three-digit
 * price, then opens the home screen and checks how its last fill-up price and cost are formatted.
 * The settings row is changed through the provider before AppStart.open, so the screen starts with
 * them.
 */
package com.brisalio.common.driverdiary.helpers;

import static com.brisalio.common.driverdiary.TestRows.add;
import static com.brisalio.common.driverdiary.TestRows.text;
import static org.junit.Assert.assertEquals;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.TestRows;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Money as the home screen shows it, in the currency and with the price digits the settings pick. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyFormatterTest {

    @Test
    public void homeShowsLastFillUpInTheSettingsCurrency() throws Exception {
        AppStart.reset();
        add(VehiclesColumns.CONTENT_URI, "id", "car", "name", "Car", "defaultVehicle", 1);
        add(FuelColumns.CONTENT_URI, "id", "f1", "vehicleId", "car", "miles", 1000, "gallons", 17, "price", 2.459,
                "cost", 41.809, "volumeId", 0, "distanceId", 0, "dt", "2024-03-01 08:00:00");
        // Currency 1 is "€ Euro"; appendTenths keeps a price's third decimal.
        TestRows.settings("currency", 1, "appendTenths", 1);

        DriverDiary diary = AppStart.open();

        // The price keeps its third decimal, 2.459.
        assertEquals("€2.459", text(diary, DriverDiaryViewIds.txtSummaryFuelPrice));
        // The cost stays at two decimals: 41.809 shows as €41.80, the third digit dropped rather
        // than rounded.
        assertEquals("€41.80", text(diary, DriverDiaryViewIds.txtSummaryFuelCost));
    }
}
