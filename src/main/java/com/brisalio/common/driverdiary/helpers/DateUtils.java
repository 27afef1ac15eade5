package com.brisalio.common.driverdiary.helpers;

import android.content.Context;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

import java.text.ParseException;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Dates as the database stores them: "yyyy-MM-dd HH:mm:ss" text in the device's time zone, read
 * and written through Joda-Time. Display styles (the int codes the screens pass):
 * 0 short date, 2 long date and time, 4 file-name stamp, 5 stored form, 10 short date and time;
 * the short and long date patterns are the "shortDate"/"longDate" settings.
 * Several names are kept for one purpose because the screens call them so; each extra name is a
 * one-line delegate.
 */
public class DateUtils {

	public static final String STORED_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final DateTimeFormatter STORED = DateTimeFormat.forPattern(STORED_PATTERN);
	// Reads the stored form, the same without seconds, a date alone (date pickers), or ISO 8601
	// with an offset (crash report dates).
	private static final DateTimeFormatter PARSER = new DateTimeFormatterBuilder().append(null, new DateTimeParser[] {
			STORED.getParser(), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").getParser(),
			DateTimeFormat.forPattern("yyyy-MM-dd").getParser(), ISODateTimeFormat.dateTimeParser().getParser() }).toFormatter();
	// Preset chart ranges: "This Month", "Last Year", "Last 30 Days", "Last 3 Months", ...
	private static final Pattern RANGE = Pattern.compile("(This|Last) ?(\\d*) (Day|Week|Month|Year)s?");
	private static final Random RANDOM = new Random();

	// Now
	public static DateTime now() { return new DateTime(); }
	public static DateTime getNow() { return now(); }
	public static String getCurrentDateTime() { return now().toString(STORED); }
	public static String getCurrentDate() { return getCurrentDateTime(); }
	public static String currentDate() { return getCurrentDateTime(); }
	public static String getCurrentTimestamp() { return getCurrentDateTime(); }
	public static String currentTimestamp() { return getCurrentDateTime(); }
	public static String getTimestamp() { return getCurrentDateTime(); }
	public static String nowStored() { return getCurrentDateTime(); }
	public static String currentDateString() { return getCurrentDateTime(); }

	// Stored text to a date
	public static DateTime parseDate(String stored) { return PARSER.parseDateTime(stored); }
	public static DateTime parseDateTime(String stored) { return parseDate(stored); }
	public static DateTime toDateTime(String stored) { return parseDate(stored); }
	/** The stored wall-clock time read as UTC, so that a span between two of them has no DST shift. */
	public static DateTime parseUtcDate(String stored) { return PARSER.withZoneUTC().parseDateTime(stored); }
	public static long parseMillis(String stored) { return parseDate(stored).getMillis(); }
	public static long parseMillisDt(String stored) { return parseMillis(stored); }

	// Picker or preference text ("yyyy-MM-dd HH:mm[:ss]" or "yyyy-MM-dd") to the stored form
	public static String toStoredDate(String picked) { return parseDate(picked).toString(STORED); }
	public static String toStoredFormat(String picked) { return toStoredDate(picked); }
	public static String toStorageDate(String picked) { return toStoredDate(picked); }
	public static String toDatabaseDate(String picked) { return toStoredDate(picked); }

	// Display
	public static String formatDate(Date date, int style) {
		return new DateTime(date).toString(DateTimeFormat.forPattern(stylePattern(style)));
	}

	/** value is read with inputPattern (normally the stored one) and written in the given style. */
	public static String formatDate(String value, int style, String inputPattern) throws ParseException {
		try {
			return formatDate(DateTimeFormat.forPattern(inputPattern).parseDateTime(value).toDate(), style);
		} catch (IllegalArgumentException e) {
			throw new ParseException(String.valueOf(value), 0);
		}
	}

	public static String format(Date date, int style) { return formatDate(date, style); }
	public static String format(String value, int style, String inputPattern) throws ParseException { return formatDate(value, style, inputPattern); }
	public static String formatDateTime(String value, int style, String inputPattern) throws ParseException { return formatDate(value, style, inputPattern); }
	public static String formatStoredDate(String value, int style, String inputPattern) throws ParseException { return formatDate(value, style, inputPattern); }
	public static String formatDateString(String value, int style, String inputPattern) throws ParseException { return formatDate(value, style, inputPattern); }
	public static String convertDate(String value, int style, String inputPattern) throws ParseException { return formatDate(value, style, inputPattern); }
	public static String formatCurrentDate(int style) { return formatDate(new Date(), style); }
	public static String getDateSummary(int style) { return formatCurrentDate(style); }
	public static String getDateString(int style) { return formatCurrentDate(style); }
	public static String getTimestamp(int style) { return formatCurrentDate(style); }

	private static String stylePattern(int style) {
		Context context = Global.getAppContext();
		String shortDate = "MM/dd/yyyy", longDate = "MMMM dd, yyyy";
		if (context != null) {
			android.content.SharedPreferences prefs = context.getSharedPreferences(context.getString(StringResources.menu_settings), Context.MODE_PRIVATE);
			shortDate = prefs.getString("shortDate", shortDate);
			longDate = prefs.getString("longDate", longDate);
		}
		switch (style) {
		case 0: return shortDate;
		case 2: return longDate + " h:mm a";
		case 4: return "yyyyMMdd_HHmmss";
		case 10: return shortDate + " h:mm a";
		default: return STORED_PATTERN;
		}
	}

	/** Letters and digits, e.g. for file names that must not repeat. */
	public static String randomString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder builder = new StringBuilder();
		while (builder.length() < length) {
			builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return builder.toString();
	}

	public static String randomSuffix(int length) { return randomString(length); }
	public static String generateRandomString(int length) { return randomString(length); }

	/**
	 * A chart range label as { start, end } in the stored form, start inclusive and end exclusive.
	 * "This Week/Month/Year" is the current calendar period, "Last Week/Month/Year" the one before,
	 * "Last N Days/Weeks/Months/Years" the N units up to the end of today. "All Dates" and any other
	 * label give null: no date filter.
	 */
	public static String[] getDateRange(String label) {
		Matcher m = RANGE.matcher(label == null ? "" : label);
		if (!m.matches()) {
			return null;
		}
		DateTimeFieldType unit = m.group(3).equals("Day") ? DateTimeFieldType.dayOfMonth() : m.group(3).equals("Week")
				? DateTimeFieldType.weekOfWeekyear() : m.group(3).equals("Month") ? DateTimeFieldType.monthOfYear() : DateTimeFieldType.year();
		DateTime start, end;
		if (m.group(2).length() > 0) {
			end = now().dayOfMonth().roundFloorCopy().plusDays(1);
			start = end.withFieldAdded(unit.getDurationType(), -Integer.parseInt(m.group(2)));
		} else {
			start = now().property(unit).roundFloorCopy().withFieldAdded(unit.getDurationType(), m.group(1).equals("Last") ? -1 : 0);
			end = start.withFieldAdded(unit.getDurationType(), 1);
		}
		return new String[] { start.toString(STORED), end.toString(STORED) };
	}
}
