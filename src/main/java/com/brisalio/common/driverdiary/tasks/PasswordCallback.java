package com.brisalio.common.driverdiary.tasks;

/**
 * Interface for callback after retrieving a password
 */
public interface PasswordCallback {
    public void onPasswordResult(Boolean result);
}
