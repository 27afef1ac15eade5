/*
 * Logs the user out from the account dialog. It clears the stored account preferences through
 * Global, shows the login panel with the other two hidden, and confirms with a short toast. The
 * dialog stays open and the LoginCallback is not called.
 */
package com.brisalio.common.driverdiary.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

class LogoutClickListener implements View.OnClickListener {
    final LoginDialog loginDialog;
    final LinearLayout loginLayout;
    final LinearLayout loggedInLayout;
    final LinearLayout forgotPasswordLayout;

    LogoutClickListener(LoginDialog loginDialog, LinearLayout loginLayout, LinearLayout loggedInLayout, LinearLayout forgotPasswordLayout) {
        this.loginDialog = loginDialog;
        this.loginLayout = loginLayout;
        this.loggedInLayout = loggedInLayout;
        this.forgotPasswordLayout = forgotPasswordLayout;
    }

    @Override
    public void onClick(final View view) {
        Global.clearAccountPrefs();
        loginLayout.setVisibility(View.VISIBLE);
        loggedInLayout.setVisibility(View.GONE);
        forgotPasswordLayout.setVisibility(View.GONE);

        // getString and getActivity need the fragment to still be attached when the button is
        // pressed.
        Toast.makeText(
                loginDialog.getActivity(),
                loginDialog.getString(StringResources.account_logout_success),
                Toast.LENGTH_SHORT).show();

    }
}
