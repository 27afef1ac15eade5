/*
 * Fills service-record rows from a cursor. Each row shows date, mileage, a list of service type
 * names and an attachment icon. newView caches the row's child views in a RowViewHolder tag, and
 * bindView refills them for each record. Any exception is reported silently through ACRA.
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
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;

import org.acra.ACRA;

public class ServiceRowAdapter extends CursorAdapter  {
	
	final RecordListFragment host;
	
	private LayoutInflater inflater;
	
	public ServiceRowAdapter(final RecordListFragment host, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.host = host;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent){
		final View retval = inflater.inflate(Layout.service_row,null);

		RowViewHolder viewHolder = new RowViewHolder();
		viewHolder.nameText = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceName);
		viewHolder.dateText = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceDt);
		viewHolder.milesText = (TextView)retval.findViewById(DriverDiaryViewIds.txtServiceMiles);
		viewHolder.attachIcon = (ImageView)retval.findViewById(DriverDiaryViewIds.imgAttach);
		
		retval.setTag(viewHolder);
		
		return retval;

	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor){
		try {
			RowViewHolder viewHolder = (RowViewHolder) view.getTag();

			viewHolder.dateText.setText(
					DateUtils.formatDateTime(cursor.getString(cursor.getColumnIndex("dt")),
							0,
							"yyyy-MM-dd HH:mm:ss"));

			// Miles are read as a double and passed to NumberFormatter with 1 and 1.
			viewHolder.milesText.setText(
					NumberFormatter.formatDouble(cursor.getDouble(cursor.getColumnIndex("miles")),
							1, 1));

			// The record's service type names are joined with commas; names "Oil" and "Filter"
			// show as "Oil, Filter".
			viewHolder.nameText.setText(
					TextUtils.join(", ",
							Global.getServiceTypeNames(cursor.getString(cursor.getColumnIndex("id")))));

			// -------------------------------------------
			// Show Attachment Icon
			// -------------------------------------------
			if (Global.isItemUsed(cursor.getString(cursor.getColumnIndex("id")))) {
				// Visibility is set in both branches so a recycled row drops an earlier record's
				// icon.
				viewHolder.attachIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.attachIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// A failure leaves the views that were not yet set with their earlier contents.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
