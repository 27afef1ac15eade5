/*
 * Tests the two imports on the vehicle editor's import menu against the responses served by
 * StandInServerRule. The first menu item starts DialogVehicleActivity for a result. Its
 * VehicleSelectDialog loads lists in turn, and the chosen epaId comes back to the editor, which
 * fills its preferences. The second item decodes the VIN already typed on the screen. Results
 * arrive off the main thread, so every check waits through StandInServerRule.await for a toast, a
 * field value or an alert message rather than asserting at once.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The vehicle screen's import menu: the EPA picker and the VIN decoder, against the stand-in services. */
@RunWith(RobolectricTestRunner.class)
public class VehicleImportTest {
    /**
     * The rule serves the import responses for the duration of each test.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * A fresh new-vehicle editor is built before each test; the helpers below act on this field.
     */
    private VehicleAddActivity screen;

    @Before
    public void openNewVehicle() throws ReflectiveOperationException {
        AppStart.reset();
        // The id is a long -1, which marks a new vehicle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleAddActivity.class).putExtra("id", -1L);
        screen = Robolectric.buildActivity(VehicleAddActivity.class, intent).setup().get();
    }

    @Test
    public void epaPickerWalksTheListsAndFillsTheVehicle() throws Exception {
        chooseImport(0);
        // Robolectric records the started activity instead of launching it, so the test takes its
        // intent and builds the dialog activity itself.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        DialogVehicleActivity dialog = Robolectric.buildActivity(DialogVehicleActivity.class, picker.intent).setup().get();
        // The picker fragment sits in the activity's content view; the test reads its epaId and
        // spinners directly.
        VehicleSelectDialog select = (VehicleSelectDialog) dialog.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // Each list takes its first entry as it arrives: the newest year, then a make with a space in it.
        StandInServerRule.await(() -> select.epaId > 0);
        // Done only succeeds after a vehicle has been chosen, which is why the wait above comes
        // first.
        shadowOf(dialog).clickMenuItem(DriverDiaryViewIds.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // Feeding the dialog's result back into the editor runs its onActivityResult, which starts
        // the import of the chosen vehicle.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        awaitImported();
        assertEquals("2013", text("vehicleYear"));
        assertEquals("Land Rover", text("vehicleMake"));
        assertEquals("Range Rover Sport", text("vehicleModel"));
        assertEquals("8 cyl, 5.0 L", text("vehicleEngine"));
        assertEquals("Automatic 6-spd", text("vehicleTransmission"));
        // Only checks that the EPA preference's summary contains 19 once the import has finished.
        assertTrue(String.valueOf(screen.findPreference("vehicleEpa").getSummary()).contains("19"));
    }

    @Test
    public void anotherYearDropsTheVehicleChosenBefore() throws Exception {
        chooseImport(0);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        DialogVehicleActivity dialog = Robolectric.buildActivity(DialogVehicleActivity.class, picker.intent).setup().get();
        VehicleSelectDialog select = (VehicleSelectDialog) dialog.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The wait for 33300 means the default year's lists have finished loading before another
        // year is picked.
        StandInServerRule.await(() -> select.epaId == 33300);
        // 2012 is picked and Done pressed before its lists have arrived: no vehicle is chosen yet.
        select.spinYear.setSelection(1);
        // Idling the main looper delivers the selection, so the new year's lists begin loading
        // before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(dialog).clickMenuItem(DriverDiaryViewIds.menu_done);
        // With no vehicle chosen, Done gives the result code 99 instead of RESULT_OK.
        assertEquals(99, shadowOf(dialog).getResultCode());
        // The new year's lists still arrive after Done, and epaId moves to 32150.
        StandInServerRule.await(() -> select.epaId == 32150);
    }

    @Test
    public void vinDecoderFillsTheVehicleAndSaysWhenTheVinIsUnknown() throws Exception {
        ((EditTextPreference) screen.findPreference("vehicleVin")).setText("19XFB2F59CE012345");
        chooseImport(1);
        awaitImported();
        assertEquals("2012", text("vehicleYear"));
        assertEquals("Honda", text("vehicleMake"));
        assertEquals("Civic", text("vehicleModel"));
        assertEquals("1.8L", text("vehicleEngine"));

        ((EditTextPreference) screen.findPreference("vehicleVin")).setText("19XFB2F59CF000000");
        chooseImport(1);
        String notFound = screen.getString(StringResources.vehicle_vin_fail);
        // An unknown VIN leaves the fields alone and shows the failure text in an alert, which is
        // what this waits for.
        StandInServerRule.await(() -> notFound.equals(latestMessage()));
    }

    private void chooseImport(int item) {
        shadowOf(screen).clickMenuItem(DriverDiaryViewIds.menu_import);
        // The import menu opens a list dialog; item 0 is the EPA picker and item 1 the VIN
        // decoder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private void awaitImported() throws InterruptedException {
        // Clearing earlier toasts means only a toast shown after this point can end the wait.
        ShadowToast.reset();
        String imported = screen.getString(StringResources.vehicle_import_success);
        StandInServerRule.await(() -> imported.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String text(String key) {
        return ((EditTextPreference) screen.findPreference(key)).getText();
    }

    /**
     * Returns null when no alert has been shown or it has no message view, so a wait on it keeps
     * polling instead of failing.
     */
    static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
