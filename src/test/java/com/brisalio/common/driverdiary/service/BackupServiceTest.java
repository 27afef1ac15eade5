/*
 * Drives automatic backup end to end under Robolectric. Switching the preference on, or a boot
 * broadcast, must schedule an alarm aimed at BackupReceiver. Sending that alarm must start
 * BackupService, whose work moves the last automatic backup date on. setUp marks the account as
 * pro and external storage as mounted before each test. backupAlarm alternates idling the main
 * looper with short sleeps until a matching alarm shows up or its rounds run out.
 */
package com.brisalio.common.driverdiary.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.common.driverdiary.receiver.BackupReceiver;
import com.brisalio.common.driverdiary.ui.RecordsPreferenceActivity;
import com.brisalio.driverdiary.AppStart;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppStart.reset();
        // The test later counts the backup files that were written, so storage is reported as
        // mounted for the backup to run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // commit() writes synchronously, unlike apply(), so the pro flag is stored before any
        // screen or service reads it.
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true).commit();
    }

    /** The alarm that AlarmScheduler's thread sets for BackupReceiver, waiting for it; null if none comes. */
    private PendingIntent backupAlarm() throws InterruptedException {
        // At most 300 rounds of a 10 ms sleep, about three seconds, before returning null.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
            for (ScheduledAlarm alarm : alarms) {
                // Matches on the target component of each alarm's saved intent, so alarms for
                // other receivers are skipped.
                if (BackupReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    return alarm.operation;
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void switchedOnOrAfterBootTheAlarmStartsAnAutomaticBackup() throws Exception {
        Intent tools = new Intent(app, RecordsPreferenceActivity.class).putExtra("viewId", 12);
        RecordsPreferenceActivity screen = Robolectric.buildActivity(RecordsPreferenceActivity.class, tools).setup().get();
        CheckBoxPreference auto = (CheckBoxPreference) screen.findPreference("backupAutoEnable");
        // The change listener is called directly with true, so the scheduling path runs without
        // clicking the checkbox view.
        Preference.OnPreferenceChangeListener change = auto.getOnPreferenceChangeListener();
        change.onPreferenceChange(auto, true);
        assertNotNull(backupAlarm());

        // Cancelling first means the boot broadcast must set a fresh alarm, not leave the one from
        // the preference in place; the null check waits the full three seconds.
        BackupHelper.cancelAutoBackup(app);
        assertNull(backupAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        PendingIntent alarm = backupAlarm();
        assertNotNull(alarm);

        // The alarm fires: BackupReceiver starts BackupService, which backs up
        String before = BackupHelper.getLastAutoBackupDate(app);
        // send() targets BackupReceiver, and idling the main looper runs its onReceive, which must
        // start the service checked below.
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BackupService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records started services, so the intent is handed to a built service
        // and onHandleIntent runs on the test thread.
        Robolectric.buildIntentService(BackupService.class, start).create().get().onHandleIntent(start);
        // Polls until the automatic date differs from its earlier value, for about three seconds;
        // the assertion after the loop reports it if it never changes.
        for (int i = 0; i < 300 && before.equals(BackupHelper.getLastAutoBackupDate(app)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotEquals(before, BackupHelper.getLastAutoBackupDate(app));
        // The manual backup date stays at Never, so automatic backups must not update it.
        assertEquals("Never", BackupHelper.getLastBackupDate(app));
        // Only files with the automatic prefix are counted, and the test expects exactly two of
        // them after the scheduling and the fired alarm.
        assertEquals(2, BackupHelper.listBackupFiles(app).stream().filter(n -> n.startsWith("dd_auto_bu_")).count());
    }
}
