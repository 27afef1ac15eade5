/*
 * Handles the positive button of UpgradeDialog. It opens a store web page chosen by the app's
 * package name. Then, when the "currentVehicleId" property is missing or "-1", it shows a
 * non-cancelable FirstRunDialog through the transaction UpgradeDialog began. CancelClickListener
 * gets the same transaction and runs the same first-run check.
 */
package com.brisalio.common.driverdiary.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

import java.util.Locale;

class UpgradeClickListener implements DialogInterface.OnClickListener {
    final UpgradeDialog upgradeDialog;
    final FragmentTransaction transaction;

    UpgradeClickListener(UpgradeDialog upgradeDialog, FragmentTransaction transaction) {
        this.upgradeDialog = upgradeDialog;
        this.transaction = transaction;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The package name is lowercased with Locale.US so the substring test does not depend on
        // the device locale. A match selects the first address and any other name gets the second.
        // The chosen page opens as an ACTION_VIEW intent.
        Intent intent;
        // Open up the app in the respective store.
        if (upgradeDialog.getActivity().getPackageName().
                toLowerCase(Locale.US).contains("amazon")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://goo.gl/s28iv"));
        } else {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://goo.gl/EvNzR"));
        }

        upgradeDialog.startActivity(intent);

        if (Global.getProperty("currentVehicleId") == null || Global.getProperty("currentVehicleId").equals("-1")) {
            final FirstRunDialog newFragment = FirstRunDialog.newInstance(StringResources.dialog_first_title);
            newFragment.setCancelable(false);
            newFragment.show(transaction, "firstDialog");
        }
    }
}
