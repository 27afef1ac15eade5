/*
 * Opens ChartActivity with each chartId (0 economy, 1 expense, 2 fuel cost, 3 fuel price) over
 * four fill-ups of one vehicle, and checks the plotted points, axis limits and date-range
 * filtering. Each test seeds rows through Records, builds the activity from an Intent, lets
 * AppStart.settle finish pending work and then reads the ChartFragment's dataset and renderer. The
 * second fill-up is partial, so economy points appear only at the full fill-ups that follow the
 * first one.
 */
package com.brisalio.common.driverdiary.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.ui.DateRangeDialog;
import com.brisalio.common.driverdiary.view.DateRangePicker;
import com.brisalio.driverdiary.AppStart;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.achartengine.b.XYSeries;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four charts, each started as the chart settings start it (ChartActivity with chartId). */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    /**
     * Kept so a test can still reach the activity's fragment manager after open returns, as the
     * custom-range dialog lookup does.
     */
    private ChartActivity activity;

    @Before
    public void data() throws ReflectiveOperationException {
        Records.fresh();
        Records.vehicle("v1", "Alpha");
        Records.fuel("v1", "2013-01-01 10:00:00", 1000, 10, 3.5, null, false);
        Records.fuel("v1", "2013-01-15 10:00:00", 1150, 5, 3.4, null, true);
        Records.fuel("v1", "2013-02-01 10:00:00", 1300, 5, 3.7, null, false);
        Records.fuel("v1", "2013-02-15 10:00:00", 1500, 10, 3.6, null, false);
    }

    private ChartFragment open(int chartId) {
        // The extra must be named chartId, the key the chart settings send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class).putExtra("chartId", chartId);
        activity = Robolectric.buildActivity(ChartActivity.class, intent).setup().visible().get();
        // Loading runs after setup, so the fragment is read only once pending work has settled.
        AppStart.settle();
        return (ChartFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static double at(String dt) {
        // Parses in the JVM's default time zone and gives epoch milliseconds as a double, the unit
        // the series x values use.
        return Timestamp.valueOf(dt).getTime();
    }

    private static List<Double> list(double... values) {
        // Boxing each value lets assertEquals compare against the series' List of Double; int
        // arguments such as 30 widen to 30.0.
        Double[] boxed = new Double[values.length];
        for (int i = 0; i < values.length; i++) {
            boxed[i] = values[i];
        }
        return Arrays.asList(boxed);
    }

    @Test
    public void efficiencyChartPlotsEachFullFillUpWithItsPartialsFoldedIn() {
        XYSeries alpha = open(0).dataset.series.get(0);
        // 1000 -> 1300 on 5 + 5 gallons (the partial fill-up counts), then 200 miles on 10 gallons
        assertEquals(list(at("2013-02-01 10:00:00"), at("2013-02-15 10:00:00")), alpha.xs);
        // 300 / (5 + 5) = 30 and 200 / 10 = 20; the first fill-up has no point because it only
        // sets the baseline.
        assertEquals(list(30, 20), alpha.ys);
    }

    @Test
    public void expenseChartTotalsFuelServiceAndExpensesOfEachVehicle() {
        Records.service("v1", "2013-01-20 10:00:00", 60);
        Records.expense("v1", "2013-01-21 10:00:00", 20.25);
        Records.vehicle("v2", "Beta");
        Records.expense("v2", "2013-01-21 10:00:00", 5);
        ChartFragment chart = open(1);
        XYSeries alpha = chart.dataset.series.get(0);
        assertEquals("Alpha", alpha.title);
        assertEquals(list(1, 2, 3, 4), alpha.xs);
        // Fuel 35 + 17 + 18.5 + 36 = 106.5, service 60, expense 20.25 and their sum 186.75, in
        // that order at x 1 to 4.
        assertEquals(list(106.5, 60, 20.25, 186.75), alpha.ys);
        assertEquals(list(0, 0, 5, 5), chart.dataset.series.get(1).ys);

        // Position 2 of the spinner leaves only Beta's series.
        chart.vehicleSpinner.setSelection(2);
        AppStart.settle();
        assertEquals(1, chart.dataset.series.size());
        assertEquals("Beta", chart.dataset.series.get(0).title);
    }

    @Test
    public void fuelCostChartPlotsTheCostOfEachFillUp() {
        ChartFragment chart = open(2);
        assertEquals(list(35, 17, 18.5, 36), chart.dataset.series.get(0).ys);
        // Cost is gallons times price, so 10 x 3.5 gives 35 and 5 x 3.4 gives 17; each point sits
        // at its fill-up's time.
        assertEquals(at("2013-01-15 10:00:00"), chart.dataset.series.get(0).xs.get(1), 0);

        chart.showValuesCheckBox.performClick();
        assertTrue(chart.renderer.a(0).displayValues);
    }

    @Test
    public void fuelPriceChartPlotsThePriceOfEachFillUp() {
        assertEquals(list(3.5, 3.4, 3.7, 3.6), open(3).dataset.series.get(0).ys);
    }

    @Test
    public void customRangeFromTheDialogLimitsThePointsAndTheAxis() {
        ChartFragment chart = open(3);
        // The last spinner entry opens the custom range dialog, which is then found under the tag
        // "daterange".
        chart.dateRangeSpinner.setSelection(chart.dateRangeSpinner.getCount() - 1);
        AppStart.settle();
        DateRangeDialog dialog = (DateRangeDialog) activity.getSupportFragmentManager().findFragmentByTag("daterange");
        DateRangePicker picker = (DateRangePicker) dialog.getView().findViewById(DriverDiaryViewIds.drpDateRange);
        // Months are zero-based here: 0 is January and 1 is February, as the shown text
        // 01/10/2013-02/01/2013 confirms.
        picker.updateDateFrom(2013, 0, 10);
        picker.updateDateTo(2013, 1, 1);
        dialog.getView().findViewById(DriverDiaryViewIds.btnDateRangeSelect).performClick();
        AppStart.settle();

        assertEquals(list(3.4, 3.7), chart.dataset.series.get(0).ys);
        // The axis spans the points that remain, not the chosen dates; the 10:00 fill-up on Feb 1
        // is kept, so the end day counts whole.
        assertEquals(at("2013-01-15 10:00:00"), chart.renderer.xMin, 0);
        assertEquals(at("2013-02-01 10:00:00"), chart.renderer.xMax, 0);
        assertEquals("01/10/2013-02/01/2013",
                ((TextView) chart.rootView.findViewById(DriverDiaryViewIds.txtDateRange)).getText().toString());
    }

    @Test
    public void presetRangeFromTheSpinnerKeepsTheRecentFillUps() {
        DateTime now = DateUtils.now();
        // Dates are relative to DateUtils.now(), so 10 days ago falls inside the last three months
        // while 150 days ago and the 2013 rows do not.
        Records.fuel("v1", now.minusDays(10).toString("yyyy-MM-dd HH:mm:ss"), 1600, 10, 3.9, null, false);
        Records.fuel("v1", now.minusDays(150).toString("yyyy-MM-dd HH:mm:ss"), 1550, 10, 3.8, null, false);
        ChartFragment chart = open(3);
        chart.dateRangeSpinner.setSelection(3);
        AppStart.settle();
        assertEquals("Last 3 Months", chart.dateRangeSpinner.getSelectedItem());
        assertEquals(list(3.9), chart.dataset.series.get(0).ys);
        assertEquals("Last 3 Months", ((TextView) chart.rootView.findViewById(DriverDiaryViewIds.txtDateRange)).getText().toString());
    }

    @Test
    public void axisRangesSpanEveryVehicle() {
        Records.vehicle("v2", "Beta");
        Records.fuel("v2", "2013-03-01 10:00:00", 500, 10, 3.5, null, false);
        Records.fuel("v2", "2013-03-10 10:00:00", 900, 10, 3.5, null, false);

        // economies: Alpha 30 and 20, Beta 40
        double[] limits = open(0).renderer.panLimits;
        assertTrue(limits[2] < 20 && limits[2] > 19.9);
        assertTrue(limits[3] > 40 && limits[3] < 40.1);

        ChartFragment cost = open(2);
        // The cost chart's x range runs from Alpha's first fill-up to Beta's last.
        assertEquals(at("2013-01-01 10:00:00"), cost.renderer.xMin, 0);
        assertEquals(at("2013-03-10 10:00:00"), cost.renderer.xMax, 0);
    }
}
