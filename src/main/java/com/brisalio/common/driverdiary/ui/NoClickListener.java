/*
 * Handles the No button of ConfirmDialog2. It reports false to the confirm listener, then
 * dismisses the fragment only if it still has a Dialog.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.DialogInterface;

class NoClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialog2 confirmDialog;

    NoClickListener(ConfirmDialog2 confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // setListener must be called before the button is pressed, since the listener is used
        // without a null check.
        confirmDialog.listener.onResult(false);
        if (confirmDialog.getDialog() != null) {
            confirmDialog.dismiss();
        }
    }
}
