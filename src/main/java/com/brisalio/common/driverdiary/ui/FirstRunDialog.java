/*
 * Builds the first-run dialog, which offers to add a vehicle, restore a backup or, for pro
 * accounts, sync data. It creates the app's files and backup directories when external storage is
 * readable, and disables the restore option when no backups are listed. After a successful restore
 * or sync it notifies the shared vehicle listener and then closes. Setup failures are reported to
 * ACRA, and the method then returns null.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.common.driverdiary.storage.FileUtils;

import org.acra.ACRA;

import java.io.File;

/**
 * Handles the first run dialog
 */
public class FirstRunDialog extends SherlockDialogFragment {
	
	private View dialogView;
	private LayoutInflater inflater;
	private Button button;
	private TextView noBackupsText;

	public static FirstRunDialog newInstance(int title) {
		FirstRunDialog frag = new FirstRunDialog();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);

		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		
		try{
			super.onCreateDialog(savedInstanceState);
			
			int title = getArguments().getInt("title");

			inflater = (LayoutInflater) getActivity().getSystemService(
					Service.LAYOUT_INFLATER_SERVICE);
			dialogView = inflater.inflate(Layout.dialog_first, null);
			
			// The directories are created only when storage is readable; otherwise this step is
			// skipped without error.
			if (Global.isExternalStorageReadable()) {
				ensureDirectories();
			}
			
			// The button field is reused for each button in turn, so each listener must be
			// attached straight after its own lookup.
			button = (Button)dialogView.findViewById(DriverDiaryViewIds.btnFirstAddVehicle);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent vehicleActivity = new Intent();
					vehicleActivity.putExtra("firstLoad", true);
					// The vehicle screen is launched with firstLoad set and an id of -1, and this
					// dialog closes once the launch is requested.
					vehicleActivity.putExtra("id", (long) -1);
					vehicleActivity.setClass(getActivity(), VehicleAddActivity.class);
					startActivity(vehicleActivity);
					dismiss();
				}
			});
			
			button = (Button)dialogView.findViewById(DriverDiaryViewIds.btnFirstRestoreData);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// true is passed to RestoreDialog.newInstance. A successful restore notifies
					// the vehicle listener and closes this dialog; a failed one leaves it open.
					RestoreDialog restoreDialog = RestoreDialog.newInstance(true);
					restoreDialog.setListener(new BooleanCallback() {
						
						@Override
						public void onResult(Boolean success) {
							if(success){
								Global.vehicleListener.onVehicleChanged(true);
								//Dismiss the first run dialog
								getDialog().dismiss();
							}							
						}
					});
					restoreDialog.show(getSherlockActivity().getSupportFragmentManager(), "restore");
				}
			});
			
			// At this point button still refers to the restore button, so an empty backup list
			// disables restore and shows the no-backups text.
			if(BackupHelper.listBackupFiles(getSherlockActivity()).isEmpty()) {
				button.setEnabled(false);
				noBackupsText = (TextView)dialogView.findViewById(DriverDiaryViewIds.txtFirstRestoreDataNoBackups);
				noBackupsText.setVisibility(View.VISIBLE);
			}
			
			// The sync section is made visible only for pro accounts, and its button is wired only
			// in that case.
			if(Global.isProAccount()) {
				LinearLayout firstSyncView = (LinearLayout)dialogView.findViewById(DriverDiaryViewIds.llFirstSync);
				firstSyncView.setVisibility(View.VISIBLE);
				
				button = (Button)dialogView.findViewById(DriverDiaryViewIds.btnFirstSyncData);
				button.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						SyncDialogFragment syncDialog = SyncDialogFragment.newInstance(true);
						// A failed sync shows a message dialog carrying the returned error code
						// and leaves this dialog open.
						syncDialog.setListener(new SyncResultCallback() {
							
							@Override
							public void onResult(Boolean complete, Integer error) {
								if(complete){
									Global.vehicleListener.onVehicleChanged(true);
									if(getDialog() != null){
										getDialog().dismiss();
									}
								}else{
									MessageDialog newFragment = MessageDialog
											.newInstance(StringResources.sync_error, error);

									newFragment.show(getSherlockActivity().getSupportFragmentManager(), "syncError");
								}
							}
						});

						syncDialog.show(getSherlockActivity().getSupportFragmentManager(), "sync");
					}		
				});
			}

			// No buttons are added, so the dialog closes only through the handlers above or by
			// being cancelled.
			dialog = new AlertDialog.Builder(getActivity()).setTitle(title)
					.setView(dialogView).create();
		}catch(Exception e){
			dialog = null;
			ACRA.getErrorReporter().handleSilentException(e);
		}
		
		return dialog;
	}

	/**
	 * Ensure that the required directories exist.
	 */
	private void ensureDirectories() {
		File backupDir;

		// The files directory is created before the backup directory. mkdirs also creates any
		// missing parent directories, and its boolean result is not checked.
		backupDir = FileUtils.getFilesDir();

		if (!backupDir.exists()) {
			backupDir.mkdirs();
		}

		backupDir = FileUtils.getBackupDir();

		if (!backupDir.exists()) {
			backupDir.mkdirs();
		}
	}
}
