/*
 * Checks the lines of the notification that the daily alarm posts through ReminderService, for
 * vehicles whose last service or latest odometer reading makes a reminder due, overdue or neither.
 * seed pins the Joda clock to 10:00 on 15 June 2024 and clock restores it, so every day count is
 * fixed. The helpers insert rows through the content resolver, each with a random UUID id.
 * alarmFires replays the receiver, runs the started service by hand and returns the lines sorted,
 * so each test sorts its expected array the same way.
 */
package com.brisalio.common.driverdiary.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.receiver.ReminderReceiver;
import com.brisalio.driverdiary.AppStart;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily reminder alarm: ReminderReceiver starts ReminderService, which posts one notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

    /**
     * Service type ids, used as reminder names and as serviceTypeId values alike.
     */
    private static final String OIL = "oil-change";
    private static final String TYRES = "tyres";
    private Application app;

    @Before
    public void seed() throws ReflectiveOperationException {
        AppStart.reset();
        app = RuntimeEnvironment.getApplication();
        Global.loadSettingsFromDb();
        // Every date below is measured from this fixed instant.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 15, 10, 0).getMillis());
        Global.clearProperties(); // the alarm comes to a process where no screen has run
    }

    @After
    public void clock() {
        // Restores the real clock so the fixed time cannot leak into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * pairs alternate column name and value; an odd count throws ArrayIndexOutOfBoundsException at
     * pairs[i + 1].
     */
    private static String insert(Uri table, String... pairs) {
        ContentValues values = new ContentValues();
        // A fresh id per row, returned so callers can link child rows to it.
        String id = UUID.randomUUID().toString();
        values.put("id", id);
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        return id;
    }

    private static void serviced(String vehicleId, String serviceType, String dt, String miles) {
        // A service row plus an item row that carries the service type and points at the service
        // by its returned id.
        String serviceId = insert(ServiceColumns.CONTENT_URI, "vehicleId", vehicleId, "dt", dt, "miles", miles);
        insert(ServiceItemsColumns.CONTENT_URI, "serviceId", serviceId, "serviceTypeId", serviceType);
    }

    /** A reminder for every vehicle: each 12 months by time, or each 5000 by distance. */
    private static void reminder(String serviceType, boolean byTime) {
        // Both intervals are always stored; the "1"/"0" strings in useTime and useDistance pick
        // which one applies.
        insert(RemindersColumns.CONTENT_URI, "name", serviceType, "serviceTypeId", serviceType,
                "useTime", byTime ? "1" : "0", "useDistance", byTime ? "0" : "1",
                "intervalTime", "12", "intervalDistance", "5000");
    }

    /** A vehicle whose last service of the type was on dt, or at 10000 with its odometer now at miles. */
    private static void vehicle(String name, String dt, String miles) {
        String id = insert(VehiclesColumns.CONTENT_URI, "name", name);
        // With a dt, an oil service at 0 miles on that date; with null, a tyre service at 10000 on
        // 1 January 2024 plus a 1 June fill-up holding the current odometer.
        if (dt != null) {
            serviced(id, OIL, dt, "0");
        } else {
            serviced(id, TYRES, "2024-01-01 09:00:00", "10000");
            insert(FuelColumns.CONTENT_URI, "vehicleId", id, "dt", "2024-06-01 09:00:00", "miles", miles);
        }
    }

    /** The lines of the notification that the daily alarm posts (empty when none is posted). */
    private CharSequence[] alarmFires() {
        // The receiver is called directly; it must start ReminderService, which the next line
        // checks.
        new ReminderReceiver().onReceive(app, new Intent(app, ReminderReceiver.class));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
        // The service runs synchronously here, so any notification is posted before the lookup
        // below.
        Robolectric.buildIntentService(ReminderService.class, started).create().get().onHandleIntent(started);

        // Id 0 is where the single notification is looked for; null means the service posted none.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        if (n == null) {
            return new CharSequence[0];
        }
        // EXTRA_TITLE_BIG and EXTRA_TEXT_LINES are the extras that InboxStyle sets, so the
        // notification must use that style.
        assertEquals(app.getString(StringResources.reminder_notification), n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG));
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String[] text = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            text[i] = lines[i].toString();
        }
        // Sorted so the order in which the service adds lines does not matter.
        Arrays.sort(text);
        return text;
    }

    private String due(String vehicle) {
        // The count is 1 because each vehicle here matches a single reminder.
        return vehicle + ": 1 " + app.getString(StringResources.reminder_notification_due);
    }

    private String overdue(String vehicle) {
        return vehicle + ": 1 " + app.getString(StringResources.reminder_notification_overdue);
    }

    @Test
    public void theDailyAlarmNamesEachVehicleWithAnOverdueReminder() {
        reminder(OIL, true);
        // Last oil change on 2023-05-15 plus 12 months is 2024-05-15, a month before now, so it is
        // overdue; Red coupe's next one is in 2025, so it is not listed.
        vehicle("Blue wagon", "2023-05-15 12:00:00", null);
        vehicle("Red coupe", "2024-01-15 12:00:00", null);

        assertArrayEquals(new String[] { overdue("Blue wagon") }, alarmFires());
    }

    @Test
    public void dueSpansSixDaysBeforeToThreeDaysAfterTheDateAndThreeHundredEitherSideOfTheDistance() {
        reminder(OIL, true);
        reminder(TYRES, false);
        // by date: next service one year after the last one, counted in days; the alarm rings at 10:00
        vehicle("D in 7 days", "2023-06-22 09:00:00", null);
        // 2023-06-21 plus a year is 2024-06-21 18:00, six calendar days after 10:00 today, and it
        // is still due; the mixed times of day at each boundary show days are counted, not hours.
        vehicle("D in 6 days", "2023-06-21 18:00:00", null);
        vehicle("D 3 days ago", "2023-06-12 08:00:00", null);
        vehicle("D 4 days ago", "2023-06-11 15:00:00", null);
        // by distance: next service at 15000
        vehicle("M 14699", null, "14699");
        vehicle("M 14700", null, "14700");
        vehicle("M 15300", null, "15300");
        vehicle("M 15301", null, "15301");

        // Sorted the same way alarmFires sorts the actual lines.
        String[] expected = { due("D 3 days ago"), overdue("D 4 days ago"), due("D in 6 days"),
                due("M 14700"), due("M 15300"), overdue("M 15301") };
        Arrays.sort(expected);
        assertArrayEquals(expected, alarmFires());
    }

    @Test
    public void aCommaLocaleStillCountsAFractionalNextServiceReading() throws Exception {
        // Saves the default locale to restore it later; clearing the static formatter field after
        // each locale change keeps a value built under one locale from being used under the other.
        Locale locale = Locale.getDefault();
        Field formatter = NumberFormatter.class.getDeclaredField("formatter");
        formatter.setAccessible(true);
        // GERMANY writes decimals with a comma.
        Locale.setDefault(Locale.GERMANY);
        formatter.set(null, null);
        try {
            reminder(TYRES, false);
            String id = insert(VehiclesColumns.CONTENT_URI, "name", "Van");
            serviced(id, TYRES, "2024-01-01 09:00:00", "10000.5"); // next service at 15000,5
            // The odometer at 15000 is 0.5 below 15000,5 and within 300 of it, so the Van is due.
            insert(FuelColumns.CONTENT_URI, "vehicleId", id, "dt", "2024-06-01 09:00:00", "miles", "15000");

            assertArrayEquals(new String[] { due("Van") }, alarmFires());
        } finally {
            // Runs in finally, so later tests see the old locale and a cleared formatter even
            // after a failure.
            Locale.setDefault(locale);
            formatter.set(null, null);
        }
    }
}
