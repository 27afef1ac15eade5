package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Yes/no confirmation dialog. The listener set through setListener receives true for yes and false
 * for no.
 */
public class ConfirmDialog2 extends DialogFragment {

    protected ConfirmCallback listener;

    /**
     * Set the callback for the confirmation dialog
     * @param listener callback handler
     */
    public void setListener(final ConfirmCallback listener) {
        this.listener = listener;
    }

    /**
     * Instantiate the dialog, passing the arguments to the fragment
     * @param title The title for the dialog
     * @param message The message for the dialog
     * @return dialog
     */
    public static ConfirmDialog2 newInstance(final int title, final int message) {
        // Title and message are string resource ids kept in the arguments bundle, so they come
        // back when the fragment is recreated.
        final ConfirmDialog2 dialog = new ConfirmDialog2();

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

        // Both keys are written by newInstance. A key that is missing reads as 0.
        final int title = getArguments().getInt("title");
        final int message = getArguments().getInt("message");

        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new YesClickListener(this))
                .setNegativeButton(android.R.string.no, new NoClickListener(this)).create();
    }
}
