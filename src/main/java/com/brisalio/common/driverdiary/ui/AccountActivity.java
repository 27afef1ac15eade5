/*
 * Fills the account form, checks it and saves it through background tasks whose results come back
 * to this activity. onCreate loads the preferences and looks them up. In edit mode it also starts
 * AccountRetriever, which fills the fields through onAccountRetrieved. Save runs AccountSaver, and
 * onResult then either finishes the screen or starts AccountLoginTask, whose answer arrives in
 * onLoginResult. Every callback and saveAccount read the preference fields, so they rely on
 * onCreate having found them first.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Xml;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.tasks.AccountCallback;
import com.brisalio.common.driverdiary.tasks.AccountRetrievedCallback;
import com.brisalio.common.driverdiary.tasks.AccountLoginTask;
import com.brisalio.common.driverdiary.tasks.AccountRetriever;
import com.brisalio.common.driverdiary.tasks.AccountSaver;
import com.brisalio.common.driverdiary.tasks.LoginListener;

import org.acra.ACRA;

/**
 * Creates a sync account (extra "newAccount" true) or edits the logged-in one. A new account is
 * logged in once it is saved, and the "loggedIn" property tells LoginDialog so when it resumes.
 */
public class AccountActivity extends ThemedPreferenceActivity implements AccountCallback, AccountRetrievedCallback, LoginListener {
	/**
	 * Looked up by key in onCreate; the save and callback methods read and write the form through
	 * these.
	 */
	private EditTextPreference firstNamePreference;
	private EditTextPreference lastNamePreference;
	private EditTextPreference emailPreference;
	private EditTextPreference passwordPreference;
	private EditTextPreference confirmPreference;
	/**
	 * From the "newAccount" extra, and passed to AccountSaver as its create-or-update flag.
	 */
	private Boolean newAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before the findPreference calls, which find nothing until the XML is loaded.
		addPreferencesFromResource(Xml.account_prefs);

		try {
			// An intent without the extra counts as a new account, so the retrieve step is
			// skipped.
			newAccount = getIntent().getBooleanExtra("newAccount", true);
			setTitle(newAccount ? StringResources.create_account : StringResources.dialog_account_update);

			firstNamePreference = (EditTextPreference) findPreference("accountFirstName");
			lastNamePreference = (EditTextPreference) findPreference("accountLastName");
			emailPreference = (EditTextPreference) findPreference("accountEmail");
			passwordPreference = (EditTextPreference) findPreference("accountPassword");
			confirmPreference = (EditTextPreference) findPreference("accountPasswordConfirm");

			// The summaries mirror the typed text, passwords excepted.
			OnPreferenceChangeListener summaryListener = new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// EditTextPreference hands its text as a String; returning true lets the new
					// value be stored.
					preference.setSummary((String) newValue);
					return true;
				}
			};
			// The two password preferences get no listener, so their summaries never show the
			// typed text.
			firstNamePreference.setOnPreferenceChangeListener(summaryListener);
			lastNamePreference.setOnPreferenceChangeListener(summaryListener);
			emailPreference.setOnPreferenceChangeListener(summaryListener);

			if (!newAccount) {
				// Indeterminate and not cancelable (true, false); it is handed to the retriever
				// along with this activity.
				ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringResources.account_retrieving), true, false);
				AccountRetriever retriever = new AccountRetriever(this, progressDialog);
				retriever.setCallback(this);
				retriever.start();
			}
		} catch (Exception e) {
			// A failure while setting up is reported silently and the screen stays open.
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu_save resource supplies the save and cancel items handled below.
		getSupportMenuInflater().inflate(MenuIds.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == DriverDiaryViewIds.menu_save) {
			saveAccount();
		} else if (itemId == DriverDiaryViewIds.menu_cancel || itemId == android.R.id.home) {
			// Cancel and the Up button both leave with RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void saveAccount() {
		String email = emailPreference.getText();
		String password = passwordPreference.getText();

		// getText is null for a field never edited; TextUtils.isEmpty treats null like "".
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, StringResources.validate_account, Toast.LENGTH_LONG).show();
		} else if (!password.equals(confirmPreference.getText())) {
			Toast.makeText(this, StringResources.validate_passwords, Toast.LENGTH_LONG).show();
		} else {
			// Names may be empty; only email and password are required before saving.
			ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(StringResources.wait), true, false);
			AccountSaver saver = new AccountSaver(this, progressDialog, firstNamePreference.getText(),
					lastNamePreference.getText(), email, password, newAccount);
			saver.setCallback(this);
			saver.start();
		}
	}

	/**
	 * Save result. A created account is logged in with its email and password; an update closes
	 * the screen.
	 */
	@Override
	public void onResult(Boolean success, Boolean isCreate) {
		// On failure nothing happens and the form stays open, so the user can try again.
		if (success) {
			if (isCreate) {
				ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(StringResources.logging_in), true, false);
				// Logs in with the email and password just saved.
				AccountLoginTask loginTask = new AccountLoginTask(this, progressDialog, null,
						emailPreference.getText(), passwordPreference.getText());
				loginTask.setListener(this);
				loginTask.start();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void onLoginResult(Boolean success) {
		// A failed login leaves the screen open with no result set.
		if (success) {
			Global.setProperty("loggedIn", "true");
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onAccountRetrieved(Boolean result, String firstName, String lastName, String password, String email) {
		// On failure the fields keep whatever they held; passwords get text but no summary.
		if (result) {
			firstNamePreference.setText(firstName);
			firstNamePreference.setSummary(firstName);
			lastNamePreference.setText(lastName);
			lastNamePreference.setSummary(lastName);
			emailPreference.setText(email);
			emailPreference.setSummary(email);
			passwordPreference.setText(password);
			confirmPreference.setText(password);
		}
	}
}
