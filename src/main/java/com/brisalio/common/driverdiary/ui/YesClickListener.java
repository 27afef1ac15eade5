/*
 * Handles the Yes button of ConfirmDialog2, mirroring NoClickListener but reporting true.
 * Dismissal is skipped when the fragment has no Dialog.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.DialogInterface;

class YesClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialog2 confirmDialog;

    YesClickListener(ConfirmDialog2 confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The listener is used without a null check, so setListener must have been called first.
        confirmDialog.listener.onResult(true);
        if (confirmDialog.getDialog() != null) {
            confirmDialog.dismiss();
        }
    }
}
