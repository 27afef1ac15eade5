/*
 * Creates or updates a user account on a remote web service from a background thread and reports
 * back through a handler with a toast and an AccountCallback. In create mode run() first asks the
 * service whether the email is taken and posts code 2 if so; otherwise, and always in update mode,
 * it posts the account as JSON. Status 200 then maps to code 0, and any other status or exception
 * to code 1. Context, progress dialog, mode and callback are static, so the latest constructor and
 * setCallback call decide what the handler uses, and setCallback must run before a result arrives.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brisalio.common.driverdiary.StringResources;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONStringer;

public class AccountSaver extends Thread {
    static Context context;
    static ProgressDialog progressDialog;
    static Boolean isCreate;
    private String email, password, firstName, lastName;
    // call *like* a handler
    protected static AccountCallback callback;

    public void setCallback(AccountCallback cb) {
        callback = cb;
    }

    public AccountSaver(Context c, ProgressDialog progress, String firstName, String lastName, String email, String password, Boolean create) {
        context = c;
        progressDialog = progress;
        isCreate = create;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }

    /**
     * Message codes: 0 saved, 1 failed, 2 email already has an account. Each dismisses the
     * progress dialog, shows its toast and calls the callback, with success true only for 0. Built
     * with the no-argument constructor, it handles messages on the looper of the thread that first
     * loads this class.
     */
    private static Handler handler = new Handler() {
        @Override
        //receive the messages sent to this thread
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if(isCreate) {
                        Toast.makeText(context, StringResources.account_create_success, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, StringResources.account_update_success, Toast.LENGTH_LONG).show();
                    }
                    callback.onResult(true, isCreate);
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, StringResources.account_update_error, Toast.LENGTH_LONG).show();
                    callback.onResult(false, isCreate);
                    break;
                case 2:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, StringResources.account_create_exists, Toast.LENGTH_LONG).show();
                    callback.onResult(false, isCreate);
                    break;
            }
        }
    };

    public void run() {
        try {
            Boolean accountExists = false;
            // AccountPrefs supplies the userId sent with the account; when none is stored, the
            // string 0 is sent.
            SharedPreferences preferences = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);

            DefaultHttpClient httpClient = new DefaultHttpClient();

            if (isCreate) {
                // URL-encoded so characters such as + or @ reach the service intact inside the
                // query string.
                String encodedEmail = email == null ? null : URLEncoder.encode(email, "UTF-8");
                String url = "https://accounts.example/Services/SyncServiceV2.svc/CheckAccountExists/?email=" + encodedEmail;

                URI uri = new URI(url);
                HttpGet httpGet = new HttpGet(uri);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity responseEntity = response.getEntity();
                // Read until the end of the reply, whatever its length or framing.
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[1024];
                InputStream stream = responseEntity.getContent();
                try {
                    InputStreamReader reader = new InputStreamReader(stream);
                    int count;
                    while ((count = reader.read(buffer)) != -1) {
                        text.append(buffer, 0, count);
                    }
                } finally {
                    stream.close();
                }

                // Boolean.valueOf gives true only for the text true in any letter case; a reply
                // wrapped in quotes or followed by a newline counts as false, and the save then
                // goes ahead.
                accountExists = Boolean.valueOf(text.toString());
            }


            if (accountExists) {
                handler.sendEmptyMessage(2);
            } else {
                URI uri = new URI("https://accounts.example/Services/SyncServiceV2.svc/UpdateAccount");

                HttpPost postRequest = new HttpPost(uri);
                postRequest.setHeader("Accept", "application/json");
                postRequest.setHeader("Content-type", "application/json");

                // Body shape: one account object holding userId, firstName, lastName, password and
                // email.
                JSONStringer userJson = new JSONStringer()
                        .object().key("account")
                        .object()
                        .key("userId").value(preferences.getString("userId", "0"))
                        .key("firstName").value(firstName)
                        .key("lastName").value(lastName)
                        .key("password").value(password)
                        .key("email").value(email)
                        .endObject()
                        .endObject();

                StringEntity entity = new StringEntity(userJson.toString());
                postRequest.setEntity(entity);

                HttpResponse response = httpClient.execute(postRequest);
                // Only status 200 counts as success; the response body is not read.
                if (response.getStatusLine().getStatusCode() == 200) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        } catch (JSONException e) {
            // Every failure, whether building the JSON or talking to the service, is reported
            // through ACRA and sent as code 1, so even a create shows the update-error toast.
            ACRA.getErrorReporter().handleSilentException(e);
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleSilentException(e);
            handler.sendEmptyMessage(1);
        }
    }
}
