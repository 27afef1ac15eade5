/*
 * Fills each expense list row from the current cursor row: it shows the date, the cost, the
 * expense type's name and an attachment icon. newView inflates expense_row once per new view and
 * keeps its four child views in a RowViewHolder stored as the view's tag. bindView then reads the
 * dt, cost, expenseTypeId and id columns and writes them into those cached views. Any exception
 * while binding goes to ACRA silently, so a bad row never stops the list from drawing.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.R;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;

import java.text.ParseException;

import org.acra.ACRA;

public class ExpenseRowAdapter extends CursorAdapter {

	final RecordListFragment fragment;
    private LayoutInflater inflater;
 
    public ExpenseRowAdapter(RecordListFragment fragment, Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
    }
	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		View view = inflater.inflate(R.layout.expense_row, null);
		RowViewHolder rowViewHolder = new RowViewHolder();
		rowViewHolder.nameView = (TextView) view.findViewById(R.id.txtExpenseName);
		rowViewHolder.dateView = (TextView) view.findViewById(R.id.txtExpenseDt);
		rowViewHolder.costView = (TextView) view.findViewById(R.id.txtExpenseCost);
		rowViewHolder.attachView = (ImageView) view.findViewById(R.id.imgAttach);
		// The holder is stored as the tag so bindView, which also runs for recycled views, can
		// reach the four views without searching the layout again.
		view.setTag(rowViewHolder);
		return view;
	}
	@Override
	public void bindView(View view, Context context, Cursor cur) {
		try {
			RowViewHolder rowViewHolder = (RowViewHolder) view.getTag();
			rowViewHolder.dateView.setText(DateUtils.formatDate(cur.getString(cur.getColumnIndex("dt")), 
					0, "yyyy-MM-dd HH:mm:ss"));
			rowViewHolder.costView.setText(CurrencyFormatter.formatCurrencyRange(
					cur.getString(cur.getColumnIndex("cost")),1 , 7));
			// The name comes from the expense type's row, looked up by expenseTypeId in the
			// expense-type provider, not from a column of the expense itself.
			rowViewHolder.nameView.setText(Global.getNameById(
	        		ExpenseTypeColumns.CONTENT_URI, 
	        		cur.getString(cur.getColumnIndex("expenseTypeId"))));
			// Both branches set the visibility because views are recycled; otherwise a row could
			// keep the icon state of the row it last showed. GONE also frees the icon's space.
			if (Global.isItemUsed(cur.getString(cur.getColumnIndex("id")))) {
				rowViewHolder.attachView.setVisibility(View.VISIBLE);
			} else {
				rowViewHolder.attachView.setVisibility(View.GONE);
			}
		} catch (ParseException pe) {
    		ACRA.getErrorReporter().handleSilentException(pe);
		} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
		}
	}

}
