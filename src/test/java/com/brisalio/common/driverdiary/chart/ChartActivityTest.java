package com.brisalio.common.driverdiary.chart;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.ui.DateRangeDialog;
import com.brisalio.common.driverdiary.view.DateRangePicker;
import com.brisalio.driverdiary.AppStart;

import java.util.Arrays;

import org.achartengine.b.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    @Before
    public void data() throws ReflectiveOperationException {
        Records.fresh();
    }

    private ChartActivity activity;

    private ChartFragment open(int chartId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class).putExtra("chartId", chartId);
        activity = Robolectric.buildActivity(ChartActivity.class, intent).setup().visible().get();
        AppStart.settle();
        return (ChartFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void explore() {
        Records.vehicle("v1", "Alpha");
        Records.fuel("v1", "2013-01-01 10:00:00", 1000, 10, 3.5, null, false);
        Records.fuel("v1", "2013-01-15 10:00:00", 1150, 5, 3.5, null, true);
        Records.fuel("v1", "2013-02-01 10:00:00", 1300, 5, 3.5, null, false);
        Records.fuel("v1", "2013-02-15 10:00:00", 1500, 10, 3.5, null, false);
        ChartFragment chart = open(0);
        XYSeries s = chart.dataset.series.get(0);
        System.out.println("xs " + s.xs + " ys " + s.ys + " pan " + Arrays.toString(chart.renderer.panLimits) + " " + chart.renderer.xMin + " " + chart.renderer.xMax);
        System.out.println("range spinner sel " + chart.dateRangeSpinner.getSelectedItemPosition() + " veh " + chart.vehicleSpinner.getSelectedItemPosition());
        chart.dateRangeSpinner.setSelection(7);
        AppStart.settle();
        DateRangeDialog dialog = (DateRangeDialog) activity.getSupportFragmentManager().findFragmentByTag("daterange");
        System.out.println("dialog " + dialog);
        DateRangePicker picker = (DateRangePicker) dialog.getView().findViewById(DriverDiaryViewIds.drpDateRange);
        picker.updateDateFrom(2013, 0, 10);
        picker.updateDateTo(2013, 1, 1);
        dialog.getView().findViewById(DriverDiaryViewIds.btnDateRangeSelect).performClick();
        AppStart.settle();
        s = chart.dataset.series.get(0);
        System.out.println("xs " + s.xs + " ys " + s.ys + " text " + ((TextView) chart.rootView.findViewById(DriverDiaryViewIds.txtDateRange)).getText());
        chart.vehicleSpinner.setSelection(1);
        AppStart.settle();
        System.out.println("xs " + chart.dataset.series.size());
    }
}
