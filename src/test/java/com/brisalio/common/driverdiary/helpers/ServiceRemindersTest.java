/*
 * Checks the due-soon and overdue counts of service reminders for one car, read as "due/overdue".
 * Setup resets the database, stores the car and a service with an oil item on 15 April 2024 at
 * 10,000 miles, and then loads settings. Each test adds one enabled oil reminder and moves either
 * the clock or the odometer across the edges of the window. The clock is pinned through Joda, and
 * the @After hook restores it.
 */
package com.brisalio.common.driverdiary.helpers;

import static com.brisalio.common.driverdiary.TestRows.add;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A reminder is due in a window around its due point and overdue past it; each count takes one
 * side, with no gap between them. The last oil change: 15 April 2024 at 10,000 miles.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRemindersTest {

    private Application app;

    @Before
    public void lastOilChange() throws ReflectiveOperationException {
        AppStart.reset();
        app = RuntimeEnvironment.getApplication();
        add(VehiclesColumns.CONTENT_URI, "id", "car", "name", "Car", "defaultVehicle", 1);
        add(ServiceColumns.CONTENT_URI, "id", "s1", "vehicleId", "car", "miles", 10000, "dt", "2024-04-15 09:00:00");
        add(ServiceItemsColumns.CONTENT_URI, "id", "i1", "serviceId", "s1", "serviceTypeId", "oil");
        Global.loadSettingsFromDb();
    }

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** "due/overdue" for the car. */
    private String counts() {
        return ServiceReminders.countDueSoon(app, "car") + "/" + ServiceReminders.countOverdue(app, "car");
    }

    /**
     * Pins the clock at noon of the given day in 2024 and reads both counts.
     */
    private String countsOn(int month, int day) {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, month, day, 12, 0).getMillis());
        return counts();
    }

    @Test
    public void timeReminderIsDueFromSixDaysBeforeAndOverdueFromFourDaysAfter() {
        // Every month: due 15 May.
        add(RemindersColumns.CONTENT_URI, "id", "r1", "vehicleId", "car", "serviceTypeId", "oil", "useTime", 1,
                "intervalTime", 1, "enabled", 1);

        // At 7 days before 15 May nothing counts. At 6 days before (9 May) the reminder is due. At
        // 3 days after (18 May) it is still due. At 4 days after (19 May) it counts only as
        // overdue.
        assertEquals("0/0", countsOn(5, 8));
        assertEquals("1/0", countsOn(5, 9));
        assertEquals("1/0", countsOn(5, 18));
        assertEquals("0/1", countsOn(5, 19));
    }

    @Test
    public void distanceReminderIsDueWithin300AndOverdueBeyond() {
        // Every 5,000 miles: due at 15,000.
        add(RemindersColumns.CONTENT_URI, "id", "r1", "vehicleId", "car", "serviceTypeId", "oil", "useTime", 0,
                "intervalDistance", 5000, "enabled", 1);

        // Each fuel row is a newer, higher reading. 14,699 is 301 short of 15,000 and counts
        // nothing, 15,300 is 300 past and is still due, and 15,301 is overdue.
        add(FuelColumns.CONTENT_URI, "id", "f1", "vehicleId", "car", "miles", 14699, "dt", "2024-05-01 09:00:00");
        assertEquals("0/0", counts());
        add(FuelColumns.CONTENT_URI, "id", "f2", "vehicleId", "car", "miles", 15300, "dt", "2024-05-10 09:00:00");
        assertEquals("1/0", counts());
        add(FuelColumns.CONTENT_URI, "id", "f3", "vehicleId", "car", "miles", 15301, "dt", "2024-05-20 09:00:00");
        assertEquals("0/1", counts());
    }
}
