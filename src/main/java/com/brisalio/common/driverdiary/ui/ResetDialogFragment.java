/*
 * Confirmation dialog for wiping data. OK shows a progress dialog, runs a backup, and from the
 * backup callback runs a reset of device and/or server data as chosen in newInstance, then
 * notifies the listener when the reset succeeds. Cancel reports false. Title, message and reset
 * flags are kept in the fragment arguments, so they survive re-creation, while the listener does
 * not.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.tasks.BackupCallback;
import com.brisalio.common.driverdiary.tasks.BackupTask;
import com.brisalio.common.driverdiary.tasks.DataResetTask;
import com.brisalio.common.driverdiary.tasks.ResetListener;

import org.acra.ACRA;

public class ResetDialogFragment extends SherlockDialogFragment {

	/**
	 * Set by the screen that shows the dialog. A dialog recreated after a configuration change
	 * has none, so cancel then reports to no one.
	 */
	protected OnResetListener listener;

	public void setListener(OnResetListener listener) {
		this.listener = listener;
	}

	/**
	 * Title and message are string resource ids. The Boolean flags are unboxed by putBoolean, so
	 * passing null throws NullPointerException.
	 */
	public static ResetDialogFragment newInstance(int title, int message, Boolean resetDevice, Boolean resetServer) {
		ResetDialogFragment frag = new ResetDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		args.putBoolean("resetDevice", resetDevice);
		args.putBoolean("resetServer", resetServer);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// The progress dialog is indeterminate and not cancelable. It is kept
							// in a field so the backup callback can hand it to the reset task
							// after this method returns.
							progressDialog = ProgressDialog.show(getActivity(), "", getString(StringResources.reset_progress), true, false);
							// Reads the settings file named by the menu_settings string in private
							// mode; 120 is used when no backup location has been saved.
							SharedPreferences settings = getActivity().getSharedPreferences(getString(StringResources.menu_settings), 0);
							BackupTask backuptask = new BackupTask(getActivity().getApplicationContext(), null, null, null, true, settings.getInt("backupLocation", 120), null, true);
							backuptask.setCallback(new BackupCallback() {
								@Override
								public void onBackupResult(Boolean success, Context c, String fileName, int action, int errorMsgId) {
									// the reset runs whatever the backup result was
									DataResetTask resetTask = new DataResetTask(c, progressDialog, getArguments().getBoolean("resetDevice"),
											getArguments().getBoolean("resetServer"), false);
									// Only a true result reaches the listener; a failed reset
									// notifies nobody.
									resetTask.setListener(new ResetListener() {
										@Override
										public void onResetResult(Context c, Boolean result) {
											if (result) {
												listener.onResetComplete(true);
											}
										}
									});
									// The reset starts from inside the backup callback, so it
									// always runs after the backup has reported, whether the
									// backup succeeded or failed.
									resetTask.start();
								}
							});
							// Starting the backup starts the whole chain; nothing after this line
							// waits for it.
							backuptask.start();
						} catch (Exception e) {
							ACRA.getErrorReporter().handleSilentException(e);
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (listener != null)
							listener.onResetComplete(false);
						// The dialog is dismissed after notifying, whether or not a listener was
						// set.
						dialog.dismiss();
					}
				}).create();
	}

	ProgressDialog	progressDialog;

}
