/*
 * Fits the map camera, once, to the stops of every trip with a non-empty end date whose location
 * has a latitude. On the first global layout of parentView, it reads all matching coordinates into
 * a bounds builder. It then detaches itself from the view tree observer, so later layouts do not
 * repeat the query. Finally it moves the camera to those bounds with 100 pixels of padding.
 */
package com.brisalio.common.driverdiary.chart;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

class MapViewTripActivity$2
    implements ViewTreeObserver.OnGlobalLayoutListener
{

    final MapViewTripActivity activity;
    final View parentView;

    MapViewTripActivity$2(MapViewTripActivity activity, View view)
    {
        this.activity = activity;
        parentView = view;
    }

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout()
    {
        SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
        Boolean hasLocation = Boolean.valueOf(false);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        String query = "SELECT locations.name, locations.latitude, locations.longitude, locations.address, trip.name AS tripName, " + "trip.startDt, trip.endDt, trip.startMiles, trip.endMiles " + "FROM trip " + "INNER JOIN tripstop ON trip.id = tripstop.tripId " + "INNER JOIN locations ON tripstop.locationId = locations.id " + "WHERE trip.endDt IS NOT NULL AND trip.endDt <> '' AND locations.latitude IS NOT NULL AND locations.latitude <> '' " + "ORDER BY trip.startDt DESC, tripstop.dt";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor != null)
        {
            // The update clause sets hasLocation to true after each row is read, so it stays false
            // only when the cursor returned no rows.
            for(; cursor.moveToNext(); hasLocation = Boolean.valueOf(true))
            {
                // Columns 1 and 2 are latitude and longitude by their place in the SELECT list.
                LatLng location = new LatLng(cursor.getDouble(1), cursor.getDouble(2));
                boundsBuilder.include(location);
            }

            cursor.close();
        }
        // Below API 16 only the older removeGlobalOnLayoutListener exists; both branches detach
        // this same listener.
        if(Build.VERSION.SDK_INT < 16)
        {
            ViewTreeObserver vto = parentView.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener listener = this;
            vto.removeGlobalOnLayoutListener(listener);
        } else
        {
            ViewTreeObserver vto2 = parentView.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener listener2 = this;
            vto2.removeOnGlobalLayoutListener(listener2);
        }
        // LatLngBounds.Builder.build throws when no point was included, so the camera moves only
        // when a row was read.
        if(hasLocation.booleanValue())
        {
            GoogleMap mmap = activity.map;
            mmap.a(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100));
        }
    }
}
