// Stand-in for Google Maps (Play services): a fragment that shows a plain "Map" label instead of
// map tiles; getMap() (obfuscated b()) gives its GoogleMap stand-in.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final c map = new c();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xCC, 0xDD, 0xCC));
        view.setTextColor(Color.BLACK);
        view.setText("Map");
        return view;
    }

    public GoogleMap getMap() {
        return map;
    }

    public c b() {
        return map;
    }
}
