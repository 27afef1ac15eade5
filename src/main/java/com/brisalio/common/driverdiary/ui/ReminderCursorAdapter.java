/*
 * Draws one row per service reminder from a cursor, and lets the row's check item switch the
 * reminder on or off in the reminders provider. newView builds the row once and caches its child
 * views in a RowHolder tag. bindView then fills that holder for each reminder it shows, including
 * rows reused for another position. It takes the time branch or the distance branch to work out
 * the last and next service, a status word and a colour. The click listener it attaches writes the
 * enabled flag back through the content resolver.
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

/**************
 * ReminderCursorAdapter is used to draw reminders
 **************/
public class ReminderCursorAdapter extends CursorAdapter {
	final DiaryListFragment fragment;
	/**
	 * Created once from the adapter's context and reused for every row newView inflates.
	 */
	private LayoutInflater inflater;

	/**
	 * The fragment supplies strings, the activity for the helpers and vehicleId. context backs
	 * the adapter and the inflater.
	 */
	public ReminderCursorAdapter(DiaryListFragment fragment, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(final Context context, Cursor cur, ViewGroup parent) {
		// Child views are found once here and kept in a RowHolder on the row's tag. bindView runs
		// on every display of a reused row, so it only reads the holder and never searches the
		// view tree.
		View retView = this.inflater.inflate(Layout.reminder_row, null);

		RowHolder holder = new RowHolder();
		holder.reminderLast = (TextView) retView.findViewById(DriverDiaryViewIds.txtReminderLast);
		holder.reminderNext = (TextView) retView.findViewById(DriverDiaryViewIds.txtReminderNext);
		holder.reminderStatus = (TextView) retView.findViewById(DriverDiaryViewIds.txtReminderStatus);
		holder.reminderCheck = (CheckedTextView) retView.findViewById(DriverDiaryViewIds.cbReminders);
		holder.reminderIntervalContainer = (RelativeLayout) retView.findViewById(DriverDiaryViewIds.rlReminderIntervalContainer);
		holder.reminderLastDetails = (RelativeLayout)retView.findViewById(DriverDiaryViewIds.rlReminderLastDetails);
		holder.reminderMfg = (TextView)retView.findViewById(DriverDiaryViewIds.txtReminderMfg);
		holder.reminderInterval = (TextView)retView.findViewById(DriverDiaryViewIds.txtReminderInterval);
		retView.setTag(holder);

		return retView;

	}

	@Override
	public void bindView(View row, final Context context, final Cursor cur) {
		try{

			// The holder is the one newView attached, so this cast relies on every row coming from
			// newView.
			final RowHolder holder = (RowHolder) row.getTag();
			// These defaults show if no status branch matches: empty texts and a white background.
			String last = "";
			String reminder = "";
			String status = "";
			int color = Color.WHITE;
			//Check if this is a time based interval or distance based interval
			if (Global.intToBoolean(cur.getInt(cur.getColumnIndex("useTime")))) {
				DateTime now = DateUtils.now();
				// last is either the localized "never" string or a service date string, and the
				// comparisons below select the branch by equality with that string.
				last = ServiceReminders.lastServiceDate(fragment.getSherlockActivity(), cur.getString(cur.getColumnIndex("serviceTypeId")), fragment.vehicleId);
				String nextServiceDate = ServiceReminders.nextServiceDate(fragment.getSherlockActivity(), cur.getString(cur.getColumnIndex("serviceTypeId")), fragment.vehicleId,cur.getString(cur.getColumnIndex("id")));
				DateTime nextService = DateUtils.parseDate(nextServiceDate);

				if (last.equals(fragment.getString(StringResources.never))) {
					status = "NEVER DONE";
					color = Color.argb(150, 255, 153, 0);
				} else {
					// Up to 7 days before the due date is upcoming, up to 3 days after it due, later
					// overdue. All status colours use alpha 150 of 255.
					if (!now.toLocalDate().isAfter(nextService.toLocalDate().minusDays(7))) {
						// Worked case with the due date on day D, compared as local dates so the
						// time of day is ignored: on day D-7 or earlier the status is UPCOMING,
						// from D-6 through D+3 it is DUE NOW, and from D+4 on it is OVERDUE.
						status = "UPCOMING";
						color = Color.argb(150, 0, 153, 0);
					} else if (now.toLocalDate().isAfter(nextService.toLocalDate().minusDays(7))
							&& (now.toLocalDate().isBefore(nextService.toLocalDate().plusDays(4)))) {
						status = "DUE NOW";
						color = Color.argb(150, 255, 255, 102);
					} else if (now.toLocalDate().isAfter(nextService.toLocalDate().plusDays(3))) {
						status = "OVERDUE";
						color = Color.argb(150, 255, 0, 0);
					}

				}

				// Only a real date is reformatted; the "never" text is shown as it is.
				if(!last.equals(fragment.getString(StringResources.never))){
					last = DateUtils.formatDate(last, 0, "yyyy-MM-dd HH:mm:ss");
				}
				reminder = DateUtils.formatDate(nextServiceDate, 0, "yyyy-MM-dd HH:mm:ss");
				// The time interval is labelled in months.
				holder.reminderInterval.setText(cur.getString(cur.getColumnIndex("intervalTime")) + " " + fragment.getString(StringResources.months));
			} else {
				// Current odometer total for the fragment's vehicle, compared against the next due
				// distance below.
				Double currentMiles = Global.getTotalMiles(fragment.vehicleId, null);
				last = ServiceReminders.lastServiceMiles(fragment.getSherlockActivity(), cur.getString(cur.getColumnIndex("serviceTypeId")), fragment.vehicleId);
				String nextServiceMiles = ServiceReminders.nextServiceMiles(fragment.getSherlockActivity(), cur.getString(cur.getColumnIndex("serviceTypeId")), fragment.vehicleId,cur.getString(cur.getColumnIndex("id")));
				// The numeric due distance drives the comparisons, while nextServiceMiles is only
				// display text; with no previous service there is no base, so 0 is used and the
				// NEVER DONE branch wins anyway.
				double nextMiles = last.equals(fragment.getString(StringResources.never)) ? 0 : ServiceReminders.nextServiceMilesValue(fragment.getSherlockActivity(), last, cur.getString(cur.getColumnIndex("id")));

				if(last.equals(fragment.getString(StringResources.never))){
					status = "NEVER DONE";
					color =  Color.argb(150, 255, 153, 0);
				}
				else if(currentMiles < nextMiles - 300) {
					status = "UPCOMING";
					color = Color.argb(150, 0, 153, 0);

				}else if(currentMiles >= (nextMiles - 300) && currentMiles <= nextMiles + 300) {
					status = "DUE NOW";
					color = Color.argb(150, 255, 255, 102);
				}else if(currentMiles > nextMiles + 300){
					status = "OVERDUE";
					color = Color.argb(150, 255, 0, 0);
				}

				if(!last.equals(fragment.getString(StringResources.never))){
					// Appends the short distance unit only when last holds a number.
					last = last + " " + Global.formatDistanceShort("","");
				}



				reminder = nextServiceMiles + " " + Global.formatDistanceShort("","");
				holder.reminderInterval.setText(cur.getString(cur.getColumnIndex("intervalDistance")) + Global.formatDistanceUnit(" ","")) ;

			}
			//Is this a one time reminder?
			if(Global.intToBoolean(cur.getInt(cur.getColumnIndex("oneTime")))) {
				holder.reminderInterval.setText(fragment.getString(StringResources.one_time));
				holder.reminderLastDetails.setVisibility(View.GONE);

			} else {
				holder.reminderLastDetails.setVisibility(View.VISIBLE);
			}
			holder.reminderInterval.setSelected(true);
			holder.reminderCheck.setText(cur.getString(cur.getColumnIndex("name")));
			holder.reminderCheck.setSelected(true);
			// Stores the first column's value, which the click handler later passes as the _id in
			// its update.
			holder.reminderCheck.setTag(cur.getString(0));
			holder.reminderCheck.setChecked(Global.intToBoolean(cur.getInt(cur.getColumnIndex("enabled"))));


			// set onclick handler for enable/disable checkbox
			holder.reminderCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckedTextView cb = (CheckedTextView)view;
					// The toggle happens before the write, so the stored value and the toast
					// reflect the new state.
					cb.toggle();
					ContentValues cv = new ContentValues();
					cv.put("enabled", cb.isChecked());
					cv.put("updateDt", DateUtils.currentDateString());
					fragment.getSherlockActivity().getContentResolver().update(RemindersColumns.CONTENT_URI, cv, "_id=?", new String[]{holder.reminderCheck.getTag().toString()});
					if(cb.isChecked()){
						Toast.makeText(fragment.getSherlockActivity(), StringResources.reminder_enabled, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(fragment.getSherlockActivity(), StringResources.reminder_disabled, Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.reminderLast.setText(last);
			holder.reminderNext.setText(reminder);
			holder.reminderStatus.setText(status);
			// The status colour fills only the interval container, not the whole row.
			holder.reminderIntervalContainer.setBackgroundColor(color);
			//mfg reminder?
			if(Global.intToBoolean(cur.getInt(cur.getColumnIndex("mfg")))) {
				holder.reminderMfg.setVisibility(View.VISIBLE);
			}else {
				holder.reminderMfg.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			// Any failure while binding is reported silently and the row stays as it was, with the
			// fields set before the failure updated and the rest unchanged.
			ACRA.getErrorReporter().handleSilentException(e);
		}

	}
}
