/*
 * Computes per-vehicle trip statistics: a list of trips, counts of open and closed trips, and
 * mileage and time totals, extremes and averages, most returned as display strings with "0" as the
 * fallback. Every public static method runs its own query against TripColumns.CONTENT_URI through
 * the application context from Global. Each query keeps only rows whose deleted flag is "0" and
 * whose vehicleId equals the "currentVehicleId" property read at call time. Every method rebuilds
 * the same optional date clause from its startDate and endDate, so a change to the window rule
 * must be repeated in each copy. The mileage methods read startMiles and endMiles, while the
 * duration methods parse startDt and endDt with DateUtils, format Joda periods and report failures
 * silently through ACRA.
 */
package com.brisalio.common.driverdiary.helpers;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.providers.TripColumns;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Chronology;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.acra.ACRA;

/**
 * Has no fields; each method is static and works only from its arguments and what it reads through
 * Global.
 */
public class TripStats extends Global
{
    /**
     * Returns one two-element array per matching trip, holding the id and startDt as the cursor's
     * getString gives them. Open and closed trips are both included, because no endMiles test is
     * applied. Row order is left to the provider since no sort order is passed, and a null cursor
     * yields an empty list rather than null.
     */
    public static List<String[]> listTrips(String startDate, String endDate)
    {
        List<String[]> data = new ArrayList<String[]>();

        // Stays empty when startDate is empty, and endDate is then ignored, so no date filter
        // applies. Otherwise it begins with AND so it can be appended straight after the fixed
        // selection.
        String dateCrit = "";
        if (!TextUtils.isEmpty(startDate))
        {
            if (TextUtils.isEmpty(endDate))
            {
                // Open ended: everything from startDate onwards
                dateCrit += " AND (";
                // The first test keeps a trip that was already under way at startDate, so a trip
                // begun before the window still counts if its endDt is at or after startDate. A
                // row with a NULL endDt cannot pass this test, since BETWEEN against NULL is never
                // true in SQL.
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                // The second test keeps any trip begun strictly after startDate, with no upper
                // limit. The dates are embedded as quoted literals through sqlEscapeString, while
                // deleted and vehicleId travel as selection arguments.
                dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                dateCrit += ")";

            }
            else
            {
                // Bounded: everything between startDate and endDate
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                // Here endDate bounds only the start time. A trip that starts at or before endDate
                // is kept even if it ends well after endDate, and the inclusive >= admits a trip
                // that starts exactly at startDate.
                dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                dateCrit += ")";
            }
        }

        // The selection arguments fill the two placeholders in order: "0" for deleted, then the
        // current vehicle id.
        Cursor cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id", "startDt"}, "deleted=? AND vehicleId=?" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

        // ContentResolver.query can return null; the method then returns the empty list.
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                data.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }

            cursor.close();
        }

        return data;
    }

    /**
     * Counts matching trips that have no endMiles yet, using the row count of an id-only query; a
     * null cursor gives 0.
     */
    public static int countOpenTrips(String startDate, String endDate)
    {
        String dateCrit = "";
        if (!TextUtils.isEmpty(startDate))
        {
            if (TextUtils.isEmpty(endDate))
            {
                // Open ended: everything from startDate onwards
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                dateCrit += ")";

            }
            else
            {
                // Bounded: everything between startDate and endDate
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                dateCrit += ")";
            }
        }

        // An endMiles of NULL marks a trip as open here, and countClosedTrips uses the opposite
        // test. With the same window and vehicle, the two counts therefore add up to the number of
        // rows listTrips returns.
        Cursor cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id"}, "deleted=? AND vehicleId=? AND endMiles IS NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

        int count = 0;

        if (cursor != null)
        {
            count = cursor.getCount();

            cursor.close();
        }

        return count;
    }

    /**
     * Counts matching trips with endMiles recorded. These closed trips are the same rows that
     * every mileage and duration statistic below works over.
     */
    public static int countClosedTrips(String startDate, String endDate)
    {
        String dateCrit = "";
        if (!TextUtils.isEmpty(startDate))
        {
            if (TextUtils.isEmpty(endDate))
            {
                // Open ended: everything from startDate onwards
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                dateCrit += ")";

            }
            else
            {
                // Bounded: everything between startDate and endDate
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                dateCrit += ")";
            }
        }

        Cursor cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id"}, "deleted=? AND vehicleId=? AND endMiles IS NOT NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

        int count = 0;
        if (cursor != null)
        {
            // If moveToFirst returns false the result is empty and count stays 0. Otherwise
            // getCount gives the full row total, whatever the cursor position.
            if (cursor.moveToFirst())
            {
                count = cursor.getCount();
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Adds endMiles minus startMiles across the closed matching trips and formats the total
     * through NumberFormatter. With no rows or a null cursor, the literal "0" is returned instead.
     * Example: trips from 100 to 142.5 and from 200 to 215 give 42.5 + 15 = 57.5 before
     * formatting.
     */
    public static String sumMiles(String startDate, String endDate)
    {
        Float miles = (float) 0;
        String defReturn = "0";

        String dateCrit = "";
        if (!TextUtils.isEmpty(startDate))
        {
            if (TextUtils.isEmpty(endDate))
            {
                // Open ended: everything from startDate onwards
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                dateCrit += ")";

            }
            else
            {
                // Bounded: everything between startDate and endDate
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                dateCrit += ")";
            }
        }

        // Only closed trips are summed, so a trip still in progress adds nothing even if it
        // started inside the window.
        Cursor cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id", "startMiles", "endMiles"}, "deleted=? AND vehicleId=? AND endMiles IS NOT NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

        if (cursor != null)
        {
            // With zero rows the formatter is skipped, so an empty window returns the plain "0"
            // rather than a formatted zero.
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    // Column 2 is endMiles and column 1 is startMiles, following the projection
                    // order. A trip whose readings run backwards adds a negative distance and
                    // lowers the total.
                    miles += (cursor.getFloat(2) - cursor.getFloat(1));
                }

                defReturn = NumberFormatter.formatString(String.valueOf(miles), 1, 1);
            }

            cursor.close();
        }

        return defReturn;
    }

    /**
     * Sums the time span of every closed matching trip and formats the total as day, hour, minute
     * and second parts, such as "1d 2h 5m ". Parts that are zero are left out, and the text ends
     * with a space.
     */
    public static String totalDuration(String startDate, String endDate)
    {
        // This value is returned when there are no rows, the cursor is null, the total is not
        // positive, or an exception is thrown before the text is built.
        String defReturn = "0";

        Cursor cursor = null;

        try
        {
            // Starts at zero so rows can be added with plus. Joda Durations are immutable, so plus
            // returns a new value that must be assigned back.
            Duration totalPeriod = new Duration(Duration.ZERO);
            Period duration;

            String dateCrit = "";
            if (!TextUtils.isEmpty(startDate))
            {
                if (TextUtils.isEmpty(endDate))
                {
                    // Open ended: everything from startDate onwards
                    dateCrit += " AND (";
                    dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                    dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                    dateCrit += ")";

                }
                else
                {
                    // Bounded: everything between startDate and endDate
                    dateCrit += " AND (";
                    dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                    dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                    dateCrit += ")";
                }
            }

            cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id", "startDt", "endDt"}, "deleted=? AND vehicleId=? AND endMiles IS NOT NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        // Column 1 is startDt and column 2 is endDt. The Duration is the
                        // millisecond gap between the two parsed instants, and any exception here
                        // ends the whole method through the catch below.
                        Duration period = new Duration(DateUtils.parseDateTime(cursor.getString(1)), DateUtils.parseDateTime(cursor.getString(2)));

                        totalPeriod = totalPeriod.plus(period);
                    }

                    // Splits the summed milliseconds into days, hours, minutes, seconds and
                    // millis, counted from the current moment because the instant is null.
                    // Example: 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second when no clock
                    // change falls in that span, and prints as "1d 1h 1m 1s ".
                    duration = totalPeriod.toPeriodFrom(null, PeriodType.dayTime());

                    // Text is built only when the span is positive; otherwise the "0" default stands.
                    if (duration != null && duration.toStandardDuration().getMillis() > 0)
                    {
                        // Only days, hours, minutes and seconds are printed, so a sub-second
                        // remainder is dropped. For example, 2h 0m 30s 400ms prints as "2h 30s ".
                        defReturn = (duration.getDays() > 0 ? String.valueOf(duration.getDays()) + "d " : "")
                                + (duration.getHours() > 0 ? String.valueOf(duration.getHours()) + "h "   : "")
                                + (duration.getMinutes() > 0 ? String.valueOf(duration.getMinutes()) + "m "   : "")
                                + (duration.getSeconds() > 0 ? String.valueOf(duration.getSeconds()) + "s "   : "");
                    }
                }

                cursor.close();
            }
        }
        catch (Exception e)
        {
            // Closes the cursor on the failure path, because the close inside the try is skipped
            // once an exception is thrown before it.
            if (cursor != null) cursor.close();

            // The exception is reported without ending the app. Because defReturn is assigned only
            // after every row has been parsed, a parsing failure leaves it at "0".
            ACRA.getErrorReporter().handleSilentException(e);
        }

        return defReturn;
    }

    /**
     * Finds the largest endMiles minus startMiles among the closed matching trips and formats it
     * like sumMiles.
     */
    public static String maxMiles(String startDate, String endDate)
    {
        // Seeded at 0 rather than from the first row, so it can only rise. If every trip's
        // distance is zero or negative, the result is the formatted 0.
        Float maxMiles = 0f;
        String defReturn = "0";

        String dateCrit = "";
        if (!TextUtils.isEmpty(startDate))
        {
            if (TextUtils.isEmpty(endDate))
            {
                // Open ended: everything from startDate onwards
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                dateCrit += ")";

            }
            else
            {
                // Bounded: everything between startDate and endDate
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                dateCrit += ")";
            }
        }

        Cursor cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id", "startMiles", "endMiles"}, "deleted=? AND vehicleId=? AND endMiles IS NOT NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    Float tripMiles = (cursor.getFloat(2) - cursor.getFloat(1));

                    if (tripMiles > maxMiles)
                    {
                        maxMiles = tripMiles;
                    }
                }

                defReturn = NumberFormatter.formatString(String.valueOf(maxMiles), 1, 1);
            }

            cursor.close();
        }

        return defReturn;
    }

    /**
     * Returns the span of the shortest matching trip, formatted like totalDuration.
     */
    public static String shortestDuration(String startDate, String endDate)
    {
        String defReturn = "0";
        Cursor cursor = null;

        try
        {
            Duration shortestPeriod = null;
            Period duration = new Period();
            // Holds the cursor position of the shortest trip seen so far; position 0 is the first
            // row.
            int matchIndex = 0;

            String dateCrit = "";
            if (!TextUtils.isEmpty(startDate))
            {
                if (TextUtils.isEmpty(endDate))
                {
                    // Open ended: everything from startDate onwards
                    dateCrit += " AND (";
                    dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                    dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                    dateCrit += ")";

                }
                else
                {
                    // Bounded: everything between startDate and endDate
                    dateCrit += " AND (";
                    dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                    dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                    dateCrit += ")";
                }
            }

            cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id", "startDt", "endDt"}, "deleted=? AND vehicleId=? AND endMiles IS NOT NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        Duration period = new Duration(DateUtils.parseDateTime(cursor.getString(1)), DateUtils.parseDateTime(cursor.getString(2)));

                        // Only a trip shorter than the one kept so far replaces it
                        if (shortestPeriod != null && !period.isShorterThan(shortestPeriod))
                        {
                            continue;
                        }

                        // Recording the position lets the method rebuild the period later from
                        // that row's own timestamps. Ties keep the earliest row: spans of 40, 25
                        // and 25 minutes leave matchIndex at 1.
                        matchIndex = cursor.getPosition();
                        shortestPeriod = period;
                    }

                    // Builds the Period between the row's actual start and end instants rather
                    // than counting from now, as totalDuration does. The day split therefore
                    // follows the trip's own calendar dates.
                    if (cursor.moveToPosition(matchIndex))
                    {
                        duration = new Period(DateUtils.parseDateTime(cursor.getString(1)), DateUtils.parseDateTime(cursor.getString(2)), PeriodType.dayTime());
                    }

                    // If no row could be revisited, duration is still the one built at the start
                    // of the method, and the span check decides whether "0" is returned.
                    if (duration != null && duration.toStandardDuration().getMillis() > 0)
                    {
                        defReturn = (duration.getDays() > 0 ? String.valueOf(duration.getDays()) + "d " : "")
                                + (duration.getHours() > 0 ? String.valueOf(duration.getHours()) + "h "   : "")
                                + (duration.getMinutes() > 0 ? String.valueOf(duration.getMinutes()) + "m "   : "")
                                + (duration.getSeconds() > 0 ? String.valueOf(duration.getSeconds()) + "s "   : "");
                    }
                }

                cursor.close();
            }
        }
        catch (Exception e)
        {
            if (cursor != null) cursor.close();

            ACRA.getErrorReporter().handleSilentException(e);
        }

        return defReturn;
    }

    /**
     * Finds the smallest endMiles minus startMiles among the closed matching trips and formats it
     * like sumMiles. Unlike maxMiles, the running value is seeded from the first row, so a
     * negative distance can win. Example: distances 12, 4.5 and 30 leave 4.5.
     */
    public static String minMiles(String startDate, String endDate)
    {
        Float minMiles = 0f;
        String defReturn = "0";

        String dateCrit = "";
        if (!TextUtils.isEmpty(startDate))
        {
            if (TextUtils.isEmpty(endDate))
            {
                // Open ended: everything from startDate onwards
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                dateCrit += ")";

            }
            else
            {
                // Bounded: everything between startDate and endDate
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                dateCrit += ")";
            }
        }

        Cursor cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id", "startMiles", "endMiles"}, "deleted=? AND vehicleId=? AND endMiles IS NOT NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

        // Counts the rows read so far. It is 0 only on the first pass, which is when minMiles
        // takes that row's distance as its starting value.
        int inc = 0;
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    Float tripMiles = (cursor.getFloat(2) - cursor.getFloat(1));

                    if (inc == 0)
                    {
                        minMiles = tripMiles;
                    }

                    // On the first pass this test is false, because minMiles has just been set to
                    // tripMiles. After that, only a strictly smaller distance replaces it.
                    if (tripMiles < minMiles)
                    {
                        minMiles = tripMiles;
                    }

                    inc++;
                }

                defReturn = NumberFormatter.formatString(String.valueOf(minMiles), 1, 1);
            }

            cursor.close();
        }

        return defReturn;
    }

    /**
     * Walks the matching trips and keeps one period, replacing it whenever the current row's
     * period is longer. The kept period is then formatted like totalDuration. Any exception yields
     * "0" and is reported through ACRA.
     */
    public static String longestDuration(String startDate, String endDate)
    {
        String defReturn = "0";
        Cursor cursor = null;

        try
        {
            // Null means no row has been read yet, so the test below takes the first trip
            // unconditionally.
            Duration longestPeriod = null;
            Period duration = new Period();

            String dateCrit = "";
            if (!TextUtils.isEmpty(startDate))
            {
                if (TextUtils.isEmpty(endDate))
                {
                    // Open ended: everything from startDate onwards
                    dateCrit += " AND (";
                    dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                    dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                    dateCrit += ")";

                }
                else
                {
                    // Bounded: everything between startDate and endDate
                    dateCrit += " AND (";
                    dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                    dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                    dateCrit += ")";
                }
            }

            cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id", "startDt", "endDt"}, "deleted=? AND vehicleId=? AND endMiles IS NOT NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        Duration period = new Duration(DateUtils.parseDateTime(cursor.getString(1)), DateUtils.parseDateTime(cursor.getString(2)));

                        // isLongerThan is strict, so among equal spans the first one read is kept.
                        // The row position is not recorded because only the span is needed.
                        if (longestPeriod == null || period.isLongerThan(longestPeriod))
                        {
                            longestPeriod = period;
                        }
                    }

                    // longestPeriod is non-null here: getCount() > 0 means the loop ran at least
                    // once, and its first pass always assigns it.
                    duration = longestPeriod.toPeriod((Chronology) null);

                    // Unlike the other duration methods, the Period here comes from toPeriod with
                    // a null chronology and the standard period type. The cast selects the
                    // Chronology overload over the PeriodType one, since a bare null would be
                    // ambiguous.
                    if (duration != null && duration.toStandardDuration().getMillis() > 0)
                    {
                        defReturn = (duration.getDays() > 0 ? String.valueOf(duration.getDays()) + "d " : "")
                                + (duration.getHours() > 0 ? String.valueOf(duration.getHours()) + "h "   : "")
                                + (duration.getMinutes() > 0 ? String.valueOf(duration.getMinutes()) + "m "   : "")
                                + (duration.getSeconds() > 0 ? String.valueOf(duration.getSeconds()) + "s "   : "");
                    }
                }

                cursor.close();
            }
        }
        catch (Exception e)
        {
            if (cursor != null) cursor.close();

            ACRA.getErrorReporter().handleSilentException(e);
        }

        return defReturn;
    }

    /**
     * Averages endMiles minus startMiles over the closed matching trips and formats the result
     * like sumMiles. Example: distances 10, 20 and 45 sum to 75 and average 25.
     */
    public static String averageMiles(String startDate, String endDate)
    {
        Float miles = (float) 0;
        String defReturn = "0";

        String dateCrit = "";
        if (!TextUtils.isEmpty(startDate))
        {
            if (TextUtils.isEmpty(endDate))
            {
                // Open ended: everything from startDate onwards
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                dateCrit += ")";

            }
            else
            {
                // Bounded: everything between startDate and endDate
                dateCrit += " AND (";
                dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                dateCrit += ")";
            }
        }

        Cursor cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id", "startMiles", "endMiles"}, "deleted=? AND vehicleId=? AND endMiles IS NOT NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    miles += (cursor.getFloat(2) - cursor.getFloat(1));
                }

                // The division cannot be by zero, because this branch runs only when getCount() is
                // above zero, and reading the count after the loop does not change it.
                defReturn = NumberFormatter.formatString(String.valueOf(miles / cursor.getCount()), 1, 1);
            }

            cursor.close();
        }

        return defReturn;
    }

    /**
     * Averages the spans of the closed matching trips and formats the mean as totalDuration does.
     * Example: three trips totalling 10,000 ms average 3,333 ms after integer division, which
     * prints as "3s ".
     */
    public static String averageDuration(String startDate, String endDate)
    {
        Duration totalPeriod = new Duration(Duration.ZERO);
        Period duration;
        String defReturn = "0";

        Cursor cursor = null;

        try
        {
            String dateCrit = "";
            if (!TextUtils.isEmpty(startDate))
            {
                if (TextUtils.isEmpty(endDate))
                {
                    // Open ended: everything from startDate onwards
                    dateCrit += " AND (";
                    dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                    dateCrit += " OR (datetime(trip.startDt) > datetime(" + DatabaseUtils.sqlEscapeString(startDate) + "))";
                    dateCrit += ")";

                }
                else
                {
                    // Bounded: everything between startDate and endDate
                    dateCrit += " AND (";
                    dateCrit += "(datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") BETWEEN datetime(trip.startDt) AND datetime(trip.endDt))";
                    dateCrit += " OR (datetime(trip.startDt) >= datetime(" + DatabaseUtils.sqlEscapeString(startDate) + ") AND datetime(trip.startDt) <= datetime(" + DatabaseUtils.sqlEscapeString(endDate) + "))";
                    dateCrit += ")";
                }
            }

            cursor = getAppContext().getContentResolver().query(TripColumns.CONTENT_URI, new String[]{"id", "startDt", "endDt"}, "deleted=? AND vehicleId=? AND endMiles IS NOT NULL" + dateCrit, new String[]{"0", Global.getProperty("currentVehicleId")}, null);

            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    while (cursor.moveToNext())
                    {
                        Duration period = new Duration(DateUtils.parseDateTime(cursor.getString(1)), DateUtils.parseDateTime(cursor.getString(2)));

                        totalPeriod = totalPeriod.plus(period);
                    }

                    // The long division truncates and drops up to count minus one milliseconds.
                    // The mean is then split into day and time fields counted from the current
                    // moment, as in totalDuration.
                    duration = new Duration(totalPeriod.getMillis() / cursor.getCount()).toPeriodFrom(null, PeriodType.dayTime());

                    if (duration != null && duration.toStandardDuration().getMillis() > 0)
                    {
                        defReturn = (duration.getDays() > 0 ? String.valueOf(duration.getDays()) + "d " : "")
                                + (duration.getHours() > 0 ? String.valueOf(duration.getHours()) + "h "   : "")
                                + (duration.getMinutes() > 0 ? String.valueOf(duration.getMinutes()) + "m "   : "")
                                + (duration.getSeconds() > 0 ? String.valueOf(duration.getSeconds()) + "s "   : "");
                    }
                }

                cursor.close();
            }
        }
        catch (Exception e)
        {
            if (cursor != null) cursor.close();

            // Any exception in the try leaves defReturn at "0", since it is set only as the last
            // step, and is reported silently through ACRA.
            ACRA.getErrorReporter().handleSilentException(e);
        }

        return defReturn;
    }
}
