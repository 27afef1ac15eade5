/*
 * Offers cloud sync of the app's data. Building the view shows a loading dialog and runs
 * SyncCheckTask, then wires a normal sync button and an overwrite button. Both buttons require
 * mounted external storage and either wifi or a fast mobile network, then chain tasks through
 * callbacks: backup, then sync, with overwrite running a data reset before the backup. A
 * successful sync reloads settings and runs DataMigrator, then either notifies the listener and
 * closes a dialog or finishes the host activity. The single progressDialog field is replaced at
 * each stage and dismissed in onStop, and a login panel replaces the logged-in panel while no user
 * id is stored.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.brisalio.common.driverdiary.DataMigrator;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.SyncHelper;
import com.brisalio.common.driverdiary.tasks.BackupCallback;
import com.brisalio.common.driverdiary.tasks.BackupTask;
import com.brisalio.common.driverdiary.tasks.DataResetTask;
import com.brisalio.common.driverdiary.tasks.ResetListener;
import com.brisalio.common.driverdiary.tasks.SyncCallback;
import com.brisalio.common.driverdiary.tasks.SyncCompleteCallback;
import com.brisalio.common.driverdiary.tasks.SyncCheckTask;
import com.brisalio.common.driverdiary.tasks.SyncTask;

import org.acra.ACRA;

@SuppressWarnings("unused")
public class SyncDialogFragment extends SherlockDialogFragment
{
	/**
	 * Shared by every stage of the chain, and each new stage overwrites it with the dialog it
	 * shows, so onStop only dismisses the most recent one.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds getDialog() as it was when the view was built; it is null when the fragment is
	 * embedded rather than shown as a dialog.
	 */
	Dialog dialog;

    /**
     * Receives the result of a sync started from this dialog
     */
    protected SyncResultCallback listener;

    /**
     * The listener gets (true, 0) after a successful sync and (false, errorCode) after a failed
     * one; a failed backup or reset never reaches it.
     */
    public void setListener(SyncResultCallback errorReportListener)
    {
        listener = errorReportListener;
    }
	
	/**
	 * An empty argument bundle keeps the normal sync button visible.
	 */
	public static SyncDialogFragment newInstance(){
		SyncDialogFragment frag = new SyncDialogFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);			
		return frag;		
	}
	
	/**
	 * Any call to this overload hides the normal sync button, because onCreateView only checks
	 * whether the bundle is empty; newInstance(false) hides it too.
	 */
	public static SyncDialogFragment newInstance(boolean isFirstLoad){
		SyncDialogFragment frag = new SyncDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean("isFirstLoad", isFirstLoad);
		frag.setArguments(args);			
		return frag;		
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onStop(){
		// Dismissing here keeps the progress window from outliving the visible fragment, and
		// nulling it makes the sync-check callback skip its own dismiss.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(Layout.dialog_sync, container, false);
		try{

		// A stored "userId" of "0", or no stored value, means no account is signed in; the
		// credentials section below depends on this.
		final SharedPreferences pref = getSherlockActivity().getSharedPreferences("AccountPrefs", Activity.MODE_PRIVATE);
		dialog = getDialog();
		
		final LinearLayout llSyncLogin = (LinearLayout)view.findViewById(DriverDiaryViewIds.llSyncLogin);
		final LinearLayout llSyncLoggedIn = (LinearLayout)view.findViewById(DriverDiaryViewIds.llSyncLoggedIn);
		
		// Shown before the check starts and dismissed by the check's callback once it reports
		// back.
		progressDialog = ProgressDialog.show(getSherlockActivity(), "", getString(StringResources.loading), true, false);
		SyncCheckTask task = new SyncCheckTask(getSherlockActivity().getApplicationContext(), null);
		task.setCallback(new SyncCallback(){

			@Override
			public void onSyncChecked(Context context, Boolean result, Boolean syncAvailable) {
				if(result){
					if(SyncHelper.getLastSyncDt().equals(getString(StringResources.sync_none)) && syncAvailable){
						//we're ok if we don't have one yet
						result = true;
					}
				}
				if(progressDialog != null){
					progressDialog.dismiss();
				}
			}});
		task.start();		
		
		Button sync = (Button)view.findViewById(DriverDiaryViewIds.btnSyncNormal);
		//the normal sync button is only offered when no arguments were given
		if(!getArguments().isEmpty()){
			sync.setVisibility(View.GONE);
		} else {
			//normal sync
			sync.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//onclick for sync
					if(!Global.isExternalStorageMounted()){
						MessageDialog.newInstance(StringResources.storage_mounted,
								StringResources.storage_mounted_text).
								show(getFragmentManager(), "dialogStorageMounted");
						return;
					}
					
					// Sync is refused without a network, and also on a mobile link that isn't
					// fast. For example, connected but neither on wifi nor fast mobile makes the
					// condition true, so the message is shown.
					if(!Global.isNetworkAvailable() || (
							!Global.isFastMobileNetwork() &&
							!Global.isWifiConnected()
							)){ //we don't want to do this over a slow mobile network
							//don't allow sync without an internet connection
							MessageDialog.newInstance(StringResources.internet_required,
									StringResources.no_internet_wifi_preferred).
									show(getFragmentManager(), "dialogNoInternet");
							return;
					}											
					
					// Replaces the loading dialog reference, and the backup task receives this new
					// dialog.
					progressDialog = ProgressDialog.show(getSherlockActivity(), "", getString(StringResources.backing_up), true, false);
					//back up the data, then sync
					BackupTask backup = new BackupTask(getSherlockActivity(), progressDialog, null,
							null, false, 120, null, true);
					backup.setCallback(new BackupCallback(){
						@Override
						public void onBackupResult(Boolean result, Context context, String fileName, int action, int errorMsgId) {
							// Only a successful backup moves on to sync; on failure this callback
							// starts nothing more.
							if(result){
								//start task to sync with the cloud
								progressDialog = ProgressDialog.show(context, "", getString(StringResources.syncing), true, false);
								// The sync task gets the fragment's current dialog, and its
								// completion callback reports a dialog back as dlg.
								SyncTask sync = new SyncTask(Global.getAppContext(), progressDialog, getDialog(), true, false, null);
								sync.setCallback(new SyncCompleteCallback(){
									@Override
									public void onSyncComplete(Context context,
															   Boolean result, String msg, Dialog dlg, Integer errorCode) {
										try{
										if(result){
											//reload settings before migrating the synced data
											Global.clearSettings();
											Global.loadSettingsFromDb();
											try{
												// Only constructed and never used afterwards; if
												// construction fails, the error is reported and the
												// success handling continues.
												DataMigrator migrator = new DataMigrator(context);
											} catch(Exception ex){
												ACRA.getErrorReporter().handleSilentException(ex);
											}
											// Three outcomes, depending on where the fragment
											// lives: a dialog reported back by SyncTask, the
											// fragment's own dialog, or neither, in which case the
											// fragment is embedded and the host activity is
											// finished with RESULT_OK.
											if(dlg != null){
												if(listener != null){
													listener.onResult(true, 0);
												}
												// The reported dialog is closed only while this
												// fragment still has a dialog of its own.
												if(getDialog() != null) {
													dlg.dismiss();
												}
											} else if(getDialog() != null){

												// Unlike the first branch, this one also sets
												// "reloadHome" before notifying the listener.
												Global.setProperty("reloadHome", "true");
												if(listener != null){
													listener.onResult(true, 0);
												}
												if(getDialog() != null) {
													getDialog().dismiss();
												}
											} else {
												//not shown as a dialog
												if(getTargetFragment() != null){
													// Request code 1 with RESULT_OK is delivered
													// directly to the target fragment before the
													// activity is finished.
													getTargetFragment().onActivityResult(1, Activity.RESULT_OK, null);
													Global.setProperty("reloadHome", "true");
													if(getSherlockActivity() != null) {
														getSherlockActivity().setResult(Activity.RESULT_OK);
														getSherlockActivity().finish();
													}
												} else {				
													Global.setProperty("reloadHome", "true");
													if(getSherlockActivity() != null){
														getSherlockActivity().setResult(Activity.RESULT_OK);
														getSherlockActivity().finish();
													}
												}												
											}					
										} else {
											// On failure only the listener is told, and no dialog
											// is dismissed here.
											if(listener != null){
												listener.onResult(false, errorCode);
											}
										}
										} catch(Exception ex){
											// Any exception during result handling, including one
											// thrown by the listener, is reported silently and the
											// remaining steps are skipped.
											ACRA.getErrorReporter().handleSilentException(ex);
										}										
									}});
								sync.start();
							}
						}});
					backup.start();
				}			
			});
		}
		
		
		TextView btnSyncOverwrite = (TextView)view.findViewById(DriverDiaryViewIds.btnSyncOverwrite);
		//resets the local data, then backs up and syncs
		btnSyncOverwrite.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// These are the same storage and network checks as the normal sync, so a refused
				// overwrite never resets any data.
				if(!Global.isExternalStorageMounted()){
					MessageDialog.newInstance(StringResources.storage_mounted,
							StringResources.storage_mounted_text).
							show(getFragmentManager(), "dialogStorageMounted");
					return;

				}					
								
				if(!Global.isNetworkAvailable() || (
						!Global.isFastMobileNetwork() &&
						!Global.isWifiConnected()
						)){ //we don't want this over a slow mobile network
						//don't allow sync without an internet connection
						MessageDialog.newInstance(StringResources.internet_required,
								StringResources.no_internet_wifi_preferred).
								show(getFragmentManager(), "dialogNoInternet");
						return;
				}					
				// The dialog shown during the reset is labelled as backing up, and it stays in the
				// field that the backup task receives next.
				progressDialog = ProgressDialog.show(getSherlockActivity(), "", getString(StringResources.backing_up), true, false);
				// The three boolean flags are passed through unchanged.
				DataResetTask task = new DataResetTask(Global.getAppContext(),
						progressDialog, false, false, true);
				task.setListener(new ResetListener(){
					@Override
					public void onResetResult(Context context, Boolean result){
						// A failed reset stops the chain here, so no backup or sync is started.
						if(result){
							//back up the data, then sync
							final BackupTask backup = new BackupTask(getSherlockActivity(), progressDialog, null,
									null, false, 120, null, true);
							backup.setCallback(new BackupCallback(){
								@Override
								public void onBackupResult(Boolean result, Context context, String fileName, int action, int errorMsgId) {
									if(result){
										//start task to sync with the cloud
										progressDialog = ProgressDialog.show(context, "", getString(StringResources.syncing), true, false);
										SyncTask sync = new SyncTask(Global.getAppContext(), progressDialog, getDialog(), true, false, null);
										sync.setCallback(new SyncCompleteCallback(){
											@Override
											public void onSyncComplete(Context context,
																	   Boolean result, String msg, Dialog dlg, Integer errorCode) {
												try{
												// Result handling mirrors the normal sync above:
												// reload settings, run DataMigrator, then notify the
												// listener and close a dialog or finish the
												// activity, depending on where the fragment is
												// shown.
												if(result){
													//reload settings before migrating the synced data
													Global.clearSettings();
													Global.loadSettingsFromDb();
													try{
														DataMigrator migrator = new DataMigrator(context);
													} catch(Exception ex){
														ACRA.getErrorReporter().handleSilentException(ex);
													}
													if(dlg != null){
														if(listener != null){
															listener.onResult(true, 0);
														}
														if(getDialog() != null){
															dlg.dismiss();

														}
														
													} else if(getDialog() != null){
														Global.setProperty("reloadHome", "true");
														if(listener != null){
															listener.onResult(true, 0);
														}
														if(getDialog() != null){
															getDialog().dismiss();
														}
													} else {
														//not shown as a dialog
														if(getTargetFragment() != null){
															getTargetFragment().onActivityResult(1, Activity.RESULT_OK, null);
															Global.setProperty("reloadHome", "true");
															if(getSherlockActivity() != null) {
																getSherlockActivity().setResult(Activity.RESULT_OK);
																getSherlockActivity().finish();
															}
														} else {
															Global.setProperty("reloadHome", "true");
															if(getSherlockActivity() != null) {
																getSherlockActivity().setResult(Activity.RESULT_OK);
																getSherlockActivity().finish();
															}
														}
													}
												} else {
													if(listener != null){
														listener.onResult(false, errorCode);
													}
												}
												} catch(Exception ex){
													ACRA.getErrorReporter().handleSilentException(ex);
												}
											}});
										sync.start();	
									}
								}});
						    backup.start();
						}
					}});
				task.start();					
			}			
		});		
		//////////////////////credentials things/////////////////////
		
		if(pref.getString("userId", "0").equals("0")){
			llSyncLogin.setVisibility(View.VISIBLE);
			llSyncLoggedIn.setVisibility(View.GONE);
			Button btnLogin = (Button)view.findViewById(DriverDiaryViewIds.btnSyncLogin);
			btnLogin.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//show login dialog
					LoginDialog login = LoginDialog.newInstance();
					// Only a successful login swaps the panels; a failure leaves the login panel
					// showing.
					login.setListener(new LoginCallback(){
						@Override
						public void onResult(Boolean success) {
							if(success){
								llSyncLogin.setVisibility(View.GONE);
								llSyncLoggedIn.setVisibility(View.VISIBLE);
							}
						}});
					// Shown through the activity's support fragment manager.
					login.show(getSherlockActivity().getSupportFragmentManager(), "login");
				}});
		} else {
			llSyncLogin.setVisibility(View.GONE);
			llSyncLoggedIn.setVisibility(View.VISIBLE);
		}
		
		// getDialog() is null when the fragment is embedded, so these dialog-only settings are
		// skipped then.
		if(getDialog() != null){
			getDialog().setTitle(StringResources.sync_title);
			getDialog().setCancelable(true);
			getDialog().setCanceledOnTouchOutside(true);
		}
		} catch (Exception e){
			// Any failure while building is reported silently and the view is still returned,
			// possibly with some buttons not wired.
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return view;
	}



}
