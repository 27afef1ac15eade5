/*
 * Background thread that asks the sync service to send the password for an email address and
 * reports true or false to a PasswordCallback. run() encodes the email, performs a GET, reads the
 * whole body and parses it with Boolean.valueOf. A body of "true" in any case sends what 0; any
 * other body, or any exception, sends what 1. The static handler dismisses the shared dialog and
 * then calls the shared callback, so setCallback must be called before start.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Thread requesting the password retrieval for an email address
 */
public class PasswordRetriever extends Thread {
    static ProgressDialog dialog;
    private String email;
    protected static PasswordCallback callback;

    public void setCallback(PasswordCallback cb) {
        callback = cb;
    }

    public PasswordRetriever(Context context, ProgressDialog dialog, String email) {
        this.dialog = dialog;
        this.email = email;
    }


    @Override
    public void run() {

        try {

            HttpClient client = new DefaultHttpClient();
            URI website = new URI("https://sync.service.example/Services/SyncServiceV2.svc/RetrievePw/?email="
                    + URLEncoder.encode(String.valueOf(email), "UTF-8"));
            HttpGet request = new HttpGet();

            request.setURI(website);
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();

            StringBuilder body = new StringBuilder();

            // The body is read in 1024-character chunks whatever its length.
            char[] buff = new char[1024];
            InputStream is = entity.getContent();
            InputStreamReader isr = new InputStreamReader(is);

            int len;
            while ((len = isr.read(buff)) != -1)
                body.append(buff, 0, len);

            is.close();

            // Boolean.valueOf gives true only for "true", ignoring case. A quoted "\"true\"" or a
            // body with a trailing newline gives false.
            Boolean result = Boolean.valueOf(body.toString());

            if (result)
                handler.sendEmptyMessage(0);
            else
                handler.sendEmptyMessage(1);

        } catch (Exception ex) {
            ACRA.getErrorReporter().handleSilentException(ex);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * As in AccountRetriever, this Handler binds to the Looper of the thread that initializes the
     * class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The dialog is dismissed before the callback runs.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    callback.onPasswordResult(true);
                    break;

                case 1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    callback.onPasswordResult(false);
                    break;
            }
        }
    };
}
