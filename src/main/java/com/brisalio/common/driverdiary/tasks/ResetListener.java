/*
 * Callback giving the context and whether the data reset succeeded.
 */
package com.brisalio.common.driverdiary.tasks;

import android.content.Context;

public interface ResetListener {
	void onResetResult(Context context, Boolean success);
}
