package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.providers.VehiclesColumns;
import com.brisalio.driverdiary.AppStart;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Records and screen reading shared by the list tests. */
final class ListsData {

    private ListsData() {
    }

    /** Inserts a row from name/value pairs and returns its _id. */
    static long insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
    }

    /** The default vehicle "v1" (odometer readings, miles and US gallons) and a second vehicle. */
    static void vehicles(int odometer) {
        insert(VehiclesColumns.CONTENT_URI, "id", "v1", "name", "Wagon", "odometer", odometer, "unitOfMeasure", 0,
                "distanceId", 0, "volumeId", 0, "defaultVehicle", 1);
        insert(VehiclesColumns.CONTENT_URI, "id", "v2", "name", "Van", "odometer", 0, "unitOfMeasure", 0,
                "distanceId", 0, "volumeId", 0);
    }

    /** A fill-up of 10 gallons at $3.00; flags are name/value pairs such as "partial", 1. */
    static long fuel(String id, String vehicleId, double miles, String dt, Object... flags) {
        Object[] pairs = {"id", id, "vehicleId", vehicleId, "miles", miles, "gallons", 10, "price", 3, "cost", 30,
                "dt", dt, "distanceId", 0, "volumeId", 0};
        Object[] all = new Object[pairs.length + flags.length];
        System.arraycopy(pairs, 0, all, 0, pairs.length);
        System.arraycopy(flags, 0, all, pairs.length, flags.length);
        return insert(FuelColumns.CONTENT_URI, all);
    }

    /**
     * Settles the main thread until the list on screen holds this many records. The lists' loaders
     * query on a background thread, so their rows arrive after a while.
     */
    static ListView list(Activity activity, int records) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            AppStart.settle();
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            if (list != null && list.getAdapter() != null
                    && list.getCount() - list.getHeaderViewsCount() == records) {
                layOut(list);
                return list;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("the list never showed " + records + " records");
    }

    /** The texts of the view with this id in each list row, top to bottom (headers give none). */
    static List<String> column(ListView list, int viewId) {
        layOut(list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(viewId);
            if (view != null) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Lays the list out tall enough for every row to have its view. */
    static void layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** Taps the list row at this position (header views count). */
    static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppStart.settle();
    }

    /** Finds the TextView (or CheckedTextView) showing this text under root and clicks it. */
    static void clickText(View root, String text) {
        TextView view = findText(root, text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
    }

    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int count(Uri uri, String where, String... args) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** One column of one row, read back through the provider. */
    static String read(Uri uri, long rowId, String column) {
        return readWhere(uri, "_id", String.valueOf(rowId), column);
    }

    static String readWhere(Uri uri, String key, String keyValue, String column) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {column},
                key + "=?", new String[] {keyValue}, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
