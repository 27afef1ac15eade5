package com.brisalio.driverdiary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brisalio.common.driverdiary.DriverDiaryDbHelper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Opens the app as a person does: launches DriverDiary and lets its start-up work (StartupTask and the
 * tasks it starts) run to the end. The Pro key app is not installed here, so its licence check refuses.
 * Used by the tests and by the README's start command.
 */
public final class AppStart {

    private AppStart() {
    }

    /**
     * Forgets the database helper that an earlier test left open (the app keeps one in a static field,
     * and Robolectric gives each test a new data folder). Call it before a test that uses the database.
     */
    public static void reset() throws ReflectiveOperationException {
        Field instance = DriverDiaryDbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DriverDiaryDbHelper helper = (DriverDiaryDbHelper) instance.get(null);
        if (helper != null) {
            helper.close();
        }
        instance.set(null, null);
    }

    /** Runs AsyncTasks on the calling thread, so that a test sees their results at once. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static DriverDiary open() throws ReflectiveOperationException {
        reset();
        runTasksInline();
        ActivityController<DriverDiary> controller = Robolectric.buildActivity(DriverDiary.class).setup();
        settle();
        return controller.get();
    }

    /**
     * Runs what the main thread has queued, including work that the queued work posts, and waits for the
     * list loaders, which support-v4 runs on its own threads.
     */
    public static void settle() {
        try {
            waitForLoaders();
        } catch (InterruptedException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitForLoaders() throws InterruptedException, ReflectiveOperationException {
        Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        pool.setAccessible(true);
        ThreadPoolExecutor loaders = (ThreadPoolExecutor) pool.get(null);
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
    }
}
