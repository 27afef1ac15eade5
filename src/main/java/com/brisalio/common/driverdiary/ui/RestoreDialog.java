/*
 * Restores the diary database from a backup chosen in the default backup folder, from a picked
 * file, or from a Dropbox, Box or Google Drive account. Each source radio shows its own widgets
 * and sets restoreMode. The cloud radios first make sure the user is signed in, then start a
 * loading task behind a progress dialog; sign-in results come back through onActivityResult,
 * onResume and the listeners registered in onCreate. The restore button resolves filePath. Local
 * files continue at once, while cloud downloads come back through downloadCompleted into
 * startRestore. Both paths may run BackupTask and DataResetTask before startRestoreTask, and they
 * share the progressDialog, filePath and restoreMode fields.
 */
package com.brisalio.common.driverdiary.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.brisalio.common.driverdiary.DataMigrator;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.common.driverdiary.helpers.BoxLoginTask;
import com.brisalio.common.driverdiary.helpers.DriveHelper;
import com.brisalio.common.driverdiary.helpers.DropboxAccount;
import com.brisalio.common.driverdiary.helpers.GetTokenTask;
import com.brisalio.common.driverdiary.providers.DriverDiaryProvider;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.common.driverdiary.tasks.BackupCallback;
import com.brisalio.common.driverdiary.tasks.BackupTask;
import com.brisalio.common.driverdiary.tasks.DataResetTask;
import com.brisalio.common.driverdiary.tasks.DatabaseRestoreTask;
import com.brisalio.common.driverdiary.tasks.ResetListener;
import com.brisalio.common.driverdiary.tasks.RestoreListener;

import org.acra.ACRA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Builds its own view in onCreateView, so it works both as a dialog and embedded. The widget
 * fields are assigned there and read later by the click handlers and the asynchronous callbacks.
 */
public class RestoreDialog extends SherlockDialogFragment {
    Spinner defaultSpinner, dropboxSpinner, boxSpinner, driveSpinner;
    TextView browseText, defaultText;
    private CheckBox filesCheckBox;
    RadioButton defaultRadio, browseRadio, dropboxRadio, boxRadio, driveRadio;
    Button browseButton;
    /**
     * Read from the fragment arguments in onCreateView. When true, the restore paths skip the
     * safety BackupTask and go straight to reset or restore.
     */
    Boolean initialRestore;
    /**
     * Receives true after a successful restore only when the restore task hands back a dialog, and
     * false after every failed restore.
     */
    protected BooleanCallback listener;
    /**
     * filePath is what the restore task reads: a backup-folder path, the browsed local copy, or,
     * for cloud sources, first the spinner text and then the downloaded local path set by
     * startRestore. browseFilePath holds the copy made in onActivityResult.
     */
    String filePath, browseFilePath;
    // 120 local, 121 Dropbox, 122 Drive, 123 Box
    int restoreMode;
    /**
     * Shared by every loader, download and restore step. Each new step reassigns it, and
     * startRestoreTask hands the current one to the restore task.
     */
    ProgressDialog progressDialog;
    /**
     * Assigned only in the Dropbox radio's online branch, in the same step that sets restoreMode
     * to 121, so onResume can read it whenever the mode is 121.
     */
    DropboxAPI<AndroidAuthSession> dropboxSession = null;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * initial-restore flag travels in the arguments bundle instead of a constructor parameter.
     */
    public RestoreDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * A plain field set after newInstance. A fragment recreated by the system has no listener
     * until this is called again.
     */
    public void setListener(BooleanCallback restoreListener) {
        listener = restoreListener;
    }

    /**
     * Use this instead of the constructor. onCreateView reads the flag from the arguments it
     * stores and expects them to be present.
     */
    public static RestoreDialog newInstance(Boolean initialRestore) {
        RestoreDialog f = new RestoreDialog();

        Bundle args = new Bundle();
        // Kept in the arguments bundle so it survives the system recreating the fragment.
        args.putBoolean("initialRestore", initialRestore);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this dialog to receive Box sign-in results. When the callback reports success,
        // any showing progress dialog, such as the one the Box radio opens before BoxLoginTask, is
        // closed.
        BoxAccount.setAuthListener(new com.brisalio.common.driverdiary.helpers.BooleanCallback() {
            @Override
            public void onResult(Boolean authenticated) {
                if (authenticated) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A reported success is not enough on its own. If the shared client is still
                    // unauthenticated, the interactive Box OAuth screen runs and its result
                    // returns as request 620.
                    if (!BoxAccount.getClient().isAuthenticated()) {
                        Intent authIntent = OAuthActivity.createOAuthActivityIntent(getSherlockActivity(),
                                getString(StringResources.box_client_id),
                                getString(StringResources.box_client_secret));
                        startActivityForResult(authIntent, 620);
                    } else {
                        // The client is ready, so backups load at once behind an indeterminate,
                        // non-cancelable progress dialog.
                        progressDialog = ProgressDialog.show(getSherlockActivity(), "",
                                getString(StringResources.backups_loading), true, false);
                        new LoadSpinnerDataTask(RestoreDialog.this).execute();
                    }
                } else {
                    // A failed sign-in always falls back to the interactive OAuth screen, with the
                    // same 620 request code.
                    Intent authIntent = OAuthActivity.createOAuthActivityIntent(getSherlockActivity(),
                            getString(StringResources.box_client_id),
                            getString(StringResources.box_client_secret));
                    startActivityForResult(authIntent, 620);
                }
            }
        });
        // Same pattern for Google Drive. Success with a known account name loads the backups.
        // Otherwise the Google account picker runs with the drive.file scope and returns as
        // request 623.
        DriveHelper.setAuthListener(new com.brisalio.common.driverdiary.helpers.BooleanCallback() {
            @Override
            public void onResult(Boolean authenticated) {
                if (authenticated) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (DriveHelper.getAccountName() == null) {
                        Intent picker = GoogleAccountCredential.usingOAuth2(getSherlockActivity(),
                                Arrays.asList("https://www.googleapis.com/auth/drive.file")).newChooseAccountIntent();
                        // The 623 branch of onActivityResult only saves the chosen account name;
                        // it starts no loading task itself.
                        startActivityForResult(picker, 623);
                    } else {
                        progressDialog = ProgressDialog.show(getSherlockActivity(), "",
                                getString(StringResources.backups_loading), true, false);
                        new SpinnerLoadTask(RestoreDialog.this).execute();
                    }
                } else {
                    Intent picker = GoogleAccountCredential.usingOAuth2(getSherlockActivity(),
                            Arrays.asList("https://www.googleapis.com/auth/drive.file")).newChooseAccountIntent();
                    startActivityForResult(picker, 623);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the flag stored by newInstance on every view creation. The restore paths below
        // consult it to decide whether a backup runs before restoring.
        initialRestore = getArguments().getBoolean("initialRestore");
        View view = inflater.inflate(Layout.dialog_restore, container, false);
        // Any exception while wiring the view is reported silently through ACRA, and the view is
        // still returned, possibly with some listeners unset.
        try {
            defaultSpinner = (Spinner) view.findViewById(DriverDiaryViewIds.spinRestoreDefault);
            dropboxSpinner = (Spinner) view.findViewById(DriverDiaryViewIds.spinRestoreDropbox);
            boxSpinner = (Spinner) view.findViewById(DriverDiaryViewIds.spinRestoreBox);
            driveSpinner = (Spinner) view.findViewById(DriverDiaryViewIds.spinRestoreDrive);
            browseText = (TextView) view.findViewById(DriverDiaryViewIds.txtRestoreBrowse);
            defaultText = (TextView) view.findViewById(DriverDiaryViewIds.txtRestoreDefault);
            filesCheckBox = (CheckBox) view.findViewById(DriverDiaryViewIds.cbRestoreFiles);
            // The restore-files checkbox is made visible only for pro accounts. Its checked state
            // is passed to the restore task in every case, visible or not.
            if (Global.isProAccount()) {
                filesCheckBox.setVisibility(View.VISIBLE);
            }
            dropboxRadio = (RadioButton) view.findViewById(DriverDiaryViewIds.rbRestoreDropbox);
            boxRadio = (RadioButton) view.findViewById(DriverDiaryViewIds.rbRestoreBox);
            driveRadio = (RadioButton) view.findViewById(DriverDiaryViewIds.rbRestoreDrive);
            defaultRadio = (RadioButton) view.findViewById(DriverDiaryViewIds.rbRestoreDefault);
            // Each source radio unchecks the other four by hand and hides their widgets, then
            // records its mode, so one source's widgets are shown at a time.
            defaultRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    defaultSpinner.setVisibility(View.VISIBLE);
                    defaultText.setVisibility(View.VISIBLE);
                    browseRadio.setChecked(false);
                    dropboxRadio.setChecked(false);
                    boxRadio.setChecked(false);
                    driveRadio.setChecked(false);
                    browseButton.setVisibility(View.GONE);
                    browseText.setVisibility(View.GONE);
                    dropboxSpinner.setVisibility(View.GONE);
                    boxSpinner.setVisibility(View.GONE);
                    driveSpinner.setVisibility(View.GONE);
                    // Both local sources share mode 120. The restore button tells them apart by
                    // which radio is checked.
                    restoreMode = 120;
                }
            });
            browseRadio = (RadioButton) view.findViewById(DriverDiaryViewIds.rbRestoreBrowse);
            browseRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    browseButton.setVisibility(View.VISIBLE);
                    browseText.setVisibility(View.VISIBLE);
                    defaultRadio.setChecked(false);
                    dropboxRadio.setChecked(false);
                    boxRadio.setChecked(false);
                    driveRadio.setChecked(false);
                    defaultText.setVisibility(View.GONE);
                    defaultSpinner.setVisibility(View.GONE);
                    dropboxSpinner.setVisibility(View.GONE);
                    boxSpinner.setVisibility(View.GONE);
                    driveSpinner.setVisibility(View.GONE);
                    restoreMode = 120;
                }
            });
            // Assigned after the radio listeners that hide it. Those listeners run only on a
            // click, by which time this field is set.
            browseButton = (Button) view.findViewById(DriverDiaryViewIds.btnRestoreBrowse);
            browseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a content picker starting at the backup folder and accepting any type.
                    // The result arrives in the default branch of onActivityResult, which handles
                    // request 102.
                    Uri uri = Uri.fromFile(FileUtils.getBackupDir());
                    Intent browseIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    browseIntent.setDataAndType(uri, "*/*");
                    browseIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // A picker-specific extra listing the two backup extensions. Pickers that do
                    // not read it show every file.
                    browseIntent.putExtra("browser_filter_extension_whitelist", "*.ddb,*.ddb2");
                    startActivityForResult(browseIntent, 102);
                }
            });
            // The three cloud radios are made visible and given listeners only for pro accounts;
            // otherwise they keep the layout's visibility and react to nothing.
            if (Global.isProAccount()) {
                dropboxRadio.setVisibility(View.VISIBLE);
                dropboxRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline clicks go to the else branch, which moves the check back to the
                        // default radio and shows the no-internet message.
                        if (Global.isNetworkAvailable()) {
                            dropboxSpinner.setVisibility(View.VISIBLE);
                            browseRadio.setChecked(false);
                            defaultRadio.setChecked(false);
                            boxRadio.setChecked(false);
                            driveRadio.setChecked(false);
                            defaultText.setVisibility(View.GONE);
                            defaultSpinner.setVisibility(View.GONE);
                            browseButton.setVisibility(View.GONE);
                            browseText.setVisibility(View.GONE);
                            boxSpinner.setVisibility(View.GONE);
                            driveSpinner.setVisibility(View.GONE);
                            // A new session and API object are built on every click. A linked
                            // session starts DropboxFolderListTask now. An unlinked one starts the
                            // Dropbox login activity, and onResume finishes it when the user
                            // returns.
                            AndroidAuthSession session = DropboxAccount.buildSession();
                            dropboxSession = new DropboxAPI<AndroidAuthSession>(session);
                            if (dropboxSession.getSession().isLinked()) {
                                progressDialog = ProgressDialog.show(getSherlockActivity(), "",
                                        getString(StringResources.backups_loading), true, false);
                                new DropboxFolderListTask(RestoreDialog.this).execute();
                            } else {
                                dropboxSession.getSession().startAuthentication(getActivity());
                            }
                            // Set after dropboxSession in both the linked and unlinked paths,
                            // which onResume relies on.
                            restoreMode = 121;
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Only the radio states change here. The widgets hidden above stay
                            // hidden and restoreMode keeps its previous value.
                            defaultRadio.setChecked(true);
                            dropboxRadio.setChecked(false);
                            MessageDialog noInternet = MessageDialog.newInstance(StringResources.internet_required, StringResources.no_internet);
                            noInternet.show(getSherlockActivity().getSupportFragmentManager(), "dialogNoInternet");
                        }
                    }
                });
                boxRadio.setVisibility(View.VISIBLE);
                boxRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same layout switch as Dropbox, then either a login or a backup load
                        // depending on the shared Box client.
                        if (Global.isNetworkAvailable()) {
                            boxSpinner.setVisibility(View.VISIBLE);
                            browseRadio.setChecked(false);
                            defaultRadio.setChecked(false);
                            dropboxRadio.setChecked(false);
                            driveRadio.setChecked(false);
                            defaultText.setVisibility(View.GONE);
                            defaultSpinner.setVisibility(View.GONE);
                            browseButton.setVisibility(View.GONE);
                            browseText.setVisibility(View.GONE);
                            dropboxSpinner.setVisibility(View.GONE);
                            driveSpinner.setVisibility(View.GONE);
                            try {
                                // Logs in when there is no shared client or it is unauthenticated.
                                // The Box auth listener from onCreate dismisses this loading
                                // dialog once it reports success.
                                if (BoxAccount.getClient() == null || !BoxAccount.getClient().isAuthenticated()) {
                                    progressDialog = ProgressDialog.show(getSherlockActivity(), "", getString(StringResources.loading), true, false);
                                    new BoxLoginTask(getSherlockActivity()).execute();
                                } else {
                                    progressDialog = ProgressDialog.show(getSherlockActivity(), "",
                                            getString(StringResources.backups_loading), true, false);
                                    new LoadSpinnerDataTask(RestoreDialog.this).execute();
                                }
                            } catch (Exception e) {
                                // Failures are only reported, and restoreMode is still set to the
                                // Box mode below.
                                ACRA.getErrorReporter().handleSilentException(e);
                            }
                            restoreMode = 123;
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            defaultRadio.setChecked(true);
                            boxRadio.setChecked(false);
                            MessageDialog noInternet = MessageDialog.newInstance(StringResources.internet_required,
                                    StringResources.no_internet);
                            noInternet.show(getSherlockActivity().getSupportFragmentManager(), "dialogNoInternet");
                        }
                    }
                });
                driveRadio.setVisibility(View.VISIBLE);
                driveRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same layout switch for Google Drive, followed by an account check and a
                        // separate authorization probe.
                        if (Global.isNetworkAvailable()) {
                            driveSpinner.setVisibility(View.VISIBLE);
                            browseRadio.setChecked(false);
                            defaultRadio.setChecked(false);
                            dropboxRadio.setChecked(false);
                            boxRadio.setChecked(false);
                            defaultText.setVisibility(View.GONE);
                            defaultSpinner.setVisibility(View.GONE);
                            browseButton.setVisibility(View.GONE);
                            browseText.setVisibility(View.GONE);
                            dropboxSpinner.setVisibility(View.GONE);
                            boxSpinner.setVisibility(View.GONE);
                            try {
                                // With no stored account or account name, GetTokenTask runs and
                                // this branch shows no progress dialog. Otherwise backups load
                                // through SpinnerLoadTask.
                                if (DriveHelper.getAccount() == null || DriveHelper.getAccountName() == null) {
                                    new GetTokenTask(getSherlockActivity()).execute();
                                } else {
                                    progressDialog = ProgressDialog.show(getSherlockActivity(), "",
                                            getString(StringResources.backups_loading), true, false);
                                    new SpinnerLoadTask(RestoreDialog.this).execute();
                                }
                            } catch (Exception e) {
                                ACRA.getErrorReporter().handleSilentException(e);
                            }
                            try {
                                // Probe Drive access so a recoverable auth error can prompt the user
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            DriveHelper.getDrive().about().get().execute();
                                        } catch (UserRecoverableAuthIOException e) {
                                            // Launched from the background thread. The consent
                                            // screen's result comes back as request 624.
                                            startActivityForResult(e.getIntent(), 624);
                                        } catch (Exception e) {
                                            ACRA.getErrorReporter().handleSilentException(e);
                                        }
                                    }
                                }).start();
                            } catch (Exception e) {
                                ACRA.getErrorReporter().handleSilentException(e);
                            }
                            restoreMode = 122;
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            defaultRadio.setChecked(true);
                            driveRadio.setChecked(false);
                            MessageDialog noInternet = MessageDialog.newInstance(StringResources.internet_required,
                                    StringResources.no_internet);
                            noInternet.show(getSherlockActivity().getSupportFragmentManager(), "dialogNoInternet");
                        }
                    }
                });
            }
            // Fills the default spinner with the names BackupHelper returns. The selected item's
            // toString is later joined to the backup folder to form the restore path.
            ArrayAdapter<String> backupsAdapter = new ArrayAdapter<String>(getSherlockActivity(),
                    android.R.layout.simple_spinner_item, BackupHelper.listBackupFiles(getSherlockActivity()));
            backupsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            defaultSpinner.setAdapter(backupsAdapter);
            Button ok = (Button) view.findViewById(DriverDiaryViewIds.btnRestore);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shown before any branch runs. Each branch that cannot continue dismisses it.
                    // Branches that continue leave it for the download or restore tasks, which
                    // receive it later through startRestoreTask.
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(StringResources.restore_progress), true, false);
                    if (defaultRadio.isChecked()) {
                        // An empty backup list yields a null selection, and the click ends without
                        // a message.
                        if (defaultSpinner.getSelectedItem() == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        // For example, a selected item "trip.ddb2" becomes the absolute path of
                        // trip.ddb2 inside the backup folder.
                        File file = new File(FileUtils.getBackupDir(), defaultSpinner.getSelectedItem().toString());
                        filePath = file.getAbsolutePath();
                    } else if (browseRadio.isChecked()) {
                        // The text is set only after a picked file was copied, so empty text means
                        // nothing usable was picked yet.
                        if (TextUtils.isEmpty(browseText.getText())) {
                            progressDialog.dismiss();
                            MessageDialog.newInstance(StringResources.restore_prompt,
                                    StringResources.restore_choose_file).show(getSherlockActivity().getSupportFragmentManager(), null);
                            return;
                        } else {
                            filePath = browseFilePath;
                        }
                    } else if (dropboxRadio.isChecked()) {
                        // A cloud source with nothing selected leaves filePath as it was and
                        // starts no download; the progress dialog is closed.
                        if (dropboxSpinner.getSelectedItem() != null) {
                            // Here the spinner text is only a remote name. When the download
                            // reports back through downloadCompleted, startRestore replaces
                            // filePath with the local path.
                            filePath = dropboxSpinner.getSelectedItem().toString();
                            new DropboxDownloadTask(RestoreDialog.this).execute();
                        } else {
                            progressDialog.dismiss();
                        }
                    } else if (boxRadio.isChecked()) {
                        if (boxSpinner.getSelectedItem() != null) {
                            filePath = boxSpinner.getSelectedItem().toString();
                            new FilesManagerDownloadTask(RestoreDialog.this).execute();
                        } else {
                            progressDialog.dismiss();
                        }
                    } else if (driveRadio.isChecked()) {
                        if (driveSpinner.getSelectedItem() != null) {
                            filePath = driveSpinner.getSelectedItem().toString();
                            new DriveDownloadTask(RestoreDialog.this).execute();
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                    // Only the local sources restore from this handler; cloud sources continue in
                    // startRestore after their download. Example: a non-initial restore of
                    // trip.ddb2 runs BackupTask, then DataResetTask, then startRestoreTask, while
                    // an initial restore of trip.ddb calls startRestoreTask directly.
                    if ((defaultRadio.isChecked() || browseRadio.isChecked()) && !TextUtils.isEmpty(filePath)) {
                        if (initialRestore) {
                            // .ddb2 files get a DataResetTask before restoring; any other
                            // extension is restored without a reset.
                            if (filePath.endsWith(".ddb2")) {
                                DataResetTask resetTask = new DataResetTask(Global.getAppContext(),
                                        null, false, false, true);
                                resetTask.setListener(new ResetListener() {
                                    @Override
                                    public void onResetResult(Context context, Boolean result) {
                                        // A failed reset ends the chain, and no restore starts.
                                        if (result) {
                                            startRestoreTask();
                                        }
                                    }
                                });
                                // The reset runs asynchronously, so the click handler returns
                                // before the restore begins.
                                resetTask.start();
                            } else {
                                startRestoreTask();
                            }
                        } else {
                            // Not the first restore, so current data goes through BackupTask
                            // first. The boolean passed to it is true only for .ddb2 files.
                            if (filePath.endsWith(".ddb2")) {
                                BackupTask backupTask = new BackupTask(getActivity().getApplicationContext(),
                                        null, null, null, true, 120,
                                        null, true);
                                // This callback ignores the backup result, so the reset and
                                // restore proceed whatever the backup reports.
                                backupTask.setCallback(new BackupCallback() {
                                    @Override
                                    public void onBackupResult(Boolean result, Context context,
                                                               String filePath, int action, int errorMsgId) {
                                        DataResetTask resetTask = new DataResetTask(Global.getAppContext(),
                                                null, false, false, true);
                                        resetTask.setListener(new ResetListener() {
                                            @Override
                                            public void onResetResult(Context context, Boolean result) {
                                                if (result) {
                                                    startRestoreTask();
                                                }
                                            }
                                        });
                                        resetTask.start();
                                    }
                                });
                                // Starting the backup is the last synchronous step; everything
                                // after it runs from the callbacks.
                                backupTask.start();
                            } else {
                                BackupTask backupTask = new BackupTask(getActivity().getApplicationContext(),
                                        null, null, null, false, 120,
                                        null, true);
                                // Again the backup result is not checked before the restore
                                // starts.
                                backupTask.setCallback(new BackupCallback() {
                                    @Override
                                    public void onBackupResult(Boolean result, Context context,
                                                               String filePath, int action, int errorMsgId) {
                                        startRestoreTask();
                                    }
                                });
                                backupTask.start();
                            }
                        }
                    }
                }
            });
            // getDialog is null when the fragment is embedded rather than shown as a dialog, so
            // the title is set only in dialog mode.
            if (getDialog() != null) {
                getDialog().setTitle(StringResources.restore_title);
            }
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
        return view;
    }

    /**
     * Applies the same backup, reset and restore chain as the restore button, but to a downloaded
     * file. An empty or null path means the download produced nothing, so the progress dialog
     * closes and a download error is shown.
     */
    private void startRestore(String localFilePath) {
        try {
            if (!TextUtils.isEmpty(localFilePath)) {
                filePath = localFilePath;
                if (initialRestore) {
                    if (filePath.endsWith(".ddb2")) {
                        DataResetTask resetTask = new DataResetTask(Global.getAppContext(),
                                null, false, false, true);
                        resetTask.setListener(new ResetListener() {
                            @Override
                            public void onResetResult(Context context, Boolean result) {
                                if (result) {
                                    startRestoreTask();
                                }
                            }
                        });
                        resetTask.start();
                    } else {
                        startRestoreTask();
                    }
                } else {
                    if (filePath.endsWith(".ddb2")) {
                        BackupTask backupTask = new BackupTask(getActivity().getApplicationContext(),
                                null, null, null, true, 120,
                                null, true);
                        // As in the restore button's handler, the backup outcome is ignored and
                        // the reset always follows.
                        backupTask.setCallback(new BackupCallback() {
                            @Override
                            public void onBackupResult(Boolean result, Context context,
                                                       String filePath, int action, int errorMsgId) {
                                DataResetTask resetTask = new DataResetTask(Global.getAppContext(),
                                        null, false, false, true);
                                resetTask.setListener(new ResetListener() {
                                    @Override
                                    public void onResetResult(Context context, Boolean result) {
                                        if (result) {
                                            startRestoreTask();
                                        }
                                    }
                                });
                                resetTask.start();
                            }
                        });
                        backupTask.start();
                    } else {
                        BackupTask backupTask = new BackupTask(getActivity().getApplicationContext(),
                                null, null, null, false, 120,
                                null, true);
                        backupTask.setCallback(new BackupCallback() {
                            @Override
                            public void onBackupResult(Boolean result, Context context,
                                                       String filePath, int action, int errorMsgId) {
                                startRestoreTask();
                            }
                        });
                        backupTask.start();
                    }
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                MessageDialog.newInstance(StringResources.error, StringResources.download_error)
                        .show(getSherlockActivity().getSupportFragmentManager(), null);
            }
        } catch (Exception e) {
            // Exceptions anywhere in the chain setup are reported silently, and no error dialog is
            // shown for them.
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    /**
     * Called by the cloud download tasks with the local path of the downloaded backup, or null.
     */
    static void downloadCompleted(RestoreDialog owner, String localFilePath) {
        // Goes through the owner instance, so a cloud result reaches the same filePath,
        // restoreMode and progressDialog that this dialog set when the download began.
        owner.startRestore(localFilePath);
    }

    /**
     * Runs DatabaseRestoreTask on the current filePath and restoreMode, handing it the shared
     * progress dialog, this fragment's dialog and the checkbox state. The listener then gets the
     * dialog back from the task.
     */
    final void startRestoreTask() {
        try {
            // getDialog may be null when the fragment is embedded, and the listener below checks
            // the dialog it receives for that case.
            DatabaseRestoreTask restoreTask = new DatabaseRestoreTask(getActivity().getApplicationContext(),
                    progressDialog, getDialog(), filePath, restoreMode, filesCheckBox.isChecked());
            restoreTask.setListener(new RestoreListener() {
                @Override
                public void onRestoreResult(Boolean restoreResult, Dialog dialog, int restoreMode,
                                            final int errorMessage) {
                    // On success, cached properties, settings and account preferences are dropped,
                    // and settings are reread from the database before anything else can read the
                    // stale values.
                    if (restoreResult) {
                        Global.clearProperties();
                        Global.clearSettings();
                        Global.clearAccountPrefs();
                        Global.loadSettingsFromDb();
                        // Acquires the provider object living in this process through its
                        // authority, asks it to reopen its database after the restore, then
                        // releases the client.
                        ContentProviderClient uriClient = getActivity().getContentResolver().
                                acquireContentProviderClient("com.brisalio.common.driverdiary.providers.driverdiaryprovider");
                        ((DriverDiaryProvider) uriClient.getLocalContentProvider()).reopenDatabase();
                        uriClient.release();
                        try {
                            // Constructing DataMigrator is the whole call. An error there is
                            // reported and does not stop the dismissal or relaunch below.
                            new DataMigrator(getActivity());
                        } catch (Exception e) {
                            ACRA.getErrorReporter().handleSilentException(e);
                        }
                        // The listener hears true only when the task returned a dialog. With a
                        // null dialog, the listener is not called on success.
                        if (dialog != null) {
                            if (listener != null) {
                                listener.onResult(true);
                            }
                            dialog.dismiss();
                        }
                        // Relaunches the app's launch activity with CLEAR_TOP and NEW_TASK, so the
                        // app starts again from its launch screen after the restore.
                        Intent restartIntent = getActivity().getPackageManager().getLaunchIntentForPackage(
                                getActivity().getPackageName());
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(restartIntent);
                    } else {
                        // An errorMessage of zero or less means there is no message resource, so
                        // only the listener is told of the failure.
                        if (errorMessage > 0) {
                            MessageDialog.newInstance(StringResources.error, errorMessage)
                                    .show(getSherlockActivity().getSupportFragmentManager(), null);
                        }
                        if (listener != null) {
                            // Every failed restore notifies the listener with false, whether or
                            // not a message was shown.
                            listener.onResult(false);
                        }
                    }
                }
            });
            restoreTask.start();
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the Dropbox mode is checked here. dropboxSession is non-null whenever the mode is
        // 121, because both are set in the same click branch.
        if (restoreMode == 121) {
            AndroidAuthSession session = dropboxSession.getSession();
            if (session.authenticationSuccessful()) {
                try {
                    // An IllegalStateException while finishing the login or saving tokens is
                    // reported silently, and no folder listing starts.
                    session.finishAuthentication();
                    com.dropbox.client2.session.AccessTokenPair tokens = session.getAccessTokenPair();
                    // The key and secret are saved before the listing task starts.
                    DropboxAccount.saveCredentials(tokens.key, tokens.secret);
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(StringResources.backups_loading), true, false);
                    new DropboxFolderListTask(RestoreDialog.this).execute();
                } catch (IllegalStateException e) {
                    ACRA.getErrorReporter().handleSilentException(e);
                }
            }
        }
    }

    /**
     * Returns a local path for a picked URI. Non-content URIs return their path unchanged. Content
     * URIs are copied into the cache folder under their display name, or under the last path
     * segment when the provider gives no name.
     */
    private String copyToLocalFile(Uri uri) throws IOException {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        // A null cursor or a null name column keeps the last-path-segment fallback.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // new File(name).getName() drops any directory parts, so a name like a/b/trip.ddb2 becomes
        // trip.ddb2. An existing cache file with that name is overwritten.
        File target = new File(getActivity().getCacheDir(), new File(name).getName());
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // Copies 8192 bytes per read until end of stream. Both streams close even if a
                // read or write throws, and the IOException goes to the caller.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return target.getAbsolutePath();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request codes: 620 is Box OAuth, 623 the account picker, 624 Drive consent. The file
            // picker's 102, and any other code, fall into default.
            switch (requestCode) {
                case 620: // Box sign-in
                    // Any result other than cancel counts as success. The OAuth data authenticates
                    // a new client, which saves refreshed tokens through BoxAccount and then
                    // becomes the shared client before backups load.
                    if (resultCode != Activity.RESULT_CANCELED) {
                        BoxAndroidOAuthData oauth = data.getParcelableExtra("boxAndroidClient_oauth");
                        BoxAndroidClient client = new BoxAndroidClient(getString(StringResources.box_client_id), getString(StringResources.box_client_secret),
                                null, null);
                        client.authenticate(oauth);
                        client.addOAuthRefreshListener(new OAuthRefreshListener() {
                            @Override
                            public void onRefresh(IAuthData iAuthData) {
                                BoxAccount.saveAuth(iAuthData);
                            }
                        });
                        BoxAccount.setClient(client);
                        progressDialog = ProgressDialog.show(getSherlockActivity(), "",
                                getString(StringResources.backups_loading), true, false);
                        new LoadSpinnerDataTask(RestoreDialog.this).execute();
                        Toast.makeText(getSherlockActivity(), StringResources.box_link_success,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getSherlockActivity(), StringResources.box_link_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 623: // Google account chosen
                    // Only a successful pick with extras saves an account name. A cancel or a
                    // missing name leaves the stored account unchanged.
                    if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        if (accountName != null) {
                            DriveHelper.saveAccount(accountName);
                        }
                    }
                    break;
                case 624: // Drive authorization recovered
                    if (resultCode == Activity.RESULT_OK) {
                        // After consent, the current Drive instance is stored back through the
                        // setter, then backups load.
                        DriveHelper.setDrive(DriveHelper.getDrive());
                        progressDialog = ProgressDialog.show(getSherlockActivity(), "",
                                getString(StringResources.backups_loading), true, false);
                        new SpinnerLoadTask(RestoreDialog.this).execute();
                        Toast.makeText(getSherlockActivity(), StringResources.drive_link_success,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Denied consent clears the stored Drive account before the failure toast.
                        DriveHelper.clearAccount();
                        Toast.makeText(getSherlockActivity(), StringResources.drive_link_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    if (resultCode == Activity.RESULT_OK) {
                        // Only file: URIs carry a file location, so content URIs are copied to a
                        // local file first.
                        browseFilePath = copyToLocalFile(data.getData());
                        // Shows the URI's last path segment, which can differ from the copied
                        // file's display name. This text is set only after copyToLocalFile
                        // returned.
                        browseText.setText(data.getData().getLastPathSegment());
                    }
                    break;
            }
        } catch (IllegalStateException e) {
            // Both handlers only report. A failed copy leaves browseFilePath and browseText as
            // they were, so the restore button still sees an empty browse selection.
            ACRA.getErrorReporter().handleSilentException(e);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }
}
