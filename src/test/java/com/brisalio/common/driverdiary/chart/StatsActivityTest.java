package com.brisalio.common.driverdiary.chart;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.driverdiary.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    @Before
    public void data() throws ReflectiveOperationException {
        Records.fresh();
    }

    static void dump(View v) {
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            System.out.println("  " + v.getResources().getResourceEntryName(v.getId()) + " = " + ((TextView) v).getText() + (v.isShown() ? "" : " (hidden)"));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void exploreFuel() {
        Records.vehicle("v1", "Alpha");
        Records.fuel("v1", "2013-01-01 10:00:00", 1000, 10, 3.5, null, false);
        Records.fuel("v1", "2013-01-15 10:00:00", 1150, 5, 3.5, null, true);
        Records.fuel("v1", "2013-02-01 10:00:00", 1300, 5, 3.5, null, false);
        Records.fuel("v1", "2013-02-15 10:00:00", 1500, 10, 3.6, null, false);
        Records.service("v1", "2013-01-20 10:00:00", 60);
        Records.expense("v1", "2013-01-21 10:00:00", 20);
        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().visible().get();
        AppStart.settle();
        dump(a.findViewById(android.R.id.content));
    }

    @Test
    public void exploreTrips() {
        Records.vehicle("v1", "Alpha");
        Records.trip("t1", "v1", "2013-01-01 10:00:00", "2013-01-01 12:30:00", 1000, 1040.0);
        Records.trip("t2", "v1", "2013-01-02 10:00:00", "2013-01-02 10:45:00", 1040, 1052.0);
        Records.trip("t3", "v1", "2013-01-03 08:00:00", "2013-01-04 09:00:00", 1052, 1152.0);
        Records.trip("t4", "v1", "2013-01-05 08:00:00", null, 1152, null);
        TripStatsActivity a = Robolectric.buildActivity(TripStatsActivity.class).setup().visible().get();
        AppStart.settle();
        dump(a.findViewById(android.R.id.content));
    }
}
