/*
 * Shows technical service bulletins for one vehicle's model year in an expandable list. onCreate
 * resolves the model year, and onCreateView builds the list with an empty-state text and then
 * calls loadBulletins, which runs ServiceBulletinFetcher behind a progress dialog. The fetch
 * callback wraps a BulletinAdapter in a SlideExpandableListAdapter only if the list it started
 * with is still the current one. onDestroyView dismisses the progress dialog and clears listView,
 * so a result that arrives after that is dropped.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.tasks.BulletinCallback;
import com.brisalio.common.driverdiary.tasks.ServiceBulletinFetcher;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import org.acra.ACRA;

public class VehicleBulletinDialogFragment extends SherlockDialogFragment
{
	    /**
	     * Stays null if resolving the model year throws in onCreate, and it is passed to the
	     * fetcher as it is.
	     */
	    private String modelYearId;
	    private String vehicleId;
	    ListView listView;
	    BulletinAdapter adapter;
	    ProgressDialog progressDialog;
	    
	    public static VehicleBulletinDialogFragment newInstance(String vehicleId) {
	    	VehicleBulletinDialogFragment frag = new VehicleBulletinDialogFragment();
	        Bundle args = new Bundle();
	        args.putString("vehicleId", vehicleId);
	        frag.setArguments(args);
	        return frag;
	    }
	 
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        try{
		        // An empty or missing vehicleId falls back to the vehicle stored in the
		        // "currentVehicleId" property.
		        vehicleId = getArguments().getString("vehicleId");
		        if(!TextUtils.isEmpty(vehicleId)){
		            modelYearId = Global.getModelYear(vehicleId);
		        } else {
		            modelYearId = Global.getModelYear(Global.getProperty("currentVehicleId"));
		        }
	        } catch(Exception e){
				ACRA.getErrorReporter().handleSilentException(e);
			}
	    }
	 
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {

	        listView = new ListView(getSherlockActivity());
	        TextView tv = new TextView(getSherlockActivity());
	        tv.setLayoutParams(new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        tv.setText(StringResources.tsb_empty);
	        // The empty-state text is added to container when there is one.
	        // setEmptyView shows that text while the list has no items.
	        if(container != null){
	            container.addView(tv);
	        }
	        listView.setEmptyView(tv);
	        if(getDialog() != null){
	            getDialog().setTitle(StringResources.tsbs);
	            getDialog().setCancelable(true);
	            getDialog().setCanceledOnTouchOutside(true);
	        }
	        loadBulletins();
	        return listView;
	    }
	 
	    private void loadBulletins(){
	        // Shown as not cancelable, so it stays up until the fetch callback or onDestroyView
	        // dismisses it.
	        final ProgressDialog dialog = ProgressDialog.show(getSherlockActivity(), "", getString(StringResources.loading), true, false);
	        progressDialog = dialog;
	        // Captured so the callback can tell whether this view is still alive. onDestroyView
	        // sets listView to null and a recreated view creates a new ListView, so in either case
	        // the comparison fails.
	        final ListView list = listView;

	        ServiceBulletinFetcher fetcher = new ServiceBulletinFetcher(getSherlockActivity(), null, null, modelYearId);
	        fetcher.setCallback(new BulletinCallback(){
				@Override
				public void onResult(Boolean success, Context context,
						String bulletins) {
					if(success && list == listView){
						adapter = new BulletinAdapter(VehicleBulletinDialogFragment.this, context, bulletins);
						SlideExpandableListAdapter expandableAdapter = new SlideExpandableListAdapter(adapter, DriverDiaryViewIds.llTSBRow, DriverDiaryViewIds.llTSBExpand);
						listView.setAdapter(expandableAdapter);
						// The progress dialog is dismissed on both paths, so a failed or stale
						// fetch still closes it.
						dialog.dismiss();
					} else {
						dialog.dismiss();
					}
				}});
	        fetcher.start();
	    }

	    @Override
	    public void onDestroyView() {
	        // Covers a fetch that is still running when the view goes away, and clearing listView
	        // makes that fetch's callback skip setting an adapter.
	        if(progressDialog != null){
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
	        listView = null;
	        super.onDestroyView();
	    }
}
