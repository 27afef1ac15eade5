/*
 * Checks that the per-row URI returned by an insert addresses just that vehicle for query, update
 * and delete, while a second vehicle stays untouched.
 */
package com.brisalio.common.driverdiary.providers;

import static com.brisalio.common.driverdiary.TestRows.add;
import static com.brisalio.common.driverdiary.TestRows.values;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.brisalio.driverdiary.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The row URI that insert returns reads, changes and deletes that row and no other. */
@RunWith(RobolectricTestRunner.class)
public class DriverDiaryProviderRowUriTest {

    @Test
    public void rowUriFromInsertReachesOnlyThatRow() throws Exception {
        AppStart.reset();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = add(VehiclesColumns.CONTENT_URI, "id", "uuid-1", "name", "First");
        add(VehiclesColumns.CONTENT_URI, "id", "uuid-2", "name", "Second");

        // With no selection, the row URI alone narrows the query to the first vehicle.
        Cursor row = resolver.query(first, new String[] { "id" }, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("uuid-1", row.getString(0));
        row.close();

        // Each call reports one affected row. The rename is never read back, since the row is
        // deleted next.
        assertEquals(1, resolver.update(first, values("name", "Renamed"), null, null));
        assertEquals(1, resolver.delete(first, null, null));

        // Only Second is left, still under its own name.
        Cursor rest = resolver.query(VehiclesColumns.CONTENT_URI, new String[] { "id", "name" }, null, null, null);
        assertEquals(1, rest.getCount());
        rest.moveToFirst();
        assertEquals("Second", rest.getString(1));
        rest.close();
    }
}
