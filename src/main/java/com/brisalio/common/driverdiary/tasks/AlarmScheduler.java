/*
 * Registers repeating alarms for automatic backups and service reminders on a background thread,
 * each aimed at 10:00 on its first day. The backup alarm starts on the day of the last automatic
 * backup, or today when there has been none, and repeats at the interval the backup-frequency
 * setting picks. The reminder alarm starts today and repeats daily. Any exception posts code 1 to
 * a static handler, which builds a new instance marked as a retry and runs it; a failing retry
 * posts 0, which the handler ignores, so there is at most one retry.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.ServiceReminders;
import com.brisalio.common.driverdiary.receiver.BackupReceiver;
import com.brisalio.common.driverdiary.receiver.ReminderReceiver;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;
import org.acra.ACRA;

public class AlarmScheduler extends Thread {
    /**
     * Static so the handler can build the retry instance with the context passed to the latest
     * constructor.
     */
    static Context context;
    Bundle bundle = new Bundle();
    /**
     * True only on the instance the handler creates, so a second failure does not schedule another
     * attempt.
     */
    boolean retry = false;
    //Handler for background thread tasks
    static private Handler handler = new Handler() {
        @Override
        //receive the messages sent to this thread
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //try again
                    AlarmScheduler scheduler = new AlarmScheduler(context);
                    scheduler.retry = true;
                    // run() is called directly rather than start(), so the retry runs on the
                    // handler's own thread.
                    scheduler.run();
                    break;
                default:
                    break;
            }
        }
    };


    // Constructor
    public AlarmScheduler(Context c) {
        context = c;
    }

    @Override
    public void run() {
        try {
            long millis;
            //do backup scheduling
            if (BackupHelper.isAutoBackupEnabled(context)) {
                String previousExportDate = BackupHelper.getLastAutoBackupDate(context);
                GregorianCalendar hourCal;
                // Both marker strings mean there has been no automatic backup yet, so the first
                // alarm is aimed at today.
                if (previousExportDate.equals(context.getString(StringResources.baddate)) ||
                        previousExportDate.equals(context.getString(StringResources.backup_none))) {
                    hourCal = new GregorianCalendar();
                    hourCal.set(Calendar.HOUR_OF_DAY, 10);
                    hourCal.set(Calendar.MINUTE, 0);
                } else {
                    DateTime previous = DateUtils.parseDateTime(previousExportDate);
                    // Joda months run 1 to 12 and Calendar months 0 to 11, hence the minus one;
                    // the time of day is set to 10:00.
                    hourCal = new GregorianCalendar(previous.getYear(), previous.getMonthOfYear() - 1, previous.getDayOfMonth(), 10, 0);
                }

                // Setting values: 0 daily, 1 every 7 days, 2 every 14 days, 3 a fixed millisecond
                // interval, anything else every 7 days.
                int frequency = BackupHelper.getBackupFrequency(context);
                switch (frequency) {
                    case 0:
                        millis = AlarmManager.INTERVAL_DAY;
                        break;
                    case 1:
                        millis = AlarmManager.INTERVAL_DAY * 7;
                        break;
                    case 2:
                        millis = AlarmManager.INTERVAL_DAY * 14;
                        break;
                    case 3:
                        millis = 2628000000L;
                        break;
                    default:
                        millis = AlarmManager.INTERVAL_DAY * 7;
                        break;
                }
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent backupIntent = new Intent(context, BackupReceiver.class);
                // With request code 0 and FLAG_UPDATE_CURRENT each run gets the same
                // PendingIntent, so setting the alarm again replaces the earlier backup alarm
                // instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                        backupIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // RTC does not wake the device, and the inexact repeat lets the system shift each
                // delivery.
                alarmMgr.setInexactRepeating(AlarmManager.RTC, hourCal.getTimeInMillis(), millis, pendingIntent);
            }

            if (ServiceReminders.remindersEnabled(context)) {
                //start alarms
                GregorianCalendar hourCal = new GregorianCalendar();
                hourCal.set(Calendar.HOUR_OF_DAY, 10);
                hourCal.set(Calendar.MINUTE, 0);

                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent reminderIntent = new Intent(context, ReminderReceiver.class);
                // Aimed at a different receiver class, so it stays distinct from the backup
                // PendingIntent despite sharing request code 0.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                        reminderIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                alarmMgr.setInexactRepeating(AlarmManager.RTC, hourCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }

            //send the success message
            handler.sendEmptyMessage(0);
        } catch(Exception e){
            // The failure is reported on every attempt, the retry included, before the handler is
            // told whether to try again.
            ACRA.getErrorReporter().handleSilentException(e);
            //try again once
            handler.sendEmptyMessage(retry ? 0 : 1);
        }
    }
}
