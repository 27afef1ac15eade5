package com.brisalio.common.driverdiary.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.OnDataChangedListener;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.CurrencyFormatter;
import com.brisalio.common.driverdiary.helpers.DateUtils;
import com.brisalio.common.driverdiary.helpers.NumberFormatter;
import com.brisalio.common.driverdiary.providers.ExpenseColumns;
import com.brisalio.common.driverdiary.providers.ExpenseTypeColumns;
import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.ServiceColumns;

import org.acra.ACRA;

/**
 * The Home tab: the current vehicle's summary. Buttons add a fill-up, service or expense, or
 * start a trip; the panels show the next fill-up predicted from the latest fill-ups, and the last
 * fill-up, service and expense. It reloads when the vehicle spinner picks another vehicle.
 */
public class SummaryFragment extends SherlockFragment {

	/** Number of latest fill-ups the next fill-up prediction is taken from. */
	private static final int SAMPLE_SIZE = 5;
	private static final String STORED_DATE = "yyyy-MM-dd HH:mm:ss";

	private View summaryView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		summaryView = inflater.inflate(Layout.fragment_summary, container, false);

		addButton(DriverDiaryViewIds.btnSummaryAddFillUp, FuelAddActivity.class);
		addButton(DriverDiaryViewIds.btnSummaryAddService, ServiceAddActivity.class);
		addButton(DriverDiaryViewIds.btnSummaryAddExpense, ExpenseAddActivity.class);
		addButton(DriverDiaryViewIds.btnSummaryStartTrip, TripAddActivity.class);

		summaryView.findViewById(DriverDiaryViewIds.txtSummaryMPGWhy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.newInstance(StringResources.summary_mpg_help_title, StringResources.summary_mpg_help_text)
						.show(getSherlockActivity().getSupportFragmentManager(), "dialogMpgHelp");
			}
		});
		return summaryView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume, so the fragment on screen gets the spinner's vehicle changes.
		Global.setStatsListener(new OnDataChangedListener() {
			@Override
			public void onDataChanged(String vehicleId) {
				loadSummary();
			}
		});
		loadSummary();
	}

	/**
	 * A new record of the given kind; id -1 means a new one.
	 */
	private void addButton(int buttonId, final Class<?> activity) {
		summaryView.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), activity);
				intent.putExtra("id", -1l);
				startActivity(intent);
			}
		});
	}

	void loadSummary() {
		try {
			String vehicleId = Global.getProperty("currentVehicleId");
			if (TextUtils.isEmpty(vehicleId)) {
				vehicleId = "-1";
			}
			Context context = getSherlockActivity();
			boolean appendTenths = context.getSharedPreferences(getString(StringResources.menu_settings),
					Context.MODE_PRIVATE).getBoolean("appendTenths", true);
			// Fills the economy lists that the last fill-up's economy and the range are read from.
			Global.calculateEconomyStats(vehicleId);

			// Last fill-up
			Cursor cursor = context.getContentResolver().query(FuelColumns.CONTENT_URI,
					new String[] { "id", "dt", "price", "gallons", "cost", "miles" }, "vehicleId=? AND deleted=?",
					new String[] { vehicleId, "0" }, "dt DESC");
			boolean found = cursor != null && cursor.moveToFirst();
			showSection(found, DriverDiaryViewIds.txtSummaryFuelNone, DriverDiaryViewIds.tblLastFillUp);
			if (found) {
				setText(DriverDiaryViewIds.txtSummaryFuelDt, DateUtils.formatDate(cursor.getString(1), 0, STORED_DATE));
				setText(DriverDiaryViewIds.txtSummaryFuelMPGText, Global.formatMpgUnit("", ":"));
				setText(DriverDiaryViewIds.txtSummaryFuelMPG, Global.getEconomyById(cursor.getString(0)));
				setText(DriverDiaryViewIds.txtSummaryFuelPrice,
						CurrencyFormatter.formatCurrencyRange(cursor.getString(2), 1, appendTenths ? 3 : 2));
				setText(DriverDiaryViewIds.txtSummaryFuelGallonsText, Global.formatVolumeUnit("", ":"));
				setText(DriverDiaryViewIds.txtSummaryFuelGallons, NumberFormatter.formatString(cursor.getString(3), 3, 6));
				setText(DriverDiaryViewIds.txtSummaryFuelCost, CurrencyFormatter.formatCurrency(cursor.getString(4), 1));
				setText(DriverDiaryViewIds.txtSummaryFuelMilesText, Global.formatDistanceUnit("", ":"));
				// A manual odometer (1) stores the trip distance; otherwise the distance since the
				// previous fill-up is shown.
				setText(DriverDiaryViewIds.txtSummaryFuelMiles, "1".equals(Global.getProperty("odometer"))
						? cursor.getString(5) : Global.getDistanceDeltaById(cursor.getString(0)));
			}
			if (cursor != null) cursor.close();

			// Last service
			cursor = context.getContentResolver().query(ServiceColumns.CONTENT_URI,
					new String[] { "id", "dt", "cost", "miles" }, "vehicleId=? AND deleted=?",
					new String[] { vehicleId, "0" }, "dt DESC");
			found = cursor != null && cursor.moveToFirst();
			showSection(found, DriverDiaryViewIds.txtSummaryServiceNone, DriverDiaryViewIds.tblSummaryService);
			if (found) {
				setText(DriverDiaryViewIds.txtSummaryServiceDt, DateUtils.formatDate(cursor.getString(1), 0, STORED_DATE));
				setText(DriverDiaryViewIds.txtSummaryServiceCost, CurrencyFormatter.formatCurrency(cursor.getString(2), 1));
				setText(DriverDiaryViewIds.txtSummaryServiceMilesText, Global.formatDistanceUnit("", ":"));
				setText(DriverDiaryViewIds.txtSummaryServiceMiles, NumberFormatter.formatString(cursor.getString(3), 1, 6));
				setText(DriverDiaryViewIds.txtSummaryService, TextUtils.join(", ", Global.getServiceTypeNames(cursor.getString(0))));
			}
			if (cursor != null) cursor.close();

			// Last expense
			cursor = context.getContentResolver().query(ExpenseColumns.CONTENT_URI,
					new String[] { "id", "dt", "cost", "expenseTypeId" }, "vehicleId=? AND deleted=?",
					new String[] { vehicleId, "0" }, "dt DESC");
			found = cursor != null && cursor.moveToFirst();
			showSection(found, DriverDiaryViewIds.txtSummaryExpenseNone, DriverDiaryViewIds.tblSummaryExpense);
			if (found) {
				setText(DriverDiaryViewIds.txtSummaryExpenseDt, DateUtils.formatDate(cursor.getString(1), 0, STORED_DATE));
				setText(DriverDiaryViewIds.txtSummaryExpenseCost, CurrencyFormatter.formatCurrency(cursor.getString(2), 1));
				setText(DriverDiaryViewIds.txtSummaryExpense, cursor.isNull(3) ? ""
						: Global.getNameById(ExpenseTypeColumns.CONTENT_URI, cursor.getString(3)));
			}
			if (cursor != null) cursor.close();

			// Next fill-up: the expected date, the usual distance between fill-ups and the range
			// of a full tank. Each gives the fuel_error_data text while there are too few fill-ups.
			setText(DriverDiaryViewIds.txtSummaryNextFuelDt, Global.getAverageDaysBetweenFillUps(vehicleId, SAMPLE_SIZE));
			setText(DriverDiaryViewIds.txtSummaryNextFuelMilesText, Global.formatDistanceUnit("", ":"));
			setText(DriverDiaryViewIds.txtSummaryNextFuelMiles, Global.getLifetimeEconomy(vehicleId, SAMPLE_SIZE));
			String range = Global.getCostPerDistance(vehicleId, SAMPLE_SIZE);
			if (!range.equals(getString(StringResources.fuel_error_data)) && !range.equals(getString(StringResources.fuel_add_tank))) {
				range = Global.formatDistanceShort(range + " ", "");
			}
			setText(DriverDiaryViewIds.txtSummaryNextFuelRange, getString(StringResources.summary_range) + " " + range);
		} catch (Exception ex) {
			ACRA.getErrorReporter().handleSilentException(ex);
		}
	}

	/**
	 * Shows the table when there is a record, else the "none" text.
	 */
	private void showSection(boolean found, int noneId, int tableId) {
		summaryView.findViewById(noneId).setVisibility(found ? View.GONE : View.VISIBLE);
		summaryView.findViewById(tableId).setVisibility(found ? View.VISIBLE : View.GONE);
	}

	private void setText(int viewId, String text) {
		((TextView) summaryView.findViewById(viewId)).setText(text);
	}
}
