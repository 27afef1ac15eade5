/*
 * Draws one row per service or repair entry from a cursor. newView builds the row and caches its
 * views in a RowHolder. bindView fills in the entry's formatted date, distance, the names of its
 * service types and an attachment icon, which it looks up by the entry's id.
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

import java.text.ParseException;

import org.acra.ACRA;

/**************
 * ServiceCursorAdapter is used to draw service/repair entries
 **************/
public class ServiceCursorAdapter extends CursorAdapter {
	final DiaryListFragment fragment;
	private LayoutInflater inflater;

	public ServiceCursorAdapter(DiaryListFragment fragment, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
	
		// Child views are cached once in the RowHolder tag so that each bind can skip the view
		// lookups.
		View retView = this.inflater.inflate(Layout.service_row, null);

		RowHolder holder = new RowHolder();
		holder.serviceName = (TextView) retView.findViewById(DriverDiaryViewIds.txtServiceName);
		holder.serviceDate = (TextView) retView.findViewById(DriverDiaryViewIds.txtServiceDt);
		holder.serviceMiles = (TextView) retView.findViewById(DriverDiaryViewIds.txtServiceMiles);
		holder.attachIcon = (ImageView)retView.findViewById(DriverDiaryViewIds.imgAttach);
		
		retView.setTag(holder);

		return retView;

	}

	@Override
	public void bindView(View row, final Context context, final Cursor cur) {
		try {
			RowHolder holder = (RowHolder) row.getTag();
			// The stored "dt" value is reformatted through DateUtils.formatDate for display.
			String selectedDt = DateUtils.formatDate(cur.getString(cur.getColumnIndex("dt")), 0, "yyyy-MM-dd HH:mm:ss");
			holder.serviceDate.setText(selectedDt);
			holder.serviceMiles.setText(NumberFormatter.formatDouble(cur.getDouble(cur.getColumnIndex("miles")), 1, 1));
			// Every service type name linked to the entry's id is joined with a comma and a space,
			// so ["Oil change", "Tire rotation"] shows as "Oil change, Tire rotation".
			holder.serviceName.setText(TextUtils.join(", ", Global.getServiceTypeNames(cur.getString(cur.getColumnIndex("id")))));
			// The icon depends on Global.isItemUsed for this entry's id. The GONE branch matters
			// because rows are reused.
			if(Global.isItemUsed(cur.getString(cur.getColumnIndex("id")))){
				holder.attachIcon.setVisibility(View.VISIBLE);
			}else{
				holder.attachIcon.setVisibility(View.GONE);
			}
			
		} catch (ParseException e) {
			// Both catch blocks report the exception silently in the same way, and the row stays
			// partly bound.
			ACRA.getErrorReporter().handleSilentException(e);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
