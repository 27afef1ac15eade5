package com.brisalio.common.driverdiary.tasks;

/**
 * Interface for callback after retrieving the account details
 */
public interface AccountRetrievedCallback {
    public void onAccountRetrieved(Boolean result, String firstName, String lastName, String password, String email);
}
