/*
 * Checks the status text the reminders list shows for eight reminders on vehicle v1, with the
 * clock fixed at noon on 15 June 2024 and one fuel reading of 10000. Four reminders count by time
 * from their last service, three count by distance, and one has never been serviced. The status
 * column is read from the first eight list rows, in the order the reminders were inserted.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.ListsData.column;
import static com.brisalio.common.driverdiary.ui.ListsData.fuel;
import static com.brisalio.common.driverdiary.ui.ListsData.insert;
import static org.junit.Assert.assertEquals;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The status of each reminder row, by days to the next due date or distance to the next due reading. */
@RunWith(RobolectricTestRunner.class)
public class ReminderCursorAdapterTest {

    @After
    public void realClock() {
        // Undoes the fixed clock set by the test, so later tests see real time again.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** A reminder on its own service type, last serviced on the given day at the given reading. */
    private static void reminder(String name, boolean byTime, int interval, String serviced, int miles) {
        insert(ServiceTypeColumns.CONTENT_URI, "id", "st" + name, "name", name);
        // byTime sets exactly one of useTime and useDistance, and stores the interval under the
        // matching column; the other interval column is not written.
        insert(RemindersColumns.CONTENT_URI, "id", "r" + name, "name", name, "vehicleId", "v1",
                "serviceTypeId", "st" + name, "useTime", byTime ? 1 : 0, "useDistance", byTime ? 0 : 1,
                byTime ? "intervalTime" : "intervalDistance", interval);
        // With no service day, the type gets no service or item, and the list is expected to show
        // NEVER DONE (reminder A).
        if (serviced != null) {
            insert(ServiceColumns.CONTENT_URI, "id", "s" + name, "vehicleId", "v1", "miles", miles,
                    "dt", serviced + " 09:00:00");
            // The item links the service to the reminder's own type "st"+name, so each reminder
            // has exactly one last service.
            insert(ServiceItemsColumns.CONTENT_URI, "id", "si" + name, "serviceId", "s" + name,
                    "serviceTypeId", "st" + name);
        }
    }

    @Test
    public void statusFollowsTheDaysOrDistanceLeftToTheNextService() throws Exception {
        AppStart.reset();
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 15, 12, 0).getMillis());
        ListsData.vehicles(0);
        fuel("f1", "v1", 10000, "2024-06-01 10:00:00");
        reminder("A", true, 1, null, 0);
        // Days from service to the fixed now: B 21, C 24, D 33, E 36. The expected statuses are
        // UPCOMING, UPCOMING, DUE NOW and OVERDUE.
        reminder("B", true, 1, "2024-05-25", 5000);
        reminder("C", true, 1, "2024-05-22", 5000);
        reminder("D", true, 1, "2024-05-13", 5000);
        reminder("E", true, 1, "2024-05-10", 5000);
        // Against the reading of 10000: F is due at 9200 + 1000 = 10200, which leaves 200 (DUE
        // NOW). G is due at 9000 + 500 = 9500, which is 500 past (OVERDUE). H is due at 9000 +
        // 2000 = 11000, which leaves 1000 (UPCOMING).
        reminder("F", false, 1000, "2024-01-01", 9200);
        reminder("G", false, 500, "2024-01-01", 9000);
        reminder("H", false, 2000, "2024-01-01", 9000);
        DriverDiary diary = AppStart.open();
        diary.findViewById(R.id.txtMenuMainReminders).performClick();
        assertEquals(Arrays.asList("NEVER DONE", "UPCOMING", "UPCOMING", "DUE NOW", "OVERDUE", "DUE NOW", "OVERDUE",
                "UPCOMING"), column(ListsData.list(diary, 8), DriverDiaryViewIds.txtReminderStatus));
    }
}
