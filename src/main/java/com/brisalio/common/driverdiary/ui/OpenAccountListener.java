/*
 * Opens AccountActivity from the login dialog with "newAccount" set to false.
 * CreateAccountClickListener starts the same activity with true.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Intent;
import android.view.View;

class OpenAccountListener implements View.OnClickListener {
    final LoginDialog loginDialog;

    OpenAccountListener(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void onClick(final View view) {
        final Intent myIntent = new Intent(loginDialog.getActivity(), AccountActivity.class);
        myIntent.putExtra("newAccount", false);
        loginDialog.startActivity(myIntent);
    }
}
