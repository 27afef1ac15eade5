/*
 * Fills service-type rows from a cursor. Each row shows a name, inspect and replace intervals by
 * time and by distance, distance unit labels and a manufacturer marker. newView inflates the row
 * and caches its child views in a RowViewHolder tag. bindView reads the holder back and copies the
 * cursor columns into it. Any exception while binding is reported silently through ACRA.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;

import org.acra.ACRA;

public class ServiceTypeRowAdapter extends CursorAdapter  {
	
	final RecordListFragment host;
	private LayoutInflater inflater;

	public ServiceTypeRowAdapter(final RecordListFragment host, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.host = host;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent){
		// The holder stores eight views: four interval values, two distance unit labels, the name
		// and the manufacturer label.
		final View retval = inflater.inflate(Layout.service_type_row, null);

		RowViewHolder viewHolder = new RowViewHolder();

		viewHolder.nameText = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceTypeName);
		viewHolder.inspectTimeText = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceTypeInspectTime);
		viewHolder.inspectDistanceText = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceTypeInspectDistance);
		viewHolder.replaceTimeText = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceTypeReplaceTime);
		viewHolder.replaceDistanceText = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceTypeReplaceDistance);
		viewHolder.inspectDistanceLabel = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceTypeInspectDistanceText);
		viewHolder.replaceDistanceLabel = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceTypeReplaceDistanceText);
		viewHolder.serviceTypeMfgText = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceTypeMfg);

		retval.setTag(viewHolder);

		return retval;
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor){
		try {
			RowViewHolder viewHolder = (RowViewHolder) view.getTag();

			viewHolder.nameText.setText(cursor.getString(cursor.getColumnIndex("name")));
			// The four interval columns are shown exactly as stored, with no number formatting.
			viewHolder.inspectTimeText.setText(cursor.getString(cursor.getColumnIndex("inspectIntervalTime")));
			viewHolder.inspectDistanceText.setText(cursor.getString(cursor.getColumnIndex("inspectIntervalDistance")));
			viewHolder.replaceTimeText.setText(cursor.getString(cursor.getColumnIndex("replaceIntervalTime")));
			viewHolder.replaceDistanceText.setText(cursor.getString(cursor.getColumnIndex("replaceIntervalDistance")));

			// Both distance labels get the same unit text from Global, so they change together
			// when the distance unit changes.
			viewHolder.inspectDistanceLabel.setText(Global.formatDistanceUnit("", ""));
			viewHolder.replaceDistanceLabel.setText(Global.formatDistanceUnit("", ""));

			// -------------------------------------------
			// Show label for MFG rows
			// -------------------------------------------
			if (Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("mfg")))) {
				// Both branches set visibility, so a recycled row doesn't keep an earlier type's
				// manufacturer label.
				viewHolder.serviceTypeMfgText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.serviceTypeMfgText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Binding stops at the first failure, leaving the remaining views as a recycled row
			// last had them.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
