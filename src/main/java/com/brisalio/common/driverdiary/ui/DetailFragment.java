/*
 * Shows one stored record read-only, chosen by the row _id and the view kind passed in the
 * arguments, and lets the user edit it, soft-delete it or attach files to it. onCreateView
 * inflates the layout for the view kind, and onResume calls populateView, which queries the
 * matching content provider table by _id, fills the views and keeps the record's "id" value in
 * itemId and a location id in locationId. For pro accounts populateView then calls
 * loadAttachments, which lists the image and document file rows whose itemId matches, so the
 * record must be read before its attachments can be found. The menu maps the same view kinds to
 * the add activities for editing, to confirm dialogs that flag the row as deleted, and to
 * AttachDialog. Failures in these steps are sent to ACRA as silent exceptions rather than thrown.
 */
package com.brisalio.common.driverdiary.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.PartsTable;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.adapters.PhotoPagerAdapter;
import com.brisalio.common.driverdiary.chart.MapViewTripActivity;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.DrivingTypeColumns;
import com.brisalio.common.driverdiary.providers.DriversColumns;
import com.brisalio.common.driverdiary.providers.FilesColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.FuelTypeColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.PartsColumns;
import com.brisalio.common.driverdiary.providers.PayeesColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.TripStopColumns;
import com.brisalio.common.driverdiary.providers.TripTypeColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.common.driverdiary.storage.FileUtils;
import com.brisalio.common.driverdiary.view.PagerContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

public class DetailFragment extends SherlockFragment {
	/**
	 * Packs the two keys that every other method reads back through getArguments: "id" is the
	 * provider row _id, and "viewId" selects the kind of record and with it the layout, the add
	 * activity, the delete table and the confirm message. The fragment framework keeps arguments
	 * across recreation, so no method relies on a field for these values. A missing key is read as
	 * -1 at each use, and -1 matches none of the view-kind switch cases.
	 */
	public static DetailFragment newInstance(long id, int viewId) {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putInt("viewId", viewId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Holds the record's "id" column, which is distinct from the "_id" row key used in the
	 * queries. It is the key for attachment rows (itemId=?) and is passed to AttachDialog. It
	 * stays "" until populateView has read the record.
	 */
	private String itemId = "";
	/**
	 * The record cursor opened by the latest populateView call. Each populateView case closes it
	 * after reading. The delete listeners call close on it again before popping the back stack, so
	 * once populateView returns it serves only as a handle to close and is never read.
	 */
	private Cursor cursor;
	/**
	 * Shared by both queries in loadAttachments: it first holds the image rows and is then
	 * reassigned to the document rows. The document click listener also closes whichever cursor
	 * the field holds at the moment of the click.
	 */
	Cursor attachCursor;
	/**
	 * Created non-cancelable in onCreate. It is dismissed at the end of onCreate and again at the
	 * end of every populateView call, even after an exception there, because the dismiss follows
	 * the catch block.
	 */
	private ProgressDialog progressDialog;
	private Global globalApp;
	private ViewGroup rootView;
	/**
	 * Non-null while an attachment action mode started by a long press on a document row is
	 * recorded; the long-press handler refuses to start a second one while it is set.
	 */
	ActionMode actionMode;
	/**
	 * The thumbnail most recently decoded by loadAttachments. It is also appended to
	 * attachBitmaps, and the pager shows that list, not this field.
	 */
	private Bitmap currentBitmap = null;
	/**
	 * Parallel lists: the bitmap at index i and the file row _id at index i describe the same
	 * image attachment, because loadAttachments appends to both in the same step. Both are rebuilt
	 * on each loadAttachments call and are emptied and dropped in onDestroyView.
	 */
	private ArrayList<Bitmap> attachBitmaps;
	private ArrayList<String> attachIds;
	/**
	 * Scratch value overwritten for each file row in loadAttachments and again when a document is
	 * opened; it holds whichever name was handled last.
	 */
	String fileName;
	/**
	 * The document row _id, as text, set by the long press just before the delete action mode
	 * starts with a DeleteAttachCallback built around this fragment.
	 */
	String pendingFileId;
	/**
	 * File for the latest name: image rows resolve against FileUtils.getImagesDir() and document
	 * rows against FileUtils.getDocsDir(), and the exists check on it decides whether a row is
	 * shown.
	 */
	File attachFile;
	/**
	 * Set from the fuel, service and part records. In the trip view it is set first to the first
	 * stop's location and then, when there are two or more stops, to the last stop's location. The
	 * fuel view's add-address click handler reads the field at click time, so it sees whatever
	 * value is current then.
	 */
	String locationId;
    /**
     * Looked up in every layout except the reminder one, so it stays null for reminders, which
     * never call loadAttachments.
     */
    private PagerContainer pagerContainer;
    /**
     * Captured once in onCreate; only the vehicle view changes the bar's mode, custom view and
     * title.
     */
    private ActionBar actionBar;

	/**
	 * Because setRetainInstance(true) keeps this instance across activity recreation, onCreate
	 * runs once per instance while onCreateView and onResume run again. Fields such as itemId and
	 * locationId therefore survive a rotation. A failure inside the try block is reported, and the
	 * method still goes on to dismiss the dialog it opened.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			progressDialog = ProgressDialog.show(getSherlockActivity(), "","Loading...", false, false);
			globalApp = (Global)getSherlockActivity().getApplication();
			actionBar = getSherlockActivity().getSupportActionBar();
			setRetainInstance(true);
			// Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected below
			// for this fragment.
			setHasOptionsMenu(true);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
		progressDialog.dismiss();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the shared menu holding the edit, delete and attach items. The attach item is
		// made visible here only for pro accounts and never for view kind 6. This matches
		// populateView, which loads attachments for every view kind except 6.
		inflater.inflate(MenuIds.menu_edit_attach, menu);
		if (Global.isProAccount() && getArguments().getInt("viewId", -1) != 6)
			menu.findItem(DriverDiaryViewIds.menu_attach).setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handles the delete, attach and edit items and returns true for them; any other item is
		// passed to the superclass, whose result is returned.
		int id = item.getItemId();
		if (id == DriverDiaryViewIds.menu_delete) {
			//Delete
			this.deleteItem(0);
		} else if (id == DriverDiaryViewIds.menu_attach) {
			//Attach file
			FragmentManager fm = getFragmentManager();
			// The dialog receives the row _id, the view kind and the record's "id" value. itemId
			// is still "" until populateView has read the record.
			AttachDialog dialog = AttachDialog.newInstance(getArguments().getLong("id", -1), getArguments().getInt("viewId", -1), itemId);
			dialog.show(fm, "attach");
		} else if (id == DriverDiaryViewIds.menu_edit) {
			// The edit activity receives the same row _id this fragment was built with, not
			// itemId. Each view kind maps to the add activity for that record type, the same kinds
			// onCreateView inflates layouts for, and setClass picks the activity before
			// startActivity is called.
			Intent intent = new Intent();
			intent.putExtra("id", getArguments().getLong("id", -1));
			switch(getArguments().getInt("viewId", -1)) {
			case 1:
				intent.setClass(getSherlockActivity(), ServiceAddActivity.class);
				break;
			case 0:
				intent.setClass(getSherlockActivity(), FuelAddActivity.class);
				break;
			case 2:
				intent.setClass(getSherlockActivity(), PartAddActivity.class);
				break;
			case 3:
				intent.setClass(getSherlockActivity(), VehicleAddActivity.class);
				break;
			case 4:
				intent.setClass(getSherlockActivity(), DriverAddActivity.class);
				break;
			case 5:
				intent.setClass(getSherlockActivity(), LocationAddActivity.class);
				break;
			case 6:
				intent.setClass(getSherlockActivity(), ReminderAddActivity.class);
				break;
			case 7:
				intent.setClass(getSherlockActivity(), FuelTypeAddActivity.class);
				break;
			case 9:
				intent.setClass(getSherlockActivity(), ServiceTypeAddActivity.class);
				break;
			case 13:
				intent.setClass(getSherlockActivity(), ExpenseAddActivity.class);
				break;
			case 14:
				intent.setClass(getSherlockActivity(), ExpenseTypeAddActivity.class);
				break;
			case 16:
				intent.setClass(getSherlockActivity(), TripAddActivity.class);
				break;
			}
			startActivity(intent);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			// Picks the layout for the view kind and inflates it without a parent; kinds 0 to 7,
			// 9, 13, 14 and 16 each have one. No data is filled in here. The views show their
			// layout defaults until populateView runs from onResume. On any exception the error is
			// reported and null is returned, so the fragment gets no view.
			switch(getArguments().getInt("viewId", -1)) {
			case 0:
				rootView = (ViewGroup)inflater.inflate(Layout.fuel_view, null);
				break;
			case 1:
				rootView = (ViewGroup)inflater.inflate(Layout.service_view, null);
				break;
			case 2:
				rootView = (ViewGroup)inflater.inflate(Layout.part_view, null);
				break;
			case 3:
				rootView = (ViewGroup)inflater.inflate(Layout.vehicle_view, null);
				break;
			case 4:
				rootView = (ViewGroup)inflater.inflate(Layout.driver_view, null);
				break;
			case 5:
				rootView = (ViewGroup)inflater.inflate(Layout.location_view, null);
				break;
			case 6:
				rootView = (ViewGroup)inflater.inflate(Layout.reminder_view, null);
				break;
			case 7:
				rootView = (ViewGroup)inflater.inflate(Layout.fuel_type_view, null);
				break;
			case 9:
				rootView = (ViewGroup)inflater.inflate(Layout.service_type_view, null);
				break;
			case 13:
				rootView = (ViewGroup)inflater.inflate(Layout.expense_view, null);
				break;
			case 14:
				rootView = (ViewGroup)inflater.inflate(Layout.expense_type_view, null);
				break;
			case 16:
				rootView = (ViewGroup)inflater.inflate(Layout.trip_view, null);
				break;
			}

			// Reminders have no attachment pager
			if (getArguments().getInt("viewId", -1) != 6) {
				// The lookup runs on each inflate, so after a rotation the retained fragment
				// points at the new layout's container, which loadAttachments fills later.
				pagerContainer = (PagerContainer) rootView.findViewById(DriverDiaryViewIds.pagerContainer);
			}
			return rootView;
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			return null;
		}
	}

	@Override
	public void onResume() {
		// populateView runs on every resume, before super.onResume, so the details are read again
		// after coming back from an edit activity and show the values stored there.
		this.populateView();
		super.onResume();
	}

	/**
	 * Only whichItem 0 is handled, and the delete menu item passes 0. The view kind picks the
	 * confirm dialog, with its message, and the provider table to flag. The ContentValues is built
	 * once, before the dialog is shown, and captured by the listener, which is why it is final.
	 * The update runs only if the listener gets true, so a cancelled dialog changes nothing.
	 */
	private void deleteItem(int whichItem) {
		// Records are soft-deleted by flagging them
		final ContentValues cv = new ContentValues();
		cv.clear();
		// These two values are applied to the record row and, for trips, to every stop row of that
		// trip as well.
		cv.put("deleted", 1);
		cv.put("updateDt", DateUtils.getCurrentDateTime());
		switch(whichItem) {
		case 0:
			switch(getArguments().getInt("viewId", -1)) {
			case 0:
				ConfirmDialog confirmDialogFuel = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_fuel);
				// ConfirmDialog hands the user's answer to onResult; a false result leaves the
				// row, the cursor and the back stack as they were.
				confirmDialogFuel.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						// The row is matched by the _id from the arguments; a missing id gives -1,
						// which matches no row. After the update the cursor is closed and this view
						// is popped off the back stack, back to the list.
						getSherlockActivity().getContentResolver().update(FuelColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				// Each branch shows its dialog on the activity's fragment manager with the tag
				// "dialogDelete"; the listener pops the back stack of that same manager.
				confirmDialogFuel.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 1:
				ConfirmDialog confirmDialogService = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_service);
				confirmDialogService.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(ServiceColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogService.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 2:
				ConfirmDialog confirmDialogPart = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_part);
				confirmDialogPart.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(PartsColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogPart.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 3:
				ConfirmDialog confirmDialogVehicle = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_vehicle);
				confirmDialogVehicle.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						// A deleted vehicle can no longer be the default or current one
						cv.put("defaultVehicle", 0);
						getSherlockActivity().getContentResolver().update(VehiclesColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });
						// The "currentVehicleId" property is set to "-1" for any deleted vehicle,
						// whether or not it was the current one, and loadCurrentVehicle is called
						// right after the property changes.
						Global.setProperty("currentVehicleId", "-1");
						Global.loadCurrentVehicle();

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogVehicle.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 4:
				ConfirmDialog confirmDialogDriver = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_driver);
				confirmDialogDriver.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(DriversColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogDriver.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 5:
				ConfirmDialog confirmDialogLocation = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_location);
				confirmDialogLocation.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(LocationsColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogLocation.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;			
			case 6:
				ConfirmDialog confirmDialogReminder = ConfirmDialog.newInstance(StringResources.delete, StringResources.reminder_dialog_delete);
				confirmDialogReminder.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(RemindersColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogReminder.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 7:
				ConfirmDialog confirmDialogFuelType = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_fuel_type);
				confirmDialogFuelType.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(FuelTypeColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogFuelType.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 8:
				ConfirmDialog confirmDialogDrivingType = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_driving_type);
				confirmDialogDrivingType.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(DrivingTypeColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogDrivingType.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 9:
				ConfirmDialog confirmDialogServiceType = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_service_type);
				confirmDialogServiceType.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(ServiceTypeColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogServiceType.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 13:
				ConfirmDialog confirmDialogExpense = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_expense);
				confirmDialogExpense.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(ExpenseColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogExpense.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 14:
				ConfirmDialog confirmDialogExpenseType = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_expense_type);
				confirmDialogExpenseType.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(ExpenseTypeColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogExpenseType.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 15:
				ConfirmDialog confirmDialogPayee = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_payee);
				confirmDialogPayee.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(PayeesColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogPayee.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			case 16:
				ConfirmDialog confirmDialogTrip = ConfirmDialog.newInstance(StringResources.delete, StringResources.trip_delete);
				confirmDialogTrip.setListener( new ConfirmResultListener() {

					@Override
					public void onResult(Boolean result) {
						if (result) {
						getSherlockActivity().getContentResolver().update(TripColumns.CONTENT_URI, cv,
								"_id = ? ",
								new String[] { String.valueOf(getArguments().getLong("id", -1)) });
						// The trip's stops get the same deleted flag and update time. They then
						// drop out of queries that filter on deleted = 0, such as the stop query
						// in populateView. A stop's tripId holds the trip's "id" column.
						getSherlockActivity().getContentResolver().update(TripStopColumns.CONTENT_URI, cv,
								"tripId = ? ",
								new String[] { itemId });

						cursor.close();
						getSherlockActivity().getSupportFragmentManager().popBackStack();
						}
					}

				});
				confirmDialogTrip.show(getSherlockActivity().getSupportFragmentManager(), "dialogDelete");
				break;
			}
			break;
		}
	}

	/**
	 * Each case queries its table by the argument _id, reads the row only if moveToFirst succeeds,
	 * and closes the cursor, so when no row is found the views keep their layout text. Every case
	 * except the reminder one sets itemId from the "id" column before anything that uses it and
	 * ends with loadAttachments for pro accounts. Any exception stops the rest of the filling and
	 * is reported, and the progress dialog is dismissed afterwards in every case.
	 */
	@SuppressLint("NewApi")
	protected void populateView() {
		try {
			// The preferences file is named by the menu_settings string; only the fuel view reads
			// from it, for the "appendTenths" flag.
			SharedPreferences settings = getSherlockActivity().getSharedPreferences(getString(StringResources.menu_settings),
					Context.MODE_PRIVATE);
			switch(getArguments().getInt("viewId", -1)) {
			case 0:
				cursor = getSherlockActivity().getContentResolver().query(FuelColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);

				if (cursor.moveToFirst()) {
					// With "appendTenths" missing or true, formatCurrencyRange gets 3 as its last
					// argument; with it false, it gets 2.
					Integer displayTenths = Boolean.valueOf(settings.getBoolean("appendTenths", true)) ? 3 : 2;
					// itemId and the local id both hold the "id" column. itemId feeds the
					// attachment queries and the attach dialog, while id feeds the economy and
					// distance-delta lookups below.
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String driverId = cursor.getString(cursor.getColumnIndex("driverId"));
					locationId = cursor.getString(cursor.getColumnIndex("locationId"));
					String drivingTypeId = cursor.getString(cursor.getColumnIndex("drivingTypeId"));
					String fuelTypeId = cursor.getString(cursor.getColumnIndex("fuelTypeId"));
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String city = cursor.getString(cursor.getColumnIndex("city"));
					String engineTime = cursor.getString(cursor.getColumnIndex("engineTime"));
					String averageSpeed = cursor.getString(cursor.getColumnIndex("averageSpeed"));
					String ecuMpg = cursor.getString(cursor.getColumnIndex("ecuMpg"));
					String notes = cursor.getString(cursor.getColumnIndex("notes"));
					Double miles = cursor.getDouble(cursor.getColumnIndex("miles"));
					Float gallons = cursor.getFloat(cursor.getColumnIndex("gallons"));
					Integer partial = cursor.getInt(cursor.getColumnIndex("partial"));
					Integer missed = cursor.getInt(cursor.getColumnIndex("missed"));
					Integer free = cursor.getInt(cursor.getColumnIndex("free"));
					Integer exclude = cursor.getInt(cursor.getColumnIndex("exclude"));
					String gph = null;
					// The rate is computed only when engine time is present. With 12.5 gallons and
					// a parsed duration of 5.0 hours it is 2.5 before formatting. Float division
					// by a zero duration gives Infinity, or NaN when the gallons are also zero,
					// rather than throwing.
					if (!TextUtils.isEmpty(engineTime))
						gph = NumberFormatter.formatString(String.valueOf(gallons.floatValue()
								/ Global.parseDuration(engineTime).floatValue()), 2, 1);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelDt)).setText(DateUtils.formatDate(
							cursor.getString(cursor.getColumnIndex("dt")), 0,
							"yyyy-MM-dd HH:mm:ss"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelMpg)).setText(globalApp.getEconomyById(id));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelMpgText))
							.setText(Global.formatMpgUnit("", ""));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelPrice)).setText(CurrencyFormatter
							.formatCurrencyRange(cursor.getString(cursor.getColumnIndex("price")), 1,
									displayTenths));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelGallonsText)).setText(Global
							.formatVolumeUnitByIndex("", ":", cursor.getInt(cursor.getColumnIndex("volumeId"))));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelGallons)).setText(gallons.toString());
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelMilesText)).setText(Global
							.formatDistanceUnitByIndex("", ":", cursor.getInt(cursor.getColumnIndex("distanceId"))));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelMiles)).setText(NumberFormatter
							.formatDouble(miles, 1, 1));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelOnboardMPGText)).setText(
							getString(StringResources.onboard) + " " + Global.formatMpgUnit("", ""));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelGPHText)).setText(Global
							.formatFuelRate("", ":"));
					// The miles-driven row is made visible only when the "odometer" property
					// equals "0", and is then filled from getDistanceDeltaById for this fill-up;
					// otherwise the row keeps its layout visibility.
					if (Global.getProperty("odometer").equals("0")) {
						((TableRow) rootView.findViewById(DriverDiaryViewIds.trMilesDriven)).setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelMilesDrivenText)).setText(
								Global.formatDistanceUnitByIndex("", ":",
								cursor.getInt(cursor.getColumnIndex("distanceId")))
								+ getString(StringResources.this_tank) + ":");
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelMilesDriven)).setText(globalApp
								.getDistanceDeltaById(id));
					}
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelCost)).setText(Global.intToBoolean(free) ? getString(StringResources.free) :
						CurrencyFormatter.formatCurrency(cursor.getString(cursor.getColumnIndex("cost")), 6));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelCity)).setText(TextUtils.isEmpty(city) ? getString(StringResources.none) : city);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelNotes)).setText(TextUtils.isEmpty(notes) ? getString(StringResources.none) : notes);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelPartial)).setText(partial == 1 ? "yes" : "no");
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelMissed)).setText(missed == 1 ? "yes" : "no");
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelExcluded)).setText(exclude == 1 ? "yes" : "no");
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelStation)).setText(
							!TextUtils.isEmpty(locationId) ? Global.getNameById(LocationsColumns.CONTENT_URI, locationId) : getString(StringResources.none_selected));
					TextView tv = (TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelAddress);
					// The test below checks the displayed text, not locationId. It therefore
					// catches an empty locationId and also a getLocationAddress result equal to
					// the location_address_add string.
					tv.setText(!TextUtils.isEmpty(locationId) ? Global.getLocationAddress(locationId) : getString(StringResources.location_address_add));
					// No address yet: show the text as a link to add one
					if (tv.getText().equals(getString(StringResources.location_address_add))) {
						// The blue colour and click listener are added only in that case; a shown
						// address stays plain text without a click handler.
						tv.setTextColor(getResources().getColor(PartsTable.blue_ics));
						tv.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// The location's own row _id, or -1 to add a new location.
								intent.putExtra("id", TextUtils.isEmpty(locationId) ? -1L : Global.getRowIdById(LocationsColumns.CONTENT_URI, locationId));
								intent.setClass(getSherlockActivity(), LocationAddActivity.class);
								startActivity(intent);
							}
							
						});
					}
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelDrivingType)).setText(
							!TextUtils.isEmpty(drivingTypeId) ? Global.getNameById(DrivingTypeColumns.CONTENT_URI, drivingTypeId) : getString(StringResources.none_selected));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelType)).setText(
							!TextUtils.isEmpty(fuelTypeId) ? globalApp.getFuelTypeName(fuelTypeId) : getString(StringResources.none_selected));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelDriver)).setText(
							!TextUtils.isEmpty(driverId) ? Global.getNameById(DriversColumns.CONTENT_URI, driverId) : getString(StringResources.none_selected));

					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelAverageSpeed)).setText(TextUtils.isEmpty(averageSpeed) ? getString(StringResources.none) : averageSpeed);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelEngineTime)).setText(TextUtils.isEmpty(engineTime) ? getString(StringResources.none) : engineTime);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelOnboardMPG)).setText(TextUtils.isEmpty(ecuMpg) ? getString(StringResources.none) : ecuMpg);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelGPH)).setText(TextUtils.isEmpty(gph) ? getString(StringResources.none) : gph);
					// Attachments are loaded only for pro accounts and only after itemId has been
					// set from this row.
					if (Global.isProAccount())
						loadAttachments();
				}
				// Closed whether or not a row was found, since the close sits outside the
				// moveToFirst test.
				cursor.close();

				break;

			case 1:
				cursor = getSherlockActivity().getContentResolver().query(ServiceColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);
				if (cursor.moveToFirst()) {
					// Set before the service type names are looked up below, because
					// getServiceTypeNames is given this record's "id" value.
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					locationId = cursor.getString(cursor.getColumnIndex("locationId"));
					String notes = cursor.getString(cursor.getColumnIndex("notes"));
					Integer inspected = cursor.getInt(cursor.getColumnIndex("inspected"));
					Integer free = cursor.getInt(cursor.getColumnIndex("free"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceDt)).setText(DateUtils.formatDate(
							cursor.getString(cursor.getColumnIndex("dt")), 0,
							"yyyy-MM-dd HH:mm:ss"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceMiles)).setText(
							NumberFormatter.formatDouble(cursor.getDouble(cursor.getColumnIndex("miles")), 1, 1));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceCost)).setText(Global.intToBoolean(free) ? getString(StringResources.free) :
						CurrencyFormatter.formatCurrency(cursor.getString(cursor.getColumnIndex("cost")), 1));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceAction)).setText(
							cursor.getString(cursor.getColumnIndex("action")));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceNotes)).setText(TextUtils.isEmpty(notes) ? getString(StringResources.none) : notes);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceName)).setText(
							TextUtils.join(", ", globalApp.getServiceTypeNames(itemId)));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceStation)).setText(
							!TextUtils.isEmpty(locationId) ? Global.getNameById(LocationsColumns.CONTENT_URI, locationId) : getString(StringResources.none_selected));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceAddress)).setText(
							!TextUtils.isEmpty(locationId) ? Global.getLocationAddress(locationId) : getString(StringResources.location_none));
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				break;

			case 2:
				cursor = getSherlockActivity().getContentResolver().query(PartsColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);
				if (cursor.moveToFirst()) {
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					locationId = cursor.getString(cursor.getColumnIndex("locationId"));
					String brand = cursor.getString(cursor.getColumnIndex("brand"));
					String number = cursor.getString(cursor.getColumnIndex("number"));
					String qty = cursor.getString(cursor.getColumnIndex("qty"));
					String price = cursor.getString(cursor.getColumnIndex("price"));
					String notes = cursor.getString(cursor.getColumnIndex("notes"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewPartName)).setText(TextUtils.isEmpty(name) ? getString(StringResources.none) : name);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewPartBrand)).setText(TextUtils.isEmpty(brand) ? getString(StringResources.none) : brand);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewPartNumber)).setText(TextUtils.isEmpty(number) ? getString(StringResources.none) : number);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewPartQty)).setText(TextUtils.isEmpty(qty) ? getString(StringResources.none) : qty);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewPartPrice)).setText(TextUtils.isEmpty(price) ? getString(StringResources.none) : CurrencyFormatter
								.formatCurrency(cursor.getString(cursor.getColumnIndex("price")), 7));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewPartNotes)).setText(TextUtils.isEmpty(notes) ? getString(StringResources.none) : notes);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewPartStore)).setText(
							!TextUtils.isEmpty(locationId) ? Global.getNameById(LocationsColumns.CONTENT_URI, locationId) : getString(StringResources.none_selected));
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				break;

			case 3:
				// Only in single-pane mode is the action bar switched to standard navigation, its
				// custom view hidden and its title set to vehicles. The navigation mode is changed
				// only when it differs. In dual-pane mode the bar is left as it is.
				if (!Global.isDualPane()) {
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
					actionBar.setDisplayShowCustomEnabled(false);
					actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setTitle(StringResources.vehicles);
				}
				cursor = getSherlockActivity().getContentResolver().query(VehiclesColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);

				if (cursor != null) {
				if (cursor.moveToFirst()) {
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					// Final so the recall and bulletin click listeners can capture it; it holds
					// the same "id" value as itemId.
					final String vehicleId = cursor.getString(cursor.getColumnIndex("id"));
					String year = cursor.getString(cursor.getColumnIndex("year"));
					String make = cursor.getString(cursor.getColumnIndex("make"));
					String model = cursor.getString(cursor.getColumnIndex("model"));
					String vin = cursor.getString(cursor.getColumnIndex("vin"));
					String plate = cursor.getString(cursor.getColumnIndex("plateNumber"));
					String trim = cursor.getString(cursor.getColumnIndex("trim"));
					String bodyType = cursor.getString(cursor.getColumnIndex("bodyType"));
					String color = cursor.getString(cursor.getColumnIndex("color"));
					String tank = cursor.getString(cursor.getColumnIndex("tank"));
					String price = cursor.getString(cursor.getColumnIndex("purchasePrice"));
					String insurance = cursor.getString(cursor.getColumnIndex("insuranceName"));
					String agent = cursor.getString(cursor.getColumnIndex("insuranceAgent"));
					String phone = cursor.getString(cursor.getColumnIndex("insurancePhone"));
					String policy = cursor.getString(cursor.getColumnIndex("policyNumber"));
					String dt = cursor.getString(cursor.getColumnIndex("purchaseDt"));
					String soldPrice = cursor.getString(cursor.getColumnIndex("soldPrice"));
					String soldDt = cursor.getString(cursor.getColumnIndex("soldDt"));
					Boolean sold = cursor.getInt(cursor.getColumnIndex("sold")) == 1;
					Boolean show = cursor.getInt(cursor.getColumnIndex("showInData")) == 1;
					Boolean defaultVehicle = cursor.getInt(cursor.getColumnIndex("defaultVehicle")) == 1;
					String notes = cursor.getString(cursor.getColumnIndex("notes"));
					Double startingOdometer = cursor.getDouble(cursor.getColumnIndex("startingOdometer"));
					Double odometerAdjust = cursor.getDouble(cursor.getColumnIndex("odometerCorrection"));
					String odometer = cursor.getString(cursor.getColumnIndex("odometer"));
					String unitOfMeasure = cursor.getString(cursor.getColumnIndex("unitOfMeasure"));
					Integer epaId = cursor.getInt(cursor.getColumnIndex("epaId"));
					Integer cityScore = cursor.getInt(cursor.getColumnIndex("mpgCity"));
					Integer combined = cursor.getInt(cursor.getColumnIndex("mpgCombined"));
					Integer highway = cursor.getInt(cursor.getColumnIndex("mpgHighway"));
					Integer nhtsaId = cursor.getInt(cursor.getColumnIndex("modelYearId"));
					// The EPA block is shown when either epaId or modelYearId is positive and
					// hidden otherwise; the city, combined and highway values are shown as whole
					// numbers.
					if (epaId > 0 || nhtsaId > 0) {
						((LinearLayout) rootView.findViewById(DriverDiaryViewIds.llEPAContainer)).setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtSummaryEpaCity)).setText(String.valueOf(cityScore));
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtSummaryEpaCombined)).setText(String.valueOf(combined));
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtSummaryEpaHighway)).setText(String.valueOf(highway));
					} else {
						((LinearLayout) rootView.findViewById(DriverDiaryViewIds.llEPAContainer)).setVisibility(View.GONE);
					}
					// Only a non-zero modelYearId reveals the recall links. Both listeners open
					// their screen for this vehicle in the right pane in dual-pane mode and in the
					// main frame otherwise. They add the transaction to the back stack so Back
					// returns to these details.
					if (nhtsaId != 0) {
						((RelativeLayout) rootView.findViewById(DriverDiaryViewIds.rlViewVehicleRecallsContainer)).setVisibility(View.VISIBLE);
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleRecalls)).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								RecallListFragment fragment = RecallListFragment.newInstance(vehicleId);
								FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
								ft.replace(Global.isDualPane() ? DriverDiaryViewIds.flMainRight : DriverDiaryViewIds.flMain, fragment);
								ft.addToBackStack(null);
								ft.commit();
							}
							
						});
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleTSBs)).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								VehicleBulletinDialogFragment fragment = VehicleBulletinDialogFragment.newInstance(vehicleId);
								FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
								ft.replace(Global.isDualPane() ? DriverDiaryViewIds.flMainRight : DriverDiaryViewIds.flMain, fragment);
								ft.addToBackStack(null);
								ft.commit();
							}
							
						});
					}
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleTitle)).setText(TextUtils.isEmpty(name) ? "" : name);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleYear)).setText(TextUtils.isEmpty(year) ? "" : year);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleMake)).setText(TextUtils.isEmpty(make) ? "" : make);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleModel)).setText(TextUtils.isEmpty(model) ? "" : model);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleVin)).setText(TextUtils.isEmpty(vin) ? "" : vin);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehiclePlate)).setText(TextUtils.isEmpty(plate) ? "" : plate);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleTrim)).setText(TextUtils.isEmpty(trim) ? "" : trim);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleBodyType)).setText(TextUtils.isEmpty(bodyType) ? "" : bodyType);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleColor)).setText(TextUtils.isEmpty(color) ? "" : color);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleTank)).setText(TextUtils.isEmpty(tank) ? "" : tank);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleDate)).setText(TextUtils.isEmpty(dt) ? "" : 
						DateUtils.formatDate(dt, 0,
							"yyyy-MM-dd HH:mm:ss"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehiclePrice)).setText(TextUtils.isEmpty(price) ? "" : 
						CurrencyFormatter.formatCurrency(price, 7));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleSoldDate)).setText(TextUtils.isEmpty(soldDt) ? "" : 
						DateUtils.formatDate(soldDt, 0,
							"yyyy-MM-dd HH:mm:ss"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleSoldPrice)).setText(TextUtils.isEmpty(soldPrice) ? "" : 
						CurrencyFormatter.formatCurrency(soldPrice, 7));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleInsurance)).setText(TextUtils.isEmpty(insurance) ? "" : insurance);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleInsuranceAgent)).setText(TextUtils.isEmpty(agent) ? "" : 
						agent);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleInsurancePhone)).setText(TextUtils.isEmpty(phone) ? "" : 
						phone);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehiclePolicy)).setText(TextUtils.isEmpty(policy) ? "" : 
						policy);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleStartingOdom))
						.setText(NumberFormatter.formatDouble(startingOdometer, 1, 1));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleOdomCorrection))
						.setText(NumberFormatter.formatDouble(odometerAdjust, 1, 1));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleOdomCurrent))
						.setText(NumberFormatter.formatString(
							Global.getTotalMiles(vehicleId, (String[]) null).toString(), 1, 6));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleOdom)).setText(TextUtils.isEmpty(odometer) ? 
						getString(StringResources.default_text) : Global.lookupArrayValue(ChartRangeResources.odometerValues,
								ChartRangeResources.odometer, odometer));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleMeasure)).setText(TextUtils.isEmpty(unitOfMeasure) ? 
						getString(StringResources.default_text) : Global.lookupArrayValue(ChartRangeResources.unitOfMeasureValues,
								ChartRangeResources.unitOfMeasure, unitOfMeasure));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleNotes)).setText(TextUtils.isEmpty(notes) ? getString(StringResources.none) : notes);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleDefault)).setText(defaultVehicle ? getString(StringResources.yes) : getString(StringResources.no));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewVehicleShow)).setText(show ? getString(StringResources.yes) : getString(StringResources.no));
					if (sold) {
						// Overlay a "sold" badge in the top right corner
						LinearLayout layout = (LinearLayout)rootView.findViewById(DriverDiaryViewIds.llViewVehicle);
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.sold);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
						bitmapDrawable.setGravity(Gravity.RIGHT | Gravity.TOP);
						// View.setBackground exists only from API 16 (Jelly Bean), so older
						// releases use setBackgroundDrawable; this branch is why the method
						// carries SuppressLint("NewApi").
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
							layout.setBackgroundDrawable(bitmapDrawable);
						else
							layout.setBackground(bitmapDrawable);
					}
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				}

				break;

			case 4:
				cursor = getSherlockActivity().getContentResolver().query(DriversColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);
				if (cursor != null) {
				if (cursor.moveToFirst()) {
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
					String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewDriverTitle)).setText(TextUtils.isEmpty(name) ? "" : name);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewDriverFirstName)).setText(TextUtils.isEmpty(firstName) ? "" : firstName);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewDriverLastName)).setText(TextUtils.isEmpty(lastName) ? "" : lastName);
					cursor.close();
					// The vehicle text is set only when vehicleId is non-empty, so the inner test
					// always takes the name branch, and a driver without a vehicle keeps the
					// layout's text.
					if (!TextUtils.isEmpty(vehicleId)){
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewDriverVehicle)).setText(TextUtils.isEmpty(vehicleId) ? getString(StringResources.none_selected)
							: Global.getNameById(VehiclesColumns.CONTENT_URI, vehicleId));
					}
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				}

				break;

			case 5:
				cursor = getSherlockActivity().getContentResolver().query(LocationsColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);

				if (cursor != null) {
				if (cursor.moveToFirst()) {
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String type = cursor.getString(cursor.getColumnIndex("locationType"));
					String address = cursor.getString(cursor.getColumnIndex("address"));

					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewLocationTitle)).setText(TextUtils.isEmpty(name) ? "" : name);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtType)).setText(TextUtils.isEmpty(type) ? getString(StringResources.none_selected) : type);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtAddress)).setText(
							TextUtils.isEmpty(address) ? getString(StringResources.location_none) : address);
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				}
				break;

			case 6:
				cursor = getSherlockActivity().getContentResolver().query(RemindersColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);

				if (cursor != null) {
				if (cursor.moveToFirst()) {
					// Reminders read no "id" column, so itemId keeps the value it already had, and
					// attachments are not loaded for this view.
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String serviceTypeId = cursor.getString(cursor.getColumnIndex("serviceTypeId"));
					String vehicleId = cursor.getString(cursor.getColumnIndex("vehicleId"));
					String intervalTime = cursor.getString(cursor.getColumnIndex("intervalTime"));
					String intervalDistance = cursor.getString(cursor.getColumnIndex("intervalDistance"));
					Boolean useTime = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("useTime")));
					Boolean enabled = Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("enabled")));

					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewReminderName)).setText(name);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewReminderVehicle)).setText(TextUtils.isEmpty(vehicleId) ? getString(StringResources.vehicle_all) :
						Global.getNameById(VehiclesColumns.CONTENT_URI, vehicleId));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewReminderService)).setText(
							Global.getNameById(ServiceTypeColumns.CONTENT_URI, serviceTypeId));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewReminderUnit)).setText(useTime ? getString(StringResources.time) : getString(StringResources.distance));
					TextView tvReminderTime = (TextView) rootView.findViewById(DriverDiaryViewIds.txtViewReminderTime);
					// An empty interval shows the n_a string. Otherwise a time interval of "6"
					// shows "6 " followed by the months string, and a distance interval is
					// followed by the distance unit with a leading space.
					if (TextUtils.isEmpty(intervalTime))
						tvReminderTime.setText(StringResources.n_a);
					else
						tvReminderTime.setText(intervalTime + " " + getString(StringResources.months));
					TextView tvReminderDistance = (TextView) rootView.findViewById(DriverDiaryViewIds.txtViewReminderDistance);
					if (TextUtils.isEmpty(intervalDistance))
						tvReminderDistance.setText(StringResources.n_a);
					else
						tvReminderDistance.setText(intervalDistance + Global.formatDistanceUnit(" ", ""));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewReminderStatus)).setText(enabled ? getString(StringResources.reminder_enabled) : getString(StringResources.reminder_disabled));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewReminderAction)).setText(
							cursor.getString(cursor.getColumnIndex("action")));
					// The same TextView variable is reused for the mfg and oneTime badges; each
					// badge is visible only when its flag column maps to true and is gone
					// otherwise.
					TextView tv = (TextView) rootView.findViewById(DriverDiaryViewIds.txtReminderMfg);
					if (Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("mfg"))))
						tv.setVisibility(View.VISIBLE);
					else
						tv.setVisibility(View.GONE);
					tv = (TextView) rootView.findViewById(DriverDiaryViewIds.txtReminderOneTime);
					if (Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("oneTime"))))
						tv.setVisibility(View.VISIBLE);
					else
						tv.setVisibility(View.GONE);
				}
				cursor.close();
				}
				break;

			case 7:
				cursor = getSherlockActivity().getContentResolver().query(FuelTypeColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);

				if (cursor != null) {
				if (cursor.moveToFirst()) {
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String grade = cursor.getString(cursor.getColumnIndex("grade"));
					String octaneLevel = cursor.getString(cursor.getColumnIndex("octane"));
					String category = cursor.getString(cursor.getColumnIndex("category"));

					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelTypeName)).setText(TextUtils.isEmpty(name) ? "" : name);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelTypeGrade)).setText(TextUtils.isEmpty(grade) ? "" : grade);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelTypeOctane)).setText(TextUtils.isEmpty(octaneLevel) ? "" : octaneLevel);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewFuelTypeCategory)).setText(TextUtils.isEmpty(category) ? "" : category);
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				}
				break;

			case 9:
				cursor = getSherlockActivity().getContentResolver().query(ServiceTypeColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);

				if (cursor != null) {
				if (cursor.moveToFirst()) {
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String notes = cursor.getString(cursor.getColumnIndex("notes"));

					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceTypeName)).setText(cursor.getString(cursor.getColumnIndex("name")));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewServiceTypeNotes)).setText(TextUtils.isEmpty(notes) ? "" : notes);
					TextView tv = (TextView) rootView.findViewById(DriverDiaryViewIds.txtServiceTypeMfg);
					if (Global.intToBoolean(cursor.getInt(cursor.getColumnIndex("mfg"))))
						tv.setVisibility(View.VISIBLE);
					else
						tv.setVisibility(View.GONE);
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				}
				break;

			case 13:
				cursor = getSherlockActivity().getContentResolver().query(ExpenseColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);
				if (cursor != null) {
				if (cursor.moveToFirst()) {
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String expenseTypeId = cursor.getString(cursor.getColumnIndex("expenseTypeId"));
					String payeeId = cursor.getString(cursor.getColumnIndex("payeeId"));
					Double miles = cursor.getDouble(cursor.getColumnIndex("miles"));
					Integer free = cursor.getInt(cursor.getColumnIndex("free"));
					String notes = cursor.getString(cursor.getColumnIndex("notes"));

					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewExpenseDt)).setText(DateUtils.formatDate(
							cursor.getString(cursor.getColumnIndex("dt")), 0,
							"yyyy-MM-dd HH:mm:ss"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewExpenseCost)).setText(Global.intToBoolean(free) ? getString(StringResources.free) :
						CurrencyFormatter.formatCurrency(cursor.getString(cursor.getColumnIndex("cost")), 1));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewExpenseMiles))
						.setText(NumberFormatter.formatDouble(miles, 1, 1));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewExpenseNotes)).setText(TextUtils.isEmpty(notes) ? getString(StringResources.none) : notes);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewExpenseName)).setText(
							!TextUtils.isEmpty(expenseTypeId) ? Global.getNameById(ExpenseTypeColumns.CONTENT_URI, expenseTypeId) : getString(StringResources.none_selected));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewExpensePayee)).setText(
							!TextUtils.isEmpty(payeeId) ? Global.getNameById(PayeesColumns.CONTENT_URI, payeeId) : getString(StringResources.none_selected));
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				}
				break;

			case 14:
				cursor = getSherlockActivity().getContentResolver().query(ExpenseTypeColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);
				if (cursor != null) {
				if (cursor.moveToFirst()) {
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String notes = cursor.getString(cursor.getColumnIndex("notes"));
					// recurInterval is shown with the months string whether or not the type
					// recurs; recurring shows "yes" only for the value 1.
					Integer recurring = cursor.getInt(cursor.getColumnIndex("recurring"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewExpenseTypeName))
						.setText(cursor.getString(cursor.getColumnIndex("name")));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewExpenseTypeRecurMonths))
						.setText(cursor.getString(cursor.getColumnIndex("recurInterval")) + " " + getString(StringResources.months));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewExpenseTypeRecurring))
						.setText(recurring == 1 ? "yes" : "no");
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				}
				break;
			case 16:
				cursor = getSherlockActivity().getContentResolver().query(TripColumns.CONTENT_URI, null, "_id=?",
						new String[] { String.valueOf(getArguments().getLong("id", -1)) }, null);
				if (cursor != null) {
				if (cursor.moveToFirst()) {
					itemId = cursor.getString(cursor.getColumnIndex("id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String tripTypeId = cursor.getString(cursor.getColumnIndex("tripTypeId"));
					Double startingOdometer = cursor.getDouble(cursor.getColumnIndex("startMiles"));
					Double endingOdometer = cursor.getDouble(cursor.getColumnIndex("endMiles"));
					String startDt = cursor.getString(cursor.getColumnIndex("startDt"));
					String endDt = cursor.getString(cursor.getColumnIndex("endDt"));
					// Final so the stop query and the map button listener can use it; it holds the
					// trip's "id" column.
					final String tripId = cursor.getString(cursor.getColumnIndex("id"));
					String notes = cursor.getString(cursor.getColumnIndex("notes"));

					Float totalFillUpCost = 0f;
					Integer totalFillUps = 0;
					// The costs come from the vehicle in the "currentVehicleId" property, not from
					// a column of the trip, for the span from startDt to endDt. For an in-progress
					// trip endDt is passed as stored.
					List<Float> fillUps = Global.getFuelCosts(Global.getProperty("currentVehicleId"), startDt, endDt);
					// A null or empty list keeps both totals at 0. Costs of 30.5 and 42.0 give two
					// fill-ups and a total of 72.5, which is formatted as currency below.
					if (fillUps != null && !fillUps.isEmpty()) {
						totalFillUps = fillUps.size();
						for(Float fillUpCost : fillUps) {
							totalFillUpCost += fillUpCost;
						}
					}
					// The end table is made visible only for a finished trip, further down.
					TableLayout tableEnd = (TableLayout) rootView.findViewById(DriverDiaryViewIds.tblViewTripEnd);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripStartDt)).setText(DateUtils.formatDate(
							startDt, 10,
							"yyyy-MM-dd HH:mm:ss"));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripStartOdom)).setText(
							NumberFormatter.formatDouble(startingOdometer, 1, 1));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripType))
						.setText(!TextUtils.isEmpty(tripTypeId) ? Global.getNameById(TripTypeColumns.CONTENT_URI, tripTypeId) :
							getString(StringResources.none_selected));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripName)).setText(TextUtils.isEmpty(name) ?
							DateUtils.formatDate(startDt, 0, "yyyy-MM-dd HH:mm:ss") : name);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripNotes)).setText(TextUtils.isEmpty(notes) ? "" : notes);
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripTotalFillUps)).setText(String.valueOf(totalFillUps));
					((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripTotalCost)).setText(
							CurrencyFormatter.formatCurrency(String.valueOf(totalFillUpCost), 7));
					// A trip without an end date is still in progress
					if (!TextUtils.isEmpty(endDt)) {
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripEndDt)).setText(DateUtils.formatDate(
								endDt, 10,
								"yyyy-MM-dd HH:mm:ss"));
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripEndOdom))
							.setText(NumberFormatter.formatDouble(endingOdometer, 1, 1));
						// PeriodType.dayTime splits the span into days, hours, minutes, seconds
						// and milliseconds with no months or years. A span of 1 day, 3 hours, 0
						// minutes and 15 seconds gives "1d 3h 15s ": zero parts are left out,
						// milliseconds are ignored, and the trailing space stays. A span under one
						// second gives "".
						org.joda.time.Period timespan = new org.joda.time.Period(DateUtils.parseDate(startDt), DateUtils.parseDate(endDt), org.joda.time.PeriodType.dayTime());
						String duration = (timespan.getDays() > 0 ? String.valueOf(timespan.getDays()) + "d " : "")
								+ (timespan.getHours() > 0 ? String.valueOf(timespan.getHours()) + "h " : "")
								+ (timespan.getMinutes() > 0 ? String.valueOf(timespan.getMinutes()) + "m " : "")
								+ (timespan.getSeconds() > 0 ? String.valueOf(timespan.getSeconds()) + "s " : "");
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripTotalTime)).setText(duration);
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripTotalDistance)).setText(
								NumberFormatter.formatDouble(endingOdometer - startingOdometer, 1, 1) +
								Global.formatDistanceShortByIndex(" ", "",
										cursor.getInt(cursor.getColumnIndex("distanceId"))));
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripEndInProgress)).setVisibility(View.GONE);
						// Finished trips hide the end-in-progress text and show the end table;
						// trips without an end date show the txtViewTripInProgress label instead.
						tableEnd.setVisibility(View.VISIBLE);
					} else {
						((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripInProgress)).setVisibility(View.VISIBLE);
					}

					// First and last stop give the start and end locations
					Cursor stopCursor = getSherlockActivity().getContentResolver().query(TripStopColumns.CONTENT_URI, new String[] {
							"id", "locationId" }, "tripId = ? AND deleted = ?",
							new String[] { tripId, "0" }, "dt");
					if (stopCursor != null) {
						if (stopCursor.moveToFirst()) {
							// Column 1 is locationId because the projection lists "id" then
							// "locationId"; the stops are sorted by dt, so the first row is the
							// earliest stop.
							locationId = stopCursor.getString(1);
							((TableRow) rootView.findViewById(DriverDiaryViewIds.rowViewTripStartLocationText)).setVisibility(View.VISIBLE);
							((TableRow) rootView.findViewById(DriverDiaryViewIds.rowViewTripStartLocation)).setVisibility(View.VISIBLE);
							((TableRow) rootView.findViewById(DriverDiaryViewIds.rowViewTripStartAddress)).setVisibility(View.VISIBLE);
							((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripStartLocation)).setText(
									!TextUtils.isEmpty(locationId) ? Global.getNameById(LocationsColumns.CONTENT_URI, locationId)
											: getString(StringResources.none_selected));
							((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewStartAddress)).setText(
									!TextUtils.isEmpty(locationId) ? Global.getLocationAddress(locationId)
											: getString(StringResources.location_none));
						}
						// With exactly one stop only the start rows are shown; the end rows and
						// the map button need two or more stops.
						if (stopCursor.getCount() > 1) {
							if (stopCursor.moveToLast()) {
								locationId = stopCursor.getString(1);
								((TableRow) rootView.findViewById(DriverDiaryViewIds.rowViewTripEndLocationText)).setVisibility(View.VISIBLE);
								((TableRow) rootView.findViewById(DriverDiaryViewIds.rowViewTripEndLocation)).setVisibility(View.VISIBLE);
								((TableRow) rootView.findViewById(DriverDiaryViewIds.rowViewTripEndAddress)).setVisibility(View.VISIBLE);
								((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewTripEndLocation)).setText(
										!TextUtils.isEmpty(locationId) ? Global.getNameById(LocationsColumns.CONTENT_URI, locationId)
												: getString(StringResources.none_selected));
								((TextView) rootView.findViewById(DriverDiaryViewIds.txtViewEndAddress)).setText(
										!TextUtils.isEmpty(locationId) ? Global.getLocationAddress(locationId)
												: getString(StringResources.location_none));
								// The map button is made visible only here, so a trip with fewer
								// than two stops has no map button.
								ImageButton btnMap = (ImageButton) rootView.findViewById(DriverDiaryViewIds.btnViewMap);
								btnMap.setVisibility(View.VISIBLE);
								btnMap.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(getSherlockActivity(), MapViewTripActivity.class);
										// The trip's "id" column value is passed as the
										// "tripId" String extra that the map activity reads.
										intent.putExtra("tripId", tripId);
										startActivity(intent);
									}
									
								});
							}
						}
					}
					if (Global.isProAccount())
						loadAttachments();
				}
				cursor.close();
				}
				break;
			}

		} catch (Exception e) {
			// Any exception stops the remaining view filling for this call and is reported
			// silently; the dialog is still dismissed on the next line.
			ACRA.getErrorReporter().handleSilentException(e);
		}
		progressDialog.dismiss();
	}

	@Override
	public void onDestroyView() {
		// The instance is retained across recreation, so without this the lists and their bitmaps
		// would stay reachable after their views are gone. loadAttachments builds new lists on the
		// next resume.
		if (attachBitmaps != null) {
			if (attachBitmaps.size() > 0)
				attachBitmaps.clear();
			attachBitmaps = null;
		}
		if (attachIds != null) {
			if (attachIds.size() > 0)
				attachIds.clear();
			attachIds = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Does nothing unless external storage is usable. It relies on itemId, rootView and
	 * pagerContainer being set, and populateView calls it only after reading a record row in a
	 * non-reminder view. Images and documents are fetched separately, as rows with isImage "1" or
	 * "0", deleted "0" and this itemId, sorted by sortOrder; rows whose file is missing on disk
	 * are skipped.
	 */
	final void loadAttachments() {
		try {
			if (Global.isExternalStorageUsable()) {
				attachBitmaps = new ArrayList<Bitmap>();
				attachIds = new ArrayList<String>();
				
				//Images
				attachCursor = getSherlockActivity().getContentResolver().query(FilesColumns.CONTENT_URI, new String[]
	        	        {"fileName", "isImage", "_id" },
	        	        "itemId=? AND isImage=? AND deleted=?",
	                    new String[] {itemId, "1", "0"}, "sortOrder");
		        // The title and pager are shown whenever at least one image row exists, even if
		        // none of the files exist and the pager gets empty lists.
		        if (attachCursor.getCount() > 0) {
		        	// One Options object is reused for every image; the fields the decode depends
		        	// on are set again for each file, so earlier files do not affect later ones.
		        	BitmapFactory.Options options = new BitmapFactory.Options();
		        	while (attachCursor.moveToNext()) {
		        		fileName = attachCursor.getString(attachCursor.getColumnIndex("fileName"));
		            	attachFile = new File(FileUtils.getImagesDir(), fileName);
		            	if (attachFile.exists()) {
		            		try {
		            			// Read the bounds first to pick a thumbnail sample size
		            			options.inJustDecodeBounds = true;
		            			BitmapFactory.decodeFile(attachFile.getAbsolutePath(), options);
		            			// FileUtils.calculateInSampleSize receives the bounds just read
		            			// and a 130 by 130 target, and its result drives the scaled decode
		            			// that follows.
		            			options.inSampleSize = FileUtils.calculateInSampleSize(options, 130, 130);
		            			options.inJustDecodeBounds = false;
		            			currentBitmap = BitmapFactory.decodeFile(attachFile.getAbsolutePath(), options);
		                		// The bitmap and its row _id are appended together, keeping the
		                		// two lists index-aligned; an exception for one file leaves both
		                		// lists untouched, is reported, and the loop continues.
		                		attachBitmaps.add(currentBitmap);
		                		attachIds.add(attachCursor.getString(attachCursor.getColumnIndex("_id")));
		            		} catch (Exception ex) {
		            			ACRA.getErrorReporter().handleSilentException(ex);
		            		}
		            	}
		            }
		        	attachCursor.close();
		        	
		        	((TextView) rootView.findViewById(DriverDiaryViewIds.txtAttachTitle)).setVisibility(View.VISIBLE);
		        	pagerContainer.setVisibility(View.VISIBLE);
		        	ViewPager pager = pagerContainer.getViewPager();
		        	PagerAdapter adapter = new PhotoPagerAdapter(getSherlockActivity(), attachBitmaps, attachIds);
		            pager.setAdapter(adapter);
		            // The offscreen page limit equals the page count, so every thumbnail page
		            // stays alive. The margin is 15 pixels. Turning off child clipping lets
		            // neighbouring pages draw beside the current one inside PagerContainer.
		            pager.setOffscreenPageLimit(adapter.getCount());
		            pager.setPageMargin(15);
		            pager.setClipChildren(false);
		        }
		        
		        //Docs
		        attachCursor = getSherlockActivity().getContentResolver().query(FilesColumns.CONTENT_URI, new String[]
		        	        {"fileName", "isImage", "_id" },
		        	        "itemId=? AND isImage=? AND deleted=?",
		                    new String[] {itemId, "0", "0"}, "sortOrder");
		        // populateView runs on every resume and loadAttachments after a delete, so the
		        // existing document rows are removed first, also when none is left.
		        LinearLayout llAttach = (LinearLayout) rootView.findViewById(DriverDiaryViewIds.llAttach);
		        llAttach.removeAllViews();
		        if (attachCursor.getCount() > 0) {
		        	((TextView) rootView.findViewById(DriverDiaryViewIds.txtAttachTitle)).setVisibility(View.VISIBLE);
		        	while (attachCursor.moveToNext()) {
		        		// Each document gets its own row view, inflated without a parent and added
		        		// to llAttach only if its file exists.
		        		View view = LayoutInflater.from(getSherlockActivity()).inflate(Layout.attach_file_row, null);
		        		final TextView tvFileName = (TextView) view.findViewById(DriverDiaryViewIds.txtAttachFileName);
		        		fileName = attachCursor.getString(attachCursor.getColumnIndex("fileName"));
		        		attachFile = new File(FileUtils.getDocsDir(), fileName);
		        		if (attachFile.exists()) {
		        			tvFileName.setText(fileName);
		        			// The tag holds the file row _id as a Long; the long-press handler
		        			// turns it into text for pendingFileId.
		        			tvFileName.setTag(attachCursor.getLong(attachCursor.getColumnIndex("_id")));
		        			tvFileName.setLongClickable(true);
		        			tvFileName.setOnLongClickListener(new OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									// Only one action mode at a time
									if (actionMode != null)
										return false;
									// The tag holds the file row _id that DeleteAttachCallback
									// soft-deletes.
									pendingFileId = tvFileName.getTag().toString();
									// The action mode's callback receives this fragment;
									// v.setSelected marks the pressed row while the mode runs.
									actionMode = getSherlockActivity().startActionMode(new DeleteAttachCallback(DetailFragment.this));
									v.setSelected(true);
									return true;
								}
		        				
		        			});
		        			tvFileName.setOnClickListener(new OnClickListener() {

		        				@Override
		        				public void onClick(View v) {
		        					// Opens the document in an app chosen by its extension's
		        					// MIME type.
		        					try {
		        						// The name is read back from the row's text, which was set
		        						// to the stored file name when the row was built.
		        						fileName = tvFileName.getText().toString();
		        						attachFile = new File(FileUtils.getDocsDir(), fileName);
		        						attachCursor.close();
		        						// The extension is everything after the last dot, so
		        						// "receipt.pdf" gives "pdf". With no dot, lastIndexOf
		        						// returns -1, and the whole name is used.
		        						String extension = fileName.substring(1 + fileName.lastIndexOf("."));
		        						Intent intent = new Intent();
		        						intent.setAction(Intent.ACTION_VIEW);
		        						// MimeTypeMap returns null for an extension it doesn't
		        						// know. If no activity can handle the intent,
		        						// startActivity throws, which lands in the catch below and
		        						// shows the attach_no_app toast.
		        						intent.setDataAndType(Uri.fromFile(attachFile), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		        						startActivity(intent);
		        					} catch (Exception e) {
		        						ACRA.getErrorReporter().handleSilentException(e);
		        						Toast.makeText(getSherlockActivity(), StringResources.attach_no_app, Toast.LENGTH_LONG).show();
		        					}
		        				}
		        				
		        			});
		        			llAttach.addView(view);
		        		}
		        	}
		        	// The document cursor is closed only in this branch, after all its rows have
		        	// been turned into views.
		        	attachCursor.close();
		        }
			}
		} catch (Exception ex) {
			// A failure outside the per-file handling ends the whole attachment load and is
			// reported silently; views already added stay on screen.
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}
}
