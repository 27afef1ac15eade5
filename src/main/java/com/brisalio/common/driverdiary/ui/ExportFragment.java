/*
 * Provides the export screen with three buttons. Two of them open an ExportDialogFragment, with
 * mode 0 and a vehicles title or mode 1 and a records title. The third runs a BackupExporter on a
 * worker thread while a modal progress dialog is shown. A Handler created on the UI thread
 * receives the result code, dismisses the dialog and shows a success or failure toast. If
 * inflating or wiring the layout throws, the error goes to ACRA and no view is returned.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.importer.BackupExporter;

import org.acra.ACRA;

public class ExportFragment extends SherlockFragment
{
	private ViewGroup rootView;
	/**
	 * Both fields hold the transaction and dialog from the most recent button click; each click
	 * replaces them.
	 */
	android.support.v4.app.FragmentTransaction transaction;
	ExportDialogFragment exportDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		try {
		    // Inflated without a parent; the returned view becomes the fragment's root.
		    rootView = (ViewGroup) inflater.inflate(Layout.data_export, null);
			Button btnExportVehicles = (Button) rootView.findViewById(DriverDiaryViewIds.btnExportVehicles);
			Button btnExportRecords = (Button) rootView.findViewById(DriverDiaryViewIds.btnExportRecords);
			Button btnExport = (Button) rootView.findViewById(DriverDiaryViewIds.btnExport);
			btnExportVehicles.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					transaction = getFragmentManager().beginTransaction();
					
					// Create and show the dialog.
					exportDialog = ExportDialogFragment.newInstance(0, StringResources.export_vehicles); 
					// show commits the new transaction itself, so no separate commit is needed.
					exportDialog.show(transaction, "dialogVehicles");					
				}
			});
			btnExportRecords.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					transaction = getFragmentManager().beginTransaction();
					
					// Create and show the dialog.
					exportDialog = ExportDialogFragment.newInstance(1, StringResources.export_records); 
					// Uses the same fragment tag as the vehicles dialog; only the mode number 1
					// and the title differ.
					exportDialog.show(transaction, "dialogVehicles");					
				}
			});
			
			// attach event handler for export
			btnExport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
							    // Indeterminate and not cancelable (true, false), so the user
							    // cannot dismiss it; only the handler below closes it.
							    final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(StringResources.export_progress), true, false);
							    // The handler may run after this fragment has left its activity.
							    final Context context = getActivity().getApplicationContext();
						        // 1st we will start a handler and wait when thread is fishished
						        final Handler handler = new Handler()
						        {
						            // Runs on the UI thread because the handler was created inside
						            // onClick, which is where dismissing the dialog and showing a
						            // toast are allowed.
						            @Override
						            public void handleMessage(Message msg)
						            {
						                dialog.dismiss();
						                // Message 0 means the export ran; 1 that it did not.
						                Toast.makeText(context, context.getString(msg.what == 0 ? StringResources.export_success : StringResources.export_fail),Toast.LENGTH_LONG).show();
						            }
						        };
						        // 2nd we will start a thread, that will start a handler and 
						        // return when there are something to obtain
						        Thread thread = new Thread()
						        {
						            @Override
						            public void run() 
						            {
						              // Starts as the failure code 1 and becomes 0 only after
						              // exportData returns without throwing; unreadable external
						              // storage also leaves it at 1.
						              int result = 1;
						              try
						              {
						                  if (Global.isExternalStorageReadable()) {
					                          // Table names and vehicle ids are read from Global
					                          // properties at the moment the button is pressed.
					                          BackupExporter be = new BackupExporter(context, Global.getProperty("tableNames"), 
					                                  false, Global.getProperty("vehicleIds"), 
					                                  false, null, true, null);
					                          be.exportData();
					                          result = 0;
				                          }
						              }
						              catch (Exception e) {e.printStackTrace();}
						              // Sent after both outcomes, because exceptions are caught
						              // above, so the progress dialog is dismissed whether the
						              // export succeeded or failed.
						              handler.sendEmptyMessage(result);
						            }
						        };
						        // 3rd start threat
						        thread.start();
				}
			});

		} catch(Exception e) {
			// Returning null leaves the fragment without a view instead of crashing the activity.
			ACRA.getErrorReporter().handleSilentException(e);
			return null;
		}
		
		return rootView;
	}

}
