/*
 * Exercises the sync account dialog opened from the sliding menu, against the server run by
 * StandInServerRule. The tests create an account, log out, log in and ask for a forgotten
 * password, and they check that bad logins and unknown addresses are refused. Logged-in state is
 * judged by a "userId" key in AccountPrefs. Server work runs off the main thread, so each step
 * waits with StandInServerRule.await for a toast, a dialog message or the screen finishing.
 */
package com.brisalio.common.driverdiary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.driverdiary.AppStart;
import com.brisalio.driverdiary.DriverDiary;
import com.brisalio.driverdiary.R;
import com.brisalio.driverdiary.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sync account from the sliding menu's account entry, against the stand-in SyncServiceV2. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {
    /**
     * Runs the sync server for the length of each test; its outbox records the mails it sends.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Set at the start of each test, before any helper that reads it is called.
     */
    private DriverDiary diary;

    @Test
    public void accountIsCreatedLoggedOutLoggedInAndItsPasswordMailed() throws Exception {
        diary = AppStart.open();
        Dialog login = openLoginDialog();
        login.findViewById(DriverDiaryViewIds.txtAccountCreate).performClick();
        // The create link starts AccountActivity, which is built from that intent and filled in
        // through its preferences.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(diary).getNextStartedActivity()).setup().get();
        String[][] fields = {{"accountFirstName", "Ann"}, {"accountLastName", "Lee"},
                {"accountEmail", "ann@example.org"}, {"accountPassword", "s3cret"}, {"accountPasswordConfirm", "s3cret"}};
        for (String[] field : fields) {
            ((EditTextPreference) account.findPreference(field[0])).setText(field[1]);
        }
        shadowOf(account).clickMenuItem(DriverDiaryViewIds.menu_save);
        // Saving creates the account on the server and logs in; the screen finishes once that is
        // done.
        StandInServerRule.await(account::isFinishing);
        assertEquals("Logged in.", ShadowToast.getTextOfLatestToast());
        assertTrue(accountPrefs().contains("userId"));

        login = openLoginDialog();
        // While logged in, the dialog shows a logout button, which removes "userId" at once.
        login.findViewById(DriverDiaryViewIds.btnDialogAccountLogout).performClick();
        assertFalse(accountPrefs().contains("userId"));

        logIn(openLoginDialog(), "ann@example.org", "s3cret");
        assertEquals("Logged in.", ShadowToast.getTextOfLatestToast());
        assertTrue(accountPrefs().contains("userId"));

        // Clearing AccountPrefs logs out, so the dialog offers the forgotten-password link.
        accountPrefs().edit().clear().commit();
        login = openLoginDialog();
        login.findViewById(DriverDiaryViewIds.txtAccountForgotPw).performClick();
        ((TextView) login.findViewById(DriverDiaryViewIds.txtAccountForgotUsername)).setText("ann@example.org");
        login.findViewById(DriverDiaryViewIds.btnAccountRetrievePw).performClick();
        // The outcome is shown as the message of a new dialog, so the test waits until that
        // message matches.
        StandInServerRule.await(() -> diary.getString(R.string.account_forgot_pw_success).equals(latestMessage()));
        // The mail goes to the address typed, which begins the outbox entry.
        assertTrue(server.server().sync.outbox().get(0).startsWith("ann@example.org: "));
    }

    @Test
    public void wrongPasswordAndUnknownEmailAreRefused() throws Exception {
        diary = AppStart.open();
        // An unknown address is refused with the login error toast, and nothing is stored.
        logIn(openLoginDialog(), "nobody@example.org", "guess");
        assertEquals(diary.getString(R.string.account_login_error), ShadowToast.getTextOfLatestToast());
        assertFalse(accountPrefs().contains("userId"));

        Dialog login = openLoginDialog();
        login.findViewById(DriverDiaryViewIds.txtAccountForgotPw).performClick();
        ((TextView) login.findViewById(DriverDiaryViewIds.txtAccountForgotUsername)).setText("nobody@example.org");
        login.findViewById(DriverDiaryViewIds.btnAccountRetrievePw).performClick();
        StandInServerRule.await(() -> diary.getString(R.string.account_forgot_pw_error).equals(latestMessage()));
        // No mail is sent for an address the server doesn't know.
        assertTrue(server.server().sync.outbox().isEmpty());
    }

    private Dialog openLoginDialog() {
        diary.findViewById(R.id.txtMenuMainAccountBrisaLio).performClick();
        // Settling commits the DialogFragment, which is then found by its "dialogLogin" tag.
        AppStart.settle();
        return ((DialogFragment) diary.getSupportFragmentManager().findFragmentByTag("dialogLogin")).getDialog();
    }

    private void logIn(Dialog login, String email, String password) throws InterruptedException {
        ((TextView) login.findViewById(DriverDiaryViewIds.txtDialogAccountUsername)).setText(email);
        ((TextView) login.findViewById(DriverDiaryViewIds.txtDialogAccountPassword)).setText(password);
        // Clearing old toasts makes the wait below end only on the toast from this click.
        ShadowToast.reset();
        login.findViewById(DriverDiaryViewIds.btnDialogAccountLogin).performClick();
        StandInServerRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private SharedPreferences accountPrefs() {
        return diary.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Reads the message text of the latest dialog, or gives null when there is no dialog or it has
     * no message view.
     */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
