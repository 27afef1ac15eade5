/*
 * Maps each name to the generated R.array id of the same name; helpers pass these ids to
 * Resources.getStringArray or Global.lookupArrayValue rather than reading R directly.
 */
package com.brisalio.common.driverdiary;

/**
 * String-array resource ids: the unit, currency, theme, backup, chart range and CSV import/export
 * lists in res/values/arrays.xml. Keys ("...Values") and labels run parallel, see
 * Global.lookupArrayValue.
 */
public final class ChartRangeResources {
	public static final int backupFrequency = R.array.backupFrequency;
	public static final int backupFrequencyValues = R.array.backupFrequencyValues;
	public static final int backupOptions = R.array.backupOptions;
	public static final int backupOptionsValues = R.array.backupOptionsValues;
	public static final int chartRange = R.array.chartRange;
	public static final int csvExport = R.array.csvExport;
	public static final int csvExportTables = R.array.csvExportTables;
	/**
	 * Same id as ArrayResources.csvImport.
	 */
	public static final int csvImport = R.array.csvImport;
	public static final int csvImportTables = R.array.csvImportTables;
	public static final int csvImportUris = R.array.csvImportUris;
	public static final int currency = R.array.currency;
	/**
	 * CurrencyFormatter finds the settings key "currency" (default "0") here and takes the
	 * parallel label; the label's text before its first space becomes the currency symbol.
	 */
	public static final int currencyValues = R.array.currencyValues;
	public static final int distance = R.array.distance;
	/**
	 * DiaryImporter.unitId matches a CSV unit against these values exactly, or against the
	 * lowercased labels as a substring either way, and stores Integer.valueOf of the matching
	 * value, so every entry must parse as an int.
	 */
	public static final int distanceValues = R.array.distanceValues;
	public static final int expenseColumns = R.array.expenseColumns;
	public static final int expenseColumnsText = R.array.expenseColumnsText;
	public static final int fuelColumns = R.array.fuelColumns;
	public static final int fuelColumnsText = R.array.fuelColumnsText;
	public static final int odometer = R.array.odometer;
	public static final int odometerValues = R.array.odometerValues;
	public static final int partsColumns = R.array.partsColumns;
	public static final int partsColumnsText = R.array.partsColumnsText;
	public static final int serviceColumns = R.array.serviceColumns;
	public static final int serviceColumnsText = R.array.serviceColumnsText;
	public static final int tableOrder = R.array.tableOrder;
	public static final int theme = R.array.theme;
	public static final int themeValues = R.array.themeValues;
	public static final int unitOfMeasure = R.array.unitOfMeasure;
	public static final int unitOfMeasureValues = R.array.unitOfMeasureValues;
	public static final int volume = R.array.volume;
	/**
	 * Matched the same way as distanceValues, for a fill-up's volume unit.
	 */
	public static final int volumeValues = R.array.volumeValues;
}
