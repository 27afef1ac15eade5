/*
 * Shows one list of records, picked by the "viewId" argument, and sends add and tap actions to the
 * matching add or detail screens. setupAdapter builds the adapter for the viewId and restarts a
 * loader under its own loader id, which is a second numbering (fuel is viewId 0 but loader 5).
 * onCreateLoader turns that loader id into a provider query, and swapAdapterCursor and
 * onLoaderReset hand the cursor to the adapter that owns the id. setupAdapter, onCreateLoader,
 * swapAdapterCursor and onLoaderReset must therefore keep both numberings in step. After each
 * load, message 999 lets a position saved before recreation be shown again, once.
 */
package com.brisalio.common.driverdiary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.OnDataChangedListener;
import com.brisalio.common.driverdiary.R;
import com.brisalio.common.driverdiary.providers.DriversColumns;
import com.brisalio.common.driverdiary.providers.DrivingTypeColumns;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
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

public class RecordListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Position of the row last shown in detail; -1 means none. It is written to the saved state as
     * "curChoice" and read back in onCreate.
     */
    Integer selectedPosition = -1;
    private ViewGroup rootView;
    Global app;
    // Adapters used to display Cursor data
    private SimpleCursorAdapter simpleAdapter;
    private FuelRowAdapter fuelAdapter;
    private VehicleRowAdapter vehicleAdapter;
    private ExpenseRowAdapter expenseAdapter;
    private ReminderRowAdapter reminderAdapter;
    private ServiceTypeRowAdapter serviceTypeAdapter;
    private TripRowAdapter tripAdapter;
    /**
     * Set only by setupAdapter for the fuel list, from the economy figure of the current vehicle.
     */
    Float fuelAverage;
    SharedPreferences prefs;
    private ServiceRowAdapter serviceAdapter;
    /**
     * Starts from the global "currentVehicleId" property and is replaced whenever the stats
     * listener fires. The vehicle-scoped queries bind it as their VehicleId argument, and "-1"
     * skips the fuel average refresh.
     */
    String currentVehicleId;
    /**
     * True only after recreation with saved state. The first 999 message clears it, so later
     * reloads never change the selection by themselves.
     */
    Boolean restoringSelection =false; 
    /**
     * Messages are queued on the handler, so the re-selection runs after swapAdapterCursor has
     * returned and the adapter already holds the new rows. Only what == 999 is acted on.
     */
    @SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After a reload, re-select the position saved before the fragment was recreated.
        	if (!restoringSelection)
        		return;
        	switch (msg.what) {
        	case 999:
        		// With no saved choice (-1) nothing is shown, but the flag is still cleared below,
        		// so the restore is tried only once.
        		if (selectedPosition > -1) {
                showDetailFragment(selectedPosition);
        		}
    			restoringSelection = false;
        		break;
        	}
        }
      };
    @Override
    public void onLoadFinished(Loader data, Object cursor) {
        // The callbacks are raw-typed, so the result arrives as Object and is cast to Cursor here.
        swapAdapterCursor(data, (Cursor) cursor);
    }

    public static RecordListFragment newListInstance(int menuItem) {
        RecordListFragment fragment = new RecordListFragment();
        Bundle args = new Bundle();
        args.putInt("viewId", menuItem);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * "type" is read only by the locations query, where a non-empty value limits the rows to that
     * locationType.
     */
    public static RecordListFragment newTypedInstance(int menuItem,String type) {
        RecordListFragment fragment = new RecordListFragment();
        Bundle args = new Bundle();
        args.putInt("viewId", menuItem);
        args.putString("type", type);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try {
    		// Everything here runs inside one try, so an exception leaves the fields after the
    		// failing step unset, for example prefs and currentVehicleId.
    		app = (Global) getActivity().getApplication();
            // Retain this fragment across configuration changes.
            setRetainInstance(true);

            setHasOptionsMenu(true);
            prefs = getActivity().getSharedPreferences(
        			getString(R.string.menu_settings), Context.MODE_PRIVATE);
            currentVehicleId = Global.getProperty("currentVehicleId");
            if (savedInstanceState != null)
        	{
        	    // Restore last state for checked position.
    	    	restoringSelection = true;
        		// If "curChoice" is absent the position falls back to 0, so the first row would be
        		// re-selected.
        		selectedPosition = savedInstanceState.getInt("curChoice",0);
        }
    	} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
        } 
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	try {
    		inflater.inflate(R.menu.menu_add, menu);
    	} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
        } 
    }
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem menuItem)
    {
    	boolean result = false;
    	// Every add screen opens with id -1 in place of a row id. The method returns true for
    	// menu_add even when the viewId matches no case and nothing is started.
    	if (menuItem.getItemId() == R.id.menu_add)
    	{
			Intent i;
    		// Every add screen is started with id -1 rather than a row id.
    		switch (getArguments().getInt("viewId", -1)) {
	        case 3: // vehicles
				i = new Intent(getActivity(), VehicleAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 4: // drivers
				i = new Intent(getActivity(), DriverAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 5: // locations
				i = new Intent(getActivity(), LocationAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 6: // reminders
				i = new Intent(getActivity(), ReminderAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 0: // fuel
				i = new Intent(getActivity(), FuelAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 7: // fuel types
				i = new Intent(getActivity(), FuelTypeAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 9: // service types
				i = new Intent(getActivity(), ServiceTypeAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 13: // expenses
				i = new Intent(getActivity(), ExpenseAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 14: // expense types
				i = new Intent(getActivity(), ExpenseTypeAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 1: // services
				i = new Intent(getActivity(), ServiceAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 16: // trips
				i = new Intent(getActivity(), TripAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 2: // parts
				i = new Intent(getActivity(), PartAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 8: // driving types
				i = new Intent(getActivity(), DrivingTypeAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 15: // payees
				i = new Intent(getActivity(), PayeeAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
	        case 17: // trip types
				i = new Intent(getActivity(), TripTypeAddActivity.class);
				i.putExtra("id", (long) -1);
				startActivity(i);
				break;
        }
    		result = true;
    	} else {
    		result = super.onOptionsItemSelected(menuItem);
    	}
		return result;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// Stays null if inflation fails, and null is then returned as the fragment's view.
    	ViewGroup vg = null;
    	try {
    		rootView = (ViewGroup) inflater.inflate(
    			R.layout.fragment_list, null);
    		SlidingDrawer sd = (SlidingDrawer) rootView.findViewById(R.id.drawerHelp);
    		// The help drawer in fragment_list is always hidden for record lists.
    		sd.setVisibility(View.GONE);
    		vg = rootView;
    	} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
        } 
		return (vg);
    }

    @SuppressWarnings("unused")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	try {
    		// When the data for a vehicle changes, the adapter is rebuilt and the loader
    		// restarted, so the vehicle-scoped queries run again with the new vehicle id.
    		Global.setStatsListener(new OnDataChangedListener() {
				@Override
				public void onDataChanged(String vehicleId) {
			        currentVehicleId = vehicleId;
					setupAdapter();
				}
    		});
    		// Single choice mode lets setItemChecked in showDetailFragment highlight exactly one
    		// row.
    		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        super.onActivityCreated(savedInstanceState);
    	} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
        } 
     }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	try {
    		Intent j;
    		// Payees, trip types and driving types have no detail pane: a tap opens their add
    		// screen with the row's id to edit it. Every other list shows the detail fragment for
    		// the tapped position.
    		switch (getArguments().getInt("viewId", -1)) {
    		case 15: // payees
    			j = new Intent();
    			j.putExtra("id",id);
    			j.setClass(getSherlockActivity(), PayeeAddActivity.class);
    			startActivity(j);
    			break;
    		case 17: // trip types
    			j = new Intent();
    			j.putExtra("id",id);
    			j.setClass(getSherlockActivity(), TripTypeAddActivity.class);
    			startActivity(j);
    			break;
    		case 8: // driving types
    			j = new Intent();
    			j.putExtra("id",id);
    			j.setClass(getSherlockActivity(), DrivingTypeAddActivity.class);
    			startActivity(j);
    			break;
    		default:
    			showDetailFragment(position);
    		}
    	} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
        } 
    }

    @Override
    public void onStart()
    {
    	// Runs on every start, so each time the fragment becomes visible it gets a fresh adapter
    	// and a restarted loader.
    	setupAdapter();
    	super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", selectedPosition);
    }

    /**
     * Also called from the refresh handler to restore a saved choice, so it must work once the
     * list already has rows. It records the position, checks the row and reads that row's id. It
     * then replaces the right pane with a DetailFragment for that id and the current viewId.
     */
    final void showDetailFragment(int index) {
    	try {
    		selectedPosition = index;
	        // Highlight the selected item and show its details in the right pane.
	        getListView().setItemChecked(index, true);
	        long id = getListView().getItemIdAtPosition(index);
	        DetailFragment details = DetailFragment.newInstance(id, getArguments().getInt("viewId", -1));
	        FragmentManager fm = getFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        ft.replace(R.id.flMainRight, details,"rightFragment");
	        // Adding the transaction to the back stack lets Back bring back the previous
	        // right-pane fragment.
	        ft.addToBackStack("main");
	        ft.commit();
    	} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
        } 
    }
	/**
	 * Each adapter is created with a null cursor; its rows arrive later through onLoadFinished.
	 * restartLoader drops any earlier loader with the same id, so the query is built again with
	 * the current vehicle id. A viewId with no case sets up no adapter at all.
	 */
	public void setupAdapter() {
		try {
			switch (getArguments().getInt("viewId", -1)) {
			case 0: { // fuel
				fuelAdapter = new FuelRowAdapter(this, getActivity(), null, 0);
				setListAdapter(fuelAdapter);
				getLoaderManager().restartLoader(5, null, this);
				
				// fuelAverage is refreshed only when a vehicle is selected; with "-1" it keeps
				// its previous value.
				if (!currentVehicleId.equals("-1")) {
					NumberFormat nf = NumberFormat.getInstance();
					
					// The stats string is parsed with the default locale's NumberFormat and then
					// re-read by Float.parseFloat. For example "8,5" in a locale that uses a comma
					// decimal becomes the Number 8.5, then the text "8.5", then 8.5f.
					fuelAverage = Float.parseFloat(nf.parse(Global.calculateEconomyStats(currentVehicleId)).toString());
				} 
				break;
			}
			case 9: { // service types
				serviceTypeAdapter = new ServiceTypeRowAdapter(this, getActivity(), null, 0);
				setListAdapter(serviceTypeAdapter);
				getLoaderManager().restartLoader(15, null, this);
				break;
			}
			case 4: { // drivers
				String[] fromColumns = {"name"};
				int[] toViews = {R.id.txtDriverTitle};
				// Flag 3 combines CursorAdapter's FLAG_AUTO_REQUERY (1) and
				// FLAG_REGISTER_CONTENT_OBSERVER (2). The other lists pass 0.
				simpleAdapter = new SimpleCursorAdapter(getActivity(), R.layout.driver_row, null, fromColumns, toViews, 3);
				setListAdapter(simpleAdapter);
				getLoaderManager().restartLoader(3, null, this);
				break;
			}
			case 3: { // vehicles
				vehicleAdapter = new VehicleRowAdapter(this, getActivity(), null, 0);
				setListAdapter(vehicleAdapter);
				getLoaderManager().restartLoader(1, null, this);
				break;
			}
			case 5: { // locations
				String[] fromColumns = {"name", "address"};
				int[] toViews = {R.id.txtLocationName, R.id.txtLocationAddress};
				simpleAdapter = new SimpleCursorAdapter(getActivity(), R.layout.location_row, null, fromColumns, toViews, 0);
				setListAdapter(simpleAdapter);
				getLoaderManager().restartLoader(21, null, this);
				break;
			}
			case 13: { // expenses
				expenseAdapter = new ExpenseRowAdapter(this, getActivity(), null, 0);
				setListAdapter(expenseAdapter);
				getLoaderManager().restartLoader(11, null, this);
				
				break;
			}
			case 15: { // payees
				String[] fromColumns = {"name"};
				int[] toViews = {android.R.id.text1}; // The TextView in simple_list_item_1
				simpleAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, fromColumns, toViews, 0);
				setListAdapter(simpleAdapter);
				getLoaderManager().restartLoader(23, null, this);
				break;
			}
			case 6: { // reminders
				reminderAdapter = new ReminderRowAdapter(this, getActivity(), null, 0);
				setListAdapter(reminderAdapter);
				getLoaderManager().restartLoader(25, null, this);
				break;
			}
			case 7: { // fuel types
				String[] fromColumns = {"name", "grade", "octane"};
				int[] toViews = {R.id.txtFuelTypeName, R.id.txtFuelTypeGrade, R.id.txtFuelTypeOctane};
				simpleAdapter = new SimpleCursorAdapter(getActivity(), R.layout.fuel_type_row, null, fromColumns, toViews, 0);
				setListAdapter(simpleAdapter);
				getLoaderManager().restartLoader(13, null, this);
				break;
			}
			case 16: { // trips
				tripAdapter = new TripRowAdapter(this, getActivity(), null, 0);
				setListAdapter(tripAdapter);
				getLoaderManager().restartLoader(35, null, this);
				break;
			}
			case 14: { // expense types
				String[] fromColumns = {"name", "recurInterval"};
				int[] toViews = {R.id.txtExpenseTypeName, R.id.txtExpenseTypeMonths};
				simpleAdapter = new SimpleCursorAdapter(getActivity(), R.layout.expense_type_row, null, fromColumns, toViews, 0);
				setListAdapter(simpleAdapter);
				getLoaderManager().restartLoader(19, null, this);
				break;
			}
			case 1: { // services
				serviceAdapter = new ServiceRowAdapter(this, getActivity(), null, 0);
				setListAdapter(serviceAdapter);
				getLoaderManager().restartLoader(7, null, this);
				break;
			}
			case 17: { // trip types
				String[] fromColumns = {"name"};
				int[] toViews = {android.R.id.text1}; // The TextView in simple_list_item_1
				simpleAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, fromColumns, toViews, 0);
				setListAdapter(simpleAdapter);
				getLoaderManager().restartLoader(37, null, this);
				break;
			}
			case 8: { // driving types
				String[] fromColumns = {"name"};
				int[] toViews = {android.R.id.text1}; // The TextView in simple_list_item_1
				simpleAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, fromColumns, toViews, 0);
				setListAdapter(simpleAdapter);
				getLoaderManager().restartLoader(17, null, this);
				break;
			}
			case 2: { // parts
				String[] fromColumns = {"name", "number", "qty" };
				int[] toViews = {R.id.txtpartname, R.id.txtpartnumber, R.id.txtpartqty};
				simpleAdapter = new SimpleCursorAdapter(getActivity(), R.layout.part_row, null, fromColumns, toViews, 0);
				setListAdapter(simpleAdapter);
				getLoaderManager().restartLoader(9, null, this);
				break;
			}
			}
		} catch (Exception e) {
    		ACRA.getErrorReporter().handleSilentException(e);
        } 
	}
	/**
	 * Builds the query for one loader id. The loader ids handled here must match those used in
	 * setupAdapter, and an id with no case leaves baseUri, projection and sortOrder null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id,
			Bundle bundle) {
    	// This is called when a new Loader needs to be created.
    	Uri baseUri = null;
        String[] projection = null;
        // Every query starts by hiding rows whose deleted flag is not "0". Each case then appends
        // " AND ..." conditions and adds their arguments to argsArray in the same order as the
        // placeholders.
        String selectionClause ="deleted=?";
        String[] selectionArgs = null;
        String sortOrder = null;
        ArrayList<String> argsArray = new ArrayList<String>(); 
	    argsArray.add("0");
        // If the current vehicle has not been loaded into the global properties yet, it is loaded
        // here so the odometer property exists before it is parsed.
        if (Global.getProperty("odometer") == null) {
			Global.loadCurrentVehicle();
		}
	    
		// The odometer property is parsed for every loader id, but only the fuel query uses it.
		Integer odometer = Integer.parseInt(Global.getProperty("odometer"));
        switch (id) 
        {
        	case 1: // vehicles
        	{
        		baseUri = VehiclesColumns.CONTENT_URI;
        		projection = new String[] { "_id", "id",
                        "name", "year",
                        "make", "model",
                        "sold", "odometer",
                        "unitOfMeasure"};
                sortOrder = "name";
                break;
        	}
        	case 3: // drivers
        	{
        		baseUri = DriversColumns.CONTENT_URI;
        		projection = new String[] { "_id", "name",
                        "id" };
                sortOrder = "name";
                break;
        	}
        	case 7: // services
        	{
        		baseUri = ServiceColumns.CONTENT_URI;
        		projection = new String[] { "_id", "miles",
                        "id", "dt"
                     };
        		selectionClause += " AND VehicleId=?";
        		argsArray.add(currentVehicleId);
        		sortOrder = "dt DESC";
                break;
        	}
        	case 23: // payees
        	{
        		baseUri = PayeesColumns.CONTENT_URI;
        		projection = new String[] { "_id", "name", "id" };
        		sortOrder = "name";
                break;
        	}
        	case 37: // trip types
        	{
        		baseUri = TripTypeColumns.CONTENT_URI;
        		projection = new String[] { "_id", "name", "id" };
        		sortOrder = "name";
                break;
	        }
        	case 17: // driving types
        	{
        		baseUri = DrivingTypeColumns.CONTENT_URI;
        		projection = new String[] { "_id", "name", "id" };
        		sortOrder = "name";
                break;
	        }
        	case 15: // service types
        	{
        		baseUri = ServiceTypeColumns.CONTENT_URI;
        		projection = new String[] { "_id", "name",
                         "replaceIntervalTime", "replaceIntervalDistance",
                         "inspectIntervalTime", "inspectIntervalDistance",
                         "id", "mfg"
                         };
        		// Service types belong either to the current vehicle or to no vehicle (NULL or
        		// empty), so entries shared by all vehicles are listed too. The sort groups rows
        		// by vehicleId before name.
        		selectionClause += " AND (vehicleId = ? OR vehicleId IS NULL OR vehicleId = '')";
        		argsArray.add(currentVehicleId);
        		sortOrder = "vehicleId DESC, name";
                break;
        	}
        	case 19: // expense types
        	{
        		baseUri = ExpenseTypeColumns.CONTENT_URI;
        		projection = new String[] { "_id", "name",
                        "recurInterval", "id" };
        		sortOrder = "name";
                break;
        	}
        	case 11: // expenses
        	{
        		baseUri = ExpenseColumns.CONTENT_URI;
        		projection = new String[] { "_id", "cost",
                         "expenseTypeId", "dt", "id"
                         };
        		selectionClause += " AND VehicleId=?";
        		argsArray.add(currentVehicleId);
        		sortOrder = "dt DESC";
                break;
        	}
        	case 9: // parts
        	{
        		baseUri = PartsColumns.CONTENT_URI;
        		projection = new String[] { "_id", "name", "number",
        				"qty", "id"};
        		selectionClause += " AND VehicleId=?";
        		argsArray.add(currentVehicleId);
        		sortOrder = "name";
                break;
        	}
        	case 5: // fuel
        	{
        		baseUri = FuelColumns.CONTENT_URI;
        		projection = new String[] { "_id", "id",
                         "miles", "price",
                         "partial", "missed", "exclude",
	                     "free", "dt", "distanceId"
                         };
      		    // The odometer setting picks the fuel tie-breaker: 0 orders by date then miles, 1
      		    // by date then _id. Any other value leaves sortOrder null, so the provider's
      		    // default order applies.
      		    switch (odometer) {
      		    case 0:
                    sortOrder = "dt DESC, miles DESC";
                    break;
      		    case 1:
                    sortOrder = "dt DESC, _id DESC";
                    break;
      		    default:
      		    	break;
      		    }
        		selectionClause += " AND VehicleId=?";
        		argsArray.add(currentVehicleId);
        		break;
	        }
        	case 21: { // locations
        		baseUri = LocationsColumns.CONTENT_URI;
        		projection = new String[] { "_id", "name", "address", "id" };
        		// When the fragment was created without a "type" argument, as newListInstance
        		// does, every location that is not deleted is listed.
        		if (!TextUtils.isEmpty(getArguments().getString("type")))
        		{
        			selectionClause += " AND locationType=?";
        			argsArray.add(getArguments().getString("type"));
        		}
        		sortOrder = "name";
                break;
        	}
        	case 25: { // reminders
        		baseUri = RemindersColumns.CONTENT_URI;
        		projection = new String[] {
        				"_id",
        				"name",
        				"serviceTypeId",
        				"enabled",
        				"useTime",
        				"useDistance",
        				"vehicleId",
        				"mfg",
        				"id",
        				"intervalTime",
        				"intervalDistance",
        				"oneTime"
        				};
        		// As with service types, reminders for the current vehicle are listed together
        		// with those tied to no vehicle.
        		selectionClause += " AND (vehicleId=? OR vehicleId IS NULL OR vehicleId = '')";
        		argsArray.add(currentVehicleId);
        		sortOrder  = "vehicleId DESC, name";
                break;
        	}
        	case 13: { // fuel types
        		baseUri = FuelTypeColumns.CONTENT_URI;
        		projection = new String[] { "_id", "name", "grade", "octane", "id" };
        		sortOrder = "name DESC, octane, grade";
                break;
        	}
        	case 35: { // trips
        		baseUri = TripColumns.CONTENT_URI;
        		projection = new String[] { "_id", "id", "name", "tripTypeId",
        				"startDt", "startMiles", "endDt", "endMiles" };
        		selectionClause += " AND VehicleId=?";
        		argsArray.add(currentVehicleId);
        		sortOrder = "dt desc";
                break;
        	}
        }
        // The array is built from argsArray in insertion order, so arguments match placeholders
        // left to right. For example, the expenses query gets {"0", currentVehicleId} for
        // "deleted=? AND VehicleId=?".
        String[] args = new String[argsArray.size()];
        selectionArgs = argsArray.toArray(args);
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        return new CursorLoader(getActivity(), baseUri, projection, selectionClause, selectionArgs, sortOrder);
	}
    /**
     * Routes the cursor by loader id to the adapter setupAdapter created for it. Every id not
     * listed (drivers, locations, payees, fuel types, expense types, trip types, driving types and
     * parts) goes to simpleAdapter, which holds whichever of those lists is current.
     */
    public void swapAdapterCursor(Loader<Cursor> loader, Cursor cursor) {
    	switch (loader.getId()) {
    	case 1:
    		vehicleAdapter.swapCursor(cursor);
    		break;
    	case 11:
    		expenseAdapter.swapCursor(cursor);
    		break;
    	case 25:
    		reminderAdapter.swapCursor(cursor);
    		break;
    	case 35:
    		tripAdapter.swapCursor(cursor);
    		break;
    	case 7:
    		serviceAdapter.swapCursor(cursor);
    		break;
    	case 5: 
    		// A reload after an edit or a delete refills the economy cache that the rows read, as
    		// setupAdapter does when the list is built
    		Global.calculateEconomyStats(currentVehicleId);
    		fuelAdapter.swapCursor(cursor);
    		break;
    	case 15: 
    		serviceTypeAdapter.swapCursor(cursor);
    		break;
    	default:
    		simpleAdapter.swapCursor(cursor);
    	}
		// Sent after every load. The handler ignores it unless a saved selection is waiting, so
		// normal reloads leave the selection alone.
		refreshHandler.sendEmptyMessage(999);
    }

	@Override
	public void onLoaderReset(
			Loader loader) {
    	// Null is swapped in so each adapter stops using the cursor the loader is releasing. The
    	// same loader-to-adapter routing as swapAdapterCursor applies.
    	switch (loader.getId()) {
    	case 1:
    		vehicleAdapter.swapCursor((Cursor) null);
    		break;
    	case 11:
    		expenseAdapter.swapCursor((Cursor) null);
    		break;
    	case 25:
    		reminderAdapter.swapCursor((Cursor) null);
    		break;
    	case 35:
    		tripAdapter.swapCursor((Cursor) null);
    		break;
    	case 7:
    		serviceAdapter.swapCursor((Cursor) null);
    		break;
    	case 5: 
    		fuelAdapter.swapCursor((Cursor) null);
    		break;
    	case 15: 
    		serviceTypeAdapter.swapCursor((Cursor) null);
    		break;
    	default:
    		simpleAdapter.swapCursor((Cursor) null);
    	}
	}
}
