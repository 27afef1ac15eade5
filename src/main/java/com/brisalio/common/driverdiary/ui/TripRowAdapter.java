/*
 * Fills trip rows from a cursor. Each row shows a name, a trip type, an in-progress marker or
 * totals, and an attachment icon. newView caches the row's child views in a RowViewHolder tag.
 * bindView reads the start and end columns and decides between the in-progress state and finished
 * totals. For a finished trip it computes elapsed time with a Joda-Time Period and distance with
 * BigDecimal. Any exception is reported silently through ACRA.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.TripTypeColumns;

import org.acra.ACRA;

public class TripRowAdapter extends CursorAdapter  {
	
	/**
	 * Owning fragment, used here only for the localized "none selected" text.
	 */
	final RecordListFragment host;	
	private LayoutInflater inflater;

	public TripRowAdapter(final RecordListFragment host, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.host = host;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent){
		final View retval = inflater.inflate(Layout.trip_row,null);

		RowViewHolder viewHolder = new RowViewHolder();
		viewHolder.tripName = (TextView)retval.findViewById(DriverDiaryViewIds.txtTripName);
		viewHolder.tripType = (TextView)retval.findViewById(DriverDiaryViewIds.txtTripType);
		viewHolder.totalTimeText = (TextView)retval.findViewById(DriverDiaryViewIds.txtTripTotalTime);
		viewHolder.totalDistanceText = (TextView)retval.findViewById(DriverDiaryViewIds.txtTripTotalDistance);
		viewHolder.inProgressText = (TextView)retval.findViewById(DriverDiaryViewIds.txtTripInProgress);
		viewHolder.tripContainer = (LinearLayout)retval.findViewById(DriverDiaryViewIds.llTripContainer);
		viewHolder.totalsContainer = (RelativeLayout)retval.findViewById(DriverDiaryViewIds.rlTripTotalsContainer);
		viewHolder.attachIcon = (ImageView)retval.findViewById(DriverDiaryViewIds.imgAttach);

		retval.setTag(viewHolder);

		return retval;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor){
		try {
			RowViewHolder viewHolder = (RowViewHolder) view.getTag();

			String startDt = cursor.getString(cursor.getColumnIndex("startDt"));
			String endDt = cursor.getString(cursor.getColumnIndex("endDt"));
			float startMiles = cursor.getFloat(cursor.getColumnIndex("startMiles"));
			float endMiles = cursor.getFloat(cursor.getColumnIndex("endMiles"));

			String tripTypeId = cursor.getString(cursor.getColumnIndex("tripTypeId"));
			String tripName = cursor.getString(cursor.getColumnIndex("name"));

			// A trip with no name is shown by its formatted start date and time.
			tripName = (TextUtils.isEmpty(tripName)) ? DateUtils.formatDateTime(startDt, 0, "yyyy-MM-dd HH:mm:ss") : tripName;

			// An empty end date marks a trip in progress: totals are hidden and the in-progress
			// text is shown.
			if (TextUtils.isEmpty(endDt)) {
				viewHolder.totalsContainer.setVisibility(View.GONE);
				viewHolder.inProgressText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.totalsContainer.setVisibility(View.VISIBLE);
				viewHolder.inProgressText.setVisibility(View.GONE);

				// Elapsed trip time split into days, hours, minutes and seconds
				org.joda.time.Period elapsed = new org.joda.time.Period(DateUtils.toDateTime(startDt), DateUtils.toDateTime(endDt), org.joda.time.PeriodType.dayTime());

				// Zero parts are left out. For example, 1 day, 2 hours, 0 minutes and 5 seconds
				// gives "1d 2h 5s ", and a trip under one second gives an empty string.
				String tripTime = "";
				tripTime += (elapsed.getDays() > 0) ? elapsed.getDays() + "d " : "";
				tripTime += (elapsed.getHours() > 0) ? elapsed.getHours() + "h " : "";
				tripTime += (elapsed.getMinutes() > 0) ? elapsed.getMinutes() + "m " : "";
				tripTime += (elapsed.getSeconds() > 0) ? elapsed.getSeconds() + "s " : "";

				viewHolder.totalTimeText.setText(tripTime);
				// Both readings go through Float.toString into BigDecimal so that the difference
				// shows only decimal digits. For example, 12345.6 minus 12300.1 shows as "45.5",
				// followed by the short distance unit.
				viewHolder.totalDistanceText.setText(new java.math.BigDecimal(Float.toString(endMiles)).subtract(new java.math.BigDecimal(Float.toString(startMiles))).toPlainString() + Global.formatDistanceShort(" ", ""));
			}

			viewHolder.tripName.setText(tripName);

			// With no trip type id, the localized none-selected text is shown instead of a name
			// looked up through Global.
			viewHolder.tripType.setText((TextUtils.isEmpty(tripTypeId)) ? host.getString(StringResources.none_selected) : Global.getNameById(TripTypeColumns.CONTENT_URI, tripTypeId));

			// -------------------------------------------
			// Show Attachment Icon
			// -------------------------------------------
			if (Global.isItemUsed(cursor.getString(cursor.getColumnIndex("id")))) {
				// Both branches set visibility so a recycled row never keeps an earlier trip's
				// icon.
				viewHolder.attachIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.attachIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// A failure, such as a start or end date that doesn't convert, leaves the views not
			// yet set with their earlier contents.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

}
