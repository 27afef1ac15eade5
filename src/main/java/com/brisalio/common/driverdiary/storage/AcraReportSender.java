/*
 * Turns an ACRA crash report into a JSON body and posts it to a fixed HTTPS endpoint. send() runs
 * buildJson and then postJson, and a failure in either step reaches ACRA as a
 * ReportSenderException, including a reply whose status is not 200. The fields written are the
 * ones in ACRA's configured custom report content, in that order, each renamed through the
 * optional customFields map. Fields whose final name is "timestamp" or ends in "date" are
 * rewritten into the "/Date(millis+0000)/" form.
 */
package com.brisalio.common.driverdiary.storage;

import android.text.TextUtils;
import android.util.Log;

import com.brisalio.common.driverdiary.helpers.DateUtils;

import java.net.URI;
import java.util.Locale;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Sends acra json reports
 */
public class AcraReportSender implements ReportSender {

    /**
     * Gives the JSON key to use for a report field; a null map or a missing entry falls back to
     * the ReportField name.
     */
    private Map<ReportField, String> customFields = null;

    public AcraReportSender(Map<ReportField, String> customFields) {
        this.customFields = customFields;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        try {
            // The report is read through a raw Map cast so that buildJson can look up values by
            // ReportField.
            String errorContent = buildJson((Map) report);
            postJson(errorContent);
        } catch (Exception e) {
            throw new ReportSenderException("Error while sending report to Acra service.", e);
        }
    }

    private String buildJson(Map<ReportField, String> report) {
        String jsonStr = "";
        try {
            JSONStringer jsonArrayLink = new JSONStringer();

            // The body always has the shape {"acras":[{...fields...}]}, which is one array holding
            // a single object.
            jsonArrayLink.object().key("acras");
            jsonArrayLink.array();
            jsonArrayLink.object();

            for (ReportField key : ACRA.getConfig().customReportContent()) {
                try {
                    String value = report.get(key);
                    Object jsonValue = value;

                    // custom field names replace the default report field names
                    String name = customFields != null && customFields.get(key) != null ?
                            customFields.get(key) : key.toString();

                    // The test runs on the final, possibly custom, name without regard to case.
                    // For example, a value that DateUtils.parseMillis turns into 1500 is written
                    // as "/Date(1500+0000)/", and a null or empty value is written as JSON null.
                    if (name.toLowerCase(Locale.US).equals("timestamp") ||
                            name.toLowerCase(Locale.US).endsWith("date"))

                        jsonValue = TextUtils.isEmpty(value) ? JSONObject.NULL :
                                "/Date("
                                        + String.valueOf(DateUtils.parseMillis(value) + "+0000)/");

                    jsonArrayLink.key(name).value(jsonValue);
                } catch (JSONException e) {
                    // A JSONException for one field is logged, and the loop goes on to the
                    // remaining fields.
                    Log.e("JSONException", "There was an error creating JSON", e);
                }
            }
            jsonArrayLink.endObject();
            jsonArrayLink.endArray();

            jsonArrayLink.endObject();
            jsonStr = jsonArrayLink.toString();
        } catch (Exception e) {
            // Any other failure is wrapped here, and send() rethrows it as a
            // ReportSenderException.
            throw new RuntimeException(e);
        }

        return jsonStr;
    }

    private void postJson(String json) {
        // A new client is made for each report, and the finally block shuts down its connection
        // manager whether the post succeeds or fails.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {

            Log.i("json", json);
            StringEntity postValues = new StringEntity(json);

            URI url = new URI("https://sync.service.example/Services/SyncServiceV2.svc/PushAcra");

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setEntity(postValues);

            HttpResponse httpResponse = httpClient.execute(httpPost);

            // Only status 200 counts as success; any other code throws so that the failure reaches
            // send().
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new Exception();
            } else
                return;

        } catch (Exception ex) {
            // send() turns this into a ReportSenderException, so ACRA keeps the report for a later try.
            throw new RuntimeException(ex);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
