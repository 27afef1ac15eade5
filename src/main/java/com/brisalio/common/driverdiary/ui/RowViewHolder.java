package com.brisalio.common.driverdiary.ui;

import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one list row, looked up once in newView and kept in the row's tag by the row adapters
 * of RecordListFragment. Each adapter fills only the fields of its own row layout.
 */
class RowViewHolder {
	// fuel_row
	TextView milesText;
	TextView milesLabel;
	TextView priceText;
	TextView dateText;
	TextView mpgText;
	TextView mpgLabel;
	ImageView attachIcon;
	// expense_row
	TextView nameView;
	TextView dateView;
	TextView costView;
	ImageView attachView;
	// reminder_row
	TextView lastText;
	TextView nextText;
	TextView statusText;
	CheckedTextView checkBox;
	RelativeLayout intervalContainer;
	RelativeLayout lastDetails;
	TextView reminderMfgText;
	TextView intervalText;
	// service_row, service_type_row
	TextView nameText;
	TextView inspectTimeText;
	TextView inspectDistanceText;
	TextView replaceTimeText;
	TextView replaceDistanceText;
	TextView inspectDistanceLabel;
	TextView replaceDistanceLabel;
	TextView serviceTypeMfgText;
	// trip_row
	TextView tripName;
	TextView tripType;
	TextView totalTimeText;
	TextView totalDistanceText;
	TextView inProgressText;
	LinearLayout tripContainer;
	RelativeLayout totalsContainer;
	// vehicle_row
	CheckBox vehicleCheck;
	TextView titleText;
	TextView yearText;
	TextView makeText;
	TextView modelText;
	RelativeLayout rowLayout;
}
