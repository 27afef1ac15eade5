/*
 * Turns numbers into strings rounded to a given scale and parses user text back into numbers, all
 * through one lazily created shared DecimalFormat. Every helper here swallows its errors and
 * returns "0", except parseNumber.
 */
package com.brisalio.common.driverdiary.helpers;

import android.text.TextUtils;

import com.brisalio.common.driverdiary.Global;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

import org.acra.ACRA;

public class NumberFormatter extends Global {
	private static DecimalFormat formatter;

	public static DecimalFormat getFormatter() {
		if (formatter == null)
			formatter = (DecimalFormat) NumberFormat.getInstance();

		return formatter;
	}

	/**
	 * If the rounding mode cannot be applied, such as ROUND_UNNECESSARY on 2.35 at one place, the
	 * ArithmeticException retries with floor and gives 2.3. A null scale or mode fails unboxing
	 * and yields "0".
	 */
	private static String formatScaled(BigDecimal value, Integer decimalPlaces, Integer roundingType) {
		String output = "0";
		try {
			formatter = NumberFormatter.getFormatter();
			formatter.setDecimalSeparatorAlwaysShown(false);
			formatter.setGroupingUsed(false);
			try {
				output = formatter.format(value.setScale(decimalPlaces, roundingType));
			} catch (ArithmeticException e) {
				output = formatter.format(value.setScale(decimalPlaces, BigDecimal.ROUND_FLOOR));
			}
		} catch (Exception e) {

		}
		return output;
	}

	private static String parseNormalized(String value) {
		String normal = "0";
		try {
			formatter = getFormatter();
			// These symbols remain on the shared formatter, so later formatScaled output also uses
			// '.'.
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			formatter.setDecimalFormatSymbols(symbols);
			formatter.setDecimalSeparatorAlwaysShown(false);
			formatter.setGroupingUsed(false);
			Number number = formatter.parse(value);
			normal = number.toString();
		} catch (Exception e) {
		}
		return normal;
	}

	public static String formatString(String value, Integer decimalPlaces, Integer roundingType) {
		String output = "0";
		try {
			BigDecimal bd = new BigDecimal(value);
			output = formatScaled(bd, decimalPlaces, roundingType);
		} catch (Exception e) {
		}
		return output;
	}

	public static String formatDouble(Double value, Integer decimalPlaces, Integer roundingType) {
		String output = "0";
		try {
			// new BigDecimal(double) keeps the exact binary value, for example
			// 0.1000000000000000055…, and setScale then rounds it. A null value yields "0".
			BigDecimal bd = new BigDecimal(value);
			output = formatScaled(bd, decimalPlaces, roundingType);
		} catch (Exception e) {
		}
		return output;
	}

	/**
	 * Parses the value with '.' as decimal separator and returns it as a plain number string
	 */
	public static String normalizeNumber(String value) {
		String normal = "0";
		try {
			normal = parseNormalized(value);
		} catch (Exception e) {

		}
		return normal;
	}

	public static Number parseNumber(String string) {
		Number number = 0;
		try {
			// Empty input and the literal text "null" both read as 0.
			if (TextUtils.isEmpty(string) || string.equals("null")) {
				number = 0;
			} else {
				number = NumberFormat.getNumberInstance().parse(string);
			}
		} catch (ParseException e) {
			// If this fallback fails as well, its NumberFormatException propagates to the caller.
			number = Double.parseDouble(string);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return number;
	}
}
