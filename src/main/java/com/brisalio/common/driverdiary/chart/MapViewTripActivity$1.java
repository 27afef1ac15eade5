/*
 * Switches the activity's map type to match the text of the chosen spinner item: "Normal" gives
 * GoogleMap type 1, "Hybrid" gives 4 and "Satellite" gives 2. Any other text leaves the type
 * unchanged, and any failure, such as a null map, is reported to ACRA silently.
 */
package com.brisalio.common.driverdiary.chart;

import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;

import org.acra.ACRA;

class MapViewTripActivity$1 implements IcsAdapterView.OnItemSelectedListener{
    final MapViewTripActivity activity;

    MapViewTripActivity$1(MapViewTripActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(IcsAdapterView<?> parent, View selectedItemView, int position, long id)
    {
        try
        {
            // The cast assumes the adapter holds Strings, and the equals checks are
            // case-sensitive.
            String currentMapType = (String)parent.getItemAtPosition(position);
            if(currentMapType.equals("Normal"))
                activity.map.setMapType(1);
            else
            if(currentMapType.equals("Hybrid"))
                activity.map.setMapType(4);
            else
            if(currentMapType.equals("Satellite"))
                activity.map.setMapType(2);
        }
        catch(Exception ex)
        {
            ACRA.getErrorReporter().handleSilentException(ex);
        }
    }

    @Override
    public void onNothingSelected(IcsAdapterView<?> icsadapterview)
    {
    }
}
