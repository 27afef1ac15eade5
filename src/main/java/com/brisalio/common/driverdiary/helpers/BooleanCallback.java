/*
 * Declares a single callback that receives a Boolean result.
 */
package com.brisalio.common.driverdiary.helpers;

public interface BooleanCallback {
	void onResult(Boolean result);
}
