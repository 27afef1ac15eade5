/*
 * Links a Dropbox account from the menu's Dropbox dialog and unlinks it again. Clicking link
 * starts the sign-in activity; the return is acted out by pausing and resuming the main activity.
 * On resume the dialog's button switches to "unlink" and a key is kept in AccountPrefs.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;
import com.dropbox.client2.android.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DropboxAccountDialogTest {

    @Test
    public void aDropboxAccountIsLinkedOnReturnFromSignInAndUnlinked() throws Exception {
        DriverDiary diary = AppStart.open();
        diary.findViewById(R.id.txtMenuMainAccountDropbox).performClick();
        AppStart.settle();
        // Shown from the menu click and committed by settle, so it can be found by its tag.
        DropboxAccountDialog dialog = (DropboxAccountDialog) diary.getSupportFragmentManager().findFragmentByTag("dialogDropbox");
        Button button = dialog.getView().findViewById(DriverDiaryViewIds.btnAccount);
        SharedPreferences account = diary.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        assertEquals(diary.getString(StringResources.dropbox_link), button.getText().toString());

        button.performClick();
        // Creates the sign-in activity from the intent the link button started.
        Robolectric.buildActivity(AuthActivity.class, shadowOf(diary).getNextStartedActivity()).create();
        // The person comes back from Dropbox's sign-in screen
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the main activity acts out coming back from sign-in; the resume is
        // where the link is finished.
        host.callActivityOnPause(diary);
        host.callActivityOnResume(diary);
        // Settling lets the resume's work update the button text.
        AppStart.settle();
        assertEquals(diary.getString(StringResources.dropbox_unlink), button.getText().toString());
        assertNotNull(account.getString("DropboxKey", null));

        // Unlinking clears the stored key and changes the button text back at once.
        button.performClick();
        assertEquals(diary.getString(StringResources.dropbox_link), button.getText().toString());
        assertNull(account.getString("DropboxKey", null));
    }
}
