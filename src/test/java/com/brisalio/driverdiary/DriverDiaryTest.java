/*
 * Opens the main DriverDiary screen through AppStart and checks what start-up leaves on screen. It
 * covers the splash, the tabs, the one- or two-pane fragments, the vehicle spinner, the result of
 * the Pro licence check, the first-run and changelog dialogs, and the Home summary. Each test
 * resets the database helper, seeds rows with the vehicle and fillUp helpers or seeds shared
 * preferences, opens the app, and calls AppStart.settle after every action. settle lets queued
 * main-thread work and the list loaders finish before the test reads fragments, views or Global
 * properties. The helpers look fragments up by pane id or tag, and they take the spinner from the
 * action bar's custom view.
 */
package com.brisalio.driverdiary;

import static com.brisalio.common.driverdiary.TestRows.add;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.chart.FuelStatsFragment;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.Screens;
import com.brisalio.common.driverdiary.ui.SummaryFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.common.driverdiary.ui.UpgradeDialog;
import com.brisalio.common.driverdiary.ui.VehicleAddActivity;
import com.brisalio.common.driverdiary.view.VehicleSpinner;
import com.brisalio.driverdiary.home.HomeFragment;

import java.lang.reflect.Field;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Opening the app: the main screen, the licence result, the vehicle spinner and the Home tab. */
@RunWith(RobolectricTestRunner.class)
public class DriverDiaryTest {

    @Before
    public void freshDatabase() throws ReflectiveOperationException {
        // Each test opens the app against a new database, so the helper from the previous test
        // must be dropped first.
        AppStart.reset();
    }

    private static Fragment in(DriverDiary diary, int paneId) {
        return diary.getSupportFragmentManager().findFragmentById(paneId);
    }

    private static Fragment tagged(DriverDiary diary, String tag) {
        return diary.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(DriverDiary diary, int viewId) {
        return ((TextView) diary.findViewById(viewId)).getText().toString();
    }

    private static View spinner(DriverDiary diary) {
        ViewGroup topBar = (ViewGroup) diary.getSupportActionBar().getCustomView();
        // The spinner is taken to be the last child of the action bar's custom view.
        return topBar.getChildAt(topBar.getChildCount() - 1);
    }

    private static void vehicle(String id, String name, int isDefault) {
        // Every column the summary and spinner read is set, with a tank of 12 used by the range
        // figure.
        add(VehiclesColumns.CONTENT_URI, "id", id, "name", name, "defaultVehicle", isDefault, "odometer", 0,
                "unitOfMeasure", 0, "distanceId", 0, "volumeId", 0, "tank", 12, "tankVolumeId", 0);
    }

    private static void fillUp(String vehicleId, double miles, String dt) {
        // The record id joins the vehicle id and the double miles, so v1 at 1000 becomes v11000.0.
        // Each fill-up is 10 gallons at 3 for a cost of 30.
        add(FuelColumns.CONTENT_URI, "id", vehicleId + miles, "vehicleId", vehicleId, "miles", miles, "gallons", 10,
                "price", 3, "cost", 30, "dt", dt, "distanceId", 0, "volumeId", 0);
    }

    @Test
    public void opensWithSplashTabsSpinnerSummaryAndMenu() throws Exception {
        DriverDiary diary = AppStart.open();

        // The splash is the first dialog shown, and by the time open returns it has been
        // dismissed.
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        assertNotNull(splash.findViewById(R.id.imgSplash));
        assertFalse(splash.isShowing());
        // The action bar has five tabs, and the tab at index 4 is Trips.
        assertEquals(5, diary.getSupportActionBar().getTabCount());
        assertEquals("Trips", diary.getSupportActionBar().getTabAt(4).getText().toString());
        assertTrue(spinner(diary) instanceof VehicleSpinner);
        // The default narrow screen puts the app in single-pane mode.
        assertEquals("false", Global.getProperty("isDualPane"));
        assertTrue(in(diary, R.id.flMain) instanceof SummaryFragment);
        assertTrue(in(diary, R.id.menu_frame) instanceof HomeFragment);

        diary.getSupportActionBar().setSelectedNavigationItem(1);
        // Changing tabs swaps fragments asynchronously, so the test settles before it looks at the
        // pane.
        AppStart.settle();
        assertEquals(0, in(diary, R.id.flMain).getArguments().getInt("viewId"));
        assertTrue(in(diary, R.id.flMain) instanceof DiaryListFragment);
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-land")
    public void wideScreenShowsTwoPanes() throws Exception {
        DriverDiary diary = AppStart.open();

        assertEquals("true", Global.getProperty("isDualPane"));
        assertTrue(in(diary, R.id.flMain) instanceof SummaryFragment);
        assertTrue(in(diary, R.id.flMainRight) instanceof FuelStatsFragment);

        diary.getSupportActionBar().setSelectedNavigationItem(2);
        AppStart.settle();
        assertTrue(in(diary, R.id.flMain) instanceof RecordListFragment);
        assertTrue(in(diary, R.id.flMainRight) instanceof TextFragment);
    }

    @Test
    public void refusedLicenceRunsTheFreePath() throws Exception {
        DriverDiary diary = AppStart.open();

        Context app = RuntimeEnvironment.getApplication();
        // The default passed here is true, so false shows the refused check actually stored isPro
        // as false.
        assertFalse(app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("isPro", true));
        assertNotNull(tagged(diary, "firstDialog"));
        assertNotNull(tagged(diary, "changelogDialog"));
        // On the free path the ad container holds one view, and the menu's sync icon is hidden.
        assertEquals(1, ((ViewGroup) diary.findViewById(R.id.flAd)).getChildCount());
        View menu = in(diary, R.id.menu_frame).getView();
        assertEquals(View.GONE, menu.findViewById(R.id.imgMenuMainSync).getVisibility());
    }

    @Test
    public void changelogShowsOncePerVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Marking this version's first load as done suppresses the changelog; the first-run dialog
        // still shows because no vehicle exists.
        app.getSharedPreferences(app.getString(R.string.version_num), Context.MODE_PRIVATE).edit()
                .putBoolean("hadFirstLoad", true).commit();
        DriverDiary diary = AppStart.open();

        assertNull(tagged(diary, "changelogDialog"));
        assertNotNull(tagged(diary, "firstDialog"));
    }

    @Test
    public void firstRunDialogAddsTheFirstVehicleToTheSpinner() throws Exception {
        DriverDiary diary = AppStart.open();
        Dialog first = ((DialogFragment) tagged(diary, "firstDialog")).getDialog();
        first.findViewById(R.id.btnFirstAddVehicle).performClick();
        // Settling lets the click's work finish, including starting the editor and dismissing the
        // dialog.
        AppStart.settle();

        Intent editor = shadowOf(diary).getNextStartedActivity();
        assertEquals(VehicleAddActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("firstLoad", false));
        assertFalse(first.isShowing());

        // The editor is built from the exact intent the dialog sent, so the firstLoad path runs.
        PreferenceActivity screen = (PreferenceActivity) Robolectric.buildActivity(VehicleAddActivity.class, editor)
                .setup().get();
        Screens.enter(screen, "vehicleName", "Wagon");
        Screens.save(screen);
        // After the editor saves, settling lets the main screen's loaders refresh the spinner.
        AppStart.settle();
        assertEquals(1, ((VehicleSpinner) spinner(diary)).getCount());
        assertEquals("Wagon", Global.getNameById(VehiclesColumns.CONTENT_URI, Global.getProperty("currentVehicleId")));
    }

    @Test
    public void aSecondVehicleThatSortsFirstClosesItsEditorAndJoinsTheSpinner() throws Exception {
        vehicle("v1", "Teal hatchback", 1);
        DriverDiary diary = AppStart.open();
        PreferenceActivity screen = Screens.open(VehicleAddActivity.class, -1L);
        Screens.enter(screen, "vehicleName", "Amber estate");
        Screens.save(screen);
        AppStart.settle();

        assertTrue(screen.isFinishing());
        VehicleSpinner spinner = (VehicleSpinner) spinner(diary);
        assertEquals(2, spinner.getCount());
        // The new vehicle is named to sort before the existing one, yet the selection stays on v1;
        // column 2 of the spinner's cursor holds the vehicle's string id.
        assertEquals("v1", ((Cursor) spinner.getSelectedItem()).getString(2));
    }

    @Test
    public void firstStartCopiesTheSettingsRowIntoThePreferences() throws Exception {
        // StartupTask's copy alone: a vehicle is there, and the changelog (which reloads the
        // settings too) has been seen
        vehicle("v1", "Avant", 1);
        // The application object is the Global class, which the test restarts with onCreate.
        Global app = (Global) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.version_num), Context.MODE_PRIVATE).edit()
                .putBoolean("hadFirstLoad", true).commit();
        // The process starts anew: ACRA starts once a process, and the test runner's process has
        // started it before
        Field acra = ACRA.class.getDeclaredField("mApplication");
        acra.setAccessible(true);
        acra.set(null, null);
        app.onCreate();
        AppStart.open();
        SharedPreferences settings = app.getSharedPreferences(app.getString(R.string.menu_settings), Context.MODE_PRIVATE);
        assertTrue(settings.getBoolean("enableLocation", false));
        // The settings row's values reach the preferences named by menu_settings: location on and
        // the short date pattern.
        assertEquals("MM/dd/yyyy", settings.getString("shortDate", null));
    }

    @Test
    public void licenceErrorShowsTheUnlicensedDialogAndTheAd() throws Exception {
        // A key app that answers the check (with the licensing error, never with Pro).
        Intent check = new Intent("com.brisalio.driverdiary.DRIVERDIARYPRO_CHECK_LICENSE");
        // Registering this component with a filter for the check action makes the app find a key
        // app and send it the check.
        ComponentName keyApp = new ComponentName("com.brisalio.driverdiarypro",
                "com.brisalio.driverdiarypro.DriverDiaryPro");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(keyApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(keyApp,
                new IntentFilter(check.getAction()));
        DriverDiary diary = AppStart.open();
        // The check goes out as a start for a result, addressed to the key app.
        Intent sent = shadowOf(diary).getNextStartedActivityForResult().intent;
        assertEquals(keyApp, sent.getComponent());

        // The reply has result code 50 and a licensing error extra.
        shadowOf(diary).receiveResult(sent, 50, new Intent().putExtra("error", "NOT_MARKET_MANAGED"));
        AppStart.settle();

        // After the error the first-run slot holds the upgrade dialog, the account is not Pro, and
        // the ad is shown.
        assertTrue(tagged(diary, "firstDialog") instanceof UpgradeDialog);
        assertFalse(Global.isProAccount());
        assertEquals(1, ((ViewGroup) diary.findViewById(R.id.flAd)).getChildCount());
    }

    @Test
    public void pickingAnotherVehicleReloadsTheSummary() throws Exception {
        vehicle("v1", "Avant", 1);
        vehicle("v2", "Berlina", 0);
        fillUp("v1", 1000, "2024-01-01 10:00:00");
        DriverDiary diary = AppStart.open();
        // An existing vehicle means no first-run dialog appears.
        assertNull(tagged(diary, "firstDialog"));
        assertEquals(View.VISIBLE, diary.findViewById(R.id.tblLastFillUp).getVisibility());

        VehicleSpinner spinner = (VehicleSpinner) spinner(diary);
        assertEquals(2, spinner.getCount());
        // Index 1 selects v2, which has no fill-ups, so the summary switches to its empty state.
        spinner.setSelection(1);
        AppStart.settle();

        assertEquals("v2", Global.getProperty("currentVehicleId"));
        assertEquals(View.VISIBLE, diary.findViewById(R.id.txtSummaryFuelNone).getVisibility());
        assertEquals(View.GONE, diary.findViewById(R.id.tblLastFillUp).getVisibility());
    }

    @Test
    public void homeTabShowsTheVehicleSummary() throws Exception {
        // Three fill-ups at 1000, 1300 and 1500 miles, ten days apart. The last leg of 200 miles
        // on 10 gallons gives 20 MPG, and the next fill-up is expected ten days after the last.
        // The expected 250 miles equals the mean of the 300 and 200 legs. The range of 300 equals
        // the tank of 12 times 25, which is 500 miles over the last 20 gallons.
        vehicle("v1", "Avant", 1);
        fillUp("v1", 1000, "2024-01-01 10:00:00");
        fillUp("v1", 1300, "2024-01-11 10:00:00");
        fillUp("v1", 1500, "2024-01-21 10:00:00");
        DriverDiary diary = AppStart.open();

        assertEquals("01/21/2024", text(diary, R.id.txtSummaryFuelDt));
        assertEquals("20", text(diary, R.id.txtSummaryFuelMPG));
        assertEquals("$3.00", text(diary, R.id.txtSummaryFuelPrice));
        assertEquals("200", text(diary, R.id.txtSummaryFuelMiles));
        assertEquals("01/31/2024", text(diary, R.id.txtSummaryNextFuelDt));
        assertEquals("250", text(diary, R.id.txtSummaryNextFuelMiles));
        assertEquals("Range of a full tank: 300 mi", text(diary, R.id.txtSummaryNextFuelRange));
    }
}
