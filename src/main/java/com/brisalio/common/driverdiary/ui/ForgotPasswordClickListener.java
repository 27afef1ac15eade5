/*
 * Starts a password retrieval for the email typed into the login dialog's forgot-password panel. A
 * progress dialog is shown first. A PasswordRetriever then gets a ForgotPasswordResultListener
 * that holds both this listener and the progress dialog, so the result handler can dismiss the
 * dialog and reach the panels kept here.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.tasks.PasswordRetriever;

class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginDialog loginDialog;
    final TextView emailView;
    final LinearLayout loginLayout;
    final LinearLayout forgotPasswordLayout;

    ForgotPasswordClickListener(LoginDialog loginDialog, TextView emailView, LinearLayout loginLayout, LinearLayout forgotPasswordLayout) {
        this.loginDialog = loginDialog;
        this.emailView = emailView;
        this.loginLayout = loginLayout;
        this.forgotPasswordLayout = forgotPasswordLayout;
    }

    @Override
    public void onClick(final View view) {

        // Show a progress dialog
        final ProgressDialog progressDialog = ProgressDialog.show(loginDialog.getActivity(), null,
                loginDialog.getString(StringResources.wait), true, false);

        // The email text is read once, at click time. The progress dialog above is indeterminate
        // and not cancelable (true, false), so it stays up until ForgotPasswordResultListener
        // dismisses it.
        final PasswordRetriever passwordResetter = new PasswordRetriever(
                loginDialog.getActivity(),
                null,
                emailView.getText().toString());

        passwordResetter.setCallback(new ForgotPasswordResultListener(this, progressDialog));
        passwordResetter.start();
    }
}
