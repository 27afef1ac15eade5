/*
 * Builds one of two multiple-choice dialogs used to choose what to export: dialogId 0 lists
 * vehicles that a loader fetches from the vehicles provider, and dialogId 1 lists record types
 * from a string array. Both list adapters read and write checkedTags, so a row's check survives
 * view recycling. On the positive button the handler rebuilds every row, collects the checked
 * rows' labels and tags, and stores the comma-joined tags through Global.setProperty. It then
 * writes the labels into the host activity's text views and enables its export button only once
 * both vehicles and records have been chosen.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.util.HashSet;
import java.util.Set;

import org.acra.ACRA;

public class ExportDialogFragment extends android.support.v4.app.DialogFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {
	private ExportVehicleCursorAdapter adapter;
	private LayoutInflater inflater;
	private View dialogView;
	
	ListView listView;
	/**
	 * Comma-joined vehicle ids from the last accepted selection; they stay empty until a positive
	 * click finds at least one checked row.
	 */
	String vehicleIds = "";
	String tableNames = "";
	TextView vehiclesText;
	TextView recordsText;
	Button exportButton; 
	/**
	 * The three builders are replaced on each positive click, so nothing carries over between
	 * clicks.
	 */
	StringBuilder tableTags;
	StringBuilder vehicleTags;
	StringBuilder selectedNames;
	CheckedTextView rowCheck;
	int rowCount;
	/**
	 * Tags of the checked rows. The list recycles its row views as it scrolls, so the adapters
	 * keep each row's check here.
	 */
	Set<Object> checkedTags = new HashSet<Object>();
	
	/**
	 * id picks the dialog kind (0 vehicles, 1 record types) and textId is the title string
	 * resource; onCreateDialog reads both back from the arguments, so the fragment must be made
	 * here.
	 */
	public static ExportDialogFragment newInstance(int id, int textId) {
		ExportDialogFragment fragment = new ExportDialogFragment();

        Bundle args = new Bundle();
        args.putInt("dialogId", id);
        args.putInt("titleId", textId);
        fragment.setArguments(args);

        return fragment;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	try {
	    	final int titleId = getArguments().getInt("titleId");
	    	
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
			// 0: vehicle selection, 1: record type selection
	        switch(getArguments().getInt("dialogId")) {
	        	case 0:
	        		dialogView = inflater.inflate(Layout.dialog_multiple_choice, null);
	        		listView = (ListView) dialogView.findViewById(DriverDiaryViewIds.lvExport);
	        		// The adapter starts without a cursor, and rows appear only when
	        		// onLoadFinished hands it the loaded one.
	        		adapter = new ExportVehicleCursorAdapter(ExportDialogFragment.this, getActivity(), null, 0); 	
	        		listView.setAdapter(adapter);
	        		// onCreateLoader ignores the id, so this loader always runs the vehicle query;
	        		// only dialog 0 starts it, which is why adapter is never null when the
	        		// callbacks run.
	        		getLoaderManager().initLoader(1, null, this);
	        		break;
	        		
      		    case 1:
      		    	dialogView = inflater.inflate(Layout.dialog_multiple_choice, null);
	        		listView = (ListView) dialogView.findViewById(DriverDiaryViewIds.lvExport);
	        		// Labels come from csvExport, while ExportTableAdapter takes each row's tag by
	        		// the same position from csvExportTables, so both arrays must list their
	        		// entries in the same order.
	        		ExportTableAdapter tableAdapter = new ExportTableAdapter(ExportDialogFragment.this, getActivity(), DriverDiaryViewIds.ctvExportRow, getResources().getStringArray(ChartRangeResources.csvExport));
	        		listView.setAdapter(tableAdapter);
	        		break;
	        }         
			
			return new AlertDialog.Builder(getActivity())
	        	.setTitle(titleId)
	    		.setView(dialogView)
	    		.setPositiveButton(StringResources.select,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							switch(getArguments().getInt("dialogId")) {
								case 0:
									// The result views live in the host activity, not in the
									// dialog, so that activity's layout must hold
									// txtExportVehicles, txtExportRecords and btnExport.
									vehiclesText = (TextView) getActivity().findViewById(DriverDiaryViewIds.txtExportVehicles);
									recordsText = (TextView) getActivity().findViewById(DriverDiaryViewIds.txtExportRecords);
									exportButton = (Button) getActivity().findViewById(DriverDiaryViewIds.btnExport);
									selectedNames = new StringBuilder();
				    				vehicleTags = new StringBuilder();		    				
				    				// Every row, on screen or scrolled off, is bound afresh, and
				    				// the adapter sets its check from checkedTags.
				    				rowCount = listView.getCount();
				            		
				            		for (int i=0; i < rowCount; i++){
				            			// The check sits inside a freshly built row, and its tag
				            			// is the vehicle's Integer _id set by
				            			// ExportVehicleCursorAdapter.bindView.
				            			rowCheck = (CheckedTextView) listView.getAdapter().getView(i, null, listView).findViewById(DriverDiaryViewIds.ctvExportRow);
				            			
				            			if (rowCheck.isChecked() == true) {
				            				selectedNames.append(rowCheck.getText()).append(",");
				            				vehicleTags.append(rowCheck.getTag().toString()).append(",");
				            			}
				            		}
				            		
				            		if (selectedNames.length() > 0) {
				            			// deleteCharAt drops the trailing comma: tags 3 and 7
				            			// build "3,7," and store "3,7".
				            			vehicleIds = vehicleTags.deleteCharAt(vehicleTags.length() - 1).toString();
				            			Global.setProperty("vehicleIds", vehicleIds);
				            			vehiclesText.setText(selectedNames.deleteCharAt(selectedNames.length() - 1).toString());
				            			
				            			// The records label acts as the flag: while it still shows
				            			// its placeholder text, no record types have been chosen
				            			// and export stays disabled.
				            			if (!recordsText.getText().toString().equals(getString(StringResources.export_records_text)))
				            				exportButton.setEnabled(true);
				            		}
				            		else {
				            			// With nothing checked, the placeholder returns and export
				            			// is disabled, while the stored vehicleIds property keeps
				            			// its earlier value.
				            			vehiclesText.setText(getString(StringResources.export_vehicles_text));
				            			exportButton.setEnabled(false);
				            		}
						        	break;
						        	
								case 1:
									vehiclesText = (TextView) getActivity().findViewById(DriverDiaryViewIds.txtExportVehicles);
									recordsText = (TextView) getActivity().findViewById(DriverDiaryViewIds.txtExportRecords);
									exportButton = (Button) getActivity().findViewById(DriverDiaryViewIds.btnExport);
									selectedNames = new StringBuilder();
				    				tableTags = new StringBuilder();		    				
				    				rowCount = listView.getCount();
				            		
				            		for (int i=0; i < rowCount; i++){
				            			rowCheck = (CheckedTextView) listView.getAdapter().getView(i, null, listView).findViewById(DriverDiaryViewIds.ctvExportRow);
				            			
				            			if (rowCheck.isChecked() == true) {
				            				selectedNames.append(rowCheck.getText()).append(",");
				            				// Here the tags are the table name strings from
				            				// csvExportTables.
				            				tableTags.append(rowCheck.getTag()).append(",");
				            			}
				            		}
				            		
				            		if (selectedNames.length() > 0) {
				            			tableNames = tableTags.deleteCharAt(tableTags.length() - 1).toString();
				            			Global.setProperty("tableNames", tableNames);
				            			recordsText.setText(selectedNames.deleteCharAt(selectedNames.length() - 1).toString());
				            			
				            			// Mirrors the vehicle case: export is enabled only if the
				            			// vehicles label has left its placeholder.
				            			if (!vehiclesText.getText().toString().equals(getString(StringResources.export_vehicles_text)))
				            				exportButton.setEnabled(true);
				            		}
				            		else {
				            			recordsText.setText(getString(StringResources.export_records_text));
				            			exportButton.setEnabled(false);
				            		}
				            		break;
							}
						}
					}
				)
				.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						// Cancel only closes the dialog; toggles made before it stay in
						// checkedTags for as long as this fragment lives.
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}
				)
				.create();
    	}
		catch(Exception ex) {
    		// If building fails, the exception is reported and the method falls through to return
    		// null.
    		ACRA.getErrorReporter().handleSilentException(ex);
    	}
		
		return null;
    }
    
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {   	
		// Fetches only vehicles with deleted=0 and showInData=1, sorted by name; _id is required
		// by CursorAdapter, and name is the label bindView shows.
		return new android.support.v4.content.CursorLoader(getActivity(),
				VehiclesColumns.CONTENT_URI,
				new String[] {"_id", "name"},
				"deleted=? AND showInData=?",
				new String[]{"0","1"},
				"name");			
	}
	
	public void swapCursor(android.support.v4.content.Loader<Cursor> loader, Cursor cursor){
		// The support CursorAdapter's swapCursor does not close the old cursor; the loader owns
		// it.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object cursor) {
		swapCursor(loader, (Cursor) cursor);		
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		// Dropping the cursor keeps the adapter from touching one the loader is about to close.
		adapter.swapCursor(null);
	}
}
