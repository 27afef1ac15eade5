/*
 * Opens AccountActivity from the login dialog with the "newAccount" extra set to true.
 * OpenAccountListener starts the same activity with false.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.Intent;
import android.view.View;

class CreateAccountClickListener implements View.OnClickListener {
    final LoginDialog loginDialog;

    CreateAccountClickListener(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    @Override
    public void onClick(final View view) {
        final Intent myIntent = new Intent(loginDialog.getActivity(), AccountActivity.class);
        myIntent.putExtra("newAccount", true);
        loginDialog.startActivity(myIntent);
    }
}
