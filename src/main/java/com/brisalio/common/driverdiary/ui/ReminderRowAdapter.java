/*
 * Fills reminder rows from a cursor. Each row shows the last and next service, an interval, a
 * status and a tinted background. The useTime column chooses between a date-based path and a
 * distance-based path. Both paths call ServiceReminders with the host's activity and
 * currentVehicleId and sort the reminder into NEVER DONE, UPCOMING, DUE NOW or OVERDUE. The row's
 * checkbox shows the enabled column. Clicking it writes the new state back through the content
 * resolver and shows a toast.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.ServiceReminders;
import com.brisalio.common.driverdiary.providers.RemindersColumns;

import org.joda.time.DateTime;
import org.acra.ACRA;

public class ReminderRowAdapter extends CursorAdapter  {
	
	/**
	 * Owning fragment; it supplies the activity, the current vehicle id and the localized strings
	 * used in binding.
	 */
	final RecordListFragment host;
	private LayoutInflater inflater;

	public ReminderRowAdapter(final RecordListFragment host, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.host = host;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent){
		// newView only inflates and caches views, while bindView sets every value, so recycled
		// rows are refilled in full.
		final View retval = inflater.inflate(Layout.reminder_row,null);

		RowViewHolder viewHolder = new RowViewHolder();
		viewHolder.lastText = (TextView)retval.findViewById(DriverDiaryViewIds.txtReminderLast);
		viewHolder.nextText = (TextView)retval.findViewById(DriverDiaryViewIds.txtReminderNext);
		viewHolder.statusText = (TextView)retval.findViewById(DriverDiaryViewIds.txtReminderStatus);
		viewHolder.checkBox = (CheckedTextView)retval.findViewById(DriverDiaryViewIds.cbReminders);
		viewHolder.intervalContainer = (RelativeLayout)retval.findViewById(DriverDiaryViewIds.rlReminderIntervalContainer);
		viewHolder.lastDetails = (RelativeLayout)retval.findViewById(DriverDiaryViewIds.rlReminderLastDetails);
		viewHolder.reminderMfgText = (TextView)retval.findViewById(DriverDiaryViewIds.txtReminderMfg);
		viewHolder.intervalText = (TextView)retval.findViewById(DriverDiaryViewIds.txtReminderInterval);

		retval.setTag(viewHolder);

		return retval;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor){
    try {
      final RowViewHolder viewHolder = (RowViewHolder) view.getTag();
      String status = "";
      String lastDate = "";
      String nextDate = "";
      // White stays the background if no status branch sets a colour.
      int bgColor = android.graphics.Color.WHITE;

      String serviceTypeId = cursor.getString(cursor.getColumnIndex("serviceTypeId"));

      if (Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("useTime")))) {
        DateTime today = DateUtils.now();
        lastDate = ServiceReminders.lastServiceDate(host.getSherlockActivity(), serviceTypeId, host.currentVehicleId);
        nextDate = ServiceReminders.nextServiceDate(host.getSherlockActivity(), serviceTypeId, host.currentVehicleId, cursor.getString(cursor.getColumnIndex("id")));
        // The next date is parsed before the never check, so it has to parse even for a reminder
        // never done. If it doesn't, the catch below takes over.
        DateTime next = DateUtils.parseDateTime(nextDate);

        // Status is judged by days relative to the next due date
        if (lastDate.equals(host.getString(StringResources.never))) {
          status = "NEVER DONE";
          bgColor = Color.argb(150, 255, 153, 0);
        }

        else if (!today.toLocalDate().isAfter(next.toLocalDate().minusDays(7))) {
          // With the due day as day 0: day -7 or earlier is UPCOMING, days -6 to +3 are DUE NOW,
          // and day +4 or later is OVERDUE. These three ranges cover every day.
          status = "UPCOMING";
          bgColor = Color.argb(150, 0, 153, 0);
        }

        else if (today.toLocalDate().isAfter(next.toLocalDate().minusDays(7)) && today.toLocalDate().isBefore(next.toLocalDate().plusDays(4))) {
          status = "DUE NOW";
          bgColor = Color.argb(150, 255, 255, 102);
        }

        else if (today.toLocalDate().isAfter(next.toLocalDate().plusDays(3))) {
          status = "OVERDUE";
          bgColor = Color.argb(150, 255, 0, 0);
        }

        if (lastDate.equals(host.getString(StringResources.never)) == false) {
          // Only a real date is reformatted; the never text is shown as it is.
          lastDate = DateUtils.formatDateTime(lastDate, 0, "yyyy-MM-dd HH:mm:ss");
        }
        nextDate = DateUtils.formatDateTime(nextDate, 0, "yyyy-MM-dd HH:mm:ss");

        // The time interval is shown as the stored count followed by the localized months word.
        viewHolder.intervalText.setText(cursor.getString(cursor.getColumnIndex("intervalTime")) + " " + host.getString(StringResources.months));
      } else {
        Double currentMiles = Global.getTotalMiles(host.currentVehicleId, (String[]) null);
        lastDate = ServiceReminders.lastServiceMiles(host.getSherlockActivity(), serviceTypeId, host.currentVehicleId);
        nextDate = ServiceReminders.nextServiceMiles(host.getSherlockActivity(), serviceTypeId, host.currentVehicleId, cursor.getString(cursor.getColumnIndex("id")));
        // A never-done reminder gets nextMiles 0, since there is no last reading to add an
        // interval to.
        double nextMiles = lastDate.equals(host.getString(StringResources.never)) ? 0 : ServiceReminders.nextServiceMilesValue(host.getSherlockActivity(), lastDate, cursor.getString(cursor.getColumnIndex("id")));

        // Status is judged by a 300 unit band around the next due distance
        if (lastDate.equals(host.getString(StringResources.never))) {
          status = "NEVER DONE";
          bgColor = Color.argb(150, 255, 153, 0);
        }

        else if (currentMiles < (nextMiles - 300)) {
          // With nextMiles 5000: below 4700 is UPCOMING, 4700 to 5300 inclusive is DUE NOW, and
          // above 5300 is OVERDUE.
          status = "UPCOMING";
          bgColor = Color.argb(150, 0, 153, 0);
        }

        else if (currentMiles >= (nextMiles - 300) && currentMiles <= (nextMiles + 300)) {
          status = "DUE NOW";
          bgColor = Color.argb(150, 255, 255, 102);
        }

        else if (currentMiles > (nextMiles + 300)) {
          status = "OVERDUE";
          bgColor = Color.argb(150, 255, 0, 0);
        }

        if (lastDate.equals(host.getString(StringResources.never)) == false) {
          // The short distance unit is appended to the next value and, unless it is the never
          // text, to the last value.
          lastDate = lastDate + " " + Global.formatDistanceShort("", "");
        }
        nextDate = nextDate + " " + Global.formatDistanceShort("", "");

        viewHolder.intervalText.setText(cursor.getString(cursor.getColumnIndex("intervalDistance")) + Global.formatDistanceUnit(" ", ""));
      }

      if (Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("oneTime")))) {
        // A one-time reminder replaces the interval text set above and hides the last-service
        // details.
        viewHolder.intervalText.setText(host.getString(StringResources.one_time));
        viewHolder.lastDetails.setVisibility(View.GONE);
      } else {
        viewHolder.lastDetails.setVisibility(View.VISIBLE);
      }

      viewHolder.checkBox.setText(cursor.getString(cursor.getColumnIndex("name")));
      viewHolder.checkBox.setSelected(true);
      // The first cursor column is kept on the checkbox and later used as the _id in the update.
      viewHolder.checkBox.setTag(cursor.getString(0));
      viewHolder.checkBox.setChecked(Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("enabled"))));

      // The listener is replaced on each bind, so a recycled row's click always acts on the record
      // bound most recently.
      viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CheckedTextView cb = (CheckedTextView)v;
          // The view is toggled by hand before its new state is read and saved.
          cb.toggle();

          ContentValues values = new ContentValues();
          values.put("enabled", cb.isChecked());
          values.put("updateDt", DateUtils.currentTimestamp());

          // Only the enabled flag and the update time change, for the single row whose _id matches
          // the checkbox tag.
          host.getSherlockActivity().getContentResolver().update(RemindersColumns.CONTENT_URI, values, "_id=?", new String[] {viewHolder.checkBox.getTag().toString()});

          if (cb.isChecked()) Toast.makeText(host.getSherlockActivity(), StringResources.reminder_enabled, Toast.LENGTH_SHORT).show();
          else Toast.makeText(host.getSherlockActivity(), StringResources.reminder_disabled, Toast.LENGTH_SHORT).show();
        }
      });

      viewHolder.lastText.setText(lastDate);
      viewHolder.nextText.setText(nextDate);
      viewHolder.statusText.setText(status);

      // The status colour tints the interval container, not the whole row.
      viewHolder.intervalContainer.setBackgroundColor(bgColor);

      // -------------------------------------------
      // Show label for MFG rows
      // -------------------------------------------
      if (Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("mfg")))) {
        // The manufacturer label appears only for rows whose mfg column is nonzero. Both branches
        // run, so recycled rows stay correct.
        viewHolder.reminderMfgText.setVisibility(View.VISIBLE);
      } else {
        viewHolder.reminderMfgText.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      // Any failure is reported silently, such as stored miles that won't parse. The
      // views not yet set keep their previous contents.
      ACRA.getErrorReporter().handleSilentException(e);
    }
	}
}
