/*
 * Walks through the Box account dialog opened from the main menu. The first button press starts
 * OAuthActivity, and its result is fed back to the main activity. The button then reads unlink and
 * an access token is stored in AccountPrefs. A second press clears the token and the shared client
 * and sets the button back to link. The client is cleared first, so the test starts without one.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.helpers.BoxAccount;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLinkDialogTest {

    @Test
    public void aBoxAccountIsLinkedAndUnlinkedFromTheMenu() throws Exception {
        BoxAccount.setClient(null);
        DriverDiary diary = AppStart.open();
        diary.findViewById(R.id.txtMenuMainAccountBox).performClick();
        // Settles after the click so the fragment tagged dialogBox can be found.
        AppStart.settle();
        AccountLinkDialog dialog = (AccountLinkDialog) diary.getSupportFragmentManager().findFragmentByTag("dialogBox");
        Button button = dialog.getView().findViewById(DriverDiaryViewIds.btnAccount);
        SharedPreferences account = diary.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);

        button.performClick();
        Intent signIn = shadowOf(diary).getNextStartedActivity();
        // OAuthActivity is only created, and its result code and intent are passed back by hand,
        // since Robolectric does not deliver results between activities.
        OAuthActivity box = Robolectric.buildActivity(OAuthActivity.class, signIn).create().get();
        shadowOf(diary).receiveResult(signIn, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        assertEquals(diary.getString(StringResources.box_unlink), button.getText().toString());
        assertNotNull(account.getString("BoxAccessToken", null));

        button.performClick();
        // Settles so the unlink work is done before the checks.
        AppStart.settle();
        assertEquals(diary.getString(StringResources.box_link), button.getText().toString());
        assertNull(account.getString("BoxAccessToken", null));
        assertNull(BoxAccount.getClient());
    }
}
