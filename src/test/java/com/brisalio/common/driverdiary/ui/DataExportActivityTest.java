/*
 * Tests the export screen. Vehicles and record types are chosen through two checklist dialogs, and
 * Export writes one CSV per chosen type, for the chosen vehicles, into the files folder. A toast
 * then reports success or failure. pick opens a dialog, clicks the rows whose text matches and
 * confirms. exported reads the single file ending in _table.csv. Further tests cover unmounted
 * storage, the screen's fragment being removed during an export, and a check that must survive
 * scrolling its row off the list.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.driverdiary.AppStart;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataExportActivityTest {

    @Before
    public void setUp() throws Exception {
        DataTools.fresh();
    }

    private static void record(Uri table, String vehicleId, String miles) {
        ContentValues values = new ContentValues();
        // The id is the vehicle id followed by the miles, so it stays unique as long as a vehicle
        // never gets the same miles twice.
        values.put("id", vehicleId + miles);
        values.put("vehicleId", vehicleId);
        values.put("miles", miles);
        values.put("dt", "2014-03-01 10:00:00");
        Screens.resolver().insert(table, values);
    }

    /** Opens one of the pick dialogs, checks the rows with these labels and presses Select. */
    private static void pick(DataExportActivity screen, int button, String... labels) {
        screen.findViewById(button).performClick();
        AppStart.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(DriverDiaryViewIds.lvExport);
        // Only rows laid out as children are visited, so a label scrolled out of view is not
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckedTextView row = list.getChildAt(i).findViewById(DriverDiaryViewIds.ctvExportRow);
            if (Arrays.asList(labels).contains(row.getText().toString())) {
                row.performClick();
            }
        }
        // The positive button confirms the choice; settling afterwards lets the screen show it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
    }

    private static String exported(String table) throws Exception {
        // Matches names ending in _fuel.csv and the like; exactly one such file must exist.
        File[] files = FileUtils.getFilesDir().listFiles((dir, name) -> name.endsWith("_" + table + ".csv"));
        assertEquals(table, 1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void exportWritesOneCsvPerChosenTableForTheChosenVehicles() throws Exception {
        String wagon = Screens.vehicle();
        // A second vehicle whose records must be left out of the export.
        String van = Screens.add(VehiclesColumns.CONTENT_URI, "Red van", null);
        record(FuelColumns.CONTENT_URI, wagon, "1111");
        record(FuelColumns.CONTENT_URI, van, "2222");
        record(ExpenseColumns.CONTENT_URI, wagon, "3333");
        Intent intent = DataTools.tap(DataTools.open(), "export");
        DataExportActivity screen = Robolectric.buildActivity(DataExportActivity.class, intent).setup().get();

        pick(screen, DriverDiaryViewIds.btnExportVehicles, "Blue wagon");
        pick(screen, DriverDiaryViewIds.btnExportRecords, "Fill-ups", "Expenses");
        assertTrue(screen.findViewById(DriverDiaryViewIds.btnExport).isEnabled());
        screen.findViewById(DriverDiaryViewIds.btnExport).performClick();
        // Waits for the toast that reports the result, since the export finishes later than the
        // click.
        DataTools.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        String fuel = exported("fuel");
        // The header starts with date,gasstation; the miles value is written with an opening
        // quote, and the vehicle column holds "Blue wagon".
        assertTrue(fuel, fuel.startsWith("date,gasstation,") && fuel.contains("\"1111") && fuel.contains("\"Blue wagon\""));
        // The van's fill-up at 2222 is excluded because only Blue wagon was picked.
        assertFalse(fuel, fuel.contains("2222"));
        assertTrue(exported("expense").contains("\"3333"));
        List<String> all = Arrays.asList(FileUtils.getFilesDir().list());
        // Only the fuel and expense files may exist in the files folder, none for the types left
        // unchosen.
        assertEquals(all.toString(), 2, all.size());
    }

    /** Opens export with Blue wagon's fill-ups chosen. */
    private static DataExportActivity chosen() {
        Screens.vehicle();
        DataExportActivity screen = Robolectric.buildActivity(DataExportActivity.class,
                DataTools.tap(DataTools.open(), "export")).setup().get();
        pick(screen, DriverDiaryViewIds.btnExportVehicles, "Blue wagon");
        pick(screen, DriverDiaryViewIds.btnExportRecords, "Fill-ups");
        return screen;
    }

    @Test
    public void anExportWithoutStorageSaysItFailed() throws Exception {
        DataExportActivity screen = chosen();
        // Storage is unmounted after the choices are made, so the failure comes from the export
        // itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        screen.findViewById(DriverDiaryViewIds.btnExport).performClick();
        DataTools.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Export failed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExportThatEndsAfterItsScreenWasLeftStillReports() throws Exception {
        DataExportActivity screen = chosen();
        screen.findViewById(DriverDiaryViewIds.btnExport).performClick();
        FragmentManager fragments = screen.getSupportFragmentManager();
        // Removes the fragment at android.R.id.content after the export has started; the success
        // toast must still appear.
        fragments.beginTransaction().remove(fragments.findFragmentById(android.R.id.content)).commit();
        fragments.executePendingTransactions();
        DataTools.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Export complete. The files are in the files folder.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVehicleCheckedBeforeItIsScrolledOffTheListIsStillChosen() throws Exception {
        Screens.vehicle();
        // Twenty more vans make the list long enough to scroll, which the check on the first
        // visible position confirms.
        for (int i = 10; i < 30; i++) {
            Screens.add(VehiclesColumns.CONTENT_URI, "Van " + i, null);
        }
        DataExportActivity screen = Robolectric.buildActivity(DataExportActivity.class,
                DataTools.tap(DataTools.open(), "export")).setup().get();
        screen.findViewById(DriverDiaryViewIds.btnExportVehicles).performClick();
        AppStart.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(DriverDiaryViewIds.lvExport);
        // Checks the first row, Blue wagon, before it is scrolled out of view.
        list.getChildAt(0).findViewById(DriverDiaryViewIds.ctvExportRow).performClick();
        // Jumps to the last item, so the first row's view leaves the screen and may be reused for
        // another row.
        list.setSelection(list.getCount() - 1);
        AppStart.settle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        list.getChildAt(list.getChildCount() - 1).findViewById(DriverDiaryViewIds.ctvExportRow).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();

        // The vehicles summary joins names with a comma, and both picks must survive, even the one
        // scrolled off the list.
        assertEquals("Blue wagon,Van 29", ((TextView) screen.findViewById(DriverDiaryViewIds.txtExportVehicles)).getText().toString());
    }
}
