/*
 * Click handler that runs a manual sync from the home screen and shows progress with a rotating
 * sync icon. It starts the icon's endless rotation and calls prepareSync. If no last sync date
 * exists or the stored userId is "0", it ends there and opens a SyncDialogFragment. Otherwise it
 * needs mounted external storage and a Wi-Fi or fast mobile connection, then chains three
 * asynchronous tasks through callbacks: SyncCheckTask, BackupTask, then SyncTask. Each outcome
 * handled here calls finishSync and clears the icon animation, so those calls must stay paired
 * with prepareSync and startAnimation.
 */
package com.brisalio.driverdiary.home;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.helpers.SyncHelper;
import com.brisalio.common.driverdiary.tasks.BackupCallback;
import com.brisalio.common.driverdiary.tasks.BackupTask;
import com.brisalio.common.driverdiary.tasks.SyncCallback;
import com.brisalio.common.driverdiary.tasks.SyncCompleteCallback;
import com.brisalio.common.driverdiary.tasks.SyncCheckTask;
import com.brisalio.common.driverdiary.tasks.SyncTask;
import com.brisalio.common.driverdiary.ui.MessageDialog;
import com.brisalio.common.driverdiary.ui.SyncDialogFragment;
import com.brisalio.common.driverdiary.ui.SyncResultCallback;
import com.brisalio.driverdiary.R;

import org.acra.ACRA;

class StartSyncListener implements OnClickListener {
  
  /**
   * The hosting fragment, whose syncIcon, prepareSync, finishSync, getSyncText and activity every
   * step and callback below uses.
   */
  final HomeFragment outer;
  
  StartSyncListener(HomeFragment outer) {
    this.outer = outer;
  }
  
  @Override
  public void onClick(View v) {

    // Both branches run the same steps, with the same connection test.
    if (outer.isTwoPane) {
      // The rotation starts before any check, so every exit in this branch has to clear it again.
      Animation animatedRotate = AnimationUtils.loadAnimation(
          outer.getSherlockActivity(), R.anim.rotate);
      // repeat until cancelled
      animatedRotate.setRepeatCount(Animation.INFINITE);
      // start the animation
      outer.syncIcon.startAnimation(animatedRotate);
      // Paired with finishSync: from here on, each path that ends the attempt calls finishSync
      // before anything else.
      outer.prepareSync();

      // check if a user is logged in
      SharedPreferences prefs = outer.getSherlockActivity().getSharedPreferences(
          "AccountPrefs", 0);
      // Either case diverts to the sync dialog: a last sync date equal to the sync_none text, or
      // an AccountPrefs userId that is absent or stored as "0" (absent defaults to "0").
      // getSharedPreferences mode 0 is private.
      if (SyncHelper.getLastSyncDt().equals(
          outer.getString(R.string.sync_none))
          || prefs.getString("userId", "0").equals(
              "0")) {
        // The syncing state and the animation end here because the dialog, not this listener,
        // drives whatever happens next.
        outer.finishSync();
        // stop the animation
        outer.syncIcon.clearAnimation();
        SyncDialogFragment dialog = SyncDialogFragment
            .newInstance();
        // A true result asks Global.vehicleListener to refresh, so that listener must be set by
        // then. A false result shows the error code the dialog reported.
        dialog.setListener(new SyncResultCallback() {

          @Override
          public void onResult(Boolean result, Integer errorCode) {
            if (result) {
              Global.vehicleListener.onVehicleChanged(true);
            } else {
              MessageDialog errorFragment = MessageDialog
                  .newInstance(R.string.sync_error, errorCode);
              errorFragment.show(outer.getSherlockActivity()
                  .getSupportFragmentManager(), "syncError");
            }
          }
        });
        // Uses the activity's support fragment manager under the tag sync; the listener set above
        // must be attached before showing.
        dialog.show(outer.getSherlockActivity()
            .getSupportFragmentManager(), "sync");
      } else {
        // make sure the external storage is mounted
        if (Global.isExternalStorageMounted()) {
          // check if an internet connection exists
          if (!Global.isNetworkAvailable()
              || (!Global.isFastMobileNetwork() && !Global
                  .isWifiConnected())) {
            // no usable connection, don't sync
            outer.finishSync();
            // Reached with no network at all, or with one that is neither Wi-Fi nor fast mobile. A
            // slow mobile link alone is therefore refused.
            outer.syncIcon.clearAnimation();
            MessageDialog.newInstance(
                R.string.internet_required,
                R.string.no_internet_wifi_preferred).show(
                outer.getFragmentManager(), "dialogNoInternet");
          } else {
            // The check task gets the application context, which stays valid independently of the
            // activity.
            SyncCheckTask checkTask = new SyncCheckTask(
                outer.getSherlockActivity()
                    .getApplicationContext(), null);

            // prepare the task
            checkTask.setCallback(new SyncCallback() {
              @Override
              public void onSyncChecked(Context context,
                  Boolean isSyncAvailable, Boolean isNewTable) {
                // Only an available sync moves on to the backup. The isNewTable argument is
                // ignored by this handler.
                if (isSyncAvailable) {
                  // create a backup of the user's database
                  BackupTask task = new BackupTask(
                      outer.getSherlockActivity(), null, null,
                      null, true,
                      120, null,
                      true);
                  // The sync task is created only inside this callback, so a failed backup never
                  // reaches SyncTask.
                  task.setCallback(new BackupCallback() {
                    @Override
                    public void onBackupResult(
                        Boolean success,
                        Context context,
                        String backupFile,
                        int notifyId, int newRows) {
                      if (success) {
                        // execute the syncing task
                        // (if the backup was successful)
                        SyncTask syncTask = new SyncTask(
                            context,
                            null,
                            null,
                            false, false, outer.getSyncText());
                        // The sync task uses the context handed to the backup callback and the
                        // text view returned by outer.getSyncText at that moment.
                        syncTask.setCallback(new SyncCompleteCallback() {
                          @Override
                          public void onSyncComplete(
                              Context context,
                              Boolean success,
                              String version,
                              Dialog dialog,
                              Integer errorCode) {
                            // The try keeps a failure while resetting, reloading settings or
                            // showing the dialog from escaping the callback. The catch still
                            // clears the state and reports the exception.
                            try {
                              // reset the syncing state
                              outer.finishSync();
                              // we're done, so reset the
                              // sync icon
                              outer.syncIcon.clearAnimation();
                              // Settings are cleared and then reloaded from the database in this
                              // order, so the cached values are rebuilt after the sync.
                              if (success) {
                                Global.clearSettings();
                                Global.loadSettingsFromDb();
                              } else {
                                // Shows the code SyncTask handed back. The tag dialogSyncError is
                                // shared with the backup and availability failures.
                                MessageDialog errorFragment = MessageDialog
                                    .newInstance(
                                        R.string.sync_error,
                                        errorCode);
                                errorFragment.show(
                                    outer.getSherlockActivity()
                                        .getSupportFragmentManager(),
                                    "dialogSyncError");
                              }
                            } catch (Exception e) {
                              // The exception may come from any earlier step, including the first
                              // finishSync. finishSync can therefore run twice and must tolerate
                              // that.
                              outer.finishSync();
                              // we're done, so reset the sync
                              // icon
                              outer.syncIcon.clearAnimation();
                              // ACRA records and sends the exception without stopping the app.
                              ACRA.getErrorReporter()
                                  .handleSilentException(
                                      e);
                            }
                          }
                        });
                        // run the sync task
                        syncTask.start();
                      } else {
                        // A failed backup ends the attempt with the general sync error instead of
                        // a task-specific code.
                        outer.finishSync();
                        // we're done, so reset the sync icon
                        outer.syncIcon.clearAnimation();
                        MessageDialog errorFragment = MessageDialog
                            .newInstance(
                                R.string.sync_error,
                                R.string.sync_error_general);
                        errorFragment
                            .show(outer.getSherlockActivity()
                                .getSupportFragmentManager(),
                                "dialogSyncError");
                      }
                    }
                  });
                  // run the backup syncing task
                  task.start();
                } else {
                  // Sync reported unavailable: same cleanup and general error as a failed backup.
                  outer.finishSync();
                  // we're done, so reset the sync icon
                  outer.syncIcon.clearAnimation();
                  MessageDialog errorFragment = MessageDialog
                      .newInstance(
                          R.string.sync_error,
                          R.string.sync_error_general);
                  errorFragment
                      .show(outer.getSherlockActivity()
                          .getSupportFragmentManager(),
                          "dialogSyncError");
                }
              }
            });

            // run the task to check if sync is available
            checkTask.start();
          }
        } else {
          // display error if there is no external storage
          outer.finishSync();
          // With storage unmounted, the network is never tested and no task starts.
          outer.syncIcon.clearAnimation();
          MessageDialog.newInstance(R.string.storage_mounted,
              R.string.storage_mounted_text).show(
              outer.getFragmentManager(), "dialogStorageMounted");
        }
      }
    } else {
      // start the sync icon animation
      Animation animatedRotate = AnimationUtils.loadAnimation(
          outer.getSherlockActivity(), R.anim.rotate);
      // repeat until cancelled
      animatedRotate.setRepeatCount(Animation.INFINITE);
      // start the animation
      outer.syncIcon.startAnimation(animatedRotate);
      // Must come after the animation starts and before any check, mirroring the first branch,
      // since every exit below assumes both are active.
      outer.prepareSync();

      // check if a user is logged in
      SharedPreferences prefs = outer.getSherlockActivity().getSharedPreferences(
          "AccountPrefs", 0);
      // A missing last sync date (equal to sync_none) or a userId of "0" routes to the sync dialog
      // instead of the tasks.
      if (SyncHelper.getLastSyncDt().equals(
          outer.getString(R.string.sync_none))
          || prefs.getString("userId", "0").equals(
              "0")) {
        // Ends the syncing state first; the dialog shown below runs its own flow.
        outer.finishSync();
        // stop the animation
        outer.syncIcon.clearAnimation();
        SyncDialogFragment dialog = SyncDialogFragment
            .newInstance();
        // On true, vehicles are refreshed through Global.vehicleListener; on false, a
        // MessageDialog shows the dialog's error code under the tag syncError.
        dialog.setListener(new SyncResultCallback() {

          @Override
          public void onResult(Boolean result, Integer errorCode) {
            if (result) {
              Global.vehicleListener.onVehicleChanged(true);
            } else {
              MessageDialog errorFragment = MessageDialog
                  .newInstance(R.string.sync_error, errorCode);
              errorFragment.show(outer.getSherlockActivity()
                  .getSupportFragmentManager(), "syncError");
            }
          }
        });
        // Shown only after its result listener is set.
        dialog.show(outer.getSherlockActivity()
            .getSupportFragmentManager(), "sync");
      } else {
        // make sure the external storage is mounted
        if (Global.isExternalStorageMounted()) {
          // check if an internet connection exists
          if (!Global.isNetworkAvailable()
              || (!Global.isFastMobileNetwork() && !Global
                  .isWifiConnected())) {
            // no usable connection, don't sync
            outer.finishSync();
            // No network, or a network that is neither Wi-Fi nor fast mobile. The attempt stops
            // before any task is created.
            outer.syncIcon.clearAnimation();
            MessageDialog.newInstance(
                R.string.internet_required,
                R.string.no_internet_wifi_preferred).show(
                outer.getFragmentManager(), "dialogNoInternet");
          } else {
            // The application context is passed so the check does not hold the activity itself.
            SyncCheckTask checkTask = new SyncCheckTask(
                outer.getSherlockActivity()
                    .getApplicationContext(), null);

            // prepare the task
            checkTask.setCallback(new SyncCallback() {
              @Override
              public void onSyncChecked(Context context,
                  Boolean isSyncAvailable, Boolean isNewTable) {
                // Anything but an available sync drops to the general error below.
                if (isSyncAvailable) {
                  // create a backup of the user's database
                  BackupTask task = new BackupTask(
                      outer.getSherlockActivity(), null, null,
                      null, true,
                      120, null,
                      true);
                  // The backup's success is the gate for syncing; any failure stops the chain
                  // here.
                  task.setCallback(new BackupCallback() {
                    @Override
                    public void onBackupResult(
                        Boolean success,
                        Context context,
                        String backupFile,
                        int notifyId, int newRows) {
                      // The sync task is built with the context passed to this callback and the
                      // text view outer.getSyncText returns at this moment.
                      if (success) {
                        // execute the syncing task
                        // (if the backup was successful)
                        SyncTask syncTask = new SyncTask(
                            context,
                            null,
                            null,
                            false, false, outer.getSyncText());
                        // This callback is the chain's last step and the only place a successful
                        // attempt calls finishSync.
                        syncTask.setCallback(new SyncCompleteCallback() {
                          @Override
                          public void onSyncComplete(
                              Context context,
                              Boolean success,
                              String version,
                              Dialog dialog,
                              Integer errorCode) {
                            // Wrapped so that any exception still resets the state and icon and is
                            // reported silently.
                            try {
                              // reset the syncing state
                              outer.finishSync();
                              // we're done, so reset the
                              // sync icon
                              outer.syncIcon.clearAnimation();
                              // Clearing before loading rebuilds the cached settings from the
                              // database after the sync finishes.
                              if (success) {
                                Global.clearSettings();
                                Global.loadSettingsFromDb();
                              } else {
                                // The dialog shows the error code SyncTask passed back.
                                MessageDialog errorFragment = MessageDialog
                                    .newInstance(
                                        R.string.sync_error,
                                        errorCode);
                                errorFragment.show(
                                    outer.getSherlockActivity()
                                        .getSupportFragmentManager(),
                                    "dialogSyncError");
                              }
                            } catch (Exception e) {
                              // finishSync and clearAnimation may run a second time here, so both
                              // must tolerate repeated calls.
                              outer.finishSync();
                              // we're done, so reset the sync
                              // icon
                              outer.syncIcon.clearAnimation();
                              // Reported silently instead of crashing the app.
                              ACRA.getErrorReporter()
                                  .handleSilentException(
                                      e);
                            }
                          }
                        });
                        // run the sync task
                        syncTask.start();
                      } else {
                        // Backup failure: reset the state and icon, then show the general sync
                        // error.
                        outer.finishSync();
                        // we're done, so reset the sync icon
                        outer.syncIcon.clearAnimation();
                        MessageDialog errorFragment = MessageDialog
                            .newInstance(
                                R.string.sync_error,
                                R.string.sync_error_general);
                        errorFragment
                            .show(outer.getSherlockActivity()
                                .getSupportFragmentManager(),
                                "dialogSyncError");
                      }
                    }
                  });
                  // run the backup syncing task
                  task.start();
                } else {
                  // Sync not available: the same cleanup and general error as a failed backup.
                  outer.finishSync();
                  // we're done, so reset the sync icon
                  outer.syncIcon.clearAnimation();
                  MessageDialog errorFragment = MessageDialog
                      .newInstance(
                          R.string.sync_error,
                          R.string.sync_error_general);
                  errorFragment
                      .show(outer.getSherlockActivity()
                          .getSupportFragmentManager(),
                          "dialogSyncError");
                }
              }
            });

            // run the task to check if sync is available
            checkTask.start();
          }
        } else {
          // display error if there is no external storage
          outer.finishSync();
          // External storage is checked before the network, so an unmounted card is reported even
          // when offline.
          outer.syncIcon.clearAnimation();
          MessageDialog.newInstance(R.string.storage_mounted,
              R.string.storage_mounted_text).show(
              outer.getFragmentManager(), "dialogStorageMounted");
        }
      }
    }

  }
}
