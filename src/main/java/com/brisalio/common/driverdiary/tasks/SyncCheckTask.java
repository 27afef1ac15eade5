/*
 * Asks a sync web service on a worker thread whether the stored user has sync data, and reports
 * the answer through SyncCallback. run() sends the HTTP request and parses the body as a boolean.
 * It posts that boolean in a Bundle with code 0, or posts code 1 on any exception. The static
 * handler calls the callback and then dismisses the dialog. The callback, context and dialog are
 * static, so all instances share the values set by the latest constructor or setCallback call.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SyncCheckTask extends Thread{
	static ProgressDialog progressDialog;
	static protected SyncCallback callback;
	static Context context;
	private Bundle bundle = new Bundle();
	Message message; 
	private Boolean syncAvailable;
	
	public void setCallback(SyncCallback callback){
		this.callback = callback;
	}
	
	public SyncCheckTask(Context context, ProgressDialog progressDialog){
		this.context = context;
		this.progressDialog = progressDialog;
	}
	
	/**
	 * Handler() binds to the looper of the thread that initializes this class, so results are
	 * delivered on that thread.
	 */
	private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // process incoming messages here
            switch (msg.what) {
            	case 0:
            		
            		callback.onSyncChecked(context, true, msg.getData().getBoolean("hasSyncData"));
            		if(progressDialog != null)
            			progressDialog.dismiss();
            		break;
            	case 1:
            		callback.onSyncChecked(context, false, false);
            		if(progressDialog != null)
                		progressDialog.dismiss();
            		break;
            }
        }
   };

    public void run() {
	   try {
		   	message = new Message();
		   	bundle.clear();
			SharedPreferences accountPrefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
			HttpClient httpClient = new DefaultHttpClient();

		    // userId falls back to "0" when none is stored.
		    String url = "https://sync.example/Services/SyncServiceV2.svc/HasSyncData/?userId=" + accountPrefs.getString("userId", "0");
		    HttpGet httpGet = new HttpGet(new URI(url));
		    HttpResponse response = httpClient.execute(httpGet);

		    HttpEntity entity = response.getEntity();
		    // When the length is unknown, getContentLength returns -1 and a default buffer size is used.
		    long contentLength = entity.getContentLength();
		    char[] buffer = new char[contentLength > 0 ? (int) contentLength : 256];
		    InputStream stream = entity.getContent();
		    InputStreamReader reader = new InputStreamReader(stream);
		    StringBuilder text = new StringBuilder();
		    int count;
		    while ((count = reader.read(buffer)) != -1) {
		    	text.append(buffer, 0, count);
		    }
		    stream.close();
		    // Boolean.valueOf returns true only for the text true in any letter case, so a body of
		    // True gives true while the same word wrapped in quotes gives false.
		    syncAvailable = Boolean.valueOf(text.toString());
		    bundle.putBoolean("hasSyncData", syncAvailable);
		   	
			message.what = 0;
			message.setData(bundle);
	   	    handler.sendMessage(message);
	   } catch(Exception e){
		   ACRA.getErrorReporter().handleSilentException(e);
		   handler.sendEmptyMessage(1);
	   }
	}
};
