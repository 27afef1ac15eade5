package com.brisalio.driverdiary;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: what another install or the user's web account leaves on the stand-in sync service
 * (StandInServerRule must be running), and what the service holds, asked over HTTP as the app asks.
 */
public final class SyncServer {
    private static final String BASE = "https://sync.example/Services/SyncServiceV2.svc/";

    private SyncServer() {
    }

    /** The device is on Wi-Fi (Robolectric's default network is a slow mobile one, on which the app won't sync). */
    public static void onWifi() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Creates the account; returns its userId. */
    public static String account(String email, String password) throws Exception {
        call("UpdateAccount", new JSONObject().put("account",
                new JSONObject().put("userId", "0").put("email", email).put("password", password)));
        return new JSONObject(call("Authenticate", new JSONObject().put("username", email).put("password", password)))
                .getString("userId");
    }

    /** Another install pushes one row (column, value, ...) of a table, e.g. "Vehicles", "vehicles". */
    public static void push(String userId, String table, String root, Object... pairs) throws Exception {
        JSONObject row = new JSONObject().put("UserId", userId);
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        call("Push" + table + "/?syncDate=" + System.currentTimeMillis(),
                new JSONObject().put(root, new JSONArray().put(row)));
    }

    /** The table's rows that the service holds for the user. */
    public static JSONArray rows(String userId, String table) throws Exception {
        return new JSONArray(call("Get" + table + "/?userId=" + userId + "&lastDate=2010-01-01+00:00:00", null));
    }

    /** GET when body is null, else POST of the JSON body; returns the reply's body. */
    public static String call(String operation, JSONObject body) throws Exception {
        HttpUriRequest request;
        if (body == null) {
            request = new HttpGet(BASE + operation);
        } else {
            HttpPost post = new HttpPost(BASE + operation);
            post.setHeader("Content-type", "application/json");
            post.setEntity(new StringEntity(body.toString()));
            request = post;
        }
        return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity());
    }
}
