/*
 * Fetches service bulletins for a model-year id from a public vehicle-data web API on a background
 * thread and returns the JSON reply to a BulletinCallback through a handler. run() posts code 200
 * when no network is available, 620 when the reply contains not_found in any letter case, 1 on any
 * exception, and otherwise 0 with the whole reply under the key json. The handler dismisses the
 * progress dialog for every code and gives the callback a true result only for 0. Context,
 * progress dialog and callback are static, so the latest constructor and setCallback call are the
 * ones used.
 */
package com.brisalio.common.driverdiary.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brisalio.common.driverdiary.Global;
import com.brisalio.common.driverdiary.StringResources;

import java.net.URI;
import java.util.Locale;

import org.acra.ACRA;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceBulletinFetcher extends Thread {
    static Context context;
    Dialog dialog = null;
    Bundle bundle = new Bundle();
    String modelYearId = "";
    static ProgressDialog progressDialog;
    // call *like* a handler
    protected static BulletinCallback callback;
    Message message;

    public ServiceBulletinFetcher(Context c, ProgressDialog progress, Dialog d, String modelYearId) {
        context = c;
        progressDialog = progress;
        dialog = d;
        this.modelYearId = modelYearId;
    }

    // results are returned via callback instead of handler
    public void setCallback(BulletinCallback cb) {
        callback = cb;
    }

    /**
     * Codes are internal message codes, not HTTP statuses. Any exception raised here, such as from
     * a null callback or a context that cannot show a dialog, is reported through ACRA and
     * dropped, and the callback may then never be called.
     */
    final static Handler handler = new Handler() {
        @Override
        //receive the messages sent to this thread
        public void handleMessage(Message msg) {
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                switch (msg.what) {
                    case 0:
                        callback.onResult(true, context, msg.getData().getString("json"));
                        break;
                    // For 200 and 620 a dialog is shown and the callback gets false.
                    case 200:
                        new AlertDialog.Builder(context).
                                setTitle(StringResources.internet_required).
                                setMessage(StringResources.no_internet).
                                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // nothing until they say something
                                    }

                                }).show();
                        callback.onResult(false, context, null);
                        break;
                    // Failure from an exception in run(): no dialog, only a false result with a
                    // null reply.
                    case 1:
                        callback.onResult(false, context, null);
                        break;
                    case 620:
                        new AlertDialog.Builder(context).
                                setTitle(StringResources.vehicle_import_vin).
                                setMessage(StringResources.vehicle_vin_fail).
                                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // nothing until they say something
                                    }

                                }).show();
                        callback.onResult(false, context, null);
                        break;
                }
            } catch (Exception e) {
                ACRA.getErrorReporter().handleSilentException(e);
            }
        }

    };

    @Override
    public void run() {
        try {
            if (Global.isNetworkAvailable()) {
                HttpClient httpClient = new DefaultHttpClient();
                StringBuilder url = new StringBuilder();
                String requestUrl = "http://api.edmunds.com/v1/api/maintenance/servicebulletinrepository/findbymodelyearid?modelyearid=" + modelYearId + "&fmt=json&api_key=" + context.getString(StringResources.vin_key);
                URI uri = new URI(requestUrl);

                // This sets a process-wide system property, so it also affects later connections
                // elsewhere in the app that read it.
                System.setProperty("http.keepAlive", "false");

                HttpGet httpGet = new HttpGet(uri);
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity responseEntity = response.getEntity();
                // The HTTP status is not checked: any body without not_found is treated as a
                // bulletin result.
                String json = EntityUtils.toString(responseEntity, "UTF-8");
                String testString = json.toLowerCase(Locale.US);
                if (testString.contains("not_found")) {
                    handler.sendEmptyMessage(620);
                } else {
                    // The bundle field belongs to this instance and is cleared so that only the
                    // json entry travels with the message.
                    bundle.clear();
                    bundle.putString("json", json);
                    message = new Message();
                    message.what = 0;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            } else {
                handler.sendEmptyMessage(200);
            }
        } catch (Exception e) {
            // Exceptions are not reported from here; every failure in run() becomes code 1.
            handler.sendEmptyMessage(1);
        }
    }
}
