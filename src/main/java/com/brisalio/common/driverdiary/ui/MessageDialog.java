package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Informational dialog with one OK button. Title and message are string resource ids kept in the
 * arguments bundle.
 */
public class MessageDialog extends DialogFragment {

    /**
     * Instantiate the dialog, passing the arguments to the fragment
     * @param title The title for the dialog
     * @param message The message for the dialog
     * @return dialog
     */
    public static MessageDialog newInstance(final int title, final int message) {
        final MessageDialog dialog = new MessageDialog();

        // Pass the title and message to the dialog
        final Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final int title = getArguments().getInt("title");
        final int message = getArguments().getInt("message");

        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new OkClickListener(this)).create();
    }
}
