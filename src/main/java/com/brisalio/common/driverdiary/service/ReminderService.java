/*
 * Counts the due and overdue service reminders of every active vehicle and posts one summary
 * notification. It first copies the odometer value from the settings row into Global's shared
 * properties. Then, for each vehicle, it queries the enabled reminders that apply to that vehicle
 * or to all vehicles, and judges each one by date or by distance. The counts become text lines per
 * vehicle, overdue before due, and are shown in an inbox-style notification that opens the app's
 * launch activity. Nothing is posted when no reminder qualifies, and any exception is sent to ACRA
 * as a silent report.
 */
package com.brisalio.common.driverdiary.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.ServiceReminders;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.acra.ACRA;

public class ReminderService extends IntentService {
	public ReminderService() {
		super("ReminderService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(android.content.Intent intent) {
		try {
			// Boxed Integers so toString can build the notification lines; both are reset to zero
			// for each vehicle below.
			Integer nDue = 0;
			Integer nOverdue = 0;
			List<String> notificationText = new ArrayList<String>();
			
			//Get odomoeter
			Uri uri = SettingsColumns.CONTENT_URI;
			String[] projection = null;
			String where = null;
			String[] whereArgs = null;
			String sortOrder = null;
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri,projection,where,whereArgs,sortOrder);
			if (cursor != null) {
				// Only the first settings row is read; an empty table leaves the odometer property
				// unchanged.
				if (cursor.moveToFirst()) {
					//odometer
					Global.setProperty("odometer",cursor.getString(cursor.getColumnIndex("odometer")));
				}
				cursor.close();
			}			
			
			//Loop active vehicles
			uri = VehiclesColumns.CONTENT_URI;
			projection = new String[] { "id","name" };
			where = "deleted=? AND showInData=?";
			// Only vehicles that are not deleted and are flagged to show in data are checked,
			// sorted by name, which also sets the order of lines in the notification.
			whereArgs = new String[] { "0","1" };
			sortOrder = "name";
			cr = getContentResolver();
			cursor = cr.query(uri,projection,where,whereArgs,sortOrder);
			if (cursor != null) {
				// The finally block closes the vehicle cursor even when a reminder lookup throws.
				try {
				while (cursor.moveToNext()) {
					String vehicleId = cursor.getString(0);
					String vehicleName = cursor.getString(1);
					//Counts are per vehicle
					nDue = 0;
					nOverdue = 0;
					
					Uri uriReminder = RemindersColumns.CONTENT_URI;
					String[] projectionReminder = new String[] { "_id",
																	"serviceTypeId",
																	"useTime",
																	"useDistance",
																	"notifyInspect",
																	"notifyReplace",
																	"id" };
					// A reminder with a null vehicleId applies to every vehicle, so it is counted
					// once for each vehicle that meets the condition.
					String whereReminder = "deleted=? AND enabled=? AND (vehicleId is null OR vehicleId=?)";
					// The third argument is the same vehicle id as vehicleId above.
					String[] whereArgsReminder = new String[] { "0","1",cursor.getString(0) };
					String sortOrderReminder = null;
					ContentResolver crReminder = getContentResolver();
					Cursor cursorReminder = crReminder.query(uriReminder,projectionReminder,whereReminder,whereArgsReminder,sortOrderReminder);
					if (cursorReminder != null) {
						try {
						while (cursorReminder.moveToNext()) {
							String serviceTypeId = cursorReminder.getString(cursorReminder.getColumnIndex("serviceTypeId"));
							//Note: Not using useDistance, or notifyInspect/Replace as yet
							if (Global.intToBoolean(cursorReminder.getInt(cursorReminder.getColumnIndex("useTime")))) {
								//Check milestones
								DateTime today = DateUtils.now();
								//Check a milestone has been set, if not skip
								String lastServiced = ServiceReminders.lastServiceDate(this,serviceTypeId,vehicleId);
								// A lastServiced value equal to the localized "never" string means
								// no milestone is set, so the reminder adds to neither count.
								if (!lastServiced.equals(this.getString(StringResources.never))) {
									String nextService = ServiceReminders.nextServiceDate(this,serviceTypeId,vehicleId,cursorReminder.getString(cursorReminder.getColumnIndex("id")));
									DateTime nextServiceDate = DateUtils.parseDate(nextService);
									// Due runs from 6 days before to 3 days after the next service
									// date, and overdue starts 4 days after it. For example, with
									// a next service on the 20th, the 14th to the 23rd is due, the
									// 24th on is overdue, and the 13th or earlier counts as
									// neither.
									if (today.toLocalDate().isAfter(nextServiceDate.toLocalDate().minusDays(7)) && today.toLocalDate().isBefore(nextServiceDate.toLocalDate().plusDays(4))) {
										//Counts as due
										nDue++;
									}
									else if (today.toLocalDate().isAfter(nextServiceDate.toLocalDate().plusDays(3))) {
										//Counts as overdue
										nOverdue++;
									}
								}
							}
							else {
								//Check mileages
								Double odometer= Global.getTotalMiles(vehicleId,(String[]) null);
								// Distance reminders compare the vehicle's total miles, not the
								// global odometer setting, against the next service reading.
								String lastServiced = ServiceReminders.lastServiceMiles(this,serviceTypeId,vehicleId);
								if (!lastServiced.equals(this.getString(StringResources.never))) {
									double nextService = ServiceReminders.nextServiceMilesValue(this,lastServiced,cursorReminder.getString(cursorReminder.getColumnIndex("id")));
									// Due within 300 either side of the next service reading,
									// overdue beyond that. For example, with a next service at
									// 10000, 9700 to 10300 is due, 10300.1 is overdue and 9699
									// counts as neither.
									if (odometer >= nextService-300.0 && odometer <= nextService+300.0) {
										nDue++;
									}
									else if (odometer > nextService+300.0) {
										nOverdue++;
									}	
								}
							}
						}
						} finally {
						// The reminder cursor is closed even if parsing or a lookup throws partway
						// through.
						cursorReminder.close();
						}
					}
					// The overdue line is added before the due line, and a vehicle with neither
					// adds nothing. For example, 2 overdue and 1 due give "Car: 2 " plus the
					// overdue text, then "Car: 1 " plus the due text.
					if (nOverdue>0) {
						notificationText.add(vehicleName + ": " + nOverdue.toString() + " " + this.getString(StringResources.reminder_notification_overdue));
					}
					if (nDue>0) {
						notificationText.add(vehicleName + ": " + nDue.toString() + " " + this.getString(StringResources.reminder_notification_due));
					}
				}
				} finally {
				cursor.close();
				}
			}
			
			if (notificationText!=null && !notificationText.isEmpty()) {
			    Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
			    inboxStyle.setBigContentTitle(this.getString(StringResources.reminder_notification));
			    for (String text : notificationText) {
			    	//Bold and white up to the colon
				    SpannableString spannableText = new SpannableString(text);
			    	// The bold and white spans end at the first colon, so a vehicle name that
			    	// contains a colon is styled only up to that colon.
			    	spannableText.setSpan(new StyleSpan(Typeface.BOLD),0,text.indexOf(":"),0);
			        spannableText.setSpan(new ForegroundColorSpan(Color.WHITE),0,text.indexOf(":"),0);
			        inboxStyle.addLine(spannableText);
			    }
			    
	            //Build the return intent
	            Intent intentMain = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
	            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0
	            // before creating this one, and FLAG_IMMUTABLE stops other apps from changing the
	            // launch intent.
	            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	            
			    Notification.Builder notificationBuilder = new Notification.Builder(this)
				    .setContentTitle(this.getString(StringResources.app_name))
			    	.setContentText(this.getString(StringResources.reminder_notification))
			    	.setSmallIcon(DrawableIds.ic_notify)
			    	//Inbox style with one line per entry
			    	.setStyle(inboxStyle)
				    //Set a large icon
				    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),DrawableIds.ic_status))
				    //Auto cancel
				    .setAutoCancel(true)
				    //Show the number of lines
				    .setContentInfo(String.valueOf(notificationText.size()));
	            notificationBuilder.setContentIntent(pendingIntent);
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// The fixed id 0 makes each run replace the previous reminder notification instead
				// of adding another. When nothing qualifies, notify is not called and any earlier
				// notification stays as it was.
				notificationManager.notify(0, notificationBuilder.build());
			}
		}
		catch (Exception ex) {
			 // Any failure ends the run without a notification and is reported silently instead of
			 // crashing the service.
			 ACRA.getErrorReporter().handleSilentException(ex);
		}
	}
}
