package com.brisalio.driverdiary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.security.Security;
import java.util.function.BooleanSupplier;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.junit.rules.ExternalResource;

import stubs.server.StandInServer;

/**
 * Runs the stand-in server (stubs/stubs/server) on 127.0.0.1 for one test: the app's own services and the
 * Edmunds API, reached through the JVM's hosts file and trust store that the pom's surefire argLine names.
 * The app's network tasks are threads that post their results to the main looper: await() lets them land.
 */
public class StandInServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        // Without these the app's requests would leave the machine, or die in threads whose uncaught
        // errors ACRA turns into ever more threads: stop here instead.
        if (System.getProperty("jdk.net.hosts.file") == null || Security.getProvider("Conscrypt") != null) {
            throw new IllegalStateException("surefire's argLine must name the stand-in hosts file and trust store,"
                    + " with -Drobolectric.conscryptMode=OFF");
        }
        try {
            // httpclient 4.1+ needs this of SSLSocketFactory, but android-all's own older copy of the class wins
            if (!Class.forName("org.apache.http.conn.scheme.SchemeSocketFactory").isAssignableFrom(SSLSocketFactory.class)) {
                throw new IllegalStateException("httpclient must match android-all's org.apache.http classes: 4.0.x");
            }
        } catch (ClassNotFoundException e) {
            // httpclient 4.0.x
        }
        server = StandInServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public StandInServer server() {
        return server;
    }

    /** Runs the main looper until the condition holds (10 seconds at most), then once more. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppStart.settle();
    }
}
