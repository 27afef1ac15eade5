/*
 * Robolectric tests of the device reset screen. Each test adds one vehicle, ticks the device-reset
 * box and presses Reset. Confirming the dialog backs up, deletes the data and relaunches the app.
 * Cancelling keeps the data, including after the activity is recreated.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.driverdiary.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DataResetActivityTest {

    @Before
    public void setUp() throws Exception {
        DataTools.fresh();
    }

    @Test
    public void deviceResetBacksUpThenDeletesTheDataAndReopensTheApp() throws Exception {
        Screens.vehicle();
        Intent intent = DataTools.tap(DataTools.open(), "reset");
        DataResetActivity screen = Robolectric.buildActivity(DataResetActivity.class, intent).setup().get();
        screen.findViewById(DriverDiaryViewIds.cbResetDevice).performClick();
        screen.findViewById(DriverDiaryViewIds.btnReset).performClick();
        // Settling lets the confirmation dialog show before the latest dialog is looked up.
        AppStart.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reset ends by starting a launcher intent, so waiting for it ensures the delete and
        // the backup have finished.
        DataTools.waitForRelaunch(screen);

        assertEquals(0, DataTools.rows(VehiclesColumns.CONTENT_URI).size());
        // The automatic backup is the first file listed and has the dd_auto_bu_ prefix.
        assertTrue(BackupHelper.listBackupFiles(screen).get(0).startsWith("dd_auto_bu_"));
    }

    @Test
    public void cancelOnTheConfirmationAfterARotationKeepsTheData() throws Exception {
        Screens.vehicle();
        ActivityController<DataResetActivity> controller =
                Robolectric.buildActivity(DataResetActivity.class, DataTools.tap(DataTools.open(), "reset")).setup();
        controller.get().findViewById(DriverDiaryViewIds.cbResetDevice).performClick();
        controller.get().findViewById(DriverDiaryViewIds.btnReset).performClick();
        AppStart.settle();
        // Recreating imitates a rotation while the confirmation is open. The dialog found
        // afterwards has to be the one that came back with the new activity.
        controller.recreate();
        AppStart.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.settle();

        // Cancel leaves the one vehicle added at the start.
        assertEquals(1, DataTools.rows(VehiclesColumns.CONTENT_URI).size());
    }
}
