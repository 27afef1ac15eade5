/*
 * Runs a preference screen that adds a new vehicle expense or edits an existing one, storing it
 * through the expense content provider. onCreate binds the preference widgets, fills the
 * expense-type, payee and vehicle lists from their providers, and, when the "id" extra is not -1,
 * overwrites the defaults with the stored row. Change listeners keep each summary line in step
 * with its value, and those summaries are what onSaveInstanceState saves and onCreate restores.
 * The payee and expense-type dialogs open add screens with request codes 101 and 102, and
 * onActivityResult reloads the list and selects the new entry. saveExpense validates the input,
 * inserts a row with a fresh UUID or updates the row by _id, then finishes.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.R;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.activities.ThemedPreferenceActivity;
import com.brisalio.common.driverdiary.preference.CustomTitleListPreference;
import com.brisalio.common.driverdiary.preference.DatePreference;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.PayeesColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;

import java.util.UUID;

import org.acra.ACRA;

/**
 * Each field below is a preference from expense_prefs, looked up by key in onCreate; the values
 * live in the preferences themselves and the summaries show them as readable text.
 */
public class ExpenseAddActivity extends ThemedPreferenceActivity {
    CustomTitleListPreference expenseTypePreference;
    CustomTitleListPreference payeePreference;
    private EditTextPreference milesPreference;
    EditTextPreference costPreference;
    private EditTextPreference notesPreference;
    private CheckBoxPreference freePreference;
    private DatePreference datePreference;
    private ListPreference vehiclePreference;
    /**
     * Intent extras; the long "id" is -1 for a new expense, otherwise the _id that loadExpense
     * reads and saveExpense updates.
     */
    private Bundle extras;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference XML must be inflated before any findPreference call below, or every
        // lookup would return null.
        addPreferencesFromResource(R.xml.expense_prefs);
        // Any exception during setup is reported silently through ACRA instead of crashing, so the
        // screen can be left only partly bound.
        try {
            extras = getIntent().getExtras();

            // A cold start from the widget or a shortcut has no current vehicle yet.
            if (TextUtils.isEmpty(Global.getProperty("odometer"))) {
                // This reload has to run before loadVehicles, which reads currentVehicleId from
                // Global to preselect the vehicle.
                Global.reloadSettings();
            }

            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            milesPreference = (EditTextPreference) findPreference("expenseMiles");
            costPreference = (EditTextPreference) findPreference("expenseCost");
            notesPreference = (EditTextPreference) findPreference("expenseNotes");
            expenseTypePreference = (CustomTitleListPreference) findPreference("expenseTypes");
            // The summary starts from the last selection persisted under the same key in the
            // default shared preferences, mapped from id to display name.
            expenseTypePreference.setSummary(Global.getNameById(ExpenseTypeColumns.CONTENT_URI, sharedPref.getString("expenseTypes", "")));
            payeePreference = (CustomTitleListPreference) findPreference("expensePayees");
            payeePreference.setSummary(Global.getNameById(PayeesColumns.CONTENT_URI, sharedPref.getString("expensePayees", "")));
            freePreference = (CheckBoxPreference) findPreference("expenseFree");
            datePreference = (DatePreference) findPreference("expenseDt");
            vehiclePreference = (ListPreference) findPreference("vehicle");

            // The lists are filled before loadExpense runs, so the stored row's summaries replace
            // these defaults, including the vehicle summary set in loadVehicles.
            loadExpenseTypes();
            loadPayees();
            loadVehicles();

            // A new expense defaults to today's date.
            datePreference.setDate(DateUtils.getCurrentDate());
            datePreference.setSummary(DateUtils.formatCurrentDate(0));

            // Callers pass -1 for a new expense. Any other value, including the 0 that getLong
            // yields when the key is absent, is treated as a row _id and loaded.
            if (extras.getLong("id") != -1) {
                loadExpense();
            }

            //Fire the appropriate callbacks when preferences change
            milesPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    try {
                        // Empty input keeps the previous summary, but the listener still returns
                        // true, so the empty text is stored.
                        if (newValue != null && !TextUtils.isEmpty((String) newValue)) {
                            preference.setSummary(newValue.toString());
                        }
                    } catch (NumberFormatException nfe) {
                        ACRA.getErrorReporter().handleSilentException(nfe);
                    }
                    return true;
                }
            });

            costPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    try {
                        // Cost input is parsed with NumberFormatter, turned back into a plain
                        // decimal string by Double.toString, then formatted as currency. For
                        // example, "12.5" becomes 12.5, then "12.5", then the currency text. A
                        // parse failure is only reported, and the raw text is still accepted.
                        preference.setSummary(CurrencyFormatter.formatCurrency(Double.valueOf(NumberFormatter.parseNumber(newValue.toString()).doubleValue()).toString(), 1));
                    } catch (NumberFormatException nfe) {
                        ACRA.getErrorReporter().handleSilentException(nfe);
                    }
                    return true;
                }
            });

            notesPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    // Notes show verbatim as the summary.
                    preference.setSummary((String) newValue);
                    return true;
                }
            });

            payeePreference.setDialogTitle(StringResources.payee);
            payeePreference.setDialogImage(DrawableIds.ic_ab_add);
            // The click handler is attached to the header image from the open callback, each time
            // the dialog opens. It launches PayeeAddActivity with request code 101, which
            // onActivityResult matches.
            payeePreference.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {
                @Override
                public void onDialogOpen(Boolean isOpen) {
                    payeePreference.getDialogImage().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ExpenseAddActivity.this, PayeeAddActivity.class);
                            // Passed as the long -1L, the same new-entry marker this screen reads
                            // with getLong.
                            intent.putExtra("id", -1L);

                            ExpenseAddActivity.this.startActivityForResult(intent, 101);
                        }
                    });
                }
            });
            payeePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // List values are ids, so the summary looks up the matching name.
                    preference.setSummary(Global.getNameById(PayeesColumns.CONTENT_URI, newValue.toString()));
                    return true;
                }
            });

            expenseTypePreference.setDialogTitle(StringResources.expense_types_title);
            expenseTypePreference.setDialogImage(DrawableIds.ic_ab_add);
            // Same wiring as the payee dialog, opening ExpenseTypeAddActivity with request code
            // 102.
            expenseTypePreference.setOnDialogOpenListener(new CustomTitleListPreference.OnDialogOpenListener() {
                @Override
                public void onDialogOpen(Boolean isOpen) {
                    expenseTypePreference.getDialogImage().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ExpenseAddActivity.this, ExpenseTypeAddActivity.class);
                            intent.putExtra("id", -1L);

                            ExpenseAddActivity.this.startActivityForResult(intent, 102);
                        }
                    });
                }
            });
            expenseTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Expense-type ids are turned into names for display.
                    preference.setSummary(Global.getNameById(ExpenseTypeColumns.CONTENT_URI, newValue.toString()));
                    return true;
                }
            });

            vehiclePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Vehicle ids are likewise turned into names for display.
                    preference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, newValue.toString()));
                    return true;
                }
            });

            freePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    // The checkbox delivers a Boolean, read here through its string form. Checking
                    // it forces the cost to zero. Unchecking it leaves the cost as it is.
                    if (Boolean.valueOf(Boolean.parseBoolean(newValue.toString()))) {
                        // setText stores "0", so the empty-cost check in saveExpense passes for
                        // free expenses.
                        costPreference.setText("0");
                        costPreference.setSummary(CurrencyFormatter.formatCurrencyRange("0", 1, 2));
                    }
                    return true;
                }
            });

            // Restoring runs last, so the summaries saved by the previous instance win over the
            // defaults and the loaded row. The date is restored from its displayed summary string.
            if (savedInstanceState != null) {
                vehiclePreference.setSummary(savedInstanceState.getString("vehicle"));
                expenseTypePreference.setSummary(savedInstanceState.getString("expenseType"));
                payeePreference.setSummary(savedInstanceState.getString("payee"));
                milesPreference.setSummary(savedInstanceState.getString("miles"));
                costPreference.setSummary(savedInstanceState.getString("cost"));
                notesPreference.setSummary(savedInstanceState.getString("notes"));
                datePreference.setSummary(savedInstanceState.getString("dt"));
                datePreference.setDate(savedInstanceState.getString("dt"));
                freePreference.setChecked(savedInstanceState.getBoolean("free"));
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    @Override
    protected void onResume() {
        // Dialog titles and header images are set again each time the screen resumes. The miles
        // dialog title is the distance unit text from Global.
        milesPreference.setDialogTitle(Global.formatDistanceUnit("", ""));
        expenseTypePreference.setDialogTitle(StringResources.expense_types_title);
        expenseTypePreference.setDialogImage(DrawableIds.ic_ab_add);
        payeePreference.setDialogTitle(StringResources.payee);
        payeePreference.setDialogImage(DrawableIds.ic_ab_add);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The request codes match the ones sent by the payee and expense-type header images.
            switch (requestCode) {
                case 101:
                    if (resultCode == RESULT_OK) {
                        // The list dialog is dismissed and the entries reloaded before setValue,
                        // so the new id is among the entry values. The summary uses the returned
                        // name instead of looking it up.
                        payeePreference.getDialog().dismiss();
                        loadPayees();
                        payeePreference.setValue(data.getStringExtra("id"));
                        payeePreference.setSummary(data.getStringExtra("name"));
                    }
                    break;
                case 102:
                    if (resultCode == RESULT_OK) {
                        // Same sequence for a newly added expense type.
                        expenseTypePreference.getDialog().dismiss();
                        loadExpenseTypes();
                        expenseTypePreference.setValue(data.getStringExtra("id"));
                        expenseTypePreference.setSummary(data.getStringExtra("name"));
                    }
                    break;
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu supplies the save and cancel items handled in onOptionsItemSelected.
        getSupportMenuInflater().inflate(MenuIds.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int itemId = item.getItemId();
        // Save finishes the screen only when validation passes and leaves the result unset. Cancel
        // sets RESULT_CANCELED before finishing.
        if (itemId == DriverDiaryViewIds.menu_save) {
            saveExpense();
        } else if (itemId == DriverDiaryViewIds.menu_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Null summaries are stored as empty strings, and a missing vehicle id as "-1", so
            // every key holds text when restored.
            outState.putString("currentVehicleId", Global.getProperty("currentVehicleId") == null ? "-1" : Global.getProperty("currentVehicleId"));
            // Only the display summaries are saved here; the preference values themselves stay
            // persisted by the preference framework.
            outState.putString("vehicle", vehiclePreference.getSummary() == null ? "" : vehiclePreference.getSummary().toString());
            outState.putString("expenseType", expenseTypePreference.getSummary() == null ? "" : expenseTypePreference.getSummary().toString());
            outState.putString("payee", payeePreference.getSummary() == null ? "" : payeePreference.getSummary().toString());
            outState.putString("miles", milesPreference.getSummary() == null ? "" : milesPreference.getSummary().toString());
            outState.putString("cost", costPreference.getSummary() == null ? "" : costPreference.getSummary().toString());
            outState.putString("notes", notesPreference.getSummary() == null ? "" : notesPreference.getSummary().toString());
            outState.putString("dt", datePreference.getSummary() == null ? "" : datePreference.getSummary().toString());
            outState.putBoolean("free", freePreference.isChecked());
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }

        // The superclass call comes after the puts and still runs if one of them throws.
        super.onSaveInstanceState(outState);
    }

    private void loadExpenseTypes() {
        // Only rows with deleted=0, sorted by name; column 0 is the id and column 1 is the name.
        Cursor cursor = getContentResolver().query(ExpenseTypeColumns.CONTENT_URI, new String[]{"id", "name"}, "deleted=?", new String[]{"0"}, "name");
        int count = cursor.getCount();
        CharSequence[] entries = new CharSequence[count];
        CharSequence[] entryValues = new CharSequence[count];

        // On an empty cursor moveToFirst is false, and both arrays stay at length zero.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                entries[i] = cursor.getString(1);
                entryValues[i] = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        cursor.close();

        // With no expense types the summary becomes a prompt to add one.
        if (count == 0) {
            expenseTypePreference.setSummary(StringResources.add_expense);
        }

        expenseTypePreference.setEntries(entries);
        expenseTypePreference.setEntryValues(entryValues);
    }

    private void loadPayees() {
        // Same query and fill as loadExpenseTypes, for payees.
        Cursor cursor = getContentResolver().query(PayeesColumns.CONTENT_URI, new String[]{"id", "name"}, "deleted=?", new String[]{"0"}, "name");
        int count = cursor.getCount();
        CharSequence[] entries = new CharSequence[count];
        CharSequence[] entryValues = new CharSequence[count];

        if (cursor.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                entries[i] = cursor.getString(1);
                entryValues[i] = cursor.getString(0);
                cursor.moveToNext();
            }
        }
        cursor.close();

        if (count == 0) {
            // With no payees the summary becomes a prompt to add one.
            payeePreference.setSummary(StringResources.add_payee);
        }

        payeePreference.setEntries(entries);
        payeePreference.setEntryValues(entryValues);
    }

    private void loadVehicles() {
        // The column order here is name then id, the reverse of the other two loaders. Vehicles
        // must also be flagged showInData=1.
        Cursor cursor = getContentResolver().query(VehiclesColumns.CONTENT_URI, new String[]{"name", "id"}, "deleted = ? AND showInData=?", new String[]{"0", "1"}, "name");
        int count = cursor.getCount();
        CharSequence[] names = new CharSequence[count];
        CharSequence[] values = new CharSequence[count];

        if (cursor.moveToFirst()) {
            for (int i = 0; i < count; i++) {
                names[i] = cursor.getString(0);
                values[i] = cursor.getString(1);
                cursor.moveToNext();
            }
        }
        cursor.close();

        vehiclePreference.setEntries(names);
        vehiclePreference.setEntryValues(values);

        // The current vehicle from Global is preselected, and its name becomes the summary.
        vehiclePreference.setValue(Global.getProperty("currentVehicleId"));
        vehiclePreference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, Global.getProperty("currentVehicleId")));
    }

    private void loadExpense() {
        try {
            // Fetches every column of the single row whose _id is the "id" extra.
            Cursor expenseCursor = getContentResolver().query(ExpenseColumns.CONTENT_URI, null, "_id=?", new String[]{String.valueOf(extras.getLong("id"))}, null);
            if (expenseCursor.moveToFirst()) {
                Double miles = expenseCursor.getDouble(expenseCursor.getColumnIndex("miles"));
                String cost = expenseCursor.getString(expenseCursor.getColumnIndex("cost"));
                String notes = expenseCursor.getString(expenseCursor.getColumnIndex("notes"));
                String payeeId = expenseCursor.getString(expenseCursor.getColumnIndex("payeeId"));
                String expenseTypeId = expenseCursor.getString(expenseCursor.getColumnIndex("expenseTypeId"));
                String dt = expenseCursor.getString(expenseCursor.getColumnIndex("dt"));

                vehiclePreference.setValue(Global.getProperty("currentVehicleId"));
                // Values go into the preferences first, then the matching summaries are set below,
                // because setText and setValue do not update the summary here.
                milesPreference.setText(NumberFormatter.formatDouble(miles, 1, 1));
                // Cost text is normalized by parsing the stored string and printing the number
                // again.
                costPreference.setText(NumberFormatter.parseNumber(cost).toString());
                notesPreference.setText(TextUtils.isEmpty(notes) ? "" : notes);
                payeePreference.setValue(payeeId);
                expenseTypePreference.setValue(expenseTypeId);
                datePreference.setDate(dt);

                vehiclePreference.setSummary(Global.getNameById(VehiclesColumns.CONTENT_URI, Global.getProperty("currentVehicleId")));
                milesPreference.setSummary(NumberFormatter.formatDouble(miles, 1, 1));
                costPreference.setSummary(CurrencyFormatter.formatCurrency(cost, 1));
                notesPreference.setSummary(TextUtils.isEmpty(notes) ? "" : notes);
                // A row with no payee or expense type shows the none-selected text instead of a
                // name.
                payeePreference.setSummary(TextUtils.isEmpty(payeeId) ? getString(StringResources.none_selected) : Global.getNameById(PayeesColumns.CONTENT_URI, payeeId));
                expenseTypePreference.setSummary(TextUtils.isEmpty(expenseTypeId) ? getString(StringResources.none_selected) : Global.getNameById(ExpenseTypeColumns.CONTENT_URI, expenseTypeId));
                // Stored dates use the pattern yyyy-MM-dd HH:mm:ss and are formatted for display.
                datePreference.setSummary(DateUtils.formatDate(dt, 0, "yyyy-MM-dd HH:mm:ss"));
            }
            expenseCursor.close();
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    private void saveExpense() {
        try {
            // Only expense type and cost are required; payee, miles, notes and vehicle may be
            // empty.
            if (TextUtils.isEmpty(expenseTypePreference.getValue()) || TextUtils.isEmpty(costPreference.getText())) {
                Toast.makeText(this, StringResources.validate_add_expense, Toast.LENGTH_LONG).show();
            } else {
                long expenseId = extras.getLong("id");

                String payeeId = payeePreference.getValue();
                String expenseTypeId = expenseTypePreference.getValue();

                // Null miles text becomes "" and is then stored as SQL null.
                String milesValue = milesPreference.getText() == null ? "" : milesPreference.getText();

                String cost = costPreference.getText();

                if (extras.getLong("id") == -1) {
                    // add the expense
                    ContentValues values = new ContentValues();
                    // New rows get a random UUID in the "id" column, separate from the provider's
                    // numeric _id.
                    values.put("id", UUID.randomUUID().toString());
                    values.put("vehicleId", vehiclePreference.getValue());
                    // Empty ids are stored as null rather than empty strings.
                    values.put("expenseTypeId", TextUtils.isEmpty(expenseTypeId) ? null : expenseTypeId);
                    values.put("payeeId", TextUtils.isEmpty(payeeId) ? null : payeeId);
                    // Miles and cost are parsed with NumberFormatter and stored as doubles.
                    values.put("miles", TextUtils.isEmpty(milesValue) ? null : Double.valueOf(NumberFormatter.parseNumber(milesValue).doubleValue()));
                    values.put("cost", Double.valueOf(NumberFormatter.parseNumber(cost).doubleValue()));
                    values.put("free", freePreference.isChecked());
                    values.put("notes", notesPreference.getText());
                    // The date picked in the preference is converted to the storage format, and
                    // updateDt records the save time.
                    values.put("dt", DateUtils.toStorageDate(datePreference.getDateString()));
                    values.put("updateDt", DateUtils.getCurrentTimestamp());

                    // The URI returned by the provider ends with the new row's _id, which is
                    // parsed into expenseId.
                    expenseId = Long.parseLong(getContentResolver().insert(ExpenseColumns.CONTENT_URI, values).getLastPathSegment());
                } else {
                    // An update writes the same columns as an insert except "id", so the row keeps
                    // its UUID.
                    ContentValues values = new ContentValues();
                    values.put("vehicleId", vehiclePreference.getValue());
                    values.put("expenseTypeId", TextUtils.isEmpty(expenseTypeId) ? null : expenseTypeId);
                    values.put("payeeId", TextUtils.isEmpty(payeeId) ? null : payeeId);
                    values.put("miles", TextUtils.isEmpty(milesValue) ? null : Double.valueOf(NumberFormatter.parseNumber(milesValue).doubleValue()));
                    values.put("cost", Double.valueOf(NumberFormatter.parseNumber(cost).doubleValue()));
                    values.put("free", freePreference.isChecked());
                    values.put("notes", notesPreference.getText());
                    values.put("dt", DateUtils.toStorageDate(datePreference.getDateString()));
                    values.put("updateDt", DateUtils.getCurrentTimestamp());

                    // The row is matched by its _id taken from the extras.
                    getContentResolver().update(ExpenseColumns.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(expenseId)});
                }
                // The screen finishes without setting a result, in both the add and the edit path.
                finish();
            }
        } catch (Exception ex) {
            // Parse or provider errors are reported silently, and the screen stays open.
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics activity tracking starts in onStart, paired with the stop call in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
