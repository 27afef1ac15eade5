/*
 * Callback telling whether the sync service accepted the login credentials.
 */
package com.brisalio.common.driverdiary.tasks;

public interface LoginListener {
	void onLoginResult(Boolean success);
}
