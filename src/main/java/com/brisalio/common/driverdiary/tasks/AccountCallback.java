/*
 * Receives whether an account save succeeded and whether it was a create.
 */
package com.brisalio.common.driverdiary.tasks;

public interface AccountCallback {
    public void onResult(Boolean success, Boolean isCreate);
}
