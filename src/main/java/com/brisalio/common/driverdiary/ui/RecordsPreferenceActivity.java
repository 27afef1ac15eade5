/*
 * Builds one of three preference screens, chosen by the integer extra "viewId": general settings
 * (11), data tools for backup, restore, sync, import, export and reset (12), or a menu of charts
 * and statistics (10). On the settings screen, each change listener writes the new value to the
 * settings content provider along with a fresh updateDt. It also stages the value in a private
 * SharedPreferences file through the shared prefsEditor, and it often copies the value into Global
 * properties. On the data tools screen, helper activities and cloud logins are launched, and their
 * outcomes come back to onActivityResult by request code; a Dropbox link is completed in onResume
 * instead. Global.isProAccount() decides whether Pro-only options are wired up, disabled or
 * removed.
 */
package com.brisalio.common.driverdiary.ui;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.text.TextUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.DriveScopes;
import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.R;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.chart.ChartActivity;
import com.brisalio.common.driverdiary.chart.MapViewFillUpActivity;
import com.brisalio.common.driverdiary.chart.StatsActivity;
import com.brisalio.common.driverdiary.chart.TripStatsActivity;
import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.common.driverdiary.helpers.BooleanCallback;
import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.common.driverdiary.helpers.BoxLoginTask;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.DriveHelper;
import com.brisalio.common.driverdiary.helpers.DropboxAccount;
import com.brisalio.common.driverdiary.helpers.GetTokenTask;
import com.brisalio.common.driverdiary.helpers.ServiceReminders;
import com.brisalio.common.driverdiary.helpers.SyncHelper;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.tasks.BackupTask;

import java.util.Arrays;

import org.acra.ACRA;

/**
 * Every listener below is an anonymous inner class that reads and writes this activity's fields,
 * so those fields must be assigned before the user can touch the matching preference.
 */
public class RecordsPreferenceActivity extends ThemedPreferenceActivity {

	/**
	 * Besides their own listeners, the measure listener also updates these two widgets whenever a
	 * new unit system implies new volume and distance units.
	 */
	ListPreference volumePref, distancePref;
	/**
	 * Widget references are filled only for the screen that viewId selects; on the other screens
	 * they stay null.
	 */
	private ListPreference measurePref, odometerPref, currencyPref, shortDatePref, longDatePref, backupFrequencyPref, backupLocationPref, themePref;
	private CheckBoxPreference locationPref, remindersPref, partialPref, analyticsPref, helpPref, tenthsPref, quickActionPref, showAdvancedPref, syncAutoEnablePref, backupAutoEnablePref;
	private Preference resetPref, importPref, exportPref, backupPref, restorePref, syncResetPref, costStatsPref, tripStatsPref, mapFuelPref, chartFuelEfficiencyPref, chartFuelPricePref, chartFuelCostPref, chartExpensePref;
	/**
	 * Read by onCreateDialog and by onActivityResult to refresh the last-sync summary, so it is
	 * only usable on the data tools screen.
	 */
	Preference syncPref;
	private Bundle extras;
	private PreferenceCategory category;
	/**
	 * Starts at -1, so the Dropbox check in onResume stays off until the user picks a location. It
	 * then holds the last chosen location code, which later callbacks use to label the linked or
	 * unlinked summary.
	 */
	Integer selectedBackupLocation = -1;
	/**
	 * Created only when location 121 is picked. onResume reads its session only when
	 * selectedBackupLocation is 121, and both values are assigned in the same listener.
	 */
	DropboxAPI<AndroidAuthSession> dropboxApi;
	/**
	 * A private file named by the R.string.menu_settings resource; it is read to seed the widgets
	 * and written by the listeners.
	 */
	SharedPreferences prefs;
	/**
	 * Created once per screen, in cases 11 and 12, and shared by every listener. An edit staged by
	 * one listener is written by whichever commit runs next.
	 */
	Editor prefsEditor;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the Bundle is missing, the viewId switch below throws; the outer catch reports it
			// and the screen is left without preferences.
			extras = getIntent().getExtras();
			// Each screen reads and writes this same file, so a value saved on one screen is seen
			// on the others.
			prefs = getSharedPreferences(getString(R.string.menu_settings), Context.MODE_PRIVATE);
			
			ActionBar actionBar = getSupportActionBar();
	        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes
	        // this activity.
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowTitleEnabled(true);
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	        
	        // Registered on every screen. When Box reports no login, or a login whose client is
	        // not authenticated, the Box OAuth screen opens with request code 620;
	        // onActivityResult turns its result into a client.
	        BoxAccount.setAuthListener(new BooleanCallback(){
        		@Override
        		public void onResult(Boolean isLoggedIn) {
        			if(isLoggedIn){
        				if(!BoxAccount.getClient().isAuthenticated()){
        					Intent boxAuth = OAuthActivity.createOAuthActivityIntent(RecordsPreferenceActivity.this, getString(R.string.box_client_id), getString(R.string.box_client_secret));
			        		startActivityForResult(boxAuth, 620);
        				}
        			}
        			else{
        				Intent boxAuth = OAuthActivity.createOAuthActivityIntent(RecordsPreferenceActivity.this, getString(R.string.box_client_id), getString(R.string.box_client_secret));
		        		startActivityForResult(boxAuth, 620);
        			}
        		}
	        });
	        
	        // When there is no Drive login, or a login with no saved account name, the Google
	        // account chooser opens for the drive.file scope with request code 623;
	        // onActivityResult saves the chosen name.
	        DriveHelper.setAuthListener(new BooleanCallback(){
        		@Override
        		public void onResult(Boolean isLoggedIn) {
        			if(isLoggedIn){
        				if(DriveHelper.getAccountName() == null){
	        				GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(RecordsPreferenceActivity.this, Arrays.asList(DriveScopes.DRIVE_FILE));
	        				startActivityForResult(credential.newChooseAccountIntent(), 623);
		        		}
        			}
        			else{
        				GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(RecordsPreferenceActivity.this, Arrays.asList(DriveScopes.DRIVE_FILE));
        				startActivityForResult(credential.newChooseAccountIntent(), 623);
        			}
        		}
	        });
	        
			// 11 is general settings, 12 is data tools and 10 is charts; any other value adds no
			// preferences and leaves an empty screen.
			switch(extras.getInt("viewId")){
				case 11:
					addPreferencesFromResource(R.xml.settings_prefs);
					
					// The settings listeners below all stage and commit through this one editor.
					prefsEditor = prefs.edit();

					// The XML keys are not always the keys used in prefs (short_date against
					// shortDate, analytics against useAnalytics, help against displayHelp), so
					// each widget is seeded by hand from prefs below.
					shortDatePref = (ListPreference) this.findPreference("short_date");
					longDatePref = (ListPreference) this.findPreference("long_date");
					odometerPref = (ListPreference)this.findPreference("odometer");
					measurePref = (ListPreference)this.findPreference("measure");
					currencyPref = (ListPreference)this.findPreference("currency");
					partialPref = (CheckBoxPreference)this.findPreference("partial");
					remindersPref = (CheckBoxPreference)this.findPreference("reminders");
					analyticsPref = (CheckBoxPreference)this.findPreference("analytics");
					helpPref = (CheckBoxPreference)this.findPreference("help");
					tenthsPref = (CheckBoxPreference)this.findPreference("tenths");
					locationPref = (CheckBoxPreference)this.findPreference("location");
					quickActionPref = (CheckBoxPreference) this.findPreference("enableQuickAction");
					showAdvancedPref = (CheckBoxPreference) this.findPreference("showAdvanced");
					themePref = (ListPreference) this.findPreference("theme");
					volumePref = (ListPreference) this.findPreference("volume");
					distancePref = (ListPreference) this.findPreference("distance");

					// Defaults: the formats, odometer, currency and measure default to "-1", while
					// theme, volume and distance default to "0". Every checkbox defaults to
					// checked except showAdvanced.
					String shortDateFormat = prefs.getString("shortDate", "-1");
					String longDateFormat = prefs.getString("longDate", "-1");
					String odometer = prefs.getString("odometer", "-1");
					String currency = prefs.getString("currency", "-1");
					String unitOfMeasure = prefs.getString("measure", "-1");
					Boolean includePartial = prefs.getBoolean("partial", true);
					Boolean enableReminders = prefs.getBoolean("reminders", true);
					Boolean useAnalytics = prefs.getBoolean("useAnalytics", true);
					Boolean displayHelp = prefs.getBoolean("displayHelp", true);
					Boolean appendTenths = prefs.getBoolean("appendTenths", true);
					Boolean enableLocation = prefs.getBoolean("enableLocation", true);
					Boolean enableQuickAction = prefs.getBoolean("enableQuickAction", true);
					Boolean showAdvanced = prefs.getBoolean("showAdvanced", false);
					String themeId = prefs.getString("theme", "0");
					String volume = prefs.getString("volume", "0");
					String distance = prefs.getString("distance", "0");

					// Values are pushed into the widgets before any listener is attached, so
					// seeding writes nothing back to the provider or prefs.
					shortDatePref.setValue(shortDateFormat);
					longDatePref.setValue(longDateFormat);
					odometerPref.setValue(odometer);
					measurePref.setValue(unitOfMeasure);
					currencyPref.setValue(currency);
					themePref.setValue(themeId);
					volumePref.setValue(volume);
					distancePref.setValue(distance);
					partialPref.setChecked(includePartial);
					remindersPref.setChecked(enableReminders);
					analyticsPref.setChecked(useAnalytics);
					helpPref.setChecked(displayHelp);
					tenthsPref.setChecked(appendTenths);
					locationPref.setChecked(enableLocation);
					quickActionPref.setChecked(enableQuickAction);
					showAdvancedPref.setChecked(showAdvanced);

					// The two date preferences show the stored pattern string itself as their
					// summary, not a label.
					shortDatePref.setSummary(shortDateFormat);
					longDatePref.setSummary(longDateFormat);
					// The title or summary suffix comes from lookupArrayValue, called with a
					// values array, a label array and the stored key. The same call refreshes each
					// preference when it changes.
					odometerPref.setTitle(getString(R.string.settings_odometer)+" ("+Global.lookupArrayValue(ChartRangeResources.odometerValues, ChartRangeResources.odometer, odometer)+")");
					measurePref.setSummary(Global.lookupArrayValue(ChartRangeResources.unitOfMeasureValues, ChartRangeResources.unitOfMeasure, unitOfMeasure));
					// split keeps only the currency label's text up to its first space. The
					// currency change listener below shows the whole label instead.
					currencyPref.setTitle(getString(R.string.settings_currency)+" ("+Global.lookupArrayValue(ChartRangeResources.currencyValues, ChartRangeResources.currency, currency).split(" ")[0]+")");
					themePref.setTitle(getString(R.string.settings_theme)+" ("+Global.lookupArrayValue(ChartRangeResources.themeValues, ChartRangeResources.theme, themeId)+")");
					volumePref.setTitle(getString(R.string.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume, volume)+")");
					distancePref.setTitle(getString(R.string.distance)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance, distance)+")");
					

					// Each change listener follows one pattern: update the settings provider with
					// no selection, the new value and updateDt; stage and commit the prefs value;
					// refresh the title or summary; and return true so the widget keeps the new
					// value.
					shortDatePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							ContentValues values = new ContentValues();
							values.put("shortDateFormat", newValue.toString());
							values.put("updateDt", DateUtils.getTimestamp());
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							prefsEditor.putString("shortDate", (String)newValue);
							prefsEditor.commit();

							pref.setSummary((String)newValue);
							// Sets the Global flag reloadHome to "true". The long date listener
							// below does not set it.
							Global.setProperty("reloadHome", "true");
							return true;
						}
					});
					longDatePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							ContentValues values = new ContentValues();
							values.put("longDateFormat", newValue.toString());
							values.put("updateDt", DateUtils.getTimestamp());
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							prefsEditor.putString("longDate", (String)newValue);
							prefsEditor.commit();

							pref.setSummary((String)newValue);
							return true;
						}
					});
					currencyPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							ContentValues values = new ContentValues();
							values.put("currency", newValue.toString());
							values.put("updateDt", DateUtils.getTimestamp());
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							prefsEditor.putString("currency", (String)newValue);
							prefsEditor.commit();

							// Unlike the title set in onCreate, this title shows the full currency
							// label.
							pref.setTitle(getString(R.string.settings_currency)+" ("+Global.lookupArrayValue(ChartRangeResources.currencyValues, ChartRangeResources.currency, newValue.toString())+")");

							Global.setProperty("reloadHome", "true");
							return true;
						}
					});
					// Unlike the other listeners, this one commits prefs only at its end, together
					// with the derived volume and distance. It reuses one ContentValues, so each
					// of its four provider updates carries every key added so far.
					measurePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							ContentValues values = new ContentValues();
							values.put("unitOfMeasure", newValue.toString());
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							// Staged only; the commit near the end of this listener writes
							// measure, volume and distance together.
							prefsEditor.putString("measure", (String)newValue);

							pref.setSummary(Global.lookupArrayValue(ChartRangeResources.unitOfMeasureValues, ChartRangeResources.unitOfMeasure, newValue.toString()));
							
							Global.setProperty("reloadHome", "true");
							
							/// If the current vehicle has no unit of measure, use the settings value.
							Cursor vehicleCursor = getContentResolver().query(VehiclesColumns.CONTENT_URI, new String[] {"unitOfMeasure"}, "id=?", new String[] { Global.getProperty("currentVehicleId") }, null);
							try {
								if (vehicleCursor != null) {
									if (vehicleCursor.moveToFirst()) {
										// Both a null column and an empty string count as "no
										// unit", so either one lets the settings value become the
										// active measure.
										if(vehicleCursor.isNull(0) || TextUtils.isEmpty(vehicleCursor.getString(0))){
											Global.setProperty("measure", newValue.toString());
										}
									}

								}
							} 
							finally {
								// The cursor is closed in finally, so it is released even if
								// reading the column throws.
								if (vehicleCursor != null) {
									vehicleCursor.close();
								}
							}
							
							String volumeId, distanceId;
							
					    	// Maps the unit system id to default volume and distance ids. For
					    	// example, "1" gives volume "2" and distance "0"; "2" and "3" both
					    	// give "1" and "1"; "4" gives "1" and "0". Any other number falls back
					    	// to "0" and "0". parseInt throws on a non-numeric value, and this
					    	// listener has no catch.
					    	switch(Integer.parseInt(newValue.toString())){
					    		case 0:
					    			volumeId = String.valueOf(0);
					    			distanceId = String.valueOf(0);
					    			break;
					    		case 1:
					    			volumeId = String.valueOf(2);
					    			distanceId = String.valueOf(0);
					    			break;
					    		case 2:
					    		case 3:
					    			volumeId = String.valueOf(1);
					    			distanceId = String.valueOf(1);
					    			break;
					    		case 4:
					    			volumeId = String.valueOf(1);
					    			distanceId = String.valueOf(0);
					    			break;
					    		default:
					    			volumeId = String.valueOf(0);
					    			distanceId = String.valueOf(0);
					    			break;
					    	}

					    	/// Update volume.
							values.put("volumeId", volumeId);
							// This update carries unitOfMeasure and volumeId; the next one adds
							// distanceId, and the last one adds updateDt.
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							Global.setProperty("volume", volumeId);
							prefsEditor.putString("volume", volumeId);

							// Setting volumePref from code does not run volumePref's own change
							// listener, so Global, prefs and the provider are all written here
							// instead.
							volumePref.setTitle(getString(R.string.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume, volumeId)+")");
							// Keeps the list selection in step with the new title, so reopening
							// the list shows the derived unit checked.
							volumePref.setValue(volumeId);
							
							/// Update distance.
							values.put("distanceId", distanceId);
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							Global.setProperty("distance", distanceId);
							prefsEditor.putString("distance", distanceId);

							// Same steps as for volume, using distanceId; distancePref's listener
							// does not run on setValue either.
							distancePref.setTitle(getString(R.string.distance) + " ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance, distanceId)+")");
							distancePref.setValue(distanceId);
							
					    	/// Update last modified date.
							values.put("updateDt", DateUtils.getTimestamp());
							// The final update adds the timestamp, and the commit then writes
							// measure, volume and distance to prefs in a single step.
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
						    prefsEditor.commit();
							
							return true;
						}
					});
					odometerPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							ContentValues values = new ContentValues();
							values.put("odometer", newValue.toString());
							values.put("updateDt", DateUtils.getTimestamp());
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							// The odometer, volume and distance listeners also copy the value into
							// Global, so code reading Global sees it without rereading prefs.
							Global.setProperty("odometer", newValue.toString());
							prefsEditor.putString("odometer", (String)newValue);
							prefsEditor.commit();
							pref.setTitle(getString(R.string.settings_odometer)+" ("+Global.lookupArrayValue(ChartRangeResources.odometerValues, ChartRangeResources.odometer, newValue.toString())+")");
							
							Global.setProperty("reloadHome", "true");
							return true;
						}	
					});
					volumePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							ContentValues values = new ContentValues();
							values.put("volumeId", newValue.toString());
							values.put("updateDt", DateUtils.getTimestamp());
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							Global.setProperty("volume", newValue.toString());
							prefsEditor.putString("volume", (String)newValue);
							prefsEditor.commit();
							pref.setTitle(getString(R.string.volume)+" ("+Global.lookupArrayValue(ChartRangeResources.volumeValues, ChartRangeResources.volume, newValue.toString() )+")");
							
							Global.setProperty("reloadHome", "true");
							return true;
						}	
					});
					distancePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							ContentValues values = new ContentValues();
							values.put("distanceId", newValue.toString());
							values.put("updateDt", DateUtils.getTimestamp());
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							Global.setProperty("distance", newValue.toString());
							prefsEditor.putString("distance", (String)newValue);
							prefsEditor.commit();
							pref.setTitle(getString(R.string.distance)+" ("+Global.lookupArrayValue(ChartRangeResources.distanceValues, ChartRangeResources.distance, newValue.toString())+")");
							
							Global.setProperty("reloadHome", "true");
							return true;
						}	
					});
					themePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							ContentValues values = new ContentValues();
							values.put("themeId", newValue.toString());
							values.put("updateDt", DateUtils.getTimestamp());
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							// Stored before the restart below, so the relaunched app reads the new
							// theme id.
							prefsEditor.putString("theme", (String)newValue);
							prefsEditor.commit();
							
							pref.setTitle(getString(R.string.settings_theme)+" ("+Global.lookupArrayValue(ChartRangeResources.themeValues, ChartRangeResources.theme, newValue.toString())+")");
							
							// The activity finishes, and the app's launch intent is started with
							// CLEAR_TOP and NEW_TASK, so the screens are rebuilt under the new
							// theme.
							finish(); /// Reload theme.
							Intent i = getPackageManager().getLaunchIntentForPackage( getPackageName() );
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
							startActivity(i);
							
							return true;
						}	
					});
					partialPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							ContentValues values = new ContentValues();
							// Booleans go to the provider as the strings "1" or "0" and to prefs
							// as booleans.
							values.put("includePartial", ((Boolean)newValue)?"1":"0");
							values.put("updateDt", DateUtils.getTimestamp());
							RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
							prefsEditor.putBoolean("partial", (Boolean)newValue);
							prefsEditor.commit();
							
							Global.setProperty("reloadHome", "true");
							return true;
						}
					});
					remindersPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							// Any exception is reported silently, and the listener still returns
							// true, so the checkbox shows the new state either way.
							try{
								Boolean enableReminders = (Boolean)newValue;
								
								ContentValues values = new ContentValues();
								values.put("enableReminders", ((Boolean)newValue)?"1":"0");
								values.put("updateDt", DateUtils.getTimestamp());
								RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
								prefsEditor.putBoolean("reminders", (Boolean)newValue);
								prefsEditor.commit();
								
								Global.setProperty("reloadHome", "true");

								// Turning reminders off cancels the scheduled reminders through
								// ServiceReminders; turning them on schedules them.
								if(enableReminders == false)
									ServiceReminders.cancelReminders(RecordsPreferenceActivity.this);
								else
									ServiceReminders.scheduleReminders(RecordsPreferenceActivity.this);
							}
							catch(Exception e){
								ACRA.getErrorReporter().handleSilentException(e);
							}
							return true;
						}
					});
					// The choice is saved to the provider and to prefs under useAnalytics before
					// the library call that follows, so a failure in that call still leaves it
					// stored.
					analyticsPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							try{
								ContentValues values = new ContentValues();
								values.put("enableAnalytics", ((Boolean)newValue)?"1":"0");
								values.put("updateDt", DateUtils.getTimestamp());
								RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
								prefsEditor.putBoolean("useAnalytics", (Boolean)newValue);
								prefsEditor.commit();

								com.google.a.a.a.ae.a(RecordsPreferenceActivity.this.getApplicationContext()).b((Boolean)newValue);

							}
							catch(Exception ex){
								ACRA.getErrorReporter().handleSilentException(ex);
							}

							return true;
						}
					});
					helpPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							try{
								// Stored in prefs as displayHelp, the same key that onCreate reads
								// to seed the checkbox.
								ContentValues values = new ContentValues();
								values.put("displayHelp", ((Boolean)newValue)?"1":"0");
								values.put("updateDt", DateUtils.getTimestamp());
								RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
								prefsEditor.putBoolean("displayHelp", (Boolean)newValue);
								prefsEditor.commit();

							}
							catch(Exception ex){
								ACRA.getErrorReporter().handleSilentException(ex);
							}
							return true;
						}
					});
					tenthsPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							try{
								// Stored in prefs as appendTenths, matching the key read when the
								// screen is seeded.
								ContentValues values = new ContentValues();
								values.put("appendTenths", ((Boolean)newValue)?"1":"0");
								values.put("updateDt", DateUtils.getTimestamp());
								RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
								prefsEditor.putBoolean("appendTenths", (Boolean)newValue);
								prefsEditor.commit();

							}
							catch(Exception ex){
								ACRA.getErrorReporter().handleSilentException(ex);
							}
							return true;
						}
					});
					// Quick action and advanced options go only to prefs and to Global as "1" or
					// "0"; the settings provider is not updated for them.
					quickActionPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							try{
								prefsEditor.putBoolean("enableQuickAction", (Boolean)newValue);
								prefsEditor.commit();
								Global.setProperty("enableQuickAction", ((Boolean)newValue)?"1":"0");
							}
							catch(Exception ex){
								ACRA.getErrorReporter().handleSilentException(ex);
							}
							return true;
						}
					});
					showAdvancedPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference pref, Object newValue) {
							try{
								prefsEditor.putBoolean("showAdvanced", (Boolean)newValue);
								prefsEditor.commit();
								Global.setProperty("showAdvanced", ((Boolean)newValue)?"1":"0");
							}
							catch(Exception ex){
								ACRA.getErrorReporter().handleSilentException(ex);
							}
							return true;
						}
					});

					// Location can be edited only on Pro accounts. Otherwise the checkbox is
					// disabled with a Pro-feature summary and gets no listener, though it still
					// shows the stored value.
					if(Global.isProAccount()){
						locationPref.setEnabled(true);
						locationPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
							@Override
							public boolean onPreferenceChange(Preference pref, Object newValue) {
								try{
									ContentValues values = new ContentValues();
									values.put("enableLocation", ((Boolean)newValue)?"1":"0");
									values.put("updateDt", DateUtils.getTimestamp());
									RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
									prefsEditor.putBoolean("enableLocation", (Boolean)newValue);
									prefsEditor.commit();

								}
								catch(Exception ex){
									ACRA.getErrorReporter().handleSilentException(ex);
								}
								return true;
							}
						});
					}
					else{
						locationPref.setEnabled(false);
						locationPref.setSummary(R.string.pro_feature);
					}
					break;
				case 12:

					// Data tools screen. The Pro branch wires up automatic backup, frequency, sync
					// and backup location; the free branch strips or disables them.
					addPreferencesFromResource(R.xml.data_tools_prefs);
					
					// A fresh editor for this screen's listeners; the settings screen's editor is
					// not involved.
					prefsEditor = prefs.edit();

					// The block near the end of this case fills these widgets with their current
					// values. It relies on the assignments made here, since it tests the same
					// condition.
					if(Global.isProAccount()){
						backupAutoEnablePref = (CheckBoxPreference) this.findPreference("backupAutoEnable");
						backupAutoEnablePref.setEnabled(true);
						backupAutoEnablePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								try{
									Boolean autoBackups = (Boolean)newValue;

									ContentValues values = new ContentValues();
									values.put("enableAutoBackup", autoBackups?"1":"0");
									values.put("updateDt", DateUtils.getTimestamp());
									RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
									prefsEditor.putBoolean("autoBackups", (Boolean)newValue);
									prefsEditor.commit();

									// Turning automatic backups off cancels the schedule. Turning
									// them on runs one backup at once to the saved location
									// (default 120) and then schedules recurring ones.
									if(autoBackups == false)
										BackupHelper.cancelAutoBackup(RecordsPreferenceActivity.this);
									else{
										new BackupTask(RecordsPreferenceActivity.this, 
												null, 
												null,
												null, 
												true, prefs.getInt("backupLocation", 120),
												null, true).start();
										
										BackupHelper.scheduleAutoBackup(RecordsPreferenceActivity.this);
									}
								}
								catch(Exception ex){
									ACRA.getErrorReporter().handleSilentException(ex);
								}
								return true;	
							}
						});

						backupFrequencyPref = (ListPreference) this.findPreference("backupAutoFrequency");
						backupFrequencyPref.setEnabled(true);
						backupFrequencyPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								try{
									// The summary is set before the value is stored, so it changes
									// even if a later step throws. Rescheduling then applies the
									// new frequency.
									preference.setSummary(Global.lookupArrayValue(ChartRangeResources.backupFrequencyValues, ChartRangeResources.backupFrequency, (String)newValue));

									ContentValues values = new ContentValues();
									values.put("backupFrequency", newValue.toString());
									values.put("updateDt", DateUtils.getTimestamp());
									RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
									prefsEditor.putString("backupFrequency", (String)newValue);
									prefsEditor.commit();

									BackupHelper.scheduleAutoBackup(RecordsPreferenceActivity.this);
								}
								catch(Exception ex){
									ACRA.getErrorReporter().handleSilentException(ex);
								}
								return true;
							}
						});

						syncPref = findPreference("sync");
						syncPref.setEnabled(true);
						syncPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(Preference preference) {
								Intent dataSync = new Intent();
								dataSync.setClass(RecordsPreferenceActivity.this, DataSyncActivity.class);
								// Request code 11 lets onActivityResult refresh the last-sync
								// summary after a successful sync.
								startActivityForResult(dataSync, 11);
								return true;
							}
						});

						syncAutoEnablePref = (CheckBoxPreference) this.findPreference("syncAutoEnable");
						syncAutoEnablePref.setEnabled(true);
						syncAutoEnablePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
							@Override
							public boolean onPreferenceChange(Preference preference, Object newValue) {
								try{
									Boolean autoSync = (Boolean)newValue;

									ContentValues values = new ContentValues();
									// Only the stored flag changes here; no sync is started or
									// scheduled by this listener.
									values.put("enableAutoSync", autoSync?"1":"0");
									values.put("updateDt", DateUtils.getTimestamp());
									RecordsPreferenceActivity.this.getContentResolver().update(SettingsColumns.CONTENT_URI, values, null, null);
									prefsEditor.putBoolean("autoSync", (Boolean)newValue);
									prefsEditor.commit();
								}
								catch(Exception ex){
									ACRA.getErrorReporter().handleSilentException(ex);
								}
								return true;
							}
						});

						String lastSyncDt = SyncHelper.getLastSyncDt();
				    	// Reset is offered only once a sync has taken place, that is, when the
				    	// last-sync text differs from the sync_none string. It opens the dialog
				    	// built in onCreateDialog.
				    	if(!lastSyncDt.equals(getString(R.string.sync_none))){
				    		syncResetPref = findPreference("syncReset");
				    		syncResetPref.setEnabled(true);
				    		syncResetPref.setSummary(R.string.sync_reset_summary);
				    		syncResetPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
				    			@Override
				    			public boolean onPreferenceClick(Preference preference) {
				    				RecordsPreferenceActivity.this.showDialog(0);
				    				return true;
				    			}
				    		});
				    	}
				    	else{
				    		// Before any sync the item stays visible but cannot be clicked.
				    		syncResetPref = findPreference("syncReset");
				    		syncResetPref.setEnabled(false);
				    	}

				    	backupLocationPref = (ListPreference)this.findPreference("backupLocation");
						// The location is stored as an int in prefs, while the ListPreference
						// works with strings, so it is converted in both directions. The default
						// is 120.
						backupLocationPref.setValue(String.valueOf(prefs.getInt("backupLocation", 120)));
						backupLocationPref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupOptionsValues, ChartRangeResources.backupOptions, String.valueOf(prefs.getInt("backupLocation", 120))));

						backupLocationPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
							@Override
							public boolean onPreferenceChange(Preference pref, Object newValue) {
								
								// Kept in the field so that onResume and onActivityResult can
								// label the location's linked state after a login returns.
								selectedBackupLocation = Integer.parseInt(newValue.toString());
								
								pref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupOptionsValues, ChartRangeResources.backupOptions, newValue.toString()));
								
								// Each cloud location starts a login only when none is in place.
								// The location is saved after the switch whatever the login
								// outcome, and a code such as 120 that matches no case is simply
								// saved.
								switch(selectedBackupLocation){
									case 121:
										// Dropbox login leaves this activity. onResume finishes it
										// on return, because selectedBackupLocation stays 121.
										AndroidAuthSession session = DropboxAccount.buildSession();
										dropboxApi = new DropboxAPI<AndroidAuthSession>(session);

										if(!dropboxApi.getSession().isLinked()){
											dropboxApi.getSession().startAuthentication(RecordsPreferenceActivity.this);
										}
										break;
									case 123:
										try{
											// A login task runs when there is no Box client or the
											// client is not authenticated; otherwise nothing is
											// started.
											if(BoxAccount.getClient() == null || BoxAccount.getClient().isAuthenticated() == false)
												new BoxLoginTask(RecordsPreferenceActivity.this).execute();
										}
										catch(Exception ex){
											ACRA.getErrorReporter().handleSilentException(ex);
										}
										break;
									case 122:
										try{
											// If both an account and an account name are already
											// saved, break leaves the switch at once. Otherwise
											// GetTokenTask runs and control falls through to
											// default, which only breaks.
											if(DriveHelper.getAccount() != null && DriveHelper.getAccountName() != null)
												break;
											new GetTokenTask(RecordsPreferenceActivity.this).execute();
										}
										catch(Exception ex){
											ACRA.getErrorReporter().handleSilentException(ex);
										}
									default:
										break;
								}

								// The manual backup launcher and the automatic backup both read
								// this value back with default 120.
								prefsEditor.putInt("backupLocation", selectedBackupLocation);
								prefsEditor.commit();

								return true;
							}
						});
					}
					else{ /// Remove Pro-version options
						// On free accounts, the sync and backup extras are removed from their
						// categories. Automatic backup and sync stay visible but disabled, with a
						// Pro-feature summary.
						category = (PreferenceCategory)findPreference("syncCat");

						syncAutoEnablePref = (CheckBoxPreference)this.findPreference("syncAutoEnable");
						category.removePreference(syncAutoEnablePref);

						syncResetPref = findPreference("syncReset");
						category.removePreference(syncResetPref);

						category = (PreferenceCategory)findPreference("backupCat");

						backupFrequencyPref = (ListPreference) this.findPreference("backupAutoFrequency");
						category.removePreference(backupFrequencyPref);

						backupLocationPref = (ListPreference)this.findPreference("backupLocation");
						category.removePreference(backupLocationPref);

						backupAutoEnablePref = (CheckBoxPreference) this.findPreference("backupAutoEnable");
						backupAutoEnablePref.setEnabled(false);
						backupAutoEnablePref.setSummary(R.string.pro_feature);

						syncPref = findPreference("sync");
						syncPref.setEnabled(false);
						syncPref.setSummary(R.string.pro_feature);
					}

					// Backup, restore, export, import and reset are wired on both account types.
					backupPref = findPreference("backup");
					backupPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent dataBackup = new Intent();
							dataBackup.setClass(RecordsPreferenceActivity.this, DataBackupActivity.class);
							// The backup activity receives the saved location as the "type" extra.
							// Request code 10 makes onActivityResult refresh the last-backup
							// summary when the result is RESULT_OK.
							dataBackup.putExtra("type", prefs.getInt("backupLocation", 120));
							startActivityForResult(dataBackup, 10);
							return true;
						}
					});

					restorePref = findPreference("restore");
					restorePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent dataRestore = new Intent();
							dataRestore.setClass(RecordsPreferenceActivity.this, DataRestoreActivity.class);
							startActivity(dataRestore);
							return true;
						}
					});
					// Restore is disabled when BackupHelper lists no backup files. This is checked
					// only when the screen is built, not after a later backup.
					if(BackupHelper.listBackupFiles(this).isEmpty()){
						restorePref.setEnabled(false);
						restorePref.setSummary(R.string.restore_no_backups);
					}

					exportPref = findPreference("export");
					exportPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent dataExport = new Intent();
							dataExport.setClass(RecordsPreferenceActivity.this, DataExportActivity.class);
							startActivity(dataExport);
							return true;
						}
					});

					importPref = findPreference("import");
					importPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent dataImport = new Intent();
							dataImport.setClass(RecordsPreferenceActivity.this, DataImportActivity.class);
							startActivity(dataImport);
							return true;
						}
					});

					resetPref = findPreference("reset");
					resetPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
						@Override
						public boolean onPreferenceClick(Preference preference) {
							Intent dataReset = new Intent();
							dataReset.setClass(RecordsPreferenceActivity.this, DataResetActivity.class);
							startActivity(dataReset);
							return true;
						}
					});

					// Set backup summary text (last backup date)
					String lastBackupDt = BackupHelper.getLastBackupDate( RecordsPreferenceActivity.this);
					// The backup_none text is shown unchanged. Any other stored date goes through
					// DateUtils.formatDate with the same arguments onActivityResult uses.
					backupPref.setSummary(getString(R.string.backup_last)+" "+ (lastBackupDt.equals(getString(R.string.backup_none))?lastBackupDt:DateUtils.formatDate(lastBackupDt, 2, "yyyy-MM-dd HH:mm:ss")));

					// Fills the Pro widgets assigned earlier in this case with the current
					// automatic backup, frequency and sync state.
					if(Global.isProAccount()){
						Integer backupFrequency = BackupHelper.getBackupFrequency(this);
						Boolean autoBackups = BackupHelper.isAutoBackupEnabled(this);
						Boolean autoSync = SyncHelper.isAutoSyncEnabled();

						backupAutoEnablePref.setChecked(autoBackups);
						backupFrequencyPref.setValue(backupFrequency.toString());

						String lastAutoBackupDt = BackupHelper.getLastAutoBackupDate(this);
						// setSummaryOn shows the last automatic backup only while the checkbox is
						// checked.
						backupAutoEnablePref.setSummaryOn(getString(R.string.backup_last)+" "+ (lastAutoBackupDt.equals(getString(R.string.backup_none))?lastAutoBackupDt:DateUtils.formatDate(lastAutoBackupDt, 2, "yyyy-MM-dd HH:mm:ss")));
						backupFrequencyPref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupFrequencyValues, ChartRangeResources.backupFrequency, backupFrequency.toString()));

						String lastSyncDt = SyncHelper.getLastSyncDt();
						// The sync_none and baddate strings are both shown unchanged. Any other
						// value goes through DateUtils.convertDate, unlike backup dates, which use
						// formatDate.
						syncPref.setSummary(getString(R.string.dialog_sync_last)+" "+ ((lastSyncDt.equals(getString(R.string.sync_none)) || lastSyncDt.equals(getString(R.string.baddate)))?lastSyncDt:DateUtils.convertDate(lastSyncDt, 2, "yyyy-MM-dd HH:mm:ss")));

						syncAutoEnablePref.setChecked(autoSync);
					}
					break;
				case 10:
					
					// Chart menu. Each item only starts an activity; nothing here touches prefs or
					// the provider.
					addPreferencesFromResource(R.xml.chart_prefs);
					
					costStatsPref = findPreference("costStats");
			    	costStatsPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			    		@Override
			    		public boolean onPreferenceClick(Preference preference) {
			    			// Each chart or stats click returns true only when startActivity
			    			// succeeds. A failure is reported silently and returns false.
			    			boolean result = false;

			    			try{
			    				Intent i = new Intent();
			    				i.setClass(RecordsPreferenceActivity.this, StatsActivity.class);
			    				startActivity(i);
			    				result = true;
			    			}
			    			catch(Exception e){
			    				ACRA.getErrorReporter().handleSilentException(e);
			    			}
			    			return result;
			    		}
			    	});
			    	
			    	tripStatsPref = findPreference("tripStats");
			    	tripStatsPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			    		@Override
			    		public boolean onPreferenceClick(Preference preference) {
			    			boolean result = false;

			    			try{
								Intent i = new Intent();
								i.setClass(RecordsPreferenceActivity.this, TripStatsActivity.class);
								startActivity(i);
								result = true;
							}
							catch(Exception e){
								ACRA.getErrorReporter().handleSilentException(e);
							}
			    			return result;
			    		}
			    	});
			    	
			    	mapFuelPref = findPreference("mapFuel");
					mapFuelPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
						@Override
						public boolean onPreferenceClick(Preference preference) {
							boolean result = false;

							try{
								Intent i = new Intent();
								i.setClass(RecordsPreferenceActivity.this, MapViewFillUpActivity.class);
								startActivity(i);
								result = true;
							}
							catch(Exception e){
								ACRA.getErrorReporter().handleSilentException(e);
							}
							return result;
						}
					});

					// The fuel map is Pro-only. Its click listener is attached anyway, but a
					// disabled preference receives no clicks.
					if(Global.isProAccount()==false){
						mapFuelPref.setEnabled(false);
						mapFuelPref.setSummary(R.string.pro_feature);
					}
					
					chartFuelEfficiencyPref = findPreference("chartFuelEfficiency");
					chartFuelEfficiencyPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
						@Override
						public boolean onPreferenceClick(Preference preference) {
							boolean result = false;

							try{
						    	Intent chartIntent = new Intent();
						    	// chartId picks the chart ChartActivity draws. This menu passes 0,
						    	// 3, 2 and 1 from its four chart items.
						    	chartIntent.putExtra("chartId", 0);
								chartIntent.setClass(RecordsPreferenceActivity.this, ChartActivity.class);
								RecordsPreferenceActivity.this.startActivity(chartIntent);
								result = true;
							}
							catch(Exception e){
								ACRA.getErrorReporter().handleSilentException(e);
							}
							
							return result;
						}
					});
					chartFuelPricePref = findPreference("chartFuelPrice");
					chartFuelPricePref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
						@Override
						public boolean onPreferenceClick(Preference preference) {
							boolean result = false;

							try{
						    	Intent chartIntent = new Intent();
						    	chartIntent.putExtra("chartId", 3);
								chartIntent.setClass(RecordsPreferenceActivity.this, ChartActivity.class);
								RecordsPreferenceActivity.this.startActivity(chartIntent);
								result = true;
							}
							catch(Exception e){
								ACRA.getErrorReporter().handleSilentException(e);
							}
							return result;
						}
					});
					chartFuelCostPref = findPreference("chartFuelCost");
					chartFuelCostPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
						@Override
						public boolean onPreferenceClick(Preference preference) {
							boolean result = false;

							try{
						    	Intent chartIntent = new Intent();
						    	chartIntent.putExtra("chartId", 2);
								chartIntent.setClass(RecordsPreferenceActivity.this, ChartActivity.class);
								RecordsPreferenceActivity.this.startActivity(chartIntent);
								result = true;
							}
							catch(Exception e){
								ACRA.getErrorReporter().handleSilentException(e);
							}
							
							return result;
						}
					});
					chartExpensePref = findPreference("chartExpense");
					chartExpensePref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Starts at true and flips to false on failure, which gives the same
							// results as the other click handlers.
							boolean result = true;

							try{
						    	Intent chartIntent = new Intent();
						    	chartIntent.putExtra("chartId", 1);
								chartIntent.setClass(RecordsPreferenceActivity.this, ChartActivity.class);
								RecordsPreferenceActivity.this.startActivity(chartIntent);
							} catch(Exception e){
								result = false;
								ACRA.getErrorReporter().handleSilentException(e);
							}


							return result;
						}
					});
					break;
			}
		}
		catch(Exception e){
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = false;
		try{
			// Any item other than home goes to the superclass. An exception leaves result false.
			switch(item.getItemId()){
				case android.R.id.home:
					finish();
					result = true;
					break;
				default:
					result = super.onOptionsItemSelected(item);
					break;
			}
		}
		catch(Exception e){
			ACRA.getErrorReporter().handleSilentException(e);
		}
		
		return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
        builder.setMessage(R.string.sync_reset_text);
        builder.setPositiveButton(android.R.string.ok, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// The new summary shows the raw getLastSyncDt text, without the convertDate
				// formatting used in onCreate and onActivityResult.
				SyncHelper.clearSyncTimes();

				// Set sync summary text (last sync)
				syncPref.setSummary(getString(R.string.dialog_sync_last) + " " + SyncHelper.getLastSyncDt());
			}
        });
        builder.setNegativeButton(android.R.string.cancel,new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
        });
        // The title is set on the built dialog rather than on the builder; either way it shows
        // above the message.
        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.sync_reset);
        dialog.setCancelable(true);
        // Back dismisses the dialog, but a touch outside it does not, so a stray tap cannot close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Handles the request codes this class starts: 10 for backup, 11 for sync, 620 for Box
		// OAuth and 623 for the Google account chooser. Code 624 is handled as well, although no
		// call in this class requests it. Any exception is reported silently.
		super.onActivityResult(requestCode, resultCode, data);
		
		try{
			switch(requestCode){
				case 10: /// Manual backup.
					if(resultCode == RESULT_OK){
						// Set backup summary text, in the same form as onCreate
						String lastBackupDt = BackupHelper.getLastBackupDate(this);
						// backupPref is set only on the data tools screen, which is also the only
						// screen that requests code 10.
						backupPref.setSummary(getString(R.string.backup_last)+" "+ (lastBackupDt.equals(getString(R.string.backup_none))?lastBackupDt:DateUtils.formatDate(lastBackupDt, 2, "yyyy-MM-dd HH:mm:ss")));
					}
					break;
				case 11: /// Manual sync.
					if(resultCode == RESULT_OK){
						// Set sync summary text, in the same form as onCreate
						String lastSyncDt = SyncHelper.getLastSyncDt();
						// syncPref is assigned on both Pro and free data tools screens, but only
						// the Pro branch makes the sync item clickable and requests code 11.
						syncPref.setSummary(getString(R.string.dialog_sync_last)+" "+ ((lastSyncDt.equals(getString(R.string.sync_none)) || lastSyncDt.equals(getString(R.string.baddate)))?lastSyncDt:DateUtils.convertDate(lastSyncDt, 2, "yyyy-MM-dd HH:mm:ss")));
					}
					break;
				case 620: /// Box login result.
						// Any result other than RESULT_CANCELED counts as a login. The OAuth data
						// from the boxAndroidClient_oauth extra authenticates a new client built
						// with the app's Box client id and secret.
						if (resultCode != RESULT_CANCELED) {
							BoxAndroidOAuthData oAuthData = (BoxAndroidOAuthData) data.getParcelableExtra("boxAndroidClient_oauth");
							BoxAndroidClient client = new BoxAndroidClient(getString(R.string.box_client_id), getString(R.string.box_client_secret), null, null);
							client.authenticate(oAuthData);
							// Saves auth data every time the client refreshes it, so renewed
							// tokens are stored, not only the first ones.
							client.addOAuthRefreshListener(new OAuthRefreshListener(){
								@Override
								public void onRefresh(IAuthData authData) {
									BoxAccount.saveAuth(authData);
								}
							});

							// The summary is built from selectedBackupLocation, so it names
							// whatever location the user last picked in this activity.
							BoxAccount.setClient(client);
							
							// Set summary text
							backupLocationPref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupOptionsValues, ChartRangeResources.backupOptions, selectedBackupLocation.toString()) + " (" + getString(R.string.linked) + ")");
						} else {
							// Set summary text
							backupLocationPref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupOptionsValues, ChartRangeResources.backupOptions, selectedBackupLocation.toString()) + " (" + getString(R.string.unlinked) + ")");
						}
					break;
				case 623: /// Google account chosen.
					// Only a successful result with a non-null account name is saved. A cancel
					// leaves DriveHelper untouched.
					if(resultCode == RESULT_OK && data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							String accountName = extras.getString(AccountManager.KEY_ACCOUNT_NAME);
							if (accountName != null) {
								DriveHelper.saveAccount(accountName);
							}
						}
					}
					break;
				case 624: /// Set backup location.
					/// Logged in
					if (resultCode == RESULT_OK) {
						// Set summary text
						backupLocationPref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupOptionsValues, ChartRangeResources.backupOptions, selectedBackupLocation.toString()) + " (" + getString(R.string.linked) + ")");
					}
					else{
						// Any result other than RESULT_OK, cancel included, counts as a failed
						// Drive login.
						DriveHelper.clearAccount();
						// Set summary text
						backupLocationPref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupOptionsValues, ChartRangeResources.backupOptions, selectedBackupLocation.toString()) + " (" + getString(R.string.unlinked) + ")");
					}
					break;
			}
		}
		catch(Exception ex){
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume once Dropbox (121) is the chosen location, including the return
		// from the Dropbox login. If authenticationSuccessful reports a completed login,
		// finishAuthentication produces the token pair, whose key and secret are saved through
		// DropboxAccount.
		if(selectedBackupLocation == 121){
			AndroidAuthSession session = dropboxApi.getSession();

			if(session.authenticationSuccessful()){
				try{

					// If finishAuthentication throws IllegalStateException, the summary shows
					// unlinked and the error is reported; other exceptions are not caught here.
					session.finishAuthentication();

					AccessTokenPair tokens = session.getAccessTokenPair();
					DropboxAccount.saveCredentials(tokens.key, tokens.secret);

					// Set summary text
					backupLocationPref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupOptionsValues, ChartRangeResources.backupOptions, selectedBackupLocation.toString()) + " (" + getString(R.string.linked) + ")");

				} catch (IllegalStateException e) {
					// Set summary text
					backupLocationPref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupOptionsValues, ChartRangeResources.backupOptions, selectedBackupLocation.toString()) + " (" + getString(R.string.unlinked) + ")");
					ACRA.getErrorReporter().handleSilentException(e);
				}
			}
			else {
				// Set summary text
				backupLocationPref.setSummary(Global.lookupArrayValue(ChartRangeResources.backupOptionsValues, ChartRangeResources.backupOptions, selectedBackupLocation.toString()) + " (" + getString(R.string.unlinked) + ")");
			}
		}
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Google Analytics
	    EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with activityStart in onStart, so the analytics session for this screen ends when
		// the activity stops.
		EasyTracker.getInstance(this).activityStop(this);
	}
}
