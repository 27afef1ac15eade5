/*
 * Handles the cancel button of UpgradeDialog. It dismisses the dialog and then, when the
 * "currentVehicleId" property is missing or "-1", shows a non-cancelable FirstRunDialog through
 * the fragment transaction that UpgradeDialog began and passed in.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

class CancelClickListener implements DialogInterface.OnClickListener {
    final UpgradeDialog upgradeDialog;
    final FragmentTransaction transaction;

    CancelClickListener(UpgradeDialog upgradeDialog, FragmentTransaction transaction) {
        this.upgradeDialog = upgradeDialog;
        this.transaction = transaction;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // Dismiss the dialog
        dialog.dismiss();

        // The null test comes first so that equals is never called on null. The property is read
        // once for each test.
        if (Global.getProperty("currentVehicleId") == null || Global.getProperty("currentVehicleId").equals("-1")) {
            final FirstRunDialog newFragment = FirstRunDialog.newInstance(StringResources.dialog_first_title);
            newFragment.setCancelable(false);
            newFragment.show(transaction, "firstDialog");
        }
    }
}
