package com.brisalio.common.driverdiary.ui;

import android.view.View;

import com.brisalio.common.driverdiary.tasks.LoginListener;

/**
 * Handles the AccountLoginTask result. Only success changes anything; a failed login leaves the
 * form as it is.
 */
class LoginResultListener implements LoginListener {
    final LoginClickListener clickListener;

    LoginResultListener(LoginClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onLoginResult(final Boolean result) {
        // If this login was successful, then fire the callback to the parent fragment
        if (result) {
            clickListener.loginLayout.setVisibility(View.GONE);
            clickListener.loggedInLayout.setVisibility(View.VISIBLE);
            clickListener.forgotPasswordLayout.setVisibility(View.GONE);

            // Any exception from the callback or from dismiss is ignored. The panels have
            // already been switched.
            try {
                if (clickListener.loginDialog.listener != null) {
                    clickListener.loginDialog.listener.onResult(result);
                }
                clickListener.loginDialog.dismiss();

            } catch (Exception e) {
            }

        }
    }
}
