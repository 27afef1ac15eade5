// Stand-in for the AdMob SDK: a banner-sized view that fetches no ad; it shows a small "Ad" label.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private final String adUnitId;
    private AdRequest lastRequest;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        this.adUnitId = adUnitId;
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (size.height * density));
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setText("Ad");
    }

    /** Loads nothing: no ad server is contacted. */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
