package com.brisalio.common.driverdiary.ui;

/**
 * Receives true after a successful login. The shown callers never pass false.
 */
public interface LoginCallback {
    /**
     * Handle the result of the login dialog
     */
    void onResult(Boolean result);
}
