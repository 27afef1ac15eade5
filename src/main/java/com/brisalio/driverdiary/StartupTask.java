package com.brisalio.driverdiary;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.Global;

import org.acra.ACRA;

/**
 * Startup work for DriverDiary. It loads settings in the background, starts the license check,
 * then shows the home tab and closes the splash on the UI thread.
 */
class StartupTask extends AsyncTask<Void, Void, Void> {

    final DriverDiary diary;
    /** Set when the Pro key app is absent; that counts as a refusal of the licence. */
    private boolean keyAppMissing = false;

    StartupTask(DriverDiary drivertDiary) {
        super();
        this.diary = drivertDiary;
    }
	
	@Override
	protected Void doInBackground(Void... params) {
		/* 
		 * For loading settings/defaults
		 */
		try {
			diary.versionPrefs = diary.getSharedPreferences(diary.getString(R.string.version_num), Context.MODE_PRIVATE);
            // An empty prefs file means settings are loaded from the database. Otherwise the
            // stored settings are reloaded.
            if(diary.prefs.getAll().isEmpty()){
                Global.loadSettingsFromDb();
            }else{
                Global.reloadSettings();
            }

            if(TextUtils.isEmpty(Global.getProperty("enableQuickAction"))){
                Global.setProperty("enableQuickAction", "0");
            }
			
			// Run the license check
			if (!Boolean.parseBoolean(Global.getProperty("licenseAlreadyChecked"))) {
				SharedPreferences settings = diary
						.getSharedPreferences("AccountPrefs",
								android.content.Context.MODE_PRIVATE);

				// Clear the stored Pro status before checking
				SharedPreferences.Editor editor = settings.edit();
				// The old isPro value is removed before the check, so only the new result is
				// stored.
				editor.remove("isPro");
				editor.commit();

				try {

					Intent intent = new Intent();
					intent.setComponent(new ComponentName(
							"com.brisalio.driverdiarypro",
							"com.brisalio.driverdiarypro.DriverDiaryPro"));
					intent.setAction("com.brisalio.driverdiary.DRIVERDIARYPRO_CHECK_LICENSE");
					// The result arrives in DriverDiary.onActivityResult with request code 0. If
					// the key app is not installed no result can arrive, so onPostExecute takes
					// the refusal path instead.
					if (diary.getPackageManager().resolveActivity(intent, 0) == null) {
						keyAppMissing = true;
					} else {
						diary.startActivityForResult(intent, 0);
					}
				} catch (ActivityNotFoundException e) {
					keyAppMissing = true;
				}
			}
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
            if (diary.progressDialog != null && diary.progressDialog.isShowing()) {
                diary.progressDialog.dismiss();
                diary.progressDialog = null;
            }
			
			// On restore the tab selection in onCreate already rebuilt the content, so the home
			// tab is built only on a fresh start.
			if(!diary.restoringState){
				diary.showHomeTab(true);
			}
			diary.restoringState = false;
			if (keyAppMissing) {
				diary.onLicenseRefused();
			}
		} catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
		
		// Outside the try, so the splash closes even if the steps above fail.
		diary.dismissSplash();
	}
}
