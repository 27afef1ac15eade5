/*
 * Callback telling whether a CSV import succeeded, with the context.
 */
package com.brisalio.common.driverdiary.tasks;

import android.content.Context;

public interface ImportListener {
	void onImportResult(Boolean success, Context context);
}
