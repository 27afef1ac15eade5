/*
 * Launches each of the four create-shortcut pickers and checks the result intent it returns: its
 * name string, its icon resource and the screen it opens. coldStart and vehicleChosenBy come from
 * WidgetControlsProviderTest. The first gives the default vehicle id that each target screen must
 * pick.
 */
package com.brisalio.common.driverdiary.shortcut;

import static com.brisalio.common.driverdiary.widget.WidgetControlsProviderTest.coldStart;
import static com.brisalio.common.driverdiary.widget.WidgetControlsProviderTest.vehicleChosenBy;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.ui.ExpenseAddActivity;
import com.brisalio.common.driverdiary.ui.FuelAddActivity;
import com.brisalio.common.driverdiary.ui.ServiceAddActivity;
import com.brisalio.common.driverdiary.ui.TripAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's "create shortcut" pickers: each returns a shortcut that opens its add screen. */
@RunWith(RobolectricTestRunner.class)
public class AddShortcutsTest {

    @Test
    public void eachShortcutOpensItsAddScreenForTheDefaultVehicleOnAColdStart() throws ReflectiveOperationException {
        String defaultVehicle = coldStart();
        // Each row: picker class, the add screen it must open, the name string resource and the
        // icon's entry name.
        Object[][] shortcuts = {
                { FuelAddShortcut.class, FuelAddActivity.class, StringResources.fuel_add, "ic_fuel" },
                { ServiceAddShortcut.class, ServiceAddActivity.class, StringResources.service_add, "ic_service" },
                { ExpenseAddShortcut.class, ExpenseAddActivity.class, StringResources.expense_add, "ic_expense" },
                { TripAddShortcut.class, TripAddActivity.class, StringResources.trip_add, "ic_trip" } };
        for (Object[] s : shortcuts) {
            @SuppressWarnings("unchecked")
            Activity picker = Robolectric.buildActivity((Class<? extends Activity>) s[0], new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            Intent shortcut = shadowOf(picker).getResultIntent();
            assertEquals(picker.getString((Integer) s[2]), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // Only the part after '/' is compared, e.g. "pkg:drawable/ic_fuel" gives "ic_fuel", so
            // the package prefix does not matter.
            assertEquals(s[3], icon.resourceName.substring(icon.resourceName.indexOf('/') + 1));

            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) s[1];
            Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            // The screen's simple name is the failure message, so a failure names the shortcut
            // that opened the wrong vehicle.
            assertEquals(screen.getSimpleName(), defaultVehicle, vehicleChosenBy(opens, screen));
        }
    }
}
