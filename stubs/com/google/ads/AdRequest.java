// Stand-in for the AdMob SDK: an ad request; a(String) adds a test device (a = the emulator).
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    public static final String a = "TEST_EMULATOR";

    final Set<String> testDevices = new HashSet<String>();

    public void a(String device) {
        testDevices.add(device);
    }
}
