/*
 * Writes test rows through the app's content resolver, so the provider's own insert and update
 * code runs, and reads back the text a TextView on a screen shows. values turns flat column-value
 * pairs into ContentValues for both add and settings.
 */
package com.brisalio.common.driverdiary;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.TextView;

import com.brisalio.common.driverdiary.providers.SettingsColumns;

import org.robolectric.RuntimeEnvironment;

/** Test rows written through the app's provider, and the texts a screen shows. */
public final class TestRows {

    private TestRows() {
    }

    /** Column, value, column, value... */
    public static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        // Pairs are read two at a time, so an odd count throws on the last key, and each key must
        // be a String.
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value == null) {
                values.putNull((String) pairs[i]);
            } else if (value instanceof Number) {
                values.put((String) pairs[i], ((Number) value).doubleValue());
            } else {
                values.put((String) pairs[i], value.toString());
            }
        }
        return values;
    }

    public static Uri add(Uri table, Object... pairs) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values(pairs));
    }

    /** Changes the seeded settings row, as the settings screen saves it. */
    public static void settings(Object... pairs) {
        // No selection is given, so the change reaches whatever rows the provider matches without
        // one.
        RuntimeEnvironment.getApplication().getContentResolver().update(SettingsColumns.CONTENT_URI, values(pairs), null, null);
    }

    public static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }
}
