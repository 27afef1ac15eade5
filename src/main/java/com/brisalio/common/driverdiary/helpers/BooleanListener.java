/*
 * Declares a single listener that receives a Boolean result.
 */
package com.brisalio.common.driverdiary.helpers;

public interface BooleanListener {
	void onResult(Boolean result);
}
