/*
 * Draws one row per service or repair type from a cursor. Each row shows the type's name, its
 * inspect and replace intervals for both time and distance, the distance unit label and a
 * manufacturer badge. newView caches the row's views in a RowHolder, and bindView copies the
 * cursor columns into them.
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

/**************
 * ServiceTypeCursorAdapter is used to draw service/repair type entries
 **************/
public class ServiceTypeCursorAdapter extends CursorAdapter {
	final DiaryListFragment fragment;
	private LayoutInflater inflater;

	public ServiceTypeCursorAdapter(DiaryListFragment fragment, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		// All eight child views are looked up once and cached on the tag for bindView.
		View retView = this.inflater.inflate(Layout.service_type_row, null);
		RowHolder holder = new RowHolder();
		holder.serviceName = (TextView) retView.findViewById(DriverDiaryViewIds.txtServiceTypeName);
		holder.serviceTypeInspectTime = (TextView)retView.findViewById(DriverDiaryViewIds.txtServiceTypeInspectTime);
		holder.serviceTypeInspectDistance = (TextView)retView.findViewById(DriverDiaryViewIds.txtServiceTypeInspectDistance);
		holder.serviceTypeReplaceTime = (TextView)retView.findViewById(DriverDiaryViewIds.txtServiceTypeReplaceTime);
		holder.serviceTypeReplaceDistance = (TextView)retView.findViewById(DriverDiaryViewIds.txtServiceTypeReplaceDistance);
		holder.serviceTypeInspectDistanceText = (TextView)retView.findViewById(DriverDiaryViewIds.txtServiceTypeInspectDistanceText);
		holder.serviceTypeReplaceDistanceText  = (TextView)retView.findViewById(DriverDiaryViewIds.txtServiceTypeReplaceDistanceText);
		holder.serviceTypeMfg = (TextView)retView.findViewById(DriverDiaryViewIds.txtServiceTypeMfg);
		retView.setTag(holder);
		return retView;

	}

	@Override
	public void bindView(View row, final Context context, final Cursor cur) {
		try {
			RowHolder holder = (RowHolder) row.getTag();
			holder.serviceName.setText(cur.getString(cur.getColumnIndex("name")));
			// The four interval columns are shown as the stored strings, with no number formatting
			// or unit conversion.
			holder.serviceTypeInspectTime.setText(cur.getString(cur.getColumnIndex("inspectIntervalTime")));
			holder.serviceTypeInspectDistance.setText(cur.getString(cur.getColumnIndex("inspectIntervalDistance")));
			holder.serviceTypeReplaceTime.setText(cur.getString(cur.getColumnIndex("replaceIntervalTime")));
			holder.serviceTypeReplaceDistance.setText(cur.getString(cur.getColumnIndex("replaceIntervalDistance")));
			// Both distance intervals get the same unit label from Global.formatDistanceUnit. The
			// time intervals get none here.
			holder.serviceTypeInspectDistanceText.setText(Global.formatDistanceUnit("",""));
			holder.serviceTypeReplaceDistanceText.setText(Global.formatDistanceUnit("",""));
			// The badge is shown only when the "mfg" column is true. It is hidden otherwise so
			// that a reused row does not keep an earlier type's badge.
			if(Global.intToBoolean(cur.getInt(cur.getColumnIndex("mfg")))){
				holder.serviceTypeMfg.setVisibility(View.VISIBLE);
			}else {
				holder.serviceTypeMfg.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure while binding is only reported silently, so the row can be left with
			// partly updated text.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}
}
