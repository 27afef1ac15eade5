// Stand-in for Google Analytics v3 under its obfuscated name (the code's com.google.a.a.a.ae, the
// GoogleAnalytics instance): sends nothing; keeps the two switches the code sets.
package com.google.a.a.a;

import android.content.Context;

public class ae {

    private static ae instance;
    private boolean debug;
    private boolean enabled;

    public static synchronized ae a(Context context) {
        if (instance == null) {
            instance = new ae();
        }
        return instance;
    }

    /** Debug/dry-run switch. */
    public void a(boolean on) {
        debug = on;
    }

    /** Analytics on/off switch (the "useAnalytics" setting). */
    public void b(boolean on) {
        enabled = on;
    }
}
