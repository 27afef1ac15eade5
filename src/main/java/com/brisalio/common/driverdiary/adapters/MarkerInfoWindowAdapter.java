/*
 * Supplies a custom marker info view: one layout is inflated once in the constructor and reused,
 * with its badge, title and snippet refilled from the marker on every call to b.
 */
package com.brisalio.common.driverdiary.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.d;
import com.google.android.gms.maps.model.j;
import com.brisalio.common.driverdiary.DrawableIds;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Layout;

// A custom InfoWindow
public class MarkerInfoWindowAdapter implements d {
    /**
     * Inflated without a parent and shared by every marker, so each render overwrites what the
     * previous marker showed.
     */
    private final View markerView;

    public MarkerInfoWindowAdapter(Context context) {
    	markerView = LayoutInflater.from(context).inflate(Layout.map_marker_window, null);
    }

    @Override
    public View a(j marker) {
        // Returns null; the content comes from b.
        return null;
    }

    @Override
	public View b(j marker) {
		render(marker, markerView);      
        
        return markerView;
    }

    private void render(j marker, View view) {

        ((ImageView) view.findViewById(DriverDiaryViewIds.badge)).setImageResource(DrawableIds.icon);
 
        // Title and snippet are parsed as HTML, so markup in them is rendered, and a null value
        // clears the field rather than leaving the previous marker's text.
        String title = marker.a();        
        TextView titleUi = ((TextView) view.findViewById(DriverDiaryViewIds.title));
        if (title != null) { 
            titleUi.setText( Html.fromHtml(title) );
        } else {
            titleUi.setText("");
        }
        
        String snippet = marker.b();        
        TextView snippetUi = ((TextView) view.findViewById(DriverDiaryViewIds.snippet));
        if (snippet != null) { 
        	snippetUi.setText( Html.fromHtml(snippet) );
        } else {
        	snippetUi.setText("");            
        }        
    }
}
