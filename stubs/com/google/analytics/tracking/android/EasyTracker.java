// Stand-in for Google Analytics v3 (EasyTracker): sends nothing; it only notes which activity was
// last started or stopped.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static EasyTracker instance;
    private String lastStarted;
    private String lastStopped;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        lastStarted = activity.getClass().getName();
    }

    public void activityStop(Activity activity) {
        lastStopped = activity.getClass().getName();
    }
}
