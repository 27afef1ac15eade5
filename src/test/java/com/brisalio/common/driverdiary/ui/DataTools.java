package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;

import com.brisalio.driverdiary.AppStart;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helper: the data tools screen (RecordsPreferenceActivity, viewId 12) and waiting for task threads. */
final class DataTools {

    private DataTools() {
    }

    /** A fresh database with a mounted card that holds no app folder (the card outlives a test); AsyncTasks run inline. */
    static void fresh() throws ReflectiveOperationException, IOException {
        AppStart.reset();
        AppStart.runTasksInline();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File app = new File(Environment.getExternalStorageDirectory(), "DriverDiary");
        if (app.exists()) {
            try (Stream<Path> files = Files.walk(app.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** Opens data tools with the intent the menu sends. */
    static RecordsPreferenceActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordsPreferenceActivity.class);
        intent.putExtra("viewId", 12);
        return Robolectric.buildActivity(RecordsPreferenceActivity.class, intent).setup().get();
    }

    /** Taps an entry; returns the intent of the screen it starts. */
    static Intent tap(RecordsPreferenceActivity tools, String key) {
        Preference p = tools.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return shadowOf(tools).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (task threads post their results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", false);
    }

    /** Waits until the screen relaunches the app (as a restore or reset does when done). */
    static void waitForRelaunch(Activity screen) throws InterruptedException {
        waitFor(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && next.hasCategory(Intent.CATEGORY_LAUNCHER);
        });
    }

    /** The table's rows as "id name" texts, sorted (deleted ones included). */
    static List<String> rows(Uri table) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = Screens.resolver().query(table, new String[] {"id", "name"}, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1));
            }
        }
        Collections.sort(rows);
        return rows;
    }
}
