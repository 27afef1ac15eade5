/*
 * Draws one row per trip from a cursor. newView caches the row's views in a RowHolder. bindView
 * reads the trip's UTC start and end, its odometer readings, its type and its name. A trip with no
 * end is shown as in progress. A finished trip shows its elapsed time as days, hours, minutes and
 * seconds, and the distance driven. The trip type name and the attachment icon are looked up
 * through Global using the trip's ids.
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

/**************
 * TripCursorAdapter is used to draw trip entries
 **************/
public class TripCursorAdapter extends CursorAdapter {
	final DiaryListFragment fragment;
	private LayoutInflater inflater;

	public TripCursorAdapter(DiaryListFragment fragment, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		// Every child view, including both containers that bindView switches, is cached once in
		// the tag.
		View retView = this.inflater.inflate(Layout.trip_row, null);
		RowHolder holder = new RowHolder();
		holder.tripName = (TextView) retView.findViewById(DriverDiaryViewIds.txtTripName);
		holder.tripType = (TextView) retView.findViewById(DriverDiaryViewIds.txtTripType);
		holder.tripTotalTime = (TextView) retView.findViewById(DriverDiaryViewIds.txtTripTotalTime);
		holder.tripTotalDistance = (TextView) retView.findViewById(DriverDiaryViewIds.txtTripTotalDistance);
		holder.tripInProgress = (TextView) retView.findViewById(DriverDiaryViewIds.txtTripInProgress);
		holder.tripContainer = (LinearLayout) retView.findViewById(DriverDiaryViewIds.llTripContainer);
		holder.tripTotalsContainer = (RelativeLayout) retView.findViewById(DriverDiaryViewIds.rlTripTotalsContainer);
		holder.attachIcon = (ImageView)retView.findViewById(DriverDiaryViewIds.imgAttach);
		
		retView.setTag(holder);
		return retView;
	}

	@Override
	public void bindView(View row, final Context context, final Cursor cur) {
		try {
			RowHolder holder = (RowHolder) row.getTag();
			// Both times are read as UTC strings and parsed with DateUtils.parseUtcDate before the
			// period is computed.
			String startDtUTC = cur.getString(cur.getColumnIndex("startDt"));
			String endDtUTC = cur.getString(cur.getColumnIndex("endDt"));
			float startMiles = cur.getFloat(cur.getColumnIndex("startMiles"));
			float endMiles = cur.getFloat(cur.getColumnIndex("endMiles"));
			String tripTypeId = cur.getString(cur.getColumnIndex("tripTypeId"));
			String tripName = cur.getString(cur.getColumnIndex("name"));
			// An unnamed trip falls back to its formatted start date and time as the row title.
			tripName = (TextUtils.isEmpty(tripName)?DateUtils.formatDate(startDtUTC, 0, "yyyy-MM-dd HH:mm:ss"):tripName);
			// An empty end time marks a trip still in progress. The totals are hidden and the
			// in-progress label is shown instead, and the else branch reverses this for reused
			// rows.
			if (TextUtils.isEmpty(endDtUTC)) {
				holder.tripTotalsContainer.setVisibility(View.GONE);
				holder.tripInProgress.setVisibility(View.VISIBLE);
			} else {
				holder.tripTotalsContainer.setVisibility(View.VISIBLE);
				holder.tripInProgress.setVisibility(View.GONE);
				
				// PeriodType.dayTime has no years, months or weeks fields, so a long trip is
				// counted entirely in days, for example 40 days and 2 hours rather than 1 month
				// and more.
				org.joda.time.Period period = new org.joda.time.Period(DateUtils.parseUtcDate(startDtUTC), DateUtils.parseUtcDate(endDtUTC), org.joda.time.PeriodType.dayTime());
				int days = period.getDays();
				int hrs = period.getHours();
				int mins = period.getMinutes();
				int secs = period.getSeconds();
				
				// Zero parts are left out, so 1 h 0 m 5 s shows as "1h 5s " with a trailing space.
				// A zero-length trip shows empty text.
				String day = days > 0 ? String.valueOf(days)+"d " : "";
				String hr = hrs > 0 ? String.valueOf(hrs)+"h " : "";
				String min = mins > 0 ? String.valueOf(mins)+"m " : "";
				String sec = secs > 0 ? String.valueOf(secs)+"s " : "";
				holder.tripTotalTime.setText(day + hr + min + sec);
				// Distance is end odometer minus start, in decimal. For example, 1000.0 to 1012.5
				// gives "12.5" followed by the unit.
				holder.tripTotalDistance.setText(new java.math.BigDecimal(Float.toString(endMiles)).subtract(new java.math.BigDecimal(Float.toString(startMiles))).toPlainString() + Global.formatDistanceShort(" ","" ));
				
			}
			
			
			holder.tripName.setText(tripName);
			// When no trip type is set, the localized "none selected" text is shown; otherwise the
			// name is looked up by id in the trip type provider.
			holder.tripType.setText((TextUtils.isEmpty(tripTypeId) ?  fragment.getString(StringResources.none_selected) : Global.getNameById(TripTypeColumns.CONTENT_URI, tripTypeId)));
			
			// The attachment icon is set both ways so that a reused row does not keep the previous
			// trip's icon.
			if(Global.isItemUsed(cur.getString(cur.getColumnIndex("id")))){
				holder.attachIcon.setVisibility(View.VISIBLE);
			}else{
				holder.attachIcon.setVisibility(View.GONE);
			}
		
		} catch (Exception e) {
			// Any failure while binding is reported silently and leaves the row partly bound.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
