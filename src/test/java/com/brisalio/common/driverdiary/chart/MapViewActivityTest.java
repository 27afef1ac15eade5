package com.brisalio.common.driverdiary.chart;

import android.content.Intent;

import com.brisalio.driverdiary.AppStart;
import com.google.android.gms.maps.model.j;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

    @Before
    public void data() throws ReflectiveOperationException {
        Records.fresh();
    }

    @Test
    public void exploreFillUps() {
        Records.vehicle("v1", "Alpha");
        Records.location("l1", "Station One", 45.5, -73.6);
        Records.location("l2", "Station Two", 46.0, -74.0);
        Records.fuel("v1", "2013-01-01 10:00:00", 1000, 10, 3.5, "l1", false);
        Records.fuel("v1", "2013-01-15 10:00:00", 1150, 5, 3.4, "l2", true);
        Records.fuel("v1", "2013-02-01 10:00:00", 1300, 5, 3.7, "l1", false);
        Records.fuel("v1", "2013-02-15 10:00:00", 1500, 10, 3.6, null, false);
        MapViewFillUpActivity a = Robolectric.buildActivity(MapViewFillUpActivity.class).setup().visible().get();
        AppStart.settle();
        for (j m : a.map.markers) System.out.println("marker " + m.a() + " | " + m.b() + " | " + m.options.position.latitude);
        System.out.println("camera " + (a.map.camera == null ? null : a.map.camera.target + " " + a.map.camera.zoom));
    }

    @Test
    public void exploreTrip() {
        Records.vehicle("v1", "Alpha");
        Records.location("l1", "Home", 45.5, -73.6);
        Records.location("l2", "Shop", 45.6, -73.7);
        Records.location("l3", "Office", 45.7, -73.8);
        Records.trip("t1", "v1", "2013-01-01 10:00:00", "2013-01-01 12:30:00", 1000, 1040.0);
        Records.stop("t1", "l1", "2013-01-01 10:00:00");
        Records.stop("t1", "l2", "2013-01-01 11:00:00");
        Records.stop("t1", "l3", "2013-01-01 12:30:00");
        Records.trip("t2", "v1", "2013-01-02 10:00:00", "2013-01-02 12:30:00", 1040, 1050.0);
        Records.stop("t2", "l3", "2013-01-02 10:00:00");
        Records.stop("t2", "l1", "2013-01-02 12:30:00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapViewTripActivity.class).putExtra("tripId", "t1");
        MapViewTripActivity a = Robolectric.buildActivity(MapViewTripActivity.class, intent).setup().visible().get();
        AppStart.settle();
        for (j m : a.map.markers) System.out.println("marker " + m.a() + " | " + m.b() + " | " + m.options.position.latitude);
        for (PolylineOptions p : a.map.polylines) System.out.println("line " + p);
        System.out.println("camera " + (a.map.camera == null ? null : a.map.camera.bounds));
    }
}
