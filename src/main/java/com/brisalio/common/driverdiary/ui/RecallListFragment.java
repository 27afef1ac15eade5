package com.brisalio.common.driverdiary.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.tasks.RecallRepositoryTask;

import org.acra.ACRA;

/**
 * Dialog fragment that displays recall information.
 */

public class RecallListFragment extends SherlockDialogFragment {

	 /**
	  * These fields are package-visible so that RecallsLoadListener can set the adapter and close
	  * progressDialog when loading ends.
	  */
	 ListView listView;
     RecallAdapter adapter;
     private String modelYearId;
     private String vehicleId;
     ProgressDialog progressDialog;
	
     /** 
      * Instantiates a new RecallListFragment
      * @param vehicleId id of the vehicle to display recalls
      * @return fragment
      */

	public static RecallListFragment newInstance(final String vehicleId) {
		
		final RecallListFragment dialog = new RecallListFragment();
		
		final Bundle args = new Bundle();
        args.putString("vehicleId", vehicleId);
        dialog.setArguments(args);
        
		return dialog;
	}
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A vehicleId that is null or empty falls back to the "currentVehicleId" property. If an
        // exception occurs it is reported silently and modelYearId stays null.
        try {
	        // If a vehicleId was passed in, load recalls for that vehicle, otherwise load based opon
	        // the current vehicle
	        vehicleId = getArguments().getString("vehicleId");
	
	        // Convert the vehicle string to a recall code
	        if (!TextUtils.isEmpty(vehicleId)) {
                modelYearId = Global.getModelYear(vehicleId);
            } else {
                modelYearId = Global.getModelYear(Global.getProperty("currentVehicleId"));
	        }
        } catch (Exception e){
            ACRA.getErrorReporter().handleSilentException(e);
        }
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		// The list is built in code. The empty-view text shows until the list has an adapter with
		// rows.
		listView = new ListView(getSherlockActivity());
		
		// Build a message to display if there are no recalls
		final TextView emptyTextView = new TextView(getSherlockActivity());
		emptyTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		emptyTextView.setText(StringResources.recall_empty);
		if (container != null) {
			container.addView(emptyTextView);
		}
		listView.setEmptyView(emptyTextView);
		
		// getDialog is null when the fragment is embedded rather than shown as a dialog, so these
		// settings apply only in dialog mode.
		if (getDialog() != null) {
			getDialog().setTitle(StringResources.recalls);
			getDialog().setCancelable(true);
			getDialog().setCanceledOnTouchOutside(true);
		}
		// Loading starts on every onCreateView, so recreating the view loads the recalls again.
		loadRecalls();
		return listView;
	}

	/**
	 * Load the recalls for this dialog
	 */
	private void loadRecalls() {
		// Show a dialog indicating that the app is loading recalls
        progressDialog = ProgressDialog.show(getSherlockActivity(), "", getString(StringResources.loading), true, false);
		// The progress dialog can't be cancelled by the user and stays until RecallsLoadListener
		// or onDestroyView dismisses it. modelYearId is null if onCreate failed.
		RecallRepositoryTask recallRepositoryTask = new RecallRepositoryTask(getSherlockActivity(), null, null, modelYearId);
        recallRepositoryTask.setListener(new RecallsLoadListener(this));
		recallRepositoryTask.start();
	}

	@Override
	public void onDestroyView() {
		// A fetch still running would leave its progress dialog on a closed screen; a new view
		// starts a new fetch.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroyView();
	}
}
