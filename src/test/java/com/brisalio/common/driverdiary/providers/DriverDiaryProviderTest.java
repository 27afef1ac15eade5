/*
 * Checks that a vehicle inserted through the content resolver is stored and can be read back by
 * its text id.
 */
package com.brisalio.common.driverdiary.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brisalio.driverdiary.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriverDiaryProviderTest {

    @Before
    public void freshDatabase() throws ReflectiveOperationException {
        AppStart.reset();
    }

    @Test
    public void vehicleInsertedThroughResolverIsReadBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // The id is a text key, separate from the numeric _id row id that other tests read.
        values.put("id", "vehicle-uuid-1");
        values.put("name", "Blue wagon");
        values.put("make", "Volvo");
        values.put("year", "2004");
        Uri uri = resolver.insert(VehiclesColumns.CONTENT_URI, values);
        assertNotNull(uri);

        // isDirty is not among the inserted values, yet it reads 1: an insert through the resolver
        // marks the row as still to be sent by a sync.
        Cursor cursor = resolver.query(VehiclesColumns.CONTENT_URI, new String[] {"name", "make", "isDirty"},
                "id = ?", new String[] {"vehicle-uuid-1"}, null);
        assertNotNull(cursor);
        // moveToFirst fails the test if no row matched the text id.
        assertTrue(cursor.moveToFirst());
        assertEquals("Blue wagon", cursor.getString(0));
        assertEquals("Volvo", cursor.getString(1));
        assertEquals(1, cursor.getInt(2));
        cursor.close();
    }
}
