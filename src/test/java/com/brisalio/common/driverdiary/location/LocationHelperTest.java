/*
 * Tests how the fill-up and place screens locate a new record, with Robolectric standing in for
 * the device: the shadow location manager delivers fixes and HostGeocoder answers every geocoder
 * call. Setup cold-starts the app, runs its tasks inline and grants fine and coarse location. It
 * also switches the "enableLocation" setting on, enables location with the network provider, and
 * resets the shared geocoder address to 12 Main St, Springfield, at the fix's coordinates. Each
 * test then chooses pro status and GPS, opens a screen for a new record, feeds a fix, and reads
 * the town, the station or the saved row.
 */
package com.brisalio.common.driverdiary.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.ui.FuelAddActivity;
import com.brisalio.common.driverdiary.ui.LocationAddActivity;
import com.brisalio.common.driverdiary.widget.WidgetControlsProviderTest;
import com.brisalio.driverdiary.AppStart;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLocationManager;

/** The add screens' location look-up: a fix from the host's location manager, described by its geocoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.HostGeocoder.class)
public class LocationHelperTest {

    /** The geocoder of this host: every Geocoder the app makes answers with the address the test gives. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Shared by every geocoder for the whole run. Setup sets it afresh before each test, and a
         * test may null it so that reverse look-ups come back with nothing.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // maxResults is ignored: at most the one address is returned, or null when none is
            // set.
            return address == null ? null : Collections.singletonList(address);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            // Name look-ups answer with the same address whatever the name, so its coordinates are
            // LAT and LON.
            return Collections.singletonList(address);
        }
    }

    private static final double LAT = 51.5;
    private static final double LON = -0.12;
    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void host() throws ReflectiveOperationException {
        WidgetControlsProviderTest.coldStart();
        AppStart.runTasksInline();
        app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted up front; no test here covers their refusal.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The setting lives in the shared preferences file named by the menu_settings string, and
        // commit writes it before any screen reads it.
        app.getSharedPreferences(app.getString(StringResources.menu_settings), Context.MODE_PRIVATE).edit()
                .putBoolean("enableLocation", true).commit();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        HostGeocoder.address = new Address(Locale.US);
        HostGeocoder.address.setLocality("Springfield");
        HostGeocoder.address.setAddressLine(0, "12 Main St");
        HostGeocoder.address.setLatitude(LAT);
        HostGeocoder.address.setLongitude(LON);
    }

    /**
     * Marks the user as pro in the "AccountPrefs" preferences; tests that skip this run as a free
     * user.
     */
    private void pro() {
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true).commit();
    }

    /**
     * Turns GPS on or off both as a device feature and as an enabled provider.
     */
    private void gps(boolean on) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, on);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** A stored fuel station the given number of degrees north of the fix (0.0001 degree is about 11 m). */
    private String station(String name, double north) {
        ContentValues values = new ContentValues();
        values.put("id", name);
        values.put("name", name);
        values.put("locationType", "Gas");
        // Only the latitude moves: 0.00027 degrees north is about 30 m, 0.0004 is about 44 m and
        // 0.0005 is about 55 m.
        values.put("latitude", LAT + north);
        values.put("longitude", LON);
        app.getContentResolver().insert(LocationsColumns.CONTENT_URI, values);
        return name;
    }

    private static Location fix(String provider) {
        Location fix = new Location(provider);
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        // A 5 m accuracy, stamped with the current time.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private static PreferenceActivity open(Class<? extends PreferenceActivity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // An id of -1, which every test here passes, opens the screen for a new record.
        intent.putExtra("id", -1L);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the main thread run until the fill-up's town is filled in (the GPS watcher polls each second). */
    private static String townOnceFilled(PreferenceActivity fillUp) throws InterruptedException {
        EditTextPreference city = (EditTextPreference) fillUp.findPreference("fuelCity");
        // At most 50 rounds of 100 ms, about five seconds; the text stays null if no town arrives
        // in that time.
        for (int i = 0; i < 50 && city.getText() == null; i++) {
            // Idling runs what the main thread has queued, and the sleep lets real time pass
            // between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return city.getText();
    }

    private static String stationOf(PreferenceActivity fillUp) {
        return ((ListPreference) fillUp.findPreference("fuelStations")).getValue();
    }

    @Test
    public void aNewFillUpOfAProUserTakesItsTownAndNearbyStationFromAGpsFix() throws InterruptedException {
        pro();
        gps(true);
        // About 30 m north of the fix.
        String corner = station("Corner Fuel", 0.00027);

        PreferenceActivity fillUp = open(FuelAddActivity.class);
        // The fix comes from GPS, the provider this test enables.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER));

        assertEquals("Springfield", townOnceFilled(fillUp));
        assertEquals(corner, stationOf(fillUp));
    }

    @Test
    public void withoutGpsANetworkFixPicksTheFirstStoredStationWithinFiftyMetres() throws InterruptedException {
        pro();
        gps(false);
        // "A far" is stored first but lies about 55 m away, outside fifty metres, so the network
        // fix must pass it over for "B near" at about 44 m.
        station("A far", 0.0005);
        String near = station("B near", 0.0004);

        PreferenceActivity fillUp = open(FuelAddActivity.class);
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));

        assertEquals("Springfield", townOnceFilled(fillUp));
        assertEquals(near, stationOf(fillUp));
    }

    @Test
    public void aFreeUserIsNotLocatedOnANewFillUp() {
        gps(true);
        PreferenceActivity fillUp = open(FuelAddActivity.class);
        // Without pro, opening the screen registers no location listener, so no town is set.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertNull(((EditTextPreference) fillUp.findPreference("fuelCity")).getText());
    }

    /** The new place's saved address and coordinates. */
    private String saved(PreferenceActivity place) {
        ((EditTextPreference) place.findPreference("name")).setText("Aunt Jo");
        // Saving goes through the screen's own save menu item, and the row is then read back by
        // the name just typed. A null address prints as "null".
        place.onOptionsItemSelected(new RoboMenuItem(DriverDiaryViewIds.menu_save));
        Cursor row = app.getContentResolver().query(LocationsColumns.CONTENT_URI, new String[] { "address", "latitude", "longitude" },
                "name=?", new String[] { "Aunt Jo" }, null);
        assertTrue(row.moveToFirst());
        String saved = row.getString(0) + " @ " + row.getString(1) + "," + row.getString(2);
        row.close();
        return saved;
    }

    @Test
    public void aNewPlaceOfAProUserGetsTheAddressOfANetworkFix() {
        pro();
        gps(false);
        PreferenceActivity place = open(LocationAddActivity.class);
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        // Running the main thread lets the fix and its reverse look-up reach the screen before
        // saving.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 Main St @ 51.5,-0.12", saved(place));
    }

    @Test
    public void theAddressTypedForANewPlaceIsGeocodedToItsCoordinates() {
        pro();
        // Location is off here, so only the typed address can supply the coordinates.
        app.getSharedPreferences(app.getString(StringResources.menu_settings), Context.MODE_PRIVATE).edit()
                .putBoolean("enableLocation", false).commit();
        PreferenceActivity place = open(LocationAddActivity.class);
        Preference address = place.findPreference("address");
        // The change listener is called directly, as an edit in the dialog would call it, and the
        // text is then set to match.
        address.getOnPreferenceChangeListener().onPreferenceChange(address, "12 Main St");
        ((EditTextPreference) address).setText("12 Main St");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 Main St @ 51.5,-0.12", saved(place));
    }

    @Test
    public void aNewPlaceKeepsItsFixWhenTheGeocoderHasNoAnswer() {
        pro();
        gps(false);
        HostGeocoder.address = null;
        PreferenceActivity place = open(LocationAddActivity.class);
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        // The fix's coordinates are saved even though no address came back.
        assertEquals("null @ 51.5,-0.12", saved(place));
    }

    @Test
    public void aSecondNewPlaceTakesTheCurrentCachedFixNotTheEarlierOne() {
        pro();
        gps(false);
        // The first screen sees an older cached fix at latitude 40. The cache then gets the fix at
        // 51.5, and the second screen must save that one.
        Location earlier = fix(LocationManager.NETWORK_PROVIDER);
        earlier.setLatitude(40.0);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, earlier);
        open(LocationAddActivity.class);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER));
        PreferenceActivity place = open(LocationAddActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12 Main St @ 51.5,-0.12", saved(place));
    }
}
