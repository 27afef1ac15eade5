/*
 * Shows a yes/no AlertDialog whose title and message come from the arguments. The choice goes to
 * an optional ConfirmResultListener, as true for yes and false for no.
 */
package com.brisalio.common.driverdiary.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Handles displaying a yes/no confirmation dialog
 */
public class ConfirmDialog extends DialogFragment {
	/**
	 * Held only in this field, not in the arguments bundle; while it is null, button clicks report
	 * nothing.
	 */
	protected ConfirmResultListener listener;
	
	public void setListener(ConfirmResultListener listener){
		this.listener = listener;
	}

    /**
     * Both values are string resource ids, stored under "title" and "message" for onCreateDialog
     * to read back.
     */
    public static ConfirmDialog newInstance(int title, int message) {
        ConfirmDialog frag = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");

        // Dismissing with back or an outside touch runs neither button handler, so the listener
        // gets no result in that case.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                       if(listener != null){
                    	   listener.onResult(true);
                       }
                    }
                }
                )
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	if(listener != null){
                     	   listener.onResult(false);
                        }
                    }
                })
                .create();
    }
}
