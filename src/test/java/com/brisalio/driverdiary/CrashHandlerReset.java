package com.brisalio.driverdiary;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Each test's application installs ACRA's crash handler, which hands on to the handler it found: without
 * this reset, the handlers of every earlier test would chain, and one thread dying with an error would
 * start reports in all of them. Registered as a surefire listener in the pom.
 */
public class CrashHandlerReset extends RunListener {

    @Override
    public void testStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }
}
