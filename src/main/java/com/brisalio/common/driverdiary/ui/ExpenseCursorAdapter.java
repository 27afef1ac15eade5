/*
 * Shows one list row per expense record for a DiaryListFragment. newView inflates the row layout
 * once and keeps its four child views in a RowHolder stored as the view's tag. bindView then reads
 * the date, cost, expense type id and id columns of the current cursor row into those cached
 * views. Any exception while binding is reported silently through ACRA, and the row keeps whatever
 * it showed before.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;

import org.acra.ACRA;

public class ExpenseCursorAdapter extends android.support.v4.widget.CursorAdapter {
	final DiaryListFragment owner;
	private LayoutInflater inflater;
	
	public ExpenseCursorAdapter (DiaryListFragment owner, Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.owner = owner;
		inflater = LayoutInflater.from(context);
	}
	    
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with a null parent, so the row root's layout params are not resolved against
		// the list.
		View rowView = inflater.inflate(Layout.expense_row, null);	
		RowHolder holder = new RowHolder();
		
		holder.name = (TextView) rowView.findViewById(DriverDiaryViewIds.txtExpenseName);
		holder.date = (TextView) rowView.findViewById(DriverDiaryViewIds.txtExpenseDt);
    	holder.cost = (TextView) rowView.findViewById(DriverDiaryViewIds.txtExpenseCost);
    	holder.attachIcon = (ImageView) rowView.findViewById(DriverDiaryViewIds.imgAttach);
    	
    	rowView.setTag(holder);
    	
    	return rowView;
	}
    
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try {
			// The tag is the RowHolder set in newView; CursorAdapter calls newView for every view
			// it has not yet created.
			RowHolder holder = (RowHolder)view.getTag();
	    	
	    	holder.date.setText(DateUtils.formatDate(cursor.getString(cursor.getColumnIndex("dt")), 0, "yyyy-MM-dd HH:mm:ss"));
	    	// The cost text comes from CurrencyFormatter with 1 and 7 as its range arguments.
	    	holder.cost.setText(CurrencyFormatter.formatCurrencyRange(cursor.getString(cursor.getColumnIndex("cost")), 1, 7));
	    	holder.name.setText(Global.getNameById(ExpenseTypeColumns.CONTENT_URI, cursor.getString(cursor.getColumnIndex("expenseTypeId"))));
			
	    	// Both branches set visibility because a recycled row may still show the icon from an
	    	// earlier record.
	    	if (Global.isItemUsed(cursor.getString(cursor.getColumnIndex("id"))))
				holder.attachIcon.setVisibility(View.VISIBLE);
			else
				holder.attachIcon.setVisibility(View.GONE);
		}
    	catch(Exception ex) {
    		ACRA.getErrorReporter().handleSilentException(ex);
    	}
	}  	
}
