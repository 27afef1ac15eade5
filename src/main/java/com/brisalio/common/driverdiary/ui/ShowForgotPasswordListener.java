package com.brisalio.common.driverdiary.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * onClickListener to display the password reset panel {LinearLayout llForgotPw}
 * The login panel is passed into this constructor so it can be hidden.
 */

class ShowForgotPasswordListener implements View.OnClickListener {
    final LoginDialog loginDialog;
    final LinearLayout loginLayout;
    final LinearLayout forgotPasswordLayout;

    ShowForgotPasswordListener(LoginDialog loginDialog, LinearLayout loginLayout, LinearLayout forgotPasswordLayout) {
        this.loginDialog = loginDialog;
        this.loginLayout = loginLayout;
        this.forgotPasswordLayout = forgotPasswordLayout;
    }

    /**
     * This only swaps panels. The login form comes back after a successful reset or a logout.
     */
    @Override
    public void onClick(final View view) {
        loginLayout.setVisibility(View.GONE);
        forgotPasswordLayout.setVisibility(View.VISIBLE);
    }
}
