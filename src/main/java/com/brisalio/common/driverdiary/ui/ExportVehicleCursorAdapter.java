/*
 * Shows the vehicles loaded by the export dialog as checkable rows. newView builds a row once,
 * with a click listener that toggles the check and records it in the owner's checkedTags. bindView
 * sets the vehicle name as the text and its _id as the tag, and restores the check from
 * checkedTags.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;

public class ExportVehicleCursorAdapter extends android.support.v4.widget.CursorAdapter  {
	final ExportDialogFragment owner;
	private LayoutInflater inflater;
	
	public ExportVehicleCursorAdapter(ExportDialogFragment owner, Context context, Cursor c, int flags) { 		
		super(context, c, flags);
		this.owner = owner;
		inflater = LayoutInflater.from(context);
	}
	 
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View rowView;
		ExportRowHolder holder;
		// Inflated with a null parent, as in ExportTableAdapter, so the listener is attached once
		// per created view.
		rowView = inflater.inflate(Layout.dialog_multiple_choice_row, null);
    	holder = new ExportRowHolder(owner);
    	holder.checkedText  = (CheckedTextView) rowView.findViewById(DriverDiaryViewIds.ctvExportRow);
    	// Tapping toggles the check mark, and the owner's checkedTags keeps it for the row's id.
    	holder.checkedText.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View view) {
    			((CheckedTextView)view).toggle();
    			if (((CheckedTextView)view).isChecked()) owner.checkedTags.add(view.getTag()); else owner.checkedTags.remove(view.getTag());
    		}
    	});
    	rowView.setTag(holder);
    	return rowView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ExportRowHolder holder = (ExportRowHolder)view.getTag();
    	
    	holder.checkedText.setText(cursor.getString(cursor.getColumnIndex("name")));
    	// The tag is an Integer boxed from _id, so checkedTags holds Integers and contains()
    	// compares them by value; the dialog's positive handler turns them to text with toString.
    	holder.checkedText.setTag(cursor.getInt(cursor.getColumnIndex("_id")));
    	// Read back from the tag just set, so the lookup key matches what the click listener
    	// stores.
    	holder.checkedText.setChecked(owner.checkedTags.contains(holder.checkedText.getTag()));
	}
}
