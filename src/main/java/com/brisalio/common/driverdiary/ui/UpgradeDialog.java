package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;

import org.acra.ACRA;

/**
 * Offers an upgrade. Either button then shows the first-run dialog when no vehicle is selected.
 */
public class UpgradeDialog extends DialogFragment {

    /**
     * Instantiate the dialog, passing the arguments to the fragment
     * @param title The title for the dialog
     * @param message The message for the dialog
     * @return dialog
     */
    public static UpgradeDialog newInstance(final int title, final int message) {
        final UpgradeDialog dialog = new UpgradeDialog();

        // Pass the title and message to the dialog
        final Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Stays null if building fails. The exception is reported silently and null is returned.
        AlertDialog dialog = null;

        try {

            final int title = getArguments().getInt("title");
            final int message = getArguments().getInt("message");

            // Transaction used by the button listeners to show the first-run dialog
            final FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();

            dialog =  new AlertDialog.Builder(getActivity()).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new UpgradeClickListener(this, transaction))
                    .setNegativeButton(android.R.string.cancel, new CancelClickListener(this, transaction)).create();

        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
        }

        return dialog;
    }
}
