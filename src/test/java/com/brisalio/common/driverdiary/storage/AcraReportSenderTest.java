/*
 * Raises a silent exception through ACRA and waits until StandInServerRule has recorded a crash
 * report whose stack trace holds the exception's message. It then checks two fields of that
 * report. report() scans every recorded report each time it is called.
 */
package com.brisalio.common.driverdiary.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brisalio.driverdiary.StandInServerRule;

import java.util.Map;

import org.acra.ACRA;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Crash reports: Global registers AcraReportSender, which posts each report to the service's PushAcra. */
@RunWith(RobolectricTestRunner.class)
public class AcraReportSenderTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void silentExceptionReachesPushAcraWithJsonDates() throws Exception {
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("odometer went \"backwards\""));
        StandInServerRule.await(() -> report() != null);

        Map<String, Object> report = report();
        assertEquals("true", report.get("IS_SILENT"));
        // USER_APP_START_DATE must be in the /Date(millis+0000)/ form, e.g.
        // /Date(1718445600000+0000)/, rather than plain date text.
        assertTrue(String.valueOf(report.get("USER_APP_START_DATE")).matches("/Date\\(\\d+\\+0000\\)/"));
    }

    /** The report of this test's exception, among those the app may send besides. */
    private Map<String, Object> report() {
        for (Map<String, Object> report : server.server().sync.crashReports()) {
            // The escaped quotes are matched literally, so the stack trace must keep them as
            // written.
            if (String.valueOf(report.get("STACK_TRACE")).contains("odometer went \"backwards\"")) {
                return report;
            }
        }
        return null;
    }
}
