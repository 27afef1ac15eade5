package com.brisalio.common.driverdiary.ui;

/**
 * Receives true when the user chose yes, and false when the user chose no.
 */
public interface ConfirmCallback {
    /**
     * Handle the result of the confirmation dialog
     */
    void onResult(Boolean result);
}
