/*
 * Checks which alarms BootReceiver leaves set after a boot, given the auto-backup and reminder
 * settings. Setup resets the database and loads settings. Each test then rewrites the settings
 * row, delivers a boot intent straight to a new receiver, waits for the scheduler thread, and
 * reads the alarms that the shadow AlarmManager holds.
 */
package com.brisalio.common.driverdiary.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.tasks.AlarmScheduler;
import com.brisalio.driverdiary.AppStart;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** At boot, BootReceiver has AlarmScheduler set the auto-backup and daily reminder alarms. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private Application app;

    @Before
    public void seed() throws ReflectiveOperationException {
        AppStart.reset();
        app = RuntimeEnvironment.getApplication();
        Global.loadSettingsFromDb();
    }

    private void settings(boolean autoBackup, boolean reminders) {
        ContentValues values = new ContentValues();
        values.put("enableAutoBackup", autoBackup ? 1 : 0);
        values.put("backupFrequency", 1);
        values.put("lastAutoBackupDt", "2024-03-05 08:30:00");
        values.put("enableReminders", reminders ? 1 : 0);
        // A null selection updates every settings row. The backup frequency of 1 and the last
        // backup of 5 March 08:30 are the same in both tests.
        app.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
    }

    /** The alarms set after boot, by the receiver class they wake. */
    private Map<String, ScheduledAlarm> boot() throws InterruptedException {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Scheduling runs on AlarmScheduler threads, so each live one is joined, waiting up to ten
        // seconds, before the alarms are read.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AlarmScheduler) {
                t.join(10000);
            }
        }
        Map<String, ScheduledAlarm> alarms = new HashMap<String, ScheduledAlarm>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Keyed by the class of the receiver that each alarm's intent starts, so two alarms
            // for one receiver would keep only the last.
            alarms.put(shadowOf(a.operation).getSavedIntent().getComponent().getClassName(), a);
        }
        return alarms;
    }

    @Test
    public void bootSetsTheDailyReminderAlarmAndTheBackupAlarmFromTheLastBackupDay() throws InterruptedException {
        settings(true, true);
        Map<String, ScheduledAlarm> alarms = boot();
        assertEquals(2, alarms.size());

        ScheduledAlarm reminder = alarms.get(ReminderReceiver.class.getName());
        // The reminder repeats daily at 10:00 in the default time zone.
        assertEquals(AlarmManager.INTERVAL_DAY, reminder.interval);
        Calendar at = new GregorianCalendar();
        at.setTimeInMillis(reminder.triggerAtTime);
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));

        ScheduledAlarm backup = alarms.get(BackupReceiver.class.getName());
        // A backup frequency of 1 gives a weekly interval. The first backup alarm falls at 10:00
        // on the last backup day, not at that backup's 08:30.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, backup.interval);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 0).getTimeInMillis(), backup.triggerAtTime);
    }

    @Test
    public void withRemindersAndAutoBackupOffBootSetsNoAlarm() throws InterruptedException {
        settings(false, false);
        // With both settings off, the receiver sets no alarm.
        assertTrue(boot().isEmpty());
    }
}
