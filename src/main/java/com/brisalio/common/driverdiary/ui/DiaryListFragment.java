/*
 * Shows one of fifteen diary lists (fuel, service, parts, vehicles, drivers, locations, reminders,
 * fuel types, driving types, service types, expenses, expense types, payees, trips, trip types),
 * picked by the integer "viewId" in the fragment arguments. configureList sets the action bar,
 * help rows and an adapter for that list, then restarts a loader. onCreateLoader maps the loader's
 * id to a content provider query, and applyCursor and onLoaderReset send the resulting cursor to
 * the matching adapter by the same loader id. Row taps either open a popup, whose entries and
 * listener are set up in onCreate and onListItemClick, or go straight to a detail or edit screen.
 * The shared vehicleId field scopes the per-vehicle queries and is refreshed by a listener
 * registered with Global.
 */
package com.brisalio.common.driverdiary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.MenuIds;
import com.brisalio.common.driverdiary.OnDataChangedListener;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.ServiceReminders;
import com.brisalio.common.driverdiary.providers.DriversColumns;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.DrivingTypeColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.FuelTypeColumns;
import com.brisalio.common.driverdiary.providers.LocationsColumns;
import com.brisalio.common.driverdiary.providers.PartsColumns;
import com.brisalio.common.driverdiary.providers.PayeesColumns;
import com.brisalio.common.driverdiary.providers.RemindersColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;
import com.brisalio.common.driverdiary.providers.ServiceTypeColumns;
import com.brisalio.common.driverdiary.providers.TripColumns;
import com.brisalio.common.driverdiary.providers.TripTypeColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.acra.ACRA;

/**
 * The fragment is its own LoaderCallbacks, so every loader that configureList restarts reports
 * back here. Each loader id belongs to exactly one viewId, and that id is the only link between a
 * query and its adapter.
 */
public class DiaryListFragment extends SherlockListFragment implements LoaderCallbacks<Cursor> {

    /**
     * This is the settings file named by the menu_settings string. Only its "displayHelp" flag
     * (default true) is read, and that flag decides whether any help rows are built at all.
     */
    SharedPreferences preferences;
    /**
     * This is the vertical container for help rows inside the drawer. It stays null when help is
     * off, which is why configureList checks it before removing rows and adds rows only under the
     * same displayHelp test.
     */
    private LinearLayout helpLayout;
    private ScrollView helpScrollView;
    /**
     * This counts the generic help rows created in onCreateView, and rows from this index on
     * belong to the current list. For example, a pro account on a non-reminder list gets five rows
     * (attach, add, edit, delete, details), so configureList clears from index 5 onward.
     */
    private int helpBaseCount;
    private ActionBar actionBar;
    /**
     * These are the popup entries. Their numbers are set once in onCreate (edit 300, delete 301,
     * view 302, toggle 303), and the popup listener switches on those same four numbers.
     */
    private net.a.a.a_2 viewAction = new net.a.a.a_2();
    private net.a.a.a_2 editAction = new net.a.a.a_2();
    /**
     * The toggle entry gets only its number in onCreate. Its label and icon are set on each tap in
     * onListItemClick, because they depend on whether the tapped reminder is currently checked.
     */
    private net.a.a.a_2 toggleReminderAction = new net.a.a.a_2();
    private net.a.a.a_2 deleteAction = new net.a.a.a_2();
    private ViewGroup rootView;
    /**
     * The dedicated adapters below are used only by lists with custom row binding. applyCursor and
     * onLoaderReset pick among them by loader id, so configureList must create the right one
     * before its loader delivers a cursor.
     */
    private VehicleCursorAdapter vehicleAdapter;
    private ServiceTypeCursorAdapter serviceTypeAdapter;
    private ReminderCursorAdapter reminderAdapter;
    private FuelCursorAdapter fuelAdapter;
    private ServiceCursorAdapter serviceAdapter;
    private TripCursorAdapter tripAdapter;
    private ExpenseCursorAdapter expenseAdapter;
    /**
     * This one field is shared by every list that uses a plain SimpleCursorAdapter (parts,
     * drivers, locations, fuel types, driving types, expense types, payees, trip types). It is
     * reassigned on each configureList run and receives the cursors for all loader ids that have
     * no dedicated adapter.
     */
    private SimpleCursorAdapter listCursorAdapter;
    /**
     * The popup is offered on row taps when the "enableQuickAction" property is on. It is created
     * in onCreate, so onListItemClick and the listener depend on onCreate having finished without
     * an exception.
     */
    net.a.a.c quickActions;
    /**
     * This holds the current vehicle id as a string. It is read from Global in onCreate and
     * replaced by the stats listener. The value "-1" is what gets written when the current vehicle
     * is deleted, and the fuel average skips that value.
     */
    String vehicleId;
    /**
     * This is the average economy for the current vehicle, parsed in configureList for the fuel
     * list only. It keeps its last value, or stays null, while vehicleId is "-1".
     */
    Float fuelAverage;
    /**
     * The header is kept in a field so onStart can detach the one added by the previous
     * configureList(true). Without that, the header count check would skip adding the new header
     * and the old view would stay.
     */
    private View fuelListHeader;

    /**
     * Creates a list fragment for one viewId. Every later switch reads the id back with default
     * -1, which matches no case.
     */
    public static DiaryListFragment newInstance(int viewId) {
        DiaryListFragment fragment = new DiaryListFragment();
        Bundle args = new Bundle();
        args.putInt("viewId", viewId);
        fragment.setArguments(args);
        return fragment;
    }
	
	/**
	 * Does the same as newInstance, and also stores "type". The locations list (viewId 5) shows
	 * that type in its title and uses it as a locationType filter when it is not empty.
	 */
	public static DiaryListFragment newInstanceWithType(int viewId, String type) {
		DiaryListFragment fragment = new DiaryListFragment();
		Bundle args = new Bundle();
		args.putInt("viewId", viewId);
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// All of the setup below runs in one try block. An exception is reported silently through
    	// ACRA and leaves the later fields, such as quickActions' listener and vehicleId, unset.
    	super.onCreate(savedInstanceState);
    	try
    	{
	    	// The preferences are opened privately under the menu_settings string name.
	    	// onCreateView and configureList read displayHelp from this same file, so the two
	    	// always agree on whether help is shown.
	    	preferences = getSherlockActivity().getSharedPreferences(getString(StringResources.menu_settings), Activity.MODE_PRIVATE);
	    	actionBar = getSherlockActivity().getSupportActionBar();
	    	quickActions = new net.a.a.c(getSherlockActivity(), 0);
	    	   
	    	// The toggle entry gets only its number here; onListItemClick fills in its label and
	    	// icon for each reminder tap.
	    	toggleReminderAction.a(303);
	    	
	    	// The numbers 300 to 303 tie each entry to one case of the listener below. Changing an
	    	// entry's number means changing the matching case as well.
	    	viewAction.a(302);
	    	viewAction.a("View");
	    	viewAction.a(getResources().getDrawable(DrawableIds.ic_ab_details));
	    	
	    	editAction.a(300);
	    	editAction.a("Edit");
	     	editAction.a(getResources().getDrawable(DrawableIds.ic_ab_edit));
	    	
	     	deleteAction.a(301);
	     	deleteAction.a("Delete");
	    	deleteAction.a(getResources().getDrawable(DrawableIds.ic_ab_delete));
	    	
	    	// One listener serves every list. The action number picks what to do, and the viewId
	    	// argument, read again on each call, picks which record kind it applies to.
	    	quickActions.a(new net.a.a.d() {
				@Override
				public void a(net.a.a.c source, int param, int action) {
					switch(action) {
						case 300:
							// Edit opens the add/edit screen for this list's record kind. The "id"
							// extra carries the value from quickActions.d(), whereas the add menu
							// passes -1L.
							Intent intent = new Intent();
							intent.putExtra("id", quickActions.d());
							// The viewId numbering is the same throughout: 0 fuel, 1 service, 2
							// parts, 3 vehicles, 4 drivers, 5 locations, 6 reminders, 7 fuel
							// types, 8 driving types, 9 service types, 13 expenses, 14 expense
							// types, 15 payees, 16 trips, 17 trip types.
							switch (getArguments().getInt("viewId", -1)) {
							case 0:
								intent.setClass(getSherlockActivity(), FuelAddActivity.class);
								break;
							case 1:
								intent.setClass(getSherlockActivity(), ServiceAddActivity.class);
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
							case 8:
								intent.setClass(getSherlockActivity(), DrivingTypeAddActivity.class);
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
							case 15:
								intent.setClass(getSherlockActivity(), PayeeAddActivity.class);
								break;
							case 16:
								intent.setClass(getSherlockActivity(), TripAddActivity.class);
								break;
							case 17:
								intent.setClass(getSherlockActivity(), TripTypeAddActivity.class);
								break;
							}
							startActivity(intent);
							quickActions.c();
							break;
						// Delete asks for confirmation first, with a message chosen by record
						// kind. The provider update happens only later, inside the dialog's result
						// callback.
						case 301:
							ConfirmDialog confirmDialog;
							// The transaction comes from getFragmentManager() and is handed to the
							// dialog's show call, which commits it with the tag "dialog".
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							switch (getArguments().getInt("viewId", -1)) {
							case 0:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_fuel);
								break;
							case 1:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_service);
								break;
							case 2:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_part);
								break;
							case 3:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_vehicle);
								break;
							case 4:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_driver);
								break;
							case 5:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_location);
								break;
							case 6:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.reminder_dialog_delete);
								break;
							case 7:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_fuel_type);
								break;
							case 8:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_driving_type);
								break;
							case 9:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_service_type);
								break;
                            case  13:
                                confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_expense);
                                break;
                            case 14:
                                confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_expense_type);
                                break;
							case 15:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.dialog_delete_payee);
								break;
							case 16:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.trip_delete);
								break;
							case 17:
								confirmDialog = ConfirmDialog.newInstance(StringResources.delete, StringResources.trip_type_delete);
								break;
							default:
								confirmDialog = null;
							}
							confirmDialog.setListener(new ConfirmResultListener() {
								@Override
								public void onResult(Boolean result) {
									try
									{
										// A false result leaves the record untouched and the list
										// as it is.
										if (result)
										{
											Uri rootUri = null;
											// Deletion is soft: the row is marked deleted=1 with a
											// fresh updateDt rather than removed. onCreateLoader
											// starts every query with deleted=? bound to "0",
											// which hides the row from every list.
											ContentValues contentValues = new ContentValues();
											contentValues.clear();
											contentValues.put("deleted", 1);
											contentValues.put("updateDt", DateUtils.getCurrentDateTime());
											switch (getArguments().getInt("viewId", -1)) {
											case 0:
												rootUri = FuelColumns.CONTENT_URI;
												break;
											case 1:
												rootUri = ServiceColumns.CONTENT_URI;
												break;
											case 2:
												rootUri = PartsColumns.CONTENT_URI;
												break;
											case 3:
												rootUri = VehiclesColumns.CONTENT_URI;
												// As in DetailFragment: a deleted vehicle can no longer
												// be the default or current one
												contentValues.put("defaultVehicle", 0);
												break;
											case 4:
												rootUri = DriversColumns.CONTENT_URI;
												break;
											case 5:
												rootUri = LocationsColumns.CONTENT_URI;
												break;
											case 6:
												rootUri = RemindersColumns.CONTENT_URI;
												break;
											case 7:
												rootUri = FuelTypeColumns.CONTENT_URI;
												break;
											case 8:
												rootUri = DrivingTypeColumns.CONTENT_URI;
												break;
											case 9:
												rootUri = ServiceTypeColumns.CONTENT_URI;
												break;
                                            case 13:
                                                rootUri = ExpenseColumns.CONTENT_URI;
                                                break;
                                            case 14:
                                                rootUri = ExpenseTypeColumns.CONTENT_URI;
                                                break;
											case 15:
												rootUri = PayeesColumns.CONTENT_URI;
												break;
											case 16:
												rootUri = TripColumns.CONTENT_URI;
												break;
											case 17:
												rootUri = TripTypeColumns.CONTENT_URI;
												break;
											}
											// The update targets one row through "_id=?", bound to
											// the value of quickActions.d() turned into a string,
											// on the provider URI chosen by viewId above.
											getSherlockActivity().getContentResolver().update(rootUri, contentValues, "_id=?", new String[] { String.valueOf(quickActions.d()) });
											// A reference comparison is enough here because case 3
											// assigned the very same static
											// VehiclesColumns.CONTENT_URI object.
											if (rootUri == VehiclesColumns.CONTENT_URI) {
												// After a vehicle is deleted, the current vehicle id
												// becomes "-1" and Global reloads its current
												// vehicle before the list is rebuilt.
												Global.setProperty("currentVehicleId", "-1");
												Global.loadCurrentVehicle();
											}
											// Passing false rebuilds the adapter and restarts the
											// loader without adding headers again, so the
											// soft-deleted row drops out of the requeried list.
											configureList(false);
										}
									} catch(Exception e) {  ACRA.getErrorReporter().handleSilentException(e); }
								}
							});
							confirmDialog.show(ft, "dialog");
							quickActions.c();
							break;
						// View replaces the main frame with a DetailFragment for the record, using
						// a fade. It is added to the back stack under "main" so that Back returns
						// to this list.
						case 302:
							FragmentTransaction detailTransaction = getSherlockActivity().getSupportFragmentManager().beginTransaction();
							DetailFragment detail = DetailFragment.newInstance(quickActions.d(), getArguments().getInt("viewId", -1));
							detailTransaction.replace(DriverDiaryViewIds.flMain, detail, "leftFragment");
							detailTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							detailTransaction.addToBackStack("main");
							detailTransaction.commit();
							quickActions.c();
							break;
						case 303:
							// The toggle action is offered only in the reminders list, so this
							// case writes to the reminders provider without checking viewId.
							Uri rootUri = RemindersColumns.CONTENT_URI;
							// The value from quickActions.e() is treated as a list position.
							// Subtracting getFirstVisiblePosition() turns it into an index among
							// the ListView's child views, which exist only for rows currently on
							// screen. For example, position 12 with the first visible row at 10
							// gives child 2.
							CheckedTextView checkBox = (CheckedTextView) getListView().getChildAt(quickActions.e() - getListView().getFirstVisiblePosition()).findViewById(DriverDiaryViewIds.cbReminders);
							// The visible checkbox is flipped first, and its new state is what
							// gets stored. The row and the stored "enabled" value therefore match
							// without waiting for the loader to requery.
							checkBox.toggle();
							ContentValues contentValues = new ContentValues();
							contentValues.put("enabled", checkBox.isChecked());
							contentValues.put("updateDt", DateUtils.getCurrentDateTime());
							getSherlockActivity().getContentResolver().update(rootUri, contentValues, "_id=?", new String[] { String.valueOf(quickActions.d()) });
							
							// The toast follows the new state: checked after the toggle means the
							// reminder has just been enabled.
							if (checkBox.isChecked())
								Toast.makeText(getSherlockActivity(), StringResources.reminder_enabled, Toast.LENGTH_SHORT).show();
							else
								Toast.makeText(getSherlockActivity(), StringResources.reminder_disabled, Toast.LENGTH_SHORT).show();
							quickActions.c();
							break;
					}
				}
			});

	    	// This value is read after the popup is set up. The listener registered in
	    	// onActivityCreated may replace it later with the id that Global reports.
	    	vehicleId = Global.getProperty("currentVehicleId");
	        // This call is needed for onCreateOptionsMenu to run, which adds the add item to the
	        // action bar.
	        setHasOptionsMenu(true);
    	} catch (Exception e) { ACRA.getErrorReporter().handleSilentException(e); }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The add item inflated here is the only item that onOptionsItemSelected handles itself.
		inflater.inflate(MenuIds.menu_add, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item id goes to the superclass.
        if (item.getItemId() == DriverDiaryViewIds.menu_add) {
            // Add opens the same screen the edit action uses for this viewId, with -1L in the "id"
            // extra instead of a record id.
            switch (getArguments().getInt("viewId", -1)) {
		    case 0:
		    	Intent intent = new Intent(getSherlockActivity(), FuelAddActivity.class);
		        intent.putExtra("id", -1L);
		        startActivity(intent);
		        break;
		    case 1:
		    	Intent serviceIntent = new Intent(getSherlockActivity(), ServiceAddActivity.class);
		        serviceIntent.putExtra("id", -1L);
		        startActivity(serviceIntent);
		    	break;
		    case 2:
		    	Intent partIntent = new Intent(getSherlockActivity(), PartAddActivity.class);
		        partIntent.putExtra("id", -1L);
		        startActivity(partIntent);
		    	break;
		    case 3:
		    	Intent vehicleIntent = new Intent(getSherlockActivity(), VehicleAddActivity.class);
		        vehicleIntent.putExtra("id", -1L);
		        startActivity(vehicleIntent);
		    	break;
		    case 4:
		    	Intent driverIntent = new Intent(getSherlockActivity(), DriverAddActivity.class);
		        driverIntent.putExtra("id", -1L);
		        startActivity(driverIntent);
				break;
		    case 5:
		    	Intent locationIntent = new Intent(getSherlockActivity(), LocationAddActivity.class);
		        locationIntent.putExtra("id", -1L);
		        startActivity(locationIntent);
				break;
	        case 6:
		    	Intent reminderIntent = new Intent(getSherlockActivity(), ReminderAddActivity.class);
		        reminderIntent.putExtra("id", -1L);
		        startActivity(reminderIntent);
				break;
		    case 7:
		    	Intent fuelTypeIntent = new Intent(getSherlockActivity(), FuelTypeAddActivity.class);
		        fuelTypeIntent.putExtra("id", -1L);
		        startActivity(fuelTypeIntent);
				break;
		    case 8:
		    	Intent drivingTypeIntent = new Intent(getSherlockActivity(), DrivingTypeAddActivity.class);
		        drivingTypeIntent.putExtra("id", -1L);
		        startActivity(drivingTypeIntent);
				break;
		    case 9:
		    	Intent serviceTypeIntent = new Intent(getSherlockActivity(), ServiceTypeAddActivity.class);
		        serviceTypeIntent.putExtra("id", -1L);
		        startActivity(serviceTypeIntent);
				break;
            case 13:
                Intent expenseIntent = new Intent(getSherlockActivity(), ExpenseAddActivity.class);
                expenseIntent.putExtra("id", -1L);
                startActivity(expenseIntent);
                break;
            case 14:
                Intent expenseTypeIntent = new Intent(getSherlockActivity(), ExpenseTypeAddActivity.class);
                expenseTypeIntent.putExtra("id", -1L);
                startActivity(expenseTypeIntent);
                break;
		    case 15:
		    	Intent payeeIntent = new Intent(getSherlockActivity(), PayeeAddActivity.class);
		        payeeIntent.putExtra("id", -1L);
		        startActivity(payeeIntent);
				break;
		    case 16:
		    	Intent tripIntent = new Intent(getSherlockActivity(), TripAddActivity.class);
		        tripIntent.putExtra("id", -1L);
		        startActivity(tripIntent);
				break;
		    case 17:
		    	Intent tripTypeIntent = new Intent(getSherlockActivity(), TripTypeAddActivity.class);
		        tripTypeIntent.putExtra("id", -1L);
		        startActivity(tripTypeIntent);
				break;
            }
            // This returns true for the add item even when viewId matches no case, so the event is
            // consumed either way.
            return true;
		}

        return super.onOptionsItemSelected(item);
    }
    
    @SuppressLint("InlinedApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	try
    	{
	    	// The layout is inflated with a null parent. configureList later finds the empty-text
	    	// view through rootView, and the help drawer is found below.
	    	rootView = (ViewGroup) inflater.inflate(Layout.fragment_list, null);
	    	
			// With help off, the whole drawer is hidden and helpLayout stays null. configureList
			// checks the same preference before adding rows, so it never touches the null
			// container.
			if(!preferences.getBoolean("displayHelp", true))
			{
				SlidingDrawer help = (SlidingDrawer) rootView.findViewById(DriverDiaryViewIds.drawerHelp);
				help.setVisibility(View.GONE);
			} else {
				LinearLayout drawerContent = (LinearLayout) rootView.findViewById(DriverDiaryViewIds.drawerHelpContent);
				// The scroll view and container take full-width parameters. Each help row takes
				// wrap-size parameters with an 8-pixel bottom margin.
				LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				textParams.setMargins(0, 0, 0, 8);

				helpScrollView = new ScrollView(getSherlockActivity());
				helpScrollView.setLayoutParams(params);
				// setFillViewport(true) stretches the content to the drawer's height when there
				// are only a few help rows.
				helpScrollView.setFillViewport(true);
				helpLayout = new LinearLayout(getSherlockActivity());
				helpLayout.setLayoutParams(params);
				helpLayout.setOrientation(LinearLayout.VERTICAL);

				// The attachment hint appears only for pro accounts, so helpBaseCount is one
				// higher for them.
				if (Global.isProAccount()) {
					TextView addAttachment = new TextView(getSherlockActivity());
					addAttachment.setText(StringResources.help_attach);
					addAttachment.setTextColor(Color.parseColor("#FF33b5e5"));
					addAttachment.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_ab_attachments, 0, 0, 0);
					addAttachment.setCompoundDrawablePadding(5);
					addAttachment.setLayoutParams(textParams);
					helpLayout.addView(addAttachment);
				}
				
				TextView addRecord = new TextView(getSherlockActivity());
				addRecord.setText(StringResources.help_add);
				addRecord.setTextColor(Color.parseColor("#FF33b5e5"));
				addRecord.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_ab_add, 0, 0, 0);
				addRecord.setCompoundDrawablePadding(5);
				addRecord.setLayoutParams(textParams);
				helpLayout.addView(addRecord);

				TextView editRecord = new TextView(getSherlockActivity());
				editRecord.setText(StringResources.help_edit);
				editRecord.setTextColor(Color.parseColor("#FF33b5e5"));
				editRecord.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_ab_edit, 0, 0, 0);
				editRecord.setCompoundDrawablePadding(5);
				editRecord.setLayoutParams(textParams);
				helpLayout.addView(editRecord);
				
				TextView deleteRecord = new TextView(getSherlockActivity());
				deleteRecord.setText(StringResources.help_delete);
				deleteRecord.setTextColor(Color.parseColor("#FF33b5e5"));
				deleteRecord.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_ab_delete, 0, 0, 0);
				deleteRecord.setCompoundDrawablePadding(5);
				deleteRecord.setLayoutParams(textParams);
				helpLayout.addView(deleteRecord);
				
				// The reminders list gets no details hint; every other list does.
				if(getArguments().getInt("viewId", -1) != 6)
				{
					TextView detailsRecord = new TextView(getSherlockActivity());
					detailsRecord.setText(StringResources.help_details);
					detailsRecord.setTextColor(Color.parseColor("#FF33b5e5"));
					detailsRecord.setLayoutParams(textParams);
					helpLayout.addView(detailsRecord);
				}

				// The count is taken after all generic rows are added and before any list-specific
				// ones. configureList then removes everything from this index on, so the generic
				// rows survive every rebuild.
				helpBaseCount = helpLayout.getChildCount();
				helpScrollView.addView(helpLayout);
				drawerContent.addView(helpScrollView);
			}

			return rootView;
    	} catch(Exception e) { ACRA.getErrorReporter().handleSilentException(e); }
    	// Reached only when building the view threw; the fragment then has no view.
    	return null;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try
        {
        	// The stats listener swaps in the vehicle id that Global reports and rebuilds the list
        	// without headers, so every per-vehicle loader requeries for the new vehicle.
        	Global.setStatsListener(new OnDataChangedListener() {
    			@Override
    			public void onDataChanged(String vehicleId) {
    	    		DiaryListFragment.this.vehicleId = vehicleId;
   	    			configureList(false);
   	    		}
            });
            super.onActivityCreated(savedInstanceState);
        }
    	catch(Exception e)
    	{
    		ACRA.getErrorReporter().handleSilentException(e);
    	}
    }

    @Override
    public void onStart()
    {
    	// Detaches the fuel header left by a previous start, so configureList(true) below can
    	// inflate and add a fresh one. Otherwise the header count would be non-zero and the add
    	// would be skipped.
    	getListView().removeHeaderView(fuelListHeader);
    	// onStart is the only caller that asks for headers. The delete callback and the stats
    	// listener pass false, so the headers are not duplicated or rebuilt.
    	configureList(true);
        super.onStart();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
    	try
    	{
    		// "enableQuickAction" is stored as an integer string and turned into a boolean by
    		// Global.intToBoolean. A missing or non-numeric value makes parseInt throw, and the
    		// catch below reports it silently.
    		if (Global.intToBoolean(Integer.parseInt(Global.getProperty("enableQuickAction"))))
    		{
    		    // The popup's entries are added again on every tap, in order: the toggle or view
    		    // entry (if any), then edit, then delete.
    		    quickActions.f();
	            quickActions.a(id);
	            // Reminders get the toggle entry, labelled from the checkbox's current state. A
	            // checked reminder offers Disable with the cancel icon, and an unchecked one
	            // offers Enable with the done icon.
	            if (getArguments().getInt("viewId", -1) == 6)
	            {
	            	CheckedTextView checkBox = (CheckedTextView) v.findViewById(DriverDiaryViewIds.cbReminders);
	            	checkBox.setDuplicateParentStateEnabled(true);
	            	
	            	if(checkBox.isChecked())
	            	{
	            		toggleReminderAction.a("Disable");
	            		toggleReminderAction.a(getResources().getDrawable(DrawableIds.ic_ab_cancel));
	            	}
	            	else
	            	{
	            		toggleReminderAction.a("Enable");
	            		toggleReminderAction.a(getResources().getDrawable(DrawableIds.ic_ab_done));
	            	}
	            	
	            	// Only the reminders branch passes the tapped position to quickActions. That
	            	// branch is also the only one whose later action needs to find the row's view
	            	// again.
	            	quickActions.c(position);
	            	quickActions.a(toggleReminderAction);
	            } else {
                    // Driving types, payees and trip types get no view entry. This matches the
                    // non-popup path, where their taps open the editor rather than a
                    // DetailFragment.
                    switch(getArguments().getInt("viewId", -1)) {
                        case 8:
                        case 15:
                        case 17:
                            break;
                        default:
	                        quickActions.a(viewAction);
                    }
	            }
	            // Edit and delete are added for every list, after any toggle or view entry.
	            quickActions.a(editAction);
	            quickActions.a(deleteAction);
	            quickActions.d(2);
	            quickActions.b(v);
    		}
    		else
    		{
    			// Without the popup, the three simple lookup lists (8, 15, 17) open their editor
    			// with the tapped id. Every other list shows a DetailFragment, just as the popup's
    			// view action does.
    			switch (getArguments().getInt("viewId", -1)) {
        		case 8:
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    intent.setClass(getSherlockActivity(), DrivingTypeAddActivity.class);
                    startActivity(intent);
                    break;
        		case 15:
                    Intent payeeIntent = new Intent();
                    payeeIntent.putExtra("id", id);
                    payeeIntent.setClass(getSherlockActivity(), PayeeAddActivity.class);
                    startActivity(payeeIntent);
        			break;
        		case 17:
                    Intent tripTypeIntent = new Intent();
                    tripTypeIntent.putExtra("id", id);
                    tripTypeIntent.setClass(getSherlockActivity(), TripTypeAddActivity.class);
                    startActivity(tripTypeIntent);
                    break;
    			default:
		            // This uses the same replace, fade and back-stack entry "main" as the popup's
		            // view action, so Back returns here the same way from either path.
		            FragmentTransaction ft = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		            DetailFragment detail = DetailFragment.newInstance(id, getArguments().getInt("viewId", -1));
		            ft.replace(DriverDiaryViewIds.flMain, detail, "leftFragment");
		            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		            ft.addToBackStack("main");
		            ft.commit();
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		ACRA.getErrorReporter().handleSilentException(e);
    	}
    }

	public void configureList(Boolean showHeader) {
	    try {
			// Detaching the old adapter first means the list shows no stale rows from another list
			// or vehicle while the new loader runs.
			setListAdapter(null);

			// List-specific help added by an earlier run is removed before it is added again.
			if (helpLayout != null)
				helpLayout.removeViews(helpBaseCount, helpLayout.getChildCount() - helpBaseCount);

			// These row parameters match the generic help rows built in onCreateView: wrap size
			// with an 8-pixel bottom margin.
			LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.setMargins(0, 0, 0, 8);
			// The empty-list text is reset on every run. Parts and expenses then replace it with
			// their own help text.
			TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);
			emptyText.setText(StringResources.add_item);

			// Each case sets the action bar, adds any list-specific help, sets an adapter with no
			// cursor yet, and restarts the loader whose id onCreateLoader and applyCursor
			// recognise for that list.
			switch(getArguments().getInt("viewId", -1)) {
				case 0:
					// Fuel, service, expenses and trips use tab navigation with the custom view
					// shown and no title. All the other lists switch back to standard navigation
					// and show a title.
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					
					actionBar.setDisplayShowCustomEnabled(true);
					actionBar.setDisplayShowTitleEnabled(false);
					actionBar.setTitle("");
					
					// The legend header is built only when showHeader is true, which happens only
					// on calls from onStart.
					if(showHeader) {
						fuelListHeader = LayoutInflater.from(getSherlockActivity()).inflate(Layout.fuel_list_header, null);
						
						ImageView imgAboveAverage = (ImageView)fuelListHeader.findViewById(DriverDiaryViewIds.imgAboveAverage);
						ImageView imgAverage = (ImageView)fuelListHeader.findViewById(DriverDiaryViewIds.imgAverage);
						ImageView imgBelowAverage = (ImageView)fuelListHeader.findViewById(DriverDiaryViewIds.imgBelowAverage);
						ImageView imgExclude = (ImageView)fuelListHeader.findViewById(DriverDiaryViewIds.imgExclude);
						// Multiply filters tint the four legend icons green, yellow, red and
						// white. Multiplying by white leaves the exclude icon's colours unchanged.
						imgAboveAverage.getDrawable().setColorFilter(Color.argb(255, 0, 153, 0), PorterDuff.Mode.MULTIPLY);
						imgAverage.getDrawable().setColorFilter(Color.argb(255, 255, 255, 51), PorterDuff.Mode.MULTIPLY);
						imgBelowAverage.getDrawable().setColorFilter(Color.argb(255, 255, 0, 0), PorterDuff.Mode.MULTIPLY);
						imgExclude.getDrawable().setColorFilter(Color.argb(255, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
						
						// The header is added only when the list has none, with no data object and
						// as not selectable, so tapping it does not reach onListItemClick.
						if (getListView().getHeaderViewsCount() == 0)						
							getListView().addHeaderView(fuelListHeader, null, false);
					}
					
					fuelAdapter = new FuelCursorAdapter(this, getSherlockActivity(), null, 0);
		            setListAdapter(fuelAdapter);
		            // restartLoader, rather than initLoader, makes onCreateLoader build a new
		            // query with the current vehicleId on every run.
		            getLoaderManager().restartLoader(5, null, this);
		            
		            // This is skipped while no vehicle is current ("-1"). The economy string is
		            // parsed with the default-locale NumberFormat and then passed through toString
		            // into a Float. For example, "12,5" in a comma-decimal locale gives 12.5, and
		            // "12" gives a Long that becomes 12.0.
		            if (!vehicleId.equals("-1"))
		            	fuelAverage = Float.parseFloat(NumberFormat.getInstance().parse(Global.calculateEconomyStats(vehicleId)).toString());
					break;
				case 1:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					
					actionBar.setDisplayShowCustomEnabled(true);
					actionBar.setDisplayShowTitleEnabled(false);
					actionBar.setTitle("");
		            
		            serviceAdapter = new ServiceCursorAdapter(this, getSherlockActivity(), null, 0);
		            setListAdapter(serviceAdapter);
		            getLoaderManager().restartLoader(7, null, this);
					break;
				case 2:
					// Parts show their three help texts in the empty view, separated by blank
					// lines, and also as three separate rows in the drawer when help is on.
					emptyText.setText(getString(StringResources.help_parts) + "\r\n\r\n"  + getString(StringResources.help_parts2) + "\r\n\r\n"  + getString(StringResources.help_parts3));
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    			
					actionBar.setDisplayShowCustomEnabled(false);
					actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setTitle(StringResources.parts);
					
					if(preferences.getBoolean("displayHelp", true))
					{
						TextView help = new TextView(getSherlockActivity());
						help.setText(StringResources.help_parts);
						help.setLayoutParams(textParams);
						helpLayout.addView(help);
						
						TextView help2 = new TextView(getSherlockActivity());
						help2.setText(StringResources.help_parts2);
						help2.setLayoutParams(textParams);
						helpLayout.addView(help2);
						
						TextView help3 = new TextView(getSherlockActivity());
						help3.setText(StringResources.help_parts3);
						help3.setLayoutParams(textParams);
						helpLayout.addView(help3);
					}
					
		            String[] fromColumnsParts = new String[] {"name", "number", "qty"};
		            int[] toViewsParts = new int[] { DriverDiaryViewIds.txtpartname, DriverDiaryViewIds.txtpartnumber, DriverDiaryViewIds.txtpartqty };
		            
		            // name, number and qty are mapped in order to part_row's three text views.
		            // Loader 9's projection includes all three columns plus _id, which the adapter
		            // needs.
		            listCursorAdapter = new SimpleCursorAdapter(getSherlockActivity(), Layout.part_row, null, fromColumnsParts, toViewsParts, 0);
		            setListAdapter(listCursorAdapter);
		            getLoaderManager().restartLoader(9, null, this);
					break;
				case 3:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    			
					actionBar.setDisplayShowCustomEnabled(false);
					actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setTitle(StringResources.vehicles);
					
					vehicleAdapter = new VehicleCursorAdapter(this, getSherlockActivity(), null, 0);
	                setListAdapter(vehicleAdapter);
	                getLoaderManager().restartLoader(1, null, this);
					break;
				case 4:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    			
					actionBar.setDisplayShowCustomEnabled(false);
					actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setTitle(StringResources.drivers);
					
					if (preferences.getBoolean("displayHelp", true)) {
						TextView help = new TextView(getSherlockActivity());
						help.setText(StringResources.help_drivers);
						help.setLayoutParams(textParams);
						helpLayout.addView(help);
					}
					
		            String[] fromColumnsDrivers = new String[] {"name"};
		            int[] toViewsDrivers = new int[] { DriverDiaryViewIds.txtDriverTitle };
		            
		            // Unlike the other simple lists, the driver adapter is created with flags 3
		            // instead of 0.
		            listCursorAdapter = new SimpleCursorAdapter(getSherlockActivity(), Layout.driver_row, null, fromColumnsDrivers, toViewsDrivers, 3);
		            setListAdapter(listCursorAdapter);
		            getLoaderManager().restartLoader(3, null, this);
					break;
				case 5:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setDisplayShowCustomEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(true);
					// The title appends the "type" argument in parentheses. That is the same value
					// loader 21 uses as its locationType filter.
					actionBar.setTitle(getString(StringResources.locations) + " (" + getArguments().getString("type") + ")");
					
					if (preferences.getBoolean("displayHelp", true)) {
						TextView help = new TextView(getSherlockActivity());
						help.setText(StringResources.help_locations);
						help.setLayoutParams(textParams);
						helpLayout.addView(help);
					}

		            String[] fromColumnsLocations = new String[] { "name", "address" };
		            int[] toViewsLocations = new int[] { DriverDiaryViewIds.txtLocationName, DriverDiaryViewIds.txtLocationAddress };
		            
		            listCursorAdapter = new SimpleCursorAdapter(getSherlockActivity(), Layout.location_row, null, fromColumnsLocations, toViewsLocations, 0);
		            setListAdapter(listCursorAdapter);
		            getLoaderManager().restartLoader(21, null, this);
					break;
				case 6:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    			
					actionBar.setDisplayShowCustomEnabled(false);
					actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setTitle(StringResources.reminders);
					
					if(preferences.getBoolean("displayHelp", true))
					{
						TextView help = new TextView(getSherlockActivity());
						help.setText(StringResources.help_reminders);
						help.setLayoutParams(textParams);
						helpLayout.addView(help);
						
						TextView help2 = new TextView(getSherlockActivity());
						help2.setText(StringResources.help_reminders2);
						help2.setLayoutParams(textParams);
						helpLayout.addView(help2);
					}
					
					// The red warning header appears only when ServiceReminders reports reminders
					// as disabled and headers were requested. A later run with false leaves any
					// earlier header in place.
					if(!ServiceReminders.remindersEnabled(getSherlockActivity()) && showHeader)
					{
						TextView headerView = new TextView(getSherlockActivity());
						headerView.setTextColor(Color.RED);
						headerView.setText(StringResources.reminders_disabled);
						headerView.setGravity(Gravity.CENTER_HORIZONTAL);
						
						if (getListView().getHeaderViewsCount() == 0)
							getListView().addHeaderView(headerView, null, false);
					}
					
					reminderAdapter = new ReminderCursorAdapter(this, getSherlockActivity(), null, 0);
	                setListAdapter(reminderAdapter);
	                getLoaderManager().restartLoader(25, null, this);
					break;
				case 7:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	    			
					actionBar.setDisplayShowCustomEnabled(false);
					actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setTitle(StringResources.fuel_types);
					
					if(preferences.getBoolean("displayHelp", true))
					{
						TextView help = new TextView(getSherlockActivity());
						help.setText(StringResources.help_fuel_types);
						help.setLayoutParams(textParams);
						helpLayout.addView(help);
					}

		            String[] fromColumnFuelTypes = new String[] { "name", "grade", "octane" };
		            int[] toViewsFuelTypes = new int[] { DriverDiaryViewIds.txtFuelTypeName, DriverDiaryViewIds.txtFuelTypeGrade, DriverDiaryViewIds.txtFuelTypeOctane };
		            
		            listCursorAdapter = new SimpleCursorAdapter(getSherlockActivity(), Layout.fuel_type_row, null, fromColumnFuelTypes, toViewsFuelTypes, 0);
		            setListAdapter(listCursorAdapter);
		            getLoaderManager().restartLoader(13, null, this);
					break;
				case 8:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setDisplayShowCustomEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(StringResources.driving_types);

					if(preferences.getBoolean("displayHelp", true))
					{
						TextView help = new TextView(getSherlockActivity());
						help.setText(StringResources.help_driving_types);
						help.setLayoutParams(textParams);
						helpLayout.addView(help);
					}
	    			
		            String[] fromColumnDrivingType = new String[] { "name" };
		            // simple_list_item_1 provides only android.R.id.text1, so the driving type,
		            // payee and trip type lists bind just the name column.
		            int[] toViewsDrivingType = new int[] { android.R.id.text1 };
		            
		            listCursorAdapter = new SimpleCursorAdapter(getSherlockActivity(), android.R.layout.simple_list_item_1, null, fromColumnDrivingType, toViewsDrivingType, 0);
		            setListAdapter(listCursorAdapter);
		            getLoaderManager().restartLoader(17, null, this);
					break;
				case 9:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
                        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setDisplayShowCustomEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(StringResources.service_types);
					
					if(preferences.getBoolean("displayHelp", true))
					{
						TextView help = new TextView(getSherlockActivity());
						help.setText(StringResources.help_service_types);
						help.setLayoutParams(textParams);
						helpLayout.addView(help);

						TextView help2 = new TextView(getSherlockActivity());
						help2.setText(StringResources.help_service_types2);
						help2.setLayoutParams(textParams);
						helpLayout.addView(help2);
					}
					
					serviceTypeAdapter = new ServiceTypeCursorAdapter(this, getSherlockActivity(), null, 0);
	                setListAdapter(serviceTypeAdapter);
	                getLoaderManager().restartLoader(15, null, this);
					break;
                case 13:
                    // Expenses show their help string in the empty view as well as in the drawer.
                    emptyText.setText(getString(StringResources.help_expenses));
                    if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
                        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                    }
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setTitle("");

                    if (preferences.getBoolean("displayHelp", true)) {
                        TextView help = new TextView(getSherlockActivity());
                        help.setText(StringResources.help_expenses);
                        help.setLayoutParams(textParams);
                        helpLayout.addView(help);
                    }

                    expenseAdapter = new ExpenseCursorAdapter(this, getSherlockActivity(), null, 0);
                    setListAdapter(expenseAdapter);
                    getLoaderManager().restartLoader(11, null, this);
                    break;
                case 14:
                    if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
                        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    }
                    actionBar.setDisplayShowCustomEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setTitle(StringResources.expense_types);

                    if (preferences.getBoolean("displayHelp", true)) {
                        TextView help = new TextView(getSherlockActivity());
                        help.setText(StringResources.help_expense_types);
                        help.setLayoutParams(textParams);
                        helpLayout.addView(help);
                    }

                    // recurInterval is bound to txtExpenseTypeMonths. Loader 19 selects both name
                    // and recurInterval for this mapping.
                    String[] fromColumnExpenseType = new String[] { "name", "recurInterval" };
                    int[] toViewsExpenseType = new int[] { DriverDiaryViewIds.txtExpenseTypeName, DriverDiaryViewIds.txtExpenseTypeMonths };

                    listCursorAdapter = new SimpleCursorAdapter(getSherlockActivity(), Layout.expense_type_row, null, fromColumnExpenseType, toViewsExpenseType, 0);
                    setListAdapter(listCursorAdapter);
                    getLoaderManager().restartLoader(19, null, this);
                    break;
				case 15:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setDisplayShowCustomEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setTitle(StringResources.payees);

					if(preferences.getBoolean("displayHelp", true))
					{
						TextView help = new TextView(getSherlockActivity());
						help.setText(StringResources.help_payees);
						help.setLayoutParams(textParams);
						helpLayout.addView(help);
					}

                    String[] fromColumnPayee = new String[] { "name" };
                    int[] toViewsPayee = new int[] { android.R.id.text1 };

                    listCursorAdapter = new SimpleCursorAdapter(getSherlockActivity(), android.R.layout.simple_list_item_1, null, fromColumnPayee, toViewsPayee, 0);
                    setListAdapter(listCursorAdapter);
                    getLoaderManager().restartLoader(23, null, this);
					break;
				case 16:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
					
					actionBar.setDisplayShowCustomEnabled(true);
					actionBar.setDisplayShowTitleEnabled(false);
					actionBar.setTitle("");
                    if(preferences.getBoolean("displayHelp", true))
                    {
                        TextView help = new TextView(getSherlockActivity());
                        help.setText(StringResources.trips_help);
                        help.setLayoutParams(textParams);
                        helpLayout.addView(help);
                    }
		            // The trip list, like the other dedicated adapters, receives this fragment as
		            // well as the activity.
		            tripAdapter = new TripCursorAdapter(this, getSherlockActivity(), null, 0);
                    setListAdapter(tripAdapter);
                    getLoaderManager().restartLoader(35, null, this);
					break;
				case 17:
					if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
						actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setDisplayShowCustomEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(true);
					actionBar.setTitle(StringResources.trip_types);

					if(preferences.getBoolean("displayHelp", true))
					{
						TextView help = new TextView(getSherlockActivity());
						help.setText(StringResources.help_trip_types);
						help.setLayoutParams(textParams);
						helpLayout.addView(help);
					}

                    String[] fromColumnTripType = new String[] { "name" };
                    int[] toViewsTripType = new int[] { android.R.id.text1 };

                    listCursorAdapter = new SimpleCursorAdapter(getSherlockActivity(), android.R.layout.simple_list_item_1, null, fromColumnTripType, toViewsTripType, 0);
                    setListAdapter(listCursorAdapter);
                    getLoaderManager().restartLoader(37, null, this);
					break;
			}
	    }
	    catch(Exception e)
	    {
	    	ACRA.getErrorReporter().handleSilentException(e);
	    }
	}
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	try
    	{
	    	Uri rootUri = null;
	    	String[] columns = null;
	    	String sortOrder = null;
	    	// Every query starts with deleted=? bound to "0". Each case then appends its
	    	// conditions and arguments in matching order. For example, parts for vehicle "4" give
	    	// "deleted=? AND VehicleId=?" with the arguments "0" and "4".
	    	String where = "deleted=?";
			ArrayList<String> selArgs = new ArrayList<String>();
			selArgs.add("0");
			
			// The odometer property matters only for the fuel sort but is read for every loader.
			// When it is missing, Global reloads the current vehicle to supply it. A non-numeric
			// value throws into the catch below, and no loader is built.
			if (Global.getProperty("odometer") == null)
				Global.loadCurrentVehicle();
			Integer odometer = Integer.parseInt(Global.getProperty("odometer"));

		    // The cases here are loader ids passed by configureList, not viewIds. For example,
		    // loader 9 belongs to viewId 2 (parts).
		    switch (id) {
	       		case 9:
		    		rootUri = PartsColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "name", "number", "qty", "id" };
		    		sortOrder = "name";
		    		where += " AND VehicleId=?";
		    		// The selection argument is the vehicleId field as it stands when the loader
		    		// is created. A later change needs configureList to restart the loader.
		    		selArgs.add(vehicleId);
		    		break;
		    	case 1:
		    		rootUri = VehiclesColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "id", "name", "year", "make", "model", "sold", "odometer", "unitOfMeasure" };
		    		sortOrder = "name";
		    		break;
		    	case 11:
                    rootUri = ExpenseColumns.CONTENT_URI;
                    columns = new String[] { "_id", "cost", "expenseTypeId", "dt", "id" };
                    sortOrder = "dt DESC";
                    where += " AND VehicleId=?";
                    selArgs.add(vehicleId);
                    break;
		    	case 13:
		    		rootUri = FuelTypeColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "name", "grade", "octane", "id" };
		    		sortOrder = "name DESC, octane, grade";
		    		break;
		    	case 3:
		    		rootUri = DriversColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "name", "id" };
		    		sortOrder = "name";
		    		break;
		    	case 17:
		    		rootUri = DrivingTypeColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "name", "id" };
		    		sortOrder = "name";
		    		break;
                case 19:
                    rootUri = ExpenseTypeColumns.CONTENT_URI;
                    columns = new String[] { "_id", "name", "recurInterval", "id" };
                    sortOrder = "name";
                    break;
		    	case 21:
		    		rootUri = LocationsColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "name", "address", "id" };
		    		sortOrder = "name";
		    		// The type filter is added only for a non-empty type, so a fragment made with
		    		// plain newInstance lists locations of every type.
		    		if (!TextUtils.isEmpty(getArguments().getString("type")))
		    		{
		    			where += " AND locationType=?";
		    			selArgs.add(getArguments().getString("type"));
		    		}
		    		break;
		    	case 15:
                    rootUri = ServiceTypeColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "name", "replaceIntervalTime", "replaceIntervalDistance", "inspectIntervalTime", "inspectIntervalDistance", "id", "mfg" };
		    		where += " AND (vehicleId = ? OR vehicleId IS NULL OR vehicleId = '')";
                    // Service types and reminders also include entries with no vehicleId (null or
                    // empty string) alongside the current vehicle's entries. They are sorted by
                    // vehicleId descending, then by name.
                    selArgs.add(vehicleId);
		    		sortOrder = "vehicleId DESC, name";
		    		break;
		    	case 7:
                    rootUri = ServiceColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "miles", "id", "dt" };
		    		sortOrder = "dt DESC";
                    where += " AND VehicleId=?";
                    selArgs.add(vehicleId);
		    		break;
		    	case 25:
                    rootUri = RemindersColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "name", "serviceTypeId", "enabled", "useTime", "useDistance", "vehicleId", "mfg", "id", "intervalTime", "intervalDistance", "oneTime" };
                    where += " AND (vehicleId=? OR vehicleId IS NULL OR vehicleId = '')";
                    selArgs.add(vehicleId);
		    		sortOrder = "vehicleId DESC, name";
		    		break;
		    	case 5:
                    rootUri = FuelColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "id", "miles", "price", "partial", "missed", "exclude", "free", "dt", "distanceId" };
		    		// With odometer 0, fuel entries on the same date are ordered by miles
		    		// descending; with 1, by _id descending. Any other value leaves sortOrder
		    		// null, and the provider's default order applies.
		    		switch (odometer)
		    		{
		    		case 0:
                        sortOrder = "dt DESC, miles DESC";
		    			break;
		    		case 1:
                        sortOrder = "dt DESC, _id DESC";
		    			break;
		    		}
                    where += " AND VehicleId=?";
                    selArgs.add(vehicleId);
		    		break;
		    	case 35:
                    rootUri = TripColumns.CONTENT_URI;
		            columns = new String[] { "_id", "id", "name", "tripTypeId", "startDt", "startMiles", "endDt", "endMiles" };
                    where += " AND vehicleId=?";
                    selArgs.add(vehicleId);
		    		sortOrder = "dt DESC";
		            break;
		    	case 23:
                    rootUri = PayeesColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "name", "id" };
		    		sortOrder = "name";
		    		break;
		    	case 37:
                    rootUri = TripTypeColumns.CONTENT_URI;
		    		columns = new String[] { "_id", "name", "id" };
		    		sortOrder = "name";
		    		break;
		     }
		     
		     // selArgs becomes an array only after every case has appended its values, so the
		     // array length always matches the number of question marks in where.
		     return new CursorLoader(getSherlockActivity(), rootUri, columns, where,  selArgs.toArray(new String[0]), sortOrder);
	 	} catch (Exception e) { ACRA.getErrorReporter().handleSilentException(e); }
		// null is returned only when building the query threw; the error has already been reported
		// through ACRA.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Delivery is handed to applyCursor, which holds the routing by loader id.
		applyCursor(loader, data);
	}
	
	public void applyCursor(final Loader<Cursor> loader, final Cursor data)
	{
		try
		{
			// Dedicated adapters are matched by loader id. Every other id (9, 3, 21, 13, 17, 19,
			// 23, 37) goes to listCursorAdapter, which configureList last assigned for the current
			// list. swapCursor hands back the old cursor without closing it, which suits cursors
			// owned by the loader.
			switch (loader.getId()) {
	    		case 1:
	    			vehicleAdapter.swapCursor(data);
		 			break;
	    		case 7:
	    			serviceAdapter.swapCursor(data);
		 			break;
	    		case 5:
	    			fuelAdapter.swapCursor(data);
		 			break;
	    		case 15:
	    			serviceTypeAdapter.swapCursor(data);
	    			break;
	    		case 25:
	    			reminderAdapter.swapCursor(data);
		 			break;
	    		case 11:
                    expenseAdapter.swapCursor(data);
	    			break;
	    		case 35:
	    			tripAdapter.swapCursor(data);
	    			break;
	    		default:
                    listCursorAdapter.swapCursor(data);
	    	}
		}
		catch (Exception e)
		{
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor before the loader closes it, routed by the same loader ids as
		// applyCursor, so no adapter keeps a closed cursor.
		switch (loader.getId()) {
    		case 1:
    			vehicleAdapter.swapCursor(null);
	 			break;
    		case 7:
    			serviceAdapter.swapCursor(null);
	 			break;
    		case 5:
    			fuelAdapter.swapCursor(null);
	 			break;
    		case 15:
    			serviceTypeAdapter.swapCursor(null);
    			break;
    		case 25:
    			reminderAdapter.swapCursor(null);
	 			break;
    		case 11:
                expenseAdapter.swapCursor(null);
                break;
            case 35:
    			tripAdapter.swapCursor(null);
    			break;
    		default:
                listCursorAdapter.swapCursor(null);
    	}
	}
}
