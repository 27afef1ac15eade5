/*
 * Builds a reset screen with two checkboxes, one for data on the device and one for data on the
 * server, and a reset button that the checkbox listeners enable only while at least one box is
 * ticked. The server box is usable only for pro accounts. A click first checks the network, then
 * the stored login, and only then opens a confirmation dialog, passing it both choices. After a
 * successful reset the dialog's callback clears sync times and account preferences. A device reset
 * also wipes settings, reopens the provider's database and relaunches the app; a server-only reset
 * just closes the hosting activity.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.SyncHelper;
import com.brisalio.common.driverdiary.providers.DriverDiaryProvider;

import org.acra.ACRA;

public class ResetFragment extends SherlockFragment {
    private ViewGroup rootView;
    Button resetButton;
    /**
     * These belong to this instance. Each onCreateView overwrites them, and all
     * listeners read the latest pair.
     */
    CheckBox deviceCheckBox;
    CheckBox serverCheckBox;
    private TextView serverLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	try {
	        rootView = (ViewGroup) inflater.inflate(
	                Layout.data_reset, null);
        
	        resetButton = (Button)rootView.findViewById(DriverDiaryViewIds.btnReset);
	        deviceCheckBox = (CheckBox)rootView.findViewById(DriverDiaryViewIds.cbResetDevice);
	        serverCheckBox = (CheckBox)rootView.findViewById(DriverDiaryViewIds.cbResetServer);
            serverLabel = (TextView)rootView.findViewById(DriverDiaryViewIds.txtResetServer);

            // For non-pro accounts the server box is disabled and its label is replaced with the
            // pro-feature text, so only a device reset can be chosen.
            if (Global.isProAccount())
                serverCheckBox.setEnabled(true);
            else {
                serverCheckBox.setEnabled(false);
                serverLabel.setText(StringResources.pro_feature);
            }

	        // The button is disabled only when this box is being unchecked and the server box is
	        // also unchecked; for example, unticking device while server stays ticked keeps the
	        // button enabled.
	        deviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	          public void onCheckedChanged(CompoundButton cbx, boolean isChecked) {
	        	  if (!(isChecked) && (serverCheckBox.isChecked() == false))
	        		  resetButton.setEnabled(false);
	        	  else
	        		  resetButton.setEnabled(true);
			        }
			      });
	        
	        // Mirror of the device listener, so the button state always reflects the pair no
	        // matter which box changed last.
	        serverCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton cbx, boolean isChecked) {
		        	  if (!(isChecked) && (deviceCheckBox.isChecked() == false))
		        		  resetButton.setEnabled(false);
		        	  else
		        		  resetButton.setEnabled(true);
				}
			});
	                   
	        resetButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {       
					// The "AccountPrefs" file is read for the stored userId, which decides below
					// whether a server reset may go ahead.
					SharedPreferences preferences = getActivity().getSharedPreferences("AccountPrefs", android.content.Context.MODE_PRIVATE);

					// The network check comes before the login check, so an offline user who is
					// also logged out sees only the no-internet message.
					if (serverCheckBox.isChecked() == true && Global.isNetworkAvailable() == false) {
                        MessageDialog errorDialog =
								MessageDialog.newInstance(StringResources.internet_required, StringResources.no_internet);
						errorDialog.show(getFragmentManager(), "dialogNoInternet");
					}
					else if (serverCheckBox.isChecked() == true && preferences.getString("userId", "0").equals("0")) {
						// Both the login dialog and an explanatory message are shown, and the
						// reset does not start; the user must click again after logging in.
						LoginDialog newFragment = LoginDialog.newInstance();
					    newFragment.show(getFragmentManager(), "login");
                        MessageDialog errorDialog =
								MessageDialog.newInstance(StringResources.login, StringResources.login_first);
						errorDialog.show(getFragmentManager(), "dialogLogin");
					}
					else {
						// The checkbox states at the moment of the click are passed into the
						// confirmation dialog as the device and server flags.
						ResetDialogFragment resetFragment = ResetDialogFragment.newInstance(StringResources.reset_title, StringResources.reset_confirm, deviceCheckBox.isChecked(), serverCheckBox.isChecked());
						resetFragment.setListener(new OnResetListener() {
							@Override
							public void onResetComplete(Boolean success) {
								// Anything other than a true result, including false, leaves all
								// local state untouched.
								if (success == true) {
                                    SyncHelper.clearSyncTimes();
                                    Global.clearAccountPrefs();

                                    // This reads the checkbox again when the callback runs, rather
                                    // than using the flag that was passed to the dialog.
                                    if (deviceCheckBox.isChecked()) {
                                        Global.clearSettings();
                                        Global.clearProperties();

                                        // The client is acquired by provider authority and cast to
                                        // the app's own provider object, so that its database can
                                        // be reopened after the wipe; the client is released once
                                        // that is done.
                                        ContentProviderClient providerClient =
                                                getActivity().getContentResolver().acquireContentProviderClient("com.brisalio.common.driverdiary.providers.driverdiaryprovider");
                                        DriverDiaryProvider provider = (DriverDiaryProvider)providerClient.getLocalContentProvider();
                                        provider.reopenDatabase();
                                        providerClient.release();

                                        // restart the app from its launch activity
                                        Intent intent = Global.getAppContext().getPackageManager().getLaunchIntentForPackage(Global.getAppContext().getPackageName());
                                        // CLEAR_TOP with NEW_TASK restarts from the launcher
                                        // activity and clears the activities above it, so screens
                                        // that still show old data are dropped.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                    // A server-only reset does not restart the app; it only
                                    // finishes the hosting activity.
                                    if (!deviceCheckBox.isChecked())
								        getSherlockActivity().finish();
								}
							}
						});
						resetFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialogReset");
					}
				}
	        });
	        
	        return rootView;
	    	}
	    	catch (Exception e) {
	    		// The failure is reported without a crash, and the fragment gets no view.
	    		ACRA.getErrorReporter().handleSilentException(e);
				return null;
	    	}
		}    
    

}
