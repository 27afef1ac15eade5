/*
 * Shows the Box account link status and one button that either links or unlinks the account.
 * onCreateView sets the texts from the current BoxAccount client, or starts a BoxLoginTask when
 * there is no authenticated client. The callbacks registered in onResume later update the same
 * button, status text and isLinked flag. Linking goes through AccountLinkClickListener, which
 * opens the OAuth screen with request 620. onActivityResult then turns the returned data into a
 * BoxAndroidClient and stores it in BoxAccount.
 */
package com.brisalio.common.driverdiary.ui;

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
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.common.driverdiary.helpers.BoxLoginTask;

import org.acra.ACRA;

public class AccountLinkDialog extends SherlockDialogFragment {
	public static AccountLinkDialog newInstance() {
		AccountLinkDialog frag = new AccountLinkDialog();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}
	
	TextView linkStatusText;
	private TextView descText;
	Button linkButton;
	/**
	 * Decides what the button does. It starts false and is updated whenever the texts change.
	 */
	Boolean isLinked = false;
	
	public AccountLinkDialog() {
		super();
	}
	
	/**
	 * Read by AccountLinkStatusCallback and AccountUnlinkCallback, which dismiss it only when it
	 * exists and is showing.
	 */
	ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Layout.dialog_accounts, container, false);
		try {
			linkStatusText = (TextView) v.findViewById(DriverDiaryViewIds.txtAccountLink);
			linkButton = (Button) v.findViewById(DriverDiaryViewIds.btnAccount);
			linkButton.setOnClickListener(new AccountLinkClickListener(this));
			// Only a non-null, authenticated client shows the linked state here; in any other case
			// a BoxLoginTask runs and AccountLinkStatusCallback sets the texts when it reports
			// back.
			if(BoxAccount.getClient() != null && (BoxAccount.getClient() == null || BoxAccount.getClient().isAuthenticated())) {
				if(BoxAccount.getClient() != null && BoxAccount.getClient().isAuthenticated()) {
					isLinked = true;
					linkButton.setText(StringResources.box_unlink);
					linkStatusText.setText(StringResources.box_linked);
				} else {
					linkButton.setText(StringResources.box_link);
					linkStatusText.setText(StringResources.box_unlinked);
				}	
			} else {
				new BoxLoginTask(getSherlockActivity()).execute();
			}
			
			descText = (TextView) v.findViewById(DriverDiaryViewIds.txtAccountDesc);
			descText.setText(StringResources.box_desc);
	
			if(getDialog() != null) {
				getDialog().setTitle(StringResources.box_title);
			}
		} catch(Exception e) {
			// Any failure while wiring the views is reported silently through ACRA, and the
			// inflated view is still returned.
			ACRA.getErrorReporter().handleSilentException(e);
		}
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registered on every resume so that login and logout results reach this dialog's button,
		// status text and flag.
		BoxAccount.setAuthListener(new AccountLinkStatusCallback(this)); 
		BoxAccount.setLogoutListener(new AccountUnlinkCallback(this));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		case 620:
			// Any result code other than RESULT_CANCELED is treated as a successful login.
			if(resultCode != Activity.RESULT_CANCELED) {
				isLinked = true;
				linkButton.setText(StringResources.box_unlink);
				linkStatusText.setText(StringResources.box_linked);
				
				// The returned OAuth data authenticates a new client, and its refresh listener
				// saves renewed tokens, before the client becomes the shared BoxAccount client.
				BoxAndroidOAuthData oauthData = (BoxAndroidOAuthData) data.getParcelableExtra("boxAndroidClient_oauth");
				BoxAndroidClient client = new BoxAndroidClient(getString(StringResources.box_client_id), getString(StringResources.box_client_secret), null, null);
				client.authenticate(oauthData);
				client.addOAuthRefreshListener(new AccountBoxRefreshListener(this));
				BoxAccount.setClient(client);
				Toast.makeText(getSherlockActivity(), StringResources.box_link_success, Toast.LENGTH_SHORT).show();
			} else {
				linkButton.setText(StringResources.box_link);
				linkStatusText.setText(StringResources.box_unlinked);
				Toast.makeText(getSherlockActivity(), StringResources.box_link_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
