/*
 * Lets the user import a CSV or text file, picked either from the app's files directory or through
 * the system content picker, after mapping its columns in a separate activity. The picker result
 * copies the chosen content into a cache file, the mapping result fills the static vehicleId and
 * columnMapping, and the import button reads those through startImport. startImport backs up the
 * database first, then runs the CSV import; if the import fails, it empties the tables and
 * restores that backup. The widgets, paths and mapping are static, so listeners and task callbacks
 * that run later read whatever the most recent view and results stored.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.DataMigrator;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.importer.BackupExporter;
import com.brisalio.common.driverdiary.providers.DriverDiaryProvider;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.common.driverdiary.tasks.BackupCallback;
import com.brisalio.common.driverdiary.tasks.BackupTask;
import com.brisalio.common.driverdiary.tasks.CsvImportTask;
import com.brisalio.common.driverdiary.tasks.DataResetTask;
import com.brisalio.common.driverdiary.tasks.DatabaseRestoreTask;
import com.brisalio.common.driverdiary.tasks.ImportListener;
import com.brisalio.common.driverdiary.tasks.ResetListener;
import com.brisalio.common.driverdiary.tasks.RestoreListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.acra.ACRA;

public class DataImportFragment extends SherlockFragment {

	/**
	 * Static so the click listeners and task callbacks share one set of widgets; onDestroyView
	 * nulls them only when they still belong to this instance's view.
	 */
	static RadioGroup importTypeGroup;
	static Spinner csvFileSpinner, fileTypeSpinner;
	TextView sdFileLabel;
	ProgressDialog progressDialog;

	/**
	 * cachedFilePath holds an absolute path to the cached copy of the picked file, not a content URI.
	 */
	static String vehicleId = "", importPath, cachedFilePath = "";
	/**
	 * Keyed by database column id with the CSV column id as value, kept in the order the mapping
	 * activity sent them; null until a mapping result arrives.
	 */
	static LinkedHashMap<String, String> columnMapping;

	private ViewGroup contentView;
	RadioButton pathRadio, sdRadio;
	Button sdImportButton;
	private Button mapButton, importButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.menu_import, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == DriverDiaryViewIds.menu_help) {
			MessageDialog dialog = MessageDialog.newInstance(StringResources.import_dialog_help_title,
					StringResources.import_dialog_help_text);
			dialog.show(getSherlockActivity().getSupportFragmentManager(), "dialogImportHelp");
			handled = true;
		}
		else if (item.getItemId() == DriverDiaryViewIds.menu_download) {
			// Writes sample files through an exporter built with mostly null arguments; if
			// anything throws, the error is dropped and false is returned without passing the item
			// to super.
			try {
				BackupExporter exporter = new BackupExporter(getSherlockActivity(), null, null, null, null, null, true,
						null);
				exporter.writeSampleFiles();
				MessageDialog dialog = MessageDialog.newInstance(StringResources.import_dialog_sample_title,
						StringResources.import_dialog_sample_text);
				dialog.show(getSherlockActivity().getSupportFragmentManager(), "dialogImportSamples");
				handled = true;
			}
			catch (Exception ex) { }
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			ViewGroup rootView = (ViewGroup) inflater.inflate(Layout.data_import, null);
			this.contentView = rootView;

			importTypeGroup = (RadioGroup) contentView.findViewById(DriverDiaryViewIds.rgImportType);
			csvFileSpinner = (Spinner) contentView.findViewById(DriverDiaryViewIds.spinImportFile);
			fileTypeSpinner = (Spinner) contentView.findViewById(DriverDiaryViewIds.spinImportFileType);
			sdFileLabel = (TextView) contentView.findViewById(DriverDiaryViewIds.txtImportSdFile);

			pathRadio = (RadioButton) contentView.findViewById(DriverDiaryViewIds.rbImportPath);
			// The two source radios uncheck each other by hand and switch which control is usable:
			// the spinner for the listed files, the picker button for an outside file.
			pathRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					csvFileSpinner.setEnabled(true);
					sdImportButton.setEnabled(false);
					sdRadio.setChecked(false);
				}
			});
			sdRadio = (RadioButton) contentView.findViewById(DriverDiaryViewIds.rbImportSd);
			sdRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					csvFileSpinner.setEnabled(false);
					sdImportButton.setEnabled(true);
					pathRadio.setChecked(false);
				}
			});
			sdImportButton = (Button) contentView.findViewById(DriverDiaryViewIds.btnImportSd);
			sdImportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker opens at the backup directory; the extension whitelist extra only
					// affects file browsers that read it. The chosen content comes back as request
					// 102.
					Uri uri = Uri.fromFile(FileUtils.getBackupDir());
					Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
					intentFile.setDataAndType(uri, "*/*");
					intentFile.addCategory(Intent.CATEGORY_OPENABLE);
					intentFile.putExtra("browser_filter_extension_whitelist", "*.csv,*.txt");
					startActivityForResult(intentFile, 102);
				}
			});
			mapButton = (Button) contentView.findViewById(DriverDiaryViewIds.btnImportMap);
			mapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent importMap = new Intent(getSherlockActivity(), DataImportMap.class);
					// For a listed file the mapper gets the file name; for a picked file it gets
					// the label text plus the cache path as "uri". The type is sent as the spinner
					// position, counted from zero, and the result returns as request 100.
					importMap.putExtra("isSDFile", sdRadio.isChecked());
					if (pathRadio.isChecked()) {
						importMap.putExtra("csv", csvFileSpinner.getSelectedItem().toString());
					}
					else {
						importMap.putExtra("csv", sdFileLabel.getText());
						importMap.putExtra("uri", cachedFilePath);
					}
					importMap.putExtra("type", fileTypeSpinner.getSelectedItemPosition());
					startActivityForResult(importMap, 100);
				}
			});
			importButton = (Button) contentView.findViewById(DriverDiaryViewIds.btnImport);
			importButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// A listed file resolves to an absolute path under the files directory; a
					// picked file uses the cached copy, and an empty label means nothing was
					// picked, so the user is prompted and nothing runs.
					if (pathRadio.isChecked()) {
						importPath = new File(FileUtils.getFilesDir(), csvFileSpinner.getSelectedItem().toString())
							.getAbsolutePath();
					}
					else {
						if (TextUtils.isEmpty(sdFileLabel.getText())) {
							MessageDialog dialog = MessageDialog.newInstance(StringResources.restore_prompt,
									StringResources.import_choose_file);
							dialog.show(getSherlockActivity().getSupportFragmentManager(), null);
							return;
						}
						importPath = cachedFilePath;
					}

					// Replace mode asks for confirmation first, and a declined dialog leaves
					// everything untouched; any other mode imports at once.
					if (importTypeGroup.getCheckedRadioButtonId() == DriverDiaryViewIds.rbReplace) {
						ConfirmDialog2 dialog = ConfirmDialog2.newInstance(StringResources.import_replace_title,
								StringResources.import_replace_text);
						dialog.setListener(new ConfirmCallback() {

							@Override
							public void onResult(Boolean isConfirmed) {
								if (isConfirmed) {									
									startImport();
								}
							}
						});
						dialog.show(getSherlockActivity().getSupportFragmentManager(), "dialogImportReplace");
					}
					else {
						startImport();
					}
				}
			});

			return contentView;
		}
		catch (Exception ex) {
			// Any failure while building the view is reported silently and null is returned, so
			// the fragment shows no view.
			ACRA.getErrorReporter().handleSilentException(ex);
		}
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Suffixes are compared in lower case under Locale.US, so "DATA.CSV" and "notes.Txt" both
		// match whatever the device locale is.
		String[] csvFiles = FileUtils.getFilesDir().list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.toLowerCase(Locale.US).endsWith(".csv")
						|| filename.toLowerCase(Locale.US).endsWith(".txt");
			}
		});

		// File.list returns null when the directory cannot be read, so an empty array keeps the
		// adapter and the checks below working.
		if (csvFiles == null) {
			csvFiles = new String[0];
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(),
				android.R.layout.simple_spinner_item, csvFiles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		csvFileSpinner.setAdapter(adapter);

		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getSherlockActivity(),
				android.R.layout.simple_spinner_item, getResources().getStringArray(ChartRangeResources.csvImport));
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fileTypeSpinner.setAdapter(typeAdapter);

		// Mapping is only offered right away when at least one listed file exists and the
		// listed-file source is selected.
		if ((csvFileSpinner.getAdapter().getCount() > 0) && (!sdRadio.isChecked())) {
			mapButton.setEnabled(true);
		}

		// With no listed files the screen falls back to the picker: the list radio is disabled and
		// the picker source is selected.
		if ((csvFiles == null) || (csvFiles.length == 0)) {
			pathRadio.setChecked(false);
			pathRadio.setEnabled(false);
			csvFileSpinner.setEnabled(false);
			sdRadio.setChecked(true);
			sdImportButton.setEnabled(true);
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Identity check: if another instance has since inflated its own view, the static group
		// points at that view's widget and the fields are left alone.
		if (contentView != null && importTypeGroup == contentView.findViewById(DriverDiaryViewIds.rgImportType)) {
			importTypeGroup = null;
			csvFileSpinner = null;
			fileTypeSpinner = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		InputStream fis= null;
		FileOutputStream fos = null;
		File outputFile = null;
		switch (requestCode) {
			case 100:
				if (resultCode == Activity.RESULT_OK) {
					// Both extras are comma-separated lists paired by index; for example dbIds
					// "date,odo" with csvIds "0,3" gives {date=0, odo=3}.
					String[] dbIds = data.getStringExtra("dbIds").split(",");
					String[] csvIds = data.getStringExtra("csvIds").split(",");
					vehicleId = data.getStringExtra("vehicleId");
					columnMapping = new LinkedHashMap<String, String>();
					for (Integer i = 0; i < csvIds.length; i++) {
						columnMapping.put(dbIds[i], csvIds[i]);
					}

					// Only a successful mapping marks the mapping as done and enables the import
					// button.
					TextView txt = (TextView) contentView.findViewById(DriverDiaryViewIds.txtImportMapText);
					txt.setText(getString(StringResources.import_map_done));

					Button importButton = (Button) contentView.findViewById(DriverDiaryViewIds.btnImport);
					importButton.setEnabled(true);
				}
				break;
			case 102:
				if (resultCode == Activity.RESULT_OK) {
					try {
						// The picked content is copied into a temp file in the cache directory;
						// createTempFile adds generated characters between "csvtemp" and ".csv",
						// so the label shows that generated name, not the picked file's name.
						fis = getSherlockActivity().getContentResolver().openInputStream(data.getData());
						outputFile = File.createTempFile("csvtemp", ".csv", getSherlockActivity().getCacheDir());
						fos = new FileOutputStream(outputFile);

						// copy the picked file into the cache; copy errors are reported and the partial file is not used
						try {
							byte[] buffer = new byte[1024];
							int length;
							try {
			                    while ((length = fis.read(buffer)) != -1) {
			                        fos.write(buffer, 0, length);
			                    }
			                    fos.flush();
			                } finally {
			                	fos.close();
			                	fis.close();
			                }
						}
						catch (Exception e) {
							ACRA.getErrorReporter().handleSilentException(e);
							outputFile.delete();
							return;
						}
						
						// The cached path is set only after a complete copy, and only then is
						// mapping enabled for it.
						cachedFilePath = outputFile.getAbsolutePath(); this.sdFileLabel.setText(outputFile.getName());
						Button mapButton = (Button) contentView.findViewById(DriverDiaryViewIds.btnImportMap);
						mapButton.setEnabled(true);
					}
					catch (Exception ex) {
						// Failures opening the content or creating the temp file are reported, and
						// the input stream is closed if it was opened.
						ACRA.getErrorReporter().handleSilentException(ex);
						if (fis != null) {
							try {
								fis.close();
							}
							catch (Exception closeEx) { }
						}
					}
				}
			break;
		}
	}

	/**
	 * Takes a database backup before touching any data, so a failed import can be rolled back from
	 * the file that the backup callback names.
	 */
	final void startImport() {
		try {
			BackupTask backupTask = new BackupTask(getSherlockActivity(), null, null, null, true, 120,
					null, true);
			backupTask.setCallback(new BackupCallback() {
				@Override
				public void onBackupResult(Boolean result, Context context, final String fileName, int backupLocation,
						int errorMessageId) {
					// If the backup fails, the import never starts; an error dialog appears only
					// when a message id above zero is given.
					if (!result) {
						if (errorMessageId > 0) {
							MessageDialog infoDialog = MessageDialog.newInstance(StringResources.error,
									errorMessageId);
							infoDialog.show(getSherlockActivity().getSupportFragmentManager(), null);
						}
						return;
					}
					
					// The progress dialog is indeterminate and cannot be cancelled, and it is
					// handed to the import task.
					progressDialog = ProgressDialog.show(getSherlockActivity(), "",
							getString(StringResources.importing), true, false);

					// The file type is passed as the spinner's label text, while the mapping
					// activity received its position; the replace flag comes from the checked
					// import type.
					CsvImportTask importTask = new CsvImportTask(getSherlockActivity(), progressDialog,
							importPath, fileTypeSpinner.getSelectedItem().toString(), vehicleId, columnMapping,
							importTypeGroup.getCheckedRadioButtonId() == DriverDiaryViewIds.rbReplace);
					importTask.setListener(new ImportListener() {
						@Override
						public void onImportResult(Boolean result, Context context) {
							// On success a reload flag is set for the home screen and the hosting
							// activity closes.
							if (result) {
								Global.setProperty("reloadHome", "true");
								getSherlockActivity().finish();
							}
							else {
								// restore backup
								File backupFile = new File(FileUtils.getBackupDir(), fileName);
								final DatabaseRestoreTask restoreTask = new DatabaseRestoreTask(context, null, null,
										backupFile.getAbsolutePath(), 120, false);
								restoreTask.setListener(new RestoreListener() {
									@Override
									public void onRestoreResult(Boolean result, Dialog progressDialog,
											int restoreMode, int errorMessageId) {
										// After a successful restore, the cached properties,
										// settings and account prefs are cleared and settings
										// reloaded from the database. The provider's database is
										// then reopened so queries read the restored data.
										if (result) {
											Global.clearProperties();
					    	    			Global.clearSettings();
					    	    			Global.clearAccountPrefs();						
											Global.loadSettingsFromDb();
											
											// The provider is reached in-process through
											// getLocalContentProvider and released once its
											// database has been reopened.
											ContentProviderClient providerClient = getSherlockActivity()
													.getContentResolver().acquireContentProviderClient(
															"com.brisalio.common.driverdiary.providers.driverdiaryprovider");
											DriverDiaryProvider localProvider = (DriverDiaryProvider) providerClient
													.getLocalContentProvider();

											localProvider.reopenDatabase();
											providerClient.release();
											
											try {
												// The migrator runs on the restored database; its
												// errors are reported without stopping the relaunch.
												new DataMigrator(getSherlockActivity());
											}
											catch (Exception ex) {
												ACRA.getErrorReporter().handleSilentException(ex);
											}
											
											// Relaunches the app from its launch intent with
											// CLEAR_TOP and NEW_TASK so screens start again on the
											// restored data.
											Intent i = getSherlockActivity().getPackageManager()
									    			.getLaunchIntentForPackage(getSherlockActivity().getPackageName());
									    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									    	startActivity(i);
									    }
									    else if (errorMessageId > 0) {
									    	MessageDialog infoDialog = MessageDialog.newInstance(StringResources.error,
													errorMessageId);
									    	infoDialog.show(getSherlockActivity().getSupportFragmentManager(), null);
									    }
									}
								});
								// The backup is restored into emptied tables, as RestoreDialog
								// does, because the import's rows are still there.
								DataResetTask resetTask = new DataResetTask(context, null, false, false, true);
								// Order matters: the restore starts only from this callback and
								// only when the reset succeeded; a failed reset leaves the tables
								// emptied with no restore and no message.
								resetTask.setListener(new ResetListener() {
									@Override
									public void onResetResult(Context context, Boolean result) {
										if (result) {
											restoreTask.start();
										}
									}
								});
								resetTask.start();
							}
						}
					});
					importTask.start();
				}
			});
			// The whole chain starts here; any exception while building the tasks is reported
			// silently, and no import runs.
			backupTask.start();
		}
		catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}
}
