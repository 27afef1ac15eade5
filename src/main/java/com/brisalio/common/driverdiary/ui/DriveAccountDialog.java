/*
 * Lets the user link or unlink a Google Drive account, keeping the button and status texts in step
 * with the linked flag. Linking opens the account chooser. The chosen name is then saved through
 * DriveHelper, and a background Drive API call tests access; a recoverable auth error from that
 * call leads to a consent screen. Results come back through onActivityResult and through callbacks
 * that onResume registers with DriveHelper, which update the flag, the texts and any progress
 * dialog. Unlinking asks DriveHelper to clear the account; the logout callback, when fired,
 * refreshes the view.
 */
package com.brisalio.common.driverdiary.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BooleanCallback;
import com.brisalio.common.driverdiary.helpers.BooleanListener;
import com.brisalio.common.driverdiary.helpers.DriveHelper;
import com.brisalio.common.driverdiary.helpers.GetTokenTask;

import org.acra.ACRA;

import java.util.Arrays;

/**
 * Links or unlinks the Google Drive account
 */
public class DriveAccountDialog extends SherlockDialogFragment {
	ProgressDialog progressDialog;
	GoogleAccountCredential credential;
	/**
	 * Starts false and follows the texts shown.
	 */
	Boolean linked = false;
	Button actionButton;
	TextView linkText;
    private TextView descText;
	
    public static DriveAccountDialog newInstance() {
    	DriveAccountDialog frag = new DriveAccountDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(Layout.dialog_accounts, container, false);
		
		try {
		
			linkText = (TextView)view.findViewById(DriverDiaryViewIds.txtAccountLink);
			actionButton = (Button)view.findViewById(DriverDiaryViewIds.btnAccount);

			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The branch follows linked, which the setup below, onActivityResult and the
					// DriveHelper callbacks set alongside the texts.
					if(!linked) {
						// Show dialog to choose account
						credential = GoogleAccountCredential.usingOAuth2(getSherlockActivity(), Arrays.asList("https://www.googleapis.com/auth/drive.file"));
						// Request code 623 routes the chooser's result to the first case in
						// onActivityResult.
						startActivityForResult(credential.newChooseAccountIntent(), 623);
					} else {
						//Clear credentials
						DriveHelper.clearAccount();
					}
				}	
			});

			// Check whether we have previously selected an account.
			if(DriveHelper.getAccount() == null || (DriveHelper.getAccount() != null && DriveHelper.getAccountName() == null)) {
				// Kick off async task
				new GetTokenTask(getSherlockActivity()).execute();
			} else {
				// Reached only when both an account and an account name are stored, so the view
				// opens in the linked state. When the GetTokenTask path runs instead, the texts
				// stay as the layout defines them until a DriveHelper callback updates them.
				if(DriveHelper.getAccount() != null && DriveHelper.getAccountName() != null) {
					linked = true;
					actionButton.setText(StringResources.drive_unlink);
					linkText.setText(StringResources.drive_linked);
				} else {
					actionButton.setText(StringResources.drive_link);
					linkText.setText(StringResources.drive_unlinked);
				}
			}
			
			descText = (TextView)view.findViewById(DriverDiaryViewIds.txtAccountDesc);
			descText.setText(StringResources.drive_desc);
			
			// getDialog is null when the fragment is embedded, so the title is set only in dialog
			// mode.
			if(getDialog() != null) {
				getDialog().setTitle(StringResources.drive_title);
			}
			
		} catch (Exception e){
			ACRA.getErrorReporter().handleSilentException(e);
		}
        return view;
	}
	
	/**
     * Registers listeners for the Drive authorisation and logout results
     */
    @Override
    public void onResume() {
        super.onResume();

        // The callbacks are registered on each resume, so results delivered while this fragment is
        // active update this instance's views.
        DriveHelper.setAuthListener(new BooleanCallback() {
            @Override
            public void onResult(Boolean result) {
                if(result) {
                    // A successful auth counts as linked only once DriveHelper holds an account
                    // name; for example, a true result with no stored name still shows the
                    // unlinked texts.
                    linked = DriveHelper.getAccountName() != null;

                    if(!linked) {
                        actionButton.setText(StringResources.drive_link);
                        linkText.setText(StringResources.drive_unlinked);
                    } else {
                        actionButton.setText(StringResources.drive_unlink);
                        linkText.setText(StringResources.drive_linked);
                    }
                } else {
                    //Not authorised, show the unlinked state
                    linked = false;
                    actionButton.setText(StringResources.drive_link);
                    linkText.setText(StringResources.drive_unlinked);
                }

                // Closes a progress dialog only if one exists and is still on screen.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        // A failed logout leaves linked and the texts unchanged and only shows an error toast.
        DriveHelper.setLogoutListener(new BooleanListener() {
            @Override
            public void onResult(Boolean result) {
                if(result) {
                    linked = false;
                    actionButton.setText(StringResources.drive_link);
                    linkText.setText(StringResources.drive_unlinked);
                    Toast.makeText(getSherlockActivity(), StringResources.drive_unlinked, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getSherlockActivity(), StringResources.drive_unlinked_error, Toast.LENGTH_SHORT).show();
                }

                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Fetched once here and used by the toasts in the authorisation case.
		SherlockFragmentActivity activity = getSherlockActivity();
		switch(requestCode) {
		case 623: { // account chosen
			// The chooser returns the account name as an AccountManager extra. A cancelled
			// chooser, or a result with no extras, leaves the saved account and the view
			// unchanged.
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					DriveHelper.saveAccount(accountName);
					
					try {
						// The about request does network I/O, so it runs on its own thread instead
						// of the main thread. Its response is discarded; it serves only to test
						// access with the saved account.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									DriveHelper.getDrive().about().get().execute();
								} catch (UserRecoverableAuthIOException e) {
									// A recoverable auth error carries a consent intent, and the
									// result of that screen comes back as request code 624.
									startActivityForResult(e.getIntent(), 624);
								} catch (Exception e) {
									// Other failures are reported, and the view keeps its current
									// state.
									ACRA.getErrorReporter().handleSilentException(e);
								}
							}
						}).start();
					} catch (Exception e) {
						ACRA.getErrorReporter().handleSilentException(e);
					}
				}
			}
			break;
		}
		case 624: { // authorisation result
			// Only RESULT_OK counts as consent. Any other result clears the saved account, shows
			// the unlinked texts and leaves linked as it was.
			if (resultCode == Activity.RESULT_OK) {
				linked = true;
				actionButton.setText(StringResources.drive_unlink);
				linkText.setText(StringResources.drive_linked);
				Toast.makeText(activity, StringResources.drive_link_success, Toast.LENGTH_SHORT).show();
			} else {
				actionButton.setText(StringResources.drive_link);
				linkText.setText(StringResources.drive_unlinked);
				DriveHelper.clearAccount();
				Toast.makeText(activity, StringResources.drive_link_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}
}
