/*
 * Callback receiving fetched maintenance action JSON, or failure, with context.
 */
package com.brisalio.common.driverdiary.tasks;

import android.content.Context;

public interface ActionRepositoryListener {
	void onActionRepositoryResult(Boolean success, Context context, String jsonData);
}
