/*
 * Fetches maintenance data for one model year id from a remote HTTP API on a background thread and
 * delivers the raw JSON text through a static Handler. run() sends message 200 when no network is
 * available, 620 when the reply mentions not_found, 1 on any exception, and 0 with the body
 * otherwise. For each of those four codes, the Handler closes the progress dialog, shows an alert
 * for 200 and 620, and calls the static listener with the shared static context.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

import java.net.URI;
import java.util.Locale;

import org.acra.ACRA;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

//class to fetch maintenance action data from the edmunds api

public class ActionRepositoryTask extends Thread {
	/**
	 * Context, progress dialog and listener are static, so a newer task replaces them for any
	 * message still queued from an older one.
	 */
	static Context context;
	static ProgressDialog progressDialog;
	Dialog dialog = null;
	Integer modelYearId;
	protected static ActionRepositoryListener listener;

	Bundle bundle = new Bundle();
	Message msg;	

	public ActionRepositoryTask (Context ctx, ProgressDialog progress, Dialog d, Integer modelYearId) {
		context = ctx;
		progressDialog = progress;
		dialog = d;
		this.modelYearId = modelYearId;
	}

	public void setListener(ActionRepositoryListener l) {
		listener = l;
	}	

    /**
     * Created during class initialization, so it runs on the Looper of whichever thread first
     * loads this class, and that thread must have one.
     */
    static final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// The progress dialog is dismissed first for every message. Any exception from the
	    	// dialogs or the listener is reported silently.
	    	try {
	    		if (progressDialog != null) {
	    			progressDialog.dismiss();
	    		}
	        	
	        	switch (msg.what) {
			        case 0:
			        	listener.onActionRepositoryResult(true, context, msg.getData().getString("json"));
			        	break;
			        case 1:
			        	listener.onActionRepositoryResult(false, context, null);
			        	break;
			        // No network: an alert is shown, and then the failure is reported to the
			        // listener.
			        case 200:
			        	new AlertDialog.Builder(context)
						.setTitle(StringResources.internet_required)
						.setMessage(StringResources.no_internet)
						.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();
			        	listener.onActionRepositoryResult(false, context, null);
			        	break;
			        case 620:
			        	new AlertDialog.Builder(context)
							.setTitle(StringResources.vehicle_import_vin)
							.setMessage(StringResources.vehicle_vin_fail)
							.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
			        	listener.onActionRepositoryResult(false, context, null);
			        	break;
			    }
	    	}
	    	catch (Exception e) {
	    		ACRA.getErrorReporter().handleSilentException(e);
	    	}
	    }
	};

	@Override
	public void run() { 
		try {
			if (Global.isNetworkAvailable()) {
				StringBuilder builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();			
				// Concatenates modelYearId and the key read from a string resource. A null
				// modelYearId throws here and ends as message 1.
				String url = "http://api.edmunds.com/v1/api/maintenance/actionrepository/findbymodelyearid?modelyearid=" + modelYearId.toString() + "&fmt=json&api_key=" + context.getString(StringResources.vin_key);
	
				// Sets a process-wide system property on every run, before the request is made.
				System.setProperty("http.keepAlive", "false");
				HttpGet get = new HttpGet(new URI(url));
				HttpResponse response = client.execute(get);
				
				// The body is read as UTF-8 whatever the HTTP status, so an error reply still
				// reaches the check below.
				String jsonData = EntityUtils.toString(response.getEntity(), "UTF-8");
	
				// The match ignores case: a body containing "NOT_FOUND" anywhere lowercases to
				// "not_found" and gives message 620.
				if (jsonData.toLowerCase(Locale.US).contains("not_found")) {
					//model year not found or invalid
					handler.sendEmptyMessage(620);
				}
				else {
					// The reused bundle is cleared so no value from an earlier run travels with
					// the new message.
					bundle.clear();
					bundle.putString("json", jsonData);
					msg = new Message();
			        msg.what = 0;
			        msg.setData(bundle);
			        handler.sendMessage(msg);							
				}
			}
			else
				handler.sendEmptyMessage(200);
		}
		catch (Exception e) {
			handler.sendEmptyMessage(1);
		}
	}
}
