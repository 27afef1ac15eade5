/*
 * Checks a username and password against a remote sync service on a background thread and hands
 * the outcome back through a Handler. run() posts the credentials as JSON, reads the reply, and
 * sends message 0 with the user id and sync flag, or message 1 on rejection or any error. The
 * Handler is created when the task is constructed, so it runs on the constructing thread, which
 * must have a Looper. There it saves the account data to shared preferences, closes the dialogs,
 * notifies the static listener and shows a toast. setListener must be called before start(),
 * because the handler calls the listener without a null check.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brisalio.common.driverdiary.StringResources;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AccountLoginTask extends Thread {
	Context context;
	ProgressDialog progressDialog;
	Dialog dialog = null;
	String username = "";
	String password = "";
	/**
	 * Static, so it is shared by every instance: the listener set last receives the results of all
	 * pending logins.
	 */
	protected static LoginListener loginListener;

	Message msg;
	Bundle bundle = new Bundle();

	public AccountLoginTask (Context ctx, ProgressDialog progress, Dialog d, String user, String pass) {
		context = ctx;
		progressDialog = progress;
		dialog = d;
		username = user;
		password = pass;
	}

	public void setListener(LoginListener l) {
		loginListener = l;
	}

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that ran
     * the constructor. Only there are the dialogs and toasts touched.
     */
    private Handler handler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
	        switch (msg.what) {
		        // Message 0 carries userId and hasSyncData. Both are written to the private
		        // AccountPrefs file (mode 0) and committed synchronously before the listener runs,
		        // so the listener can already read them.
		        case 0:
		        	// login credentials validated
		        	SharedPreferences accountPrefs = context.getSharedPreferences("AccountPrefs", 0);
		        	SharedPreferences.Editor editor = accountPrefs.edit();
		        	editor.putString("userId", msg.getData().getString("userId"));
		        	editor.putBoolean("hasSyncData", msg.getData().getBoolean("hasSyncData"));
		        	editor.commit();
		        	
		        	if (progressDialog != null) {
		        		progressDialog.dismiss();
		        	}
		        	if (dialog != null) {
		        		dialog.dismiss();
		        	}
		        	loginListener.onLoginResult(true);
	        		Toast.makeText(context, context.getString(StringResources.account_login_success), Toast.LENGTH_SHORT).show();
		        	break;	        	
		        // Only the progress dialog is closed here; the login dialog stays open.
		        case 1: //failure		        	
		        	if (progressDialog != null) {
		        		progressDialog.dismiss();
		        	}
		        	loginListener.onLoginResult(false);
		        	Toast.makeText(context, context.getString(StringResources.account_login_error), Toast.LENGTH_LONG).show();
		        	break;
	        }
    	}
    };
       
	@Override
	public void run() { 
		try {
			HttpClient client = new DefaultHttpClient();
			JSONStringer jsonInput = new JSONStringer()
								.object()
									.key("username").value(username)
									.key("password").value(password)
								.endObject();
			StringEntity input = new StringEntity(jsonInput.toString());
			HttpPost post = new HttpPost(new URI("https://sync.example/Services/SyncServiceV2.svc/Authenticate"));
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
			post.setEntity(input);
			HttpResponse response = client.execute(post);
			
			// Any status other than 200 goes to the general catch below and ends as message 1.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				Reader is = new InputStreamReader(entity.getContent());
				StringBuilder jsonData = new StringBuilder();
				char[] buffer = new char[1024];
				int count;

				while ((count = is.read(buffer)) != -1) {
					jsonData.append(buffer, 0, count);
				}
				is.close();

				JSONObject json = new JSONObject(jsonData.toString());	
				
				String userId = json.getString("userId");
				// A userId of "0" counts as failure. For example,
				// {"userId":"42","hasSyncData":true} gives message 0 with "42" and true, while
				// {"userId":"0"} gives message 1.
				if (!userId.equals("0")) {
					bundle.clear();
					bundle.putString("userId", userId);
					bundle.putBoolean("hasSyncData", json.getBoolean("hasSyncData"));
					msg = new Message();
			        msg.what = 0;
			        msg.setData(bundle);
			        handler.sendMessage(msg);
				}
				else {
					handler.sendEmptyMessage(1);
			    }
			}
			else {
				throw new Exception(context.getString(StringResources.account_login_error));
		    }
		}
		catch (JSONException e) {
			ACRA.getErrorReporter().handleSilentException(e);
			handler.sendEmptyMessage(1);		
		}
		catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
			handler.sendEmptyMessage(1);		
		}
	}
}
