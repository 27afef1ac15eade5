/*
 * Lets the user pick a backup target (device, Dropbox, Google Drive or Box) and start a backup.
 * onCreate reads the saved target from preferences, registers the Box and Drive auth callbacks,
 * and begins any sign-in that target needs. onCreateView gives each radio button its own listener;
 * these update the shared backupLocation and dropboxSession fields, which BackupStartListener
 * passes to BackupTask. Sign-in results come back through onActivityResult with request codes 620
 * (Box OAuth), 623 (Drive account chooser) and 624 (Drive permission recovery). onResume finishes
 * a Dropbox sign-in.
 */
package com.brisalio.common.driverdiary.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.common.driverdiary.helpers.BoxLoginTask;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.DriveHelper;
import com.brisalio.common.driverdiary.helpers.DropboxAccount;
import com.brisalio.common.driverdiary.helpers.GetTokenTask;

import org.acra.ACRA;

public class BackupDialog extends SherlockDialogFragment {
	/**
	 * Returns a dialog with an empty arguments bundle; the backup target comes from preferences in
	 * onCreate.
	 */
	public static BackupDialog newInstance(Integer target) {
		BackupDialog frag = new BackupDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Assigned only in onCreate for target 121 or by BackupDropboxClickListener; onResume reads
	 * its session when backupLocation is 121, and BackupTask receives it even when it is null.
	 */
	DropboxAPI<AndroidAuthSession> dropboxSession;
	// 120 = device, 121 = Dropbox, 122 = Google Drive, 123 = Box
	int backupLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences appPreferences = getSherlockActivity().getSharedPreferences(getString(StringResources.menu_settings), Context.MODE_PRIVATE);
		// Preferences are opened under the name held by the menu_settings string; a missing key
		// yields 120, the device target.
		backupLocation = appPreferences.getInt("backupLocation", 120);
		
		// Both callbacks are registered before any login or token task below is started.
		BoxAccount.setAuthListener(new BackupBoxAuthCallback(this));
		DriveHelper.setAuthListener(new BackupDriveAccountCallback(this));
		
		switch(backupLocation) {
		case 123:
			try {
				if(BoxAccount.getClient() == null) {
					new BoxLoginTask(getSherlockActivity()).execute();
				}
			} catch(Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
			}
			break;
		case 121:
			AndroidAuthSession session = DropboxAccount.buildSession();
			dropboxSession = new DropboxAPI<AndroidAuthSession>(session);
			// An unlinked session starts Dropbox sign-in here; onResume completes it once the user
			// returns to this fragment.
			if(!dropboxSession.getSession().isLinked()) {
				dropboxSession.getSession().startAuthentication(getSherlockActivity());
			}
			break;
		case 122:
			try {
				// A token task runs when either the Drive account or its account name is missing.
				if(DriveHelper.getAccount() == null || DriveHelper.getAccountName() == null) {
					new GetTokenTask(getSherlockActivity()).execute();
				}
			} catch(Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Layout.dialog_backup, container, false);
		RadioButton rbDropbox = (RadioButton) v.findViewById(DriverDiaryViewIds.rbBackupDropbox);
		RadioButton rbDrive = (RadioButton) v.findViewById(DriverDiaryViewIds.rbBackupDrive);
		RadioButton rbBox = (RadioButton) v.findViewById(DriverDiaryViewIds.rbBackupBox);
		RadioButton rbDevice = (RadioButton) v.findViewById(DriverDiaryViewIds.rbBackupDevice);
		final TextView txtPath = (TextView) v.findViewById(DriverDiaryViewIds.txtBackupLocation);
		
		try {
			// Fixed once per view creation and shared by the file name label and
			// BackupStartListener: the dd_bu_ prefix, then the result of randomSuffix(4), then
			// .ddb2.
			final String backupFileName = "dd_bu_" + DateUtils.randomSuffix(4) + ".ddb2"; 
			
			rbDevice.setOnClickListener(new BackupDeviceClickListener(this, rbDropbox, rbBox, rbDrive, txtPath));
			
			// The cloud buttons are made visible and given listeners only for pro accounts;
			// otherwise only the device button has a listener.
			if(Global.isProAccount()) {
				rbBox.setVisibility(View.VISIBLE);
				rbBox.setOnClickListener(new BackupBoxClickListener(this, rbDropbox, rbDevice, rbDrive, txtPath));
				
				rbDropbox.setVisibility(View.VISIBLE);
				rbDropbox.setOnClickListener(new BackupDropboxClickListener(this, rbBox, rbDevice, rbDrive, txtPath));
				
				rbDrive.setVisibility(View.VISIBLE);
				rbDrive.setOnClickListener(new BackupDriveClickListener(this, rbBox, rbDropbox, rbDevice, txtPath));
			}
			
			switch(backupLocation) {
			case 123:
				rbBox.setChecked(true);
				break;
			case 122:
				rbDrive.setChecked(true);
				break;
			case 121:
				rbDropbox.setChecked(true);
				break;
			case 120:
			default:
				rbDevice.setChecked(true);
				break;
			};
			
			final TextView fileNameText = (TextView) v.findViewById(DriverDiaryViewIds.txtBackupFile);
			fileNameText.setText("Backup File Name: " + backupFileName);
			
			CheckBox excludeFiles = (CheckBox) v.findViewById(DriverDiaryViewIds.cbBackupExcludeFiles);
			// Only pro accounts see the exclude-files box; BackupStartListener passes true for
			// everyone else.
			if(Global.isProAccount()) {
				excludeFiles.setVisibility(View.VISIBLE);
			}
			
			Button btnBackup = (Button) v.findViewById(DriverDiaryViewIds.btnBackup);
			btnBackup.setOnClickListener(new BackupStartListener(this, backupFileName, excludeFiles));
	
			if(getDialog() != null) {
				getDialog().setTitle(StringResources.backup_title);
			}
		} catch(Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 620:
			if(resultCode == Activity.RESULT_CANCELED) {
				// A cancelled OAuth screen takes its error text from the exception extra and shows
				// it in a long toast.
				String errorText = data.getStringExtra("exception");
				Toast.makeText(getSherlockActivity(), getSherlockActivity().getString(StringResources.box_link_fail) + " (" + errorText + ")", Toast.LENGTH_LONG).show();
			} else {
				// Success authenticates a new client with the returned OAuth data, attaches a
				// refresh listener that saves renewed tokens, and stores the client as the shared
				// BoxAccount client.
				BoxAndroidOAuthData oauthData = (BoxAndroidOAuthData) data.getParcelableExtra("boxAndroidClient_oauth");
				BoxAndroidClient client = new BoxAndroidClient(getString(StringResources.box_client_id), getString(StringResources.box_client_secret), null, null);
				client.authenticate(oauthData);
				client.addOAuthRefreshListener(new BackupBoxRefreshListener(this));
				BoxAccount.setClient(client);
				Toast.makeText(getSherlockActivity(), StringResources.box_link_success, Toast.LENGTH_SHORT).show();
			}
			break;
		case 623:
			// The account picked in the chooser that BackupDriveAccountCallback opened is saved
			// only when the result is OK and carries extras and a non-null name.
			if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if(accountName != null) {
					DriveHelper.saveAccount(accountName);
				}
			}
			break;
		case 624:
			// Request 624 comes from DriveAboutRunnable after a recoverable auth error; any result
			// other than OK clears the saved Drive account.
			if(resultCode == Activity.RESULT_OK) {
				Toast.makeText(getSherlockActivity(), StringResources.drive_link_success, Toast.LENGTH_SHORT).show();
			} else {
				DriveHelper.clearAccount();
				Toast.makeText(getSherlockActivity(), StringResources.drive_link_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Only the Dropbox target is handled here. When the session reports a successful
		// authentication, it is finished and the key and secret of its token pair are saved
		// through DropboxAccount.
		if(backupLocation == 121) {
			AndroidAuthSession session = dropboxSession.getSession();
			
	        if (session.authenticationSuccessful()) {
	            try {
	                session.finishAuthentication();

	                AccessTokenPair tokens = session.getAccessTokenPair();
	                DropboxAccount.saveCredentials(tokens.key, tokens.secret);
	            } catch (IllegalStateException e) {
					// An IllegalStateException while finishing is reported silently, and the
					// credentials stay unsaved.
					ACRA.getErrorReporter().handleSilentException(e);
	            }
	        }
		}
	}
}
