/*
 * Runs an account login with the username and password typed into the login dialog. It shows an
 * indeterminate, non-cancelable progress dialog and hands that progress dialog and the login
 * dialog's Dialog to an AccountLoginTask. It registers a LoginResultListener built from this
 * object, which reads the layout fields kept here to switch panels after a successful login.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.tasks.AccountLoginTask;

class LoginClickListener implements View.OnClickListener {
    final LoginDialog loginDialog;
    final TextView usernameView;
    final TextView passwordView;
    final LinearLayout loginLayout;
    final LinearLayout loggedInLayout;
    final LinearLayout forgotPasswordLayout;

    LoginClickListener(LoginDialog loginDialog, TextView usernameView, TextView passwordView, LinearLayout loginLayout, LinearLayout loggedInLayout, LinearLayout forgotPasswordLayout) {
        this.loginDialog = loginDialog;
        this.usernameView = usernameView;
        this.passwordView = passwordView;
        this.loginLayout = loginLayout;
        this.loggedInLayout = loggedInLayout;
        this.forgotPasswordLayout = forgotPasswordLayout;
    }

    @Override
    public void onClick(final View view) {

        // Show a progress dialog
        final ProgressDialog progressDialog = ProgressDialog.show(loginDialog.getActivity(),
                null,
                loginDialog.getString(StringResources.logging_in), true, false);

        // Both fields are read once at click time, so edits made while the task runs do not reach
        // it.
        final AccountLoginTask accountLoginTask = new AccountLoginTask(loginDialog.getActivity(), progressDialog,
                loginDialog.getDialog(), usernameView.getText().toString(), passwordView.getText().toString());

        accountLoginTask.setListener(new LoginResultListener(this));
        accountLoginTask.start();
    }
}
