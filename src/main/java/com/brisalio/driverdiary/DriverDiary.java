/*
 * Runs the app's main screen: a tabbed action bar with a vehicle spinner, a sliding menu, one or
 * two fragment panes and an optional ad strip. onCreate builds the layout and tabs, then starts
 * StartupTask, which loads settings and may launch the Pro licence check; that answer comes back
 * through onActivityResult, and the task's onPostExecute shows the Home tab and dismisses the
 * splash. For request code 0, onActivityResult stores the Pro status in the AccountPrefs file and
 * sets needsRefresh, so onResume or onLicenseRefused shows the first-run vehicle dialog and the
 * changelog once. For Pro accounts with auto-sync on, onActivityResult also runs a check, restore
 * and sync chain behind a bottom progress bar. Tab selection swaps fragments into flMain and, when
 * the right pane is visible, flMainRight under the back-stack name "main", which clearFragments
 * pops; many methods report any exception silently through ACRA.
 */
package com.brisalio.driverdiary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;
import com.google.a.a.a.o;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.brisalio.common.driverdiary.activities.ThemedSlidingActivity;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.VehicleChangeListener;
import com.brisalio.common.driverdiary.chart.FuelStatsFragment;
import com.brisalio.common.driverdiary.helpers.SyncHelper;
import com.brisalio.common.driverdiary.tasks.BackupCallback;
import com.brisalio.common.driverdiary.tasks.BackupTask;
import com.brisalio.common.driverdiary.tasks.SyncCallback;
import com.brisalio.common.driverdiary.tasks.SyncCompleteCallback;
import com.brisalio.common.driverdiary.tasks.SyncCheckTask;
import com.brisalio.common.driverdiary.tasks.SyncTask;
import com.brisalio.common.driverdiary.ui.ChangelogDialog;
import com.brisalio.common.driverdiary.ui.DiaryListFragment;
import com.brisalio.common.driverdiary.ui.FirstRunDialog;
import com.brisalio.common.driverdiary.ui.MessageDialog;
import com.brisalio.common.driverdiary.ui.RecordListFragment;
import com.brisalio.common.driverdiary.ui.SummaryFragment;
import com.brisalio.common.driverdiary.ui.TextFragment;
import com.brisalio.common.driverdiary.ui.UpgradeDialog;
import com.brisalio.common.driverdiary.view.VehicleSpinner;
import com.brisalio.driverdiary.home.HomeFragment;

import org.acra.ACRA;

public class DriverDiary extends ThemedSlidingActivity implements ActionBar.TabListener {

    private AdRequest adRequest;
    /**
     * Settings file named by the menu_settings string. showSplash reads the theme from it, and
     * StartupTask loads settings from the database when this file holds no entries.
     */
    protected SharedPreferences prefs;
    /**
     * Label inside the sync bar. showSyncBar creates it and the auto-sync chain hands it to
     * SyncTask; it stays null until the bar is first shown.
     */
    TextView syncText;
    /**
     * Preferences named by the version_num string that hold the hadFirstLoad flag. StartupTask
     * fills it in the background, and showChangelogIfFirst opens it itself if it is still null.
     */
    SharedPreferences versionPrefs;
    private AdView adView = null;
    private Boolean initialLoad = true;
    /**
     * Set by onActivityResult after a licence answer; onResume or onLicenseRefused then shows the
     * vehicle and changelog dialogs once and clears it.
     */
    private Boolean needsRefresh = false;
    /**
     * True only when the layout has an flMainRight pane and it is visible. It is decided once in
     * onCreate and selects the two-pane branches in onTabSelected and showHomeTab.
     */
    private Boolean dualPane = false;
    /**
     * True when onCreate rebuilt from a saved bundle. StartupTask then skips its showHomeTab call,
     * so the restored tab stays on screen, and resets the flag afterwards.
     */
    Boolean restoringState = false;
    /**
     * Set only by onDestroy and cleared on create, start and resume. While it is true,
     * clearFragments and detachFragments touch no fragments.
     */
    private Boolean destroyed = false;
    /**
     * Position of the last selected tab, 0 for Home to 4 for Trips. onSaveInstanceState saves it
     * and onCreate reselects it on restore.
     */
    private Integer currentTab = 0;
    private ActionBar actionBar;
    private LinearLayout topBar;
    private FrameLayout adContainer;
    private FrameLayout mainPane;
    private LinearLayout bottomBar;
    private FrameLayout rightPane;
    private SlidingMenu slidingMenu;
    /**
     * Vehicle picker inside the custom action-bar view. The listener set in onResume reads column
     * 2 of each cursor row as the vehicle id.
     */
    IcsSpinner vehicleSpinner;
    /**
     * Single-pane list for the chosen tab; in two-pane mode tabFragment and detailFragment are
     * used instead.
     */
    private DiaryListFragment listFragment;
    private RecordListFragment tabFragment;
    private SummaryFragment homeFragment;
    private FuelStatsFragment chartFragment;
    private TextFragment detailFragment;
    /**
     * Full-screen dialog shown only on a fresh start, dismissed through dismissSplash when
     * StartupTask finishes.
     */
    protected Dialog splashDialog;
    /**
     * First-run dialog that asks for a vehicle. It is shown while currentVehicleId is "-1", and
     * showVehicleDialog or the back key dismisses it once another id is set.
     */
    protected FirstRunDialog vehicleDialog;
    private ProgressBar syncProgress;

    /**
     * StartupTask.onPostExecute dismisses this dialog if it is showing and sets it back to null.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            // Must be assigned before showSplash runs, because showSplash reads the theme from
            // this file.
            prefs = this.getSharedPreferences(getString(R.string.menu_settings), Context.MODE_PRIVATE);

            // A null bundle means a fresh start rather than a rebuild from saved state, so the
            // splash appears only then.
            if (savedInstanceState == null) {
                showSplash();
            }

            // On restore, the saved vehicle id goes back into Global, and licenseAlreadyChecked is
            // set so StartupTask does not launch the licence check a second time.
            if (savedInstanceState != null) {
                restoringState = true;
                Global.setProperty("currentVehicleId", savedInstanceState.getString("currentVehicleId"));
                Global.setProperty("licenseAlreadyChecked", "true");
                currentTab = savedInstanceState.getInt("currentTab");
            }

            // showSplash calls setTheme before this point. A theme set after setContentView would
            // not apply to the views inflated here.
            setContentView(R.layout.main);

            // set the Behind View
            a(R.layout.menu_frame);
            // The menu frame gets a HomeFragment at once; onActivityResult replaces it with a new
            // one when the account turns out to be Pro.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.menu_frame, new HomeFragment());
            fragmentTransaction.commit();

            // Customize the SlidingMenu
            slidingMenu = a();
            slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
            slidingMenu.setShadowDrawable(R.drawable.shadow_sliding_menu);
            slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
            slidingMenu.setFadeDegree(0.35f);
            slidingMenu.setTouchModeAbove(0);

            // flMainRight can be absent or hidden depending on the layout resource picked for the
            // device. Only a visible pane turns on the two-pane tab handling.
            rightPane = (FrameLayout) findViewById(R.id.flMainRight);
            if (rightPane != null && rightPane.getVisibility() == View.VISIBLE) {
                dualPane = true;
            }
            // Published in Global as the string "true" or "false".
            Global.setProperty("isDualPane", String.valueOf(dualPane));

            // Action bar setup
            actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            topBar = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.top_bar, null);
            // Built in code with the action drop-down style and placed inside the inflated top
            // bar, which becomes the action bar's custom view below.
            vehicleSpinner = new VehicleSpinner(this, null, R.attr.actionDropDownStyle);
            topBar.addView(vehicleSpinner);

            actionBar.setCustomView(topBar);
            actionBar.setDisplayShowCustomEnabled(true);

            // Each tab is added with false, so none is selected while adding. The first content
            // comes from StartupTask's showHomeTab or, on restore, from the
            // setSelectedNavigationItem call below.
            addTabs(false);

            // On restore, the old panes and back-stack entries are removed first; selecting the
            // saved tab then runs onTabSelected, which rebuilds the panes for that tab.
            if (savedInstanceState != null) {
                clearFragments();
                actionBar.setSelectedNavigationItem(currentTab);
            }

            // Ads load here only on restore. On a fresh start, the licence answer handled in
            // onActivityResult loads them for non-Pro results.
            if (savedInstanceState != null) {
                if (!Global.isProAccount()) {
                    loadAd();
                }
            }

            // Loads settings and starts the licence check off the main thread; onPostExecute then
            // shows Home unless state is being restored, and dismisses the splash.
            new StartupTask(this).execute();

            destroyed = false;
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        destroyed = false;

        // Start activity tracking
        o.a((Context) this).a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the tracking call made in onStart.
        o.a((Context) this).b(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The hardware menu key opens or closes the sliding menu instead of an options menu, and
        // the event counts as handled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Toggle the menu
                    toggleMenu();
                    result = true;
                    break;
                default:
                    result =  super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }

        return result;
    }

    /**
     * Ignores the passed transaction and builds its own, so the change can join the back stack
     * under "main". Positions 1 to 4 pass the values 0, 1, 13 and 16 to the list fragment; any
     * other position leaves the transaction empty.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction unused) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (!dualPane) {
                switch (tab.getPosition()) {
                    case 0://Home
                        // Shows the summary info
                        showHomeTab(false);
                        break;
                    case 1://Fillups
                        listFragment = DiaryListFragment.newInstance(0);
                        fragmentTransaction.replace(R.id.flMain, listFragment, "leftFragment");
                        break;
                    case 2://Service
                        listFragment = DiaryListFragment.newInstance(1);
                        fragmentTransaction.replace(R.id.flMain, listFragment, "leftFragment");
                        break;
                    case 3://Expenses
                        listFragment = DiaryListFragment.newInstance(13);
                        fragmentTransaction.replace(R.id.flMain, listFragment, "leftFragment");
                        break;
                    case 4://Trips
                        listFragment = DiaryListFragment.newInstance(16);
                        fragmentTransaction.replace(R.id.flMain, listFragment, "leftFragment");
                        break;
                }
            } else {
                switch (tab.getPosition()) {
                    case 0://Home
                        // The inclusive pop removes every "main" entry, e.g. both entries left by
                        // Fillups then Service, so Back does not return to a list tab after Home.
                        fragmentManager.popBackStack("main", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        showHomeTab(false);
                        break;
                    case 1://Fillups
                        tabFragment = RecordListFragment.newListInstance(0);
                        // The last TextFragment argument repeats the value given to the list, as
                        // in each two-pane case below.
                        detailFragment = TextFragment.newInstance(R.string.fill_up, 0, true, 0);
                        fragmentTransaction.replace(R.id.flMain, tabFragment, "leftFragment");
                        fragmentTransaction.replace(R.id.flMainRight, detailFragment, "rightFragment");
                        break;
                    case 2://Service
                        tabFragment = RecordListFragment.newListInstance(1);
                        detailFragment = TextFragment.newInstance(R.string.services, 0, true, 1);
                        fragmentTransaction.replace(R.id.flMain, tabFragment, "leftFragment");
                        fragmentTransaction.replace(R.id.flMainRight, detailFragment, "rightFragment");
                        break;
                    case 3://Expenses
                        tabFragment = RecordListFragment.newListInstance(13);
                        detailFragment = TextFragment.newInstance(R.string.expenses, 0, true, 13);
                        fragmentTransaction.replace(R.id.flMain, tabFragment, "leftFragment");
                        fragmentTransaction.replace(R.id.flMainRight, detailFragment, "rightFragment");
                        break;
                    case 4://Trips
                        tabFragment = RecordListFragment.newListInstance(16);
                        detailFragment = TextFragment.newInstance(R.string.trips, 0, true, 16);
                        fragmentTransaction.replace(R.id.flMain, tabFragment, "leftFragment");
                        fragmentTransaction.replace(R.id.flMainRight, detailFragment, "rightFragment");
                        break;
                }
            }

            // The name "main" matches the one used with POP_BACK_STACK_INCLUSIVE in
            // detachFragments and in the dual-pane Home case. The Home case commits its own
            // transaction in showHomeTab, so this one is empty then and gets no back-stack entry.
            if (!fragmentTransaction.isEmpty()) {
                fragmentTransaction.addToBackStack("main");
                fragmentTransaction.commit();
            }
            // Recorded even when the transaction was empty, as for Home, so onSaveInstanceState
            // keeps the tab last chosen.
            currentTab = tab.getPosition();
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Request code 0 is the licence check started by StartupTask. Any other code skips the switch
     * and goes straight to the Pro menu and auto-sync steps.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        try {
            // Marks the check as done, so a later StartupTask run skips launching it again.
            Global.setProperty("licenseAlreadyChecked", "true");
            SharedPreferences settings  = getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            switch (requestCode) {
                case 0:
                    switch (resultCode) {
                        case 99:
                            editor.putBoolean("isPro", false);
                            editor.commit();
                            needsRefresh = true;
                            loadAd();
                            break;
                        // -1 is Activity.RESULT_OK. Only this result stores Pro status true, and
                        // it is also the only one that loads no ad.
                        case -1:
                            // Set as Pro
                            editor.putBoolean("isPro", true);
                            editor.commit();
                            needsRefresh = true;
                            break;
                        // 0 is Activity.RESULT_CANCELED, the same value that onLicenseRefused
                        // passes when the key app is absent.
                        case 0:
                            // Set as non-Pro
                            editor.putBoolean("isPro", false);
                            editor.commit();
                            needsRefresh = true;
                            loadAd();
                            break;
                        case 50: // Licensing Error
                            editor.putBoolean("isPro", false);
                            editor.commit();
                            needsRefresh = true;
                            // The result intent may be null, which leaves errorMsg null, so no
                            // dialog shows. Only the three listed error codes open the unlicensed
                            // dialog.
                            String errorMsg = intent == null ? null : intent.getStringExtra("error");
                            if ("NOT_MARKET_MANAGED".equals(errorMsg)
                                    || "INVALID_PACKAGE_NAME".equals(errorMsg)
                                    || "NON_MATCHING_UID".equals(errorMsg)) {
                                UpgradeDialog.newInstance(
                                        R.string.unlicensed_dialog_title,
                                        R.string.unlicensed_dialog_body).show(
                                        getSupportFragmentManager(),
                                        "firstDialog");
                            }
                            // Every licensing error is reported silently, whether or not the
                            // dialog was shown.
                            ACRA.getErrorReporter().handleSilentException(
                                    new Exception(getString(R.string.pirated)));
                            loadAd();
                            // Returns early: unlike the other results, this path skips the Pro
                            // menu refresh, the auto-sync chain and super.onActivityResult.
                            return;
                        default:
                            // Set as non-Pro
                            editor.putBoolean("isPro", false);
                            editor.commit();
                            needsRefresh = true;
                            loadAd();
                            break;
                    }
                    break;
            }

            // This callback runs before onResume and may run before state is restored, when a
            // plain commit could throw; commitAllowingStateLoss avoids that.
            if(Global.isProAccount()){
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.menu_frame, new HomeFragment());
                fragmentTransaction.commitAllowingStateLoss();
                slidingMenu.invalidate();
            }

            // Auto-sync needs, in this order, mounted external storage and then a network that is
            // Wi-Fi or fast mobile. Each failed condition shows its own message dialog instead.
            if (Global.isProAccount() && SyncHelper.isAutoSyncEnabled()) {

                if(Global.isExternalStorageMounted()){
                    if(Global.isNetworkAvailable() &&
                            (Global.isWifiConnected() ||
                            Global.isFastMobileNetwork())){
                        // Syncs only when an earlier sync is recorded (the last sync date is not
                        // the sync_none text) and AccountPrefs holds a userId other than the
                        // default "0". Otherwise nothing runs and no dialog shows.
                        if((!SyncHelper.getLastSyncDt().equals(getString(R.string.sync_none)))
                                && (!settings.getString("userId", "0").equals("0"))){
                            // The bar appears before the chain starts. Each way the chain can end
                            // — check failure, restore failure or sync completion — calls
                            // hideSyncBar.
                            showSyncBar();
                            // Check first, then restore, then sync
                            SyncCheckTask checker = new SyncCheckTask(getApplicationContext(), null);
                            checker.setCallback(new SyncCallback(){
                            	@Override
                            	public void onSyncChecked(Context ctx, Boolean result, Boolean restore){
                            		if(result){
		                        		// Runs only after a successful check, and its callback
		                        		// starts the sync, so the three steps run strictly one
		                        		// after another.
		                        		BackupTask restorer = new BackupTask(DriverDiary.this, null, null,
		                        				null, true, 120, null, true);
		                        		restorer.setCallback(new BackupCallback(){
		                        			@Override
		                        			public void onBackupResult(Boolean bResult, Context c, 
		                        					String filename, int bytesSaved, int action){
		                        				// Check for failure
		                    					if(bResult){
		                    						// Built with the callback's context and with
		                    						// syncText, the label that showSyncBar created for
		                    						// this bar.
		                    						SyncTask sync = new SyncTask(c, null, null, true, true, syncText);
		                						    sync.setCallback(new SyncCompleteCallback(){
		                						        @Override
		                						        public void onSyncComplete(Context ctx, Boolean result, String url, Dialog dialog, Integer errorId){
		                						        	// Dismiss the loading progress bar
                                                            try {
                                                                hideSyncBar();
                                                                if(result){
                                                                    // A successful sync replaces the in-memory settings
                                                                    // with the values now stored in the database.
                                                                    Global.clearSettings();
                                                                    Global.loadSettingsFromDb();
                                                                }else{
                                                                    /* Show dialog box displaying the error */
                                                                    MessageDialog.newInstance(
                                                                            R.string.sync_error,
                                                                            errorId
                                                                    ).show(getSupportFragmentManager(), "dialogSyncError");
                                                                }
                                                            }catch(Exception e){
                                                                ACRA.getErrorReporter().handleSilentException(e);
                                                            }
        						        			}
		                						    });
		                						    sync.start();
		                    					}else{
		                    						hideSyncBar();
		                    						MessageDialog.newInstance(
		                    								R.string.sync_error,
		                    								R.string.sync_error_general
		                    						).show(getSupportFragmentManager(), "dialogSyncError");
		                    					}
		                        			}
		                			    });
		                			    restorer.start();
                            		}else{
                                		hideSyncBar();
                                		MessageDialog.newInstance(
                                				R.string.sync_error,
                                				R.string.sync_error_general
                                		).show(getSupportFragmentManager(), "dialogSyncError");
                                	}
                            	}
                            });
                            checker.start();
                        }
                    }else{
                    	MessageDialog.newInstance(
                                R.string.internet_required,
                                R.string.no_internet_wifi_preferred
                        ).show(getSupportFragmentManager(), "dialogNoInternet");
                    }
                }else{
                    MessageDialog.newInstance(
                            R.string.storage_mounted,
                            R.string.storage_mounted_text
                    ).show(getSupportFragmentManager(), "dialogStorageMounted");
                }
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }

        // Reached on every path except the licensing-error return above, including after a caught
        // exception.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * StartupTask calls this when the Pro key app is not installed: no result can arrive, so it
     * counts as a refusal (RESULT_CANCELED, the "not licensed" path). The first-run dialog and the
     * changelog, which onResume shows after a result, are shown here.
     */
    void onLicenseRefused() {
        onActivityResult(0, RESULT_CANCELED, null);
        // The result above set needsRefresh, so the dialogs show now, because no onResume follows
        // this call.
        if (needsRefresh) {
            showVehicleDialog();
            showChangelogIfFirst();
            needsRefresh = false;
            initialLoad = false;
        }
    }

    @Override
    public void onResume() {
        try {
            if (a().c()) {
                toggleMenu();
            }

            // A new listener is registered on every resume, so it always refers to this activity
            // instance and its spinner.
            Global.setVehicleListener(new VehicleChangeListener() {
                @Override
                public void onVehicleChanged(Boolean result) {
                    // Notify that the vehicle has changed
                    reloadVehicles();

                    // Select the current vehicle in the spinner, among the rows it holds now: the
                    // reload above refills it later, and its loader then selects the current
                    // vehicle in the new list. If no row matches, the selection stays as it is.
                    for (int position = 0; position < vehicleSpinner.getCount(); position++) {
                        // Column 2 is the vehicle id
                        if (((Cursor) vehicleSpinner.getItemAtPosition(position)).getString(2).equals(
                                Global.getProperty("currentVehicleId")))
                        {
                            vehicleSpinner.setSelection(position, true);
                            break;
                        }
                    }
                }
            });

            // Fuel records update
            if (Boolean.parseBoolean(Global.getProperty("reloadHome"))) {
                // refreshTabs true restores tab navigation mode and rebuilds all five tabs before
                // the summary panes are shown.
                showHomeTab(true);
                // Clear the flag
                Global.setProperty("reloadHome", "false");
            }

            // On first run/changelog update
            if (Boolean.parseBoolean(Global.getProperty("reloadHomeFirstLoad"))) {
                // Here the tabs stay as they are and only the panes are replaced.
                showHomeTab(false);
                // Clear the flag
                Global.setProperty("reloadHomeFirstLoad", "false");
            }

            // onActivityResult runs before onResume, so after a licence answer this block shows
            // the vehicle dialog and the changelog once the check has finished.
            if (needsRefresh) {
                showVehicleDialog();
                showChangelogIfFirst();
                needsRefresh = false;
                initialLoad = false;
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
        destroyed = false;
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The first-run dialog cannot be cancelled. Back dismisses it only once a vehicle exists
        // (an id that is set and not "-1"), then goes on with normal Back handling.
        if (Global.getProperty("currentVehicleId") != null
                && !Global.getProperty("currentVehicleId").equals("-1")
                && vehicleDialog != null
                && vehicleDialog.isVisible()) {
            vehicleDialog.dismiss();
        }
        super.onBackPressed();
    }

    public void reloadVehicles() {
        try {
            // Called by the vehicle listener set in onResume; each call creates a new
            // ReloadVehiclesTask.
            new ReloadVehiclesTask(this).execute();
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Clears both panes and the "main" back stack, then puts SummaryFragment in flMain and, in
     * two-pane mode, FuelStatsFragment in flMainRight. This commit adds no back-stack entry, so
     * Back from Home does not lead back to a list tab.
     */
    void showHomeTab(Boolean refreshTabs) {
        try {
            // Ensure the tab navigation is shown
            if (refreshTabs) {
                if (actionBar != null
                        && actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
                    actionBar
                            .setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setDisplayShowCustomEnabled(true);
                }
                // removeExisting true removes the old tabs first, so the bar ends with five tabs
                // and not ten.
                addTabs(true);
            }

            // Removes all tabs from the stack
            clearFragments();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            homeFragment = new SummaryFragment();
            fragmentTransaction.replace(R.id.flMain, homeFragment, "leftFragment");
            if (dualPane) {
                chartFragment = new FuelStatsFragment();
                fragmentTransaction.replace(R.id.flMainRight, chartFragment, "rightFragment");
            }
            // Can run from StartupTask.onPostExecute, possibly after the activity state was saved,
            // when a plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();

        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }

    }

    /**
     * Adds the tabs in the order that onTabSelected's positions expect: Home 0, Fillups 1, Service
     * 2, Expenses 3, Trips 4. Each tab uses this activity as its listener and none is selected.
     */
    private void addTabs(Boolean removeExisting) {
        try {
            if (actionBar != null) {
                if (removeExisting) {
                    actionBar.removeAllTabs();
                }

                // Add 5 tabs
                actionBar.addTab(actionBar
                                .newTab()
                                .setText(R.string.home)
                                .setTabListener(
                                        this),
                        false);
                actionBar.addTab(actionBar
                                .newTab()
                                .setText(R.string.fill_up)
                                .setTabListener(
                                        this),
                        false);
                actionBar.addTab(actionBar
                                .newTab()
                                .setText(R.string.service)
                                .setTabListener(
                                        this),
                        false);
                actionBar.addTab(actionBar
                                .newTab()
                                .setText(R.string.expenses)
                                .setTabListener(
                                        this),
                        false);
                actionBar.addTab(actionBar
                                .newTab()
                                .setText(R.string.trips)
                                .setTabListener(
                                        this),
                        false);
            }

        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Inserts a banner at index 0 of flAd so it sits above the container's other children. Layouts
     * without flAd get no ad.
     */
    private void loadAd() {
        try {
            adContainer = (FrameLayout) findViewById(R.id.flAd);

            if (adContainer != null) {
                // Create the adView
                adView = new AdView(this, AdSize.a,
                        this.getString(R.string.ad_publisher_id));

                // Placed first so it appears at the top of the screen
                adContainer.addView(adView, 0);
                adContainer.setPadding(0, 5, 0, 0);

                // Initiate a generic request to load it with an ad
                adRequest = new AdRequest();
                adRequest.a(AdRequest.a);
                adView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }

    }

    /**
     * Pops every "main" entry, then adds removals of whatever sits in flMain and flMainRight to
     * the caller's transaction, which the caller commits. popBackStack is asynchronous, so the
     * lookups still see the fragments shown at the time of the call.
     */
    private void detachFragments(FragmentManager fragmentManager, FragmentTransaction fragmentTransaction) {
        try {
            if(!destroyed) {
            	fragmentManager.popBackStack("main",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
	
	            Fragment mainFrag = this.getSupportFragmentManager().findFragmentById(R.id.flMain);
	            Fragment rightFrag = this.getSupportFragmentManager().findFragmentById(R.id.flMainRight);
	            if (mainFrag != null) {
	                fragmentTransaction.remove(mainFrag);
	            }
	            if (rightFrag != null) {
	                fragmentTransaction.remove(rightFrag);
	            }
            }

        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Empties both panes and the "main" back stack. It is used before Home is shown and, in
     * onCreate, before the saved tab is reselected.
     */
    private void clearFragments() {
        try {
            if(!destroyed){
	            FragmentManager fragmentManager = getSupportFragmentManager();
	            FragmentTransaction fragmentTransaction = fragmentManager
	                    .beginTransaction();
	
	            detachFragments(fragmentManager, fragmentTransaction);
	            // commitAllowingStateLoss lets this run from onCreate and StartupTask without
	            // throwing if state was already saved.
	            fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Saves what onCreate reads back: the vehicle id, with "-1" (the value used elsewhere for no
     * vehicle) when none is set, and the tab position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putString("currentVehicleId",
                    Global.getProperty("currentVehicleId") == null ? "-1"
                            : Global.getProperty("currentVehicleId"));

            if (vehicleSpinner != null && vehicleSpinner.getChildCount() > 0) {
                outState.putInt("selectedVehicle",
                        vehicleSpinner.getSelectedItemPosition());
            }

            // Current tab position
            outState.putInt("currentTab", currentTab);
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Shows the non-cancelable FirstRunDialog while the current vehicle id is "-1", and dismisses
     * it once another id is set.
     */
    protected void showVehicleDialog() {
        try{
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        FragmentTransaction fragmentTransaction = fragmentManager
	                .beginTransaction();
	
	        // Show "Add a vehicle" if there are no vehicles
	        if(Global.getProperty("currentVehicleId") == null){
	        	Global.loadSettingsFromDb();
	        }
	        if (Global.getProperty("currentVehicleId").equals("-1")) {
	            // Need to check to make sure there isn't already an instance
	            // of the dialog
	            if ( getSupportFragmentManager().findFragmentByTag("firstDialog") == null || 
	            		!getSupportFragmentManager().findFragmentByTag("firstDialog").isVisible()) {
	                vehicleDialog = FirstRunDialog.newInstance(R.string.dialog_first_title);
	                // With cancel turned off, only showVehicleDialog or the check in onBackPressed
	                // closes it.
	                vehicleDialog.setCancelable(false);
	                vehicleDialog
	                        .show(fragmentTransaction, "firstDialog");
	            }
	        } else if (!Global.getProperty("currentVehicleId").equals("-1")
	                && vehicleDialog != null
	                && vehicleDialog.isVisible()) {
	            vehicleDialog.dismiss();
	        }
        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Shows the changelog once for each version_num preferences file. The flag is written before
     * the dialog shows, so a failure while showing it does not make it repeat.
     */
    private void showChangelogIfFirst() {
        // Check if this is the first run with a particular version number
        try {
            if (versionPrefs == null) {
                versionPrefs = getSharedPreferences(getString(R.string.version_num), Context.MODE_PRIVATE);
            }
            // Default value of hadFirstLoad is FALSE
            if (!versionPrefs.getBoolean("hadFirstLoad", false)) {
                // Set the flag so it doesn't load the changelog again
                SharedPreferences.Editor editor = versionPrefs.edit();
                editor.putBoolean("hadFirstLoad", true);
                editor.commit();

                // Show the changelog dialog
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                ChangelogDialog.newInstance(
                        R.string.changelog_title).show(
                        fragmentTransaction, "changelogDialog");

                // Settings are reloaded from the database only when the first-run dialog is
                // neither added nor visible, that is when no vehicle setup is under way.
                if (vehicleDialog == null
                        || !(vehicleDialog.isAdded() || vehicleDialog
                        .isVisible())) {
                    Global.clearSettings();
                    Global.loadSettingsFromDb();
                }
            }
        } catch(Exception ex){
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    /**
     * Does nothing when no splash is showing. If dismiss throws, the error is ignored and
     * splashDialog keeps its value.
     */
    protected void dismissSplash() {
        if (splashDialog != null && splashDialog.isShowing()) {
            try {
                splashDialog.dismiss();
                splashDialog = null;
            } catch (Exception e) { /* Do nothing */
            }
        }
    }

    /**
     * Also applies the saved theme: "0", the default when unset, selects Theme_BrisaLio, "1"
     * selects the light theme with a dark action bar, and any other value keeps the current theme.
     * It must run before setContentView for the theme to take effect.
     */
    protected void showSplash() {
        splashDialog = new Dialog(this, R.style.SplashScreen);
        splashDialog.setContentView(R.layout.splash);
        splashDialog.setCancelable(false);
        splashDialog.show();
        if (prefs.getString("theme", "0").equals("0")) {
            setTheme(R.style.Theme_BrisaLio);
        } else if(prefs.getString("theme", "0").equals("1")){
            setTheme(R.style.Theme_BrisaLio_Light_DarkActionBar);
        }
    }

    /**
     * Replaces flMain, and flMainRight when a right fragment is given, as one back-stack entry
     * named "main", so Back or clearFragments undoes it. It uses a plain commit, so calling it
     * after state is saved throws.
     */
    public void showFragments(Fragment leftFragment, Fragment rightFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.flMain, leftFragment, "leftFragment");
        if (rightFragment != null) {
            fragmentTransaction.replace(R.id.flMainRight, rightFragment, "rightFragment");
        }
        fragmentTransaction.addToBackStack("main");
        fragmentTransaction.commit();
        a().a();
    }

    /**
     * Lays a bar over the bottom of flMain with the syncing label and a small indeterminate
     * spinner. syncText is created again on each call.
     */
    public void showSyncBar() {
        mainPane = (FrameLayout) findViewById(R.id.flMain);
        bottomBar = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.bottom_bar, null);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        // FrameLayout parameters with Gravity.BOTTOM pin the bar to the bottom of flMain, on top
        // of the current fragment.
        bottomBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bottomBar.setGravity(Gravity.CENTER);
        bottomBar.setBackgroundColor(Color.parseColor("#ED333333"));
        bottomBar.setPadding(0, 20, 0, 20);

        syncText = new TextView(this);
        syncText.setText(R.string.syncing);
        syncText.setTextAppearance(this,android.R.attr.textAppearanceLarge);
        syncText.setTextColor(Color.parseColor("#33b5e5"));

        bottomBar.addView(syncText);

        syncProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        syncProgress.setIndeterminate(true);
        bottomBar.addView(syncProgress);

        mainPane.addView(bottomBar);
    }

    /**
     * Does nothing before showSyncBar has run. Removing a bar that is already gone leaves the pane
     * unchanged.
     */
    public void hideSyncBar() {
        if (mainPane != null && bottomBar != null ) {
            mainPane.removeView(bottomBar);
        }
    }

    /**
     * Null until showSyncBar first runs.
     */
    public TextView getSyncText() {
        return syncText;
    }

    /**
     * Shared by the menu key, the action-bar home button and onResume.
     */
    public void toggleMenu() {
        b();
    }

    /**
     * Set before super, so any later clearFragments or detachFragments call, such as from a late
     * StartupTask.onPostExecute, touches no fragments.
     */
    @Override
    protected void onDestroy() {
    	destroyed = true;
    	super.onDestroy();
    }
}
