/*
 * Lets the user link or unlink a Dropbox account through the Dropbox Android auth session.
 * onCreate builds the session from DropboxAccount and reads whether it is linked, and onCreateView
 * sets the button and status texts from that flag. Linking starts the external authentication
 * flow. onResume picks up its outcome when the user returns, saves the token pair and switches to
 * the linked state. Unlinking clears the session and the stored credentials and resets the backup
 * location preference.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DropboxAccount;

import org.acra.ACRA;

/**
 * Links or unlinks the Dropbox account
 */
public class DropboxAccountDialog extends SherlockDialogFragment {

	/**
	 * Built in onCreate, which the fragment lifecycle runs before onCreateView and onResume, both
	 * of which read the auth session through it.
	 */
	DropboxAPI<AndroidAuthSession> session;
	/**
	 * This starting value is replaced in onCreate by the session's own linked state.
	 */
	Boolean linked = false;
	private Button linkButton;
	private TextView statusText;
	
    public static DropboxAccountDialog newInstance() {
    	DropboxAccountDialog frag = new DropboxAccountDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates an AndroidAuthSession which holds the current session
        AndroidAuthSession sess = DropboxAccount.buildSession();
        session = new DropboxAPI<AndroidAuthSession>(sess);
        linked = session.getSession().isLinked();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(Layout.dialog_accounts, container, false);
		
		try {
			statusText = (TextView)view.findViewById(DriverDiaryViewIds.txtAccountLink);
			linkButton = (Button)view.findViewById(DriverDiaryViewIds.btnAccount);
			linkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// startAuthentication leaves the app for the Dropbox flow; the outcome is
					// handled in onResume, not here.
					if(!linked) {
						//Attempt to start Dropbox authentication
						session.getSession().startAuthentication(getActivity());
					} else {
						unlink();
					}
					
					session.getSession().unlink();
				}
			});
			
			if(!linked) {
				linkButton.setText(StringResources.dropbox_link);
				statusText.setText(StringResources.dropbox_unlinked);
			} else {
				linkButton.setText(StringResources.dropbox_unlink);
				statusText.setText(StringResources.dropbox_linked);
			}
			
			TextView descText = (TextView)view.findViewById(DriverDiaryViewIds.txtAccountDesc);
			descText.setText(StringResources.dropbox_desc);
			
			if(getDialog() != null) {
				getDialog().setTitle(StringResources.dropbox_title);
			}
			
		} catch (Exception e){
			ACRA.getErrorReporter().handleSilentException(e);
		}
        return view;
	}
	
	/**
	 * After this method runs, both the session and the stored credentials are cleared and the view
	 * shows the unlinked state.
	 */
	final void unlink() {
        // Remove credentials from the session
        session.getSession().unlink();

        // Clear the stored keys
        DropboxAccount.clearCredentials();

        linked = false;

        // Change UI state to display logged out version
        linkButton.setText(StringResources.dropbox_link);
        statusText.setText(StringResources.dropbox_unlinked);
		
        //Reset the backup location setting
		SharedPreferences settings = getSherlockActivity().getSharedPreferences(getString(StringResources.menu_settings), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Overwrites any stored backupLocation with the fixed value 120; commit writes
		// synchronously before returning.
		editor.putInt("backupLocation", 120);
		editor.commit();
	
		Toast.makeText(getSherlockActivity(), StringResources.dropbox_unlink_success, Toast.LENGTH_SHORT).show();
    }
	
	/**
     * Handles the result of Dropbox authentication on return
     */
    @Override
    public void onResume() {
        super.onResume();

        // Handle authentication response after returning from remote auth
        AndroidAuthSession sess = session.getSession();
        // Resumes with no completed Dropbox flow pending skip this block and change nothing.
        if (sess.authenticationSuccessful()) {
            try {
                // Complete the authentication
                sess.finishAuthentication();
                com.dropbox.client2.session.AccessTokenPair tokens = sess.getAccessTokenPair();

                // Save the credentials
		        DropboxAccount.saveCredentials(tokens.key, tokens.secret);
                                                
                linked = true;

                // Adjust the UI and show success msg
                linkButton.setText(StringResources.dropbox_unlink);
                statusText.setText(StringResources.dropbox_linked);
				Toast.makeText(getSherlockActivity(), StringResources.dropbox_link_success, Toast.LENGTH_SHORT).show();
                
            } catch (IllegalStateException e) {
				// If completion fails, the exception is reported and the linked flag and the texts
				// stay as they were.
				ACRA.getErrorReporter().handleSilentException(e);
            }
        }
    }
}
