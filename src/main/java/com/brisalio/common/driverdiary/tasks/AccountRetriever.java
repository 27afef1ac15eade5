/*
 * Background thread that fetches the details for the stored user id with an HTTP GET and passes
 * firstName, lastName, password and email to an AccountRetrievedCallback. run() does all the
 * network and JSON work and only posts a Message. The static Handler then delivers what 0 with the
 * values in a Bundle, or what 1 on any failure, dismisses the progress dialog and, on failure,
 * shows a toast. context, dialog, callback and handler are static and shared by all instances, so
 * the last constructor or setCallback call wins. The callback must be set before start, because
 * the handler calls it without a null check.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import com.brisalio.common.driverdiary.StringResources;

/**
 * Thread for retrieving user details
 */
public class AccountRetriever extends Thread {
    /**
     * These fields are static although the constructor and setCallback assign them per instance.
     */
    static Context context;
    static ProgressDialog dialog;
    private Bundle data = new Bundle();
    private Message message;
    protected static AccountRetrievedCallback callback;

    public void setCallback(AccountRetrievedCallback cb) {
        callback = cb;
    }

    public AccountRetriever(Context context, ProgressDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        try {
            message = new Message();
            data.clear();

            // Mode 0 is MODE_PRIVATE. When no "userId" is stored, "0" is sent instead.
            SharedPreferences settings = context.getSharedPreferences(
                    "AccountPrefs", 0);

            HttpClient client = new DefaultHttpClient();
            // The user id is appended without encoding; characters that are illegal in a URI make
            // this constructor throw, which takes the failure path.
            URI website = new URI(
                    "https://sync.service.example/Services/SyncServiceV2.svc/GetAccount/?userId="
                            + settings.getString("userId","0"));
            HttpGet request = new HttpGet();

            request.setURI(website);
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            // getContentLength returns -1 when the length is unknown. The length only sizes the
            // buffer: 350 gives a 350-char buffer, and -1 gives 1024. The loop reads until end of
            // stream either way.
            int len = (int) entity.getContentLength();

            char[] buff = new char[len > 0 ? len : 1024];
            StringBuilder sb = new StringBuilder();
            InputStream is = entity.getContent();
            try {
                InputStreamReader isr = new InputStreamReader(is);
                int n;
                while ((n = isr.read(buff)) != -1) {
                    sb.append(buff, 0, n);
                }
            } finally {
                // The stream is closed even if reading fails.
                is.close();
            }
            // A missing key makes getString throw a JSONException, so a partial reply counts as a
            // failure.
            JSONObject jObj = new JSONObject(sb.toString());

            data.putString("firstName", jObj.getString("firstName"));
            data.putString("lastName", jObj.getString("lastName"));
            data.putString("password", jObj.getString("password"));
            data.putString("email", jObj.getString("email"));
            message.what = 0;
            message.setData(data);
            handler.sendMessage(message);

        } catch (JSONException ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
            handler.sendEmptyMessage(1);

        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
            handler.sendEmptyMessage(1);
        }
    }


    /**
     * A Handler built with no Looper binds to the Looper of the thread that initializes this
     * class, which must have one. Messages are therefore handled on that thread, not on the
     * retriever thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    callback.onAccountRetrieved(true,
                            msg.getData().getString("firstName"),
                            msg.getData().getString("lastName"),
                            msg.getData().getString("password"),
                            msg.getData().getString("email"));
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;

                case 1:
                    callback.onAccountRetrieved(false, null, null, null, null);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The toast uses the static context, so that context must still be valid when
                    // the failure arrives.
                    Toast.makeText(context,
                            StringResources.account_retrieve_error, Toast.LENGTH_LONG)
                            .show();
                    break;
            }
        }
    };
}
