package com.brisalio.common.driverdiary.ui;

import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one list row, looked up once in newView and kept in the row's tag by the cursor
 * adapters of DiaryListFragment. Each adapter fills only the fields of its own row layout.
 */
class RowHolder {
	// fuel_row
	TextView miles;
	TextView milesText;
	TextView price;
	TextView date;
	TextView mpg;
	TextView mpgText;
	ImageView attachIcon;
	// expense_row
	TextView name;
	TextView cost;
	// service_row, service_type_row
	TextView serviceName;
	TextView serviceDate;
	TextView serviceMiles;
	TextView serviceTypeInspectTime;
	TextView serviceTypeInspectDistance;
	TextView serviceTypeReplaceTime;
	TextView serviceTypeReplaceDistance;
	TextView serviceTypeInspectDistanceText;
	TextView serviceTypeReplaceDistanceText;
	TextView serviceTypeMfg;
	// reminder_row
	TextView reminderLast;
	TextView reminderNext;
	TextView reminderStatus;
	CheckedTextView reminderCheck;
	RelativeLayout reminderIntervalContainer;
	RelativeLayout reminderLastDetails;
	TextView reminderMfg;
	TextView reminderInterval;
	// trip_row
	TextView tripName;
	TextView tripType;
	TextView tripTotalTime;
	TextView tripTotalDistance;
	TextView tripInProgress;
	LinearLayout tripContainer;
	RelativeLayout tripTotalsContainer;
	// vehicle_row
	CheckBox vehicleCheck;
	TextView vehicleMake;
	TextView vehicleModel;
	TextView vehicleYear;
	TextView vehicleTitle;
	RelativeLayout vehicleRow;
}
