/*
 * Receives a request's outcome: a success flag, a context and the response text.
 */
package com.brisalio.common.driverdiary.tasks;

import android.content.Context;

public interface EpaCallback {
	public void onResult(Boolean success, Context context, String resultText);
}
