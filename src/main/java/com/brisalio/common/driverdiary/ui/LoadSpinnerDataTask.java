/*
 * Fetches the list of Box file names on a background thread. On the UI thread it then dismisses
 * the owner's progress dialog and fills the owner's boxSpinner with those names. Listing failures
 * are reported to ACRA and produce an empty spinner.
 */
package com.brisalio.common.driverdiary.ui;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.helpers.BoxAccount;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

class LoadSpinnerDataTask extends AsyncTask<Void, Void, List<String>> {
    /**
     * The dialog whose progressDialog and boxSpinner are updated after loading.
     */
    final RestoreDialog owner;
    
    LoadSpinnerDataTask(RestoreDialog owner){super();this.owner = owner;}
    
    @Override
	protected List<String> doInBackground(Void... args) {
        List<String> fileNames = null;
        try {
            fileNames = BoxAccount.listFileNames();
        } catch(Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
    
        // Null when listing threw; populateSpinner turns that into an empty list.
        return fileNames;
    }
    
    protected void onPostExecute(final List<String> result) {
        // Runs on the UI thread, where the spinner adapter may be replaced.
        populateSpinner(result);
    }
    
    protected void populateSpinner(final List<String> result) {
        try {
            // The progress dialog is dismissed first, so a failed listing does not leave it up.
            if(owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.progressDialog.dismiss();
            }
            // Substitutes an empty list for a null result, so a failed listing clears the spinner.
            // The application context keeps the adapter independent of the dialog's activity.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(Global.getAppContext(),android.R.layout.simple_spinner_item,result != null ? result : new ArrayList<String>());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Replaces any previous adapter, so stale names from an earlier load disappear.
            owner.boxSpinner.setAdapter(adapter);
        } catch(Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }   
}
