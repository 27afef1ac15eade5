/*
 * Checks the fill-up map and the trip map against what the activity's map recorded: markers, their
 * texts, route lines and the camera update. Fill-ups are grouped by location, so each station with
 * live fill-ups gets one marker; the trip map shows only the stops of the trip named by the tripId
 * extra.
 */
package com.brisalio.common.driverdiary.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;

import com.brisalio.common.driverdiary.providers.FuelColumns;
import com.brisalio.common.driverdiary.view.DateRangeSpinner;
import com.brisalio.driverdiary.AppStart;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.j;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fill-up map (chart settings) and the trip map (a trip's detail view, extra tripId). */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

    @Before
    public void data() throws ReflectiveOperationException {
        // Three locations shared by both tests; Shop lies farthest north at 46.0.
        Records.fresh();
        Records.vehicle("v1", "Alpha");
        Records.location("l1", "Home", 45.5, -73.6);
        Records.location("l2", "Shop", 46.0, -74.0);
        Records.location("l3", "Office", 45.7, -73.8);
    }

    @Test
    public void fillUpMapMarksEachStationWithItsFillUps() {
        Records.fuel("v1", "2013-01-01 10:00:00", 1000, 10, 3.7, "l1", false);
        Records.fuel("v1", "2013-01-15 10:00:00", 1150, 5, 3.4, "l2", false);
        Records.fuel("v1", "2013-02-01 10:00:00", 1300, 5, 3.5, "l1", false);
        // A fill-up without a location gets no marker.
        Records.fuel("v1", "2013-02-15 10:00:00", 1500, 10, 3.6, null, false);
        Records.fuel("v1", "2013-03-01 10:00:00", 1700, 10, 3.6, "l3", false);
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        // Marks Office's only fill-up deleted, so Office drops off the map even though its row
        // remains.
        RuntimeEnvironment.getApplication().getContentResolver().update(FuelColumns.CONTENT_URI, deleted, "locationId=?",
                new String[] {"l3"});

        MapViewFillUpActivity map = Robolectric.buildActivity(MapViewFillUpActivity.class).setup().visible().get();
        AppStart.settle();

        List<j> markers = map.map.markers;
        assertEquals(2, markers.size());
        assertEquals("Home", markers.get(0).a());
        // Home has two fill-ups; the last, on Feb 1, supplies the date and the price 3.50 rather
        // than Jan 1's 3.70.
        assertEquals("Last fill-up: 02/01/2013<br />Fill-ups: 2<br />Price: $3.50", markers.get(0).b());
        assertEquals("Shop", markers.get(1).a());
        View window = map.map.infoWindowAdapter.b(markers.get(0));
        // The info window shows the same snippet with each <br /> turned into a line break.
        assertEquals("Last fill-up: 02/01/2013\nFill-ups: 2\nPrice: $3.50",
                ((TextView) window.findViewById(DriverDiaryViewIds.snippet)).getText().toString());
        CameraUpdate camera = map.map.camera;
        // The camera centers on Home's latitude at zoom 11.
        assertEquals(45.5, camera.target.latitude, 0);
        assertEquals(11f, camera.zoom, 0);

        // Calls the listener the date range spinner reports to, as if a custom range were picked;
        // only Shop's Jan 15 fill-up falls inside.
        DateRangeSpinner.mOnDateRangeChangeCompleteListener.onDateRangeChangeComplete(true, "Custom",
                new String[] {"2013-01-10 00:00:00", "2013-01-20 23:59:59"});
        // The same list object is asserted again, so the map's marker list is updated in place
        // rather than swapped.
        assertEquals(1, markers.size());
        assertEquals("Shop", markers.get(0).a());
    }

    @Test
    public void tripMapDrawsTheTripStopsAndRoute() {
        Records.trip("t1", "v1", "2013-01-01 10:00:00", "2013-01-01 12:30:00", 1000, 1040.0);
        Records.stop("t1", "l1", "2013-01-01 10:00:00");
        Records.stop("t1", "l3", "2013-01-01 12:30:00");
        // t2 runs through Shop; its stops must not appear, or Shop's 46.0 would widen the camera
        // bounds.
        Records.trip("t2", "v1", "2013-01-02 10:00:00", "2013-01-02 12:30:00", 1040, 1050.0);
        Records.stop("t2", "l2", "2013-01-02 10:00:00");
        Records.stop("t2", "l1", "2013-01-02 12:30:00");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewTripActivity.class).putExtra("tripId", "t1");
        MapViewTripActivity map = Robolectric.buildActivity(MapViewTripActivity.class, intent).setup().visible().get();
        AppStart.settle();

        List<j> markers = map.map.markers;
        assertEquals(2, markers.size());
        assertEquals("Home (Start)", markers.get(0).a());
        assertEquals("Office (End)", markers.get(1).a());
        // 1040 - 1000 = 40.0 mi, and 10:00 to 12:30 = 2h 30m.
        assertTrue(markers.get(1).b().contains("Distance: 40.0 mi<br />Duration: 2h 30m"));
        PolylineOptions route = map.map.polylines.get(0);
        assertEquals(45.5, route.points.get(0).latitude, 0);
        // The route joins the stops in time order, Home then Office.
        assertEquals(45.7, route.points.get(1).latitude, 0);
        assertEquals(Color.GREEN, route.color);
        assertEquals(45.5, map.map.camera.bounds.southwest.latitude, 0);
        assertEquals(45.7, map.map.camera.bounds.northeast.latitude, 0);
    }
}
