/*
 * Receives the password retrieval result and dismisses the progress dialog before anything else.
 * It then reports success or failure in a MessageDialog shown on the login dialog's fragment
 * manager. Only on success does it bring back the login panel and hide the forgot-password panel.
 * On failure the forgot-password panel stays open with its email field.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.ProgressDialog;
import android.view.View;

import com.brisalio.common.driverdiary.StringResources;
import com.brisalio.common.driverdiary.tasks.PasswordCallback;

class ForgotPasswordResultListener implements PasswordCallback {
    final ForgotPasswordClickListener clickListener;
    final ProgressDialog progressDialog;

    ForgotPasswordResultListener(ForgotPasswordClickListener clickListener, ProgressDialog progressDialog) {
        this.clickListener = clickListener;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onPasswordResult(final Boolean result) {

        progressDialog.dismiss();

        // The result is unboxed here, so it must not be null.
        if (result) {
            MessageDialog.newInstance(StringResources.account_forgot_pw_title,
                    StringResources.account_forgot_pw_success).
                    show(clickListener.loginDialog.getFragmentManager(), null);

            clickListener.loginLayout.setVisibility(View.VISIBLE);
            clickListener.forgotPasswordLayout.setVisibility(View.GONE);
        } else {
            MessageDialog.newInstance(StringResources.account_forgot_pw_title,
                    StringResources.account_forgot_pw_error).
                    show(clickListener.loginDialog.getFragmentManager(), null);
        }
    }
}
