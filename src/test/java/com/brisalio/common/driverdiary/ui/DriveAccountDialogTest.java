/*
 * Links a Google account for Drive through the menu's Drive dialog, then unlinks it. The account
 * chooser that the link button starts is answered by building AccountPicker from that intent and
 * handing its result back to the activity.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.DriveHelper;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;
import com.google.android.gms.common.AccountPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriveAccountDialogTest {

    /** Opens the Google Drive entry of the menu; returns the dialog's button. */
    private static Button openDrive(DriverDiary diary) {
        // Settling commits the DialogFragment shown by the menu click, so the fragment manager can
        // find it by tag.
        diary.findViewById(R.id.txtMenuMainAccountDrive).performClick();
        AppStart.settle();
        DriveAccountDialog dialog = (DriveAccountDialog) diary.getSupportFragmentManager().findFragmentByTag("dialogDrive");
        return dialog.getView().findViewById(DriverDiaryViewIds.btnAccount);
    }

    @Test
    public void aGoogleAccountIsChosenForDriveAndUnlinked() throws Exception {
        // Clears any account left over, so the button starts on "link".
        DriveHelper.clearAccount();
        DriverDiary diary = AppStart.open();
        Button button = openDrive(diary);
        assertEquals(diary.getString(StringResources.drive_link), button.getText().toString());

        button.performClick();
        Intent chooser = shadowOf(diary).getNextStartedActivity();
        // The picker activity built from the chooser intent provides the result code and intent
        // that receiveResult passes back, as if the chooser had returned.
        AccountPicker picker = Robolectric.buildActivity(AccountPicker.class, new Intent(chooser)).create().get();
        shadowOf(diary).receiveResult(chooser, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("user@example.com", DriveHelper.getAccount());

        ((DriveAccountDialog) diary.getSupportFragmentManager().findFragmentByTag("dialogDrive")).dismiss();
        // The dialog is reopened so its button text is set from the now-linked account.
        AppStart.settle();
        button = openDrive(diary);
        assertEquals(diary.getString(StringResources.drive_unlink), button.getText().toString());
        // Unlinking changes the same button's text at once and clears the stored account.
        button.performClick();
        assertEquals(diary.getString(StringResources.drive_link), button.getText().toString());
        assertNull(DriveHelper.getAccount());
    }
}
