/*
 * Opens RecordsPreferenceActivity the way the sliding menu does: the main activity is started, a
 * menu entry is clicked, and the intent that click starts is used to build the screen, with the
 * pro flag set first when a test needs it. Tests then change preferences as the UI would and check
 * up to three stores: the settings provider row, the SharedPreferences file named after the
 * menu_settings string, and Global's properties. Several tests rebuild the screen from the same
 * intent to check that stored values are read back. Others check which activity a tapped entry
 * starts and what extras it carries.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.Style;
import com.brisalio.common.driverdiary.chart.ChartActivity;
import com.brisalio.common.driverdiary.chart.MapViewFillUpActivity;
import com.brisalio.common.driverdiary.chart.StatsActivity;
import com.brisalio.common.driverdiary.chart.TripStatsActivity;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.DropboxAccount;
import com.brisalio.common.driverdiary.providers.SettingsColumns;
import com.brisalio.common.driverdiary.receiver.ReminderReceiver;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.dropbox.client2.android.AuthActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The settings, data tools and chart settings screens, each opened from its sliding menu entry. */
@RunWith(RobolectricTestRunner.class)
public class RecordsPreferenceActivityTest {

    /**
     * Kept so the Dropbox check can pause and resume the very screen that started the sign-in.
     */
    private ActivityController<RecordsPreferenceActivity> controller;
    private RecordsPreferenceActivity screen;

    private void openFromMenu(int entryId, boolean pro) throws Exception {
        DriverDiary diary = AppStart.open();
        // The pro flag is written before the menu entry is clicked, so the screen built from that
        // click already sees it.
        if (pro) {
            diary.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true).commit();
        }
        diary.findViewById(entryId).performClick();
        // The settings, data tools and charts entries all lead to RecordsPreferenceActivity; the
        // intent each entry starts is the only thing that differs between them.
        Intent intent = shadowOf(diary).getNextStartedActivity();
        controller = Robolectric.buildActivity(RecordsPreferenceActivity.class, intent).setup();
        screen = controller.get();
    }

    private Preference pref(String key) {
        return screen.findPreference(key);
    }

    /** Picks a value as the list dialog does. */
    private void choose(String key, String value) {
        ListPreference list = (ListPreference) pref(key);
        // As in the list dialog, the change listener runs first, and the value is stored only if
        // the listener accepts it; a list without a listener would throw here.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) {
            list.setValue(value);
        }
    }

    /** Taps an entry; gives the screen it starts. */
    private Intent tap(String key) {
        // For a check box the click toggles it; getNextStartedActivity returns null when the tap
        // started nothing.
        pref(key).performClick(screen.getPreferenceScreen());
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String setting(String column) {
        // Only the first row of the settings provider is read, and only the one column asked for.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SettingsColumns.CONTENT_URI,
                new String[] {column}, null, null, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    private SharedPreferences settingsPrefs() {
        // The file name is the menu_settings string, so it follows the app's current language.
        return screen.getSharedPreferences(screen.getString(StringResources.menu_settings), Context.MODE_PRIVATE);
    }

    @Test
    public void unitsCurrencyAndDateFormatAreStoredAndUsed() throws Exception {
        openFromMenu(R.id.txtMenuMainSettings, false);
        // The currency title shows the symbol of the current choice.
        assertEquals("Currency ($)", pref("currency").getTitle());

        choose("currency", "2");
        // Right after a choice the title names the currency as well as its symbol; after the
        // rebuild below it shows only "£".
        assertEquals("Currency (£ British pound)", pref("currency").getTitle());
        assertEquals("2", setting("currency"));
        // CurrencyFormatter picks up the new currency at once, without anything being reopened.
        assertTrue(CurrencyFormatter.formatCurrency("12.5", 6).startsWith("£"));

        choose("short_date", "dd.MM.yyyy");
        assertEquals("dd.MM.yyyy", pref("short_date").getSummary());
        assertEquals("dd.MM.yyyy", setting("shortDateFormat"));
        // DateUtils formats a stored timestamp with the new pattern at once.
        assertEquals("01.02.2013", DateUtils.formatDate("2013-02-01 10:00:00", 0, DateUtils.STORED_PATTERN));

        choose("measure", "2");
        // Choosing measure "2" also sets the volume and distance units, so the volume title
        // changes without being chosen.
        assertEquals("Metric (L/100km, liters, kilometers)", pref("measure").getSummary());
        assertEquals("Volume (Liters)", pref("volume").getTitle());
        // The three values are stored in the provider row and mirrored in the preferences file,
        // both as 2/1/1.
        assertEquals("2/1/1", setting("unitOfMeasure") + "/" + setting("volumeId") + "/" + setting("distanceId"));
        SharedPreferences prefs = settingsPrefs();
        assertEquals("2/1/1", prefs.getString("measure", "") + "/" + prefs.getString("volume", "") + "/" + prefs.getString("distance", ""));

        // Rebuilding from the same intent shows that the titles and the summary come from storage
        // and not from the first instance.
        screen = Robolectric.buildActivity(RecordsPreferenceActivity.class, screen.getIntent()).setup().get();
        assertEquals("Currency (£)", pref("currency").getTitle());
        assertEquals("dd.MM.yyyy", pref("short_date").getSummary());
        assertEquals("Distance (Kilometers)", pref("distance").getTitle());
    }

    @Test
    public void switchesAreStoredAndReadBack() throws Exception {
        openFromMenu(R.id.txtMenuMainSettings, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));

        // Reminders start enabled, so the first tap switches them off and leaves no alarm
        // scheduled.
        tap("reminders");
        assertEquals("0", setting("enableReminders"));
        assertNull(alarms.getNextScheduledAlarm());
        // The second tap turns them on again and schedules an alarm whose PendingIntent targets
        // ReminderReceiver.
        tap("reminders");
        assertEquals("1", setting("enableReminders"));
        assertEquals(ReminderReceiver.class.getName(),
                shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // includePartial also starts on; one tap stores "0" and turns the file's "partial" to
        // false.
        tap("partial");
        assertEquals("0", setting("includePartial"));
        assertFalse(settingsPrefs().getBoolean("partial", true));

        assertFalse(((CheckBoxPreference) pref("enableQuickAction")).isChecked());
        // Quick action starts off; after one tap Global holds "1", and reloading from the database
        // still gives "1", so the value was written there too.
        tap("enableQuickAction");
        assertEquals("1", Global.getProperty("enableQuickAction"));
        Global.loadSettingsFromDb();
        assertEquals("1", Global.getProperty("enableQuickAction"));
    }

    @Test
    public void themeChangeRestartsTheAppInTheNewTheme() throws Exception {
        openFromMenu(R.id.txtMenuMainSettings, false);
        // Choosing theme "1" stores themeId, finishes this screen, and restarts DriverDiary so the
        // new theme applies.
        choose("theme", "1");
        assertEquals("1", setting("themeId"));
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(DriverDiary.class.getName(), restart.getComponent().getClassName());
        // A screen built afterwards takes the light theme with the dark action bar.
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class).setup().get();
        assertEquals(Style.Theme_BrisaLio_Light_DarkActionBar, stats.getThemeResId());
    }

    @Test
    public void locationSettingIsRefusedToFreeUsersAndStoredForPro() throws Exception {
        openFromMenu(R.id.txtMenuMainSettings, false);
        // For free users the location entry is disabled, and its summary gives the pro_feature
        // text.
        assertFalse(pref("location").isEnabled());
        assertEquals(screen.getString(StringResources.pro_feature), pref("location").getSummary());

        screen.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true).commit();
        // The screen is rebuilt after isPro is set, so the entry is created with the pro flag in
        // place.
        screen = Robolectric.buildActivity(RecordsPreferenceActivity.class, screen.getIntent()).setup().get();
        // Location starts on, so one tap stores "0" and turns the file's enableLocation to false.
        tap("location");
        assertEquals("0", setting("enableLocation"));
        assertFalse(settingsPrefs().getBoolean("enableLocation", true));
    }

    @Test
    public void dataToolsOpenTheirScreensAndRefuseProOnesToFreeUsers() throws Exception {
        // A backup file is placed in the backup folder before the screen is built.
        File backups = FileUtils.getBackupDir();
        backups.mkdirs();
        new File(backups, "dd_bu_20130101.ddb2").createNewFile();
        openFromMenu(R.id.txtMenuMainDataTools, false);

        Intent backup = tap("backup");
        assertEquals(DataBackupActivity.class.getName(), backup.getComponent().getClassName());
        // The backup entry starts DataBackupActivity with a "type" extra of 120.
        assertEquals(120, backup.getIntExtra("type", 0));
        assertEquals(DataRestoreActivity.class.getName(), tap("restore").getComponent().getClassName());
        assertEquals(DataExportActivity.class.getName(), tap("export").getComponent().getClassName());
        assertEquals(DataImportActivity.class.getName(), tap("import").getComponent().getClassName());
        assertEquals(DataResetActivity.class.getName(), tap("reset").getComponent().getClassName());

        String proFeature = screen.getString(StringResources.pro_feature);
        // Both pro switches stay visible to free users but are disabled and show the pro_feature
        // summary.
        for (String key : new String[] {"sync", "backupAutoEnable"}) {
            assertFalse(pref(key).isEnabled());
            assertEquals(proFeature, pref(key).getSummary());
        }
        // The backup location and frequency entries are absent altogether for free users.
        assertNull(pref("backupLocation"));
        assertNull(pref("backupAutoFrequency"));
    }

    @Test
    public void proSettingsAreStoredAndBackupLocationsStartTheirSignIn() throws Exception {
        openFromMenu(R.id.txtMenuMainDataTools, true);
        // For pro users, sync opens its own screen instead of being disabled.
        assertEquals(DataSyncActivity.class.getName(), tap("sync").getComponent().getClassName());

        // Auto sync starts off; one tap stores "1" in enableAutoSync and true in the file's
        // autoSync.
        tap("syncAutoEnable");
        assertEquals("1", setting("enableAutoSync"));
        assertTrue(settingsPrefs().getBoolean("autoSync", false));

        // Frequency "3" is shown as "Monthly" and stored as backupFrequency "3".
        choose("backupAutoFrequency", "3");
        assertEquals("Monthly", pref("backupAutoFrequency").getSummary());
        assertEquals("3", setting("backupFrequency"));

        assertEquals("Device", pref("backupLocation").getSummary());

        // Dropbox: its sign-in screen grants the tokens, and linking ends when this screen resumes
        choose("backupLocation", "121");
        Robolectric.buildActivity(AuthActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        controller.pause().resume();
        assertEquals("Dropbox (linked)", pref("backupLocation").getSummary());
        assertTrue(DropboxAccount.buildSession().isLinked());

        // Choice "122" starts the platform's account chooser once pending work has run, which is
        // why settle comes before the started activity is read.
        choose("backupLocation", "122");
        AppStart.settle();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", shadowOf(screen).getNextStartedActivity().getAction());

        // Choice "123" starts the Box sign-in, and its result is handed back to this screen. After
        // that the location reads "Box (linked)", and the file stores 123 as an int while the list
        // itself holds the text "123".
        choose("backupLocation", "123");
        AppStart.settle();
        Intent box = shadowOf(screen).getNextStartedActivity();
        Activity boxSignIn = Robolectric.buildActivity(OAuthActivity.class, box).setup().get();
        shadowOf(screen).receiveResult(box, shadowOf(boxSignIn).getResultCode(), shadowOf(boxSignIn).getResultIntent());
        assertEquals("Box (linked)", pref("backupLocation").getSummary());
        assertEquals(123, settingsPrefs().getInt("backupLocation", 0));
    }

    @Test
    public void chartSettingsOpenEachChartAndStatsScreen() throws Exception {
        openFromMenu(R.id.txtMenuMainCharts, false);
        // Both stats entries start their own screens.
        assertEquals(StatsActivity.class.getName(), tap("costStats").getComponent().getClassName());
        assertEquals(TripStatsActivity.class.getName(), tap("tripStats").getComponent().getClassName());
        String[] keys = {"chartFuelEfficiency", "chartExpense", "chartFuelCost", "chartFuelPrice"};
        // The chart entries differ only in the chartId extra, which follows their order in this
        // array, 0 to 3.
        for (int chartId = 0; chartId < keys.length; chartId++) {
            Intent chart = tap(keys[chartId]);
            assertEquals(ChartActivity.class.getName(), chart.getComponent().getClassName());
            assertEquals(chartId, chart.getIntExtra("chartId", -1));
        }
        // The fill-up map is a pro feature, so for free users it is disabled and shows the
        // pro_feature summary.
        assertFalse(pref("mapFuel").isEnabled());
        assertEquals(screen.getString(StringResources.pro_feature), pref("mapFuel").getSummary());
    }

    @Test
    public void fillUpMapIsOpenedForProUsers() throws Exception {
        openFromMenu(R.id.txtMenuMainCharts, true);
        // With isPro set before the menu click, the map entry is enabled and starts
        // MapViewFillUpActivity.
        assertEquals(MapViewFillUpActivity.class.getName(), tap("mapFuel").getComponent().getClassName());
    }
}
