/*
 * Drives the main activity under Robolectric by clicking entries of the fragment in menu_frame and
 * checking what each click leaves behind. Depending on the table, that is a list fragment in
 * flMain with viewId and type arguments, a started activity carrying one extra, a dialog fragment
 * found by tag, or an ACTION_VIEW intent with a data string. Each test sets its preferences and
 * properties first, then calls open(), then clicks. AppStart.settle() runs after every click,
 * before any check reads the fragment manager or the queue of started intents.
 */
package com.brisalio.driverdiary;

import static com.brisalio.common.driverdiary.TestRows.add;
import static com.brisalio.common.driverdiary.TestRows.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.ui.DialogRecallActivity;
import com.brisalio.common.driverdiary.ui.DialogTSBActivity;
import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.RecordsPreferenceActivity;
import com.brisalio.common.driverdiary.ui.SummaryFragment;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Each entry of the sliding menu (HomeFragment) opens its target. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /** Entry → list code (and location kind) that flMain shows. */
    private static final Object[][] LISTS = {
        {R.id.txtMenuMainVehicles, 3, null}, {R.id.txtMenuMainDrivers, 4, null},
        {R.id.txtMenuMainReminders, 6, null}, {R.id.txtMenuMainParts, 2, null},
        {R.id.txtMenuMainDrivingTypes, 8, null}, {R.id.txtMenuMainFuelTypes, 7, null},
        {R.id.txtMenuMainServiceTypes, 9, null}, {R.id.txtMenuMainExpenseTypes, 14, null},
        {R.id.txtMenuMainTripTypes, 17, null}, {R.id.txtMenuMainPayees, 15, null},
        {R.id.txtMenuMainGas, 5, R.string.gas}, {R.id.txtMenuMainService, 5, R.string.service},
        {R.id.txtMenuMainStore, 5, R.string.store}, {R.id.txtMenuMainTripLocation, 5, R.string.trip},
    };

    /** Entry → started screen, extra name, extra value. */
    private static final Object[][] SCREENS = {
        {R.id.txtMenuMainRecalls, DialogRecallActivity.class, "vehicleId", "v1"},
        {R.id.txtMenuMainTSBs, DialogTSBActivity.class, "vehicleId", "v1"},
        {R.id.txtMenuMainDataTools, RecordsPreferenceActivity.class, "viewId", 12},
        {R.id.txtMenuMainSettings, RecordsPreferenceActivity.class, "viewId", 11},
        {R.id.txtMenuMainCharts, RecordsPreferenceActivity.class, "viewId", 10},
    };

    /** Entry → dialog tag. */
    private static final Object[][] DIALOGS = {
        {R.id.txtMenuMainAbout, "aboutFrag"}, {R.id.txtMenuMainChangelog, "changelogDialog"},
        {R.id.txtMenuMainAccountBrisaLio, "dialogLogin"}, {R.id.txtMenuMainAccountDropbox, "dialogDropbox"},
        {R.id.txtMenuMainAccountBox, "dialogBox"}, {R.id.txtMenuMainAccountDrive, "dialogDrive"},
    };

    /** Entry → address that ACTION_VIEW opens. */
    private static final Object[][] LINKS = {
        {R.id.txtMenuMainTwitter, "https://twitter.example/driverdiary"},
        {R.id.txtMenuMainFacebook, "https://facebook.example/driverdiary"},
        {R.id.txtMenuMainGooglePlus, "https://plus.google.example/driverdiary"},
        {R.id.txtMenuMainWebsite, "https://www.driverdiary.example"},
        {R.id.txtMenuMainRate, "http://link.example/free"},
        {R.id.txtMenuMainEmail, "mailto:support@mail.example"},
        {R.id.txtMenuMainBug, "mailto:support@mail.example"},
        {R.id.txtMenuMainFeature, "mailto:android@mail.example"},
    };

    /**
     * Null until open() runs; click() and main() dereference it, so every test must call open()
     * before its first click.
     */
    private DriverDiary diary;

    /**
     * Runs before each test. The vehicle row gets id v1 and defaultVehicle 1, which matches the
     * vehicleId extra that SCREENS expects for the recall and TSB entries. The hadFirstLoad flag
     * goes into the preferences file named by the version_num string.
     */
    @Before
    public void vehicleAndChangelogSeen() throws ReflectiveOperationException {
        AppStart.reset();
        add(VehiclesColumns.CONTENT_URI, "id", "v1", "name", "Avant", "defaultVehicle", 1);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.version_num), Context.MODE_PRIVATE).edit()
                .putBoolean("hadFirstLoad", true).commit();
    }

    /**
     * Tests that write AccountPrefs or Global properties do so before this call, so the activity
     * sees those values when it starts.
     */
    private void open() throws Exception {
        diary = AppStart.open();
    }

    /**
     * Throws NullPointerException if the menu fragment has no view yet, or if entryId is not in
     * its layout, because findViewById then returns null.
     */
    private void click(int entryId) {
        diary.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(entryId)
                .performClick();
        AppStart.settle();
    }

    /**
     * The fragment currently in flMain; this is null if nothing has been added there.
     */
    private Fragment main() {
        return diary.getSupportFragmentManager().findFragmentById(R.id.flMain);
    }

    /**
     * The LIST entries run first, and the home entry then has to bring back SummaryFragment.
     * getNextStartedActivity removes intents from the queue, so each SCREENS or LINKS check reads
     * the intent its own click started; a click that starts nothing gives null and fails with a
     * NullPointerException. Dialogs stay added, so each check is made by its own tag.
     */
    @Test
    public void everyEntryOpensItsTarget() throws Exception {
        open();
        for (Object[] entry : LISTS) {
            click((Integer) entry[0]);
            assertTrue(main() instanceof DiaryListFragment);
            // getInt returns 0 for a missing key, so an absent viewId fails every row rather than
            // passing. For example, the parts entry expects 2.
            assertEquals(entry[1], main().getArguments().getInt("viewId"));
            // Location rows such as the gas row expect the resolved R.string.gas text. Every other
            // row expects null, so those pass only while no type argument is set.
            assertEquals(entry[2] == null ? null : diary.getString((Integer) entry[2]),
                    main().getArguments().getString("type"));
        }
        click(R.id.imgMenuMainHome);
        assertTrue(main() instanceof SummaryFragment);

        for (Object[] entry : SCREENS) {
            click((Integer) entry[0]);
            Intent started = shadowOf(diary).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // This is an equals on boxed values: viewId 12 must be stored as an int extra, because
            // a long or a String would not equal Integer 12.
            assertEquals(entry[3], started.getExtras().get((String) entry[2]));
        }
        for (Object[] entry : DIALOGS) {
            click((Integer) entry[0]);
            // The tag doubles as the failure message, so a failing run names the dialog that was
            // not found.
            assertNotNull((String) entry[1], diary.getSupportFragmentManager().findFragmentByTag((String) entry[1]));
        }
        for (Object[] entry : LINKS) {
            click((Integer) entry[0]);
            Intent started = shadowOf(diary).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(entry[1], started.getDataString());
        }
    }

    @Test
    public void bugReportAndSendDatabaseCarryTheDeviceSummary() throws Exception {
        open();
        click(R.id.txtMenuMainBug);
        String report = shadowOf(diary).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The report is passed as the message so a failure prints the whole text.
        assertTrue(report, report.contains("DriverDiary App Type: Free\n"));

        click(R.id.txtMenuMainDB);
        Intent send = shadowOf(diary).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The database mail must carry exactly the bug report's text, compared string for string.
        assertEquals(report, send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream Uri's path is opened as a local file.
        File zip = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The ZipFile constructor throws if the file is not a valid zip; try-with-resources closes
        // it after the entry count is read.
        try (ZipFile entries = new ZipFile(zip)) {
            assertTrue(entries.size() > 0);
        }
    }

    /**
     * The Pro flag and licenseAlreadyChecked are set before open(), so the sync image has to be
     * visible once the menu is built.
     */
    @Test
    public void syncEntryIsForProAccountsAndAsksForALoginFirst() throws Exception {
        // Past the licence check: the test makes this user Pro (test code only).
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true).commit();
        Global.setProperty("licenseAlreadyChecked", "true");
        open();
        View sync = diary.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
                .findViewById(R.id.imgMenuMainSync);
        assertEquals(View.VISIBLE, sync.getVisibility());

        click(R.id.imgMenuMainSync);
        assertNotNull(diary.getSupportFragmentManager().findFragmentByTag("sync"));
        // After the click the button must still be enabled with the sync fragment shown.
        assertTrue(sync.isEnabled());
    }

    /**
     * Unlike the previous test, the setup adds a userId, a last sync date, mounted external
     * storage and no active network. The click must then show the dialogNoInternet tag and leave
     * the sync image enabled.
     */
    @Test
    public void aLoggedInSyncWithoutAConnectionCanBeTappedAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("isPro", true)
                .putString("userId", "u1").commit();
        Global.setProperty("licenseAlreadyChecked", "true");
        settings("lastSyncDt", "2024-01-01 00:00:00");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Passing null makes getActiveNetworkInfo return null, which is the no-connection case.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();

        click(R.id.imgMenuMainSync);
        assertNotNull(diary.getSupportFragmentManager().findFragmentByTag("dialogNoInternet"));
        assertTrue(diary.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView()
                .findViewById(R.id.imgMenuMainSync).isEnabled());
    }
}
