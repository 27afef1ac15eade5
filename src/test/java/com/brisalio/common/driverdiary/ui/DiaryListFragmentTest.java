/*
 * Checks the main screen's lists: the fuel, service, expense and trip tabs, plus the reminder and
 * vehicle lists opened from the sliding menu. The data is inserted through the content providers
 * before the activity opens. Each test then drives the screen by selecting a tab or menu entry and
 * tapping rows, and reads the rows' texts or the provider's columns back. With the
 * "enableQuickAction" property set to "1", tapping a row opens a popup of actions instead of going
 * straight to the row's detail.
 */
package com.brisalio.common.driverdiary.ui;

import static com.brisalio.common.driverdiary.ui.ListsData.clickText;
import static com.brisalio.common.driverdiary.ui.ListsData.column;
import static com.brisalio.common.driverdiary.ui.ListsData.fuel;
import static com.brisalio.common.driverdiary.ui.ListsData.insert;
import static com.brisalio.common.driverdiary.ui.ListsData.read;
import static com.brisalio.common.driverdiary.ui.ListsData.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceItemsColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The single-pane lists that DriverDiary's tabs and sliding menu show, and their row actions. */
@RunWith(RobolectricTestRunner.class)
public class DiaryListFragmentTest {

    /**
     * Opened once per test by records(), after all rows are inserted, so its loaders find the data
     * on their first query.
     */
    private DriverDiary diary;
    /**
     * The _id of fill-up f3, the newest live fill-up of v1, which appears as the first row under
     * the fuel list's header.
     */
    private long newestFillUp;
    /**
     * The _id of reminder r1, the only reminder until a test inserts more.
     */
    private long reminder;

    @Before
    public void records() throws Exception {
        // Resets the app's data first so rows from an earlier test don't change the list counts
        // below.
        AppStart.reset();
        // Odometer 0 gives v1 odometer readings; v1 is the default vehicle, so the lists show its
        // records.
        ListsData.vehicles(0);
        fuel("f1", "v1", 1000, "2024-01-01 10:00:00");
        fuel("f2", "v1", 1300, "2024-01-11 10:00:00");
        // v1 gains 300 then 200 miles on 10 gallons each, so the economy is 30.0 for f2 and 20.0
        // for f3.
        newestFillUp = fuel("f3", "v1", 1500, "2024-01-21 10:00:00");
        // Belongs to v2, so it must not appear in v1's fuel list.
        fuel("f4", "v2", 9000, "2024-01-15 10:00:00");
        // Marked deleted, so it is left out: otherwise f3's distance would be 1500 - 1400 = 100.
        fuel("f5", "v1", 1400, "2024-01-16 10:00:00", "deleted", 1);
        insert(ServiceTypeColumns.CONTENT_URI, "id", "st1", "name", "Oil change");
        insert(ServiceColumns.CONTENT_URI, "id", "s1", "vehicleId", "v1", "miles", 1250, "dt", "2024-01-08 09:00:00");
        insert(ServiceItemsColumns.CONTENT_URI, "id", "si1", "serviceId", "s1", "serviceTypeId", "st1");
        insert(ExpenseTypeColumns.CONTENT_URI, "id", "et1", "name", "Parking");
        insert(ExpenseColumns.CONTENT_URI, "id", "e1", "vehicleId", "v1", "expenseTypeId", "et1", "cost", 45.5,
                "dt", "2024-01-09 09:00:00");
        // A 2.5-hour trip from 1100 to 1220 miles, which the trips tab shows as "2h 30m " and
        // "120.0 mi".
        insert(TripColumns.CONTENT_URI, "id", "t1", "vehicleId", "v1", "name", "Coast", "startDt", "2024-01-05 08:00:00",
                "endDt", "2024-01-05 10:30:00", "startMiles", 1100, "endMiles", 1220, "dt", "2024-01-05 08:00:00");
        reminder = insert(RemindersColumns.CONTENT_URI, "id", "r1", "name", "Oil", "vehicleId", "v1",
                "serviceTypeId", "st1", "useTime", 0, "useDistance", 1, "intervalDistance", 5000);
        diary = AppStart.open();
    }

    /** Selects the tab and waits for its list; the fuel list's legend header is position 0. */
    private ListView tab(int position, int records) throws InterruptedException {
        // Selecting the action bar item swaps the tab's list fragment into the main pane;
        // ListsData.list then settles until the loader's rows arrive.
        diary.getSupportActionBar().setSelectedNavigationItem(position);
        return ListsData.list(diary, records);
    }

    private Fragment mainPane() {
        return diary.getSupportFragmentManager().findFragmentById(DriverDiaryViewIds.flMain);
    }

    private View popup() {
        // Quick actions show in a popup window, not in the activity's view tree, so they are found
        // through the application's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void tabsListTheVehiclesRecordsWithTheirFigures() throws Exception {
        // Rows run newest first: f3 at 200 miles / 10 gallons = 20.0, then f2 at 300 / 10 = 30.0,
        // then f1, which has no earlier reading.
        ListView fuel = tab(1, 3);
        assertEquals(Arrays.asList("20.0", "30.0", "First fill-up"), column(fuel, DriverDiaryViewIds.txtFuelMPG));
        assertEquals(Arrays.asList("200", "300", "0"), column(fuel, DriverDiaryViewIds.txtFuelMiles));
        ListView service = tab(2, 1);
        assertEquals(Arrays.asList("Oil change"), column(service, DriverDiaryViewIds.txtServiceName));
        assertEquals(Arrays.asList("1250"), column(service, DriverDiaryViewIds.txtServiceMiles));
        // The 45.5 cost is formatted as dollars with two decimals.
        assertEquals(Arrays.asList("$45.50"), column(tab(3, 1), DriverDiaryViewIds.txtExpenseCost));
        ListView trips = tab(4, 1);
        assertEquals(Arrays.asList("2h 30m "), column(trips, DriverDiaryViewIds.txtTripTotalTime));
        assertEquals(Arrays.asList("120.0 mi"), column(trips, DriverDiaryViewIds.txtTripTotalDistance));
    }

    @Test
    public void tappingARowShowsItsDetailInTheMainPane() throws Exception {
        // Position 1 is the first row under the header, that is f3, so the detail shows 1500
        // miles.
        tap(tab(1, 3), 1);
        assertTrue(mainPane() instanceof DetailFragment);
        assertEquals("1500", ((TextView) diary.findViewById(DriverDiaryViewIds.txtViewFuelMiles)).getText().toString());
    }

    @Test
    public void quickActionsOfferViewEditDeleteAndForRemindersEnableOrDisable() throws Exception {
        // Turns on the popup of row actions that replaces the direct jump to the detail.
        Global.setProperty("enableQuickAction", "1");
        tap(tab(1, 3), 1);
        assertNotNull(ListsData.findText(popup(), "Edit"));
        assertNotNull(ListsData.findText(popup(), "Delete"));
        // Settling lets the fragment transaction started by "View" commit before the main pane is
        // checked.
        clickText(popup(), "View");
        AppStart.settle();
        assertTrue(mainPane() instanceof DetailFragment);

        // The reminder list has no header, so its only row is at position 0.
        diary.findViewById(R.id.txtMenuMainReminders).performClick();
        tap(ListsData.list(diary, 1), 0);
        // Reminders offer no "View" action, only enabling or disabling among those checked here.
        assertEquals(null, ListsData.findText(popup(), "View"));
        clickText(popup(), "Disable");
        assertEquals("0", read(RemindersColumns.CONTENT_URI, reminder, "enabled"));
    }

    @Test
    public void disablingAReminderOfAScrolledListDisablesThatReminder() throws Exception {
        // Twelve more reminders make 13 in all, more than a 300-pixel-high list can show at once.
        long[] ids = new long[12];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = insert(RemindersColumns.CONTENT_URI, "id", "rs" + i, "name", "Tyres " + (char) ('a' + i),
                    "vehicleId", "v1", "serviceTypeId", "st1", "useTime", 0, "useDistance", 1, "intervalDistance", 5000);
        }
        Global.setProperty("enableQuickAction", "1");
        diary.findViewById(R.id.txtMenuMainReminders).performClick();
        ListView list = ListsData.list(diary, 13);
        // Scrolling to row 8 and laying out at 300 pixels makes child index 1 stand for adapter
        // position firstVisible + 1. Disabling must act on that position's id, not on the child
        // index.
        list.setSelection(8);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        int position = list.getFirstVisiblePosition() + 1;
        long tapped = list.getItemIdAtPosition(position);
        list.performItemClick(list.getChildAt(1), position, tapped);
        clickText(popup(), "Disable");
        // Only the tapped reminder is disabled; every other inserted reminder keeps enabled "1".
        for (long id : ids) {
            assertEquals(id == tapped ? "0" : "1", read(RemindersColumns.CONTENT_URI, id, "enabled"));
        }
    }

    @Test
    public void addAndEditOpenTheRecordsAddScreen() throws Exception {
        ListView fuel = tab(1, 3);
        // The add menu item starts FuelAddActivity with id -1 for a new fill-up; the default of 0
        // shows the extra was really set.
        shadowOf(diary).clickMenuItem(DriverDiaryViewIds.menu_add);
        Intent add = shadowOf(diary).getNextStartedActivity();
        assertEquals(FuelAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(-1L, add.getLongExtra("id", 0));

        Global.setProperty("enableQuickAction", "1");
        // Edit from the popup starts the same screen with the tapped row's _id.
        tap(fuel, 1);
        clickText(popup(), "Edit");
        Intent edit = shadowOf(diary).getNextStartedActivity();
        assertEquals(FuelAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newestFillUp, edit.getLongExtra("id", 0));
    }

    @Test
    public void deletingTheCurrentVehicleFromItsListPicksAnotherOne() throws Exception {
        Global.setProperty("enableQuickAction", "1");
        diary.findViewById(R.id.txtMenuMainVehicles).performClick();
        ListView vehicles = ListsData.list(diary, 2);
        // The row to tap is found by its title, since the vehicle list's order isn't fixed here.
        tap(vehicles, column(vehicles, DriverDiaryViewIds.txtvehicletitle).indexOf("Wagon"));
        clickText(popup(), "Delete");
        AppStart.settle();
        ((AlertDialog) ((ConfirmDialog) diary.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // Deleting the current vehicle v1 moves the current vehicle to v2. v1's row can still be
        // read by its id, with its default flag cleared to "0".
        assertEquals("v2", Global.getProperty("currentVehicleId"));
        assertEquals("0", ListsData.readWhere(VehiclesColumns.CONTENT_URI, "id", "v1", "defaultVehicle"));
    }

    @Test
    public void deleteAsksFirstThenMarksTheRowDeleted() throws Exception {
        Global.setProperty("enableQuickAction", "1");
        ListView fuel = tab(1, 3);
        tap(fuel, 1);
        // Delete asks through a ConfirmDialog tagged "dialog"; nothing changes until its positive
        // button is clicked.
        clickText(popup(), "Delete");
        AppStart.settle();
        AlertDialog dialog = (AlertDialog) ((ConfirmDialog) diary.getSupportFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // The row is kept with deleted "1" and an update time, so it drops out of the list.
        assertEquals("1", read(FuelColumns.CONTENT_URI, newestFillUp, "deleted"));
        assertNotNull(read(FuelColumns.CONTENT_URI, newestFillUp, "updateDt"));
        // Two records remain: f2 is now the newest at 30.0, and f1 is still the first fill-up.
        assertEquals(Arrays.asList("30.0", "First fill-up"),
                column(ListsData.list(diary, 2), DriverDiaryViewIds.txtFuelMPG));
    }
}
