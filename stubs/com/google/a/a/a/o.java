// Stand-in for Google Analytics v3 under its obfuscated name (the code's com.google.a.a.a.o, the
// EasyTracker): a(Context) gives the tracker, a(Activity)/b(Activity) are activity start/stop.
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

public class o {

    private final EasyTracker tracker;

    private o(EasyTracker tracker) {
        this.tracker = tracker;
    }

    public static o a(Context context) {
        return new o(EasyTracker.getInstance(context));
    }

    public void a(Activity activity) {
        tracker.activityStart(activity);
    }

    public void b(Activity activity) {
        tracker.activityStop(activity);
    }
}
