package com.brisalio.common.driverdiary.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.ChartRangeResources;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Money as the screens show it. The amount (plain '.' notation, as stored) is rounded with a
 * BigDecimal rounding mode, the same int codes NumberFormatter takes, and written in the device
 * locale's currency pattern with the symbol of the currency picked in the settings (the settings
 * key "currency"; its label in the currency array starts with the symbol).
 */
public class CurrencyFormatter {

	/** With the currency's usual fraction digits, e.g. "12.345" with HALF_EVEN (6) gives "$12.34". */
	public static String formatCurrency(String value, int roundingMode) {
		return formatCurrencyRange(value, roundingMode, getFormat().getMaximumFractionDigits());
	}

	/**
	 * With at least the currency's usual fraction digits and at most maxFractionDigits, so a fuel
	 * price keeps its tenths of a cent: "2.459" at 3 gives "$2.459" and "2.5" gives "$2.50". An
	 * empty, null or unreadable amount counts as 0. UNNECESSARY (7) rounds down where digits would
	 * be lost, as in NumberFormatter.
	 */
	public static String formatCurrencyRange(String value, int roundingMode, Integer maxFractionDigits) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(value.trim());
		} catch (Exception e) {
			amount = BigDecimal.ZERO;
		}
		try {
			amount = amount.setScale(maxFractionDigits, roundingMode);
		} catch (ArithmeticException e) {
			amount = amount.setScale(maxFractionDigits, BigDecimal.ROUND_FLOOR);
		}
		DecimalFormat format = getFormat();
		format.setMinimumFractionDigits(Math.min(format.getMinimumFractionDigits(), maxFractionDigits));
		format.setMaximumFractionDigits(maxFractionDigits);
		return format.format(amount);
	}

	private static DecimalFormat getFormat() {
		DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance();
		Context context = Global.getAppContext();
		if (context != null) {
			String key = context.getSharedPreferences(context.getString(StringResources.menu_settings), Context.MODE_PRIVATE).getString("currency", "0");
			String label = Global.lookupArrayValue(ChartRangeResources.currencyValues, ChartRangeResources.currency, key);
			if (!TextUtils.isEmpty(label)) {
				DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
				symbols.setCurrencySymbol(label.split(" ")[0]);
				format.setDecimalFormatSymbols(symbols);
			}
		}
		return format;
	}
}
