/*
 * Receives a VIN decode result: success flag, the context, and the JSON reply or null.
 */
package com.brisalio.common.driverdiary.tasks;

import android.content.Context;

public interface VinCallback {
    public void onResult(Boolean success, Context c, String reply);
}
