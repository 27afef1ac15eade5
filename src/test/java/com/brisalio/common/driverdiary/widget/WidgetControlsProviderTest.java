/*
 * Checks the home-screen widget's buttons after a simulated cold start. coldStart seeds two
 * vehicles and clears the settings held in memory, so each add screen must work out the current
 * vehicle again from the database. The test creates the widget from its layout through
 * Robolectric's widget manager and clicks each button in turn. It takes the intent the click
 * started and, through vehicleChosenBy, builds that add screen and reads its vehicle preference.
 * buttons and screens are matched by index, so the fill-up button must open FuelAddActivity, and
 * so on.
 */
package com.brisalio.common.driverdiary.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.ui.ExpenseAddActivity;
import com.brisalio.common.driverdiary.ui.FuelAddActivity;
import com.brisalio.common.driverdiary.ui.ServiceAddActivity;
import com.brisalio.common.driverdiary.ui.TripAddActivity;
import com.brisalio.driverdiary.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: each button opens its add screen for a new record of the current vehicle. */
@RunWith(RobolectricTestRunner.class)
public class WidgetControlsProviderTest {

    /**
     * Seeds two vehicles (the second is the default) as an earlier run left them, then forgets every
     * setting in memory, as in a new process started by the widget; returns the default vehicle's id.
     */
    public static String coldStart() throws ReflectiveOperationException {
        AppStart.reset();
        // Settings are loaded once against the fresh database, before the vehicles exist and
        // before clearProperties empties them again.
        Global.loadSettingsFromDb();
        ContentValues values = new ContentValues();
        values.put("id", "alpha");
        values.put("name", "Alpha");
        RuntimeEnvironment.getApplication().getContentResolver().insert(VehiclesColumns.CONTENT_URI, values);
        // The same ContentValues is reused: id and name are overwritten and defaultVehicle is
        // added, so only the second insert carries a default mark.
        values.put("id", "bravo");
        values.put("name", "Bravo");
        values.put("defaultVehicle", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(VehiclesColumns.CONTENT_URI, values);
        Global.clearProperties();
        return "bravo";
    }

    /** Starts the add screen as the intent does, and returns the vehicle it has chosen. */
    public static String vehicleChosenBy(Intent intent, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The default of 0 makes a missing id extra fail, because the add screen must be asked for
        // a new record with -1.
        assertEquals(-1L, intent.getLongExtra("id", 0L));
        PreferenceActivity activity = (PreferenceActivity) Robolectric.buildActivity(screen, intent).setup().get();
        // The vehicle preference's value is the string id of the vehicle the screen chose.
        return ((ListPreference) activity.findPreference("vehicle")).getValue();
    }

    @Test
    public void eachButtonOpensItsAddScreenForTheDefaultVehicleOnAColdStart() throws ReflectiveOperationException {
        String defaultVehicle = coldStart();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget runs the provider against the given layout, and getViewFor returns the
        // inflated view that the clicks go to.
        View widget = widgets.getViewFor(widgets.createWidget(WidgetControlsProvider.class, Layout.widget_controls));

        int[] buttons = { DriverDiaryViewIds.btnWidgetAddFillUp, DriverDiaryViewIds.btnWidgetAddService,
                DriverDiaryViewIds.btnWidgetAddExpense, DriverDiaryViewIds.btnWidgetStartTrip };
        Class<?>[] screens = { FuelAddActivity.class, ServiceAddActivity.class, ExpenseAddActivity.class, TripAddActivity.class };
        for (int i = 0; i < buttons.length; i++) {
            widget.findViewById(buttons[i]).performClick();
            // The start is read from the application's shadow, because the widget has no activity
            // to start from.
            Intent started = shadowOf(app).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) screens[i];
            // The screen's simple name is the assertion message, so a failure names the button's
            // screen.
            assertEquals(screen.getSimpleName(), defaultVehicle, vehicleChosenBy(started, screen));
        }
    }
}
