package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.lang.reflect.Method;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Test helper: drives the record editors as a person does (type into a field, pick, save). */
public final class Screens {

    private Screens() {
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Starts an editor with the intent its callers send: "id" -1 for a new record, else the row's _id. */
    public static <T extends Activity> ActivityController<T> start(Class<T> editor, long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor);
        intent.putExtra("id", id);
        return Robolectric.buildActivity(editor, intent).setup();
    }

    public static PreferenceActivity open(Class<? extends Activity> editor, long id) {
        return (PreferenceActivity) start(editor, id).get();
    }

    /** Enters a value as the preference's dialog does: the change listener first, then the value. */
    public static void enter(PreferenceActivity screen, String key, Object value) {
        Preference p = screen.findPreference(key);
        if (p.getOnPreferenceChangeListener() != null && !p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
            return;
        }
        if (p instanceof EditTextPreference) {
            ((EditTextPreference) p).setText((String) value);
        } else if (p instanceof ListPreference) {
            ((ListPreference) p).setValue((String) value);
        } else {
            ((CheckBoxPreference) p).setChecked((Boolean) value);
        }
    }

    public static String text(PreferenceActivity screen, String key) {
        return ((EditTextPreference) screen.findPreference(key)).getText();
    }

    public static void save(PreferenceActivity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(DriverDiaryViewIds.menu_save));
    }

    /** Opens a dialog preference as a tap on it does. */
    public static void showDialog(Preference p) throws ReflectiveOperationException {
        Method show = DialogPreference.class.getDeclaredMethod("showDialog", Bundle.class);
        show.setAccessible(true);
        show.invoke(p, (Bundle) null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses one of the open dialog's buttons (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
    public static void press(DialogPreference p, int which) {
        ((android.app.AlertDialog) p.getDialog()).getButton(which).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * In a multi-choice dialog opened with showDialog, taps the rows holding these values, then
     * presses OK or Cancel.
     */
    public static void tick(DialogPreference p, boolean ok, String... values) {
        android.widget.ListView list = ((android.app.AlertDialog) p.getDialog()).getListView();
        CharSequence[] entryValues = ((ListPreference) p).getEntryValues();
        for (String value : values) {
            Shadows.shadowOf(list).performItemClick(java.util.Arrays.asList(entryValues).indexOf(value));
        }
        press(p, ok ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE);
    }

    /** The rows matching the selection; fails when there are none. */
    public static Cursor rows(Uri uri, String selection, String... args) {
        Cursor c = resolver().query(uri, null, selection, args, "_id");
        assertTrue("no row for " + selection, c.moveToFirst());
        return c;
    }

    public static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /** A vehicle, made the current one as the app does at start. */
    public static String vehicle() {
        String id = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", "Blue wagon");
        resolver().insert(VehiclesColumns.CONTENT_URI, values);
        Global.reloadSettings();
        return id;
    }

    /** Adds a row with an id and a name (locations also get their type). */
    public static String add(Uri table, String name, String locationType) {
        String id = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        if (locationType != null) {
            values.put("locationType", locationType);
        }
        resolver().insert(table, values);
        return id;
    }
}
