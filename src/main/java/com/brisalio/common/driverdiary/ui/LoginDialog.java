/*
 * Builds the account dialog with three panels: a login form, a logged-in panel and a
 * forgot-password form. onCreateDialog inflates the layout and wires each button and link to a
 * listener that gets this fragment and the panels it must toggle. It picks the starting panel by
 * whether "AccountPrefs" holds "userId". A successful login reaches the LoginCallback either
 * through LoginResultListener or through onResume, which checks the global "loggedIn" flag each
 * time the fragment resumes.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalio.common.driverdiary.DriverDiaryViewIds;
import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.Layout;
import com.brisalio.common.driverdiary.StringResources;

import org.acra.ACRA;

// In fact this class implements a dialog fragment for account settings
public class LoginDialog extends DialogFragment {

    /**
     * Package-visible so that LoginResultListener can fire it. It may be null, and both callers
     * check it before use.
     */
    protected LoginCallback listener;

    private View dialogView;
    private LayoutInflater inflater;
    /**
     * Scratch fields, reassigned for each control as it is wired.
     */
    private Button button;
    private TextView textView;

    /**
     * Set the callback for login result
     * @param listener callback for the login result
     */

    public void setListener(final LoginCallback listener) {
        this.listener = listener;
    }

    /**
     * Instantiate the dialog, passing the arguments to the fragment
     * @return dialog
     */
    public static LoginDialog newInstance() {
        final LoginDialog dialog = new LoginDialog();

        final Bundle args = new Bundle();
        // The dialog takes no parameters, but setting an empty bundle means getArguments returns
        // it rather than null.
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A missing flag counts as not logged in. After firing the callback, the flag is reset to
     * "false", so a later resume does not report the same login twice. The dialog then dismisses
     * itself.
     */
    @Override
    public void onResume() {
        // Check that we've successfully logged in
        if (Global.getProperty("loggedIn") != null && Boolean.parseBoolean(Global.getProperty("loggedIn"))) {

            // Fire the callback
            if (listener != null) {
                listener.onResult(true);
            }

            // Reset the flag
            Global.setProperty("loggedIn", "false");
            this.dismiss();
        }
        super.onResume();
    }

    @Override public Dialog onCreateDialog(final Bundle savedInstanceState) {

        try {

            final Dialog d = super.onCreateDialog(savedInstanceState);
            d.setCancelable(true);
            d.setCanceledOnTouchOutside(true);

            // Check if user is already logged in, and update the UI appropriately
            final SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences(
                    "AccountPrefs", Context.MODE_PRIVATE);

            // The layout is inflated with no parent; AlertDialog.setView attaches it below.
            inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogView = inflater.inflate(Layout.dialog_login, null);
            final TextView txtUsername = (TextView) dialogView.findViewById(DriverDiaryViewIds.txtDialogAccountUsername);
            final TextView txtPw = (TextView) dialogView.findViewById(DriverDiaryViewIds.txtDialogAccountPassword);
            final TextView txtEmail = (TextView) dialogView.findViewById(DriverDiaryViewIds.txtAccountForgotUsername);
            final LinearLayout llLogin = (LinearLayout) dialogView.findViewById(DriverDiaryViewIds.llAccountLogin);
            final LinearLayout llLoggedin = (LinearLayout) dialogView.findViewById(DriverDiaryViewIds.llAccountLoggedin);
            final LinearLayout llForgotPw = (LinearLayout) dialogView.findViewById(DriverDiaryViewIds.llForgotPw);

            // One field is pointed at four buttons in turn. Each listener captures the fragment
            // and the panels it toggles, not the button, so reassigning the field does not affect
            // listeners already set.
            button = (Button) dialogView.findViewById(DriverDiaryViewIds.btnDialogAccountUpdate);
            button.setOnClickListener(new OpenAccountListener(this));

            button = (Button) dialogView.findViewById(DriverDiaryViewIds.btnDialogAccountLogout);
            button.setOnClickListener(new LogoutClickListener(this, llLogin, llLoggedin, llForgotPw));

            button = (Button) dialogView.findViewById(DriverDiaryViewIds.btnDialogAccountLogin);
            button.setOnClickListener(new LoginClickListener(this, txtUsername, txtPw, llLogin, llLoggedin, llForgotPw));

            button = (Button) dialogView.findViewById(DriverDiaryViewIds.btnAccountRetrievePw);
            button.setOnClickListener(new ForgotPasswordClickListener(this, txtEmail, llLogin, llForgotPw));

            textView = (TextView) dialogView.findViewById(DriverDiaryViewIds.txtAccountCreate);
            textView.setOnClickListener(new CreateAccountClickListener(this));

            textView = (TextView) dialogView.findViewById(DriverDiaryViewIds.txtAccountForgotPw);
            textView.setOnClickListener(new ShowForgotPasswordListener(this, llLogin, llForgotPw));

            /*If we are logged in, hide the login form, and show the logout option*/
            if (sharedPreferences.contains("userId")) {
                // Any stored userId, whatever its value, means logged in. The forgot-password
                // panel is not touched here and keeps the visibility the layout gives it.
                llLogin.setVisibility(View.GONE);
                llLoggedin.setVisibility(View.VISIBLE);
            } else {
                llLogin.setVisibility(View.VISIBLE);
                llLoggedin.setVisibility(View.GONE);
            }

            // The inflated view is the whole body and no dialog buttons are added, so every action
            // goes through the wired views.
            return new AlertDialog.Builder(getActivity()).setTitle(
                    StringResources.brisalio_account_title).setView(dialogView).create();
        } catch (Exception e) {
            // Any failure while building is reported silently and the method falls through to
            // return null.
            ACRA.getErrorReporter().handleSilentException(e);
        }
        return null;
    }
}
