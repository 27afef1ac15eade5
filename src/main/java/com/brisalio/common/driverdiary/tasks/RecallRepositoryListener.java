/*
 * Callback receiving fetched recall JSON, or failure, with context.
 */
package com.brisalio.common.driverdiary.tasks;

import android.content.Context;

public interface RecallRepositoryListener {
	void onRecallRepositoryResult(Boolean success, Context context, String jsonData);
}
