/*
 * Runs the main DriverDiary activity in a wide landscape configuration, where the two-pane layout
 * applies, and checks which fragment sits in flMain and in flMainRight after a row is tapped. Two
 * fill-ups on vehicle "v1", at odometer 1000 and 1300, are inserted before the activity opens.
 * Tests add further rows through ListsData.insert, open a list from the action bar or a menu
 * entry, wait for its row count, and compare a column of row texts.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.ListsData.column;
import static com.brisalio.common.driverdiary.ui.ListsData.fuel;
import static com.brisalio.common.driverdiary.ui.ListsData.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The two-pane lists (layout-w720dp/main.xml has flMainRight): list on the left, detail on the right. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land")
public class RecordListFragmentTest {

    private DriverDiary diary;

    @Before
    public void records() throws Exception {
        AppStart.reset();
        ListsData.vehicles(0);
        // The records are inserted before AppStart.open so that the first list load already sees
        // them.
        fuel("f1", "v1", 1000, "2024-01-01 10:00:00");
        fuel("f2", "v1", 1300, "2024-01-11 10:00:00");
        diary = AppStart.open();
    }

    private Fragment pane(int id) {
        // Returns whichever fragment now sits in the container with this id.
        return diary.getSupportFragmentManager().findFragmentById(id);
    }

    /** Waits for the list's records and taps the row whose view with this id shows this text. */
    private ListView tap(int records, int viewId, String text) throws InterruptedException {
        ListView list = ListsData.list(diary, records);
        // indexOf returns -1 when no row shows the text, so the text must match a row exactly.
        ListsData.tap(list, column(list, viewId).indexOf(text));
        return list;
    }

    private String text(int id) {
        return ((TextView) diary.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedRowShowsItsDetailBesideTheList() throws Exception {
        // Navigation item 1 shows the fuel list, and settle runs pending work so the panes are in
        // place before they are checked.
        diary.getSupportActionBar().setSelectedNavigationItem(1);
        AppStart.settle();
        // Before any tap, the right pane holds a TextFragment.
        assertTrue(pane(DriverDiaryViewIds.flMainRight) instanceof TextFragment);
        ListView list = tap(2, DriverDiaryViewIds.txtFuelMPG, "30.0");
        // Rows run newest first: the 1300 fill-up shows 30.0, and the first fill-up shows the
        // "First fill-up" text instead of a figure.
        assertEquals(Arrays.asList("30.0", "First fill-up"), column(list, DriverDiaryViewIds.txtFuelMPG));
        assertTrue(pane(DriverDiaryViewIds.flMain) instanceof RecordListFragment);
        assertTrue(pane(DriverDiaryViewIds.flMainRight) instanceof DetailFragment);
        // The detail beside the list shows the tapped fill-up's odometer reading, 1300.
        assertEquals("1300", text(DriverDiaryViewIds.txtViewFuelMiles));
    }

    @Test
    public void deletingAFillUpBesideTheListRecomputesTheNextOne() throws Exception {
        // A third fill-up at 1500 makes three rows. The 30.0 row tapped below is the 1300 fill-up,
        // as the rows left after the delete show.
        fuel("f3", "v1", 1500, "2024-01-21 10:00:00");
        diary.getSupportActionBar().setSelectedNavigationItem(1);
        AppStart.settle();
        tap(3, DriverDiaryViewIds.txtFuelMPG, "30.0");
        // Deleting asks for confirmation first; the confirm dialog fragment is found by its tag
        // "dialogDelete", and its positive button confirms.
        shadowOf(diary).clickMenuItem(DriverDiaryViewIds.menu_delete);
        AppStart.settle();
        ((AlertDialog) ((ConfirmDialog) diary.getSupportFragmentManager().findFragmentByTag("dialogDelete"))
                .getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = ListsData.list(diary, 2);
        // With the 1300 fill-up gone, the 1500 one is measured from 1000: its distance becomes 500
        // and its figure 50.0, while the first fill-up stays at 0.
        assertEquals(Arrays.asList("50.0", "First fill-up"), column(list, DriverDiaryViewIds.txtFuelMPG));
        assertEquals(Arrays.asList("500", "0"), column(list, DriverDiaryViewIds.txtFuelMiles));
    }

    @Test
    public void typedMenuListShowsItsDetailBesideTheListToo() throws Exception {
        // The two locations have different types; only the "Gas" one should be listed under the
        // gas menu entry.
        insert(LocationsColumns.CONTENT_URI, "id", "l1", "name", "Corner station", "locationType", "Gas",
                "address", "1 Main St");
        insert(LocationsColumns.CONTENT_URI, "id", "l2", "name", "Home", "locationType", "Trip");
        diary.findViewById(R.id.txtMenuMainGas).performClick();
        // The expected row count comes from the provider with the same filter, type "Gas" and not
        // deleted, so the count stays right whatever other locations exist.
        tap(ListsData.count(LocationsColumns.CONTENT_URI, "locationType=? AND deleted=0", "Gas"),
                DriverDiaryViewIds.txtLocationName, "Corner station");
        assertTrue(pane(DriverDiaryViewIds.flMain) instanceof RecordListFragment);
        assertTrue(pane(DriverDiaryViewIds.flMainRight) instanceof DetailFragment);
        assertEquals("Corner station", text(DriverDiaryViewIds.txtViewLocationTitle));
    }

    @Test
    public void reminderRowsGiveTheirIntervalInItsOwnUnit() throws Exception {
        insert(ServiceTypeColumns.CONTENT_URI, "id", "st1", "name", "Oil change");
        // One reminder counts by time and the other by distance; each row's interval text must use
        // its own unit, months or Miles.
        insert(RemindersColumns.CONTENT_URI, "id", "r1", "name", "Oil by date", "vehicleId", "v1",
                "serviceTypeId", "st1", "useTime", 1, "useDistance", 0, "intervalTime", 6);
        insert(RemindersColumns.CONTENT_URI, "id", "r2", "name", "Oil by miles", "vehicleId", "v1",
                "serviceTypeId", "st1", "useTime", 0, "useDistance", 1, "intervalDistance", 5000);
        diary.findViewById(R.id.txtMenuMainReminders).performClick();
        ListView list = ListsData.list(diary, 2);
        assertEquals(Arrays.asList("6 months", "5000 Miles"), column(list, DriverDiaryViewIds.txtReminderInterval));
    }
}
