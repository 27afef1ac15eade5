/*
 * Handler for the MessageDialog OK button that does nothing itself. AlertDialog closes itself
 * after a button click.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final MessageDialog messageDialog;

    OkClickListener(MessageDialog messageDialog) {
        this.messageDialog = messageDialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Do nothing
    }
}
