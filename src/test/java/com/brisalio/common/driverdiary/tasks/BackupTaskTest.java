/*
 * Checks that a BackupTask started without a callback does not call the callback of an earlier
 * task. A first task with a counting callback runs to completion. A callback-free task then runs
 * until the last automatic backup date changes, and the count must still be 1. waitFor idles the
 * main looper between 10 ms sleeps for up to about five seconds and returns quietly on timeout, so
 * the assertions report any failure.
 */
package com.brisalio.common.driverdiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.brisalio.common.driverdiary.helpers.BackupHelper;
import com.brisalio.driverdiary.AppStart;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupTaskTest {

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Turning automatic backup on starts a task without a callback: it must not re-run the last one's (e.g. an import's). */
    @Test
    public void aTaskWithoutCallbackDoesNotReportToAnEarlierTasksCallback() throws Exception {
        AppStart.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        AtomicInteger calls = new AtomicInteger();
        BackupTask first = new BackupTask(app, null, null, "dd_bu_first.ddb2", false, 120, null, true);
        first.setCallback((success, context, fileName, action, message) -> calls.incrementAndGet());
        first.start();
        // Waits for the first task's callback before starting the second, so the two runs do not
        // overlap.
        waitFor(() -> calls.get() == 1);

        // The automatic date before the second task; its change marks that task as done.
        String never = BackupHelper.getLastAutoBackupDate(app);
        new BackupTask(app, null, null, null, true, 120, null, true).start();
        waitFor(() -> !never.equals(BackupHelper.getLastAutoBackupDate(app)));
        // Still 1: another increment would mean the earlier callback ran again.
        assertEquals(1, calls.get());
    }
}
